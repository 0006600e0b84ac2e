/*
 * Shows one conversation held by the chat SDK and sends text into it. onCreate reads the chat type
 * and peer id from the arguments, and onCreateView builds the list and the input. onResume
 * registers the fragment for incoming messages and reloads, and onPause unregisters it. Every send
 * or incoming message reloads the whole list through refresh. An optional helper supplies custom
 * rows and hears of sends, long presses and an "@" typed in a group; its row provider is used only
 * if it is set before the view is built.
 */
package com.hyphenate.easeui.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.hyphenate.EMMessageListener;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMCmdMessageBody;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;
import com.hyphenate.easeui.EaseConstant;
import com.hyphenate.easeui.widget.chatrow.EaseChatRow;
import com.hyphenate.easeui.widget.chatrow.EaseCustomChatRowProvider;
import com.hyphenate.exceptions.HyphenateException;
import com.alrovan.icmp.demo.huanxinutil.HuanxinUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * One conversation (arguments EXTRA_CHAT_TYPE, EXTRA_USER_ID): its messages, newest last, and an
 * input that sends text. Rows come from the helper's EaseCustomChatRowProvider, else a plain text
 * row. The helper sets the attributes of each message sent, hears of it after sending, of long
 * presses and of an "@" typed in a group.
 */
public class EaseChatFragment extends Fragment implements EMMessageListener {
    /**
     * Falls back to single chat when the argument is absent; only CHATTYPE_GROUP changes
     * behaviour.
     */
    protected int chatType;
    /**
     * Peer account or group id: it finds the conversation and addresses every new message.
     */
    protected String toChatUsername;
    /**
     * May be null; each use checks it.
     */
    protected EaseChatFragmentHelper chatFragmentHelper;
    protected ListView listView;
    protected EditText editText;
    private MessageAdapter adapter;

