/*
 * Handles Huawei HMS push callbacks. A registration token is bound to the push SDK in Huawei mode.
 * A pass-through payload is decoded as UTF-8 JSON and first offered to
 * MyPushUtils.handleSysCmdPush; it goes on to the shared static MyPushUtils.pushMsg listener when
 * that call returns false or push_type is "chat". A notification tap cancels the shown
 * notification, merges the objects in its pushMsg array into one JSON object and passes that to
 * MyPushUtils.onOpenNotification.
 */
package com.alrovan.pushvendor;

import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.huawei.hms.support.api.push.PushReceiver;
import com.alrovan.mobile.basepush.PushMode;
import com.alrovan.mobile.utils.MyPushUtils;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

public class HuaweiPushReceiver extends PushReceiver {

    @Override
    public void onToken(Context context, String token, Bundle extras) {
        // belongId is only logged; the token alone is bound.
        String belongId = extras.getString("belongId");
        String content = "【华为推送】获取token和belongId成功，token = " + token + ",belongId = " + belongId;
        Log.d("properpush_huawei", content);
        MyPushUtils.getProperPushSdk(context).bindDevicePushToken(context,PushMode.huawei,token);
    }

    @Override
    public boolean onPushMsg(Context context, byte[] msg, Bundle bundle) {
        try {
            //CP可以自己解析消息内容，完成自己的业务逻辑
            String customContent = new String(msg, "UTF-8");
            Log.d("properpush_huawei", customContent);
            // If the payload is not valid JSON, this throws, the outer catch logs it and nothing
            // is forwarded; jo is a separate parse from jsonCustom.
            JSONObject jo = new JSONObject(customContent);
            if (MyPushUtils.MyStringUtils.isNotEmpty(customContent)) {
                try {
                    JSONObject jsonCustom = new JSONObject(customContent);

                    // The || short-circuits: push_type is read only when handleSysCmdPush returns
                    // true, and if that key is missing, get throws and the inner catch drops the
                    // message.
                    if (!MyPushUtils.handleSysCmdPush(context, jsonCustom) || "chat".equals(jsonCustom.get("push_type"))) {
                        Log.d("properpush_huawei", "MyPushUtils.handleSysCmdPush return false!");
                        // pushMsg is shared static state; with no listener set, the message is
                        // dropped after logging.
                        if(MyPushUtils.pushMsg!=null){
                            MyPushUtils.pushMsg.onNewMsg(jo);
                        }
                    }

                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Returns false on every path, including after a caught failure.
        return false;
    }

    /**
     * 该方法是当用户点击一条PUSH后，会回调给该接口 <br>
     * {@link PushReceiver.Event#NOTIFICATION_OPENED} 系统通知 <br>
     * {@link PushReceiver.Event#NOTIFICATION_CLICK_BTN} 代表CP自己上报Push的点击事件
     */
    @Override
    public void onEvent(Context context, Event event, Bundle extras) {
        Log.e("---", event.toString());
        if (Event.NOTIFICATION_OPENED.equals(event) || Event.NOTIFICATION_CLICK_BTN.equals(event)) {
            // 0 is the fallback when the extra is absent, so 0 means there is no notification to
            // cancel.
            int notifyId = extras.getInt("pushNotifyId", 0);
            if (0 != notifyId) {
                NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                manager.cancel(notifyId);
            }

            try {
                String strJsonAry = extras.getString("pushMsg");
                if ((strJsonAry != null) && (!"".equals(strJsonAry))) {
                    JSONArray ary = new JSONArray(strJsonAry);
                    JSONObject jobj = new JSONObject();
                    // Keys from later array elements overwrite earlier ones, e.g.
                    // [{"a":1},{"a":2,"b":3}] becomes {"a":2,"b":3}.
                    for (int i = 0; i < ary.length(); i++) {
                        JSONObject m = ary.getJSONObject(i);
                        Iterator<String> keys = m.keys();
                        while (keys.hasNext()) {
                            String key = keys.next();
                            Object val = m.get(key);
                            jobj.put(key, val);
                        }
                    }
                    String customContent = jobj.toString();
                    Log.d("properpush_huawei", customContent);
                    MyPushUtils.onOpenNotification(context,customContent);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            String content = "【华为推送】收到通知附加消息： " + extras.getString("pushMsg");
            Log.d("properpush_huawei", content);
        }
        // super runs for every event, including the ones this method ignores.
        super.onEvent(context, event, extras);
    }

    @Override
    public void onPushState(Context context, boolean pushState) {
        try {
            String content = "---------The current push status： " + (pushState ? "Connected" : "Disconnected");
            Log.e("properpush_huawei", content);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
