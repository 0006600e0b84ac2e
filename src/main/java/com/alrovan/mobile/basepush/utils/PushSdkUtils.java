/*
 * Two static helpers for the push layer: a per-install device id kept in its own preferences file,
 * and a blocking form-encoded POST to the push server. requestServiceServer does network I/O on
 * the calling thread, so on Android it must not run on the main thread.
 */
package com.alrovan.mobile.basepush.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

public class PushSdkUtils {
    private static final String STORE_FILE_NAME = "ppsf3_14159_device";
    private static final String STORE_KEY_DEVICE_ID = "device_id";

    /**
     * 设备id: 第一次调用时生成并保存，之后本次安装内保持不变
     */
    public static synchronized String getDeviceId(Context ctx) {
        SharedPreferences sp = ctx.getSharedPreferences(STORE_FILE_NAME, Context.MODE_PRIVATE);
        String deviceId = sp.getString(STORE_KEY_DEVICE_ID, "");
        // An empty value means nothing was stored yet, because "" is the default. Being
        // synchronized keeps two concurrent first calls from storing different ids.
        if (deviceId.length() == 0) {
            // A random UUID without dashes: 32 lowercase hex characters.
            deviceId = UUID.randomUUID().toString().replace("-", "");
            // commit writes synchronously, so the id is on disk before it is returned.
            sp.edit().putString(STORE_KEY_DEVICE_ID, deviceId).commit();
        }
        return deviceId;
    }

    /**
     * 以表单方式把参数POST到推送服务器的 url + method，同步返回服务器的应答；网络失败时返回null
     */
    public static String requestServiceServer(String url, String method, LinkedHashMap<String, Object> params, Context ctx) {
        HttpURLConnection conn = null;
        try {
            StringBuilder body = new StringBuilder();
            for (Map.Entry<String, Object> param : params.entrySet()) {
                if (body.length() > 0) {
                    body.append('&');
                }
                // Keys and values are URL-encoded in map order; a null value becomes the text
                // "null", and spaces become '+'.
                body.append(URLEncoder.encode(param.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(String.valueOf(param.getValue()), "UTF-8"));
            }
            // Joins with exactly one slash: base "a/" or "a" with method "b" both give "a/b".
            conn = (HttpURLConnection) new URL(url.endsWith("/") ? url + method : url + "/" + method).openConnection();
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            // Fifteen-second limits for connecting and for waiting on each read.
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(15000);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            OutputStream out = conn.getOutputStream();
            out.write(body.toString().getBytes("UTF-8"));
            out.close();
            // Status 400 and above is read from the error stream, so the server's error text comes
            // back as the answer instead of an exception.
            InputStream in = conn.getResponseCode() < 400 ? conn.getInputStream() : conn.getErrorStream();
            ByteArrayOutputStream answer = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            // getErrorStream can return null, in which case the loop is skipped and the answer is
            // empty.
            while (in != null && (n = in.read(buf)) != -1) {
                answer.write(buf, 0, n);
            }
            if (in != null) {
                in.close();
            }
            return answer.toString("UTF-8");
        } catch (Exception ex) {
            Log.e("properpush", "requestServiceServer:" + ex);
            // Any failure, such as a malformed URL or an I/O error, is logged and returned as
            // null.
            return null;
        } finally {
            if (conn != null) {
                // Disconnect runs on success and on failure, releasing the connection either way.
                conn.disconnect();
            }
        }
    }
}
