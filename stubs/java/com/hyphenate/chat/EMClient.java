// Stand-in for the chat SDK's client (the SDK and its cloud are not served). Plain and in memory, in this
// process: login checks the user against the users registered on the server side (EMServerSide) and records the
// current user; the managers keep conversations, groups, contacts, calls and conferences. Callbacks run at once
// on the calling thread. Error codes: 1 general, 200 already logged in, 201 not logged in,
// 202 wrong password, 204 user not found.
package com.hyphenate.chat;

import android.content.Context;

import com.hyphenate.EMCallBack;

public class EMClient {
    private static EMClient instance;

    private Context context;
    private String currentUser;
    private final EMChatManager chatManager = new EMChatManager();
    private final EMGroupManager groupManager = new EMGroupManager();
    private final EMContactManager contactManager = new EMContactManager();
    private final EMCallManager callManager = new EMCallManager();
    private final EMConferenceManager conferenceManager = new EMConferenceManager();

    public static synchronized EMClient getInstance() {
        if (instance == null) {
            instance = new EMClient();
        }
        return instance;
    }

    /** Forgets the client's state (EMServerSide.reset). */
    static synchronized void reset() {
        instance = null;
    }

    public void init(Context context, EMOptions options) {
        this.context = context.getApplicationContext();
    }

    public Context getContext() {
        return context;
    }

    public void login(String username, String password, EMCallBack callback) {
        if (currentUser != null) {
            callback.onError(200, "User is already logged in");
        } else if (!EMServerSide.users.containsKey(username)) {
            callback.onError(204, "User does not exist");
        } else if (!EMServerSide.users.get(username).equals(password)) {
            callback.onError(202, "Invalid password");
        } else {
            currentUser = username;
            callback.onSuccess();
        }
    }

    public int logout(boolean unbindToken) {
        currentUser = null;
        return 0;
    }

    public void logout(boolean unbindToken, EMCallBack callback) {
        logout(unbindToken);
        callback.onSuccess();
    }

    public String getCurrentUser() {
        return currentUser;
    }

    public boolean isLoggedInBefore() {
        return currentUser != null;
    }

    public boolean isConnected() {
        return currentUser != null;
    }

    public EMChatManager chatManager() {
        return chatManager;
    }

    public EMGroupManager groupManager() {
        return groupManager;
    }

    public EMContactManager contactManager() {
        return contactManager;
    }

    public EMCallManager callManager() {
        return callManager;
    }

    public EMConferenceManager conferenceManager() {
        return conferenceManager;
    }
}
