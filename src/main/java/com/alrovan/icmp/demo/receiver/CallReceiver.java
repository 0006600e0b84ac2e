/*
 * Handles incoming call broadcasts from the chat SDK. Nothing happens unless the client is
 * connected. For any call whose type extra is not "video", it reads caller and callee details from
 * the current call session's extension JSON. If the video chat screen is already running, it
 * rejects the call and saves a "Refused" record; otherwise it opens the voice call screen in a new
 * task with those details.
 */
package com.alrovan.icmp.demo.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.hyphenate.chat.EMClient;
import com.hyphenate.util.EMLog;
import com.alrovan.icmp.demo.activity.VideoChatActivity;
import com.alrovan.icmp.demo.activity.VoiceCallActivity;
import com.alrovan.icmp.demo.bean.ChatParamBean;
import com.alrovan.icmp.demo.huanxinutil.HuanxinUtil;

import org.json.JSONObject;

/**
 * 来电广播监听器
 */
public class CallReceiver extends BroadcastReceiver
{
    @Override
    public void onReceive(Context context, Intent intent)
    {
        // Without a live connection the call manager and its session cannot be used, so the
        // broadcast is dropped without even logging.
        if (!EMClient.getInstance().isConnected())
        {
            return;
        }
        
        String from = intent.getStringExtra("from");
        String type = intent.getStringExtra("type");
        if (!"video".equals(type))
        {
            // Every field starts as null, so a missing or malformed extension still yields a
            // ChatParamBean, only with null fields.
            String from_user_id = null, from_username = null, from_headportrait = null, to_user_id = null, to_username =
                null, to_headportrait = null, chatId = null;
            try
            {
                //获取当前通话的扩展信息
                String callExt = EMClient.getInstance().callManager().getCurrentCallSession().getExt();
                //目标 通话参数
                JSONObject jsonObject = new JSONObject(callExt);
                // getString throws when a key is absent, so one missing key leaves that field and
                // every later field null; from_chatId alone is read through the HuanxinUtil
                // helper.
                from_user_id = jsonObject.getString("from_user_id");
                from_username = jsonObject.getString("from_username");
                from_headportrait = jsonObject.getString("from_headportrait");
                to_user_id = jsonObject.getString("to_user_id");
                to_username = jsonObject.getString("to_username");
                to_headportrait = jsonObject.getString("to_headportrait");
                chatId = HuanxinUtil.get().getJSON(jsonObject, "from_chatId");
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            // Only one call screen may be active, so a voice call arriving during video chat is
            // rejected instead of opening a second screen.
            if (HuanxinUtil.get().isClsRunning(VideoChatActivity.class.getName(), context))
            {//如果视频通话界面已经打开，则自动拒绝
                try
                {
                    EMClient.getInstance().callManager().rejectCall();
                    HuanxinUtil.get().saveCallRecord(context,
                        context.getResources().getString(HuanxinUtil.get().getStringId(context, "Refused")), new ChatParamBean(from_user_id, from_username, from_headportrait, to_user_id, to_username, to_headportrait, chatId));
                    return;
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                    // Both branches return, so a rejected or failed rejection never reaches the
                    // voice screen or the log line.
                    return;
                }
            }
            // 转入语音通话页面，接听来电
            context.startActivity(new Intent(context, VoiceCallActivity.class).putExtra("username", from)
                .putExtra("isComingCall", true).putExtra("bean",
                new ChatParamBean(from_user_id, from_username, from_headportrait, to_user_id, to_username, to_headportrait, chatId))
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
        
        // Logged for video calls and for calls handed to the voice screen alike, but not for
        // rejected ones.
        EMLog.d("CallReceiver", "app received a incoming call");
        
    }
}
