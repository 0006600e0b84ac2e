// Stand-in for the chat SDK's call manager: keeps the current call session, which an incoming call from the
// server side (EMServerSide.incomingCall) starts; answering, rejecting and ending change its state.
// No audio is carried.
package com.hyphenate.chat;

import com.hyphenate.exceptions.HyphenateException;

public class EMCallManager {
    EMCallSession current;

    public EMCallSession getCurrentCallSession() {
        return current;
    }

    /** The broadcast action of an incoming call: the app's package name + ".action.incomingcall". */
    public String getIncomingCallBroadcastAction() {
        return EMClient.getInstance().getContext().getPackageName() + ".action.incomingcall";
    }

    public void answerCall() throws HyphenateException {
        if (current == null || current.state != EMCallSession.State.RINGING) {
            throw new HyphenateException(1, "no ringing call");
        }
        current.state = EMCallSession.State.ANSWERED;
    }

    public void rejectCall() throws HyphenateException {
        if (current == null || current.state != EMCallSession.State.RINGING) {
            throw new HyphenateException(1, "no ringing call");
        }
        current.state = EMCallSession.State.REJECTED;
        current = null;
    }

    public void endCall() throws HyphenateException {
        if (current == null) {
            throw new HyphenateException(1, "no active call");
        }
        current.state = EMCallSession.State.ENDED;
        current = null;
    }
}
