package com.alrovan.plugin.huanxin;

import android.content.Intent;

import com.google.gson.Gson;
import com.hyphenate.EMMessageListener;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMMessage;
import com.alrovan.icmp.demo.activity.AddContactActivity;
import com.alrovan.icmp.demo.activity.ChatActivity;
import com.alrovan.icmp.demo.activity.VideoChatActivity;
import com.alrovan.icmp.demo.bean.ChatParamBean;
import com.alrovan.icmp.demo.huanxinutil.Constant;
import com.alrovan.icmp.demo.huanxinutil.HuanxinUtil;
import com.alrovan.icmp.demo.huanxinutil.LogToFile;
import com.alrovan.icmp.demo.huanxinutil.MyLifecycleHandler;

import java.util.List;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaArgs;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The chat plugin. login: args[0] as ImLoginPlugin reads it; chat: args[0] {type: 1 single / 2
 * group, bean: ChatParamBean} opens ChatActivity; addContact opens AddContactActivity. After login
 * it hears every new message and tells the JS side the unread count, not counting the not-disturb
 * groups: window.plugins.huanxin.unreadMessageCallback({"unreadCount":n}); an invitation to a video
 * call opens the call screen.
 */
public class HuanXinPlugin extends CordovaPlugin implements ImLoginPlugin.ImLoginState, EMMessageListener {
    private static HuanXinPlugin instance;

    /**
     * The live plugin, or null before the JS side first used it.
     */
    public static HuanXinPlugin get() {
        return instance;
    }

    @Override
    public void initialize(CordovaInterface cordova, CordovaWebView webView) {
        super.initialize(cordova, webView);
        instance = this;
        HuanxinUtil.get().init(cordova.getActivity());
        LogToFile.init(cordova.getActivity());
        cordova.getActivity().getApplication().registerActivityLifecycleCallbacks(new MyLifecycleHandler());
    }

    @Override
    public boolean execute(String action, CordovaArgs args, CallbackContext callbackContext) throws JSONException {
        if ("login".equals(action)) {
            new ImLoginPlugin(cordova, args.getJSONObject(0), callbackContext, this).todoLogin();
        } else if ("chat".equals(action)) {
            JSONObject jsonObject = args.getJSONObject(0);
            Intent intent = new Intent(cordova.getActivity(), ChatActivity.class);
            intent.putExtra("type", jsonObject.getInt("type"));
            intent.putExtra("bean", jsonObject.getString("bean"));
            cordova.getActivity().startActivity(intent);
            callbackContext.success();
        } else if ("addContact".equals(action)) {
            cordova.getActivity().startActivity(new Intent(cordova.getActivity(), AddContactActivity.class));
            callbackContext.success();
        } else {
            return false;
        }
        return true;
    }

    /**
     * Login ended well: from now on this plugin hears the new messages.
     */
    @Override
    public void loginEnd() {
        EMClient.getInstance().chatManager().removeMessageListener(this);
        EMClient.getInstance().chatManager().addMessageListener(this);
    }

    /**
     * Tells the JS side the unread count of all conversations but the not-disturb groups.
     */
    @Override
    public void onMessageReceived(List<EMMessage> messages) {
        int unreadCount = 0;
        List<String> notDisturbIds = HuanxinUtil.get().getNotDisturbIds();
        for (EMConversation conversation : EMClient.getInstance().chatManager().getAllConversations().values()) {
            if (!notDisturbIds.contains(conversation.conversationId())) {
                unreadCount += conversation.getUnreadMsgCount();
            }
        }
        final String js = "javascript:window.plugins.huanxin.unreadMessageCallback({\"unreadCount\":" + unreadCount + "})";
        cordova.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                webView.loadUrl(js);
            }
        });
    }

    /**
     * A "join_meeting" CMD message is an invitation to a video call: it opens VideoChatActivity as
     * the invitee. In a single chat the inviter's side becomes "to" (as XiaomiPushReceiver.toChat
     * swaps them), so that the screen names the inviter and refuses towards him.
     */
    @Override
    public void onCmdMessageReceived(List<EMMessage> messages) {
        for (EMMessage message : messages) {
            if ("join_meeting".equals(message.getStringAttribute("key", null))) {
                boolean isSingle = "singleChat".equals(message.getStringAttribute("chatType", null));
                String from = isSingle ? "to_" : "from_", to = isSingle ? "from_" : "to_";
                ChatParamBean bean = new ChatParamBean(message.getStringAttribute(from + "user_id", null), message.getStringAttribute(from + "username", null),
                        message.getStringAttribute(from + "headportrait", null), message.getStringAttribute(to + "user_id", null),
                        message.getStringAttribute(to + "username", null), message.getStringAttribute(to + "headportrait", null), message.getStringAttribute(to + "chatId", null));
                Intent intent = new Intent(cordova.getActivity(), VideoChatActivity.class);
                intent.putExtra(Constant.EXTRA_CONFERENCE_IS_CREATOR, false);
                intent.putExtra(Constant.EXTRA_CONFERENCE_ID, message.getStringAttribute("conId", null));
                intent.putExtra(Constant.EXTRA_CONFERENCE_PASS, message.getStringAttribute("password", null));
                intent.putExtra("isSingle", isSingle);
                intent.putExtra("bean", new Gson().toJson(bean));
                cordova.getActivity().startActivity(intent);
            }
        }
    }
}
