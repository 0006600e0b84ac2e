// The server side of the chat SDK stand-in: plays the chat cloud and the other parties, for runs and tests.
// It keeps the registered users, groups, contacts, conferences and the records of what the client sent, and
// delivers what the real SDK hears from its server, calling the listeners the app registered.
// An incoming call is sent as the broadcast "<packageName>.action.incomingcall" (see
// EMCallManager.getIncomingCallBroadcastAction), restricted to the app's package, with the String extras
// "from" (caller), "type" ("voice" or "video") and "to" (the logged-in user).
package com.hyphenate.chat;

import android.content.Context;
import android.content.Intent;

import com.hyphenate.EMConferenceListener;
import com.hyphenate.EMGroupChangeListener;
import com.hyphenate.media.EMCallSurfaceView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class EMServerSide {
    static final Map<String, String> users = new HashMap<>();
    static final Map<String, EMGroup> groups = new LinkedHashMap<>();
    static final Map<String, List<String>> contacts = new HashMap<>();
    static final List<String[]> contactRequests = new ArrayList<>();
    static final List<EMMessage> sent = new ArrayList<>();
    static final Map<String, Room> rooms = new LinkedHashMap<>();
    private static int nextId = 1;

    /** Forgets everything, the client's state included (a fresh EMClient). */
    public static synchronized void reset() {
        users.clear();
        groups.clear();
        contacts.clear();
        contactRequests.clear();
        sent.clear();
        rooms.clear();
        EMClient.reset();
    }

    public static void registerUser(String username, String password) {
        users.put(username, password);
    }

    /**
     * Delivers a message (built with EMMessage.createTxtSendMessage, or createSendMessage + addBody, then setFrom,
     * setTo and setAttribute): it becomes a received, unread message in the recipient's conversation (a group
     * message: the logged-in user's) and the message listeners hear it when the recipient is logged in.
     * CMD messages are only handed to onCmdMessageReceived.
     */
    public static void deliver(EMMessage message) {
        EMClient.getInstance().chatManager().receive(message);
    }

    /** What the client sent with chatManager().sendMessage, in order. */
    public static List<EMMessage> sentMessages() {
        return new ArrayList<>(sent);
    }

    /** The friend requests the client sent: {from, to, reason}. */
    public static List<String[]> contactRequests() {
        return new ArrayList<>(contactRequests);
    }

    public static void setContacts(String user, String... userContacts) {
        contacts.put(user, new ArrayList<>(Arrays.asList(userContacts)));
    }

    public static void createGroup(String groupId, String groupName, String... members) {
        EMGroup group = new EMGroup(groupId, groupName);
        group.members.addAll(Arrays.asList(members));
        groups.put(groupId, group);
    }

    /** The logged-in user is removed from the group: onUserRemoved. */
    public static void removeUserFromGroup(String groupId, String groupName) {
        if (groups.containsKey(groupId)) {
            groups.get(groupId).members.remove(EMClient.getInstance().getCurrentUser());
        }
        for (EMGroupChangeListener listener : new ArrayList<>(EMClient.getInstance().groupManager().listeners)) {
            listener.onUserRemoved(groupId, groupName);
        }
    }

    public static void destroyGroup(String groupId, String groupName) {
        groups.remove(groupId);
        for (EMGroupChangeListener listener : new ArrayList<>(EMClient.getInstance().groupManager().listeners)) {
            listener.onGroupDestroyed(groupId, groupName);
        }
    }

    /** {@code from} calls: the call becomes the current call session; the broadcast goes out (EMClient.init's context). */
    public static EMCallSession incomingCall(String from, String type, String ext) {
        EMClient client = EMClient.getInstance();
        EMCallSession session = new EMCallSession(from, ext);
        client.callManager().current = session;
        Context context = client.getContext();
        context.sendBroadcast(new Intent(client.callManager().getIncomingCallBroadcastAction())
                .setPackage(context.getPackageName())
                .putExtra("from", from).putExtra("type", type).putExtra("to", client.getCurrentUser()));
        return session;
    }

    static final class Room {
        final String id;
        final String password;
        final Map<String, EMConferenceStream> streams = new LinkedHashMap<>();

        Room(String id, String password) {
            this.id = id;
            this.password = password;
        }

        EMConferenceStream publish(String username, String extension) {
            EMConferenceStream stream = new EMConferenceStream("stream" + nextId++, username, extension);
            streams.put(stream.getStreamId(), stream);
            return stream;
        }
    }

    static synchronized Room newRoom(String password) {
        Room room = new Room("conf" + nextId++, password);
        rooms.put(room.id, room);
        return room;
    }

    /** A conference that another user created; returns its id. */
    public static String createConference(String password) {
        return newRoom(password).id;
    }

    /** The id of the conference created last (by the client or by createConference). */
    public static String lastConferenceId() {
        String id = null;
        for (String key : rooms.keySet()) {
            id = key;
        }
        return id;
    }

    public static List<EMConferenceStream> conferenceStreams(String confId) {
        return new ArrayList<>(rooms.get(confId).streams.values());
    }

    public static void memberJoined(String confId, String username) {
        for (EMConferenceListener listener : conferenceListeners(confId)) {
            listener.onMemberJoined(username);
        }
    }

    /** {@code username} publishes a stream with the given extension text: onStreamAdded. */
    public static EMConferenceStream publishStream(String confId, String username, String extension) {
        EMConferenceStream stream = rooms.get(confId).publish(username, extension);
        for (EMConferenceListener listener : conferenceListeners(confId)) {
            listener.onStreamAdded(stream);
        }
        return stream;
    }

    public static void unpublishStream(String confId, String streamId) {
        EMConferenceStream stream = rooms.get(confId).streams.remove(streamId);
        for (EMConferenceListener listener : conferenceListeners(confId)) {
            listener.onStreamRemoved(stream);
        }
    }

    /** {@code username} leaves: its streams are removed (onStreamRemoved), then onMemberExited. */
    public static void memberExited(String confId, String username) {
        for (EMConferenceStream stream : conferenceStreams(confId)) {
            if (stream.getUsername().equals(username)) {
                unpublishStream(confId, stream.getStreamId());
            }
        }
        for (EMConferenceListener listener : conferenceListeners(confId)) {
            listener.onMemberExited(username);
        }
    }

    /** The view the client subscribed the stream onto (null if not subscribed). */
    public static EMCallSurfaceView surfaceOf(String streamId) {
        return EMClient.getInstance().conferenceManager().remoteSurfaces.get(streamId);
    }

    /** The client's listeners, when it is in that conference. */
    private static List<EMConferenceListener> conferenceListeners(String confId) {
        EMConferenceManager manager = EMClient.getInstance().conferenceManager();
        boolean in = manager.current != null && manager.current.getConferenceId().equals(confId);
        return in ? new ArrayList<>(manager.listeners) : new ArrayList<EMConferenceListener>();
    }
}
