/*
 * Runs one video conference screen: it reads the call parameters from the launching intent, hands
 * them to VCPresenter as JSON, and then serves as the view the presenter calls back. Callbacks
 * post their UI work with runOnUiThread, so they can be invoked from any thread. The user's own
 * camera shows on a large surface, while each remote member is a MemberAdapter row with its own
 * small surface. Clicking a row swaps that member's stream onto the large surface and the user's
 * preview into the row, and the four m-prefixed fields remember that single swap. An incoming call
 * first shows answer and refuse controls with a ringtone, showAnswer(false) switches to in-call
 * controls, and onDestroy leaves the conference and restores the audio settings.
 */
package com.alrovan.icmp.demo.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.media.AudioManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.google.gson.Gson;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConferenceStream;
import com.hyphenate.easeui.domain.EaseUser;
import com.hyphenate.easeui.ui.EaseChatFragment;
import com.hyphenate.easeui.widget.EaseImageView;
import com.hyphenate.media.EMCallSurfaceView;
import com.alrovan.icmp.demo.bean.ChatParamBean;
import com.alrovan.icmp.demo.bean.VCBean;
import com.alrovan.icmp.demo.huanxinutil.Constant;
import com.alrovan.icmp.demo.huanxinutil.DensityUtil;
import com.alrovan.icmp.demo.huanxinutil.HuanxinUtil;
import com.alrovan.icmp.demo.huanxinutil.ImageUtil;
import com.alrovan.icmp.demo.presenter.VCPresenter;
import com.alrovan.icmp.demo.presenter.interfaces.VCViewInterface;
import com.alrovan.icmp.demo.widget.ConferenceMemberView;
import com.superrtc.sdk.VideoView;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 视频会议操作
 */
public class VideoChatActivity extends AbstractMvpActivity<VCViewInterface,VCPresenter> implements VCViewInterface {

    /**
     * Request code for the contact picker; onActivityResult acts on it only when the result is
     * RESULT_OK.
     */
    private static final int REQUEST_CODE_ADD_USER = 0;
    private RecyclerView mRecyclerView;
    /**
     * Holds one VCBean per remote member. addMember checks its list size against the five-person
     * limit, and onStart and onStop look only at its last entry.
     */
    private MemberAdapter memberAdapter;
    protected AudioManager audioManager;
    private LinearLayout ll_right;
    /**
     * The large surface. It normally shows the user's own camera, but after a row is clicked it
     * shows that member's stream instead (see switchView).
     */
    private EMCallSurfaceView localSurView;
    private FrameLayout body;
    private ConferenceMemberView localView;
    /**
     * Assigned only in createPresenter. onCreate dereferences it right after initView, so
     * createPresenter must already have run by then.
     */
    private VCPresenter vcPresenter;
    /**
     * Created only in the incoming-call branch of showAnswer. It is stopped when that call is
     * answered (showAnswer(false)) or when the activity is destroyed.
     */
    protected Ringtone ringtone;
    private LinearLayout ll_top;

