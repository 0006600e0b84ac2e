package com.alrovan.icmp.online;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import com.alrovan.backend.BackendServer;
import com.baidu.location.LocationServer;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The start example: does the host's part. Starts the backend stand-in, launches MainActivity, enables the
 * bridge and runs each line of the calls file (-Dcalls=FILE): "service action json-args", ${backend} replaced
 * by the stand-in's base URL; "wait MILLIS" waits for what arrives later; "fix LAT LON" gives the location
 * stand-in a fix; "click ID" clicks the view named ID in the dialog on top, else in the screen. Prints every
 * result, toast, dialog and screen started, and starts that screen. The device grants the app's permissions
 * and brings the network up for each screen.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    /** The screen started last, for calls that act on it. */
    public static Activity screen;
    private static int toasts;
    private static int dialogs;

    @Test
    public void run() throws Exception {
        BackendServer backend = BackendServer.start();
        String calls = System.getProperty("calls", "src/test/resources/calls.txt");
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
        CordovaHost host = new CordovaHost();
        System.out.println("started " + host.activity.getClass().getName() + ", backend stand-in at " + backend.baseUrl());
        for (String line : new String(Files.readAllBytes(new File(calls).toPath()), StandardCharsets.UTF_8).split("\n")) {
            line = line.trim().replace("${backend}", backend.baseUrl());
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            String[] call = line.split(" ", 3);
            System.out.println("> " + line);
            if (call[0].equals("wait")) {
                print(host.results(Long.parseLong(call[1])));
                continue;
            }
            if (call[0].equals("fix")) {
                LocationServer.give(Double.parseDouble(call[1]), Double.parseDouble(call[2]));
            } else if (call[0].equals("click")) {
                Dialog dialog = ShadowDialog.getLatestDialog();
                View top = dialog != null && dialog.isShowing() ? dialog.getWindow().getDecorView() : null;
                int id = app.getResources().getIdentifier(call[1], "id", app.getPackageName());
                View view = top != null && top.findViewById(id) != null ? top.findViewById(id) : screen.findViewById(id);
                if (view == null) {
                    System.out.println("  no view " + call[1] + " on screen");
                } else {
                    view.performClick();
                }
            } else {
                host.exec(call[0], call[1], call.length > 2 ? call[2] : "[]");
            }
            print(host.results(3000));
        }
        backend.stop();
    }

    private static void print(String results) throws Exception {
        if (!results.isEmpty()) {
            System.out.println("  result: " + results);
        }
        if (ShadowToast.shownToastCount() > toasts) {
            toasts = ShadowToast.shownToastCount();
            System.out.println("  toast: " + ShadowToast.getTextOfLatestToast());
        }
        for (; dialogs < ShadowDialog.getShownDialogs().size(); dialogs++) {
            Dialog dialog = ShadowDialog.getShownDialogs().get(dialogs);
            if (dialog.isShowing()) {
                System.out.println("  dialog:" + texts(dialog.getWindow().getDecorView()));
            }
        }
        Intent started;
        while ((started = CordovaHost.nextStarted()) != null) {
            StringBuilder extras = new StringBuilder();
            Bundle bundle = started.getExtras();
            if (bundle != null) {
                for (String key : bundle.keySet()) {
                    extras.append(' ').append(key).append('=').append(bundle.get(key));
                }
            }
            String target = started.getComponent() != null ? started.getComponent().getClassName() : started.getAction() + " " + started.getData();
            System.out.println("  started: " + target + extras);
            if (started.getComponent() != null) {
                Class<? extends Activity> cls = Class.forName(target).asSubclass(Activity.class);
                screen = Robolectric.buildActivity(cls, started).setup().get();
                System.out.println("  screen shown: " + screen.getClass().getSimpleName());
                ConnectivityManager cm = (ConnectivityManager) screen.getSystemService(Context.CONNECTIVITY_SERVICE);
                for (ConnectivityManager.NetworkCallback callback : shadowOf(cm).getNetworkCallbacks()) {
                    callback.onAvailable(cm.getActiveNetwork());
                }
            }
        }
    }

    private static String texts(View view) {
        if (view instanceof TextView) {
            return view.isShown() ? " " + ((TextView) view).getText() : "";
        }
        StringBuilder texts = new StringBuilder();
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            texts.append(texts(((ViewGroup) view).getChildAt(i)));
        }
        return texts.toString();
    }
}
