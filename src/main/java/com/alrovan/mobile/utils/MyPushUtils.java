/*
 * Keeps push configuration and state for the plugins and the notification-click path in one
 * SharedPreferences file, opened once and then cached. The stored appId and pushUrl feed a lazily
 * built, process-wide ProperPushSdk, which gets new parameters and re-binds when updateInitConfig
 * sees them change. onOpenNotification saves a clicked notification's custom JSON, which the
 * plugin later reads and clears. System-command pushes with mpage badge set the launcher badge and
 * can post a local notification. It also holds the static IPushMsg receiver and small JSON and
 * string helpers.
 */
package com.alrovan.mobile.utils;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.media.RingtoneManager;
import android.net.Uri;

import com.alrovan.common.utils.ui.badge.BadgeUtil;
import com.alrovan.mobile.basepush.AndroidPhoneType;
import com.alrovan.mobile.basepush.ProperPushSdk;
import com.alrovan.mobile.basepush.ProperPushSdkInitParams;
import com.alrovan.mobile.basepush.PushMode;
import com.alrovan.pushvendor.MyNotificationClickReceiver;

import org.json.JSONException;
import org.json.JSONObject;

public class MyPushUtils {
    private static final String STORE_FILE_NAME = "ppsf3_14159_1";
    private static final String STORE_KEY_APP_ID = "app_id";
    private static final String STORE_KEY_PUSH_URL = "push_url";
    private static final String STORE_KEY_CURRENT_OPEN_NOFIFICATION_CONTENT = "current_open_notification_content";

    /**
     * Holds the single receiver set last through setPushMsg.
     */
    public static IPushMsg pushMsg;

    private static ProperPushSdk properPushSdk;


    /**
     * With reload false, the cached SDK is returned once it exists. With reload true, an existing
     * SDK gets new params and reBindAllInfo only when its current appId or pushUrl is null or
     * differs from the stored one; otherwise it is left unchanged. Example: the stored pushUrl
     * changes from a to b, so setParams and then reBindAllInfo run, in that order.
     */
    public static synchronized ProperPushSdk getProperPushSdk(Context ctx,boolean reload){
        if(properPushSdk == null||reload){
            ProperPushSdkInitParams params = new ProperPushSdkInitParams();
            SharedPreferences sp = getStoreFile(ctx);
            params.setAppid(sp.getString(STORE_KEY_APP_ID , ""));
            params.setPushUrl(sp .getString(STORE_KEY_PUSH_URL , ""));

            if(properPushSdk == null){
                properPushSdk = new ProperPushSdk(params);
            }else {
                //如果初始化的参数与前一次不一样，则重新设置参数
                String pushUrl0 = properPushSdk.getParams().getPushUrl();
                String appid0 = properPushSdk.getParams().getAppid();
                if( pushUrl0 == null || appid0 == null
                || !pushUrl0.equals(params.getPushUrl()) || !appid0.equals(params.getAppid())){
                    properPushSdk.setParams(params);
                    // getPushMode re-enters getProperPushSdk here; this works because the class
                    // lock is reentrant and properPushSdk is already non-null, so no rebuild
                    // happens.
                    properPushSdk.reBindAllInfo(ctx,getPushMode(ctx));
                }
            }
        }
        return properPushSdk;
    }

    public static synchronized ProperPushSdk getProperPushSdk(Context ctx){
      return getProperPushSdk(ctx,false);
    }


    private static SharedPreferences storeFile=null;

    @SuppressLint("WrongConstant")
    private static synchronized SharedPreferences getStoreFile(Context ctx){
        // The first caller's Context opens the file, and later calls reuse it whatever Context
        // they pass.
        if(storeFile==null){
            storeFile = ctx.getSharedPreferences(STORE_FILE_NAME, Context.MODE_MULTI_PROCESS);
        }
        return storeFile;
    }


