/*
 * Hosts one chat conversation in the chat SDK's fragment: onCreate reads the chat type and
 * participant bean from the intent, configures and synchronously adds the fragment, then registers
 * for EventBus events that refresh messages or rename the group. The fragment calls back into this
 * activity as its helper to stamp each outgoing message with both sides' ids, names and avatars,
 * push a notification after a send, and open forward or @-mention pickers. Detail, video and
 * picker screens are started by class name, and their results flow back through onActivityResult.
 */
package com.alrovan.icmp.demo.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;
import com.hyphenate.easeui.EaseConstant;
import com.hyphenate.easeui.ui.EaseBaseActivity;
import com.hyphenate.easeui.ui.EaseChatFragment;
import com.hyphenate.easeui.widget.chatrow.EaseCustomChatRowProvider;
import com.alrovan.icmp.demo.bean.ChatParamBean;
import com.alrovan.icmp.demo.bean.EventBusGroupName;
import com.alrovan.icmp.demo.bean.EventBusReAdd;
import com.alrovan.icmp.demo.huanxinutil.Constant;
import com.alrovan.icmp.demo.huanxinutil.CustomChatRowProvider;
import com.alrovan.icmp.demo.huanxinutil.HuanxinUtil;

import de.greenrobot.event.EventBus;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One chat: extras type (1 single, 2 group), bean (ChatParamBean JSON; the conversation is kept
 * under to_user_id) and optionally forward_msg_id (a message to forward here on open). The screens
 * it opens are named by class name, as XiaomiPushReceiver names this one.
 */
public class ChatActivity extends EaseBaseActivity implements EaseChatFragment.EaseChatFragmentHelper {
    /**
     * Joined with a simple class name, e.g. PACKAGE + "GroupDetailsActivity", to form the full
     * name passed to setClassName.
     */
    private static final String PACKAGE = "com.alrovan.icmp.demo.activity.";
    private static final int REQUEST_CODE_DETAILS = 1;
    private static final int REQUEST_CODE_AT = 2;

    /**
     * The chat open now, or null.
     */
    public static ChatActivity activityInstance;

    private int type;
    private ChatParamBean bean;
    private TextView tv_title;
    private EaseChatFragment chatFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activityInstance = this;
        setContentView(getLayoutId("activity_chat"));
        // Anything but 2 is treated as a single chat, and a missing extra defaults to 1.
        type = getIntent().getIntExtra("type", 1);
        bean = new Gson().fromJson(getIntent().getStringExtra("bean"), ChatParamBean.class);
        tv_title = (TextView) findViewById(getId("tv_title"));
        tv_title.setText(bean.getTo_username());

        chatFragment = new EaseChatFragment();
        Bundle args = new Bundle();
        // Type 2 maps to a group conversation, everything else to a single one; the fragment opens
        // the conversation under to_user_id.
        args.putInt(EaseConstant.EXTRA_CHAT_TYPE, type == 2 ? EaseConstant.CHATTYPE_GROUP : EaseConstant.CHATTYPE_SINGLE);
        args.putString(EaseConstant.EXTRA_USER_ID, bean.getTo_user_id());
        chatFragment.setArguments(args);
        chatFragment.setChatFragmentHelper(this);
        // commitNow adds the fragment at once instead of queueing the transaction, so it is
        // attached before forwardMessage below is called on it.
        getSupportFragmentManager().beginTransaction().add(getId("container"), chatFragment).commitNow();

