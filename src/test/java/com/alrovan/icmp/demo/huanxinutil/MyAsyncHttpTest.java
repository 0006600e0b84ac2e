/*
 * Checks MyAsyncHttp against a local BackendServer, with a token stored in shared preferences.
 * Every request reports through a JsonCallback whose calls are recorded as strings in arrival
 * order, and tests poll the main looper until enough calls arrive.
 */
package com.alrovan.icmp.demo.huanxinutil;

import static org.junit.Assert.assertEquals;

import com.alrovan.backend.BackendServer;
import com.alrovan.icmp.online.CordovaHost;
import java.util.ArrayList;
import java.util.List;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MyAsyncHttpTest {
    private BackendServer backend;
    /**
     * Each callback appends one entry; tests clear it between requests.
     */
    private final List<String> calls = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        backend = BackendServer.start();
        // The value the echo route must see in the token header.
        SharePreferenceUtil.setStringData(RuntimeEnvironment.getApplication(), "token", "t-1");
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    private JsonCallback recorder() {
        return new JsonCallback() {
            public void onBefore(int what) { calls.add("before " + what); }
            public void onAfter(int what) { calls.add("after " + what); }
            public void onResponse(String response, int what) { calls.add("response " + response); }
            public void onError(Exception e, int what) { calls.add("error " + e.getMessage()); }
        };
    }

    private void await(int count) {
        // Polls up to 100 times at 30 ms, about 3 s, returning once count calls are recorded; a
        // timeout fails only through the assertion that follows.
        for (int i = 0; i < 100 && calls.size() < count; i++) {
            CordovaHost.idle();
            CordovaHost.sleep(30);
        }
    }

    @Test
    public void callbacksComeInOrderWithTheTokenAndAnHttpErrorIsAnError() {
        // Echoing the token header proves it was sent. The second request hits an unrouted path,
        // and its 404 must arrive as onError between onBefore and onAfter.
        backend.route("GET", "/echo", r -> r.header("token"));
        MyAsyncHttp.get(RuntimeEnvironment.getApplication(), backend.baseUrl() + "echo", 100, recorder());
        await(3);
        assertEquals(List.of("before 100", "response t-1", "after 100"), calls);

        calls.clear();
        MyAsyncHttp.delete(RuntimeEnvironment.getApplication(), backend.baseUrl() + "im/nothing", 100, recorder());
        await(3);
        assertEquals(List.of("before 100", "error HTTP 404: no route", "after 100"), calls);
    }

    @Test
    public void stoppedRequestsCallBackNothingAfterOnBefore() {
        // The reply comes after 500 ms. The request is stopped by its sign 100 ms in, and after
        // waiting past the reply only onBefore is recorded.
        backend.route("GET", "/slow", r -> {
            Thread.sleep(500);
            return "late";
        });
        MyAsyncHttp.get(RuntimeEnvironment.getApplication(), backend.baseUrl() + "slow", 100, recorder());
        CordovaHost.sleep(100);
        MyAsyncHttp.stopHttpBySign(100);
        CordovaHost.sleep(700);
        CordovaHost.idle();
        assertEquals(List.of("before 100"), calls);
    }
}
