/*
 * Sets the number on the app's launcher icon using one of three mechanisms chosen by
 * Build.MANUFACTURER: a count attached to a posted notification through reflection, a call to the
 * launcher's content provider, or a generic badge broadcast. The first two paths catch and log
 * their failures instead of passing them to the caller.
 */
package com.alrovan.common.utils.ui.badge;

import android.app.Notification;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * 桌面图标角标: 按手机厂商(与 AndroidPhoneType 的判断相同)设置应用图标上的数字
 */
public class BadgeUtil {
    private static final String TAG = "BadgeUtil";

    public static void sendBadgeNotification(Notification notification, Context context, int badge) {
        // The match ignores case, so any spelling of the manufacturer name picks the same path;
        // other devices fall through to the broadcast, whose effect depends on whether the
        // launcher listens for it.
        if (Build.MANUFACTURER.equalsIgnoreCase("Xiaomi")) {
            setBadgeOfXiaomi(notification, badge);
        } else if (Build.MANUFACTURER.equalsIgnoreCase("HUAWEI")) {
            setBadgeOfHuawei(context, badge);
        } else {
            setBadgeOfDefault(context, badge);
        }
    }

    /**
     * 小米: 角标数随通知一起显示(通知的 extraNotification)，没有通知时无法设置
     */
    private static void setBadgeOfXiaomi(Notification notification, int badge) {
        if (notification == null) {
            return;
        }
        try {
            // The field and its setMessageCount method are looked up on the runtime classes, so on
            // builds without them the lookup throws and the catch below only logs it.
            Field field = notification.getClass().getDeclaredField("extraNotification");
            Object extraNotification = field.get(notification);
            Method method = extraNotification.getClass().getDeclaredMethod("setMessageCount", int.class);
            method.invoke(extraNotification, badge);
        } catch (Exception e) {
            Log.e(TAG, "xiaomi badge: " + e);
        }
    }

    /**
     * 华为: 桌面的角标接口
     */
    private static void setBadgeOfHuawei(Context context, int badge) {
        try {
            Bundle extra = new Bundle();
            extra.putString("package", context.getPackageName());
            extra.putString("class", getLauncherClassName(context));
            extra.putInt("badgenumber", badge);
            context.getContentResolver().call(Uri.parse("content://com.huawei.android.launcher.settings/badge/"),
                    "change_badge", null, extra);
        } catch (Exception e) {
            Log.e(TAG, "huawei badge: " + e);
        }
    }

    /**
     * 其他桌面: 角标广播
     */
    private static void setBadgeOfDefault(Context context, int badge) {
        Intent intent = new Intent("android.intent.action.BADGE_COUNT_UPDATE");
        intent.putExtra("badge_count", badge);
        intent.putExtra("badge_count_package_name", context.getPackageName());
        intent.putExtra("badge_count_class_name", getLauncherClassName(context));
        context.sendBroadcast(intent);
    }

    /**
     * Returns the launch activity's class name, or an empty string when the package has no launch
     * intent or the intent names no component.
     */
    private static String getLauncherClassName(Context context) {
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        ComponentName component = launch == null ? null : launch.getComponent();
        return component == null ? "" : component.getClassName();
    }
}
