/*
 * Runs the video-call and voice-call screens end to end, with a started BackendServer, a host
 * logged in through HuanXinPluginTest, and EMServerSide providing conferences, streams, incoming
 * calls and delivered messages. Screens are reached either through the plugin's chat action and
 * the intents the app then starts, or by building an activity from an invitation intent. Views are
 * looked up by resource name and clicked, then the checks read conference streams, the CMD records
 * kept in conversations, the messages the app sent and the backend's push list. onTop sets the
 * device's task list so the app sees a chosen screen in front, which decides whether an incoming
 * voice call opens a screen or is rejected.
 */
package com.alrovan.icmp.demo.activity;

import static org.junit.Assert.assertEquals;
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
import com.google.gson.JsonArray;
import com.hyphenate.chat.EMCallSession;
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

/** The video call (started from a chat, joined from an invitation, members coming and going) and the voice call. */
@RunWith(RobolectricTestRunner.class)
public class CallsTest {
    /**
     * Bean JSON for a call from li to zhang. It is used as the extension of li's published stream
     * and as the extra of li's incoming voice call, and its from_username is the name the call
     * screen and the toasts show.
     */
    private static final String LI = "{\"from_user_id\":\"li\",\"from_username\":\"李四\",\"from_headportrait\":\"\","
            + "\"to_user_id\":\"zhang\",\"to_username\":\"张三\",\"to_headportrait\":\"\",\"chatId\":\"u100\"}";
    private BackendServer backend;
    private CordovaHost host;

    /**
     * Each test gets a fresh backend and a host already logged in against it. Stopping the backend
     * afterwards keeps its state from reaching the next test.
     */
    @Before
    public void setUp() throws Exception {
        backend = BackendServer.start();
        host = HuanXinPluginTest.loggedIn(backend);
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    /** The device's task list: that screen is on top of the app's task. */
    private static void onTop(Class<? extends Activity> cls) {
        // Replaces the running tasks with a single task whose top activity is cls. The voice-call
        // case below depends on this to decide between opening a call screen and rejecting the
        // call.
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(RuntimeEnvironment.getApplication(), cls);
        shadowOf((ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE)).setTasks(List.of(task));
    }

    /**
     * Resolves the id from its resource name through HuanxinUtil, so the lookup needs no generated
     * R constants.
     */
    private static <T extends View> T view(Activity a, String id) {
        return a.findViewById(HuanxinUtil.get().getId(a, id));
    }

    private static String text(Activity a, String id) {
        return ((TextView) view(a, id)).getText().toString();
    }

    /** The last message of the conversation, or of what the app sent: to, then the attributes named. */
    private static String last(EMConversation conversation, String... attributes) {
        // Without a conversation, the messages EMServerSide saw the app send are read instead. The
        // last one is taken, so the list must not be empty, and a missing attribute prints as
        // null. For example, last(null, "key") after a refusal gives "li refuse_meeting".
        List<EMMessage> all = conversation == null ? EMServerSide.sentMessages() : conversation.getAllMessages();
        EMMessage m = all.get(all.size() - 1);
        StringBuilder s = new StringBuilder(m.getTo());
        for (String attribute : attributes) {
            s.append(' ').append(m.getStringAttribute(attribute, null));
        }
        return s.toString();
    }

    private static int tiles(Activity a) {
        return ((RecyclerView) view(a, "rv_list")).getAdapter().getItemCount();
    }

    /**
     * Returns the live pushes array of the backend's im state, pumping host results up to 100
     * times while it is empty. If it never fills, the array comes back empty and the caller's
     * check fails.
     */
    private JsonArray pushes() {
        JsonArray pushes = backend.state.getAsJsonObject("im").getAsJsonArray("pushes");
        for (int i = 0; i < 100 && pushes.isEmpty(); i++) {
            host.results(30);
        }
        return pushes;
    }

    /** li invites zhang into conference conf as VCPresenter does (single: to = zhang; group: to = the group). */
    private static Intent invite(String conf, boolean single) {
        // Builds the join_meeting CMD message as it would arrive from li and delivers it through
        // EMServerSide. It then returns the intent the app starts in response. The single flag
        // switches chatType and the to_user_id and to_username pair between zhang and the group.
        EMMessage cmd = EMMessage.createSendMessage(EMMessage.Type.CMD);
        cmd.addBody(new EMCmdMessageBody("李四邀请你加入视频聊天"));
        cmd.setFrom("li");
        cmd.setTo("zhang");
        String[] attributes = {"key", "join_meeting", "conId", conf, "password", "pw", "chatType", single ? "singleChat" : "groupChat",
            "from_user_id", "li", "from_username", "李四", "to_user_id", single ? "zhang" : "chatgroup1",
            "to_username", single ? "张三" : "项目组", "from_chatId", "u200", "to_chatId", "u100"};
        // The array is read as key/value pairs, so it must keep an even length.
        for (int i = 0; i < attributes.length; i += 2) {
            cmd.setAttribute(attributes[i], attributes[i + 1]);
        }
        EMServerSide.deliver(cmd);
        return CordovaHost.nextStarted();
    }

    @Test
    public void aVideoCallFromASingleChatIsRecordedAndInvitesThePeerThenHangsUp() throws Exception {
        // The plugin's chat action for li starts ChatActivity. Its video button then starts the
        // call screen, which is built from the chat's next started intent.
        host.exec("HuanXinPlugin", "chat", "[{\"type\":1,\"bean\":{\"to_user_id\":\"li\",\"to_username\":\"李四\",\"chatId\":\"u200\"}}]");
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, CordovaHost.nextStarted()).setup().get();
        view(chat, "tv_video").performClick();
        // Set before the call screen is built, so the app already sees the video screen in front
        // while that screen sets itself up.
        onTop(VideoChatActivity.class);
        VideoChatActivity video = Robolectric.buildActivity(VideoChatActivity.class, shadowOf(chat).getNextStartedActivity()).setup().get();

        // The conference the call screen just created. Its first stream is the caller's own
        // publish.
        String conf = EMServerSide.lastConferenceId();
        EMConversation withLi = EMClient.getInstance().chatManager().getConversation("li");
        assertEquals("zhang", EMServerSide.conferenceStreams(conf).get(0).getUsername());
        assertEquals("li 张三发起了视频聊天", last(withLi, "cmd_text"));
        // Two messages have been sent by this point, and the last one is the join_meeting
        // invitation to li with the caller's name.
        assertEquals(2, EMServerSide.sentMessages().size());
        assertEquals("li join_meeting " + conf + " singleChat 张三", last(null, "key", "conId", "chatType", "from_username"));
        String push = pushes().toString();
        // One push entry goes to li's chatId u200, titled with the caller's name, with push_type
        // video and the conference id.
        assertTrue(push, push.matches("\\[\\{\"chatId\":\"u200\",\"title\":\"张三\",\"content\":\"张三邀请你加入视频聊天\".*\"push_type\":\"video\",\"conId\":\"" + conf + "\"}}]"));

        // Switching to voice removes the local stream and switching back publishes it again, which
        // leaves one stream.
        view(video, "ll_switch_voice").performClick();
        assertTrue(EMServerSide.conferenceStreams(conf).isEmpty());
        view(video, "ll_switch_voice").performClick();
        assertEquals(1, EMServerSide.conferenceStreams(conf).size());

        // Hanging up finishes the screen, removes the stream and adds an end-of-call record to the
        // conversation with li.
        view(video, "iv_refuse").performClick();
        assertTrue(video.isFinishing());
        assertTrue(EMServerSide.conferenceStreams(conf).isEmpty());
        assertEquals("li 视频通话结束", last(withLi, "cmd_text"));
    }

