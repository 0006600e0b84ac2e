/*
 * Appends timestamped lines to a log file in a Logs folder under the app's files directory, with
 * one file per init call, named by the time of that call. init must run first; until then every
 * write only reports an error to Logcat and returns. Each line is "time type tag msg", and msg is
 * prefixed with HuanxinUtil's login status. The file is opened in append mode and closed on every
 * write.
 */
package com.alrovan.icmp.demo.huanxinutil;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class LogToFile {
    private static final char VERBOSE = 'v';
    private static final char DEBUG = 'd';
    private static final char INFO = 'i';
    private static final char WARN = 'w';
    private static final char ERROR = 'e';
    private static String TAG = "LogToFile";
    private static String logPath = null;
    /**
     * This pattern has no colons or spaces, so its output can be used directly in the log file
     * name as well as in each line.
     */
    private static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss", Locale.US);
    static String fileName;

    public static void init(Context context) {
        logPath = getFilePath(context) + "/Logs";
        // The file name is fixed here, so all writes go to the same file until init is called
        // again.
        fileName = logPath + "/log_" + dateFormat.format(new Date()) + ".log";
    }

    private static String getFilePath(Context context) {
        String cachePath;
        // External app storage is used when it is mounted or not removable; otherwise the internal
        // files directory is used.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
                || !Environment.isExternalStorageRemovable()) {
            cachePath = context.getExternalFilesDir(null).getPath();
        } else {
            cachePath = context.getFilesDir().getPath();
        }
        return cachePath;
    }

    public static void v(String tag, String msg) {
        writeToFile(VERBOSE, tag, msg);
    }

    public static void d(String tag, String msg) {
        writeToFile(DEBUG, tag, msg);
    }

    public static void i(String tag, String msg) {
        writeToFile(INFO, tag, msg);
    }

    public static void w(String tag, String msg) {
        writeToFile(WARN, tag, msg);
    }

    public static void e(String tag, String msg) {
        writeToFile(ERROR, tag, msg);
    }

    private static void writeToFile(char type, String tag, String msg) {
        // The login status is queried before the null check, so it runs even when the write is
        // skipped.
        boolean huanxinLogin = HuanxinUtil.get().isHuanxinLogin();

        msg= "huanxin isconnect :"+ huanxinLogin +" ,"+msg;

        if (null == logPath) {
            Log.e(TAG, "logPath == null ，未初始化LogToFile");
            return;
        }
        // For example, type 'e', tag "---" and msg "x" give "<time> e --- huanxin isconnect :true
        // ,x" followed by a newline.
        String log = dateFormat.format(new Date()) + " " + type + " " + tag + " " + msg + "\n";
        File file = new File(logPath);
        // mkdirs creates the Logs folder and any missing parents on the first write; its result is
        // not checked.
        if (!file.exists()) {
            file.mkdirs();
        }
        BufferedWriter writer = null;
        try {
            // Opening in append mode keeps earlier lines; the writer encodes with the platform
            // default charset.
            writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(fileName,true)));
            writer.write(log);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Closing flushes the buffered line to the file; without it the text could stay in
            // memory.
            if (writer != null) {
                try {
                    writer.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
