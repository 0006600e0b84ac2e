package com.xiaomi.mipush.sdk;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for the Xiaomi push SDK's client. registerPush records the registration (one
 * registration id per app id, kept for the process) and answers as the push service does: the
 * "register" result, with the id as first argument and result code 0, through the app's
 * PushMessageReceiver.
 */
public class MiPushClient {
    public static final String COMMAND_REGISTER = "register";
    private static final Map<String, String> regIds = new HashMap<String, String>();

    public static void registerPush(Context context, String appId, String appKey) {
        String regId;
        synchronized (regIds) {
            regId = regIds.get(appId);
            if (regId == null) {
                regId = UUID.randomUUID().toString().replace("-", "");
                regIds.put(appId, regId);
            }
        }
        ArrayList<String> arguments = new ArrayList<String>();
        arguments.add(regId);
        context.sendBroadcast(MiPushServer.intent(context, PushMessageReceiver.KIND_REGISTER)
                .putExtra("command", COMMAND_REGISTER)
                .putStringArrayListExtra("arguments", arguments)
                .putExtra("result_code", 0L));
    }
}
