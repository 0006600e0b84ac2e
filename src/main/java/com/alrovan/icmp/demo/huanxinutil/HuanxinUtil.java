package com.alrovan.icmp.demo.huanxinutil;

import android.app.ActivityManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMCmdMessageBody;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.easeui.ui.EaseChatFragment;
import com.alrovan.icmp.demo.bean.ChatParamBean;
import com.alrovan.icmp.demo.bean.EventBusReAdd;
import com.alrovan.icmp.demo.bean.GroupBean;
import com.alrovan.icmp.demo.bean.GroupMemberBean;
import com.alrovan.plugin.huanxin.HuanXinPlugin;

import net.sourceforge.pinyin4j.PinyinHelper;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The chat part's shared helpers: resources by name, my identity (kept in COMMON_SP_KEY), the
 * progress dialog, avatars, the group member cache, the not-disturb groups, CMD messages and
 * pushes. init must have been given the application context (HuanXinPlugin does it).
 */
public class HuanxinUtil {
    private static final String TAG = "HuanxinUtil";
    private static HuanxinUtil instance;

    /**
     * The screen created last (BaseActivity sets and clears it).
     */
    public Context dialogContext;

    private Context appContext;
    private ProgressDialog progressDialog;
    private String from_user_id;
    private String from_username;
    private String from_headportrait;
    private List<String> notDisturbIds = new ArrayList<>();
    private Map<String, ArrayList<GroupMemberBean>> groupMemberMap = new HashMap<>();

    public static synchronized HuanxinUtil get() {
        if (instance == null) {
            instance = new HuanxinUtil();
        }
        return instance;
    }

    public void init(Context context) {
        appContext = context.getApplicationContext();
    }

    public int getLayoutId(Context context, String name) {
        return getResId(context, name, "layout");
    }

    public int getId(Context context, String name) {
        return getResId(context, name, "id");
    }

    public int getStringId(Context context, String name) {
        return getResId(context, name, "string");
    }

    public int getDrawableId(Context context, String name) {
        return getResId(context, name, "drawable");
    }

    public int getColorId(Context context, String name) {
        return getResId(context, name, "color");
    }

    public int getAnimId(Context context, String name) {
        return getResId(context, name, "anim");
    }

    public int getRawId(Context context, String name) {
        return getResId(context, name, "raw");
    }

    private int getResId(Context context, String name, String type) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    /**
     * The value under key as a string, "" when the key is missing or null.
     */
    public String getJSON(JSONObject jsonObject, String key) throws JSONException {
        if (!jsonObject.has(key) || jsonObject.isNull(key)) {
            return "";
        }
        return jsonObject.getString(key);
    }

    public void showProgress(Context context) {
        dismissProgress();
        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage("加载中...");
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();
    }

