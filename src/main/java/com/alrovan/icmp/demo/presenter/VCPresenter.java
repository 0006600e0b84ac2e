/*
 * Runs a video-conference screen by connecting a VCViewInterface view to the Hyphenate conference
 * manager. The constructor reads the conference id, password, the single/creator flags and the
 * chat parameters from JSON, and puts the caller's identity on the stream parameter as a JSON
 * extension. init shows the local view, then either creates and joins at once (creator) or shows
 * an answer button whose click joins. After creating, the creator announces the call in chat,
 * publishes, and in single mode invites the stored ids through CMD messages. Listener callbacks
 * keep streamList keyed by stream username, and leaving or refusing saves a local record message
 * and posts an EventBus refresh.
 */
package com.alrovan.icmp.demo.presenter;

import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.google.gson.Gson;
import com.hyphenate.EMConferenceListener;
import com.hyphenate.EMValueCallBack;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMCmdMessageBody;
import com.hyphenate.chat.EMConference;
import com.hyphenate.chat.EMConferenceManager;
import com.hyphenate.chat.EMConferenceStream;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMStreamParam;
import com.hyphenate.chat.EMTextMessageBody;
import com.hyphenate.easeui.EaseConstant;
import com.hyphenate.media.EMCallSurfaceView;
import com.hyphenate.util.EMLog;
import com.alrovan.icmp.demo.bean.ChatParamBean;
import com.alrovan.icmp.demo.bean.EventBusReAdd;
import com.alrovan.icmp.demo.bean.VCBean;
import com.alrovan.icmp.demo.huanxinutil.HuanxinUtil;
import com.alrovan.icmp.demo.model.VCModel;
import com.alrovan.icmp.demo.presenter.interfaces.VCViewInterface;
import com.alrovan.plugin.huanxin.HuanXinPlugin;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The presenter is its own conference listener, so the callbacks below update streamList and the
 * remote views directly.
 */
public class VCPresenter extends AbstractMvpPersenter<VCViewInterface> implements EMConferenceListener {

    /**
     * Holds the conference returned by create or join and stays null until one of them succeeds;
     * publish, unPublish and onStreamSetup write the published stream id onto it.
     */
    private EMConference conference;

    /**
     * Assigned to this only in init, and add/removeConferenceListener pass this field, so those
     * two must run after init.
     */
    private EMConferenceListener conferenceListener;

    /** videocall parent **/
    private boolean isCreator = false;
    /**
     * isSingle picks one-to-one or group mode: it decides whose identity goes into the stream
     * extension, whether invites are sent after creation, and the chat type of the messages that
     * are built.
     */
    private boolean isSingle = false;

    /**
     * Taken from the constructor JSON; confId is replaced by the server-assigned id once creation
     * succeeds.
     */
    private String confId = "";
    private String password = "";

    private VCModel vcModel;

    /**
     * Holds one VCBean per remote user, matched by stream username; a repeated onStreamAdded for
     * the same user replaces that entry's stream instead of adding a second one.
     */
    private List<VCBean> streamList = new ArrayList<VCBean>();

    /**
     * Holds the invitees. In single mode the constructor fills it with the one peer parsed from
     * its JSON.
     */
    private List<ChatParamBean> ids = new ArrayList<>();

    private ChatParamBean mChatParamBean;

    final String TAG = "---";

    /**
     * getBoolean throws JSONException when isSingle or isCreator is missing, and the catch then
     * skips every later step, so mChatParamBean stays null and no extension is set on the stream
     * parameter.
     */
    public VCPresenter(JSONObject jsonObject){
        vcModel = new VCModel();
        try {
            confId = HuanxinUtil.get().getJSON(jsonObject,"confId");
            password = HuanxinUtil.get().getJSON(jsonObject,"password");
            isSingle = jsonObject.getBoolean("isSingle");
            isCreator = jsonObject.getBoolean("isCreator");
            mChatParamBean = new Gson().fromJson(jsonObject.toString(), ChatParamBean.class);
            ChatParamBean chatParamBean;
            // In group mode the extension carries only the current user's from-fields, with the
            // rest null; in single mode it is the whole bean parsed from the JSON. onStreamAdded
            // reads either shape back as a ChatParamBean.
            if (!isSingle){
                chatParamBean = new ChatParamBean(HuanxinUtil.get().getFrom_user_id(), HuanxinUtil.get().getFrom_username(),HuanxinUtil.get().getFrom_headportrait(),null,null,null,null);
            } else {
                chatParamBean = mChatParamBean;
            }
            // The extension is stored on the shared stream parameter, so create, join and publish
            // all send it with the local stream.
            vcModel.getParam().setExtension(new Gson().toJson(chatParamBean));

        } catch (JSONException e) {
            e.printStackTrace();
        }
        // This runs even after a JSON failure and uses whatever isSingle held at that point; a
        // missing bean puts a null entry into ids.
        if (isSingle){
            List<ChatParamBean> list = new ArrayList<>();
            list.add(mChatParamBean);
            setIds(list);
        }


    }


