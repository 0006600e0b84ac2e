package com.hyphenate.easeui;

/**
 * Constants of the chat UI: the chat types and the chat fragment's arguments.
 */
public class EaseConstant {
    public static final int CHATTYPE_SINGLE = 1;
    public static final int CHATTYPE_GROUP = 2;

    public static final String EXTRA_CHAT_TYPE = "chatType";
    public static final String EXTRA_USER_ID = "userId";
}
