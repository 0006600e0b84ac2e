package com.alrovan.clockPlugin.util;

import android.content.Context;

/**
 * Looks up the app's resources by type and name at run time.
 */
public class MResource {
    public static int getIdByName(Context context, String resType, String name) {
        return context.getResources().getIdentifier(name, resType, context.getPackageName());
    }
}
