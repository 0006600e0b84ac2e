package com.alrovan.plugin.huanxin;

import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.webkit.WebView;
import com.alrovan.backend.BackendServer;
import com.alrovan.icmp.demo.activity.ChatActivity;
import com.alrovan.icmp.demo.huanxinutil.Constant;
import com.alrovan.icmp.demo.huanxinutil.HuanxinUtil;
import com.alrovan.icmp.demo.huanxinutil.SharePreferenceUtil;
import com.alrovan.icmp.online.CordovaHost;
import com.alrovan.icmp.online.MainActivity;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMServerSide;
import com.hyphenate.chat.EMTextMessageBody;
import java.util.List;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class HuanXinPluginTest {
    private BackendServer backend;

    @Before
    public void setUp() throws Exception {
        backend = BackendServer.start();
        EMServerSide.reset();
        EMServerSide.registerUser("zhang", "123456");
        Constant.push = false;
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    /** The login JSON as the JS side sends it. */
    public static String loginArgs(BackendServer backend, String username) {
        // baseUrl loses its trailing slash while pushUrl appends "im/push" to the full base URL;
        // the ext's from_user_id is the same username.
        return "[{\"baseUrl\":\"" + backend.baseUrl().replaceAll("/$", "") + "\",\"pushUrl\":\"" + backend.baseUrl() + "im/push\","
                + "\"username\":\"" + username + "\",\"token\":\"t-9\",\"chatId\":\"u100\",\"pushAppId\":\"p1\",\"chatKey\":\"app#key\","
                + "\"ext\":{\"from_user_id\":\"" + username + "\",\"from_username\":\"张三\",\"from_headportrait\":\"\"}}]";
    }

    /** A fresh chat server knowing zhang, who logs in through a new host. */
    public static CordovaHost loggedIn(BackendServer backend) {
        // A reset, so only zhang is known, whatever earlier calls registered.
        EMServerSide.reset();
        EMServerSide.registerUser("zhang", "123456");
        CordovaHost host = new CordovaHost();
        login(host, backend);
        return host;
    }

    /** Logs zhang in through the bridge and waits until the not-disturb groups are known; answers the results. */
    public static String login(CordovaHost host, BackendServer backend) {
        // The storage permissions are granted first, so login does not stop at a permission
        // request as in missingStoragePermissionIsAskedAndTheGrantLogsIn.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(WRITE_EXTERNAL_STORAGE, READ_EXTERNAL_STORAGE);
        host.exec("HuanXinPlugin", "login", loginArgs(backend, "zhang"));
        // Returns the login action's own results followed by those gathered while waiting for the
        // unreadCount callback.
        return host.results(3000) + awaitJs(host, "unreadCount");
    }

    /** Waits until the JS side was told something containing text; answers the results meanwhile. */
    public static String awaitJs(CordovaHost host, String text) {
        StringBuilder results = new StringBuilder();
        // At most 100 rounds of results(50); String.valueOf turns a missing URL into "null". If
        // the text never shows, the loop simply ends without failing.
        for (int i = 0; i < 100 && !String.valueOf(lastJs(host)).contains(text); i++) {
            results.append(host.results(50));
        }
        return results.toString();
    }

    static String lastJs(CordovaHost host) {
        return shadowOf((WebView) host.webView.getView()).getLastLoadedUrl();
    }

    /** The chat server delivers a text from one user to another or to a group. */
    public static void deliver(String from, String to, boolean group) {
        // Single chat unless group is set; the body is always "hi".
        EMMessage message = EMMessage.createSendMessage(EMMessage.Type.TXT);
        message.addBody(new EMTextMessageBody("hi"));
        message.setFrom(from);
        message.setTo(to);
        if (group) {
            message.setChatType(EMMessage.ChatType.GroupChat);
        }
        EMServerSide.deliver(message);
    }

    @Test
    public void loginStoresTheUserThenTellsUnreadCountsWithoutNotDisturbGroups() {
        CordovaHost host = new CordovaHost();
        assertTrue(login(host, backend).contains("HuanXinPlugin1"));
        assertEquals("zhang", EMClient.getInstance().getCurrentUser());
        assertEquals("t-9", SharePreferenceUtil.getStringData(host.activity, "token"));
        assertEquals("zhang", host.activity.getSharedPreferences("COMMON_SP_KEY", 0).getString("from_user_id", ""));
        assertEquals("u100", HuanxinUtil.get().getChatId());
        assertEquals(List.of("chatgroup2"), HuanxinUtil.get().getNotDisturbIds());
        assertTrue(lastJs(host).endsWith("unreadMessageCallback({\"unreadCount\":0})"));

        // Three texts arrive, one of them to chatgroup2; the count is 1 direct plus 1 from
        // chatgroup1, 2 in all.
        deliver("li", "zhang", false);
        deliver("li", "chatgroup1", true);
        deliver("li", "chatgroup2", true);
        CordovaHost.idle();
        assertTrue(lastJs(host), lastJs(host).contains("{\"unreadCount\":2}"));
    }

    @Test
    public void unknownUserIsAnsweredUserNotFoundAndTheGivenPasswordIsUsed() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(WRITE_EXTERNAL_STORAGE, READ_EXTERNAL_STORAGE);
        CordovaHost host = new CordovaHost();
        host.exec("HuanXinPlugin", "login", loginArgs(backend, "nobody"));
        assertTrue(host.results(3000).contains("user_not_found"));
        EMServerSide.registerUser("li", "s3");
        // The password field is inserted before token, and li was registered with "s3", so the
        // login succeeds only if that password is used.
        host.exec("HuanXinPlugin", "login", loginArgs(backend, "li").replace("\"token\"", "\"password\":\"s3\",\"token\""));
        host.results(3000);
        assertEquals("li", EMClient.getInstance().getCurrentUser());
    }

    @Test
    public void missingStoragePermissionIsAskedAndTheGrantLogsIn() {
        CordovaHost host = new CordovaHost();
        host.exec("HuanXinPlugin", "login", loginArgs(backend, "zhang"));
        // No permission was granted, so login asks for both storage permissions and nobody is
        // logged in yet.
        ShadowActivity.PermissionsRequest request = shadowOf(host.activity).getLastRequestedPermission();
        assertEquals(List.of(WRITE_EXTERNAL_STORAGE, READ_EXTERNAL_STORAGE), List.of(request.requestedPermissions));
        assertEquals(null, EMClient.getInstance().getCurrentUser());

        // Granting both permissions through the activity's result callback carries the login
        // through.
        host.activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        assertTrue(host.results(3000).contains("HuanXinPlugin1"));
        assertEquals("zhang", EMClient.getInstance().getCurrentUser());
    }

    @Test
    public void aChatPushThatOpensTheAppIsOpenedAfterLogin() throws Exception {
        // A ChatActivity intent is packed as an intent URI into the "uri" extra, the way a chat
        // push starts MainActivity.
        Intent chat = new Intent().setClassName(RuntimeEnvironment.getApplication(), ChatActivity.class.getName())
                .putExtra("type", 1).putExtra("bean", "{\"to_user_id\":\"li\",\"to_username\":\"李四\",\"chatId\":\"u200\"}");
        String uri = chat.toUri(Intent.URI_INTENT_SCHEME);
        CordovaHost host = new CordovaHost(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("uri", uri));
        assertTrue(Constant.push);
        assertEquals(uri, Constant.uri);

        login(host, backend);
        // The login consumes the pending chat push, clearing the flag.
        assertFalse(Constant.push);
    }
}
