/*
 * Registers this device with a push server. The user id, extra user info and device push token are
 * persisted in a shared preferences file. Each bind method, on a background thread, combines its
 * new value with the stored ones and posts them to the server's "startpush" call through
 * PushSdkUtils. The post also carries the device id, a device info JSON and the push mode. Without
 * params holding a non-empty push URL, a request only logs an error.
 */
package com.alrovan.mobile.basepush;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.util.Log;

import com.alrovan.mobile.basepush.utils.PushSdkUtils;

import java.util.LinkedHashMap;

import org.json.JSONObject;

public class ProperPushSdk {
	private static final String STORE_KEY_USER_OTHER_INFO = "user_other_info";
	private static final String STORE_KEY_USER_ID = "userid";
	private static final String STORE_KEY_DEVICE_PUSH_TOKEN = "device_push_token";
	/**
	 * A fixed file name, so every instance and process reads the same stored values.
	 */
	private static final String STORE_FILE_NAME = "ppsf3_14159";
	ProperPushSdkInitParams params;

	public ProperPushSdkInitParams getParams() {
		return params;
	}

	public void setParams(ProperPushSdkInitParams params) {
		this.params = params;
	}

	public ProperPushSdk(ProperPushSdkInitParams params) {
		this.params = params;
	}

	public static String getDeviceUniqueId(Context context) {
		return PushSdkUtils.getDeviceId(context);
	}

	/**
	 * Collects model, manufacturer, brand and SDK level. If a put fails, the keys added so far are
	 * still returned.
	 */
	public static String getDeviceInfoJsonStr() {
		JSONObject jo = new JSONObject();
		try {
			jo.put("model", android.os.Build.MODEL);
			jo.put("manufacturer", android.os.Build.MANUFACTURER);
			jo.put("brand", android.os.Build.BRAND);
			jo.put("sdk_int", android.os.Build.VERSION.SDK_INT);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return jo.toString();
	}

	/**
	 * Returns "" until a token has been stored.
	 */
	public static String getPushTokenStr(Context ctx) {
		return getStoreFile(ctx).getString(STORE_KEY_DEVICE_PUSH_TOKEN, "");
	}

	/**
	 * 绑定用户id
	 * 
	 * @param ctx
	 * @param userid
	 *            自定义用户id
	 * @param userOtherInfo
	 *            其他用户信息，建议是json格式字符串
	 */
	public void bindUserId(final Context ctx, final PushMode pushMode, final String userid,
			final String userOtherInfo, final boolean unbindOtherDevice) {
		// Runs on a new thread because commit writes synchronously and the request blocks.
		// Separate calls are not ordered relative to each other.
		new Thread(new Runnable() {
			public void run() {
				SharedPreferences sf = getStoreFile(ctx);
				String devicePushToken = sf.getString(STORE_KEY_DEVICE_PUSH_TOKEN, "");
				// The flag is sent as the string "true" or "false".
				String strUnbindOtherDevice = unbindOtherDevice+"";
				// 存储起来
				sf.edit().putString(STORE_KEY_USER_ID, userid).putString(STORE_KEY_USER_OTHER_INFO, userOtherInfo)
						.commit();
				// 同步调用
				doRequestStartPush(ctx, pushMode, userid, userOtherInfo, devicePushToken,strUnbindOtherDevice);
			}
		}).start();

	}

	public void bindDevicePushToken(final Context ctx, final PushMode pushMode, final String devicePushToken) {
		new Thread(new Runnable() {
			public void run() {
				SharedPreferences sf = getStoreFile(ctx);
				// The user id and info come from storage and are "" if never bound. Token binding
				// always asks the server to unbind other devices.
				String userid = sf.getString(STORE_KEY_USER_ID, "");
				String userOtherInfo = sf.getString(STORE_KEY_USER_OTHER_INFO, "");
				// 存储起来
				sf.edit().putString(STORE_KEY_DEVICE_PUSH_TOKEN, devicePushToken).commit();
				// 同步调用
				doRequestStartPush(ctx, pushMode, userid, userOtherInfo, devicePushToken,"true");
			}
		}).start();

	}

	/**
	 * Resends the stored values without writing anything.
	 */
	public void reBindAllInfo(final Context ctx, final PushMode pushMode) {
		new Thread(new Runnable() {
			public void run() {
				SharedPreferences sf = getStoreFile(ctx);
				String userid = sf.getString(STORE_KEY_USER_ID, "");
				String userOtherInfo = sf.getString(STORE_KEY_USER_OTHER_INFO, "");
				String devicePushToken = sf.getString(STORE_KEY_DEVICE_PUSH_TOKEN, "");
				String unbindOtherDevice="true";
				doRequestStartPush(ctx, pushMode, userid, userOtherInfo, devicePushToken,unbindOtherDevice);
			}
		}).start();
	}

	private void doRequestStartPush(Context ctx, PushMode pushMode, String userid, String userOtherInfo,
			String devicePushToken,String strUnbindOtherDevice) {
		if (null == params || null == params.getPushUrl() || params.getPushUrl().length() <= 0) {
			Log.e("properpush", "doRequestStartPush:the pushUrl is empty!!");
			return;
		}
		LinkedHashMap<String, Object> params = new LinkedHashMap<String, Object>();
		params.put("appkey", this.params.getAppid());
		params.put("userid", userid);
		params.put("deviceid", getDeviceUniqueId(ctx));
		// The token is re-read from storage rather than taken from the argument. The two match
		// because the bind methods commit before calling.
		params.put("push_token", getPushTokenStr(ctx));
		params.put("device_type", "android");
		params.put("push_mode", pushMode.toString());
		params.put("device_other_info", getDeviceInfoJsonStr());
		params.put("user_other_info", userOtherInfo);
		params.put("unbind_other_device", strUnbindOtherDevice);
		// A synchronous call whose answer is only logged.
		String answer = PushSdkUtils.requestServiceServer(this.params.getPushUrl(), "startpush", params, ctx);
		Log.i("properpush", "doRequestStartPush:" + answer);
	}

  /**
   * Static, so the Context from the first call creates it and later contexts are ignored.
   */
  private static SharedPreferences storeFile = null;

	/**
	 * Synchronized so that concurrent bind threads create only one instance.
	 */
	private static synchronized SharedPreferences getStoreFile(Context ctx) {
      if (null == storeFile) {
			storeFile =
					ctx.getSharedPreferences(STORE_FILE_NAME,
                Context.MODE_MULTI_PROCESS);
      }
		return storeFile;
	}

	public AndroidPhoneType getAndroidPhoneType() {
		// The manufacturer is compared ignoring case; for example, "xiaomi" maps to xiaomi, and
		// any unmatched manufacturer maps to other.
		if (Build.MANUFACTURER.equalsIgnoreCase("Xiaomi"))
			return AndroidPhoneType.xiaomi;
		else if (Build.MANUFACTURER.equalsIgnoreCase("HUAWEI"))
			return AndroidPhoneType.huawei;
		else
			return AndroidPhoneType.other;
	}
}
