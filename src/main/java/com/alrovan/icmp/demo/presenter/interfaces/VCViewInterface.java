/*
 * Contract a video-conference screen implements for its presenter: local and remote stream views,
 * publishing, answer controls, invite pushes, CMD messages, errors, toasts and closing.
 */
package com.alrovan.icmp.demo.presenter.interfaces;

import com.hyphenate.chat.EMConferenceStream;
import com.alrovan.icmp.demo.bean.ChatParamBean;

import java.util.List;

/**
 * 视频会议界面
 */
public interface VCViewInterface extends IMvpBaseView {
    void showLocalView();

    void addRemoteView(EMConferenceStream emConferenceStream);

    void removeRemoteView(String name);

    void showAnswer(boolean isShow);

    void publishView();

    void unpublishView();

    boolean isRunning();

    /**
     * The password is passed along with the conference id to go into the invite pushes.
     */
    void sendInvitePush(List<ChatParamBean> invitees, String conId, String password);

    void sendCmdMessage(String text, String toChatUsername, String from, int chatType, ChatParamBean mChatParamBean);

    void showError(boolean isCreator);

    void close();

    void showToast(String text);
}
