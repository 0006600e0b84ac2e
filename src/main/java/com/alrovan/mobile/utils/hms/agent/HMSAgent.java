/*
 * Keeps one process-wide HMS client and the handler of the latest connect request in static
 * fields. init has to run before connect or Push.getToken, since both use client. A successful
 * connection is reported to the handler as 0 through the client's callback, while a suspension is
 * only logged.
 */
package com.alrovan.mobile.utils.hms.agent;

import android.app.Activity;
import android.util.Log;

import com.alrovan.mobile.utils.hms.agent.common.handler.ConnectHandler;
import com.alrovan.mobile.utils.hms.agent.push.handler.GetTokenHandler;
import com.huawei.hms.api.HuaweiApiClient;
import com.huawei.hms.support.api.push.HuaweiPush;
import com.huawei.hms.support.api.push.TokenResult;

/**
 * 华为HMS的调用入口: 初始化连接客户端、连接HMS、申请PUSH TOKEN
 */
public final class HMSAgent {
    private static final String TAG = "HMSAgent";

    private static HuaweiApiClient client;
    /**
     * Replaced on every connect call, so only the latest caller hears onConnected.
     */
    private static ConnectHandler connectHandler;

    private HMSAgent() {
    }

    /**
     * 创建HMS连接客户端(使用应用的Context)
     */
    public static void init(Activity activity) {
        client = new HuaweiApiClient(activity.getApplicationContext(), new HuaweiApiClient.ConnectionCallbacks() {
            @Override
            public void onConnected() {
                if (connectHandler != null) {
                    connectHandler.onConnect(0);
                }
            }

            @Override
            public void onConnectionSuspended(int cause) {
                Log.i(TAG, "HuaweiApiClient 连接断开:" + cause);
            }
        });
    }

    /**
     * 连接HMS，结果通过 handler 返回
     */
    public static void connect(Activity activity, ConnectHandler handler) {
        connectHandler = handler;
        client.connect(activity);
    }

    public static final class Push {
        private Push() {
        }

        /**
         * 在后台线程申请PUSH TOKEN; token 由 PushReceiver.onToken 送达
         */
        public static void getToken(final GetTokenHandler handler) {
            new Thread() {
                @Override
                public void run() {
                    // await blocks until the token request ends, so it runs on its own thread, and
                    // handler.onResult is called on that worker thread.
                    TokenResult result = HuaweiPush.HuaweiPushApi.getToken(client).await();
                    handler.onResult(result.getStatusCode(), result);
                }
            }.start();
        }
    }
}
