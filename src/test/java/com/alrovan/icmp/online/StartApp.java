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
import android.widget.AdapterView;
import android.widget.TextView;
import com.alrovan.backend.BackendServer;
import com.baidu.location.LocationServer;
import com.hyphenate.chat.EMServerSide;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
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
 * stand-in a fix; "chatuser NAME PASSWORD" registers a user on the chat server stand-in; "grant PERMISSION..."
 * grants permissions; "click ID" clicks the view named ID in the dialog on top, else in the screen started
 * last; "type ID TEXT" and "show ID" type into it and print its texts. Prints every result, toast, dialog and
 * screen started, and starts that screen. The device grants the app's permissions and brings the network up
 * for each screen.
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
            } else if (call[0].equals("chatuser")) {
                EMServerSide.registerUser(call[1], call[2]);
            } else if (call[0].equals("grant")) {
                shadowOf(app).grantPermissions(line.substring(6).split(" "));
            } else if (call[0].equals("longclick")) {
                onScreen(app, call);
            } else if (call[0].equals("click") || call[0].equals("type") || call[0].equals("show")) {
                onScreen(app, call);
            } else {
                host.exec(call[0], call[1], call.length > 2 ? call[2] : "[]");
            }
            print(host.results(3000));
        }
        backend.stop();
    }

    /** click ID (in the dialog on top, else in the screen), type ID TEXT, show ID: on the view with that id name. */
    private static void onScreen(Application app, String[] call) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        View top = dialog != null && dialog.isShowing() ? dialog.getWindow().getDecorView() : null;
        int id = app.getResources().getIdentifier(call[1], "id", app.getPackageName());
        View view = top != null && top.findViewById(id) != null ? top.findViewById(id) : screen.findViewById(id);
        if (view == null) {
            System.out.println("  no view " + call[1] + " on screen");
        } else if (call.length > 2 && view instanceof AdapterView && call[0].endsWith("click")) {
            // click ID INDEX, longclick ID INDEX: that row of a list (android:id/NAME names a platform id)
            AdapterView<?> list = (AdapterView<?>) view;
            int i = Integer.parseInt(call[2]);
            View row = list.getAdapter().getView(i, null, list);
            if (call[0].equals("click")) {
                list.performItemClick(row, i, list.getItemIdAtPosition(i));
            } else {
                list.getOnItemLongClickListener().onItemLongClick(list, row, i, list.getItemIdAtPosition(i));
            }
        } else if (call[0].equals("click")) {
            view.performClick();
        } else if (call[0].equals("type")) {
            ((TextView) view).setText(call.length > 2 ? call[2] : "");
        } else {
            System.out.println("  shown: " + texts(view, new ArrayList<String>()));
        }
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
                System.out.println("  dialog: " + texts(dialog.getWindow().getDecorView(), new ArrayList<String>()));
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

    private static List<String> texts(View view, List<String> texts) {
        if (view instanceof AdapterView) {
            AdapterView<?> list = (AdapterView<?>) view;
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                texts(list.getAdapter().getView(i, null, list), texts);
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (((ViewGroup) view).getChildAt(i).getVisibility() == View.VISIBLE) {
                    texts(((ViewGroup) view).getChildAt(i), texts);
                }
            }
        } else if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        }
        return texts;
    }
}
