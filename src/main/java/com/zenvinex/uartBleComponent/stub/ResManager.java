/*
 * Singleton that loads an app's image files from external storage into a per-key cache and
 * resolves dotted resource names to Android resource ids. init stores the context, app id and
 * project name. getResourcesIdentifier needs the stored context, so it must run after init, while
 * getResource also works with the default app id and project name.
 */
package com.zenvinex.uartBleComponent.stub;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.util.HashMap;

public class ResManager {
	private static ResManager instance = null;
	
	public static synchronized ResManager getInstance(){
		if(instance == null){
			instance = new ResManager();
		}
		return instance;
	}
	
	private Context mContext;
	public void init(Context context,String appId,String projectName){
		this.mContext = context;
		this.appId =  appId;
		this.projectName_ = projectName;
		
		Log.i("ResManager", "Init resourcemanager , by testactivity  appid=" + appId + "projectName = " + projectName);
	}
	
	private String appId = "";
	private String projectName_ = "ExMobi";
	
	private HashMap<String, Drawable> resources = new HashMap<String, Drawable>(); 
	
	public Drawable getResource(String filename){
		Log.d("ResManager", "Get resource , filename= " + filename + " projectName = " + projectName_);
		
		
		// Example: appId "a1" and filename "res:icon.png" give the key "a1@res:icon.png" and the
		// path <external storage>/<project>/apps/a1/icon.png; a missing file is not cached, so the
		// disk is checked again on the next call.
		String key = appId+"@"+filename;
		Drawable result = resources.get(key);
		if(result==null)
		{
			String relativePath = filename;
			if(filename.startsWith("res:"))
			{
				relativePath = filename.substring(4);
			}
			
			String filepath = String.format("%s/%s/apps/%s/%s", Environment.getExternalStorageDirectory(), projectName_, appId, relativePath);
			File file = new File(filepath);
			if(!file.exists()){
				return null;
			}
	
			try{
				result = Drawable.createFromPath(filepath);
				resources.put(key, result);
			}catch(Throwable t){
				Log.e("ResManager","Can not load resource image "+filepath);
				t.printStackTrace();
				return null;
			}
		}
		
		return result;
	}
	
	public int getResourcesIdentifier(String tag){
		/**
		 * @ resource style like android.R.color.blue ,unparsed as: color.blue
		 */
		int code = 0;
		if(tag!=null&&tag.trim().length()>0){
			String[] sp =tag.split("\\."); 
			// Needs exactly three dot-separated parts, as in "R.color.blue" (type color, name
			// blue, looked up in this app's package); any other shape returns 0.
			if(sp!=null&&sp.length==3){
				code =	mContext.getResources().getIdentifier(sp[2], sp[1],
						mContext.getApplicationInfo().packageName);
			}
		}
		return code;
	} 
}