        String forward_msg_id = getIntent().getStringExtra("forward_msg_id");
        if (forward_msg_id != null) {
            chatFragment.forwardMessage(forward_msg_id);
        }
        // Registered last, so events only reach this screen after chatFragment and tv_title, which
        // the handlers use, are set.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // Only cleared when it still points to this instance, since a newer chat opened meanwhile
        // may already have replaced it.
        if (activityInstance == this) {
            activityInstance = null;
        }
    }

    /**
     * 聊天详情：群组详情或联系人详情
     */
    public void toDetails(View view) {
        Intent intent = new Intent();
        if (type == 2) {
            intent.setClassName(this, PACKAGE + "GroupDetailsActivity");
            intent.putExtra("groupId", bean.getChatId());
            intent.putExtra("huanxinId", bean.getTo_user_id());
            intent.putExtra("groupName", bean.getTo_username());
        } else {
            intent.setClassName(this, PACKAGE + "ChatDetailsActivity");
            intent.putExtra("type", 2);
            // The contact-details screen gets the bean as a Serializable extra, not as JSON as
            // this screen receives it.
            intent.putExtra("bean", bean);
        }
        startActivityForResult(intent, REQUEST_CODE_DETAILS);
    }

    /**
     * 发起视频聊天
     */
    public void toVideo(View view) {
        Intent intent = new Intent();
        intent.setClassName(this, PACKAGE + "VideoChatActivity");
        intent.putExtra(Constant.EXTRA_CONFERENCE_IS_CREATOR, true);
        intent.putExtra("isSingle", type != 2);
        // the call screen names me by the bean's from side (push title, stream extension)
        intent.putExtra("bean", new Gson().toJson(new ChatParamBean(HuanxinUtil.get().getFrom_user_id(), HuanxinUtil.get().getFrom_username(), HuanxinUtil.get().getFrom_headportrait(), bean.getTo_user_id(), bean.getTo_username(), bean.getTo_headportrait(), bean.getChatId())));
        startActivity(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled results from either picker are ignored.
        if (resultCode != RESULT_OK) {
            return;
        }
        if (requestCode == REQUEST_CODE_DETAILS) {
            // a message chosen in the search: show it; the contact's details answer OK when the
            // friend was deleted, which closes the chat (the group details answer OK on any back,
            // and close the chat themselves when the group is left)
            if (data != null && data.getBooleanExtra("search_flag", false)) {
                chatFragment.scrollToMessage(data.getStringExtra("msgId"));
            } else if (type != 2) {
                finish();
            }
        } else if (requestCode == REQUEST_CODE_AT && data != null) {
            // Choosing everyone inserts the localized all_members text; otherwise the chosen
            // member's name is inserted after the @.
            if ("atall".equals(data.getStringExtra("@flag"))) {
                chatFragment.inputAtUsername(getString(getStringId("all_members")));
            } else {
                chatFragment.inputAtUsername(data.getStringExtra("name"));
            }
        }
    }

    /**
     * EventBus delivers this on the main thread, so the fragment can be refreshed directly; states
     * other than "refresh" are ignored.
     */
    public void onEventMainThread(EventBusReAdd event) {
        if ("refresh".equals(event.getState())) {
            chatFragment.refresh();
        }
    }

    public void onEventMainThread(EventBusGroupName event) {
        // Updating bean as well as the title means later message attributes, pushes and detail
        // screens carry the new group name.
        bean.setTo_username(event.getValue());
        tv_title.setText(event.getValue());
    }

    @Override
    public EaseCustomChatRowProvider onSetCustomChatRowProvider() {
        return new CustomChatRowProvider(this);
    }

    @Override
    public void onSetMessageAttributes(EMMessage message) {
        // Both sides are written into every outgoing message, so the receiving side and the search
        // screen can read the sender's name, avatar and ids from the message itself.
        message.setAttribute("from_user_id", HuanxinUtil.get().getFrom_user_id());
        message.setAttribute("from_username", HuanxinUtil.get().getFrom_username());
        message.setAttribute("from_headportrait", HuanxinUtil.get().getFrom_headportrait());
        message.setAttribute("to_user_id", bean.getTo_user_id());
        message.setAttribute("to_username", bean.getTo_username());
        message.setAttribute("to_headportrait", bean.getTo_headportrait());
        message.setAttribute("from_chatId", HuanxinUtil.get().getChatId());
        message.setAttribute("to_chatId", bean.getChatId());
    }

    /**
     * Pushes the text to the other side (its server id is bean's chatId).
     */
    @Override
    public void onMessageSent(EMMessage message) {
        EaseChatFragment.PushMessage pushMessage = new EaseChatFragment.PushMessage();
        pushMessage.setTitle(HuanxinUtil.get().getFrom_username());
        pushMessage.setContent(((EMTextMessageBody) message.getBody()).getMessage());
        pushMessage.setBadgeNumber(0);
        // The customs map keeps insertion order; its bean is rebuilt with the current user on the
        // from side and the peer on the to side, the same shape toVideo sends.
        Map<String, Object> customs = new LinkedHashMap<>();
        customs.put("packageName", getPackageName());
        customs.put("chatType", type == 2 ? "groupChat" : "singleChat");
        customs.put("bean", new Gson().toJson(new ChatParamBean(HuanxinUtil.get().getFrom_user_id(), HuanxinUtil.get().getFrom_username(), HuanxinUtil.get().getFrom_headportrait(), bean.getTo_user_id(), bean.getTo_username(), bean.getTo_headportrait(), bean.getChatId())));
        customs.put("push_type", "chat");
        pushMessage.setCustoms(customs);
        HuanxinUtil.get().sendPush(this, bean.getChatId(), pushMessage);
    }

    /**
     * 转发：选择联系人
     */
    @Override
    public void onMessageBubbleLongClick(EMMessage message) {
        Intent intent = new Intent();
        intent.setClassName(this, PACKAGE + "SelectContactsActivity");
        // Type 4 with isSingle true opens the contact picker for forwarding; forward_msg_id and
        // the current bean travel with it, and no result is expected.
        intent.putExtra("type", 4);
        intent.putExtra("isSingle", true);
        intent.putExtra("forward_msg_id", message.getMsgId());
        intent.putExtra("bean", bean);
        startActivity(intent);
    }

    /**
     * @提醒：选择群成员
     */
    @Override
    public void onEnterToAt() {
        Intent intent = new Intent();
        intent.setClassName(this, PACKAGE + "SelectContactsActivity");
        // Type 1 with isSingle false picks members of the group whose server id is bean's chatId;
        // the choice returns through REQUEST_CODE_AT.
        intent.putExtra("type", 1);
        intent.putExtra("isSingle", false);
        intent.putExtra("groupId", bean.getChatId());
        startActivityForResult(intent, REQUEST_CODE_AT);
    }
}
