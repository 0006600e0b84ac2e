package com.xiaomi.mipush.sdk;

/**
 * Stand-in for the Xiaomi push SDK's message (a pass-through message or a notification).
 */
public class MiPushMessage {
    private final String title;
    private final String content;

    public MiPushMessage(String title, String content) {
        this.title = title;
        this.content = content;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    @Override
    public String toString() {
        return "MiPushMessage{title=" + title + ", content=" + content + "}";
    }
}
