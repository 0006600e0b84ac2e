/*
 * Sends the user's login name, password and service name as POST parameters, with the service key
 * header, to one of three server endpoints, then hands the parsed reply to a caller-supplied
 * Handler. Each public method first calls init so the shared HTTP client exists. Each then uses
 * the context as the loading view, showing it before the request and hiding it in both callbacks.
 * A successful reply is parsed with Gson into a type chosen per endpoint and sent with what set to
 * 0, 1 or 2, so one Handler can tell the results apart.
 */
package com.alrovan.clockPlugin;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.google.gson.Gson;
import com.alrovan.clockPlugin.base.IView;
import com.alrovan.clockPlugin.entity.Clock;
import com.alrovan.clockPlugin.entity.ClockInfo;
import com.alrovan.clockPlugin.entity.IsClock;
import com.alrovan.clockPlugin.entity.User;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;
import okhttp3.OkHttpClient;

public class ClockModel {
    /**
     * Shared by all requests; stays null until the first init call builds it.
     */
    private static OkHttpClient okHttpClient = null;

    //获取打卡信息
    public static void getClockInfo(final Handler handler, final Context context, User user) {
        init();
        // The context must implement IView; any other Context makes this cast throw
        // ClassCastException before a request is sent.
        final IView iview = (IView) context;
        iview.showLoading();
        // The path is appended by plain concatenation, so the base URL needs a trailing slash: a
        // base of 'x/' yields 'x/webController/getPunchclockInfo'.
        OkHttpUtils.post().url(user.getBaseUrl() + "webController/getPunchclockInfo")
                .addHeader("X-SERVICE-KEY", user.getHeader())
                .addParams("loginName", user.getName())
                .addParams("password", user.getPass())
                .addParams("serviceName", user.getServiceName())
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // On failure no Message is sent, so the Handler gets nothing and only the
                        // toast reports the error.
                        iview.hideLoading();
                        Toast.makeText(context, "请求失败", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        iview.hideLoading();
                        ClockInfo clockInfo = new Gson().fromJson(response, ClockInfo.class);
                        Message message = new Message();
                        // Code 0 lets a shared Handler tell this reply from the 1 that isClock
                        // sends and the 2 that clock sends.
                        message.what = 0;
                        message.obj = clockInfo;
                        handler.sendMessage(message);
                    }
                });
    }

    //判断是否可以打卡
    public static void isClock(final Handler handler, final Context context, User user) {
        init();
        final IView iview = (IView) context;
        iview.showLoading();
        OkHttpUtils.post().url(user.getBaseUrl() + "webController/judgeClockTime")
                .addHeader("X-SERVICE-KEY", user.getHeader())
                .addParams("loginName", user.getName())
                .addParams("password", user.getPass())
                .addParams("serviceName", user.getServiceName())
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        iview.hideLoading();
                        Toast.makeText(context, "请求失败", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        iview.hideLoading();
                        IsClock isClock = new Gson().fromJson(response, IsClock.class);
                        Message message = new Message();
                        message.what = 1;
                        message.obj = isClock;
                        handler.sendMessage(message);
                    }
                });
    }

    //打卡
    public static void clock(final Handler handler, final Context context, User user) {
        init();
        final IView iview = (IView) context;
        iview.showLoading();
        OkHttpUtils.post().url(user.getBaseUrl() + "webController/subPunchclock")
                .addHeader("X-SERVICE-KEY", user.getHeader())
                .addParams("loginName", user.getName())
                .addParams("password", user.getPass())
                .addParams("serviceName", user.getServiceName())
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        iview.hideLoading();
                        Toast.makeText(context, "请求失败", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        iview.hideLoading();
                        Clock clock = new Gson().fromJson(response, Clock.class);
                        Message message = new Message();
                        message.what = 2;
                        message.obj = clock;
                        handler.sendMessage(message);
                    }
                });
    }

    // Installs the shared HTTP client once; uses the platform's default certificate validation
    private static void init() {
        // The null check lets every request method call init freely: only the first call builds a
        // client, and later calls return at once.
        if (okHttpClient == null) {
            okHttpClient = new OkHttpClient.Builder()
                    .build();
            // Registers the client with OkHttpUtils so the post builders above send through it.
            OkHttpUtils.initClient(okHttpClient);
        }
    }
}