    public void dismissProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        progressDialog = null;
    }

    /**
     * A small PNG (the name's first character on a coloured square) in the cache folder, made once
     * per name.
     */
    public File generateAvatar(Context context, String name) {
        String text = TextUtils.isEmpty(name) ? "" : name.substring(0, 1);
        File dir = new File(context.getCacheDir(), "avatar");
        File file = new File(dir, "avatar_" + Integer.toHexString(text.hashCode()) + ".png");
        if (file.exists()) {
            return file;
        }
        dir.mkdirs();
        int[] colors = {Color.rgb(0x4a, 0x90, 0xe2), Color.rgb(0x50, 0xb8, 0x6c), Color.rgb(0xf5, 0xa6, 0x23), Color.rgb(0xd0, 0x45, 0x4c)};
        Bitmap bitmap = Bitmap.createBitmap(96, 96, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(colors[Math.abs(text.hashCode()) % colors.length]);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.WHITE);
        paint.setTextSize(48);
        paint.setTextAlign(Paint.Align.CENTER);
        canvas.drawText(text, 48, 48 - (paint.descent() + paint.ascent()) / 2, paint);
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return file;
    }

    /**
     * Members per server group id, as the group screens last loaded them.
     */
    public Map<String, ArrayList<GroupMemberBean>> getGroupMemberMap() {
        return groupMemberMap;
    }

    /**
     * The first letters of the pinyin of each Chinese character, upper case; other letters upper
     * case, anything else as it is. "张三" gives "ZS".
     */
    public String getSpells(String characters) {
        StringBuilder spells = new StringBuilder();
        for (char c : characters.toCharArray()) {
            String[] pinyin = PinyinHelper.toHanyuPinyinStringArray(c);
            if (pinyin != null && pinyin.length > 0) {
                spells.append(Character.toUpperCase(pinyin[0].charAt(0)));
            } else {
                spells.append(Character.toUpperCase(c));
            }
        }
        return spells.toString();
    }

    /**
     * Whether the screen on top of this app's task is the class named.
     */
    public boolean isClsRunning(String className, Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
        return tasks != null && !tasks.isEmpty() && tasks.get(0).topActivity != null
                && className.equals(tasks.get(0).topActivity.getClassName());
    }

    public boolean isHuanxinLogin() {
        return EMClient.getInstance().isConnected();
    }

    public boolean checkLogin() {
        return !TextUtils.isEmpty(EMClient.getInstance().getCurrentUser()) && EMClient.getInstance().isConnected();
    }

    /**
     * Keeps a call record (text shown by CustomChatRow) in the conversation with the caller that
     * bean names, without sending it.
     */
    public void saveCallRecord(Context context, String text, ChatParamBean bean) {
        EMMessage message = EMMessage.createSendMessage(EMMessage.Type.CMD);
        message.setTo(bean.getFrom_user_id());
        message.addBody(new EMCmdMessageBody("NOTIFY_FLAG"));
        message.setMsgTime(System.currentTimeMillis());
        message.setStatus(EMMessage.Status.SUCCESS);
        setBeanAttributes(message, bean);
        message.setAttribute("cmd_text", text);
        EMClient.getInstance().chatManager().saveMessage(message);
        refresh();
    }

    /**
     * Sends a CMD message whose action is action (also in the "key" attribute) to userId.
     */
    public void sendCMDMessage(String action, String userId) {
        EMMessage cmdMsg = EMMessage.createSendMessage(EMMessage.Type.CMD);
        cmdMsg.setChatType(EMMessage.ChatType.Chat);
        cmdMsg.setAttribute("key", action);
        cmdMsg.addBody(new EMCmdMessageBody(action));
        cmdMsg.setTo(userId);
        EMClient.getInstance().chatManager().sendMessage(cmdMsg);
    }

    /**
     * Sends a CMD message with action flag and the text in "cmd_text" to toChatUsername (a group
     * when chatType is 2), carrying bean's from_/to_ attributes. isPush also pushes the text to
     * bean's chatId; isSave keeps the message in my conversation too, so that CustomChatRow shows it.
     */
    public void sendCMDTextMessage(Context context, String flag, String text, String toChatUsername, String from, int chatType, boolean isPush, ChatParamBean bean, boolean isSave) {
        EMMessage message = EMMessage.createSendMessage(EMMessage.Type.CMD);
        message.setChatType(chatType == 2 ? EMMessage.ChatType.GroupChat : EMMessage.ChatType.Chat);
        message.addBody(new EMCmdMessageBody(flag));
        message.setFrom(from);
        message.setTo(toChatUsername);
        message.setMsgTime(System.currentTimeMillis());
        setBeanAttributes(message, bean);
        message.setAttribute("cmd_text", text);
        EMClient.getInstance().chatManager().sendMessage(message);
        if (isSave) {
            EMClient.getInstance().chatManager().saveMessage(message);
            refresh();
        }
        if (isPush) {
            EaseChatFragment.PushMessage pushMessage = new EaseChatFragment.PushMessage();
            pushMessage.setTitle(getFrom_username());
            pushMessage.setContent(text);
            pushMessage.setBadgeNumber(0);
            Map<String, Object> customs = new LinkedHashMap<>();
            customs.put("packageName", context.getPackageName());
            customs.put("chatType", chatType == 2 ? "groupChat" : "singleChat");
            customs.put("bean", new Gson().toJson(bean));
            customs.put("push_type", "chat");
            pushMessage.setCustoms(customs);
            sendPush(context, bean.getChatId(), pushMessage);
        }
    }

    private void setBeanAttributes(EMMessage message, ChatParamBean bean) {
        message.setAttribute("from_user_id", bean.getFrom_user_id());
        message.setAttribute("from_username", bean.getFrom_username());
        message.setAttribute("from_headportrait", bean.getFrom_headportrait());
        message.setAttribute("to_user_id", bean.getTo_user_id());
        message.setAttribute("to_username", bean.getTo_username());
        message.setAttribute("to_headportrait", bean.getTo_headportrait());
        message.setAttribute("from_chatId", getChatId());
        message.setAttribute("to_chatId", bean.getChatId());
    }

    /**
     * Tells the open screens and the JS side that messages changed.
     */
    private void refresh() {
        EventBus.getDefault().post(new EventBusReAdd("refresh", null, null));
        if (HuanXinPlugin.get() != null) {
            HuanXinPlugin.get().onMessageReceived(new ArrayList<EMMessage>());
        }
    }

    /**
     * Posts the push to the push server (the pushUrl given at login) for the user or group whose
     * server id is chatId: {chatId, title, content, badgeNumber, customs}.
     */
    public void sendPush(Context context, String chatId, EaseChatFragment.PushMessage pushMessage) {
        Map<String, Object> params = new LinkedHashMap<>();
        params.put("chatId", chatId);
        params.put("title", pushMessage.getTitle());
        params.put("content", pushMessage.getContent());
        params.put("badgeNumber", pushMessage.getBadgeNumber());
        params.put("customs", pushMessage.getCustoms());
        MyAsyncHttp.post(context, Constant.PUSHURL, params, 100, new JsonCallback() {
            @Override
            public void onBefore(int what) {
            }

            @Override
            public void onAfter(int what) {
            }

            @Override
            public void onResponse(String response, int what) {
                Log.d(TAG, "push sent: " + response);
            }

            @Override
            public void onError(Exception e, int what) {
                LogToFile.e(TAG, "push failed: " + e.getMessage());
            }
        });
    }

    /**
     * json: the not-disturb groups (GroupBean list); their chat group ids are left out of the
     * unread count.
     */
    public void setNotDisturbIds(String json) {
        List<String> ids = new ArrayList<>();
        List<GroupBean> groups = new Gson().fromJson(json, new TypeToken<List<GroupBean>>() {
        }.getType());
        for (GroupBean group : groups) {
            ids.add(group.getGroupId());
        }
        notDisturbIds = ids;
    }

    public List<String> getNotDisturbIds() {
        return notDisturbIds;
    }

    public String getFrom_user_id() {
        return from_user_id;
    }

    public void setFrom_user_id(String from_user_id) {
        this.from_user_id = from_user_id;
        SharePreferenceUtil.setStringData(appContext, "from_user_id", from_user_id);
    }

    public String getFrom_username() {
        return from_username;
    }

    public void setFrom_username(String from_username) {
        this.from_username = from_username;
        SharePreferenceUtil.setStringData(appContext, "from_username", from_username);
    }

    public String getFrom_headportrait() {
        return from_headportrait;
    }

    public void setFrom_headportrait(String from_headportrait) {
        this.from_headportrait = from_headportrait;
        SharePreferenceUtil.setStringData(appContext, "from_headportrait", from_headportrait);
    }

    /**
     * My server id, as given at login.
     */
    public String getChatId() {
        return SharePreferenceUtil.getStringData(appContext, "chatId");
    }
}
