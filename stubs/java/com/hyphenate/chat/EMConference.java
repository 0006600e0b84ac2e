// Stand-in for the chat SDK's conference as a member sees it: its id and the member's own published stream.
package com.hyphenate.chat;

public class EMConference {
    private final String conferenceId;
    private String pubStreamId;

    EMConference(String conferenceId) {
        this.conferenceId = conferenceId;
    }

    public String getConferenceId() {
        return conferenceId;
    }

    public String getPubStreamId() {
        return pubStreamId;
    }

    public void setPubStreamId(String pubStreamId) {
        this.pubStreamId = pubStreamId;
    }
}