    @Test
    public void anInviteeAnswersTheJoinMeetingMessageAndSeesAMemberComeAndGo() throws Exception {
        // A conference with password pw already exists. zhang is invited to it as a non-creator in
        // a single chat.
        String conf = EMServerSide.createConference("pw");
        Intent started = invite(conf, true);
        assertEquals(VideoChatActivity.class.getName(), started.getComponent().getClassName());
        // The intent carries is_creator false, the conference id, the password and isSingle true.
        // The bean is turned around so that zhang is the sender and li the recipient, keeping li's
        // chatId u200 from the invitation.
        assertEquals("false " + conf + " pw true", started.getBooleanExtra("is_creator", true) + " " + started.getStringExtra("confId")
                + " " + started.getStringExtra("password") + " " + started.getBooleanExtra("isSingle", false));
        assertEquals("{\"from_user_id\":\"zhang\",\"from_username\":\"张三\",\"to_user_id\":\"li\",\"to_username\":\"李四\",\"chatId\":\"u200\"}",
                started.getStringExtra("bean"));

        VideoChatActivity video = Robolectric.buildActivity(VideoChatActivity.class, started).setup().get();
        assertEquals("李四", text(video, "tv_nick"));
        // Answering hides the answer button and publishes zhang's stream.
        view(video, "iv_answer").performClick();
        assertEquals(View.GONE, view(video, "iv_answer").getVisibility());
        assertEquals("zhang", EMServerSide.conferenceStreams(conf).get(0).getUsername());

        // A member publishing adds one tile, since the screen's own stream takes none, and a toast
        // naming that member from the stream's extension JSON.
        EMServerSide.publishStream(conf, "li", LI);
        assertEquals(1, tiles(video));
        assertEquals("李四加入会议室", ShadowToast.getTextOfLatestToast());
        // wang, whose extension is empty, comes and goes before li leaves. After both exits no
        // tile remains and the latest toast is li's exit.
        EMServerSide.publishStream(conf, "wang", "");
        EMServerSide.memberExited(conf, "wang");
        EMServerSide.memberExited(conf, "li");
        assertEquals(0, tiles(video));
        assertEquals("李四退出会议室", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void refusingAGroupInvitationTellsTheInviterAndIsRecorded() {
        // A group invitation, whose to_user_id is chatgroup1, shows the inviter's name just as a
        // single one does.
        VideoChatActivity video = Robolectric.buildActivity(VideoChatActivity.class, invite(EMServerSide.createConference("pw"), false)).setup().get();
        assertEquals("李四", text(video, "tv_nick"));

        // Refusing sends refuse_meeting to li and records the refusal in the group conversation
        // rather than in li's.
        view(video, "iv_refuse").performClick();
        assertEquals("li refuse_meeting", last(null, "key"));
        EMConversation group = EMClient.getInstance().chatManager().getConversation("chatgroup1", EMConversation.EMConversationType.GroupChat);
        assertEquals("chatgroup1 已拒绝", last(group, "cmd_text"));
        assertTrue(video.isFinishing());
    }

    @Test
    public void addMemberOffersTheFreePlacesOfFiveAndInvitesTheChosen() {
        // Built directly as creator of a group call with chatId g100, so the screen creates its
        // own conference, read back through lastConferenceId.
        Intent intent = new Intent().putExtra("is_creator", true).putExtra("isSingle", false)
                .putExtra("bean", "{\"from_user_id\":\"zhang\",\"from_username\":\"张三\",\"to_user_id\":\"chatgroup1\",\"chatId\":\"g100\"}");
        VideoChatActivity video = Robolectric.buildActivity(VideoChatActivity.class, intent).setup().get();
        String conf = EMServerSide.lastConferenceId();
        // Four other members join besides the creator.
        for (String user : new String[]{"a", "b", "c", "d"}) {
            EMServerSide.publishStream(conf, user, "{}");
        }
        // With four others present, the picker gets type 5, count 1, the group id and every name
        // already in the call, the creator included.
        video.addMember(null);
        Intent select = shadowOf(video).getNextStartedActivityForResult().intent;
        assertEquals("5 1 g100 [a, b, c, d, zhang]", select.getIntExtra("type", 0) + " " + select.getIntExtra("count", 0) + " "
                + select.getStringExtra("groupId") + " " + select.getStringArrayListExtra("existName"));

        // Returning wang from the picker sends wang a groupChat join_meeting for chatgroup1 and
        // queues a push that carries the chosen name.
        shadowOf(video).receiveResult(select, Activity.RESULT_OK, new Intent().putExtra("list", new String[]{"wang"}).putExtra("name", "王五"));
        assertEquals("wang join_meeting " + conf + " groupChat chatgroup1", last(null, "key", "conId", "chatType", "to_user_id"));
        assertTrue(pushes().get(0).toString().contains("王五"));

        // A fifth other member fills the room. addMember then only toasts and starts no picker.
        EMServerSide.publishStream(conf, "e", "{}");
        video.addMember(null);
        assertEquals("会议室已达到最大人数", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(video).getNextStartedActivityForResult());
    }

    @Test
    public void aVoiceCallOpensTheCallScreenButIsRefusedDuringAVideoCall() throws Exception {
        // With no task list set, an incoming voice call starts VoiceCallActivity with the caller's
        // id, isComingCall true and the bean parsed from the call's extra.
        EMCallSession call = EMServerSide.incomingCall("li", "voice", LI);
        CordovaHost.idle();
        Intent started = CordovaHost.nextStarted();
        assertEquals(VoiceCallActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("li true 李四", started.getStringExtra("username") + " " + started.getBooleanExtra("isComingCall", false)
                + " " + ((ChatParamBean) started.getSerializableExtra("bean")).getFrom_username());
        VoiceCallActivity screen = Robolectric.buildActivity(VoiceCallActivity.class, started).setup().get();
        // answer and hangup move the EMServerSide session from ANSWERED to ENDED.
        screen.answer(null);
        assertEquals(EMCallSession.State.ANSWERED, call.getState());
        screen.hangup(null);
        assertEquals(EMCallSession.State.ENDED, call.getState());

        // With the video screen reported on top, the next voice call starts nothing, ends REJECTED
        // and leaves a refusal record in li's conversation.
        onTop(VideoChatActivity.class);
        call = EMServerSide.incomingCall("li", "voice", LI);
        CordovaHost.idle();
        assertNull(CordovaHost.nextStarted());
        assertEquals(EMCallSession.State.REJECTED, call.getState());
        assertEquals("li 已拒绝", last(EMClient.getInstance().chatManager().getConversation("li"), "cmd_text"));
    }
}
