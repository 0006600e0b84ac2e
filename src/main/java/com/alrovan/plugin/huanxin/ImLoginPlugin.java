package com.alrovan.plugin.huanxin;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.google.gson.Gson;
import com.hyphenate.EMCallBack;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMOptions;
import com.hyphenate.easeui.EaseUI;
import com.hyphenate.util.EMLog;
import com.alrovan.icmp.demo.bean.ChatParamBean;
import com.alrovan.icmp.demo.huanxinutil.Constant;
import com.alrovan.icmp.demo.huanxinutil.HuanxinUtil;
import com.alrovan.icmp.demo.huanxinutil.LogToFile;
import com.alrovan.icmp.demo.huanxinutil.SharePreferenceUtil;
import com.alrovan.icmp.demo.model.GroupDetailModel;
import com.tencent.bugly.crashreport.CrashReport;

import java.net.URISyntaxException;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONException;
import org.json.JSONObject;

public class ImLoginPlugin extends CordovaPlugin {

    protected final String TAG = "---";
    /**
     * Login request payload; besides the login fields it must contain an "ext" object, because
     * saveMineInfo reads it with getJSONObject.
     */
    private JSONObject jsonObject;
    private CallbackContext callbackContext;
    private ImLoginState imLoginState;
    private CordovaInterface cordova;
    /**
     * Request code passed to requestPermissions and matched again in onRequestPermissionResult.
     */
    private final int REQUESTREADWRITE = 1000;
    /**
     * Request parked while the permission dialog is open; a non-null value means a request is
     * already waiting.
     */
    private JSONObject mJSONObject;
    private CallbackContext mLoginPermissionCallbackContext;

    public ImLoginPlugin(CordovaInterface cordova, JSONObject jsonObject, CallbackContext callbackContext, ImLoginState imLoginState) {
        this.cordova = cordova;
        this.jsonObject = jsonObject;
        this.callbackContext = callbackContext;
        this.imLoginState = imLoginState;
    }