    /**
     * Answer handler for participants who are not the creator; it joins with the confId and
     * password read at construction.
     */
    public View.OnClickListener answerClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            joinConference(confId,password);
        }
    };



    /**
     * Calls the view without a null check, so it needs an attached view. The creator hides the
     * answer button and starts creation right away; everyone else waits for answerClick.
     */
    public void init(){
        //add listener
        conferenceListener = this;
        Log.e(TAG,"会议室"+"init");
        this.getmMvpView().showLocalView();
        if(isCreator){
            createAndJoinConference();
            this.getmMvpView().showAnswer(false);
        }else{
            this.getmMvpView().showAnswer(true);
        }
    }

    public EMStreamParam getParam() {
        return vcModel.getParam();
    }

    /**
     * The success path keeps a set order: announce in chat, store the conference, overwrite
     * confId, publish the view, then invite. Inviting last means the invitation carries the
     * server's id.
     */
    private void createAndJoinConference(){
        Log.e(TAG,"createAndJoinConference");
        EMConferenceManager conferenceManager = EMClient.getInstance().conferenceManager();
        EMStreamParam param = vcModel.getParam();
        Log.e(TAG,"创建会议室中");
        conferenceManager.createAndJoinConference(password, param, new EMValueCallBack<EMConference>() {

            @Override
            public void onSuccess(EMConference value) {
                Log.e(TAG,"创建成功");
                isVideoing = true;
                // Sends the announcement to mChatParamBean's to_user_id, using the group or single
                // chat type according to isSingle.
                getmMvpView().sendCmdMessage(HuanxinUtil.get().getFrom_username() + "发起了视频聊天",mChatParamBean.getTo_user_id(), HuanxinUtil.get().getFrom_user_id(), !isSingle ? EaseConstant.CHATTYPE_GROUP : EaseConstant.CHATTYPE_SINGLE, mChatParamBean);
                conference = value;
                confId = conference.getConferenceId();
                getmMvpView().publishView();

                // Invitations go out here only in single mode, and only while the view reports it
                // is running; otherwise only a log line is written and nobody is invited.
                if (isSingle){

                    if (getmMvpView().isRunning()){
                        Log.e(TAG,""+getmMvpView().isRunning());
                        inviteUserToJoinConference(confId,password,ids);
                    } else {
                        Log.e(TAG,""+getmMvpView().isRunning());
                    }
                }
            }

            @Override
            public void onError(int error, String errorMsg) {
                Log.e(TAG,"创建失败，error：" + error + "，errorMsg：" + errorMsg);
                EMLog.e(TAG,"create and join conference failed error " + error + ", msg " + errorMsg);
                // Only this error path checks that the view is still attached; onSuccess calls it
                // directly.
                if(getmMvpView() != null) {
                    getmMvpView().showError(isCreator);
                }
            }
        });
    }

    /**
     * 邀请人员加入会议
     * @param conId
     * @param password
     * @param memberList
     */
    public void inviteUserToJoinConference(String conId,String password,List<ChatParamBean> memberList){
        //send invitation
        sendInvite(conId,password,memberList);
    }
    /**
     * Sends one push for the whole list, then one CMD message per member, each addressed to that
     * member's to_user_id. The member beans themselves are changed: their from-fields are
     * overwritten with the current user's.
     */
    private void sendInvite(String conId,String password,List<ChatParamBean> memberList){

        List<String> ids = new ArrayList<>();
        for (ChatParamBean bean : memberList){
            ids.add(bean.getTo_user_id());
        }
        getmMvpView().sendInvitePush(memberList, conId, password);

        for (ChatParamBean member : memberList){
            EMMessage cmdMsg = EMMessage.createSendMessage(EMMessage.Type.CMD);
            // The chat type is Chat in both modes, so every invite goes to one person even in a
            // group call.
            cmdMsg.setChatType(EMMessage.ChatType.Chat);

            member.setFrom_headportrait(HuanxinUtil.get().getFrom_headportrait());
            member.setFrom_user_id(HuanxinUtil.get().getFrom_user_id());
            member.setFrom_username(HuanxinUtil.get().getFrom_username());
            // The receiver gets key join_meeting together with conId and password, which are the
            // values joinConference needs.
            cmdMsg.setAttribute("key", "join_meeting");
            cmdMsg.setAttribute("conId", conId);
            cmdMsg.setAttribute("password", password);
            cmdMsg.setAttribute("chatType", isSingle ? "singleChat" : "groupChat");
            cmdMsg.setAttribute("content", "XXX");
            cmdMsg.setAttribute("from_user_id", HuanxinUtil.get().getFrom_user_id());
            cmdMsg.setAttribute("from_username", HuanxinUtil.get().getFrom_username());
            cmdMsg.setAttribute("from_headportrait", HuanxinUtil.get().getFrom_headportrait());
            // Single mode copies the member's own to-fields. Group mode copies mChatParamBean's
            // to-fields into every member's message, so all invitees see the same target.
            if (isSingle){
                cmdMsg.setAttribute("to_user_id",member.getTo_user_id());
                cmdMsg.setAttribute("to_username",member.getTo_username());
                cmdMsg.setAttribute("to_headportrait",member.getTo_headportrait());
            } else {
                cmdMsg.setAttribute("to_user_id",mChatParamBean.getTo_user_id());
                cmdMsg.setAttribute("to_username",mChatParamBean.getTo_username());
                cmdMsg.setAttribute("to_headportrait",mChatParamBean.getTo_headportrait());
            }
            // from_chatId is the current user's chat id, to_chatId mChatParamBean's.
            cmdMsg.setAttribute("from_chatId",HuanxinUtil.get().getChatId());
            cmdMsg.setAttribute("to_chatId",mChatParamBean.getChatId());
            EMCmdMessageBody cmdBody = new EMCmdMessageBody(HuanxinUtil.get().getFrom_username() + "邀请你加入视频聊天");
            cmdMsg.setMsgTime(System.currentTimeMillis());
            cmdMsg.addBody(cmdBody);
            cmdMsg.setFrom(EMClient.getInstance().getCurrentUser());
            cmdMsg.setStatus(EMMessage.Status.SUCCESS);
            //to: to user ID  or chat room ID or group Id
            //set to user Id
            cmdMsg.setTo(member.getTo_user_id());
            EMClient.getInstance().chatManager().sendMessage(cmdMsg);
        }
    }


    /**
     * A null or empty userId only closes the view. Otherwise it sends a refuse_meeting command to
     * that user, saves a local record, and then closes.
     */
    public void refuseMeeting(String userId) {
        if(TextUtils.isEmpty(userId)) {
            getmMvpView().close();
        }else {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("key","refuse_meeting");
            } catch (JSONException e) {
                e.printStackTrace();
            }

            HuanxinUtil.get().sendCMDMessage("refuse_meeting", userId);
            saveMessage("已拒绝");
            getmMvpView().close();
        }
    }



    public void exitConference() {
        exitConference(true);
    }

    /**
     * 挂断会议
     */
    public void exitConference(final boolean isShow) {
        // The try catches exceptions thrown synchronously by the call. isShow false makes the exit
        // silent: no close, no saved record and no toast. With isShow true, success closes the
        // view and then saves the end-of-call record.
        try {
        EMClient.getInstance().conferenceManager().exitConference(new EMValueCallBack() {
            @Override
            public void onSuccess(Object value) {
                EMLog.e(TAG,"exit conference onSuccess ");
                if (isShow) {
                    getmMvpView().close();
                    saveMessage("视频通话结束");
                }
            }

            @Override
            public void onError(int error, String errorMsg) {
                if(isShow)
                    getmMvpView().showToast("退出会议室失败，请关闭app重试");
                EMLog.e(TAG,"exit conference failed " + error + ", " + errorMsg);
            }
        });
        } catch (Exception e) {
            e.printStackTrace();
            if(isShow)
                getmMvpView().showToast("退出会议室失败，请关闭app重试");
        }
    }



    /**
     * 添加会议室监听
     */
    public void addConferenceListener(){
        // Passes the field assigned in init, which is still null if init has not run.
        EMClient.getInstance().conferenceManager().addConferenceListener(conferenceListener);
    }

    /**
     * 移除会议室监听
     */
    public void removeConferenceListener(){
        EMClient.getInstance().conferenceManager().removeConferenceListener(conferenceListener);
    }

    public void setIds(List<ChatParamBean> ids){
        this.ids = ids;
    }

    /**
     * Renders a remote stream into the given surface; failures are shown as a toast with the error
     * code, and success is only logged.
     */
    public void subscribe(EMConferenceStream stream, EMCallSurfaceView surfaceView) {
        EMClient.getInstance().conferenceManager().subscribe(stream, surfaceView, new EMValueCallBack<String>() {
            @Override
            public void onSuccess(String value) {
                Log.e(TAG,"subscribe onSuccess");
            }

            @Override
            public void onError(int error, String errorMsg) {
                Log.e(TAG,"subscribe onError" + errorMsg);
                getmMvpView().showToast("error:" + error + ",errorMsg:" + errorMsg);
            }
        });
    }

    /**
     * The result is ignored on both paths.
     */
    public void unsubscribe(EMConferenceStream stream) {
        EMClient.getInstance().conferenceManager().unsubscribe(stream, new EMValueCallBack<String>() {
            @Override
            public void onSuccess(String value) {

            }

            @Override
            public void onError(int error, String errorMsg) {

            }
        });
    }




    /**
     * Set to true when create or join succeeds; nothing in this class sets it back to false.
     */
    private boolean isVideoing = false;

    /**
     * On success it only stores the conference and hides the answer button. Publishing the local
     * stream is a separate call to publish.
     */
    private void joinConference(String confId, String password) {
        EMClient.getInstance().conferenceManager().joinConference(confId, password, vcModel.getParam(), new EMValueCallBack<EMConference>() {
            @Override
            public void onSuccess(EMConference value) {
                isVideoing = true;
                conference = value;

                getmMvpView().showAnswer(false);

            }
            @Override
            public void onError(int error, String errorMsg) {
                EMLog.e(TAG, "join conference failed error " + error + ", msg " + errorMsg);
                getmMvpView().showError(isCreator);
            }
        });

    }



    /**
     * onSuccess stores the new stream id on conference, so create or join must already have
     * succeeded.
     */
    public void publish() {
        EMClient.getInstance().conferenceManager().publish(vcModel.getParam(), new EMValueCallBack<String>() {
            @Override
            public void onSuccess(String value) {
                conference.setPubStreamId(value);

                getmMvpView().publishView();
            }

            @Override
            public void onError(int error, String errorMsg) {
                EMLog.e(TAG, "publish failed: error=" + error + ", msg=" + errorMsg);
            }
        });
    }

    public void unPublish() {
        try {
            // If conference is null, getPubStreamId throws; the surrounding catch swallows it and
            // nothing is unpublished.
            EMClient.getInstance().conferenceManager().unpublish(conference.getPubStreamId(), new EMValueCallBack<String>() {
                @Override
                public void onSuccess(String value) {
                    conference.setPubStreamId(value);
                    if(getmMvpView() != null) {
                        getmMvpView().unpublishView();
                    }
                }

                @Override
                public void onError(int error, String errorMsg) {
                    EMLog.e(TAG, "unpublish failed: error=" + error + ", msg=" + errorMsg);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    public String getConfId() {
        return confId;
    }

    public String getPassword() {
        return password;
    }


    /**
     * Builds a CMD-type message with the text body NOTIFY_FLAG and the action in cmd_text, and
     * saves it only to the local store without sending it. It then posts a refresh event and calls
     * the plugin's onMessageReceived with an empty list so that listeners reload.
     */
    public void saveMessage(String action) {

        EMMessage message = EMMessage.createSendMessage(EMMessage.Type.CMD);
        message.setFrom(HuanxinUtil.get().getFrom_user_id());
        message.setTo(mChatParamBean.getTo_user_id());
        EMTextMessageBody txtBody = new EMTextMessageBody("NOTIFY_FLAG");

        message.addBody(txtBody);
        message.setMsgTime(System.currentTimeMillis());
        // A random UUID gives each saved record its own id, so two records with the same action do
        // not collide.
        message.setMsgId(UUID.randomUUID().toString());

        // GroupChat is set only in group mode; single mode keeps whatever chat type
        // createSendMessage gives.
        if (!isSingle){
            message.setChatType(EMMessage.ChatType.GroupChat);
        }
        message.setStatus(EMMessage.Status.SUCCESS);
        message.setAttribute("from_user_id", HuanxinUtil.get().getFrom_user_id());

        message.setAttribute("from_username", HuanxinUtil.get().getFrom_username());
        message.setAttribute("from_headportrait", HuanxinUtil.get().getFrom_headportrait());
        message.setAttribute("to_user_id", mChatParamBean.getTo_user_id());
        message.setAttribute("to_username", mChatParamBean.getTo_username());
        message.setAttribute("to_headportrait", mChatParamBean.getTo_headportrait());
        message.setAttribute("from_chatId", HuanxinUtil.get().getChatId());
        message.setAttribute("to_chatId", mChatParamBean.getChatId());
        message.setAttribute("cmd_text", action);

        //保存message
        EMClient.getInstance().chatManager().saveMessage(message);
        EventBusReAdd readd = new EventBusReAdd("refresh",null,null);
        EventBus.getDefault().post(readd);
        HuanXinPlugin.get().onMessageReceived(new ArrayList<>());

    }

    //////////////////////////////////回调监听  Begin///////////////////////////////////////////////
    @Override
    public void onMemberJoined(String member) {
        Log.e(TAG,"onMemberJoined");
    }

    @Override
    public void onMemberExited(String member) {
        // Removes the first entry for this username and breaks at once, which stops the loop from
        // continuing over the changed list. The remote view is removed even when no entry matched.
        for (VCBean vcBean : streamList){
            if (vcBean.getEmConferenceStream().getUsername().equals(member)){
                streamList.remove(vcBean);
                break;
            }
        }
        getmMvpView().removeRemoteView(member);
    }

    @Override
    public void onStreamAdded(EMConferenceStream emConferenceStream) {
        Log.e(TAG,"onStreamAdded" + emConferenceStream.getExtension());

        // If the extension fails to parse, chatParamBean stays null, but the stream is still
        // tracked and shown.
        ChatParamBean chatParamBean = null;
        try {
            chatParamBean = new Gson().fromJson(emConferenceStream.getExtension(), ChatParamBean.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // If this user already has an entry, its stream is swapped and the view is added again;
        // the method returns before the add below, so the list keeps one entry per user.
        for (VCBean vcBean : streamList){
            if (vcBean.getEmConferenceStream().getUsername().equals(emConferenceStream.getUsername())){
                vcBean.setEmConferenceStream(emConferenceStream);
                getmMvpView().addRemoteView(emConferenceStream);
                return;
            }
        }
        streamList.add(new VCBean(chatParamBean,emConferenceStream));
        getmMvpView().addRemoteView(emConferenceStream);
    }

    @Override
    public void onStreamRemoved(EMConferenceStream emConferenceStream) {
        Log.e(TAG,"onStreamRemoved");
    }

    @Override
    public void onStreamUpdate(EMConferenceStream emConferenceStream) {
        Log.e(TAG,"onStreamUpdate");
    }

    @Override
    public void onPassiveLeave(int error, String message) {
        Log.e(TAG,"onPassiveLeave");
    }

    @Override
    public void onConferenceState(ConferenceState conferenceState) {
        Log.e(TAG,"onConferenceState");
    }

    @Override
    public void onStreamSetup(String streamId) {
        Log.e(TAG,"onStreamSetup");
        // Assumes conference has already been set by create or join.
        conference.setPubStreamId(streamId);
    }

    @Override
    public void onReceiveInvite(String confId, String password, String extension) {
        Log.e(TAG,"onReceiveInvite");
    }
    //////////////////////////////////回调监听  End///////////////////////////////////////////////

    public ArrayList<String> getExistName(){
        ArrayList<String> existMembers = new ArrayList<String>();
        for (VCBean vcBean : streamList){
            existMembers.add(vcBean.getEmConferenceStream().getUsername());
        }
        existMembers.add(EMClient.getInstance().getCurrentUser());
        return existMembers;
    }

    /**
     * Returns the live list itself, so any change a caller makes also changes the presenter's
     * tracking.
     */
    public List<VCBean> getStreamList(){
        return streamList;
    }



    @Override
    public void detachMvpView() {
        super.detachMvpView();
        Log.e(TAG,"detachMvpView");
    }

    public boolean isVideoing() {
        return isVideoing;
    }
}
