// Stand-in for the chat SDK's options. The in-process stand-in has no server to reach and no invitations or
// automatic login to set up, so the settings are taken and not used.
package com.hyphenate.chat;

public class EMOptions {
    public void setAcceptInvitationAlways(boolean value) {
    }

    public void setAppKey(String appKey) {
    }

    public void setAutoLogin(boolean autoLogin) {
    }

    public void setRestServer(String restServer) {
    }

    public void setIMServer(String imServer) {
    }

    public void setImPort(int imPort) {
    }

    public void enableDNSConfig(boolean enable) {
    }
}
