package com.hyphenate.easeui;

import android.content.Context;

import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMOptions;

/**
 * Starts the chat SDK.
 */
public class EaseUI {
    private static EaseUI instance;

    public static synchronized EaseUI getInstance() {
        if (instance == null) {
            instance = new EaseUI();
        }
        return instance;
    }

    /**
     * Initialises the chat SDK with options (the app key, the servers).
     */
    public synchronized boolean init(Context context, EMOptions options) {
        EMClient.getInstance().init(context.getApplicationContext(), options);
        return true;
    }
}
