/*
 * Runs the voice-call screen: onCreate shows the caller and, for an incoming call, rings with the
 * default ringtone and offers an answer button; answer and hangup stop the ringing and drive the
 * chat SDK's call manager, and isAnswered decides whether hanging up ends or rejects the call. The
 * audio mode moves from ringtone to in-communication on answer and back to normal in onDestroy.
 */
package com.alrovan.icmp.demo.activity;

import android.media.AudioManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.hyphenate.chat.EMClient;
import com.alrovan.icmp.demo.bean.ChatParamBean;
import com.alrovan.icmp.demo.huanxinutil.HuanxinUtil;
import com.alrovan.icmp.demo.huanxinutil.ImageUtil;

/**
 * 语音通话: shows the caller of the current call ("username", "bean"); answering and hanging up go
 * through the call manager. A call refused here is recorded like CallReceiver does.
 */
public class VoiceCallActivity extends BaseActivity {
    private ChatParamBean bean;
    private boolean isAnswered;
    private Ringtone ringtone;
    private AudioManager audioManager;
    private TextView tv_call_state;
    private View btn_answer;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // These flags keep the screen on and let the call show and wake the device over the lock
        // screen.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        setContentView(getLayoutId("activity_voice_call"));
        String username = getIntent().getStringExtra("username");
        boolean isComingCall = getIntent().getBooleanExtra("isComingCall", false);
        bean = (ChatParamBean) getIntent().getSerializableExtra("bean");

        TextView tv_nick = (TextView) findViewById(getId("tv_nick"));
        ImageView iv_avatar = (ImageView) findViewById(getId("iv_avatar"));
        tv_call_state = (TextView) findViewById(getId("tv_call_state"));
        btn_answer = findViewById(getId("btn_answer"));
        // The bean's sender name wins; the username extra is used when there is no bean or it has
        // no name.
        String name = bean != null && bean.getFrom_username() != null ? bean.getFrom_username() : username;
        tv_nick.setText(name);
        ImageUtil.loadCircleImage(this, bean == null ? null : bean.getFrom_headportrait(), iv_avatar, name);

        audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
        if (isComingCall) {
            tv_call_state.setText("邀请你语音通话");
            btn_answer.setVisibility(View.VISIBLE);
            audioManager.setMode(AudioManager.MODE_RINGTONE);
            audioManager.setSpeakerphoneOn(true);
            ringtone = RingtoneManager.getRingtone(this, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE));
            // getRingtone can return null, and then the call is shown without ringing.
            if (ringtone != null) {
                ringtone.play();
            }
        } else {
            btn_answer.setVisibility(View.GONE);
        }
    }

    private void stopRinging() {
        // Checks isPlaying so the repeated calls from answer, hangup and onDestroy leave a stopped
        // or missing ringtone alone.
        if (ringtone != null && ringtone.isPlaying()) {
            ringtone.stop();
        }
    }

    /**
     * 接听
     */
    public void answer(View view) {
        stopRinging();
        try {
            EMClient.getInstance().callManager().answerCall();
            // Set only after answerCall returns without throwing, so a failed answer never leads
            // hangup to endCall.
            isAnswered = true;
            audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
            audioManager.setSpeakerphoneOn(false);
            btn_answer.setVisibility(View.GONE);
            tv_call_state.setText("通话中");
        } catch (Exception e) {
            e.printStackTrace();
            tv_call_state.setText("通话已结束");
            finish();
        }
    }

    /**
     * 挂断 (or refuse while it is still ringing)
     */
    public void hangup(View view) {
        stopRinging();
        try {
            // Before answering, hanging up rejects the call and saves a record with the localized
            // Refused text, which needs the caller bean.
            if (isAnswered) {
                EMClient.getInstance().callManager().endCall();
            } else {
                EMClient.getInstance().callManager().rejectCall();
                if (bean != null) {
                    HuanxinUtil.get().saveCallRecord(this, getResources().getString(getStringId("Refused")), bean);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Closes the screen even when the call manager throws.
        finish();
    }

    @Override
    public void onBackPressed() {
        // Back acts as hanging up, so leaving the screen this way also ends or rejects the call.
        hangup(null);
    }

    @Override
    public void onDestroy() {
        stopRinging();
        // Restores the normal audio mode after the ringtone or in-communication mode set above.
        audioManager.setMode(AudioManager.MODE_NORMAL);
        super.onDestroy();
    }
}
