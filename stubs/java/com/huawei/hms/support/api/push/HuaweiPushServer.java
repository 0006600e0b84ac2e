package com.huawei.hms.support.api.push;

import android.content.Context;
import android.content.Intent;

import java.nio.charset.Charset;

/**
 * Server side of the Huawei HMS push stand-in: lets runs and tests play the push service, which
 * hands the token, pass-through messages and notification clicks to the app's PushReceiver (a
 * broadcast to this app's package).
 */
public class HuaweiPushServer {

    static void token(Context context, String token) {
        context.sendBroadcast(intent(context, PushReceiver.ACTION_TOKEN).putExtra("token", token));
    }

    /** A pass-through message with this content. */
    public static void message(Context context, String content) {
        context.sendBroadcast(intent(context, PushReceiver.ACTION_MESSAGE).putExtra("msg", content.getBytes(Charset.forName("UTF-8"))));
    }

    /** The user opens notification notifyId, whose extras are pushMsg (a JSON array of objects). */
    public static void notificationOpened(Context context, String pushMsg, int notifyId) {
        context.sendBroadcast(intent(context, PushReceiver.ACTION_EVENT).putExtra("event", PushReceiver.Event.NOTIFICATION_OPENED.name())
                .putExtra("pushMsg", pushMsg).putExtra("pushNotifyId", notifyId));
    }

    private static Intent intent(Context context, String action) {
        return new Intent(action).setPackage(context.getPackageName());
    }
}
