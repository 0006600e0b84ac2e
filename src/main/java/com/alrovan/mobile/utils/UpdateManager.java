/*
 * Compares the versionCode handed in with the installed one and asks the user whether to update.
 * If the user agrees, it downloads the APK on a worker thread into the app's files directory and
 * hands it to the package installer. checkUpdateInfo reaches doDownload through the dialog's
 * positive button, and doDownload calls install once the worker reports success back on the UI
 * thread. The running flag and progressDialog are shared by the UI thread and the worker; running
 * keeps a second download from starting while one is under way.
 */
package com.alrovan.mobile.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;
import android.widget.Toast;

import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Checks the latest version that the JS side hands in and downloads and installs its APK.
 * keyValues: versionCode (int), versionName, url, forceUpdate (boolean).
 */
public class UpdateManager {
    /**
     * Serves as the context for dialogs, toasts, the package manager, the files directory and the
     * installer intent, and posts the worker's updates back to the UI thread.
     */
    private final Activity activity;
    /**
     * True from the start of doDownload until the worker's result has been handled on the UI
     * thread; volatile so that isRunning sees the latest value from any thread.
     */
    private volatile boolean running = false;
    /**
     * A new dialog is built for each download; the worker thread touches it only through
     * runOnUiThread.
     */
    private ProgressDialog progressDialog;

    public UpdateManager(Activity activity) {
        this.activity = activity;
    }

    public Activity getActivity() {
        return activity;
    }

    public boolean isRunning() {
        return running;
    }

    /**
     * Asks the user to update when keyValues names a newer versionCode than the installed one;
     * showNoUpdate says whether to tell the user that no update is needed.
     */
    public void checkUpdateInfo(final JSONObject keyValues, boolean showNoUpdate) throws Exception {
        // getInt throws JSONException when versionCode is missing or can't be read as a number,
        // and it reaches the caller through throws Exception.
        int latest = keyValues.getInt("versionCode");
        int current = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionCode;
        // Equal codes count as up to date: latest 12 against current 12 returns here, showing the
        // toast only when showNoUpdate is set, while latest 13 goes on to the dialog.
        if (latest <= current) {
            if (showNoUpdate) {
                Toast.makeText(activity, "当前已是最新版本", Toast.LENGTH_SHORT).show();
            }
            return;
        }
        // url is read only once an update is offered; forceUpdate counts as false when absent.
        final String url = keyValues.getString("url");
        final boolean forceUpdate = keyValues.optBoolean("forceUpdate", false);
        // With forceUpdate the dialog can't be dismissed by back or an outside touch and gets no
        // negative button, so the download is the only way out.
        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                .setTitle("发现新版本 " + keyValues.optString("versionName"))
                .setMessage("是否立即更新？")
                .setCancelable(!forceUpdate)
                .setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Click listeners run on the UI thread, which doDownload needs because it
                        // builds and shows the progress dialog.
                        doDownload(url, forceUpdate);
                    }
                });
        if (!forceUpdate) {
            builder.setNegativeButton("以后再说", null);
        }
        builder.show();
    }

    /** Downloads the APK into the app's own files with a progress dialog, then starts the installer. */
    public void doDownload(final String url, boolean forceUpdate) {
        // A second request while a download runs is ignored; the check and the set happen on the
        // calling thread, which is the UI thread when reached from the dialog.
        if (running) {
            return;
        }
        running = true;
        progressDialog = new ProgressDialog(activity);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setTitle("正在下载新版本");
        progressDialog.setCancelable(!forceUpdate);
        // The bar runs 0 to 100 because the loop posts percentages, not byte counts.
        progressDialog.setMax(100);
        progressDialog.show();
        // The file name never changes, so each download overwrites the previous APK in the app's
        // private files directory.
        final File apk = new File(activity.getFilesDir(), "update.apk");
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean ok = false;
                try {
                    HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                    // getContentLength is -1 when the server sends no length; then no progress is
                    // posted and the bar stays at 0.
                    int length = conn.getContentLength();
                    InputStream in = conn.getInputStream();
                    OutputStream out = new FileOutputStream(apk);
                    byte[] buf = new byte[8192];
                    long done = 0;
                    int n;
                    while ((n = in.read(buf)) != -1) {
                        out.write(buf, 0, n);
                        done += n;
                        if (length > 0) {
                            // done is a long so that done * 100 can't overflow on large files;
                            // 3,000,000 of 12,000,000 bytes gives 25.
                            final int percent = (int) (done * 100 / length);
                            // The dialog may only be changed on the UI thread, so each chunk posts
                            // its percentage, copied into a final local for the inner class.
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    progressDialog.setProgress(percent);
                                }
                            });
                        }
                    }
                    out.close();
                    in.close();
                    // ok becomes true only after both streams closed without an exception, so a
                    // broken or partial download goes down the failure path.
                    ok = true;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                final boolean success = ok;
                // The result is handled on the UI thread: running is cleared there, so a new
                // download can start only after this dialog is dismissed and either install has
                // run or the failure toast has shown.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        running = false;
                        progressDialog.dismiss();
                        if (success) {
                            install(apk);
                        } else {
                            Toast.makeText(activity, "下载失败", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
        }).start();
    }

    private void install(File apk) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        Uri uri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", apk);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            uri = Uri.fromFile(apk);
        }
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);
    }
}
