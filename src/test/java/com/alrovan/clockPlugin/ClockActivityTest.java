/*
 * Robolectric tests of the clock-in screen against a local backend whose JSON state the tests edit
 * before opening the screen. Helpers start the screen with its five extras, bring the network up,
 * and feed location fixes a given distance north of the first configured position. The await
 * helpers repeatedly idle the host until a condition or toast holds, since the screen reacts
 * asynchronously. Each test checks panels, map overlays, toasts, dialogs and the stored clock
 * record.
 */
package com.alrovan.clockPlugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.TextView;
import com.alrovan.backend.BackendServer;
import com.alrovan.clockPlugin.util.MResource;
import com.alrovan.icmp.online.CordovaHost;
import com.baidu.location.LocationServer;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.CircleOptions;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import java.util.function.BooleanSupplier;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ClockActivityTest {
    /**
     * The header value the backend accepts; any other header makes the request fail.
     */
    private static final String KEY = "clock-service-key";
    private static final String[] PERMISSIONS = {Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
    // the first position of data.json: range 200 m
    private static final double LAT = 39.915119, LON = 116.403963;
    /**
     * Permissions are granted on this application in setUp, and refusals later denies them on it.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private BackendServer backend;
    private ActivityController<ClockActivity> controller;

    @Before
    public void setUp() throws Exception {
        // A fresh backend per test, so edits to its state in one test do not reach the next.
        backend = BackendServer.start();
        shadowOf(app).grantPermissions(PERMISSIONS);
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    private JsonObject clock() {
        return backend.state.getAsJsonObject("clock");
    }

    /**
     * Sets the start time of the clock rule in the backend state, which the tests use to choose
     * between a normal and a late clock-in.
     */
    private void rule(String start) {
        clock().getAsJsonObject("rule").addProperty("start", start);
    }

    /**
     * Every call replaces controller, so only the last screen opened is torn down at the end of a
     * test.
     */
    private ClockActivity open(String name, String header) {
        Intent intent = new Intent(app, ClockActivity.class).putExtra("name", name).putExtra("pass", "123456")
                .putExtra("serviceName", "oa").putExtra("baseUrl", backend.baseUrl()).putExtra("header", header);
        controller = Robolectric.buildActivity(ClockActivity.class, intent).setup();
        return controller.get();
    }

    /** The clock screen with its clock info shown. */
    private ClockActivity shown() {
        ClockActivity activity = open("zhangsan", KEY);
        // The first panel becomes visible only after the clock info has loaded, so later steps
        // wait for it.
        await(() -> view(activity, "lin_one").getVisibility() == View.VISIBLE);
        return activity;
    }

    /** The device's network comes up. */
    private void networkUp() {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Calls every network callback the screen registered, as if a network had just become
        // available.
        for (ConnectivityManager.NetworkCallback callback : shadowOf(cm).getNetworkCallbacks()) {
            callback.onAvailable(cm.getActiveNetwork());
        }
    }

    /** A fix d metres north of the first position. */
    private static void fixNorth(double metres) {
        // Metres are turned into latitude through the earth's radius: 150 m is 150/6371000 rad,
        // about 0.00135 degrees north.
        LocationServer.give(LAT + Math.toDegrees(metres / 6371000), LON);
        CordovaHost.idle();
    }

    private static void await(BooleanSupplier condition) {
        // At most 100 rounds of idling and 30 ms sleeps, about 3 s in all, before the assertion
        // decides.
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            CordovaHost.idle();
            CordovaHost.sleep(30);
        }
        assertTrue(condition.getAsBoolean());
    }

    private static void awaitToast(String text) {
        await(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    private static View view(Activity activity, String id) {
        return activity.findViewById(MResource.getIdByName(activity, "id", id));
    }

    private static String text(View root, String id) {
        return ((TextView) root.findViewById(MResource.getIdByName(root.getContext(), "id", id))).getText().toString();
    }

    @Test
    public void jumpStartsTheClockScreenWithTheFiveExtras() {
        CordovaHost host = new CordovaHost();
        // The plugin receives its five arguments as a JSON array, in the same order as the extras
        // checked below.
        host.exec("clockPlugin", "jump", "[\"zhangsan\",\"123456\",\"oa\",\"" + backend.baseUrl() + "\",\"" + KEY + "\"]");
        Intent started = CordovaHost.nextStarted();
        assertEquals(ClockActivity.class.getName(), started.getComponent().getClassName());
        // The five extras are joined into one string, so a single assertion checks both their
        // values and their order.
        assertEquals("zhangsan 123456 oa " + backend.baseUrl() + " " + KEY, started.getStringExtra("name") + " " + started.getStringExtra("pass")
                + " " + started.getStringExtra("serviceName") + " " + started.getStringExtra("baseUrl") + " " + started.getStringExtra("header"));
    }

    @Test
    public void aFixInsideTheRangeClocksInAndUpdatesThePanel() {
        // With a start of 24:00, the clock-in is expected to count as normal rather than late.
        rule("24:00");
        ClockActivity activity = shown();
        networkUp();
        assertEquals("上班打卡", text(activity.getWindow().getDecorView(), "tv_state"));
        BaiduMap map = ((MapView) view(activity, "bmapView")).getMap();
        // Four overlays, with the range circle first and a marker second, both placed at the first
        // position.
        assertEquals(4, map.getOverlays().size());
        CircleOptions circle = (CircleOptions) map.getOverlays().get(0);
        assertEquals(200, circle.radius);
        assertEquals(LAT, circle.center.latitude, 1e-9);
        assertEquals(LON, ((MarkerOptions) map.getOverlays().get(1)).position.longitude, 1e-9);

        // 150 m lies inside the 200 m range, so the in-range panel replaces the map.
        fixNorth(150);
        assertEquals(View.VISIBLE, view(activity, "lin_clock_scope").getVisibility());
        assertEquals(View.GONE, view(activity, "bmapView").getVisibility());
        view(activity, "lin_clock").performClick();
        awaitToast("打卡成功");
        assertEquals(View.GONE, view(activity, "lin_one").getVisibility());
        assertEquals(View.VISIBLE, view(activity, "lin_third").getVisibility());
        assertEquals("上班·正常", text(activity.getWindow().getDecorView(), "tv_third_state"));
        assertTrue(text(activity.getWindow().getDecorView(), "tv_third_time").matches("\\d\\d:\\d\\d"));
        // The backend must store the clock-in status under the user's day record.
        assertEquals("2", clock().getAsJsonObject("days").getAsJsonObject("zhangsan").getAsJsonObject("in").get("clockStatus").getAsString());
        // the login goes in the form body, never in the URL
        for (String request : backend.log) {
            // The second field of each logged request line is its URL, and it must not carry the
            // password.
            assertFalse(request, request.split(" ")[1].contains("password"));
        }
        // closing the screen gives its network request back
        controller.pause().stop().destroy();
        // Destroying the screen must unregister every network callback it added.
        assertTrue(shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).getNetworkCallbacks().isEmpty());
    }

    @Test
    public void lateAsksFirstThenClocksInLate() {
        // A start of 00:00 makes any clock-in time late, so the late dialog is expected first.
        rule("00:00");
        ClockActivity activity = shown();
        networkUp();
        fixNorth(0);
        view(activity, "lin_clock").performClick();
        // Waits until the latest dialog is showing and holds its confirm view, which marks it as
        // the late dialog and not another one.
        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(MResource.getIdByName(activity, "id", "tv_sure")) != null);
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertEquals("你迟到了", text(dialog, "tv_title"));
        assertTrue(text(dialog, "tv_time").matches("\\d\\d:\\d\\d"));
        dialog.findViewById(MResource.getIdByName(activity, "id", "tv_sure")).performClick();
        awaitToast("打卡成功");
        assertEquals("上班·迟到", text(activity.getWindow().getDecorView(), "tv_third_state"));
        // After a late clock-in the update entry in the third panel is hidden.
        assertEquals(View.GONE, view(activity, "tv_third_update").getVisibility());
    }

    @Test
    public void refusals() {
        // the server's msg when clockFlag is not "true"
        open("lisi", KEY);
        awaitToast("用户名或密码错误");
        // a failed request
        open("zhangsan", "wrong-key");
        awaitToast("请求失败");
        // no network, then outside the range
        ClockActivity activity = shown();
        fixNorth(50);
        view(activity, "lin_clock").performClick();
        awaitToast("请检查网络是否连接");
        networkUp();
        // 300 m is outside the 200 m range, so the map stays visible and clocking in is refused.
        fixNorth(300);
        assertEquals(View.VISIBLE, view(activity, "bmapView").getVisibility());
        view(activity, "lin_clock").performClick();
        awaitToast("未在打卡范围内 禁止打卡");
        // GPS off: a dialog whose yes opens the location settings
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        view(activity, "lin_clock").performClick();
        // With GPS off, the click shows a dialog at once, without waiting for a fix.
        AlertDialog gps = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("请前往设置开启GPS定位", ((TextView) gps.findViewById(android.R.id.message)).getText().toString());
        gps.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        CordovaHost.idle();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, CordovaHost.nextStarted().getAction());
        // no coordinates
        clock().add("coordinate", new JsonArray());
        open("zhangsan", KEY);
        awaitToast("没有配置打卡地点 不能打卡");
        // permissions denied: a toast and the screen closes
        shadowOf(app).denyPermissions(PERMISSIONS);
        ClockActivity denied = open("zhangsan", KEY);
        // With permissions denied, the toast and finishing are checked without awaiting, so both
        // must happen during setup.
        assertEquals("请检查权限是否开启", ShadowToast.getTextOfLatestToast());
        assertTrue(denied.isFinishing());
    }

    @Test
    public void zoomFollowsTheDistanceToTheNearestPosition() {
        ClockActivity activity = shown();
        networkUp();
        BaiduMap map = ((MapView) view(activity, "bmapView")).getMap();
        // Distances and expected zooms are paired by index; 100.5 m gives 19 but 101.5 m gives 18,
        // so a step lies between them.
        double[] metres = {0, 15, 100.5, 101.5, 3000000};
        float[] zoom = {22, 21, 19, 18, 4};
        for (int i = 0; i < metres.length; i++) {
            fixNorth(metres[i]);
            // Delta 0 requires the exact zoom value at each distance.
            assertEquals("at " + metres[i] + " m", zoom[i], map.getMapStatus().zoom, 0);
        }
    }
}
