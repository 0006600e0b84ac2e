/*
 * Static wrapper over one shared OkHttp client. The four verb methods only build a request and
 * hand it to send, which tags it, adds the header, posts onBefore to the main looper and enqueues
 * the call. OkHttp's worker thread passes the outcome to finish, which reposts it to the main
 * looper. So a stopHttpBySign issued before that runnable runs still suppresses the result
 * callbacks.
 */
package com.alrovan.icmp.demo.huanxinutil;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;

import java.io.IOException;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Requests to the backend with the stored token in the "token" header; POST and PUT send the map
 * as a JSON body. Each request is tagged with its sign, so stopHttpBySign cancels all requests of
 * that sign; a cancelled request calls back nothing. The callbacks run on the main thread:
 * onBefore, then onResponse (2xx, with the body) or onError, then onAfter.
 */
public class MyAsyncHttp {
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    /**
     * One client serves every request, so its dispatcher sees every call that stopHttpBySign may
     * need to cancel.
     */
    private static final OkHttpClient client = new OkHttpClient.Builder().build();
    /**
     * Handler bound to the main looper; every callback is posted through it.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static void get(Context context, String url, int sign, JsonCallback callback) {
        send(context, new Request.Builder().url(url).get(), sign, callback);
    }

    public static void post(Context context, String url, Map<String, Object> params, int sign, JsonCallback callback) {
        // Gson turns the map into a JSON object; nested maps and beans become nested objects.
        send(context, new Request.Builder().url(url).post(RequestBody.create(JSON, new Gson().toJson(params))), sign, callback);
    }

    public static void put(Context context, String url, Map<String, Object> params, int sign, JsonCallback callback) {
        send(context, new Request.Builder().url(url).put(RequestBody.create(JSON, new Gson().toJson(params))), sign, callback);
    }

    public static void delete(Context context, String url, int sign, JsonCallback callback) {
        send(context, new Request.Builder().url(url).delete(), sign, callback);
    }

    /**
     * Cancels the queued and running requests tagged with sign.
     */
    public static void stopHttpBySign(int sign) {
        for (Call call : client.dispatcher().queuedCalls()) {
            // send set the tag as a boxed Integer, so equals against Integer.valueOf(sign) matches
            // the same number.
            if (Integer.valueOf(sign).equals(call.request().tag())) {
                call.cancel();
            }
        }
        // Running calls are checked too; once cancelled, OkHttp fails them, and finish drops the
        // result because isCanceled is then true.
        for (Call call : client.dispatcher().runningCalls()) {
            if (Integer.valueOf(sign).equals(call.request().tag())) {
                call.cancel();
            }
        }
    }

    private static void send(Context context, Request.Builder builder, final int sign, final JsonCallback callback) {
        builder.tag(sign);
        // When no token was stored, the header is sent with an empty string.
        builder.header("token", SharePreferenceUtil.getStringData(context, "token"));
        // onBefore is posted before the call is enqueued, and the main looper runs posts in order,
        // so it always precedes the result callbacks.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onBefore(sign);
            }
        });
        client.newCall(builder.build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                finish(call, null, e);
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    // The body is read here on OkHttp's thread, since it can be read only once and
                    // not after close.
                    String body = response.body() == null ? "" : response.body().string();
                    if (response.isSuccessful()) {
                        finish(call, body, null);
                    } else {
                        // Non-2xx answers become an IOException carrying status and body, e.g.
                        // "HTTP 401: ...", which goes to onError.
                        finish(call, null, new IOException("HTTP " + response.code() + ": " + body));
                    }
                } catch (IOException e) {
                    finish(call, null, e);
                } finally {
                    // close releases the connection in every case, including a failed body read.
                    response.close();
                }
            }

            private void finish(final Call call, final String body, final Exception e) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Checked on the main thread just before calling back, so a cancel that
                        // lands after the answer arrived but before this runs still suppresses
                        // onResponse, onError and onAfter.
                        if (call.isCanceled()) {
                            return;
                        }
                        if (e == null) {
                            callback.onResponse(body, sign);
                        } else {
                            callback.onError(e, sign);
                        }
                        callback.onAfter(sign);
                    }
                });
            }
        });
    }
}
