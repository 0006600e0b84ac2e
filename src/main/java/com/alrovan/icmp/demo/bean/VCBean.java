/*
 * Pairs a ChatParamBean with a conference stream and a flag saying whether that stream is local.
 * The two-argument constructor always sets isLocal to false, so a local entry needs setLocal(true)
 * afterwards. The no-argument constructor leaves both references null and the flag false.
 */
package com.alrovan.icmp.demo.bean;

import com.hyphenate.chat.EMConferenceStream;

import java.io.Serializable;

public class VCBean implements Serializable{

    ChatParamBean chatParamBean;
    EMConferenceStream emConferenceStream;
    boolean isLocal;


    public VCBean() {
    }

    public VCBean(ChatParamBean chatParamBean, EMConferenceStream emConferenceStream) {
        this.emConferenceStream=emConferenceStream;
        this.chatParamBean=chatParamBean;
        this.isLocal=false;
    }

    public EMConferenceStream getEmConferenceStream() {
        return emConferenceStream;
    }

    public void setEmConferenceStream(EMConferenceStream emConferenceStream) {
        this.emConferenceStream = emConferenceStream;
    }

    public ChatParamBean getChatParamBean() {
        return chatParamBean;
    }

    public void setChatParamBean(ChatParamBean chatParamBean) {
        this.chatParamBean = chatParamBean;
    }

    public boolean isLocal() {
        return isLocal;
    }

    public void setLocal(boolean local) {
        isLocal = local;
    }
}
