/*
 * Lazily creates one shared instance under a lock and issues two GETs for a group: the member list
 * and the organization-group check. Each puts the group id into a format path, and callers parse
 * the replies in their own JsonCallback.
 */
package com.alrovan.icmp.demo.model;

import android.content.Context;

import com.alrovan.icmp.demo.huanxinutil.Constant;
import com.alrovan.icmp.demo.huanxinutil.JsonCallback;
import com.alrovan.icmp.demo.huanxinutil.MyAsyncHttp;

public class GroupModel {
    private static GroupModel model;
    private static final Object mLock = new Object();

    public static final GroupModel get() {
        synchronized (mLock) {
            if (model == null) {
                model = new GroupModel();
            }
        }
        return model;
    }

    public void getGroupMembers(Context context, String groupId, JsonCallback jsonCallback) {
        MyAsyncHttp.get(context, String.format(Constant.BASEURL + Constant.MEMBERS, groupId), 100, jsonCallback);
    }

    public void isOrgGroup(Context context, String groupId, JsonCallback jsonCallback) {
        MyAsyncHttp.get(context, String.format(Constant.BASEURL + Constant.ISORGGROUP, groupId), 100, jsonCallback);
    }
}