    /**
     * appId and pushUrl are both required; if either is missing, the JSONException is only logged
     * and nothing is stored or reloaded.
     */
    public static void updateInitConfig(Context ctx, JSONObject kvs){
        try {
            String appId = kvs.getString("appId");
            String pushUrl = kvs.getString("pushUrl");

            SharedPreferences sp = getStoreFile(ctx);
            String appId0 = sp.getString(STORE_KEY_APP_ID, "");
            String pushUrl0 = sp.getString(STORE_KEY_PUSH_URL, "");
            //如果相关的参数发生了变化，则需要重新设置properPushSdk
            if(!appId0.equals(appId) || !pushUrl0.equals(pushUrl)){
                // apply() updates the in-memory preferences at once, so the reload just below
                // already reads the new values.
                sp.edit().putString(STORE_KEY_APP_ID, appId).putString(STORE_KEY_PUSH_URL, pushUrl).apply();

                //重新加载properPushSdk的参数
                getProperPushSdk(ctx, true);
            }


        }catch (Exception ex){
            ex.printStackTrace();
        }

    }


    /**
     * 保存点击通知打开后的自定义内容，以便App界面启动后响应该打开通知的事件
     */
    public static void setCurrentOpenNotificationContent(Context ctx,String customContent){
        SharedPreferences sp = getStoreFile(ctx);
        sp.edit().putString(STORE_KEY_CURRENT_OPEN_NOFIFICATION_CONTENT, customContent).apply();
    }

    /**
     * 获取点击通知打开后的自定义内容
     */
    public static String getCurrentOpenNotificationContent(Context ctx){
        SharedPreferences sp = getStoreFile(ctx);
        // Returns an empty string when nothing is pending, which the plugin treats as no event.
        return sp.getString(STORE_KEY_CURRENT_OPEN_NOFIFICATION_CONTENT,"") ;
    }




    public static PushMode getPushMode(Context ctx){
        // Any phone type other than huawei, including unrecognised ones, maps to xiaomi.
        AndroidPhoneType phoneType = MyPushUtils.getProperPushSdk(ctx).getAndroidPhoneType();
        PushMode pushMode;
        if(phoneType == AndroidPhoneType.huawei){
            pushMode = PushMode.huawei;
        }else {
            pushMode = PushMode.xiaomi;
        }
        return pushMode;
    }


    /**
     * 打开通知后的通用处理
     */
    public static void onOpenNotification(Context context ,String customContent) {
        // 保存到本地，App启动后再读取处理
        MyPushUtils.setCurrentOpenNotificationContent(context,customContent);

        // 打开应用启动页
        PackageManager pm = context.getPackageManager();
        Intent launchIntentForPackage = pm.getLaunchIntentForPackage(context.getPackageName());
        launchIntentForPackage.addCategory(Intent.CATEGORY_LAUNCHER);
        // NEW_TASK is required to start an Activity from a non-Activity context. SINGLE_TOP reuses
        // a running top instance, after which initialize on a fresh start or onResume picks up the
        // saved content.
        launchIntentForPackage.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(launchIntentForPackage);

    }

