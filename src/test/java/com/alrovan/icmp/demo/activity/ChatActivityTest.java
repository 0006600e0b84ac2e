/*
 * Covers ChatActivity against a started backend and a logged-in host. It checks opening the screen
 * through the plugin's chat action and sending text, which is stored locally, sent through
 * EMServerSide and pushed by the backend. It also checks forwarding a message when the screen is
 * opened with forward_msg_id, and the screens that the title bar, an @ typed in the input and a
 * long press start, along with how their results are used. CMD call records and EventBus posts are
 * checked as they reach the open chat. open builds the screen from type, bean JSON and an optional
 * forward id without going through the plugin.
 */
package com.alrovan.icmp.demo.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import com.alrovan.backend.BackendServer;
import com.alrovan.icmp.demo.bean.ChatParamBean;
import com.alrovan.icmp.demo.bean.EventBusGroupName;
import com.alrovan.icmp.demo.bean.EventBusReAdd;
import com.alrovan.icmp.demo.huanxinutil.CustomChatRow;
import com.alrovan.icmp.demo.huanxinutil.HuanxinUtil;
import com.alrovan.icmp.online.CordovaHost;
import com.alrovan.plugin.huanxin.HuanXinPluginTest;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMCmdMessageBody;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMServerSide;
import com.hyphenate.chat.EMTextMessageBody;
import de.greenrobot.event.EventBus;
import java.util.List;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ChatActivityTest {
    /**
     * Prefix for comparing the class names of started components.
     */
    private static final String PKG = "com.alrovan.icmp.demo.activity.";
    /**
     * Single-chat bean for li with chatId u200. It has no from fields, so the sender's side comes
     * from the login.
     */
    private static final String LI = "{\"to_user_id\":\"li\",\"to_username\":\"李四\",\"to_headportrait\":\"\",\"chatId\":\"u200\"}";
    /**
     * Group bean. The conversation id is chatgroup1 and the backend group id is g100.
     */
    private static final String GROUP = "{\"to_user_id\":\"chatgroup1\",\"to_username\":\"项目组\",\"chatId\":\"g100\"}";
    private BackendServer backend;
    private CordovaHost host;

    @Before
    public void setUp() throws Exception {
        backend = BackendServer.start();
        host = HuanXinPluginTest.loggedIn(backend);
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    /**
     * In these tests type 1 goes with a single bean and type 2 with a group bean. A null forward
     * id means nothing is forwarded on open.
     */
    private static ChatActivity open(int type, String bean, String forwardMsgId) {
        Intent intent = new Intent().putExtra("type", type).putExtra("bean", bean).putExtra("forward_msg_id", forwardMsgId);
        return Robolectric.buildActivity(ChatActivity.class, intent).setup().get();
    }

    private static <T extends View> T view(Activity a, String id) {
        return a.findViewById(HuanxinUtil.get().getId(a, id));
    }

    /**
     * Types into the input and clicks the send button, as a user would.
     */
    private static void send(ChatActivity chat, String text) {
        ((EditText) view(chat, "et_sendmessage")).setText(text);
        ((TextView) view(chat, "btn_send")).performClick();
    }

    /**
     * Looks up the conversation without a conversation type. The group checks below pass GroupChat
     * explicitly.
     */
    private static List<EMMessage> messages(String id) {
        return EMClient.getInstance().chatManager().getConversation(id).getAllMessages();
    }

    @Test
    public void chatActionOpensTheChatWhereASentTextIsStoredAndPushed() throws Exception {
        // The chat action with type 1 starts ChatActivity, and building that activity makes it the
        // static activityInstance.
        host.exec("HuanXinPlugin", "chat", "[{\"type\":1,\"bean\":" + LI + "}]");
        Intent started = CordovaHost.nextStarted();
        assertEquals(ChatActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(1, started.getIntExtra("type", 0));
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, started).setup().get();
        assertEquals(chat, ChatActivity.activityInstance);

        send(chat, "你好");
        EMMessage sent = messages("li").get(0);
        assertEquals("你好", ((EMTextMessageBody) sent.getBody()).getMessage());
        // from_user_id zhang and from_chatId u100 are not in the bean, so they come from the
        // logged-in account. The recipient's name and chatId come from the bean.
        assertEquals("zhang u100 李四 u200", sent.getStringAttribute("from_user_id") + " " + sent.getStringAttribute("from_chatId")
                + " " + sent.getStringAttribute("to_username") + " " + sent.getStringAttribute("to_chatId"));
        assertEquals(List.of(sent), EMServerSide.sentMessages());
        assertEquals(1, ((ListView) view(chat, "message_list")).getAdapter().getCount());
        // The push is posted later, so host results are pumped up to 100 times until the backend
        // records one.
        for (int i = 0; i < 100 && backend.state.getAsJsonObject("im").getAsJsonArray("pushes").isEmpty(); i++) {
            host.results(30);
        }
        String push = backend.state.getAsJsonObject("im").getAsJsonArray("pushes").get(0).toString();
        // The push goes to the recipient's chatId, is titled with the sender's name, carries the
        // text as content, and is marked singleChat and chat.
        assertTrue(push, push.matches("\\{\"chatId\":\"u200\",\"title\":\"张三\",\"content\":\"你好\",.*\"chatType\":\"singleChat\".*\"push_type\":\"chat\".*"));

        // The addContact action with an empty argument array starts the add-contact screen.
        host.exec("HuanXinPlugin", "addContact", "[]");
        assertEquals(AddContactActivity.class.getName(), CordovaHost.nextStarted().getComponent().getClassName());
    }

    @Test
    public void aForwardedMessageIsSentOnOpenAndALongPressOffersToForward() {
        // A text from li with the body "hi" that the forward is checked against.
        HuanXinPluginTest.deliver("li", "zhang", false);
        String msgId = messages("li").get(0).getMsgId();

        // Opening the group chat with li's message id sends that message into the group
        // conversation at once, as a GroupChat message.
        ChatActivity chat = open(2, GROUP, msgId);
        EMMessage forwarded = EMClient.getInstance().chatManager().getConversation("chatgroup1", EMConversation.EMConversationType.GroupChat).getAllMessages().get(0);
        assertEquals("hi", ((EMTextMessageBody) forwarded.getBody()).getMessage());
        assertEquals(EMMessage.ChatType.GroupChat, forwarded.getChatType());

        ListView list = view(chat, "message_list");
        // A long press on the first row starts the picker with type 4, the forwarded message's id
        // and the bean of the chat it is in.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
        Intent select = shadowOf(chat).getNextStartedActivity();
        assertEquals(PKG + "SelectContactsActivity", select.getComponent().getClassName());
        assertEquals(4, select.getIntExtra("type", 0));
        assertEquals(forwarded.getMsgId(), select.getStringExtra("forward_msg_id"));
        assertEquals("chatgroup1", ((ChatParamBean) select.getSerializableExtra("bean")).getTo_user_id());
    }

    @Test
    public void titleBarAndAtOpenTheirScreensAndTheirResultsAreUsed() {
        ChatActivity chat = open(2, GROUP, null);
        ((EditText) view(chat, "et_sendmessage")).append("@");
        // Typing @ in a group chat starts the member picker for a result, with type 1 and group
        // g100. The returned name is put in the input, which ends as @, the name and a space.
        Intent at = shadowOf(chat).getNextStartedActivityForResult().intent;
        assertEquals(1, at.getIntExtra("type", 0));
        assertEquals("g100", at.getStringExtra("groupId"));
        shadowOf(chat).receiveResult(at, Activity.RESULT_OK, new Intent().putExtra("name", "王五"));
        assertEquals("@王五 ", ((EditText) view(chat, "et_sendmessage")).getText().toString());

        ((TextView) view(chat, "tv_video")).performClick();
        // Video from a group chat starts as creator with isSingle false.
        Intent video = shadowOf(chat).getNextStartedActivity();
        assertEquals(PKG + "VideoChatActivity", video.getComponent().getClassName());
        assertTrue(video.getBooleanExtra("is_creator", false));
        assertFalse(video.getBooleanExtra("isSingle", true));

        ((TextView) view(chat, "tv_details")).performClick();
        // Group details are opened for a result. Neither a result with search_flag nor one with no
        // data finishes the group chat.
        Intent details = shadowOf(chat).getNextStartedActivityForResult().intent;
        assertEquals(PKG + "GroupDetailsActivity", details.getComponent().getClassName());
        assertEquals("g100", details.getStringExtra("groupId"));
        assertEquals("chatgroup1", details.getStringExtra("huanxinId"));
        shadowOf(chat).receiveResult(details, Activity.RESULT_OK, new Intent().putExtra("search_flag", true).putExtra("msgId", "x"));
        assertFalse(chat.isFinishing());
        shadowOf(chat).receiveResult(details, Activity.RESULT_OK, null);
        assertFalse(chat.isFinishing());
        // The same empty result from a single chat's details does finish that chat.
        ChatActivity single = open(1, LI, null);
        ((TextView) view(single, "tv_details")).performClick();
        shadowOf(single).receiveResult(shadowOf(single).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
        assertTrue(single.isFinishing());
    }

    @Test
    public void callRecordsShowThroughTheCustomRowAndRefreshOrRenameReachTheChat() throws Exception {
        // A CMD record saved with cmd_text before the chat opens is drawn by CustomChatRow,
        // showing that text.
        EMMessage record = EMMessage.createSendMessage(EMMessage.Type.CMD);
        record.addBody(new EMCmdMessageBody("NOTIFY_FLAG"));
        record.setTo("li");
        record.setAttribute("cmd_text", "视频通话结束");
        EMClient.getInstance().chatManager().saveMessage(record);

        ChatActivity chat = open(1, LI, null);
        ListView list = view(chat, "message_list");
        CustomChatRow row = (CustomChatRow) list.getAdapter().getView(0, null, list);
        assertEquals("视频通话结束", ((TextView) row.findViewById(HuanxinUtil.get().getId(chat, "content"))).getText().toString());

        // A second CMD message with another action and no cmd_text is listed after the refresh
        // event, but it is not drawn through the custom row.
        EMMessage bare = EMMessage.createSendMessage(EMMessage.Type.CMD);
        bare.addBody(new EMCmdMessageBody("REVOKE_FLAG"));
        bare.setTo("li");
        EMClient.getInstance().chatManager().saveMessage(bare);
        EventBus.getDefault().post(new EventBusReAdd("refresh", null, null));
        assertEquals(2, list.getAdapter().getCount());
        assertFalse(list.getAdapter().getView(1, null, list) instanceof CustomChatRow);

        // A group-name event changes the title of the chat that is open.
        EventBus.getDefault().post(new EventBusGroupName("新名字"));
        assertEquals("新名字", ((TextView) view(chat, "tv_title")).getText().toString());
    }
}
