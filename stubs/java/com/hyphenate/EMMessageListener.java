// Stand-in for the chat SDK's message listener: called when the chat server (EMServerSide) delivers messages
// to the logged-in user. Register with EMClient.getInstance().chatManager().addMessageListener.
package com.hyphenate;

import com.hyphenate.chat.EMMessage;

import java.util.List;

public interface EMMessageListener {
    /** Text, image and file messages; they are already stored in their conversation. */
    void onMessageReceived(List<EMMessage> messages);

    /** CMD messages; like the real service, these are not stored in a conversation. */
    void onCmdMessageReceived(List<EMMessage> messages);
}
