package com.alrovan.icmp.online;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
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
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.hyphenate.chat.EMCmdMessageBody;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMServerSide;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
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
 * grants permissions; "click ID" clicks the view named ID in the dialog on top, else in the screen on top
 * (started last and still open); "type ID TEXT" and "show ID" type into it and print its texts; the chat
 * server's other users and records: see chatServer. Prints every result, toast, dialog and screen started, and
 * starts that screen. The device grants the app's permissions, brings the network up for each screen and keeps
 * the task list (the screen on top).
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    /** The screen on top (started last and still open), for calls that act on it. */
    public static Activity screen;
    private static int toasts;
    private static int dialogs;
    private static int sent;
    private static final List<Activity> screens = new ArrayList<>();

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
            line = line.trim().replace("${backend}", backend.baseUrl()).replace("${conf}", String.valueOf(EMServerSide.lastConferenceId()));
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
            } else if (!chatServer(call, backend)) {
                host.exec(call[0], call[1], call.length > 2 ? call[2] : "[]");
            }
            print(host.results(3000));
            Activity top = host.activity;
            for (Activity open : screens) {
                top = open.isFinishing() ? top : open;
            }
            screen = top;
            onTop(top.getComponentName());
        }
        backend.stop();
    }

    /**
     * "conference PASSWORD" (another user's; ${conf} names the one created last), "stream USER EXTENSION" and
     * "leave USER" (in it), "cmd FROM TO {attributes}", "call FROM TYPE EXT"; "sent" prints what the app sent to
     * the chat server, "state KEY..." a part of the backend's state. False for other lines.
     */
    private static boolean chatServer(String[] call, BackendServer backend) throws Exception {
        String[] rest = call.length > 2 ? call[2].split(" ", 2) : new String[]{""};
        if (call[0].equals("conference")) {
            System.out.println("  conference " + EMServerSide.createConference(call.length > 1 ? call[1] : ""));
        } else if (call[0].equals("stream")) {
            EMServerSide.publishStream(EMServerSide.lastConferenceId(), call[1], call.length > 2 ? call[2] : "");
        } else if (call[0].equals("leave")) {
            EMServerSide.memberExited(EMServerSide.lastConferenceId(), call[1]);
        } else if (call[0].equals("cmd")) {
            EMMessage cmd = EMMessage.createSendMessage(EMMessage.Type.CMD);
            cmd.setFrom(call[1]);
            cmd.setTo(rest[0]);
            for (Map.Entry<String, JsonElement> attribute : JsonParser.parseString(rest[1]).getAsJsonObject().entrySet()) {
                cmd.setAttribute(attribute.getKey(), attribute.getValue().getAsString());
            }
            cmd.addBody(new EMCmdMessageBody(cmd.getStringAttribute("key", "")));
            EMServerSide.deliver(cmd);
        } else if (call[0].equals("call")) {
            EMServerSide.incomingCall(call[1], rest[0], rest.length > 1 ? rest[1] : "");
        } else if (call[0].equals("sent")) {
            List<EMMessage> messages = EMServerSide.sentMessages();
            for (; sent < messages.size(); sent++) {
                EMMessage m = messages.get(sent);
                System.out.println("  sent to " + m.getTo() + ": " + m.getType() + " " + m.getStringAttribute("key", "")
                        + " " + m.getStringAttribute("conId", "") + m.getStringAttribute("cmd_text", ""));
            }
        } else if (call[0].equals("state")) {
            JsonElement part = backend.state;
            for (String key : String.join(" ", call).substring(6).split(" ")) {
                part = part.getAsJsonObject().get(key);
            }
            System.out.println("  state: " + part);
        } else {
            return false;
        }
        return true;
    }

    /** The device's task list: that screen is on top of the app's task. */
    private static void onTop(ComponentName top) {
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = top;
        shadowOf((ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE)).setTasks(List.of(task));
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
                onTop(started.getComponent());
                screen = Robolectric.buildActivity(cls, started).setup().get();
                screens.add(screen);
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
