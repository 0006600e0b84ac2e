/*
 * Drives the group details screen under Robolectric against a local BackendServer whose JSON state
 * holds the IM groups. Each test opens ChatActivity for a group, clicks its details button, and
 * opens GroupDetailsActivity from the captured intent. It then clicks views found by resource name
 * and checks both the screen and the server's state. Every opened controller is kept so tearDown
 * can destroy it before the server stops. settle() follows each action that may reach the server,
 * so later checks see the requests it made and their effects.
 */
package com.alrovan.icmp.demo.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;
import com.allen.library.SuperTextView;
import com.alrovan.backend.BackendServer;
import com.alrovan.icmp.demo.huanxinutil.HuanxinUtil;
import com.alrovan.icmp.online.CordovaHost;
import com.alrovan.plugin.huanxin.HuanXinPluginTest;
import com.google.gson.JsonObject;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMServerSide;
import com.hyphenate.easeui.domain.EaseUser;
import com.hyphenate.easeui.widget.EaseSwitchButton;
import com.hyphenate.easeui.widget.EaseTitleBar;
import java.util.ArrayList;
import java.util.List;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The group jobs from GroupDetailsActivity's intent (as the group chat's title bar sends it) against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class GroupDetailsActivityTest {
    /**
     * Started anew for each test; tests read and change its state JSON directly to arrange data
     * and to check results.
     */
    private BackendServer backend;
    /**
     * Controllers of every activity opened through open(), destroyed in tearDown so no activity
     * outlives its test.
     */
    private final List<ActivityController<?>> opened = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        backend = BackendServer.start();
        // Logs the IM client in against this server before any screen opens; the HuanxinUtil
        // singleton's member map is then cleared so entries from an earlier test do not carry
        // over.
        HuanXinPluginTest.loggedIn(backend);
        HuanxinUtil.get().getGroupMemberMap().clear();
    }

    @After
    public void tearDown() {
        // Activities are destroyed first, while the server still runs.
        opened.forEach(ActivityController::destroy);
        backend.stop();
    }

    /**
     * Records the controller for teardown, runs the activity through setup(), then settles so its
     * first server calls are done before the test inspects it.
     */
    private <T extends Activity> T open(Class<T> cls, Intent intent) {
        ActivityController<T> c = Robolectric.buildActivity(cls, intent);
        opened.add(c);
        T a = c.setup().get();
        settle();
        return a;
    }

    /** The chat of the server's group id and the details its title bar opens (zhang owns g100 and the organization's g300, li g200). */
    private Activity[] chatAndDetails(String id) {
        // The chat intent is type 2 with a JSON bean built from the server record: to_user_id is
        // the group's groupId, to_username its groupName, chatId the id passed in.
        JsonObject g = group(id);
        ChatActivity chat = open(ChatActivity.class, new Intent().putExtra("type", 2).putExtra("bean", "{\"to_user_id\":\""
                + g.get("groupId").getAsString() + "\",\"to_username\":\"" + g.get("groupName").getAsString() + "\",\"chatId\":\"" + id + "\"}"));
        // The details button starts GroupDetailsActivity for a result; that intent is reused
        // unchanged to open the details screen.
        view(chat, "tv_details").performClick();
        Intent details = shadowOf(chat).getNextStartedActivityForResult().intent;
        // Cleared so later started-activity checks on the chat do not see this launch.
        shadowOf(chat).clearNextStartedActivities();
        // Index 0 is the chat, index 1 the details screen; tests that pass a result back to the
        // chat need both.
        return new Activity[]{chat, open(GroupDetailsActivity.class, details)};
    }

    private Activity details(String id) {
        return chatAndDetails(id)[1];
    }

    /** Runs the main looper until the backend hears nothing new for a while. */
    private void settle() {
        // Each round idles the main looper ten times with 20 ms pauses, about 200 ms. Rounds
        // repeat while the server's request log grew during the round, and a round with no new
        // request ends the wait.
        int n;
        do {
            n = backend.log.size();
            for (int i = 0; i < 10; i++) {
                CordovaHost.idle();
                CordovaHost.sleep(20);
            }
        } while (n != backend.log.size());
    }

    private static <T extends View> T view(Activity a, String id) {
        // The id name is resolved at run time through HuanxinUtil.getId, so views are found by
        // resource name string.
        return a.findViewById(HuanxinUtil.get().getId(a, id));
    }

    private static View in(View v, String id) {
        return v.findViewById(HuanxinUtil.get().getId(v.getContext(), id));
    }

    private static View cell(Activity a, int i) {
        GridView grid = view(a, "gridview");
        // Builds a new view for position i from the grid's adapter, with no recycled view; clicks
        // on it reach the listeners the adapter attaches.
        return grid.getAdapter().getView(i, null, grid);
    }

    private static int cells(Activity a) {
        return ((GridView) view(a, "gridview")).getAdapter().getCount();
    }

    /** The names in the member cells (all but the last cell). */
    private static String names(Activity a) {
        List<String> names = new ArrayList<>();
        // Stops one short of the count because the final cell is the all-members cell; with three
        // members cells() is 4 and three names are joined.
        for (int i = 0; i < cells(a) - 1; i++) {
            names.add(((TextView) in(cell(a, i), "tv_name")).getText().toString());
        }
        return String.join(" ", names);
    }

    private static int vis(Activity a, String id) {
        return view(a, id).getVisibility();
    }

    private static void pass(Activity to, Intent request, Activity from) {
        // Hands from's result code and result intent to to's onActivityResult as the reply to
        // request, as the framework would when from finishes.
        shadowOf(to).receiveResult(request, shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
    }

    private void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
    }

    private JsonObject group(String id) {
        // Scans im.groups by id and returns null when absent, which the dismiss test uses to see a
        // group deleted.
        for (var g : backend.state.getAsJsonObject("im").getAsJsonArray("groups")) {
            if (g.getAsJsonObject().get("id").getAsString().equals(id)) {
                return g.getAsJsonObject();
            }
        }
        return null;
    }

    private String memberIds(String id) {
        // Replaces each member object by its id, e.g.
        // [{"memberId":"u100",...},{"memberId":"u300",...}] becomes [u100,u300]. The pattern needs
        // memberId as each object's first key and no nested object inside it.
        return group(id).get("members").toString().replaceAll("\\{\"memberId\":\"(\\w+)\"[^}]*}", "$1");
    }

    /** The all-members screen that the grid's last cell opens. */
    private AllGroupMemberActivity allMembers(Activity details) {
        // tv_all is clicked on a freshly built view of the last cell, and the intent it starts
        // opens AllGroupMemberActivity.
        in(cell(details, cells(details) - 1), "tv_all").performClick();
        return open(AllGroupMemberActivity.class, shadowOf(details).getNextStartedActivity());
    }

    /** Swipes the row to the left as a finger would; answers how far its menu opened. */
    private static int swipe(AllGroupMemberActivity all, int row) {
        // Sends down at x 600, moves to 400 and 100, then up at 100, all at y 10: a 500 px
        // leftward drag on the row's attached child. Its scrollX afterwards is 0 if no menu opened
        // and positive if the delete menu slid out.
        View v = ((RecyclerView) view(all, "rv_list")).getChildAt(row);
        int[][] moves = {{MotionEvent.ACTION_DOWN, 600}, {MotionEvent.ACTION_MOVE, 400}, {MotionEvent.ACTION_MOVE, 100}, {MotionEvent.ACTION_UP, 100}};
        for (int[] m : moves) {
            v.dispatchTouchEvent(MotionEvent.obtain(0, 0, m[0], m[1], 10, 0));
        }
        return v.getScrollX();
    }

    @Test
    public void gridShowsTheMembersTheOwnerSeesDismissAndMembersFilesAndAllOpen() {
        Activity details = details("g100");
        assertEquals("张三 李四 王五", names(details));
        assertEquals(View.VISIBLE, vis(details, "btn_exitdel_grp"));
        assertEquals(View.GONE, vis(details, "btn_exit_grp"));
        assertEquals(View.VISIBLE, ((EaseTitleBar) view(details, "title_bar")).getRightImage().getVisibility());

        // The second member's avatar must open UserInfoActivity with u200 and IM name li; shared
        // files must open ChatFileActivity for chatgroup1.
        in(cell(details, 1), "button_avatar").performClick();
        Intent info = shadowOf(details).getNextStartedActivity();
        view(details, "st_share_files").performClick();
        Intent files = shadowOf(details).getNextStartedActivity();
        assertEquals(UserInfoActivity.class.getName() + " u200 li " + ChatFileActivity.class.getName() + " chatgroup1",
                info.getComponent().getClassName() + " " + info.getStringExtra("to_user_id") + " " + info.getStringExtra("huanxinId")
                + " " + files.getComponent().getClassName() + " " + files.getStringExtra("to_user_id"));
        // The all-members list holds the same three members.
        assertEquals(3, ((RecyclerView) view(allMembers(details), "rv_list")).getAdapter().getItemCount());
    }

    @Test
    public void gridShowsAtMost14MembersAndTheAllCell() {
        // Seventeen copies of the third member with new remarks make twenty members. The grid caps
        // at 14 member cells plus the all cell, so there are 15 cells and the last copy shown is
        // 成员10 (3 + 11 = 14).
        var members = group("g100").getAsJsonArray("members");
        for (int i = 0; i < 17; i++) {
            JsonObject m = members.get(2).getAsJsonObject().deepCopy();
            m.addProperty("remark", "成员" + i);
            members.add(m);
        }
        Activity details = details("g100");
        assertEquals(15, cells(details));
        assertTrue(names(details).endsWith("王五 成员0 成员1 成员2 成员3 成员4 成员5 成员6 成员7 成员8 成员9 成员10"));
        assertEquals(View.VISIBLE, in(cell(details, 14), "rl_all").getVisibility());
    }

    @Test
    public void theOwnerSwipesAnotherMemberAwayButNotHimselfNorAMember() {
        Activity details = details("g100");
        AllGroupMemberActivity all = allMembers(details);
        // Row 0, the owner, stays closed; row 1 opens.
        assertEquals(0, swipe(all, 0));
        assertTrue(swipe(all, 1) > 0);
        // Deleting row 1 after confirming removes u200 on the server and from the details grid
        // alike.
        in(((RecyclerView) view(all, "rv_list")).getChildAt(1), "tv_delete").performClick();
        confirm();
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
        assertEquals("[u100,u300]", memberIds("g100"));
        assertEquals("张三 王五", names(details));

        // In g200 the logged-in user is a plain member, so neither row opens.
        AllGroupMemberActivity asMember = allMembers(details("g200"));
        assertEquals(0, swipe(asMember, 0) + swipe(asMember, 1));
    }

    @Test
    public void anOrganizationGroupHasNoAddButtonAndItsMembersCannotBeRemoved() {
        Activity details = details("g300");
        EaseTitleBar title = view(details, "title_bar");
        // The add icon is invisible and tapping its layout starts nothing, yet dismiss is still
        // offered and rows cannot be swiped open.
        assertEquals(View.INVISIBLE, title.getRightImage().getVisibility());
        title.getRightLayout().performClick();
        assertEquals(null, shadowOf(details).getNextStartedActivity());
        assertEquals(View.VISIBLE, vis(details, "btn_exitdel_grp"));
        assertEquals(0, swipe(allMembers(details), 1));
    }

    @Test
    public void renameRefusesEmptyBlankAndUnchangedNamesThenSavesAndShowsTheNewOne() {
        Activity[] open = chatAndDetails("g100");
        Activity details = open[1];
        // Each pair is the name typed and the toast expected. The first three must be refused with
        // no PUT reaching the server, 项目组 because it equals the current name; the last has no
        // toast and is saved.
        String[][] names = {{"", "群名不能为空"}, {"   ", "群名不能为空"}, {"项目组", "两次群名不要相同"}, {"项目一组", null}};
        for (String[] name : names) {
            view(details, "st_change_group_name").performClick();
            CordovaHost.idle();
            // The rename dialog is a fragment tagged "a"; idling first lets its commit run so the
            // lookup finds it.
            View dialog = details.getFragmentManager().findFragmentByTag("a").getView();
            ((EditText) in(dialog, "et_name")).setText(name[0]);
            in(dialog, "tv_confirm").performClick();
            settle();
            if (name[1] != null) {
                assertEquals(name[1], ShadowToast.getTextOfLatestToast());
                assertFalse(backend.log.toString().contains("PUT"));
            }
        }
        // The saved name shows on the server, in the details row and in the chat's title.
        assertEquals("项目一组", group("g100").get("groupName").getAsString());
        assertEquals("项目一组", ((SuperTextView) view(details, "st_change_group_name")).getRightString());
        assertEquals("项目一组", ((TextView) view(open[0], "tv_title")).getText().toString());

        // Going back and passing the result to the chat must leave the chat open, unlike exit or
        // dismiss.
        details.onBackPressed();
        pass(open[0], details.getIntent(), details);
        assertFalse(open[0].isFinishing());
    }

    @Test
    public void notDisturbSwitchChangesTheServerAndTheNotDisturbList() {
        Activity details = details("g100");
        view(details, "rl_switch_block_groupmsg").performClick();
        settle();
        // The first click turns the switch on, sets notification false on the group and its first
        // member, and adds chatgroup1 beside chatgroup2 in the local not-disturb list. The second
        // click restores true and removes it.
        assertTrue(((EaseSwitchButton) view(details, "switch_btn")).isSwitchOpen());
        assertEquals("false false [chatgroup1, chatgroup2]", group("g100").get("notification") + " " + group("g100")
                .getAsJsonArray("members").get(0).getAsJsonObject().get("notification") + " " + HuanxinUtil.get().getNotDisturbIds());

        view(details, "rl_switch_block_groupmsg").performClick();
        settle();
        assertEquals("true [chatgroup2]", group("g100").get("notification") + " " + HuanxinUtil.get().getNotDisturbIds());
    }

    @Test
    public void clearHistoryEmptiesTheGroupConversationAndTheChat() {
        // One message from li is delivered before the chat opens, so its list starts with one row.
        HuanXinPluginTest.deliver("li", "chatgroup1", true);
        Activity[] open = chatAndDetails("g100");
        ListView messages = view(open[0], "message_list");
        assertEquals(1, messages.getAdapter().getCount());
        view(open[1], "clear_all_history").performClick();
        confirm();
        // Both the stored conversation and the open chat's list must be empty, while the details
        // screen stays open.
        assertEquals(0, EMClient.getInstance().chatManager().getConversation("chatgroup1").getAllMessages().size() + messages.getAdapter().getCount());
        assertEquals("消息已清空", ShadowToast.getTextOfLatestToast());
        assertFalse(open[1].isFinishing());
    }

    @Test
    public void pickedContactsAreAddedToTheGroupAndShown() {
        Activity details = details("g100");
        ((EaseTitleBar) view(details, "title_bar")).getRightLayout().performClick();
        Intent pick = shadowOf(details).getNextStartedActivityForResult().intent;
        // The add button starts SelectContactsActivity in mode 2 with the current member ids as
        // existName; a result picking u400 as 赵六 is then fed back.
        assertEquals(SelectContactsActivity.class.getName() + " 2", pick.getComponent().getClassName() + " " + pick.getIntExtra("type", 0));
        assertEquals(List.of("u100", "u200", "u300"), pick.getStringArrayListExtra("existName"));
        EaseUser zhao = new EaseUser("u400");
        zhao.setNickname("赵六");
        shadowOf(details).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("list", new String[]{"u400"})
                .putExtra("name", " 赵六").putExtra("members", new ArrayList<>(List.of(zhao))));
        settle();
        // Server and grid both gain the picked contact at the end.
        assertEquals("[u100,u200,u300,u400]", memberIds("g100"));
        assertEquals("张三 李四 王五 赵六", names(details));
    }

    @Test
    public void aMemberExitsAndTheOwnerDismissesClosingScreenAndChat() {
        Activity[] open = chatAndDetails("g200");
        assertEquals(View.GONE, vis(open[1], "btn_exitdel_grp"));
        view(open[1], "btn_exit_grp").performClick();
        confirm();
        // Exiting g200 leaves only u200, sets RESULT_OK and finishes both details and chat; the
        // owner's dismiss instead deletes g100 on the server.
        assertEquals("[u200]", memberIds("g200"));
        assertEquals(Activity.RESULT_OK, shadowOf(open[1]).getResultCode());
        assertTrue(open[1].isFinishing() && open[0].isFinishing());

        Activity owner = details("g100");
        view(owner, "btn_exitdel_grp").performClick();
        confirm();
        assertEquals(null, group("g100"));
        assertTrue(owner.isFinishing());
    }

    @Test
    public void aMessageFoundBySearchIsShownInTheChat() {
        // Three group texts from li are delivered before the chat opens; only the second contains
        // both 开会 and 二楼, so its id is the one expected back.
        for (String text : new String[]{"明天开会", "下午开会在二楼", "好的"}) {
            EMMessage m = EMMessage.createTxtSendMessage(text, "chatgroup1");
            m.setFrom("li");
            m.setChatType(EMMessage.ChatType.GroupChat);
            EMServerSide.deliver(m);
        }
        String wanted = EMClient.getInstance().chatManager().getConversation("chatgroup1").getAllMessages().get(1).getMsgId();
        Activity[] open = chatAndDetails("g100");
        view(open[1], "st_search_meessage").performClick();
        var search = shadowOf(open[1]).getNextStartedActivityForResult();
        // Search starts with request code 414 and the group's IM id.
        assertEquals("414 chatgroup1", search.requestCode + " " + search.intent.getStringExtra("groupId"));
        Activity found = open(GroupSearchMessageActivity.class, search.intent);
        ((EditText) view(found, "et_search")).setText("开会 二楼");
        ListView list = view(found, "list");
        assertEquals(1, list.getAdapter().getCount());
        list.performItemClick(null, 0, 0);
        assertEquals(wanted, shadowOf(found).getResultIntent().getStringExtra("msgId"));

        // Details finishes on receiving the search result, then the chat receives details' result
        // and selects position 1, the found message.
        pass(open[1], search.intent, found);
        assertTrue(open[1].isFinishing());
        pass(open[0], open[1].getIntent(), open[1]);
        assertFalse(open[0].isFinishing());
        assertEquals(1, ((ListView) view(open[0], "message_list")).getSelectedItemPosition());
    }
}
