/*
 * Delivers every message sent to it to one listener, set by setOnHandlerListener. A message
 * handled before a listener is set, or after null is given, is dropped. A new listener replaces
 * the old one, so only one listener receives each message.
 */
package com.zenvinex.uartBleComponent.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

/**
 * A handler on the context's main looper that hands each message to its listener.
 */
public class MyHandler extends Handler {

    public interface OnHandlerListener {
        void handlerMessage(Message msg);
    }

    private OnHandlerListener onHandlerListener;

    public MyHandler(Context context) {
        // Binding to the main looper makes handleMessage run on the UI thread, whichever thread
        // sends the message.
        super(context.getMainLooper());
    }

    public void setOnHandlerListener(OnHandlerListener onHandlerListener) {
        this.onHandlerListener = onHandlerListener;
    }

    @Override
    public void handleMessage(Message msg) {
        if (onHandlerListener != null) {
            onHandlerListener.handlerMessage(msg);
        }
    }
}
