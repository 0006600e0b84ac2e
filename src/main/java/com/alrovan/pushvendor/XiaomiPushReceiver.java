/*
 * Handles Xiaomi MiPush callbacks. A pass-through message is offered to
 * MyPushUtils.handleSysCmdPush and forwarded to the shared MyPushUtils.pushMsg listener when that
 * call returns false or push_type is "chat". A successful "register" result binds the first
 * command argument as the Xiaomi token. A clicked notification whose push_type is "chat" opens the
 * chat screen through toChat; other clicks, and chat clicks whose JSON cannot be read, go to
 * MyPushUtils.onOpenNotification. Notification arrival and other command results are only logged.
 */
package com.alrovan.pushvendor;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import com.alrovan.icmp.demo.bean.ChatParamBean;
import com.alrovan.icmp.demo.huanxinutil.SharePreferenceUtil;
import com.alrovan.mobile.basepush.PushMode;
import com.alrovan.mobile.utils.MyPushUtils;
import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

import java.io.Serializable;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class XiaomiPushReceiver extends PushMessageReceiver {

    /**
     * 透传消息
     *
     * @param context
     * @param mcpushmessage
     */
    @Override
    public void onReceivePassThroughMessage(Context context, MiPushMessage mcpushmessage) {
        Log.v("properpush_xiaomi", "onReceivePassThroughMessage is called. " + mcpushmessage.toString());
        String customContent = mcpushmessage.getContent();
        // Empty content is skipped; invalid JSON is caught and logged, so the listener never sees
        // it.
        if (MyPushUtils.MyStringUtils.isNotEmpty(customContent)) {
            try {
                JSONObject jsonCustom = new JSONObject(customContent);
                // Because of the short-circuit, push_type is read only when handleSysCmdPush
                // returns true; a missing key then throws into the catch and the message is
                // dropped.
                if (!MyPushUtils.handleSysCmdPush(context, jsonCustom) || "chat".equals(jsonCustom.get("push_type"))) {
                    Log.d("properpush_xiaomi", "MyPushUtils.handleSysCmdPush return false!");
                    if(MyPushUtils.pushMsg!=null){
                        MyPushUtils.pushMsg.onNewMsg(jsonCustom);
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * 通知消息被点击，打开对应的App内页
     *
     * @param context
     * @param mcpushmessage
     */
    @Override
    public void onNotificationMessageClicked(Context context, MiPushMessage mcpushmessage) {
        Log.v("properpush_xiaomi", "onNotificationMessageClicked is called. " + mcpushmessage.toString());
        String customContent = mcpushmessage.getContent();
        if ((customContent!=null)&&(!"".equals(customContent))) {
            Log.d("properpush_xiaomi", customContent);
            JSONArray jsonArray = new JSONArray();

            try {
                jsonArray.put(new JSONObject(mcpushmessage.getContent()));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                JSONObject jsonCustom = new JSONObject(customContent);
                // getString throws when push_type is absent; the catch then falls through to the
                // generic open below.
                String push_type = jsonCustom.getString("push_type");

                if ("chat".equals(push_type)) {
                    // The return keeps chat clicks away from onOpenNotification; if toChat throws
                    // JSONException, the catch falls through to onOpenNotification instead.
                    toChat(context, jsonCustom);
                    return;
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }

            MyPushUtils.onOpenNotification(context,customContent);
        }
    }

    /**
     * 通知栏消息到达
     *
     * @param context
     * @param mcpushmessage
     */
    @Override
    public void onNotificationMessageArrived(Context context, MiPushMessage mcpushmessage) {
        Log.v("properpush_xiaomi", "onNotificationMessageArrived is called. " + mcpushmessage.toString());
    }

    /**
     * 命令执行结果的异步回调
     *
     * @param context
     * @param mcpushmessage
     */
    @Override
    public void onCommandResult(Context context, MiPushCommandMessage mcpushmessage) {
        Log.v("properpush_xiaomi", "onCommandResult is called. " + mcpushmessage.toString());
    }


    /**
     * 注册结果回调方法，resultCode = 0表示注册成功，成功时绑定token
     *
     * @param context
     * @param mcpushmessage
     */
    @Override
    public void onReceiveRegisterResult(Context context, MiPushCommandMessage mcpushmessage) {
        Log.v("properpush_xiaomi", "onReceiveRegisterResult is called. " + mcpushmessage.toString());
        String command = mcpushmessage.getCommand();
        List<String> arguments = mcpushmessage.getCommandArguments();
        // token is null when there are no arguments; it is bound only for a "register" command
        // with result code 0.
        String token = (arguments != null && arguments.size() > 0) ? arguments.get(0) : null;
        if ("register".equals(command)) {
            if (mcpushmessage.getResultCode() == 0L) {
                MyPushUtils.getProperPushSdk(context).bindDevicePushToken(context, PushMode.xiaomi,token);
            }
        }
    }

    /**
     * Builds an explicit Intent for ChatActivity but does not start it directly: it is turned into
     * an intent-scheme URI and put in the "uri" extra of the app's own launch intent, which is
     * what gets started. The payload needs a "bean" string holding the seven chat fields and a
     * "chatType" key; any missing key throws JSONException to the caller.
     */
    private void toChat(Context context, JSONObject jsonObject) throws JSONException {
        Intent launch = new Intent();
        launch.setClassName(context, "com.alrovan.icmp.demo.activity.ChatActivity");
        launch.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        String bean = jsonObject.getString("bean");
        JSONObject jsonBean = new JSONObject(bean);
        ChatParamBean chatParamBean = new ChatParamBean();
        chatParamBean.setChatId(jsonBean.getString("chatId"));
        chatParamBean.setFrom_headportrait(jsonBean.getString("from_headportrait"));
        chatParamBean.setFrom_user_id(jsonBean.getString("from_user_id"));
        chatParamBean.setFrom_username(jsonBean.getString("from_username"));
        chatParamBean.setTo_headportrait(jsonBean.getString("to_headportrait"));
        chatParamBean.setTo_user_id(jsonBean.getString("to_user_id"));
        chatParamBean.setTo_username(jsonBean.getString("to_username"));

        String from_user_id = chatParamBean.getFrom_user_id();
        String from_username = chatParamBean.getFrom_username();
        String from_headportrait = chatParamBean.getFrom_headportrait();
        String to_user_id = chatParamBean.getTo_user_id();
        String to_username = chatParamBean.getTo_username();
        String to_headportrait = chatParamBean.getTo_headportrait();
        String chatId = chatParamBean.getChatId();

        String chatType = jsonObject.getString("chatType");
        // "singleChat" gives type 1; any other chatType, including an unexpected one, gives 2.
        launch.putExtra("type", "singleChat".equals(chatType)?1:2);
        if("singleChat".equals(chatType)){
            // For a single chat the sides are swapped: a push from user A to user B yields a bean
            // whose from_* fields are B's and to_* fields are A's, so the receiving user is the
            // sender on this screen.
            ChatParamBean value = new ChatParamBean(to_user_id, to_username, to_headportrait, from_user_id,  from_username, from_headportrait, chatId);
            JSONObject jsonObject1 = new JSONObject();
            jsonObject1.put("chatId", value.getChatId());
            jsonObject1.put("from_user_id", value.getFrom_user_id());
            jsonObject1.put("from_username", value.getFrom_username());
            jsonObject1.put("from_headportrait", value.getFrom_headportrait());
            jsonObject1.put("to_user_id", value.getTo_user_id());
            jsonObject1.put("to_username", value.getTo_username());
            jsonObject1.put("to_headportrait", value.getTo_headportrait());
            launch.putExtra("bean",jsonObject1.toString());
        }else{
            // For any other chat type, the from side comes from locally stored preferences and
            // defaults to empty strings when not saved; the to side and chatId come from the push.
            SharedPreferences sp =context.getSharedPreferences(SharePreferenceUtil.FILE_NAME,Context.MODE_PRIVATE);
            String from_user_id1 = sp.getString("from_user_id", "");
            String from_username1 = sp.getString("from_username", "");
            String from_headportrait1 = sp.getString("from_headportrait", "");
            ChatParamBean value = new ChatParamBean(from_user_id1, from_username1, from_headportrait1,to_user_id,  to_username, to_headportrait, chatId);
            JSONObject jsonObject1 = new JSONObject();
            jsonObject1.put("chatId", value.getChatId());
            jsonObject1.put("from_user_id", value.getFrom_user_id());
            jsonObject1.put("from_username", value.getFrom_username());
            jsonObject1.put("from_headportrait", value.getFrom_headportrait());
            jsonObject1.put("to_user_id", value.getTo_user_id());
            jsonObject1.put("to_username", value.getTo_username());
            jsonObject1.put("to_headportrait", value.getTo_headportrait());
            launch.putExtra("bean",jsonObject1.toString());
        }
        Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        // NEW_TASK is needed because a receiver context is not an Activity; SINGLE_TOP reuses the
        // launcher activity when it is already on top.
        launcher.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK| Intent.FLAG_ACTIVITY_SINGLE_TOP);
        launcher.putExtra("uri", launch.toUri(Intent.URI_INTENT_SCHEME));
        context.startActivity(launcher);
    }

}
