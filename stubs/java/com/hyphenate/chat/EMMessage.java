// Stand-in for the chat SDK's message. Serializable, so it can travel as an intent extra
// (read it back with getSerializableExtra).
package com.hyphenate.chat;

import com.hyphenate.EMCallBack;
import com.hyphenate.exceptions.HyphenateException;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Unlike the SDK's EMMessage, which is Parcelable, this stub is Serializable, so it travels as an
 * intent extra through getSerializableExtra; the transient callback is not written, so a message
 * read back that way has a null callback.
 */
public class EMMessage implements Serializable {
    Type type;
    ChatType chatType = ChatType.Chat;
    Direct direct = Direct.SEND;
    Status status = Status.CREATE;
    String from;
    String to;
    String msgId = UUID.randomUUID().toString();
    long msgTime = System.currentTimeMillis();
    EMMessageBody body;
    boolean acked;
    boolean unread;
    final Map<String, Object> attributes = new HashMap<>();
    transient EMCallBack callback;

    EMMessage(Type type) {
        this.type = type;
    }

    /** A message to send, from the logged-in user. */
    public static EMMessage createSendMessage(Type type) {
        EMMessage message = new EMMessage(type);
        message.from = EMClient.getInstance().getCurrentUser();
        return message;
    }

    public static EMMessage createTxtSendMessage(String content, String to) {
        EMMessage message = createSendMessage(Type.TXT);
        message.addBody(new EMTextMessageBody(content));
        message.to = to;
        return message;
    }

    public Type getType() {
        return type;
    }

    public EMMessageBody getBody() {
        return body;
    }

    public void addBody(EMMessageBody body) {
        this.body = body;
    }

    public ChatType getChatType() {
        return chatType;
    }

    public void setChatType(ChatType chatType) {
        this.chatType = chatType;
    }

    public String getFrom() {
        return from;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public String getTo() {
        return to;
    }

    public void setTo(String to) {
        this.to = to;
    }

    public String getMsgId() {
        return msgId;
    }

    public void setMsgId(String msgId) {
        this.msgId = msgId;
    }

    public long getMsgTime() {
        return msgTime;
    }

    public void setMsgTime(long msgTime) {
        this.msgTime = msgTime;
    }

    public Status status() {
        return status;
    }

    public void setStatus(Status status) {
        this.status = status;
    }

    public Direct direct() {
        return direct;
    }

    public boolean isAcked() {
        return acked;
    }

    /** The conversation this message belongs to: the group, or the other party of a one-to-one chat. */
    public String conversationId() {
        return chatType == ChatType.Chat && direct == Direct.RECEIVE ? from : to;
    }

    public void setAttribute(String name, String value) {
        attributes.put(name, value);
    }

    public String getStringAttribute(String name) throws HyphenateException {
        Object value = attributes.get(name);
        if (value == null) {
            throw new HyphenateException(1, "attribute " + name + " not found");
        }
        return value.toString();
    }

    /** The attribute, or defaultValue when it is absent. */
    public String getStringAttribute(String name, String defaultValue) {
        Object value = attributes.get(name);
        return value == null ? defaultValue : value.toString();
    }

    /** Told of the result of sendMessage / downloadAttachment for this message. */
    public void setMessageStatusCallback(EMCallBack callback) {
        this.callback = callback;
    }

    public enum Type {
        TXT, IMAGE, FILE, CMD
    }

    public enum ChatType {
        Chat, GroupChat
    }

    public enum Status {
        CREATE, SUCCESS, FAIL
    }

    public enum Direct {
        SEND, RECEIVE
    }
}
