package com.alrovan.icmp.online;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import com.alrovan.backend.BackendServer;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The start example: does the host's part. Starts the backend stand-in, launches MainActivity, enables the
 * bridge and runs each line of the calls file (-Dcalls=FILE): "service action json-args", ${backend} replaced
 * by the stand-in's base URL; "wait MILLIS" waits for what arrives later. Prints every result and every
 * screen started, and starts that screen.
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
            host.exec(call[0], call[1], call.length > 2 ? call[2] : "[]");
            print(host.results(3000));
        }
        backend.stop();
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
