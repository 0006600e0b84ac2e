package com.alrovan.icmp.online;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import java.lang.reflect.Field;
import org.apache.cordova.CordovaActivity;
import org.apache.cordova.CordovaBridge;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.engine.EngineAccess;
import org.apache.cordova.engine.SystemWebViewEngine;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Test helper: the host's part. Starts MainActivity, enables the bridge as cordova.js does, runs plugin calls. */
public class CordovaHost {
    private static final String URL = "file:///android_asset/www/index.html";
    public final MainActivity activity;
    public final CordovaWebView webView;
    private final CordovaBridge bridge;
    private final String secret;
    private int calls;

    public CordovaHost() {
        this(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
    }

    public CordovaHost(Intent intent) {
        activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        idle();
        webView = appView(activity);
        bridge = EngineAccess.bridge((SystemWebViewEngine) webView.getEngine());
        // the page has loaded (the WebView never says so under Robolectric; else Cordova's load timeout fires)
        WebView view = (WebView) webView.getView();
        shadowOf(view).getWebViewClient().onPageStarted(view, URL, null);
        shadowOf(view).getWebViewClient().onPageFinished(view, URL);
        secret = bridge.promptOnJsPrompt(URL, "", "gap_init:0");
    }

    private static CordovaWebView appView(CordovaActivity activity) {
        try {
            Field field = CordovaActivity.class.getDeclaredField("appView");
            field.setAccessible(true);
            return (CordovaWebView) field.get(activity);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Runs one plugin call; returns its callback id. */
    public String exec(String service, String action, String jsonArgs) {
        String callbackId = service + (++calls);
        webView.getPluginManager().exec(service, action, callbackId, jsonArgs);
        return callbackId;
    }

    /** What the plugins sent back since the last poll (Cordova's encoded queue), waiting up to millis for something. */
    public String results(long millis) {
        StringBuilder all = new StringBuilder();
        long end = System.currentTimeMillis() + millis;
        do {
            idle();
            String polled = bridge.promptOnJsPrompt(URL, "0", "gap_poll:" + secret);
            if (polled != null && !polled.isEmpty()) {
                all.append(polled);
            } else if (all.length() > 0) {
                break;
            }
            sleep(50);
        } while (System.currentTimeMillis() < end);
        return all.toString();
    }

    /** The next screen that was started, or null. */
    public static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }
}
