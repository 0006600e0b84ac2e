package com.alrovan.icmp.demo.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;
import com.alrovan.backend.BackendServer;
import com.alrovan.icmp.demo.bean.ChatParamBean;
import com.alrovan.icmp.demo.huanxinutil.HuanxinUtil;
import com.alrovan.icmp.online.CordovaHost;
import com.alrovan.plugin.huanxin.HuanXinPluginTest;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMCmdMessageBody;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMServerSide;
import java.util.List;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The video call: started from a chat, joined from an invitation, members coming and going, more invited. */
@RunWith(RobolectricTestRunner.class)
public class VideoChatActivityTest {
    public static final String LI = "{\"from_user_id\":\"li\",\"from_username\":\"李四\",\"from_headportrait\":\"\","
            + "\"to_user_id\":\"zhang\",\"to_username\":\"张三\",\"to_headportrait\":\"\",\"chatId\":\"u100\"}";
    private BackendServer backend;
    private CordovaHost host;

    @Before
    public void setUp() throws Exception {
        backend = BackendServer.start();
        EMServerSide.reset();
        EMServerSide.registerUser("zhang", "123456");
        host = new CordovaHost();
        HuanXinPluginTest.login(host, backend);
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    /** The device's task list: that screen is on top of the app's task. */
    public static void onTop(Class<? extends Activity> cls) {
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(RuntimeEnvironment.getApplication(), cls);
        shadowOf((ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE)).setTasks(List.of(task));
    }

    private static void click(Activity a, String id) {
        a.findViewById(HuanxinUtil.get().getId(a, id)).performClick();
    }

    private static String record(String conversation, int fromEnd) throws Exception {
        List<EMMessage> all = EMClient.getInstance().chatManager().getConversation(conversation).getAllMessages();
        return all.get(all.size() - fromEnd).getStringAttribute("cmd_text");
    }

    private static EMMessage lastSent() {
        List<EMMessage> sent = EMServerSide.sentMessages();
        return sent.get(sent.size() - 1);
    }

    private static int tiles(Activity a) {
        return ((RecyclerView) a.findViewById(HuanxinUtil.get().getId(a, "rv_list"))).getAdapter().getItemCount();
    }

    private JsonArray pushes() {
        JsonArray pushes = backend.state.getAsJsonObject("im").getAsJsonArray("pushes");
        for (int i = 0; i < 100 && pushes.isEmpty(); i++) {
            host.results(30);
        }
        return pushes;
    }

    /** li invites zhang into conference conf as VCPresenter does (single: to = zhang; group: to = the group). */
    private static void invite(String conf, boolean single) {
        EMMessage cmd = EMMessage.createSendMessage(EMMessage.Type.CMD);
        cmd.addBody(new EMCmdMessageBody("李四邀请你加入视频聊天"));
        cmd.setFrom("li");
        cmd.setTo("zhang");
        String[] attributes = {"key", "join_meeting", "conId", conf, "password", "pw", "chatType", single ? "singleChat" : "groupChat",
            "from_user_id", "li", "from_username", "李四", "to_user_id", single ? "zhang" : "chatgroup1",
            "to_username", single ? "张三" : "项目组", "from_chatId", "u100", "to_chatId", "u100"};
        for (int i = 0; i < attributes.length; i += 2) {
            cmd.setAttribute(attributes[i], attributes[i + 1]);
        }
        EMServerSide.deliver(cmd);
    }

    @Test
    public void aVideoCallFromASingleChatIsRecordedAndInvitesThePeerThenHangsUp() throws Exception {
        host.exec("HuanXinPlugin", "chat", "[{\"type\":1,\"bean\":{\"to_user_id\":\"li\",\"to_username\":\"李四\",\"chatId\":\"u200\"}}]");
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, CordovaHost.nextStarted()).setup().get();
        click(chat, "tv_video");
        onTop(VideoChatActivity.class);
        VideoChatActivity video = Robolectric.buildActivity(VideoChatActivity.class, shadowOf(chat).getNextStartedActivity()).setup().get();

        String conf = EMServerSide.lastConferenceId();
        assertEquals("zhang", EMServerSide.conferenceStreams(conf).get(0).getUsername());
        List<EMMessage> sent = EMServerSide.sentMessages();
        assertEquals(2, sent.size());
        assertEquals("li 张三发起了视频聊天", sent.get(0).getTo() + " " + sent.get(0).getStringAttribute("cmd_text"));
        assertEquals("张三发起了视频聊天", record("li", 1));
        EMMessage invitation = sent.get(1);
        assertEquals("li join_meeting " + conf + " singleChat 张三", invitation.getTo() + " " + invitation.getStringAttribute("key") + " "
                + invitation.getStringAttribute("conId") + " " + invitation.getStringAttribute("chatType") + " " + invitation.getStringAttribute("from_username"));
        JsonArray pushes = pushes();
        assertEquals(1, pushes.size());
        String push = pushes.get(0).toString();
        assertTrue(push, push.matches("\\{\"chatId\":\"u200\",\"title\":\"张三\",\"content\":\"张三邀请你加入视频聊天\".*\"push_type\":\"video\",\"conId\":\"" + conf + "\".*"));

        View camera = video.findViewById(HuanxinUtil.get().getId(video, "ll_switch_voice"));
        camera.performClick();
        assertTrue(EMServerSide.conferenceStreams(conf).isEmpty());
        camera.performClick();
        assertEquals(1, EMServerSide.conferenceStreams(conf).size());

        click(video, "iv_refuse");
        assertTrue(video.isFinishing());
        assertTrue(EMServerSide.conferenceStreams(conf).isEmpty());
        assertEquals("视频通话结束", record("li", 1));
    }

