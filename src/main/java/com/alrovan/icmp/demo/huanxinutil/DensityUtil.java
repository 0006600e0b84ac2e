/*
 * Converts screen sizes between dp and pixels using the display's density factor.
 */
package com.alrovan.icmp.demo.huanxinutil;

import android.content.Context;

public class DensityUtil {

    /**
     * 屏幕高度（dp）
     */
    public static int getHeightInDp(Context context) {
        float density = context.getResources().getDisplayMetrics().density;
        // Pixel height divided by density, truncated: 1920 px at density 3.0 gives 640 dp.
        return (int) (context.getResources().getDisplayMetrics().heightPixels / density);
    }

    /**
     * dp转px
     */
    public static int dip2px(Context context, float dpValue) {
        float density = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds positive values to the nearest pixel: 3 dp at
        // density 1.5 is 4.5, plus 0.5 gives 5.
        return (int) (dpValue * density + 0.5f);
    }
}
