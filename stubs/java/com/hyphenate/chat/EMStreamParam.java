// Stand-in for the chat SDK's parameters of a published conference stream.
package com.hyphenate.chat;

public class EMStreamParam {
    private boolean videoOff;
    private boolean mute;
    private String extension;

    public void setVideoOff(boolean videoOff) {
        this.videoOff = videoOff;
    }

    public boolean isVideoOff() {
        return videoOff;
    }

    public void setMute(boolean mute) {
        this.mute = mute;
    }

    public boolean isMute() {
        return mute;
    }

    public void setExtension(String extension) {
        this.extension = extension;
    }

    public String getExtension() {
        return extension;
    }
}
