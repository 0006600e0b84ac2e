package com.xiaomi.mipush.sdk;

import android.content.Context;
import android.content.Intent;

/**
 * Server side of the Xiaomi push stand-in: lets runs and tests play the push service, which
 * hands messages and notification events to the app's PushMessageReceiver (a broadcast to this
 * app's package).
 */
public class MiPushServer {

    /** A pass-through message with this content. */
    public static void passThrough(Context context, String content) {
        context.sendBroadcast(intent(context, PushMessageReceiver.KIND_PASS_THROUGH).putExtra("content", content));
    }

    /** The user clicks a notification with this content. */
    public static void notificationClicked(Context context, String title, String content) {
        context.sendBroadcast(intent(context, PushMessageReceiver.KIND_CLICKED).putExtra("title", title).putExtra("content", content));
    }

    static Intent intent(Context context, String kind) {
        return new Intent(PushMessageReceiver.ACTION).setPackage(context.getPackageName())
                .putExtra(PushMessageReceiver.EXTRA_KIND, kind);
    }
}
