// Stand-in for the Baidu map SDK's initializer: keeps the application context (the map stand-in
// loads marker icons through it) and the coordinate type.
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {
    private static Context context;
    private static CoordType coordType = CoordType.BD09LL;

    public static void initialize(Context context) {
        SDKInitializer.context = context.getApplicationContext();
    }

    public static void setCoordType(CoordType type) {
        coordType = type;
    }

    public static Context getContext() {
        return context;
    }
}
