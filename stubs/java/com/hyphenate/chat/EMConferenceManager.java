// Stand-in for the chat SDK's conference manager: conferences live on the chat server (EMServerSide). Creating or
// joining one gives an EMConference with the server's id and publishes the local stream (the given stream
// param); publish gives a new stream id; subscribing records which view shows which stream. The other members'
// joins, streams and exits come from EMServerSide and reach the registered listeners. No media is carried:
// the camera, the local view and the voice/video transfer calls have nothing to do.
package com.hyphenate.chat;

import com.hyphenate.EMConferenceListener;
import com.hyphenate.EMValueCallBack;
import com.hyphenate.media.EMCallSurfaceView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EMConferenceManager {
    EMConference current;
    final List<EMConferenceListener> listeners = new ArrayList<>();
    final Map<String, EMCallSurfaceView> remoteSurfaces = new HashMap<>();

    public void createAndJoinConference(String password, EMStreamParam param, EMValueCallBack<EMConference> callback) {
        if (EMClient.getInstance().getCurrentUser() == null) {
            callback.onError(201, "User is not logged in");
            return;
        }
        join(EMServerSide.newRoom(password), param, callback);
    }

    public void joinConference(String confId, String password, EMStreamParam param, EMValueCallBack<EMConference> callback) {
        EMServerSide.Room room = EMServerSide.rooms.get(confId);
        if (EMClient.getInstance().getCurrentUser() == null) {
            callback.onError(201, "User is not logged in");
        } else if (room == null) {
            callback.onError(1, "conference " + confId + " not found");
        } else if (room.password != null && !room.password.equals(password)) {
            callback.onError(1, "wrong conference password");
        } else {
            join(room, param, callback);
        }
    }

    private void join(EMServerSide.Room room, EMStreamParam param, EMValueCallBack<EMConference> callback) {
        if (current != null) {
            leave();
        }
        String me = EMClient.getInstance().getCurrentUser();
        current = new EMConference(room.id);
        current.setPubStreamId(room.publish(me, param.getExtension()).getStreamId());
        // onSuccess and then onStreamAdded, once for each other member's stream already in the
        // room, all run here on the calling thread before join returns. The SDK delivers these
        // later from its own thread.
        callback.onSuccess(current);
        for (EMConferenceStream stream : new ArrayList<>(room.streams.values())) {
            if (!stream.getUsername().equals(me)) {
                for (EMConferenceListener listener : new ArrayList<>(listeners)) {
                    listener.onStreamAdded(stream);
                }
            }
        }
    }

    private EMServerSide.Room room() {
        return current == null ? null : EMServerSide.rooms.get(current.getConferenceId());
    }

    private void leave() {
        EMServerSide.Room room = room();
        String me = EMClient.getInstance().getCurrentUser();
        for (EMConferenceStream stream : new ArrayList<>(room.streams.values())) {
            if (stream.getUsername().equals(me)) {
                room.streams.remove(stream.getStreamId());
            }
        }
        current = null;
        remoteSurfaces.clear();
    }

    public void exitConference(EMValueCallBack callback) {
        if (current == null) {
            callback.onError(1, "not in a conference");
            return;
        }
        String id = current.getConferenceId();
        leave();
        callback.onSuccess(id);
    }

    public void publish(EMStreamParam param, EMValueCallBack<String> callback) {
        if (current == null) {
            callback.onError(1, "not in a conference");
            return;
        }
        callback.onSuccess(room().publish(EMClient.getInstance().getCurrentUser(), param.getExtension()).getStreamId());
    }

    public void unpublish(String streamId, EMValueCallBack<String> callback) {
        if (current == null || room().streams.remove(streamId) == null) {
            callback.onError(1, "stream " + streamId + " not published");
            return;
        }
        callback.onSuccess(streamId);
    }

    public void subscribe(EMConferenceStream stream, EMCallSurfaceView surfaceView, EMValueCallBack<String> callback) {
        if (current == null || !room().streams.containsKey(stream.getStreamId())) {
            callback.onError(1, "stream " + stream.getStreamId() + " not in the conference");
            return;
        }
        remoteSurfaces.put(stream.getStreamId(), surfaceView);
        callback.onSuccess(stream.getStreamId());
    }

    public void unsubscribe(EMConferenceStream stream, EMValueCallBack<String> callback) {
        remoteSurfaces.remove(stream.getStreamId());
        callback.onSuccess(stream.getStreamId());
    }

    public void addConferenceListener(EMConferenceListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeConferenceListener(EMConferenceListener listener) {
        listeners.remove(listener);
    }

    public void setLocalSurfaceView(EMCallSurfaceView surfaceView) {
    }

    public void updateLocalSurfaceView(EMCallSurfaceView surfaceView) {
    }

    public void updateRemoteSurfaceView(String streamId, EMCallSurfaceView surfaceView) {
        if (remoteSurfaces.containsKey(streamId)) {
            remoteSurfaces.put(streamId, surfaceView);
        }
    }

    public void openVoiceTransfer() {
    }

    public void closeVoiceTransfer() {
    }

    public void openVideoTransfer() {
    }

    public void closeVideoTransfer() {
    }

    public void switchCamera() {
    }
}