    /**
     * The layout is set before initView because findView looks up views inside it. The answer
     * button gets the presenter's listener before vcPresenter.init() starts the presenter's work.
     */
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId("activity_video_chat"));
        initView();
        localView.getIv_answer().setOnClickListener(vcPresenter.answerClick);
        vcPresenter.init();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void initView() {
        // Keeps the screen on, wakes it and shows the activity above the lock screen, so a call
        // screen is visible on a locked device.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        findView();
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        Log.e("---","initview");
        // Toggles publishing of the user's own stream. The label names the action the next tap
        // will take: while publishing it reads "开启摄像头" (turn camera on), otherwise "关闭摄像头".
        localView.getLl_switch_voice().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (localView.isPubOrSub()) {
                    localView.getTv_switch().setText("开启摄像头");
                    vcPresenter.unPublish();//取消发布自己的流
                } else {
                    localView.getTv_switch().setText("关闭摄像头");
                    vcPresenter.publish();//开启
                }
            }
        });

        // The adapter is created once, with an empty list; rows are added only by addRemoteView.
        if (memberAdapter == null) {
            List<VCBean> streamList = new ArrayList<>();
            memberAdapter = new MemberAdapter(getLayoutId("item_video_chat"), streamList);
            mRecyclerView.setAdapter(memberAdapter);
        }
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        // The speaker and voice transfer are turned on during setup, before any call is answered.
        openSpeaker();
        EMClient.getInstance().conferenceManager().openVoiceTransfer();

    }

    private void findView() {
        localView = (ConferenceMemberView) findViewById(getId("cmv_localView"));
        mRecyclerView = (RecyclerView) findViewById(getId("rv_list"));
        ll_right = (LinearLayout) findViewById(getId("ll_right"));
        ll_top = (LinearLayout) findViewById(getId("ll_top"));
        localSurView = (EMCallSurfaceView) findViewById(getId("item_surface_view"));
        localSurView.setScaleMode(VideoView.EMCallViewScaleMode.EMCallViewScaleModeAspectFill);
        body = (FrameLayout) findViewById(getId("fl_show"));
    }

    @Override
    protected void onStart() {
        super.onStart();
        Log.e("---","onStart");
        // Only the last row is rebound. notifyItemRangeChanged reruns convert for it, which
        // subscribes its stream again after onStop unsubscribed it. A last row flagged local is
        // skipped because its stream is currently on the large surface, not in the row.
        if (memberAdapter != null && memberAdapter.getData() != null && memberAdapter.getData().size() > 0) {
            VCBean vcBean = memberAdapter.getData().get(memberAdapter.getData().size()-1);
            if (!vcBean.isLocal()) {
                //已经是本地的第一个页面不重新订阅
                memberAdapter.notifyItemRangeChanged(memberAdapter.getData().size()-1,1);
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        Log.e("---","onStop");
        if (memberAdapter != null) {
            try{
                // Mirrors onStart: only the last remote row is unsubscribed. Any exception is
                // swallowed, so stopping always completes.
                if (memberAdapter.getData() != null && memberAdapter.getData().size() > 0) {
                    VCBean last = memberAdapter.getData().get(memberAdapter.getData().size() - 1);
                    if (!last.isLocal()) {
                        getPresenter().unsubscribe(last.getEmConferenceStream());
                    }
                }
            }catch (Exception e){
            }
        }
    }



    @Override
    public void onDestroy() {
        super.onDestroy();
        vcPresenter.removeConferenceListener();
        vcPresenter.exitConference(false);//退出会议
        Log.e("---","onDestroy");
        // Only the stop call is under this if. closeSpeaker and the two audio resets below run on
        // every destroy, ending in normal mode with the microphone unmuted.
        if(ringtone != null && ringtone.isPlaying())
            ringtone.stop();
            closeSpeaker();
            audioManager.setMode(AudioManager.MODE_NORMAL);
            audioManager.setMicrophoneMute(false);
    }

    @Override
    protected VCPresenter createPresenter() {
        // Merges the launch parameters into one JSON config. The serialized ChatParamBean fields
        // come first, then the keys isCreator, confId, password and isSingle from the intent
        // extras (missing booleans default to false).
        boolean isCreator =  getIntent().getBooleanExtra(Constant.EXTRA_CONFERENCE_IS_CREATOR,false);
        String confId = getIntent().getStringExtra(Constant.EXTRA_CONFERENCE_ID);
        String password = getIntent().getStringExtra(Constant.EXTRA_CONFERENCE_PASS);
        boolean isSingle = getIntent().getBooleanExtra("isSingle", false);
        // Also stores the chatParamBean field, which showAnswer, sendInvitePush, addMember and
        // refuseMeeting read later.
        chatParamBean = new Gson().fromJson(getIntent().getStringExtra("bean"),ChatParamBean.class);
        JSONObject jsonObject = new JSONObject();
        // If the serialized bean cannot be parsed back into a JSONObject, the exception is only
        // logged. The presenter then gets the empty object created above, without the four added
        // keys.
        try {
            jsonObject = new JSONObject(new Gson().toJson(chatParamBean));
            jsonObject.put("isCreator",isCreator);
            jsonObject.put("confId",confId);
            jsonObject.put("password",password);
            jsonObject.put("isSingle",isSingle);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        vcPresenter =  new VCPresenter(jsonObject);
        return vcPresenter;
    }

    private void videoSwitch() {
        // Flips the videoOff flag, opens or closes video transfer to match, then updates the local
        // view's icon to the new value. showLocalView calls it once, so the starting value is
        // inverted when the local view appears: false becomes true, which closes video transfer.
        if (vcPresenter.getParam().isVideoOff()) {
            vcPresenter.getParam().setVideoOff(false);
            EMClient.getInstance().conferenceManager().openVideoTransfer();
        } else {
            vcPresenter.getParam().setVideoOff(true);
            EMClient.getInstance().conferenceManager().closeVideoTransfer();
        }
        localView.updateVideoState(vcPresenter.getParam().isVideoOff());
    }

    /**
     * Binds the user's camera to the large surface, turns voice on and marks the local stream as
     * published. It then runs videoSwitch, so the video state flips once at this point.
     */
    @Override
    public void showLocalView() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                localView.updateMuteState(vcPresenter.getParam().isMute());
                EMClient.getInstance().conferenceManager().setLocalSurfaceView(localSurView);
                EMClient.getInstance().conferenceManager().openVoiceTransfer();
                localView.setPubOrSub(true);
                videoSwitch();

            }
        });
    }

    /**
     * Members are keyed by username, so a new stream from a user already listed replaces the old
     * stream rather than adding a row. A member shown on the large surface (isLocal) is
     * resubscribed straight into localSurView, because its row surface holds the user's preview.
     * Any other member is rebound with notifyItemChanged, which resubscribes it in convert.
     */
    @Override
    public void addRemoteView(final EMConferenceStream emConferenceStream) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                for (int i = 0;i<memberAdapter.getData().size();i++) {
                    VCBean vcBean = memberAdapter.getData().get(i);
                    if (vcBean.getEmConferenceStream().getUsername().equals(emConferenceStream.getUsername())) {
                        vcBean.setEmConferenceStream(emConferenceStream);
                        if (!vcBean.isLocal()) {
                            memberAdapter.notifyItemChanged(i);
                        } else {
                            vcPresenter.subscribe(vcBean.getEmConferenceStream(),localSurView);
                        }
                        return;
                    }
                }
                ChatParamBean chatParamBean = null;
                try {
                    // The stream's extension JSON gives the display name for the join toast. If
                    // parsing or the toast throws, the member is still added below, possibly with
                    // a null bean, which convert and removeRemoteView both tolerate.
                    chatParamBean =  new Gson().fromJson(emConferenceStream.getExtension(), ChatParamBean.class);
                    Toast.makeText(VideoChatActivity.this,  chatParamBean.getFrom_username() + "加入会议室",Toast.LENGTH_LONG).show();
                } catch (Exception e) {
                }
                memberAdapter.addData(new VCBean(chatParamBean,emConferenceStream));
            }
        });
    }

    /**
     * Builds a member tile by hand instead of through the adapter and stacks it inside body. Tile
     * side example: on a screen 640 dp tall, (640 - 60) / 5 = 116 dp (integer division), which is
     * then converted to pixels.
     */
    private void addData(final VCBean vcBean) {
        View fView = LayoutInflater.from(VideoChatActivity.this).inflate(getLayoutId("item_video_chat"), null);
        TextView tv_name = null;
        try{
            tv_name = (TextView) fView.findViewById(getId("tv_name"));
            tv_name.setText(vcBean.getChatParamBean().getFrom_username());
        }catch (Exception e){
            e.printStackTrace();
        }
        final EMCallSurfaceView cv_member_view = (EMCallSurfaceView) fView.findViewById(getId("cv_member_view"));
        cv_member_view.setScaleMode(VideoView.EMCallViewScaleMode.EMCallViewScaleModeAspectFill);
        cv_member_view.setZOrderMediaOverlay(true);
        cv_member_view.setZOrderOnTop(true);
        cv_member_view.getHolder().setFormat(PixelFormat.TRANSLUCENT);
        final FrameLayout lin_border = (FrameLayout) fView.findViewById(getId("lin_border"));
        vcPresenter.subscribe(vcBean.getEmConferenceStream(),cv_member_view);
        int totalHeight = DensityUtil.getHeightInDp(this);
        int height = DensityUtil.dip2px(this,(totalHeight - 60) / 5);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(height,height);
        // Tiles stack downward by the presenter's stream count. With three streams, this tile's
        // top margin is 2 * height + 10 px.
        layoutParams.setMargins(10, height * (getPresenter().getStreamList().size()-1) + 10,0,0);
        lin_border.setLayoutParams(layoutParams);
        final TextView finalTv_name = tv_name;
        cv_member_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the same swap rules as the adapter's row click (see convert).
                if (mEmCallSurfaceView == null && mVCBean == null) {
                    switchView(localSurView,cv_member_view,lin_border, finalTv_name,vcBean);
                } else {
                    if (!mVCBean.getEmConferenceStream().getUsername().equals(vcBean.getEmConferenceStream().getUsername())) {
                        for (VCBean vcBean1 : memberAdapter.getData()) {
                            if(vcBean1.getEmConferenceStream().getStreamId().equals(mVCBean.getEmConferenceStream().getStreamId())) {
                                switchView(localSurView,mEmCallSurfaceView,mBorderView,finalTv_name,vcBean1);
                                break;
                            }
                        }
                    }
                    switchView(localSurView,cv_member_view,lin_border, finalTv_name,vcBean);
                }
            }
        });
        body.addView(lin_border);
    }

    @Override
    public void removeRemoteView(final String name) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Only the first member with this username is removed. If it was shown large, the
                // user's own preview is bound back to the large surface first and nothing stays
                // swapped. A member added without a bean leaves without the toast.
                for (int i = 0;i<memberAdapter.getData().size();i++) {
                    VCBean vcBean = memberAdapter.getData().get(i);
                    if (vcBean.getEmConferenceStream().getUsername().equals(name)) {
                        if (vcBean.isLocal()) {
                            EMClient.getInstance().conferenceManager().updateLocalSurfaceView(localSurView);
                            localView.getTv_local_name().setText("我");
                            mEmCallSurfaceView = null;
                            mVCBean = null;
                            mName = null;
                            mBorderView = null;
                        }
                        if (vcBean.getChatParamBean() != null) {
                            Toast.makeText(VideoChatActivity.this, vcBean.getChatParamBean().getFrom_username()  + "退出会议室",Toast.LENGTH_LONG).show();
                        }
                        // The adapter is notified while i is still the removed member's position,
                        // and the entry is removed from the list immediately after.
                        memberAdapter.notifyItemRemoved(i);
                        memberAdapter.getData().remove(i);
                        break;
                    }
                }

            }
        });
    }

    private void removeData(VCBean vcBean,int index) {
        body.removeViewAt(index);
    }

    /**
     * Switches between the incoming-call layout (isShow true) and the in-call layout. Both
     * branches register the presenter's conference listener.
     */
    @Override
    public void showAnswer(boolean isShow) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                localView.getTv_local_name().setText("我");
                if (isShow) {
                    vcPresenter.addConferenceListener();
                    localView.getIv_answer().setVisibility(View.VISIBLE);
                    localView.getView_center().setVisibility(View.VISIBLE);
                    localView.getIv_refuse().setVisibility(View.VISIBLE);
                    ll_right.setVisibility(View.GONE);
                    ll_top.setVisibility(View.VISIBLE);
                    localView.getLl_switch_voice().setVisibility(View.GONE);
                    // Audio goes to ringtone mode with the speaker on before the default ringtone
                    // plays. If the ringtone cannot be obtained or played, the error is only
                    // logged.
                    Uri ringUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE);
                    audioManager.setMode(AudioManager.MODE_RINGTONE);
                    audioManager.setSpeakerphoneOn(true);
                    try {
                        ringtone = RingtoneManager.getRingtone(VideoChatActivity.this, ringUri);
                        ringtone.play();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    EaseImageView swing_card = (EaseImageView) findViewById(getId("swing_card"));
                    TextView tv_nick = (TextView) findViewById(getId("tv_nick"));
                    // In a single chat the avatar and name come from the to_* fields, in a group
                    // chat from the from_* fields. refuseMeeting makes the same split when it
                    // picks the user id.
                    if (getIntent().getBooleanExtra("isSingle", false)) {
                        ImageUtil.loadCircleImage(VideoChatActivity.this,chatParamBean.getTo_headportrait(),swing_card,chatParamBean.getTo_username());
                        tv_nick.setText(chatParamBean.getTo_username());
                    } else {
                        ImageUtil.loadCircleImage(VideoChatActivity.this,chatParamBean.getFrom_headportrait(),swing_card,chatParamBean.getFrom_username());
                        tv_nick.setText(chatParamBean.getFrom_username());
                    }
                    localView.getIv_refuse().setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {//拒绝
                            Log.e("---","onClick refuse");
                            refuseMeeting();

                        }
                    });
                } else {
                    // After answering, the refuse button becomes a hang-up button. It leaves the
                    // conference while the presenter reports video is active, and otherwise just
                    // closes the screen.
                    vcPresenter.addConferenceListener();
                    ll_right.setVisibility(View.VISIBLE);
                    ll_top.setVisibility(View.GONE);
                    localView.getLl_switch_voice().setVisibility(View.VISIBLE);
                    localView.getView_center().setVisibility(View.GONE);
                    localView.getIv_answer().setVisibility(View.GONE);
                    localView.getIv_refuse().setVisibility(View.VISIBLE);
                    // Guarded because ringtone exists only if the incoming branch ran earlier.
                    if (ringtone != null) {
                        ringtone.stop();
                    }
                    localView.getIv_refuse().setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Log.e("---","onClick refuse");
                            if (getPresenter().isVideoing()) {
                                exitConference();
                            } else {
                                finish();
                            }
                        }
                    });
                }
            }
        });
    }

    @Override
    public void publishView(){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Sets only the flag that the camera toggle and switchView read. The toggle label
                // is not changed here.
                localView.setPubOrSub(true);
            }
        });
    }

    @Override
    public void unpublishView(){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                localView.setPubOrSub(false);
            }
        });
    }

    @Override
    public boolean isRunning() {
        // Reports whether this activity class is running, as decided by HuanxinUtil.
        return HuanxinUtil.get().isClsRunning(getClass().getName(),this);
    }

    private ChatParamBean chatParamBean;

    /**
     * Sends one push per invitee to the invitee's chatId. Title, content and badge come from the
     * current chatParamBean and are shared by every send, since a single PushMessage is reused.
     */
    @Override
    public void sendInvitePush(List<ChatParamBean> invitees,String conId,String password) {
        EaseChatFragment.PushMessage pushMessage = new EaseChatFragment.PushMessage();
        pushMessage.setTitle(chatParamBean.getFrom_username());
        pushMessage.setContent(chatParamBean.getFrom_username() + "邀请你加入视频聊天");
        pushMessage.setBadgeNumber(0);
        boolean isSingle = getIntent().getBooleanExtra("isSingle", false);
        JSONObject extension = new JSONObject();
        for (ChatParamBean invitee : invitees) {
            // A new customs map is built for each invitee and set on the shared message before its
            // send, so each push carries its own bean and conference id.
            Map<String, Object> customs = new LinkedHashMap<>();
            customs.put("packageName", getPackageName());
            if (isSingle) {
                customs.put("chatType", "singleChat");
            } else {
                customs.put("chatType", "groupChat");
            }
            // The bean pairs the logged-in user's id, name and portrait from HuanxinUtil with the
            // invitee's id, name, portrait and chat id.
            customs.put("bean", new Gson().toJson(new ChatParamBean(HuanxinUtil.get().getFrom_user_id(), HuanxinUtil.get().getFrom_username(), HuanxinUtil.get().getFrom_headportrait(), invitee.getTo_user_id(), invitee.getTo_username(), invitee.getTo_headportrait(), invitee.getChatId())));
            customs.put("push_type", "video");
            customs.put("conId", conId);
            pushMessage.setCustoms(customs);
            if (isSingle) {
                // Both branches send the same push. isSingle changes only the chatType value put
                // into customs above.
                HuanxinUtil.get().sendPush(this, invitee.getChatId(), pushMessage);
                List<String> list = new ArrayList<>();
                list.add(invitee.getTo_user_id());
            } else {

                HuanxinUtil.get().sendPush(this, invitee.getChatId(), pushMessage);
                List<String> list = new ArrayList<>();
                list.add(invitee.getTo_user_id());
            }
        }
    }

    /**
     * group member adapter
     *
     */
    class MemberAdapter extends BaseQuickAdapter<VCBean, BaseViewHolder> {

        /**
         * Renders each remote member as a row with its own small video surface; the list passed in
         * becomes the adapter's data.
         */
        public MemberAdapter(@LayoutRes int layoutResId, List<VCBean> streamList) {
            super(layoutResId, streamList);
        }

        /**
         * convert runs on every bind, and each bind subscribes the member's stream into the row's
         * surface again. notifyItemChanged in addRemoteView and notifyItemRangeChanged in onStart
         * depend on this.
         */
        @Override
        protected void convert(BaseViewHolder helper, final VCBean item) {
            final TextView tv_name = helper.getView(getId("tv_name"));
            try{
                // The name lookup sits in a try because the member's bean may be null when its
                // extension could not be parsed.
                helper.setText(getId("tv_name"), item.getChatParamBean().getFrom_username());
            }catch (Exception e){
                e.printStackTrace();
            }
            final FrameLayout lin_border = helper.getView(getId("lin_border"));
            final EMCallSurfaceView cv_member_view = helper.getView(getId("cv_member_view"));
            final int totalHeight = DensityUtil.getHeightInDp(VideoChatActivity.this);
            // The row surface is a square of (screen height in dp - 60) / 5 dp, the same formula
            // used in addData.
            int height = DensityUtil.dip2px(VideoChatActivity.this,(totalHeight - 60) / 5);
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(height,height);
            cv_member_view.setLayoutParams(layoutParams);
            cv_member_view.setScaleMode(VideoView.EMCallViewScaleMode.EMCallViewScaleModeAspectFill);
            cv_member_view.setZOrderMediaOverlay(true);
            cv_member_view.getHolder().setFormat(PixelFormat.TRANSLUCENT);
            vcPresenter.subscribe(item.getEmConferenceStream(),cv_member_view);
            tv_name.bringToFront();
            cv_member_view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // If nothing is swapped, this row is swapped onto the large surface. If
                    // another member is swapped, that member's row is first found by stream id and
                    // swapped back, then this row is swapped. If this member is already swapped,
                    // its isLocal is true, so the final call swaps it back.
                    if (mEmCallSurfaceView == null && mVCBean == null) {
                        switchView(localSurView,cv_member_view,lin_border,tv_name,item);
                    } else {
                        if (!mVCBean.getEmConferenceStream().getUsername().equals(item.getEmConferenceStream().getUsername())) {
                            for (VCBean vcBean : memberAdapter.getData()) {
                                if(vcBean.getEmConferenceStream().getStreamId().equals(mVCBean.getEmConferenceStream().getStreamId())) {
                                    switchView(localSurView,mEmCallSurfaceView,mBorderView,mName,vcBean);
                                    break;
                                }
                            }
                        }
                        switchView(localSurView,cv_member_view,lin_border,tv_name,item);
                    }
                }
            });
        }
    }

    /**
     * These four fields describe the one row currently swapped onto the large surface: its
     * surface, border, name label and bean. They are set together in switchView and cleared
     * together (all null) when nothing is swapped.
     */
    private EMCallSurfaceView mEmCallSurfaceView; //当前被点击view的保存
    private View mBorderView;
    private TextView mName;
    private VCBean mVCBean;

    /**
     * Exchanges the large surface and a row surface between the user's preview and one member's
     * stream, chosen by vcBean.isLocal. true means the member is currently on the large surface
     * and gets moved back. false means the member moves to the large surface and the swap fields
     * are recorded. Both paths run on the UI thread.
     */
    private void switchView(final EMCallSurfaceView localView, final EMCallSurfaceView remoteView, final View view, final TextView name, final VCBean vcBean) {
        if (vcBean.isLocal()) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    EMClient.getInstance().conferenceManager().updateLocalSurfaceView(localView);
                    EMClient.getInstance().conferenceManager().updateRemoteSurfaceView(vcBean.getEmConferenceStream().getStreamId(), remoteView);
                    // While the own stream is published, it is unpublished and published again
                    // after the surfaces are rebound.
                    if(VideoChatActivity.this.localView.isPubOrSub()){
                        vcPresenter.unPublish();
                        vcPresenter.publish();
                    }
                    vcBean.setLocal(false);
                    view.setBackgroundResource(getDrawableId("white_border"));
                    // The row gets back the name that had moved to the large label, and the large
                    // label resets to "我".
                    name.setText(VideoChatActivity.this.localView.getTv_local_name().getText());
                    VideoChatActivity.this.localView.getTv_local_name().setText("我");
                    mEmCallSurfaceView = null;
                    mVCBean = null;
                    mName = null;
                    mBorderView = null;
                }
            });
        } else {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    EMClient.getInstance().conferenceManager().updateLocalSurfaceView(remoteView);
                    EMClient.getInstance().conferenceManager().updateRemoteSurfaceView(vcBean.getEmConferenceStream().getStreamId(),localView);

                    if(VideoChatActivity.this.localView.isPubOrSub()){
                        vcPresenter.unPublish();
                        vcPresenter.publish();
                    }
                    vcBean.setLocal(true);
                    view.setBackgroundResource(getDrawableId("local_border"));
                    // Records the swap, so a later click on another row can find this member and
                    // swap it back first.
                    mEmCallSurfaceView = remoteView;
                    mVCBean = vcBean;
                    mBorderView = view;
                    mName = name;
                    VideoChatActivity.this.localView.getTv_local_name().setText(name.getText());
                    name.setText("我");
                }
            });
        }
    }

    /**
     * Caps the room at five rows. With three rows, the picker is opened with count 5 - 3 = 2
     * remaining slots; at five or more, only a toast is shown.
     */
    public void addMember(View v){
        int count = 5;
        if(memberAdapter.getData().size() >=count){
            Toast.makeText(this,"会议室已达到最大人数",Toast.LENGTH_LONG).show();
        }else{
            ArrayList<String> existName = getPresenter().getExistName();
            // The picker receives the already present names from the presenter, the group id and
            // whether this is a single chat.
            startActivityForResult((new Intent(this, SelectContactsActivity.class)).putExtra("type", 5).putExtra("isSingle", getIntent().getBooleanExtra("isSingle", false)).putExtra("groupId",chatParamBean.getChatId()).putExtra("count",count - memberAdapter.getData().size()).putExtra("existName",existName),REQUEST_CODE_ADD_USER);
        }
    }

    public void changeCamera(View v){
        EMClient.getInstance().conferenceManager().switchCamera();
    }


    /**
     * handle the result of adding new group members
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
        // Turns the picker's result into invitees and asks the presenter to invite them into the
        // current conference with its id and password.
        super.onActivityResult(requestCode, resultCode, data);
        if(resultCode == RESULT_OK)
            switch (requestCode) {
                case REQUEST_CODE_ADD_USER:// add someone to group
                    if(data != null) {
                        String newmembers[] = data.getStringArrayExtra("list");//select a few people
                        // Names arrive as one space-separated string, in the same order as the
                        // ids. Empty pieces are dropped: "Ann  Bob" splits to "Ann", "", "Bob" and
                        // leaves two names.
                        String[] split = data.getStringExtra("name").split(" ");//按下标对应用户名
                        List<String> splits = new ArrayList<>();
                        for (int i = 0; i < split.length; i++) {
                            String s = split[i];
                            if (!TextUtils.isEmpty(s)) {
                                splits.add(s);
                            }
                        }
                        List<ChatParamBean> list = new ArrayList<>();
                        ArrayList<EaseUser> members = (ArrayList<EaseUser>) data.getSerializableExtra("members");
                        for (int i = 0; i < newmembers.length; i++) {//获取到多个人
                            String newmember = newmembers[i];
                            ChatParamBean invitee = new ChatParamBean();
                            invitee.setTo_user_id(newmember);
                            // Names are applied only when their count equals the id count;
                            // otherwise every invitee keeps a null name.
                            if (splits.size() == newmembers.length) {
                                invitee.setTo_username(splits.get(i));
                            }
                            // A chat id is taken only from the member at the same index with the
                            // same username; other invitees are left without one.
                            if (members != null && i < members.size() && members.get(i).getUsername().equals(newmember)) {
                                invitee.setChatId(members.get(i).getChatId());
                            }
                            list.add(invitee);
                        }
                        if (list.size() > 0) {
                            // Invites are sent only if at least one id was returned.
                            vcPresenter.inviteUserToJoinConference(vcPresenter.getConfId(), vcPresenter.getPassword(), list);
                        }
                    }
                    break;
                default:
                    break;
            }
    }

    @Override
    public void sendCmdMessage(String text,String toChatUsername,String from,int chatType,ChatParamBean mChatParamBean){
        // Sends the text as a command message tagged "NOTIFY_FLAG", passing the given recipient,
        // sender, chat type and bean through to HuanxinUtil.
        HuanxinUtil.get().sendCMDTextMessage(this,"NOTIFY_FLAG",text,toChatUsername,from,chatType,false,mChatParamBean,true);
    }

    @Override
    public void showError(boolean isCreator){
        // The message depends on role: a creator sees "创建视频通话失败" (creating the call failed),
        // others see "视频通话已取消" (the call was cancelled).
        final String message;
        if (isCreator) {
            message = "创建视频通话失败";
        } else {
            message = "视频通话已取消";
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The dialog cannot be cancelled, so only its OK button dismisses it and closes
                // the activity.
                new AlertDialog.Builder(VideoChatActivity.this).setMessage(message).setCancelable(false).setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        finish();
                    }
                }).create().show();
            }
        });
    }

    @Override
    public void close() {
        finish();
    }

    @Override
    public void showToast(final String text) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(VideoChatActivity.this,text,Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Both speaker helpers leave the audio mode at MODE_IN_CALL and change the speakerphone only
     * when it is not already in the wanted state. onDestroy sets normal mode after calling
     * closeSpeaker.
     */
    public void openSpeaker(){
        //外放
        if(!audioManager.isSpeakerphoneOn()) {
            audioManager.setSpeakerphoneOn(true);
        }
        audioManager.setMode(AudioManager.MODE_IN_CALL);
    }
    public void closeSpeaker(){
        if(audioManager.isSpeakerphoneOn()){
          audioManager.setSpeakerphoneOn(false);
        }
        audioManager.setMode(AudioManager.MODE_IN_CALL);
    }

    /**
     * 设置静音
     */
    public void voiceSwitch(View v){
        // Toggles the mute flag and voice transfer together, and switches the tapped view's icon
        // to match the new state.
        if(vcPresenter.getParam().isMute()){
            vcPresenter.getParam().setMute(false);
            EMClient.getInstance().conferenceManager().openVoiceTransfer();
            v.setBackgroundResource(getDrawableId("ic_turnon"));
        }else{
            vcPresenter.getParam().setMute(true);
            EMClient.getInstance().conferenceManager().closeVoiceTransfer();
            v.setBackgroundResource(getDrawableId("ic_turnoff"));
        }
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // With video active, the back key refuses an incoming call while the answer button is
        // still visible, and otherwise leaves the conference. With no video, it just closes the
        // screen.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (getPresenter().isVideoing()) {
                if (localView.getIv_answer().getVisibility() == View.VISIBLE) { //有拒绝
                    refuseMeeting();
                } else {
                    exitConference();
                }
            } else {
                finish();
            }

        }
        // Returns false for every key and never calls the superclass handler.
        return false;
    }

    private void exitConference() {
        getPresenter().exitConference();
    }

    /**
     * Refuses using the to_user_id in a single chat and the from_user_id in a group chat, the same
     * split showAnswer uses for the caller's avatar.
     */
    private void refuseMeeting() {
        if (getIntent().getBooleanExtra("isSingle", false)) {
            getPresenter().refuseMeeting(chatParamBean.getTo_user_id());
        } else {
            getPresenter().refuseMeeting(chatParamBean.getFrom_user_id());
        }
    }

    /**
     * Exposes a view's layout width and height as a getter and setter pair. The getters read the
     * layout parameters, not the measured size. The setters write them and request a new layout so
     * the change takes effect.
     */
    private static class ViewWrapper {

        private View mTarget;

        public ViewWrapper(View target) {
            mTarget = target;
        }

        public int getWidth() {
            return mTarget.getLayoutParams().width;
        }

        public void setWidth(int width) {
            mTarget.getLayoutParams().width = width;
            mTarget.requestLayout();
        }

        public int getHeight() {
            return mTarget.getLayoutParams().height;
        }

        public void setHeight(int height) {
            mTarget.getLayoutParams().height = height;
            mTarget.requestLayout();
        }
    }
}
