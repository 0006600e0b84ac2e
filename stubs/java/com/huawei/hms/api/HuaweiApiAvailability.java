package com.huawei.hms.api;

import android.app.Activity;
import android.util.Log;

/**
 * Stand-in for Huawei HMS's availability check. The stand-in's HMS is always available, so
 * there is no error that the user could resolve (e.g. by installing HMS).
 */
public class HuaweiApiAvailability {
    private static final HuaweiApiAvailability INSTANCE = new HuaweiApiAvailability();

    public static HuaweiApiAvailability getInstance() {
        return INSTANCE;
    }

    public boolean isUserResolvableError(int errorCode) {
        return false;
    }

    public void resolveError(Activity activity, int errorCode, int requestCode) {
        Log.i("HuaweiApiAvailability", "nothing to resolve: " + errorCode);
    }
}
