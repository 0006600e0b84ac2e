package com.alrovan.icmp.demo.huanxinutil;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * String values in the preferences file COMMON_SP_KEY (the push receivers read it too).
 */
public class SharePreferenceUtil {
    public static final String FILE_NAME = "COMMON_SP_KEY";

    public static void setStringData(Context context, String key, String value) {
        SharedPreferences sp = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        sp.edit().putString(key, value).commit();
    }

    /**
     * "" when the key was never stored.
     */
    public static String getStringData(Context context, String key) {
        SharedPreferences sp = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        return sp.getString(key, "");
    }
}