    public void todoLogin() {
        try {
            EMLog.debugMode = true; //打开所有log
            Constant.BASEURL = HuanxinUtil.get().getJSON(jsonObject, "baseUrl");
            Constant.PUSHURL = HuanxinUtil.get().getJSON(jsonObject, "pushUrl");
            // Both URLs must be non-empty to be stored; if either is missing, both are reloaded
            // from preferences, so a lone baseUrl in the request is discarded.
            if (!TextUtils.isEmpty(Constant.BASEURL) && !TextUtils.isEmpty(Constant.PUSHURL)) {
                //存sp
                SharePreferenceUtil.setStringData(cordova.getActivity(), "baseUrl", Constant.BASEURL);
                SharePreferenceUtil.setStringData(cordova.getActivity(), "pushUrl", Constant.PUSHURL);
            } else {
                //取sp
                Constant.BASEURL = SharePreferenceUtil.getStringData(cordova.getActivity(), "baseUrl");
                Constant.PUSHURL = SharePreferenceUtil.getStringData(cordova.getActivity(), "pushUrl");
            }

            //存储我的信息
            saveMineInfo(jsonObject);

            //动态权限
            if (cordova.hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) && cordova.hasPermission(Manifest.permission.READ_EXTERNAL_STORAGE)) {
                imLogin(HuanxinUtil.get().getJSON(jsonObject, "username"), chatPassword(jsonObject), callbackContext);
            } else {
                // Only one permission request can be pending; its request and callback are kept
                // for the permission result handler.
                if (mJSONObject == null) {
                    mJSONObject = jsonObject;
                    mLoginPermissionCallbackContext = callbackContext;
                    cordova.requestPermissions(ImLoginPlugin.this, REQUESTREADWRITE, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE});
                } else {
                    // A second login while the dialog is still open is not queued; it fails at
                    // once with error code 0.
                    callbackContext.error(0);
                }
            }
        } catch (Exception e) {
            // Any exception here, such as a missing "ext" object, is only printed, and the
            // JavaScript callback gets no answer.
            e.printStackTrace();
        }
    }


    // 聊天密码：登录参数的 password，没有时用默认密码 123456
    private String chatPassword(JSONObject jsonObject) throws JSONException {
        String password = HuanxinUtil.get().getJSON(jsonObject, "password");
        return TextUtils.isEmpty(password) ? "123456" : password;
    }

    private void saveMineInfo(JSONObject jsonObject) throws JSONException {
        JSONObject ext = jsonObject.getJSONObject("ext");
        HuanxinUtil.get().setFrom_user_id(HuanxinUtil.get().getJSON(ext, "from_user_id"));
        HuanxinUtil.get().setFrom_username(HuanxinUtil.get().getJSON(ext, "from_username"));
        HuanxinUtil.get().setFrom_headportrait(HuanxinUtil.get().getJSON(ext, "from_headportrait"));
        if (!TextUtils.isEmpty(HuanxinUtil.get().getJSON(jsonObject, "token"))) {
            SharePreferenceUtil.setStringData(cordova.getActivity(), "token", HuanxinUtil.get().getJSON(jsonObject, "token"));
        }
        if (!TextUtils.isEmpty(HuanxinUtil.get().getJSON(jsonObject, "chatId"))) {
            SharePreferenceUtil.setStringData(cordova.getActivity(), "chatId", HuanxinUtil.get().getJSON(jsonObject, "chatId"));
        }
        if (!TextUtils.isEmpty(HuanxinUtil.get().getJSON(jsonObject, "pushAppId"))) {
            SharePreferenceUtil.setStringData(cordova.getActivity(), "pushAppId", HuanxinUtil.get().getJSON(jsonObject, "pushAppId"));
        }
        // The app key sticks once a non-empty value is stored; later chatKey values are ignored.
        // If nothing is stored yet, chatKey is saved even when it is empty.
        String easemobKey = SharePreferenceUtil.getStringData(cordova.getActivity(), "easemobKey");
        if (TextUtils.isEmpty(easemobKey)) {
            easemobKey = HuanxinUtil.get().getJSON(jsonObject, "chatKey");
            SharePreferenceUtil.setStringData(cordova.getActivity(), "easemobKey", easemobKey);
        }

        initHuanxin(easemobKey);
    }

    private void initHuanxin(String easemobKey) {
        try {
            EMOptions options = new EMOptions();
            options.setAcceptInvitationAlways(false);// 需要被邀请者同意
            options.setAppKey(easemobKey);
            // Auto-login is off, so the SDK logs in only when imLogin calls it.
            options.setAutoLogin(false);
            // The SDK is pointed at fixed private servers only when the host app has this exact
            // package name.
            if ("com.alrovan.icmp.fdjkyl".equals(cordova.getActivity().getPackageName())) {
                options = ykPrivateCloud(options);
            }
            EaseUI.getInstance().init(cordova.getActivity(), options);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 私有云
    private EMOptions ykPrivateCloud(EMOptions options) {
        options.setRestServer("a1.private-cloud.example:10003");
        options.setIMServer("im1.private-cloud.example");
        options.setImPort(10008);
        // DNS configuration is turned off so that the fixed REST and IM hosts set above are used.
        options.enableDNSConfig(false);
        return options;
    }

    @Override
    public void onRequestPermissionResult(int requestCode, String[] permissions, int[] grantResults) throws JSONException {
        super.onRequestPermissionResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case REQUESTREADWRITE:
                // Only the first result is checked, which belongs to WRITE_EXTERNAL_STORAGE as
                // listed in the request.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    imLogin(mJSONObject.getString("username"), chatPassword(mJSONObject), mLoginPermissionCallbackContext);
                } else {
                    // An empty result array, as after a cancelled dialog, is reported as
                    // PERMISSION_DENIED (-1).
                    mLoginPermissionCallbackContext.error(grantResults.length > 0 ? grantResults[0] : PackageManager.PERMISSION_DENIED);
                }
                break;
            default:
                // Any other request code clears the parked login state.
                mLoginPermissionCallbackContext = null;
                mJSONObject = null;
                break;
        }
    }

    public void imLogin(String userName, String password, CallbackContext callbackContext) {
        try {
            // Tags crash reports with the user name; a failure here is caught so that it cannot
            // block the login.
            CrashReport.setUserId(userName);
        } catch (Exception e) {
            e.printStackTrace();
        }
        cordova.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    String loginName = userName, loginPassword = password;
                    // Only when both arguments are empty are the credentials saved by the last
                    // successful login used. If just one is empty, both are passed on as given.
                    if (TextUtils.isEmpty(userName) && TextUtils.isEmpty(password)) {
                        loginName = SharePreferenceUtil.getStringData(cordova.getActivity(), "name");
                        loginPassword = SharePreferenceUtil.getStringData(cordova.getActivity(), "password");
                    }

                    LogToFile.e(TAG, "huanxin login start");
                    // hyphenate login
                    EMClient.getInstance().login(loginName, loginPassword, new EMCallBack() {
                        @Override
                        public void onSuccess() {
                            HuanxinUtil.get().dismissProgress();

                            // 登录成功，保存账号
                            if (!TextUtils.isEmpty(userName) && !TextUtils.isEmpty(password)) {
                                SharePreferenceUtil.setStringData(cordova.getActivity(), "name", userName);
                                SharePreferenceUtil.setStringData(cordova.getActivity(), "password", password);
                            }

                            // load All groups and conversations.
                            EMClient.getInstance().groupManager().loadAllGroups();
                            EMClient.getInstance().chatManager().loadAllConversations();

                            Log.d(TAG, "登录聊天服务器成功！");
                            LogToFile.e(TAG, "huanxin login success");
                            if (callbackContext != null) {
                                callbackContext.success();
                            }
                            // Constant.push is set elsewhere; handlePush clears it, so the pending
                            // push opens only after the first successful login.
                            if (Constant.push) {
                                handlePush();
                            }

                            GroupDetailModel.getGroups(cordova.getActivity());
                            imLoginState.loginEnd();
                        }

                        @Override
                        public void onProgress(int progress, String status) {
                        }

                        @Override
                        public void onError(int code, String message) {
                            Log.d(TAG, "登录聊天服务器失败！");
                            LogToFile.e(TAG, "huanxin login fail," + message);
                            // Code 204 answers with the string "user_not_found", while every other
                            // error succeeds with no payload, so the caller tells them apart by
                            // the value.
                            if (code == 204) {
                                cordova.getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        callbackContext.success("user_not_found");
                                    }
                                });
                            } else {
                                callbackContext.success();
                            }
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void handlePush() {
        LogToFile.e(TAG, "push auto skip");
        // Cleared first so that the stored push is replayed at most once, even if parsing fails.
        Constant.push = false;
        Intent intent = null;
        try {
            //根据uri生成intent
            intent = Intent.parseUri(Constant.uri, Intent.URI_INTENT_SCHEME);
            // The intent is limited to this app before any extra is read or the intent is started.
            restrictToOwnPackage(intent);
            String chatType = intent.getStringExtra("type");
            if (!TextUtils.isEmpty(chatType)) {
                //重置chatType
                intent.putExtra("type", "singleChat".equals(chatType) ? 1 : 2);
                //重置bean
                ChatParamBean chatParamBean = new Gson().fromJson(intent.getStringExtra("bean"), ChatParamBean.class);
                String from_user_id = HuanxinUtil.get().getFrom_user_id();
                String from_username = HuanxinUtil.get().getFrom_username();
                String from_headportrait = HuanxinUtil.get().getFrom_headportrait();
                String to_user_id = chatParamBean.getTo_user_id();
                String to_username = chatParamBean.getTo_username();
                String to_headportrait = chatParamBean.getTo_headportrait();
                String chatId = chatParamBean.getChatId();
                ChatParamBean newChatParamBean;
                // For a single chat the push sender becomes the peer. A push from user A yields a
                // bean with this user as from and A as to; for other types the bean's to_* fields
                // are kept.
                if ("singleChat".equals(chatType)) {
                    newChatParamBean = new ChatParamBean(from_user_id, from_username, from_headportrait, chatParamBean.getFrom_user_id(), chatParamBean.getFrom_username(), chatParamBean.getFrom_headportrait(), chatId);
                } else {
                    newChatParamBean = new ChatParamBean(from_user_id, from_username, from_headportrait, to_user_id, to_username, to_headportrait, chatId);
                }
                intent.putExtra("bean", new Gson().toJson(newChatParamBean));
            }
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }
        // If HuanxinUtil reports no login, a toast is shown instead of the activity being started.
        if (HuanxinUtil.get().checkLogin()) {
            // A negative request code means no result is delivered back to this activity.
            cordova.getActivity().startActivityIfNeeded(intent, -1);
        } else {
            cordova.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(cordova.getActivity(), "网络出现问题，请尝试重新登录", Toast.LENGTH_LONG).show();
                }
            });
        }
    }

    /**
     * Clears the selector, drops any explicit component that belongs to another package, pins the
     * package to this app, and removes the four URI-grant flags. The parsed intent can then
     * resolve only inside this app and grants no URI access.
     */
    private void restrictToOwnPackage(Intent intent) {
        String packageName = cordova.getActivity().getPackageName();
        intent.setSelector(null);
        if (intent.getComponent() != null && !packageName.equals(intent.getComponent().getPackageName())) {
            intent.setComponent(null);
        }
        intent.setPackage(packageName);
        intent.setFlags(intent.getFlags() & ~(Intent.FLAG_GRANT_READ_URI_PERMISSION
                | Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION
                | Intent.FLAG_GRANT_PREFIX_URI_PERMISSION));
    }

    /**
     * Called after a successful login, once the callback has been answered and groups have been
     * requested.
     */
    public interface ImLoginState {
        void loginEnd();
    }
}
