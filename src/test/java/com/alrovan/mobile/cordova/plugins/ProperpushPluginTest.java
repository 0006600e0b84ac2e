package com.alrovan.mobile.cordova.plugins;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Instrumentation;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.webkit.WebView;
import com.alrovan.backend.BackendServer;
import com.alrovan.icmp.online.CordovaHost;
import com.alrovan.icmp.online.MainActivity;
import com.alrovan.mobile.basepush.ProperPushSdk;
import com.alrovan.mobile.basepush.utils.PushSdkUtils;
import com.alrovan.mobile.utils.MyPushUtils;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.huawei.hms.support.api.push.HuaweiPushServer;
import com.xiaomi.mipush.sdk.MiPushServer;
import java.util.List;
import java.util.Map;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class ProperpushPluginTest {
    /**
     * Started afresh before each test and stopped after it, so push bindings never carry over
     * between tests.
     */
    private BackendServer backend;
    /**
     * Left unset by setUp: a test either calls init(), builds a plain host or builds one from the
     * launcher intent that a notification click started.
     */
    private CordovaHost host;
    private Application app;

    @Before
    public void setUp() throws Exception {
        // the push code caches its preferences and SDK in statics: start each test afresh
        for (String field : new String[]{"storeFile", "properPushSdk", "pushMsg"}) {
            ReflectionHelpers.setStaticField(MyPushUtils.class, field, null);
        }
        // ProperPushSdk has a storeFile static of its own, which is cleared as well.
        ReflectionHelpers.setStaticField(ProperPushSdk.class, "storeFile", null);
        backend = BackendServer.start();
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    /**
     * Runs one plugin action with a JSON-array argument string and returns what host.results(3000)
     * gathers for it.
     */
    private String call(String action, String args) {
        host.exec("ProperpushPlugin", action, args);
        return host.results(3000);
    }

    private String init() {
        host = new CordovaHost();
        return call("init", "[{\"xiaomi\":{\"theAppid\":\"2882303761\",\"theAppkey\":\"5171\"},\"appId\":\"icmp\",\"pushUrl\":\"" + backend.baseUrl() + "push/\"}]");
    }

    /** Waits for the push server to hold a binding with key = value. */
    private JsonObject binding(String key, String value) {
        // Up to 100 rounds with a 50 ms sleep each, so about five seconds plus idle time pass
        // before the AssertionError below.
        for (int i = 0; i < 100; i++) {
            // Runs pending main-looper work first, so a binding the plugin posts from a callback
            // can reach the server.
            CordovaHost.idle();
            // Reads the state under the backend object's lock, so the walk does not overlap with
            // code that holds the same lock.
            synchronized (backend) {
                // Each value under devices is one binding; the first whose field key holds value
                // is returned.
                for (Map.Entry<String, JsonElement> d : backend.state.getAsJsonObject("push").getAsJsonObject("devices").entrySet()) {
                    if (value.equals(d.getValue().getAsJsonObject().get(key).getAsString())) {
                        return d.getValue().getAsJsonObject();
                    }
                }
            }
            CordovaHost.sleep(50);
        }
        // The whole backend state goes into the message, to show which bindings did exist.
        throw new AssertionError("no binding with " + key + "=" + value + ": " + backend.state);
    }

    /**
     * Idles first, so JS loads that are still queued on the main looper have happened before the
     * URL is read.
     */
    private String lastJs() {
        CordovaHost.idle();
        return shadowOf((WebView) host.webView.getView()).getLastLoadedUrl();
    }

    @Test
    public void initOnOtherPhonesBindsTheXiaomiToken() {
        assertTrue(init().contains("OK"));
        JsonObject b = binding("push_mode", "xiaomi");
        assertEquals("icmp", b.get("appkey").getAsString());
        assertEquals(PushSdkUtils.getDeviceId(app), b.get("deviceid").getAsString());
        assertFalse(b.get("push_token").getAsString().isEmpty());
        // a missing key is answered as an error
        String refused = call("init", "[{\"appId\":\"icmp\"}]");
        // org.json reports a missing key as "No value for xiaomi", and the plugin answers that
        // message as an error result.
        assertTrue(refused, refused.contains("F09 ProperpushPlugin2 sNo value for xiaomi"));
    }

    @Test
    public void initOnHuaweiPhonesBindsTheHmsToken() {
        // The HUAWEI manufacturer makes init take the HMS token instead of the Xiaomi one.
        ShadowBuild.setManufacturer("HUAWEI");
        init();
        JsonObject b = binding("push_mode", "huawei");
        assertFalse(b.get("push_token").getAsString().isEmpty());
    }

    @Test
    public void bindUseridBindsTheUserAtThePushServer() {
        init();
        // The token is kept so the check below can show that bindUserid keeps the same device
        // binding.
        String token = binding("push_mode", "xiaomi").get("push_token").getAsString();
        // otherInfo is a JSON string nested in the JSON argument, hence the double escaping; the
        // server stores it as the plain string checked below.
        assertTrue(call("bindUserid", "[{\"userid\":\"u1001\",\"otherInfo\":\"{\\\"name\\\":\\\"张三\\\"}\"}]").contains("OK"));
        JsonObject b = binding("userid", "u1001");
        assertEquals("{\"name\":\"张三\"}", b.get("user_other_info").getAsString());
        assertEquals("false", b.get("unbind_other_device").getAsString());
        assertEquals(token, b.get("push_token").getAsString());
    }

    @Test
    public void getDeviceInfoKeepsItsUniqueId() {
        // No init here: getDeviceInfo still answers, with the device id and an empty pushToken.
        host = new CordovaHost();
        String first = call("getDeviceInfo", "[]");
        String id = "\"uniqueId\":\"" + PushSdkUtils.getDeviceId(app) + "\"";
        assertTrue(first, first.contains(id) && first.contains("\"type\":\"android\"") && first.contains("\"pushToken\":\"\""));
        // A second call answers the same uniqueId.
        assertTrue(call("getDeviceInfo", "[]").contains(id));
    }

    @Test
    public void handleSysCmdPushSetsTheBadgeAndShowsItsNotification() throws Exception {
        host = new CordovaHost();
        String push = "[{\"_proper_mpage\":\"badge\",\"_proper_badge\":";
        // A push whose _proper_mpage is not "badge" is not handled. The next call shows that a
        // badge push marked push_type "chat" is not handled either.
        assertTrue(call("handleSysCmdPush", "[{\"_proper_mpage\":\"home\"}]").contains("\"handled\":false"));
        assertTrue(call("handleSysCmdPush", push + "1,\"push_type\":\"chat\"}]").contains("\"handled\":false"));
        NotificationManager manager = app.getSystemService(NotificationManager.class);

        // A badge push with no _proper_badge_type only broadcasts the count (5 here) to
        // MainActivity's badge, and posts no notification.
        assertTrue(call("handleSysCmdPush", push + "5}]").contains("\"handled\":true"));
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        Intent badge = sent.get(sent.size() - 1);
        assertEquals("android.intent.action.BADGE_COUNT_UPDATE", badge.getAction());
        assertEquals(5, badge.getIntExtra("badge_count", -1));
        assertEquals(MainActivity.class.getName(), badge.getStringExtra("badge_count_class_name"));
        assertEquals(0, shadowOf(manager).size());

        // With _proper_badge_type "notification" the push also posts a notification with the given
        // title and content.
        assertTrue(call("handleSysCmdPush", push + "2,\"_proper_badge_type\":\"notification\",\"_proper_title\":\"新消息\",\"_proper_content\":\"您有2条新消息\"}]")
                .contains("\"handled\":true"));
        Notification n = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("新消息", shadowOf(n).getContentTitle());
        assertEquals("您有2条新消息", shadowOf(n).getContentText());
        // Opening the notification starts MainActivity; resuming the host activity then passes the
        // push's customs to JS.
        n.contentIntent.send();
        CordovaHost.idle();
        assertEquals(MainActivity.class.getName(), CordovaHost.nextStarted().getComponent().getClassName());
        new Instrumentation().callActivityOnResume(host.activity);
        String js = lastJs();
        assertTrue(js, js.startsWith("javascript:window.plugins.properpush.openNotificationInAndroidCallback({\"properCustoms\":{"));
        // The text from the first '{' to the last ')' is the callback's argument object, whose
        // properCustoms hold _proper_badge 2.
        assertEquals(2, new JSONObject(js.substring(js.indexOf('{'), js.lastIndexOf(')'))).getJSONObject("properCustoms").getInt("_proper_badge"));
    }

    @Test
    public void openedNotificationsReachJsOnceThroughTheLauncher() {
        // The click comes before any host exists; it starts the launcher, and the host is built
        // from that started intent.
        MiPushServer.notificationClicked(app, "通知", "{\"page\":\"todo\",\"id\":7}");
        CordovaHost.idle();
        host = new CordovaHost(CordovaHost.nextStarted());
        // Only after a plugin call has run does the pending opened content reach JS.
        call("getDeviceInfo", "[]");
        assertEquals("javascript:window.plugins.properpush.openNotificationInAndroidCallback({\"properCustoms\":{\"page\":\"todo\",\"id\":7}});", lastJs());
        // The stored content is emptied once delivered, so the same notification reaches JS only
        // once.
        assertEquals("", MyPushUtils.getCurrentOpenNotificationContent(app));

        // A Huawei open goes through MainActivity as well; the JS receives the customs asserted
        // below once the existing host activity resumes.
        HuaweiPushServer.notificationOpened(app, "[{\"a\":1},{\"a\":3,\"b\":2}]", 0);
        CordovaHost.idle();
        assertEquals(MainActivity.class.getName(), CordovaHost.nextStarted().getComponent().getClassName());
        new Instrumentation().callActivityOnResume(host.activity);
        assertEquals("javascript:window.plugins.properpush.openNotificationInAndroidCallback({\"properCustoms\":{\"a\":3,\"b\":2}});", lastJs());
    }

    @Test
    public void xiaomiChatClickStartsTheLauncherWithTheChatUri() throws Exception {
        // The pushed bean is seen from the sender u2; the opened chat's bean asserted below has
        // its sides swapped, so the local user u1 is the from side.
        String bean = "{\"chatId\":\"c9\",\"from_user_id\":\"u2\",\"from_username\":\"李四\",\"from_headportrait\":\"h2\",\"to_user_id\":\"u1\",\"to_username\":\"张三\",\"to_headportrait\":\"h1\"}";
        JSONObject push = new JSONObject().put("push_type", "chat").put("chatType", "singleChat").put("bean", bean);
        MiPushServer.notificationClicked(app, "李四", push.toString());
        CordovaHost.idle();
        Intent launcher = CordovaHost.nextStarted();
        assertEquals(MainActivity.class.getName(), launcher.getComponent().getClassName());
        Intent chat = Intent.parseUri(launcher.getStringExtra("uri"), Intent.URI_INTENT_SCHEME);
        assertEquals("com.alrovan.icmp.demo.activity.ChatActivity", chat.getComponent().getClassName());
        // A singleChat push opens ChatActivity with type 1.
        assertEquals(1, chat.getIntExtra("type", 0));
        JSONObject sides = new JSONObject(chat.getStringExtra("bean"));
        assertEquals("u1", sides.getString("from_user_id"));
        assertEquals("李四", sides.getString("to_username"));
    }

    @Test
    public void passThroughMessagesReachJsUnlessTheyAreSystemCommands() {
        host = new CordovaHost();
        // One plugin call first, so the plugin has run before the pushed messages arrive.
        call("getDeviceInfo", "[]");
        MiPushServer.passThrough(app, "{\"title\":\"公告\"}");
        assertEquals("javascript:window.plugins.properpush.receiveMessageInAndroidCallback({\"properCustoms\":{\"title\":\"公告\"}});", lastJs());
        // A badge system command is not passed to JS, so the last JS loaded still holds the
        // earlier message.
        HuaweiPushServer.message(app, "{\"_proper_mpage\":\"badge\",\"_proper_badge\":1}");
        assertTrue(lastJs().contains("公告"));
        HuaweiPushServer.message(app, "{\"title\":\"华为\"}");
        assertEquals("javascript:window.plugins.properpush.receiveMessageInAndroidCallback({\"properCustoms\":{\"title\":\"华为\"}});", lastJs());
    }
}
