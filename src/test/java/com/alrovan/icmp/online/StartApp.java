package com.alrovan.icmp.online;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;
import com.alrovan.backend.BackendServer;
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

/**
 * The start example: does the host's part. Starts the backend stand-in, launches MainActivity, enables the
 * bridge and runs each line of the calls file (-Dcalls=FILE): "service action json-args", ${backend} replaced
 * by the stand-in's base URL; "wait MILLIS" waits for what arrives later. Prints every result and every
 * screen started, and starts that screen. Also: "chatuser NAME PASSWORD" registers a user on the chat
 * server stand-in, "grant PERMISSION..." grants permissions, and "type ID TEXT", "click ID", "show ID"
 * act on the view with that id name in the screen started last (show prints its texts).
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    /** The screen started last, for calls that act on it. */
    public static Activity screen;

    @Test
    public void run() throws Exception {
        BackendServer backend = BackendServer.start();
        String calls = System.getProperty("calls", "src/test/resources/calls.txt");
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
            if (call[0].equals("chatuser")) {
                EMServerSide.registerUser(call[1], call[2]);
                continue;
            }
            if (call[0].equals("grant")) {
                shadowOf(host.activity.getApplication()).grantPermissions(line.substring(6).split(" "));
                continue;
            }
            if (call[0].equals("type") || call[0].equals("click") || call[0].equals("show")) {
                onScreen(call);
                print(host.results(1000));
                continue;
            }
            host.exec(call[0], call[1], call.length > 2 ? call[2] : "[]");
            print(host.results(3000));
        }
        backend.stop();
    }

    /** type ID TEXT, click ID, show ID: on the view with that id name in the screen started last. */
    private static void onScreen(String[] call) {
        View view = screen.findViewById(screen.getResources().getIdentifier(call[1], "id", screen.getPackageName()));
        if (call[0].equals("type")) {
            ((TextView) view).setText(call.length > 2 ? call[2] : "");
        } else if (call[0].equals("click")) {
            view.performClick();
        } else {
            List<String> texts = new ArrayList<>();
            texts(view, texts);
            System.out.println("  shown: " + texts);
        }
    }

    private static void texts(View view, List<String> texts) {
        if (view instanceof AdapterView) {
            AdapterView<?> list = (AdapterView<?>) view;
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                texts(list.getAdapter().getView(i, null, list), texts);
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), texts);
            }
        } else if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        }
    }

    private static void print(String results) throws Exception {
        if (!results.isEmpty()) {
            System.out.println("  result: " + results);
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
            }
        }
    }
}
