/*
 * Sends group requests: a PUT that renames a group, and a static fetch of every group that keeps
 * those whose isNotification() is false and stores them as JSON through
 * HuanxinUtil.setNotDisturbIds. The presenter calls getGroups after a notification toggle
 * succeeds, so the stored list follows the server.
 */
package com.alrovan.icmp.demo.model;

import android.content.Context;

import com.google.gson.Gson;
import com.alrovan.icmp.demo.bean.GroupBean;
import com.alrovan.icmp.demo.huanxinutil.Constant;
import com.alrovan.icmp.demo.huanxinutil.HuanxinUtil;
import com.alrovan.icmp.demo.huanxinutil.JsonCallback;
import com.alrovan.icmp.demo.huanxinutil.MyAsyncHttp;
import com.alrovan.plugin.huanxin.HuanXinPlugin;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GroupDetailModel {

    public void updateGroupName(Context context, String groupId, String groupName, JsonCallback jsonCallback) {
        Map<String, Object> map = new HashMap<>();
        map.put("groupName", groupName);
        MyAsyncHttp.put(context, String.format(Constant.BASEURL + Constant.GROUPS, groupId), map, 100, jsonCallback);
    }

    /**
     * Supplies its own callback, so the caller gets nothing back, and progress and request errors
     * are ignored.
     */
    public static void getGroups(Context context) {
        MyAsyncHttp.get(context, Constant.BASEURL + Constant.GETGROUPS, 100, new JsonCallback() {
            @Override
            public void onBefore(int what) {
            }

            @Override
            public void onAfter(int what) {
            }

            @Override
            public void onResponse(String response, int what) {
                try {
                    JSONArray jsonArray = new JSONArray(response);
                    List<GroupBean> groupBeanList = new ArrayList<>();
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        GroupBean groupBean = new Gson().fromJson(jsonObject.toString(), GroupBean.class);
                        if (!groupBean.isNotification()) {
                            groupBeanList.add(groupBean);
                        }
                    }
                    // Each kept bean is written out in full, not just its id; a JSONException
                    // above skips this line, so the previous stored value remains.
                    HuanxinUtil.get().setNotDisturbIds(new Gson().toJson(groupBeanList));
                    try {
                        // Called with an empty list after the ids change; any exception from it is
                        // swallowed.
                        HuanXinPlugin.get().onMessageReceived(new ArrayList<>());
                    } catch (Exception e) {

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Exception e, int what) {
            }
        });
    }
}
