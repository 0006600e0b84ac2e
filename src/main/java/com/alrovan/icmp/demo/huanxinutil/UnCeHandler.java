package com.alrovan.icmp.demo.huanxinutil;

import android.content.Context;
import android.util.Log;

/**
 * Writes an uncaught exception to the log file, then hands it to the handler that was there before.
 */
public class UnCeHandler implements Thread.UncaughtExceptionHandler {
    private static final String TAG = "UnCeHandler";
    private Thread.UncaughtExceptionHandler mDefaultHandler;

    public void init(Context context) {
        mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        Log.e(TAG, "uncaught exception", ex);
        LogToFile.e(TAG, "uncaught exception in " + thread.getName() + ": " + Log.getStackTraceString(ex));
        if (mDefaultHandler != null) {
            mDefaultHandler.uncaughtException(thread, ex);
        }
    }
}
