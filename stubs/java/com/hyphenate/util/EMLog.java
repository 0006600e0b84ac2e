// Stand-in for the chat SDK's logger: writes to android.util.Log; d() only while debugMode is on.
package com.hyphenate.util;

import android.util.Log;

public class EMLog {
    public static boolean debugMode = false;

    public static void d(String tag, String msg) {
        if (debugMode) {
            Log.d(tag, msg);
        }
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
