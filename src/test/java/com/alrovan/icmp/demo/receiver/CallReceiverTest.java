package com.alrovan.icmp.demo.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import com.alrovan.backend.BackendServer;
import com.alrovan.icmp.demo.activity.VideoChatActivity;
import com.alrovan.icmp.demo.activity.VideoChatActivityTest;
import com.alrovan.icmp.demo.activity.VoiceCallActivity;
import com.alrovan.icmp.demo.bean.ChatParamBean;
import com.alrovan.icmp.online.CordovaHost;
import com.alrovan.plugin.huanxin.HuanXinPluginTest;
import com.hyphenate.chat.EMCallSession;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMServerSide;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** An incoming voice call reaches CallReceiver through the chat SDK's broadcast. */
@RunWith(RobolectricTestRunner.class)
public class CallReceiverTest {
    @Test
    public void aVoiceCallOpensTheCallScreenButIsRefusedDuringAVideoCall() throws Exception {
        BackendServer backend = BackendServer.start();
        EMServerSide.reset();
        EMServerSide.registerUser("zhang", "123456");
        HuanXinPluginTest.login(new CordovaHost(), backend);
        backend.stop();

        EMCallSession call = EMServerSide.incomingCall("li", "voice", VideoChatActivityTest.LI);
        CordovaHost.idle();
        Intent started = CordovaHost.nextStarted();
        assertEquals(VoiceCallActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("li true", started.getStringExtra("username") + " " + started.getBooleanExtra("isComingCall", false));
        assertEquals("李四", ((ChatParamBean) started.getSerializableExtra("bean")).getFrom_username());
        VoiceCallActivity screen = Robolectric.buildActivity(VoiceCallActivity.class, started).setup().get();
        screen.answer(null);
        assertEquals(EMCallSession.State.ANSWERED, call.getState());
        screen.hangup(null);
        assertEquals(EMCallSession.State.ENDED, call.getState());
        assertTrue(screen.isFinishing());

        VideoChatActivityTest.onTop(VideoChatActivity.class);
        call = EMServerSide.incomingCall("li", "voice", VideoChatActivityTest.LI);
        CordovaHost.idle();
        assertNull(CordovaHost.nextStarted());
        assertEquals(EMCallSession.State.REJECTED, call.getState());
        List<EMMessage> records = EMClient.getInstance().chatManager().getConversation("li").getAllMessages();
        assertEquals("已拒绝", records.get(0).getStringAttribute("cmd_text"));
    }
}
