package com.cyvanix.framework.utils;

import android.os.Handler;
import android.os.Looper;

/**
 * Main-thread handler whose messages go to the given callback.
 */
public class BaseHandler extends Handler {
    /**
     * Messages run on the main thread whichever thread builds this handler.
     */
    public BaseHandler(Handler.Callback callback) {
        super(Looper.getMainLooper(), callback);
    }
}