    public void setChatFragmentHelper(EaseChatFragmentHelper chatFragmentHelper) {
        this.chatFragmentHelper = chatFragmentHelper;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment has to be created with arguments, since getArguments is dereferenced here.
        chatType = getArguments().getInt(EaseConstant.EXTRA_CHAT_TYPE, EaseConstant.CHATTYPE_SINGLE);
        toChatUsername = getArguments().getString(EaseConstant.EXTRA_USER_ID);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(HuanxinUtil.get().getLayoutId(getActivity(), "ease_fragment_chat"), container, false);
        listView = (ListView) view.findViewById(HuanxinUtil.get().getId(getActivity(), "message_list"));
        editText = (EditText) view.findViewById(HuanxinUtil.get().getId(getActivity(), "et_sendmessage"));
        Button sendButton = (Button) view.findViewById(HuanxinUtil.get().getId(getActivity(), "btn_send"));
        // The row provider is read only here, so a helper set later still gets callbacks but its
        // custom rows are not used.
        adapter = new MessageAdapter(chatFragmentHelper == null ? null : chatFragmentHelper.onSetCustomChatRowProvider());
        listView.setAdapter(adapter);
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View v, int position, long id) {
                if (chatFragmentHelper != null) {
                    chatFragmentHelper.onMessageBubbleLongClick(adapter.getItem(position));
                }
                // Returning true consumes the long press, so no click follows it.
                return true;
            }
        });
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String content = editText.getText().toString();
                // Blank input sends nothing; the field is cleared before the send.
                if (!TextUtils.isEmpty(content)) {
                    editText.setText("");
                    sendTextMessage(content);
                }
            }
        });
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // "@" typed in a group chat: the helper lets the user pick whom to mention
                if (chatType == EaseConstant.CHATTYPE_GROUP && count == 1 && s.charAt(start) == '@' && chatFragmentHelper != null) {
                    chatFragmentHelper.onEnterToAt();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Listening only while resumed: messages that arrive in the background are shown by the
        // refresh that follows on the next resume.
        EMClient.getInstance().chatManager().addMessageListener(this);
        refresh();
    }

    @Override
    public void onPause() {
        super.onPause();
        EMClient.getInstance().chatManager().removeMessageListener(this);
    }

    protected EMConversation getConversation() {
        // The final true asks the SDK to create a missing conversation, which is why refresh never
        // checks for null.
        return EMClient.getInstance().chatManager().getConversation(toChatUsername,
                chatType == EaseConstant.CHATTYPE_GROUP ? EMConversation.EMConversationType.GroupChat : EMConversation.EMConversationType.Chat, true);
    }

    /**
     * Reloads the conversation's messages (marking them read) and shows the newest.
     */
    public void refresh() {
        // refresh can be called before onCreateView, from a message callback or the helper; with
        // no adapter yet it does nothing.
        if (adapter == null) {
            return;
        }
        EMConversation conversation = getConversation();
        // Each reload marks the whole conversation read, so keeping it open clears its unread
        // count.
        conversation.markAllMessagesAsRead();
        // The adapter gets its own list, so later changes in the conversation show only at the
        // next refresh.
        adapter.messages = new ArrayList<>(conversation.getAllMessages());
        adapter.notifyDataSetChanged();
        // Selecting the last index scrolls to the newest message.
        listView.setSelection(adapter.getCount() - 1);
    }

    /**
     * Searches only the messages loaded by the last refresh; an unknown id leaves the scroll
     * position as it is.
     */
    public void scrollToMessage(String msgId) {
        for (int i = 0; i < adapter.getCount(); i++) {
            if (adapter.getItem(i).getMsgId().equals(msgId)) {
                listView.setSelection(i);
                return;
            }
        }
    }

    /**
     * Puts name and a space at the cursor (after the "@" typed).
     */
    public void inputAtUsername(String name) {
        // Inserts at the selection start, so with text selected the name goes before it rather
        // than replacing it.
        editText.getText().insert(editText.getSelectionStart(), name + " ");
    }

    public void sendTextMessage(String content) {
        // The message starts as a single chat addressed to toChatUsername; sendMessage switches it
        // for groups.
        sendMessage(EMMessage.createTxtSendMessage(content, toChatUsername));
    }

    protected void sendMessage(EMMessage message) {
        // Group chats have to change the type before the helper and the SDK see the message.
        if (chatType == EaseConstant.CHATTYPE_GROUP) {
            message.setChatType(EMMessage.ChatType.GroupChat);
        }
        if (chatFragmentHelper != null) {
            // The helper's attributes go in before the message is handed to the SDK on the next
            // line.
            chatFragmentHelper.onSetMessageAttributes(message);
        }
        EMClient.getInstance().chatManager().sendMessage(message);
        // Reloading right after the hand-off shows the outgoing message at once.
        refresh();
        if (chatFragmentHelper != null) {
            // Called after the SDK's sendMessage call returns, not on confirmed delivery.
            chatFragmentHelper.onMessageSent(message);
        }
    }

    /**
     * Sends the text of the message forward_msg_id again, into this conversation.
     */
    public void forwardMessage(String forward_msg_id) {
        EMMessage forwardMsg = EMClient.getInstance().chatManager().getMessage(forward_msg_id);
        // Only text messages are forwarded; an unknown id or another type does nothing. The copy
        // goes through sendMessage, so it takes this chat's type and the helper's attributes.
        if (forwardMsg != null && forwardMsg.getType() == EMMessage.Type.TXT) {
            sendTextMessage(((EMTextMessageBody) forwardMsg.getBody()).getMessage());
        }
    }

    @Override
    public void onMessageReceived(List<EMMessage> messages) {
        // SDK callbacks may arrive off the UI thread, so the reload is posted to it.
        refreshOnUiThread();
    }

    @Override
    public void onCmdMessageReceived(List<EMMessage> messages) {
        refreshOnUiThread();
    }

    private void refreshOnUiThread() {
        // Once the fragment is detached getActivity is null and the update is dropped.
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    refresh();
                }
            });
        }
    }

    /**
     * onSetCustomChatRowProvider is asked once when the view is built, onSetMessageAttributes
     * before each send, onMessageSent after it, onMessageBubbleLongClick with the pressed message,
     * and onEnterToAt when "@" is typed in a group.
     */
    public interface EaseChatFragmentHelper {
        EaseCustomChatRowProvider onSetCustomChatRowProvider();

        void onSetMessageAttributes(EMMessage message);

        void onMessageSent(EMMessage message);

        void onMessageBubbleLongClick(EMMessage message);

        void onEnterToAt();
    }

    /**
     * A push to the other side of a chat: title, content, badge number and custom fields.
     */
    public static class PushMessage {
        private String title;
        private String content;
        private int badgeNumber;
        /**
         * Null until setCustoms is called.
         */
        private Map<String, Object> customs;

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public int getBadgeNumber() {
            return badgeNumber;
        }

        public void setBadgeNumber(int badgeNumber) {
            this.badgeNumber = badgeNumber;
        }

        public Map<String, Object> getCustoms() {
            return customs;
        }

        public void setCustoms(Map<String, Object> customs) {
            this.customs = customs;
        }
    }

    /**
     * refresh replaces messages wholesale; view type 0 is the plain text row, and the provider's
     * types start at 1.
     */
    private class MessageAdapter extends BaseAdapter {
        private final EaseCustomChatRowProvider provider;
        List<EMMessage> messages = new ArrayList<>();

        MessageAdapter(EaseCustomChatRowProvider provider) {
            this.provider = provider;
        }

        @Override
        public int getCount() {
            return messages.size();
        }

        @Override
        public EMMessage getItem(int position) {
            return messages.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getViewTypeCount() {
            // One type for the plain row plus the provider's own types, so a provider with 3 types
            // gives 4.
            return provider == null ? 1 : provider.getCustomChatRowTypeCount() + 1;
        }

        @Override
        public int getItemViewType(int position) {
            // The provider has to return 0 for messages it doesn't draw and 1 up to its type count
            // for its own, to stay below getViewTypeCount.
            return provider == null ? 0 : provider.getCustomChatRowType(getItem(position));
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            EaseChatRow row = null;
            // A provider row is tried only for types above 0; if it returns null the plain row is
            // used instead.
            if (getItemViewType(position) > 0) {
                row = provider.getCustomChatRow(getItem(position), position, this);
            }
            if (row == null) {
                row = new TextChatRow(getActivity(), getItem(position), position, this);
            }
            return row;
        }
    }

    /**
     * The plain row: the sender's name over the text (a CMD message shows its action), on the
     * right for messages sent.
     */
    private static class TextChatRow extends EaseChatRow {
        private TextView userName;
        private TextView content;

        TextChatRow(android.content.Context context, EMMessage message, int position, BaseAdapter adapter) {
            super(context, message, position, adapter);
        }

        @Override
        protected void onInflateView() {
            inflater.inflate(HuanxinUtil.get().getLayoutId(context, "ease_row_text_message"), this);
        }

        @Override
        protected void onFindViewById() {
            userName = (TextView) findViewById(HuanxinUtil.get().getId(context, "tv_userid"));
            content = (TextView) findViewById(HuanxinUtil.get().getId(context, "tv_chatcontent"));
        }

        @Override
        protected void onUpdateView() {
        }

        @Override
        protected void onSetUpView() {
            // Sent messages align to the end, received ones to the start.
            setGravity(message.direct() == EMMessage.Direct.SEND ? Gravity.END : Gravity.START);
            try {
                // Without a default, getStringAttribute throws when from_username is absent, and
                // the sender's account id is shown instead.
                userName.setText(message.getStringAttribute("from_username"));
            } catch (HyphenateException e) {
                userName.setText(message.getFrom());
            }
            // Other body types leave the content view as inflated.
            if (message.getBody() instanceof EMTextMessageBody) {
                content.setText(((EMTextMessageBody) message.getBody()).getMessage());
            } else if (message.getBody() instanceof EMCmdMessageBody) {
                content.setText(((EMCmdMessageBody) message.getBody()).action());
            }
        }

        @Override
        protected void onBubbleClick() {
        }
    }
}
