/*
 * Checks ResManager, which the component sets up on start. Images named "res:img/..." load from
 * PROJECT/apps/APP_ID/img under external storage and are cached. Names of the form R.type.name
 * resolve to ids in the package that the context's ApplicationInfo names.
 */
package com.zenvinex.uartBleComponent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.content.ContextWrapper;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Environment;

import com.zenvinex.uartBleComponent.stub.ResManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

@RunWith(RobolectricTestRunner.class)
public class ResManagerTest {

    private final ExampleHost host = new ExampleHost();

    /**
     * Creates the parent folders and writes a real 2x2 PNG so that decoding succeeds.
     * HostHelpersTest uses it too.
     */
    static void writePng(File file) throws IOException {
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    @Test
    public void loadsAndCachesTheAppsImages() throws IOException {
        // start sets ResManager to APP_ID and PROJECT, which the path below repeats. The image is
        // written only after start.
        host.phone().start();
        writePng(new File(Environment.getExternalStorageDirectory(),
                ExampleHost.PROJECT + "/apps/" + ExampleHost.APP_ID + "/img/a.png"));
        Drawable image = ResManager.getInstance().getResource("res:img/a.png");
        assertNotNull(image);
        // The same object on a second lookup shows that it comes from the cache and is not decoded
        // again.
        assertSame(image, ResManager.getInstance().getResource("res:img/a.png"));
        // A file that does not exist gives null rather than an exception.
        assertNull(ResManager.getInstance().getResource("res:img/missing.png"));
        host.component.release();
    }

    @Test
    public void givesTheIdOfAResourceInTheContextsPackage() {
        // The wrapper reports the package name "android", so the lookup goes to the framework's
        // resources, where android.R.color.black is defined.
        ContextWrapper framework = new ContextWrapper(host.context) {
            @Override
            public ApplicationInfo getApplicationInfo() {
                ApplicationInfo info = new ApplicationInfo(super.getApplicationInfo());
                info.packageName = "android";
                return info;
            }
        };
        ResManager.getInstance().init(framework, ExampleHost.APP_ID, ExampleHost.PROJECT);
        // The R. prefix is required: "color.black" without it gives 0.
        assertEquals(android.R.color.black, ResManager.getInstance().getResourcesIdentifier("R.color.black"));
        assertEquals(0, ResManager.getInstance().getResourcesIdentifier("color.black"));
    }
}
