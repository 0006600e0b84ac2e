/*
 * Bridges a Cordova web app to Huawei and Xiaomi push services. JavaScript calls reach execute,
 * which accepts only four action names and runs the public method of the same name by reflection
 * on Cordova's thread pool. When those methods complete normally, they answer through the
 * CallbackContext on the UI thread. Content from a clicked notification is read back from shared
 * storage by checkNotificationOpenEvent at initialize and again at every onResume. Pass-through
 * messages arrive in onNewMsg once initialize has registered this object with MyPushUtils. Both
 * kinds of event are delivered by running a global JavaScript callback in the web view.
 */
package com.alrovan.mobile.cordova.plugins;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.huawei.hms.api.ConnectionResult;
import com.huawei.hms.api.HuaweiApiAvailability;
import com.huawei.hms.api.HuaweiApiClient;
import com.huawei.hms.support.api.client.PendingResult;
import com.huawei.hms.support.api.push.HuaweiPush;
import com.huawei.hms.support.api.push.TokenResult;
import com.alrovan.mobile.basepush.ProperPushSdk;
import com.alrovan.mobile.basepush.PushMode;
import com.alrovan.mobile.utils.MyPushUtils;
import com.alrovan.mobile.utils.hms.agent.HMSAgent;
import com.alrovan.mobile.utils.hms.agent.common.handler.ConnectHandler;
import com.alrovan.mobile.utils.hms.agent.push.handler.GetTokenHandler;
import com.xiaomi.mipush.sdk.MiPushClient;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.List;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 在initialize方法和onResume事件里面接收点击推送打开App的事件
 */
