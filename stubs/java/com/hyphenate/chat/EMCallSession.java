// Stand-in for the chat SDK's call session: who calls, the caller's extension text, and what became of the call.
package com.hyphenate.chat;

public class EMCallSession {
    private final String remoteName;
    private final String ext;
    State state = State.RINGING;

    EMCallSession(String remoteName, String ext) {
        this.remoteName = remoteName;
        this.ext = ext;
    }

    public String getRemoteName() {
        return remoteName;
    }

    public String getExt() {
        return ext;
    }

    public State getState() {
        return state;
    }

    public enum State {
        RINGING, ANSWERED, REJECTED, ENDED
    }
}