    /**
     * 处理系统命令的推送消息(仅Android)
     * @param jsonCustom 推送信息
     * @return 返回已处理或未处理
     */
    public static boolean handleSysCmdPush(Context context,JSONObject jsonCustom) {
        boolean handled = false;
        //此次推送是打开某个子页面
        String mpage = MyJsonUtils.getString(jsonCustom, "_proper_mpage");
        String pushType = MyJsonUtils.getString(jsonCustom, "push_type");
        // Only pushes with a non-blank _proper_mpage and a push_type other than chat are
        // considered, and of those only mpage badge is handled; every other case returns false.
        if(!MyStringUtils.isEmpty(mpage) && !"chat".equals(pushType)){

            //仅处理需要特殊处理的消息类型
            if(MyStringUtils.equals(mpage,"badge")){
                // A missing or non-integer _proper_badge becomes 0.
                int badge = MyJsonUtils.getInt(jsonCustom, "_proper_badge",  0);
                String badge_type = MyJsonUtils.getString(jsonCustom, "_proper_badge_type");
                Notification myNotification = null;

                //通知id在8000以上随机生成
                int notifyId = (int)(Math.random() * 30000) + 8000;
                if(MyStringUtils.equals("notification",badge_type)){
                    String title = MyJsonUtils.getString(jsonCustom, "_proper_title");
                    String content = MyJsonUtils.getString(jsonCustom, "_proper_content");

                    //************自定义通知栏*****************
                    Context appCtx = context.getApplicationContext();

                    NotificationManager manager = (NotificationManager) appCtx.getSystemService(Context.NOTIFICATION_SERVICE);
                    Notification.Builder mBuilder = new Notification.Builder(appCtx)
                            // 设置小图标
                            .setSmallIcon(appCtx.getApplicationInfo().icon)
                            //设置通知时间
                            .setWhen(System.currentTimeMillis())
                            //点击通知之后通知消失
                            .setAutoCancel(true);


                    Uri uri = RingtoneManager.getActualDefaultRingtoneUri(context,RingtoneManager.TYPE_NOTIFICATION);

                    //点击通知时发送的广播
                    Intent mIntent = new Intent(context,MyNotificationClickReceiver.class);
                    mIntent.putExtra("customContent", jsonCustom.toString());

                    // FLAG_ONE_SHOT lets the broadcast fire only once; the receiver gets the whole
                    // push JSON as the customContent extra.
                    PendingIntent pendingIntent = PendingIntent.getBroadcast(context,notifyId,mIntent,PendingIntent.FLAG_ONE_SHOT);

                    mBuilder.setContentTitle(title);
                    mBuilder.setTicker(content);
                    mBuilder.setContentText(content);

                    mBuilder.setContentIntent(pendingIntent);

                    myNotification = mBuilder.build();
                    // These assignments come after build() and overwrite what the builder set:
                    // sound, vibration pattern, flags, defaults, and tickerText, which becomes the
                    // title in place of the content given to setTicker.
                    myNotification.sound = uri;
                    myNotification.vibrate = new long[]{0,180,80,120};

                    // 设置发送通知的时间
                    myNotification.when = System.currentTimeMillis();
                    myNotification.flags = Notification.FLAG_AUTO_CANCEL | Notification.FLAG_SHOW_LIGHTS;
                    // 不使用默认的声音、震动、灯光等效果
                    myNotification.defaults = 0;
                    // 推送消息显示的内容
                    myNotification.tickerText = title;
                }

                //发送角标通知消息
                BadgeUtil.sendBadgeNotification(myNotification,context.getApplicationContext(),badge);

                //显示本地通知
                if(MyStringUtils.equals("notification",badge_type)){
                    NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                    // notify uses the same notifyId that keyed the PendingIntent.
                    manager.notify(notifyId, myNotification);
                }

                handled = true;
            }

        }
        return handled;
    }



    /**
     * 手机平台json数据工具类
     */
    public static class MyJsonUtils {
        public static String getString(JSONObject jo, String key) {

            return getString(jo, key, "");
        }

        public static String getString(JSONObject jo, String key, String defaultstr) {

            if (jo != null && jo.has(key)) {
                try {
                    // Any value type is returned through toString, so the number 5 gives "5" and a
                    // JSON null gives the text null.
                    return jo.get(key).toString();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            return defaultstr;
        }

        public static int getInt(JSONObject jo, String key, int defaultValue) {

            if (jo != null && jo.has(key)) {
                try {
                    // getInt also accepts numeric strings such as "7"; any other value throws, is
                    // logged and yields defaultValue.
                    return jo.getInt(key);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            return defaultValue;
        }
    }

    /**
     * 本地统一的字符串处理函数
     */
    public static class MyStringUtils {

        /**
         * 字符串比较(忽略首尾空白)
         */
        public static boolean equals(String str1, String str2) {
            //引用相同(含同为null)，则为true
            if (str1 == str2) {
                return true;
            }
            //其中一个为空，则为false
            if (str1 == null || str2 == null) {
                return false;
            }

            // Example: " a " and "a" are equal after trimming, and null equals only null.
            return str1.trim().equals(str2.trim());

        }


        /**
         * 判断是否以start开始
         */
        public static boolean startWith(String source, String start) {
            return source != null && source.startsWith(start);
        }


        public static boolean isNotEmpty(String sStr) {
            return !isEmpty(sStr);
        }

        /**
         * 空值处理：null、空字符串和空白字符串均属于空
         */
        public static boolean isEmpty(String sStr) {
            if (sStr == null || sStr.length() == 0) {
                return true;
            }

            // Whitespace-only text such as "  " counts as empty, so isNotEmpty returns false for
            // it.
            return "".equals(sStr.trim());
        }

    }

    /**
     * 设置推送消息处理器
     */
    public static void setPushMsg(IPushMsg pushMsg) {
        MyPushUtils.pushMsg = pushMsg;
    }

    public interface IPushMsg{
        /**
         * 收到新的推送消息
         */
        void onNewMsg(JSONObject customMsg);
    }

}
