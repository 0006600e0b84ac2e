// Stand-in for the chat SDK's conference listener (EMClient.getInstance().conferenceManager().addConferenceListener).
// The other members' events come from the conference server, played by EMServerSide.
package com.hyphenate;

import com.hyphenate.chat.EMConferenceStream;

public interface EMConferenceListener {
    void onMemberJoined(String member);

    void onMemberExited(String member);

    void onStreamAdded(EMConferenceStream stream);

    void onStreamRemoved(EMConferenceStream stream);

    void onStreamUpdate(EMConferenceStream stream);

    void onPassiveLeave(int error, String message);

    void onConferenceState(ConferenceState state);

    void onStreamSetup(String streamId);

    void onReceiveInvite(String confId, String password, String extension);

    enum ConferenceState {
        CONNECTED, DISCONNECTED
    }
}
