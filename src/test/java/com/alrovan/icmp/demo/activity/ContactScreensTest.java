/*
 * Tests SelectContactsActivity in its several modes, UserInfoActivity, ChatDetailsActivity and
 * ChatFileActivity. Each is built from the intent the app would send, against a started
 * BackendServer whose im JSON holds contacts, friend applications and pushes, with messages going
 * through EMServerSide. Screens that load data later are opened through open, which waits until
 * the screen finishes or its list or name view is filled. Dialogs are confirmed through confirm,
 * which clicks the positive button and returns the message. Some steps change the backend's im
 * JSON in place before a later opening, so the order of steps within a test matters.
 */
package com.alrovan.icmp.demo.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import com.alrovan.backend.BackendServer;
import com.alrovan.icmp.demo.bean.ChatParamBean;
import com.alrovan.icmp.demo.huanxinutil.HuanxinUtil;
import com.alrovan.icmp.online.CordovaHost;
import com.alrovan.plugin.huanxin.HuanXinPluginTest;
import com.allen.library.SuperTextView;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMImageMessageBody;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMNormalFileMessageBody;
import com.hyphenate.chat.EMServerSide;
import com.hyphenate.chat.EMTextMessageBody;
import com.hyphenate.easeui.model.EaseImageCache;
import com.hyphenate.easeui.ui.EaseShowBigImageActivity;
import com.hyphenate.easeui.ui.EaseShowNormalFileActivity;
import com.hyphenate.easeui.widget.EaseTitleBar;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The contact picker, user info, chat details and chat files, from their intents against the stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class ContactScreensTest {
    /**
     * The application the backend should hold once u100 asks u400 to be a friend. It is also added
     * by hand later to set up the already-asked state.
     */
    private static final String ASKED = "{\"toUserId\":\"u400\",\"type\":0,\"fromUserId\":\"u100\"}";
    /**
     * Chat bean from zhang to zhao with chatId u400, passed as a Serializable extra. The user info
     * and chat files screens read zhao's id and name from it.
     */
    private final ChatParamBean zhao = new ChatParamBean("zhang", "张三", "", "zhao", "赵六", "", "u400");
    private BackendServer backend;

    @Before
    public void setUp() throws Exception {
        backend = BackendServer.start();
        HuanXinPluginTest.loggedIn(backend);
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    private JsonObject im() {
        return backend.state.getAsJsonObject("im");
    }

    /**
     * Polls up to 200 rounds of idle plus a 20 ms sleep, about 4 s. It returns without error if
     * the condition never holds, so the assertions that follow catch a timeout.
     */
    private static void await(BooleanSupplier done) {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            CordovaHost.idle();
            CordovaHost.sleep(20);
        }
    }

    /**
     * The picker counts as ready once its ListView has an adapter, and the other screens once
     * tv_name has text. Finishing also ends the wait, for screens that close when their intent is
     * unusable.
     */
    private static <T extends Activity> T open(Class<T> cls, Intent intent) {
        T a = Robolectric.buildActivity(cls, intent).setup().get();
        View shown = view(a, cls == SelectContactsActivity.class ? "list" : "tv_name");
        // The view is fetched once before waiting. Only its adapter or text is polled.
        await(() -> a.isFinishing() || (shown instanceof ListView ? ((ListView) shown).getAdapter() != null : ((TextView) shown).length() > 0));
        return a;
    }

    private static <T extends View> T view(Activity a, String id) {
        return a.findViewById(HuanxinUtil.get().getId(a, id));
    }

    /**
     * Resolves the id with the row's own context, for views inside list or recycler rows.
     */
    private static <T extends View> T view(View v, String id) {
        return v.findViewById(HuanxinUtil.get().getId(v.getContext(), id));
    }

    /**
     * Every picker here is for group g100. type selects the mode and isSingle is passed as given.
     */
    private static Intent picker(int type, boolean isSingle) {
        return new Intent().putExtra("type", type).putExtra("isSingle", isSingle).putExtra("groupId", "g100");
    }

    /**
     * Builds row i from the adapter with no recycled view, so it reflects the current data. A
     * click on this view goes to the row's own listener.
     */
    private static View row(Activity picker, int i) {
        ListView list = view(picker, "list");
        return list.getAdapter().getView(i, null, list);
    }

    /**
     * Row names joined by single spaces, for example "陈七 李四 王五".
     */
    private static String rows(Activity picker) {
        String rows = "";
        for (int i = 0; i < ((ListView) view(picker, "list")).getCount(); i++) {
            rows += ((TextView) view(row(picker, i), "name")).getText() + " ";
        }
        return rows.trim();
    }

    /**
     * Goes through the ListView's item-click listener, unlike a click on a row view.
     */
    private static void clickItem(Activity picker, int i) {
        ((ListView) view(picker, "list")).performItemClick(null, i, i);
    }

    /**
     * Assumes the latest dialog is an AlertDialog. The idle after the click lets the work posted
     * by the button run before anything is checked.
     */
    private static String confirm() {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        CordovaHost.idle();
        return shadowOf(dialog).getMessage().toString();
    }

    @Test
    public void pickerAddsToAGroupOrCallAndPicksWhomToAt() {
        // In type 2 with u200 already in the group, three contacts are listed under letter
        // headers, and the existing member is checked and disabled.
        Activity group = open(SelectContactsActivity.class, picker(2, true).putExtra("existName", new ArrayList<>(List.of("u200"))));
        assertEquals("陈七 李四 王五", rows(group));
        assertEquals("C", ((TextView) view(row(group, 0), "header")).getText().toString());
        CheckBox member = view(row(group, 1), "checkbox");
        assertTrue(member.isChecked() && !member.isEnabled());
        // Clicking the disabled member changes nothing. The result lists u500 then u300, a name
        // string that starts with a space before the two names, and two member entries.
        for (int i : new int[]{1, 0, 2}) {
            row(group, i).performClick();
        }
        ((View) view(group, "btn_confirm")).performClick();
        Intent added = shadowOf(group).getResultIntent();
        assertArrayEquals(new String[]{"u500", "u300"}, added.getStringArrayExtra("list"));
        assertEquals(" 陈七 王五 2", added.getStringExtra("name") + " " + ((ArrayList<?>) added.getSerializableExtra("members")).size());

        // In type 5 with count 1 and li already in the call, one pick is allowed and a second
        // shows the full-room toast. The result carries the user id chen, where the group picker
        // returned u-prefixed ids.
        Activity call = open(SelectContactsActivity.class, picker(5, true).putExtra("count", 1).putExtra("existName", new ArrayList<>(List.of("li"))));
        assertTrue(((CheckBox) view(row(call, 1), "checkbox")).isChecked());
        row(call, 0).performClick();
        row(call, 2).performClick();
        assertEquals("会议室已达到最大人数", ShadowToast.getTextOfLatestToast());
        ((View) view(call, "btn_confirm")).performClick();
        assertArrayEquals(new String[]{"chen"}, shadowOf(call).getResultIntent().getStringArrayExtra("list"));
        // With isSingle false and count 2, the rows are 李四 王五 张三 rather than the contact list
        // shown for isSingle true.
        assertEquals("李四 王五 张三", rows(open(SelectContactsActivity.class, picker(5, false).putExtra("count", 2))));

        // In type 1, an item click returns the member's name and user id at once. The confirm
        // button is relabelled and returns the atall flag.
        Activity at = open(SelectContactsActivity.class, picker(1, false));
        clickItem(at, 1);
        Intent one = shadowOf(at).getResultIntent();
        assertEquals("王五 wang", one.getStringExtra("name") + " " + one.getStringExtra("userId"));
        TextView all = view(at, "btn_confirm");
        assertEquals("所有人", all.getText().toString());
        all.performClick();
        assertEquals("atall", shadowOf(at).getResultIntent().getStringExtra("@flag"));

        // Giving the second of u100's backend contacts a blank remark makes the first row of a new
        // picker fall under the # header.
        im().getAsJsonObject("contacts").getAsJsonArray("u100").get(1).getAsJsonObject().addProperty("remark", " ");
        assertEquals("#", ((TextView) view(row(open(SelectContactsActivity.class, picker(2, true)), 0), "header")).getText().toString());
    }

    /** The chat that the intent opens: type, to_user_id, chatId. */
    private static String target(Intent chat) {
        // Summarises a chat intent from its type and bean JSON. For example, wang's single chat
        // gives "1 wang u300".
        ChatParamBean bean = new Gson().fromJson(chat.getStringExtra("bean"), ChatParamBean.class);
        return chat.getIntExtra("type", 0) + " " + bean.getTo_user_id() + " " + bean.getChatId();
    }

    @Test
    public void aLongPressedMessageIsForwardedToAPersonOrGroupAndShownInThatChat() {
        HuanXinPluginTest.deliver("li", "zhang", false);
        Intent chatLi = new Intent().putExtra("type", 1).putExtra("bean", "{\"to_user_id\":\"li\",\"to_username\":\"李四\",\"chatId\":\"u200\"}");
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, chatLi).setup().get();
        ListView messages = view(chat, "message_list");
        // A long press on li's message opens the forward picker, a type 4 intent reused below.
        messages.getOnItemLongClickListener().onItemLongClick(messages, null, 0, 0);
        Intent forward = shadowOf(chat).getNextStartedActivity();
        Activity people = open(SelectContactsActivity.class, forward);
        clickItem(people, 2);
        // Choosing wang and confirming finishes both the chat and the picker, then opens wang's
        // chat. Building that chat sends the forwarded "hi" there.
        assertEquals("确定转发给 王五 吗？", confirm());
        assertTrue(chat.isFinishing() && people.isFinishing());
        Intent opened = shadowOf(people).getNextStartedActivity();
        assertEquals("1 wang u300", target(opened));
        Robolectric.buildActivity(ChatActivity.class, opened).setup();
        assertEquals("hi", ((EMTextMessageBody) EMClient.getInstance().chatManager().getConversation("wang").getAllMessages().get(0).getBody()).getMessage());

        // The same forward intent again. Switching to groups starts a type 6 picker for a result.
        Activity again = open(SelectContactsActivity.class, forward);
        ((View) view(again, "stv_change_group")).performClick();
        Intent toGroups = shadowOf(again).getNextStartedActivityForResult().intent;
        assertEquals(6, toGroups.getIntExtra("type", 0));
        Activity groups = open(SelectContactsActivity.class, toGroups);
        // Group rows begin with the notice group and then 项目组, and startsWith lets further groups
        // follow.
        assertTrue(rows(groups), rows(groups).startsWith("通知群 项目组"));
        clickItem(groups, 1);
        assertEquals("确定转发给 项目组 吗？", confirm());
        // Forwarding to the group opens its chat with type 2 and sets RESULT_OK. Passing that
        // result back finishes the contact picker too.
        assertEquals("2 chatgroup1 g100", target(shadowOf(groups).getNextStartedActivity()));
        assertEquals(Activity.RESULT_OK, shadowOf(groups).getResultCode());
        shadowOf(again).receiveResult(toGroups, Activity.RESULT_OK, null);
        assertTrue(again.isFinishing());
    }

    /**
     * The first child of the title bar's right layout holds the screen's action: a labelled
     * TextView for a friend or stranger, and something else for the user themself.
     */
    private static View titleRight(Activity info) {
        return ((EaseTitleBar) view(info, "title_bar")).getRightLayout().getChildAt(0);
    }

    @Test
    public void userInfoDeletesAFriendAndItsHistoryAndAsksAStranger() {
        // A message from li is delivered first, so the delete can be seen clearing chat history as
        // well.
        HuanXinPluginTest.deliver("li", "zhang", false);
        Activity friend = open(UserInfoActivity.class, new Intent().putExtra("to_user_id", "u200").putExtra("huanxinId", "li"));
        assertEquals("删除好友", ((TextView) titleRight(friend)).getText().toString());
        titleRight(friend).performClick();
        assertEquals("删除好友同时将删除聊天记录，确定要删除吗？", confirm());
        // Deleting finishes the screen later with RESULT_OK, empties li's conversation and removes
        // u200 from the backend contacts.
        await(friend::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(friend).getResultCode());
        assertTrue(EMClient.getInstance().chatManager().getConversation("li").getAllMessages().isEmpty());
        assertFalse(im().get("contacts").toString().contains("u200"));

        // u400 is not a contact. The sex field shows its default, and the action, once clicked,
        // disables itself after the backend records ASKED as the first application.
        Activity stranger = open(UserInfoActivity.class, new Intent().putExtra("to_user_id", "u400"));
        assertEquals("保密", ((SuperTextView) view(stranger, "st_sex")).getRightString());
        TextView add = (TextView) titleRight(stranger);
        assertEquals("添加好友", add.getText().toString());
        add.performClick();
        await(() -> !add.isEnabled());
        assertEquals(JsonParser.parseString(ASKED), im().getAsJsonArray("applications").get(0));
        // asked already (status 1): an empty action; myself (4): none; no id: closed
        assertEquals("", ((TextView) titleRight(open(UserInfoActivity.class, new Intent().putExtra("to_user_id", "u400")))).getText().toString());
        assertFalse(titleRight(open(UserInfoActivity.class, new Intent().putExtra("to_user_id", "u100"))) instanceof TextView);
        assertTrue(open(UserInfoActivity.class, new Intent()).isFinishing());
    }

    /**
     * Opens chat details for zhao with the given type and returns the action button's text.
     */
    private String label(int type) {
        return ((TextView) view(open(ChatDetailsActivity.class, new Intent().putExtra("type", type).putExtra("bean", zhao)), "btn_state")).getText().toString();
    }

    @Test
    public void chatDetailsLabelByTypeAndStatusAndPassResultsBack() {
        // With no application recorded, details of type 2 offer to add a friend.
        Activity details = open(ChatDetailsActivity.class, new Intent().putExtra("type", 2).putExtra("bean", zhao));
        assertEquals("添加好友", ((TextView) view(details, "btn_state")).getText().toString());
        ((View) view(details, "rl_head")).performClick();
        // Clicking the head opens user info for a result. A RESULT_OK from it finishes details
        // with RESULT_OK as well.
        Intent info = shadowOf(details).getNextStartedActivityForResult().intent;
        // the bean is shown at once, not fetched
        assertEquals("赵六", ((TextView) view(Robolectric.buildActivity(UserInfoActivity.class, info).setup().get(), "tv_name")).getText().toString());
        shadowOf(details).receiveResult(info, Activity.RESULT_OK, null);
        assertTrue(details.isFinishing() && shadowOf(details).getResultCode() == Activity.RESULT_OK);

        ((View) view(details, "st_file")).performClick();
        // The file entry opens chat files for zhao.
        assertEquals("zhao", shadowOf(details).getNextStartedActivity().getStringExtra("to_user_id"));
        HuanXinPluginTest.deliver("zhao", "zhang", false);
        ((View) view(details, "st_clear")).performClick();
        // A message from zhao is delivered first, so confirming the clear visibly empties that
        // conversation and shows a toast.
        confirm();
        assertEquals("消息已清空", ShadowToast.getTextOfLatestToast());
        assertTrue(EMClient.getInstance().chatManager().getConversation("zhao").getAllMessages().isEmpty());

        // With ASKED added to the backend's applications, the label differs between type 2 and
        // type 1, so it depends on the type as well as the application records.
        im().getAsJsonArray("applications").add(JsonParser.parseString(ASKED));
        assertEquals("删除好友 发消息", label(2) + " " + label(1));
        // With no type, search starts message search for a result with zhao's id as groupId. The
        // returned msgId is passed back with search_flag set, the pair ChatActivity reads from
        // details.
        ChatDetailsActivity search = open(ChatDetailsActivity.class, new Intent().putExtra("bean", zhao));
        search.search(null);
        Intent searching = shadowOf(search).getNextStartedActivityForResult().intent;
        assertEquals("zhao", searching.getStringExtra("groupId"));
        shadowOf(search).receiveResult(searching, Activity.RESULT_OK, new Intent().putExtra("msgId", "m7"));
        Intent result = shadowOf(search).getResultIntent();
        assertTrue(result.getBooleanExtra("search_flag", false) && "m7".equals(result.getStringExtra("msgId")));
    }

    /**
     * Builds an image or file message for the file. A received one is delivered from li and a sent
     * one is saved locally to li, both with from_username set.
     */
    private static EMMessage file(File file, boolean image, boolean received) {
        EMMessage m = EMMessage.createSendMessage(image ? EMMessage.Type.IMAGE : EMMessage.Type.FILE);
        m.addBody(image ? new EMImageMessageBody(file) : new EMNormalFileMessageBody(file));
        m.setAttribute("from_username", "李四");
        m.setFrom(received ? "li" : "zhang");
        m.setTo(received ? "zhang" : "li");
        if (received) {
            EMServerSide.deliver(m);
        } else {
            EMClient.getInstance().chatManager().saveMessage(m);
        }
        return m;
    }

    /**
     * Binds row i into a new holder and clicks its item, returning the intent the screen started,
     * or null if none.
     */
    private static Intent clickRow(Activity files, RecyclerView list, int i) {
        RecyclerView.ViewHolder holder = list.getAdapter().createViewHolder(list, 0);
        list.getAdapter().bindViewHolder(holder, i);
        ((View) view(holder.itemView, "st_item")).performClick();
        return shadowOf(files).getNextStartedActivity();
    }

    /**
     * Search runs on the editor action, not on a text change.
     */
    private static void search(EditText et, String text) {
        et.setText(text);
        et.onEditorAction(EditorInfo.IME_ACTION_SEND);
    }

    @Test
    public void chatFilesFilterByNameAndOpenOrDownloadWithReadAcks() throws Exception {
        // report.txt and photo.png exist on disk, while plan.pdf and lost.png do not.
        File dir = Files.createTempDirectory("files").toFile();
        File report = new File(dir, "report.txt");
        File photo = new File(dir, "photo.png");
        Files.write(report.toPath(), new byte[]{1});
        Files.write(photo.toPath(), new byte[]{1});
        // The text message from li is also in the conversation but stays out of the four file
        // rows.
        HuanXinPluginTest.deliver("li", "zhang", false);
        EMMessage received = file(report, false, true);
        file(new File(dir, "plan.pdf"), false, false);
        file(photo, true, true);
        EMMessage lost = file(new File(dir, "lost.png"), true, true);

        ChatFileActivity files = Robolectric.buildActivity(ChatFileActivity.class, new Intent().putExtra("to_user_id", "li")).setup().get();
        RecyclerView list = view(files, "rv_list");
        EditText et = view(files, "et_search");
        assertEquals(4, list.getAdapter().getItemCount());
        search(et, "plan");
        assertEquals(1, list.getAdapter().getItemCount());
        search(et, "xyz");
        TextView empty = view(files, "tv_no_result");
        assertTrue(empty.getVisibility() == View.VISIBLE && list.getVisibility() == View.GONE);
        search(et, "");
        assertEquals(View.VISIBLE, list.getVisibility());

        // Rows follow the order the messages were added. The received, present report opens with
        // ACTION_VIEW on its path and acks its message, and the sent, missing plan opens the
        // normal-file screen.
        Intent opened = clickRow(files, list, 0);
        assertEquals(Intent.ACTION_VIEW + " " + report.getPath(), opened.getAction() + " " + opened.getData().getPath());
        assertTrue(received.isAcked());
        assertEquals(EaseShowNormalFileActivity.class.getName(), clickRow(files, list, 1).getComponent().getClassName());
        // The present photo opens the big-image screen on its uri. The missing lost.png passes its
        // message id and local path instead.
        Intent big = clickRow(files, list, 2);
        assertEquals(EaseShowBigImageActivity.class.getName(), big.getComponent().getClassName());
        assertEquals(photo.getPath(), ((Uri) big.getParcelableExtra("uri")).getPath());
        Intent get = clickRow(files, list, 3);
        assertEquals(lost.getMsgId() + " " + dir + "/lost.png", get.getStringExtra("messageId") + " " + get.getStringExtra("localUrl"));
    }

    @Test
    public void aReusedRowShowsNoThumbnailOfAnEarlierRow() throws Exception {
        // Each image gets a 4x4 PNG thumbnail named with a th prefix beside it. c's thumbnail is
        // then deleted, so c has none.
        File dir = Files.createTempDirectory("th").toFile();
        for (String name : new String[]{"a", "b", "c"}) {
            try (FileOutputStream out = new FileOutputStream(new File(dir, "th" + name))) {
                Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            file(new File(dir, name), true, true);
        }
        // Deleted after the messages are made, before the file screen is built.
        new File(dir, "thc").delete();
        RecyclerView list = view(Robolectric.buildActivity(ChatFileActivity.class, new Intent().putExtra("to_user_id", "li")).setup().get(), "rv_list");
        // One holder is bound in turn to rows 0, 1 and 2, as a recycled row would be.
        RecyclerView.ViewHolder row = list.getAdapter().createViewHolder(list, 0);
        list.getAdapter().bindViewHolder(row, 0);
        // a's thumbnail must be in the cache before rebinding.
        await(() -> EaseImageCache.getInstance().get(dir + "/tha") != null);
        // b's decode ends after the row shows c, whose thumbnail is missing
        list.getAdapter().bindViewHolder(row, 1);
        list.getAdapter().bindViewHolder(row, 2);
        await(() -> EaseImageCache.getInstance().get(dir + "/thb") != null);
        // Once b's late decode has finished, the row now showing c must have no icon.
        assertNull(((SuperTextView) view(row.itemView, "st_item")).getLeftIconIV().getDrawable());
    }
}
