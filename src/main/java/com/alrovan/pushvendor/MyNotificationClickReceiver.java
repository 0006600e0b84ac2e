/*
 * Hands the customContent extra of a tapped local notification to MyPushUtils.onOpenNotification,
 * or null if the extra is absent.
 */
package com.alrovan.pushvendor;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.alrovan.mobile.utils.MyPushUtils;

/**
 * 点击本地通知(角标通知)时收到的广播: 按打开通知处理
 */
public class MyNotificationClickReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String customContent = intent.getStringExtra("customContent");
        MyPushUtils.onOpenNotification(context, customContent);
    }
}
