package com.alrovan.clockPlugin;

import android.content.Context;
import android.content.Intent;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;

public class clockPlugin extends CordovaPlugin {
    /**
     * Executes the request.
     *
     * @param action          The action to execute.
     * @param args            JSONArray of arguments for the plugin.
     * @param callbackContext The callback id used when calling back into JavaScript.
     * @return True if the action was valid, or false if not.
     * @throws JSONException
     */
    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
        // 打卡模块
        if (action.equals("jump")) {
            Context context = cordova.getActivity();
            Intent intent = new Intent(context,ClockActivity.class);
            intent.putExtra("name", args.getString(0));  //登录名
            intent.putExtra("pass", args.getString(1));  //密码
            intent.putExtra("serviceName", args.getString(2));  //签到绑定的系统名称
            intent.putExtra("baseUrl", args.getString(3));  //服务器地址
            intent.putExtra("header", args.getString(4));  //请求头
            context.startActivity(intent);
        } else {
            return false;
        }
        return true;
    }
}