public class ProperpushPlugin extends CordovaPlugin implements HuaweiApiClient.ConnectionCallbacks,
        HuaweiApiClient.OnConnectionFailedListener, MyPushUtils.IPushMsg{
   /**
    * Set by the constructor and returned by get(); if Cordova builds the plugin more than once,
    * the newest object replaces the older one.
    */
   private static ProperpushPlugin instance;
    public  ProperpushPlugin(){
        instance=  this;
    }

    public static ProperpushPlugin get(){
        return instance;
    }

    /**
     * Filled from the Cordova preference NativeStorageSharedPreferencesName, with NativeStorage as
     * the default, on each accepted execute call; it stays null before the first such call.
     */
    public String PREFS_NAME ;

    /**
     * 需要调用反射实现的方法名清单(如果在此之外的其他方法，则不能调用)
     */
    private static final List<String> methodList =
            Arrays.asList("init","bindUserid", "getDeviceInfo","handleSysCmdPush");

    @Override
    public void initialize(CordovaInterface cordova, CordovaWebView webView) {
        super.initialize(cordova, webView);
        //接收透传消息
        MyPushUtils.setPushMsg(this);

        //检查是否有点击通知打开App的事件需要通知到App
        checkNotificationOpenEvent();
    }

    //执行JavaScript界面传过来的方法调用请求
    @Override
    public boolean execute(final String action, final JSONArray data, final CallbackContext callbackContext) {
       // Returning false lets Cordova report the action as unknown, so a name outside methodList
       // never reaches the reflective lookup below.
       if(!methodList.contains(action))
           return false;//如果不是需要实现反射的接口方法，直接返回

        PREFS_NAME = this.preferences.getString("NativeStorageSharedPreferencesName","NativeStorage");

        //利用反射获取当前类的方法，然后在线程池中执行该方法
        cordova.getThreadPool().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // Each listed action must be declared on this class with exactly a (JSONArray,
                    // CallbackContext) signature; a listed name without such a method throws
                    // NoSuchMethodException and ends in the catch below.
                    Method method = ProperpushPlugin.class.getDeclaredMethod(action,JSONArray.class,CallbackContext.class);
                    method.invoke(ProperpushPlugin.this, data, callbackContext);
                }catch (Exception ex){
                    // Exceptions from the invoked method arrive wrapped; their cause goes to the
                    // JavaScript side as the error.
                    ex.printStackTrace();
                    callbackContext.error((ex.getCause() != null ? ex.getCause() : ex).getMessage());
                }
            }
        });


        // true only says the action was accepted; the real reply reaches JavaScript later through
        // callbackContext from the pooled task.
        return true;
    }

    public Context getAppContext(){
        // Returns the Application rather than the Activity; this is the context handed to
        // MyPushUtils for storage and SDK calls.
        return cordova.getActivity().getApplication();
    }

    /**
     * Expects data[0] to hold appId and pushUrl plus a xiaomi object with theAppid and theAppkey.
     * The xiaomi keys are read first, so a missing one throws JSONException before anything is
     * stored, whatever the phone type. A missing appId or pushUrl is only logged inside
     * updateInitConfig.
     */
    public void init(JSONArray data,CallbackContext callbackContext) throws Exception {
        JSONObject kvs = data.getJSONObject(0);
        JSONObject xiaomi = kvs.getJSONObject("xiaomi");
        String xiaomiPushAppid = xiaomi.getString("theAppid");
        String xiaomiPushAppKey = xiaomi.getString("theAppkey");

        final Context ctx = this.getAppContext();

        MyPushUtils.updateInitConfig(ctx , kvs);

        // getPushMode maps a Huawei phone to PushMode.huawei and any other phone to
        // PushMode.xiaomi.
        PushMode pushMode = MyPushUtils.getPushMode(ctx);
        if(pushMode == PushMode.huawei){
            HMSAgent.init(this.cordova.getActivity());

            // HMSAgent.init runs before connect, and the token request is only issued from inside
            // the onConnect callback.
            HMSAgent.connect(this.cordova.getActivity(), new ConnectHandler() {
                @Override
                public void onConnect(int rst) {
                    HMSAgent.Push.getToken(new GetTokenHandler() {
                        @Override
                        public void onResult(int rtnCode, TokenResult tokenResult) {
                        }
                    });
                }
            });
        }else if(pushMode == PushMode.xiaomi){
            MiPushClient.registerPush(ctx, xiaomiPushAppid, xiaomiPushAppKey);
        }
        else{
               throw new Exception("未知的推送类型:" +pushMode);
        }

        // success is reported once the connect or registration call has been started; on Huawei
        // the connection result arrives later in the ConnectHandler.
        this.cordova.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                callbackContext.success();
            }
        });
    }

    public void bindUserid(JSONArray data,CallbackContext callbackContext) throws Exception {
        JSONObject kvs = data.getJSONObject(0);
        final Context ctx = this.getAppContext();
        String userid = kvs.getString("userid");
        String otherInfo = kvs.getString("otherInfo");
        // unbindOtherDevice defaults to false when the key is absent, while userid and otherInfo
        // are required and throw JSONException if missing.
        boolean unbindOtherDevice = kvs.has("unbindOtherDevice") ? kvs.getBoolean("unbindOtherDevice"):false;
        // Reuses the cached SDK, which was built from the appId and pushUrl last stored through
        // init.
        MyPushUtils.getProperPushSdk(ctx).bindUserId(ctx , MyPushUtils.getPushMode(ctx) , userid , otherInfo, unbindOtherDevice );

        this.cordova.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                callbackContext.success();
            }
        });
    }

    public void getDeviceInfo(JSONArray data,CallbackContext callbackContext) throws Exception {
        // Replies with four keys: type fixed to android, plus jsonStr, uniqueId and pushToken
        // taken from ProperPushSdk static calls.
        final JSONObject rtn = new JSONObject();
        final  Context ctx = this.getAppContext();
        rtn.put("type","android");
        rtn.put("jsonStr",ProperPushSdk.getDeviceInfoJsonStr());
        rtn.put("uniqueId",ProperPushSdk.getDeviceUniqueId(ctx));
        rtn.put("pushToken",ProperPushSdk.getPushTokenStr(ctx));

        this.cordova.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                callbackContext.success(rtn);
            }
        });
    }


    @Override
    public void onResume(boolean multitasking) {
        super.onResume(multitasking);

        //尝试将当前的通知点击打开App事件通知到App
        checkNotificationOpenEvent();
    }

    /**
     * 尝试将当前的通知点击打开App事件通知到App(如果当前的通知内容存在)
     */
    private void checkNotificationOpenEvent(){
        // 点击通知打开的内容
        String customContent = MyPushUtils.getCurrentOpenNotificationContent(this.getAppContext());
        // An empty string means nothing is pending. It is written back before parsing, so a
        // notification is delivered at most once, even when its JSON is invalid.
        if (customContent != null && customContent.length() > 0) {
            // 清空内容
            MyPushUtils.setCurrentOpenNotificationContent(this.getAppContext(), "");
            try {
                JSONObject jo = new JSONObject(customContent);
                // 解析自定义的json，可以用来做页面跳转等动作
                transmitNotificationOpen(jo);
            }catch (Exception ex){
                // Invalid JSON is only logged; the stored content was already cleared, so that
                // event is dropped.
                ex.printStackTrace();
            }
        }
    }


    /**
     * 传递通知打开的事件数据
     */
    void transmitNotificationOpen(JSONObject jo) throws JSONException {
        // %s becomes the payload below; for example, content {"id":5} turns into
        // openNotificationInAndroidCallback({"properCustoms":{"id":5}});
        final String format = "window.plugins.properpush.openNotificationInAndroidCallback(%s);";
        JSONObject payload = new JSONObject();
        payload.put("properCustoms",jo);
        final String js = String.format(format,payload.toString());

        // WebView methods must be called on the UI thread, so the script is posted there, as
        // onNewMsg also does.
        this.cordova.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                //将指定的js脚本在界面上执行即可触发相关的js回调函数
                webView.loadUrl("javascript:"+ js);
            }
        });
    }

    /**
     * 传递收到的透传消息(与通知打开的事件同样的方式)
     */
    @Override
    public void onNewMsg(JSONObject customMsg) {
        // Uses the same properCustoms wrapper as transmitNotificationOpen but calls
        // receiveMessageInAndroidCallback; a JSON failure is only logged and nothing is sent.
        try {
            JSONObject payload = new JSONObject();
            payload.put("properCustoms", customMsg);
            final String js = String.format("window.plugins.properpush.receiveMessageInAndroidCallback(%s);", payload.toString());
            this.cordova.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    webView.loadUrl("javascript:" + js);
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * 处理系统类型的push信息
     */
    public void handleSysCmdPush(JSONArray data,final CallbackContext callbackContext) throws Exception {
        // Only data[0] is read. The whole check runs on the UI thread and replies with {"handled":
        // true} or {"handled": false} from MyPushUtils.handleSysCmdPush.
        final JSONObject kvs = data.getJSONObject(0);
        final Context ctx = this.getAppContext();
        //处理通知
        this.cordova.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject joRtn = new JSONObject();
                    boolean handled = MyPushUtils.handleSysCmdPush(ctx,kvs);
                    joRtn.put("handled",handled);
                    callbackContext.success(joRtn);
                }catch (JSONException e){
                    e.printStackTrace();
                    callbackContext.error(e.getMessage());
                }
            }
        } );

    }


    HuaweiApiClient client;

    /**
     * 在后台线程中同步获取PUSH TOKEN
     */
    private void getTokenSync(){
        if(client == null)
            return;

        if (!client.isConnected()) {
            Log.i("---" ,"获取TOKEN失败，原因：HuaweiApiClient未连接");
        } else {
            // A separate thread is used because await blocks until the token result arrives.
            new Thread() {
                @Override
                public void run() {
                    Log.i("---" ,"同步接口获取PUSH TOKEN");
                    PendingResult<TokenResult> tokenResult = HuaweiPush.HuaweiPushApi.getToken(client);
                    tokenResult.await();
                }
            }.start();
        }
    }

    @Override
    public void onConnected() {
        // Called by HuaweiApiClient after a successful connection, and starts the background token
        // request.
        getTokenSync();
    }


    @Override
    public void onConnectionSuspended(int cause) {
        if (!this.cordova.getActivity().isFinishing()) {
        }
        Log.i("---","HuaweiApiClient 连接断开");
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        Log.i("--","HuaweiApiClient连接失败，错误码："+connectionResult.getErrorCode());
        // 如果错误可由用户解决，则在主线程中引导用户处理
        if (HuaweiApiAvailability.getInstance().isUserResolvableError(connectionResult.getErrorCode())) {
            // The error code is copied into a final local so the posted Runnable can use it;
            // resolveError then runs on the Activity's main looper.
            final int errorCode = connectionResult.getErrorCode();
            Handler handler = new Handler(this.cordova.getActivity().getMainLooper());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    HuaweiApiAvailability.getInstance().resolveError(ProperpushPlugin.this.cordova.getActivity(), errorCode, 111);
                }
            });
        }
    }
}
