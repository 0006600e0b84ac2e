// Stand-in for the chat SDK's chat manager: conversations kept in memory per user (a lookup by type finds only a
// conversation of that type); sending stores the message
// (CMD messages are only handed on, as the real service does), marks it SUCCESS and records it on the server
// side (EMServerSide.sentMessages).
package com.hyphenate.chat;

import com.hyphenate.EMMessageListener;
import com.hyphenate.exceptions.HyphenateException;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class EMChatManager {
    private final Map<String, Map<String, EMConversation>> stores = new HashMap<>();
    private final List<EMMessageListener> listeners = new ArrayList<>();

    private Map<String, EMConversation> store(String user) {
        if (user == null) {
            return new LinkedHashMap<>();
        }
        if (!stores.containsKey(user)) {
            stores.put(user, new LinkedHashMap<String, EMConversation>());
        }
        return stores.get(user);
    }

    private Map<String, EMConversation> mine() {
        return store(EMClient.getInstance().getCurrentUser());
    }

    public EMConversation getConversation(String id) {
        return mine().get(id);
    }

    public EMConversation getConversation(String id, EMConversation.EMConversationType type) {
        EMConversation conversation = mine().get(id);
        return conversation != null && conversation.getType() == type ? conversation : null;
    }

    public EMConversation getConversation(String id, EMConversation.EMConversationType type, boolean createIfNotExists) {
        return conversation(mine(), id, type, createIfNotExists);
    }

    private static EMConversation conversation(Map<String, EMConversation> store, String id, EMConversation.EMConversationType type, boolean create) {
        if (create && !store.containsKey(id)) {
            store.put(id, new EMConversation(id, type));
        }
        return store.get(id);
    }

    public Map<String, EMConversation> getAllConversations() {
        return new LinkedHashMap<>(mine());
    }

    /** The conversations are kept in memory: there is nothing to load. */
    public void loadAllConversations() {
    }

    public EMMessage getMessage(String msgId) {
        for (EMConversation conversation : mine().values()) {
            EMMessage message = conversation.getMessage(msgId, false);
            if (message != null) {
                return message;
            }
        }
        return null;
    }

    public void addMessageListener(EMMessageListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeMessageListener(EMMessageListener listener) {
        listeners.remove(listener);
    }

    /**
     * Finishes on the calling thread before it returns: the status is SUCCESS and onSuccess has
     * run. The SDK instead sends asynchronously and calls the callback from its own thread once
     * the server answers.
     */
    public void sendMessage(EMMessage message) {
        if (EMClient.getInstance().getCurrentUser() == null) {
            message.status = EMMessage.Status.FAIL;
            if (message.callback != null) {
                message.callback.onError(201, "User is not logged in");
            }
            return;
        }
        if (message.from == null) {
            message.from = EMClient.getInstance().getCurrentUser();
        }
        message.direct = EMMessage.Direct.SEND;
        message.status = EMMessage.Status.SUCCESS;
        if (message.type != EMMessage.Type.CMD) {
            saveMessage(message);
        }
        EMServerSide.sent.add(message);
        if (message.callback != null) {
            message.callback.onSuccess();
        }
    }

    /** Stores the message in the logged-in user's conversation, without sending it. */
    public void saveMessage(EMMessage message) {
        add(mine(), message);
    }

    private void add(Map<String, EMConversation> store, EMMessage message) {
        if (message.body instanceof EMImageMessageBody) {
            downloadThumbnail(message);
        }
        EMConversation.EMConversationType type = message.chatType == EMMessage.ChatType.GroupChat
                ? EMConversation.EMConversationType.GroupChat : EMConversation.EMConversationType.Chat;
        conversation(store, message.conversationId(), type, true).messages.add(message);
    }

    /** From the server side: a message arrives for message.getTo() (a group message: for the logged-in user). */
    void receive(EMMessage message) {
        String me = EMClient.getInstance().getCurrentUser();
        String owner = message.chatType == EMMessage.ChatType.GroupChat ? me : message.to;
        message.direct = EMMessage.Direct.RECEIVE;
        message.status = EMMessage.Status.SUCCESS;
        if (message.type != EMMessage.Type.CMD) {
            message.unread = true;
            add(store(owner), message);
        }
        if (owner != null && owner.equals(me)) {
            List<EMMessage> list = Collections.singletonList(message);
            for (EMMessageListener listener : new ArrayList<>(listeners)) {
                if (message.type == EMMessage.Type.CMD) {
                    listener.onCmdMessageReceived(list);
                } else {
                    listener.onMessageReceived(list);
                }
            }
        }
    }

    /**
     * Only sets the stored message's acked flag. The from argument is ignored and no read receipt
     * reaches the sender, whereas the SDK sends one to from.
     */
    public void ackMessageRead(String from, String msgId) throws HyphenateException {
        if (EMClient.getInstance().getCurrentUser() == null) {
            throw new HyphenateException(201, "User is not logged in");
        }
        EMMessage message = getMessage(msgId);
        if (message != null) {
            message.acked = true;
        }
    }

    /** The thumbnail is the image file: SUCCESS when it is there, else FAILED. */
    public void downloadThumbnail(EMMessage message) {
        EMImageMessageBody body = (EMImageMessageBody) message.body;
        boolean found = new File(body.getLocalUrl()).exists();
        body.thumbnailLocalPath = found ? body.getLocalUrl() : "";
        body.thumbnailDownloadStatus = found ? EMFileMessageBody.EMDownloadStatus.SUCCESS : EMFileMessageBody.EMDownloadStatus.FAILED;
    }

    /** SUCCESS when the file is at its path, else FAILED; then tells the message's status callback. */
    public void downloadAttachment(EMMessage message) {
        EMFileMessageBody body = (EMFileMessageBody) message.body;
        boolean found = new File(body.getLocalUrl()).exists();
        body.downloadStatus = found ? EMFileMessageBody.EMDownloadStatus.SUCCESS : EMFileMessageBody.EMDownloadStatus.FAILED;
        if (message.callback != null) {
            if (found) {
                message.callback.onSuccess();
            } else {
                message.callback.onError(1, "file not found: " + body.getLocalUrl());
            }
        }
    }
}
