// Stand-in for the chat SDK's conference stream: one member's published audio/video, with the extension text
// the member published it with.
package com.hyphenate.chat;

import java.io.Serializable;

public class EMConferenceStream implements Serializable {
    private final String streamId;
    private final String username;
    private final String extension;

    EMConferenceStream(String streamId, String username, String extension) {
        this.streamId = streamId;
        this.username = username;
        this.extension = extension;
    }

    public String getStreamId() {
        return streamId;
    }

    public String getUsername() {
        return username;
    }

    public String getExtension() {
        return extension;
    }
}
