/*
 * Counts activity started/stopped and resumed/paused callbacks in static fields to tell whether
 * the app is visible or in the foreground. It also logs lifecycle events to Logcat and sends some
 * of them to LogToFile. The counters only move once an instance is registered through
 * registerActivityLifecycleCallbacks. The counters only grow, so each state depends on the
 * difference between a pair. For example, A started (1), B started (2), A stopped (1) leaves
 * started > stopped, so the app is visible.
 */
package com.alrovan.icmp.demo.huanxinutil;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.util.Log;

public class MyLifecycleHandler implements Application.ActivityLifecycleCallbacks {
    private static int resumed;
    private static int paused;
    private static int started;
    private static int stopped;

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        Log.e("---", "onActivityCreated");
        LogToFile.e("---", "onActivityCreated:"+activity.toString());
    }

    @Override
    public void onActivityStarted(Activity activity) {
        Log.e("---", "onActivityStarted");
        ++started;
    }

    @Override
    public void onActivityResumed(Activity activity) {
        Log.e("---", "onActivityResumed");
        ++resumed;
        LogToFile.e("---", "onActivityResumed:"+activity.toString());
    }

    @Override
    public void onActivityPaused(Activity activity) {

        Log.e("---", "onActivityPaused");
        ++paused;
        // Resumed exceeds paused only while some activity is between onResume and onPause.
        Log.w("test", "application is in foreground: " + (resumed > paused));
    }

    @Override
    public void onActivityStopped(Activity activity) {
        Log.e("---", "onActivityStopped");
        ++stopped;
        // Started exceeds stopped while any activity is between onStart and onStop.
        Log.w("test", "application is visible: " + (started > stopped));
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        Log.e("---", "onActivityDestroyed");
        LogToFile.e("---", "onActivityDestroyed:"+activity.toString());
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        Log.e("---", "onActivitySaveInstanceState");
        LogToFile.e("---", "onActivitySaveInstanceState:"+activity.toString());
    }

    /**
     * Returns false before any activity has started, because both counts are then zero.
     */
    public static boolean isApplicationVisible() {
        return started > stopped;
    }

    public static boolean isApplicationInForeground() {
        return resumed > paused;
    }

}
