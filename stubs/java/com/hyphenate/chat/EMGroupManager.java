// Stand-in for the chat SDK's group manager: loadAllGroups takes the logged-in user's groups from the chat
// server (EMServerSide); the registered group-change listeners hear the server's group events.
package com.hyphenate.chat;

import com.hyphenate.EMGroupChangeListener;

import java.util.ArrayList;
import java.util.List;

public class EMGroupManager {
    private final List<EMGroup> groups = new ArrayList<>();
    final List<EMGroupChangeListener> listeners = new ArrayList<>();

    public void loadAllGroups() {
        groups.clear();
        for (EMGroup group : EMServerSide.groups.values()) {
            if (group.members.contains(EMClient.getInstance().getCurrentUser())) {
                groups.add(group);
            }
        }
    }

    public List<EMGroup> getAllGroups() {
        return new ArrayList<>(groups);
    }

    public void addGroupChangeListener(EMGroupChangeListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeGroupChangeListener(EMGroupChangeListener listener) {
        listeners.remove(listener);
    }
}