    @Test
    public void anInviteeAnswersTheJoinMeetingMessageAndSeesAMemberComeAndGo() throws Exception {
        String conf = EMServerSide.createConference("pw");
        invite(conf, true);
        Intent started = CordovaHost.nextStarted();
        assertEquals(VideoChatActivity.class.getName(), started.getComponent().getClassName());
        assertFalse(started.getBooleanExtra("is_creator", true));
        assertEquals(conf + " pw true", started.getStringExtra("confId") + " " + started.getStringExtra("password") + " " + started.getBooleanExtra("isSingle", false));
        ChatParamBean bean = new Gson().fromJson(started.getStringExtra("bean"), ChatParamBean.class);
        assertEquals("zhang li 李四 u100", bean.getFrom_user_id() + " " + bean.getTo_user_id() + " " + bean.getTo_username() + " " + bean.getChatId());

        VideoChatActivity video = Robolectric.buildActivity(VideoChatActivity.class, started).setup().get();
        assertEquals("李四", ((TextView) video.findViewById(HuanxinUtil.get().getId(video, "tv_nick"))).getText().toString());
        View answer = video.findViewById(HuanxinUtil.get().getId(video, "iv_answer"));
        answer.performClick();
        assertEquals(View.GONE, answer.getVisibility());
        assertEquals("zhang", EMServerSide.conferenceStreams(conf).get(0).getUsername());

        EMServerSide.publishStream(conf, "li", LI);
        assertEquals(1, tiles(video));
        assertEquals("李四加入会议室", ShadowToast.getTextOfLatestToast());
        EMServerSide.memberExited(conf, "li");
        assertEquals(0, tiles(video));
        assertEquals("李四退出会议室", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void refusingAGroupInvitationTellsTheInviterAndIsRecorded() throws Exception {
        invite(EMServerSide.createConference("pw"), false);
        VideoChatActivity video = Robolectric.buildActivity(VideoChatActivity.class, CordovaHost.nextStarted()).setup().get();
        assertEquals("李四", ((TextView) video.findViewById(HuanxinUtil.get().getId(video, "tv_nick"))).getText().toString());

        click(video, "iv_refuse");
        assertEquals("li refuse_meeting", lastSent().getTo() + " " + lastSent().getStringAttribute("key"));
        List<EMMessage> group = EMClient.getInstance().chatManager().getConversation("chatgroup1", EMConversation.EMConversationType.GroupChat).getAllMessages();
        assertEquals("已拒绝", group.get(0).getStringAttribute("cmd_text"));
        assertTrue(video.isFinishing());
    }

    @Test
    public void addMemberOffersTheFreePlacesOfFiveAndInvitesTheChosen() throws Exception {
        Intent intent = new Intent().putExtra("is_creator", true).putExtra("isSingle", false)
                .putExtra("bean", "{\"from_user_id\":\"zhang\",\"from_username\":\"张三\",\"to_user_id\":\"chatgroup1\",\"to_username\":\"项目组\",\"chatId\":\"g100\"}");
        VideoChatActivity video = Robolectric.buildActivity(VideoChatActivity.class, intent).setup().get();
        String conf = EMServerSide.lastConferenceId();
        assertEquals(1, EMServerSide.sentMessages().size());
        for (String user : new String[]{"a", "b", "c", "d"}) {
            EMServerSide.publishStream(conf, user, "{\"from_username\":\"" + user + "\"}");
        }
        video.addMember(null);
        Intent select = shadowOf(video).getNextStartedActivityForResult().intent;
        assertEquals(SelectContactsActivity.class.getName(), select.getComponent().getClassName());
        assertEquals("5 1 g100 [a, b, c, d, zhang]", select.getIntExtra("type", 0) + " " + select.getIntExtra("count", 0) + " "
                + select.getStringExtra("groupId") + " " + select.getStringArrayListExtra("existName"));

        shadowOf(video).receiveResult(select, Activity.RESULT_OK, new Intent().putExtra("list", new String[]{"wang"}).putExtra("name", "王五"));
        EMMessage invitation = lastSent();
        assertEquals("wang join_meeting " + conf + " groupChat chatgroup1", invitation.getTo() + " " + invitation.getStringAttribute("key") + " "
                + invitation.getStringAttribute("conId") + " " + invitation.getStringAttribute("chatType") + " " + invitation.getStringAttribute("to_user_id"));
        assertTrue(pushes().get(0).toString().contains("王五"));

        EMServerSide.publishStream(conf, "e", "{\"from_username\":\"e\"}");
        video.addMember(null);
        assertEquals("会议室已达到最大人数", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(video).getNextStartedActivityForResult());
    }
}
