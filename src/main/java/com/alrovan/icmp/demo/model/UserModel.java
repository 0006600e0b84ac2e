/*
 * Lazily creates one shared instance under a lock and fetches a user's base info with a GET,
 * adding userId as a query parameter; the caller's JsonCallback handles the reply.
 */
package com.alrovan.icmp.demo.model;

import android.content.Context;

import com.alrovan.icmp.demo.huanxinutil.Constant;
import com.alrovan.icmp.demo.huanxinutil.JsonCallback;
import com.alrovan.icmp.demo.huanxinutil.MyAsyncHttp;

public class UserModel {
    private static UserModel model;
    private static final Object mLock = new Object();

    public static final UserModel get() {
        synchronized (mLock) {
            if (model == null) {
                model = new UserModel();
            }
        }
        return model;
    }

    /**
     * userId is appended as given, with no URL encoding.
     */
    public void baseinfo(Context context, String userId, JsonCallback jsonCallback) {
        MyAsyncHttp.get(context, Constant.BASEURL + Constant.USERINFO + "?userId=" + userId, 100, jsonCallback);
    }
}
