package com.hyphenate.easeui.ui;

import com.hyphenate.EMGroupChangeListener;

/**
 * 群组变化监听: the base a screen extends to hear the chat server's group events
 * (EMClient.getInstance().groupManager().addGroupChangeListener).
 */
public abstract class EaseGroupListener implements EMGroupChangeListener {
}
