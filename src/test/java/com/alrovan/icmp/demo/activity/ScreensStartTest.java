package com.alrovan.icmp.demo.activity;

import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import com.alrovan.backend.BackendServer;
import com.alrovan.icmp.demo.bean.ChatParamBean;
import com.alrovan.icmp.demo.bean.GroupMemberBean;
import com.alrovan.icmp.demo.huanxinutil.HuanxinUtil;
import com.alrovan.icmp.online.CordovaHost;
import com.alrovan.plugin.huanxin.HuanXinPluginTest;
import com.google.gson.Gson;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMNormalFileMessageBody;
import com.hyphenate.chat.EMServerSide;
import com.hyphenate.easeui.ui.EaseShowBigImageActivity;
import com.hyphenate.easeui.ui.EaseShowNormalFileActivity;
import java.io.File;
import java.util.ArrayList;
import java.util.Map;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Each group, contact and call screen starts from the intent its starter builds. */
@RunWith(RobolectricTestRunner.class)
public class ScreensStartTest {
    private BackendServer backend;

    @Before
    public void setUp() throws Exception {
        backend = BackendServer.start();
        EMServerSide.reset();
        EMServerSide.registerUser("zhang", "123456");
        HuanXinPluginTest.login(new CordovaHost(), backend);
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    private static Activity start(Class<? extends Activity> cls, Intent intent) {
        Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
        CordovaHost.idle();
        return activity;
    }

    @Test
    @SuppressWarnings("unchecked")
    public void everyScreenStarts() throws Exception {
        ChatParamBean bean = new ChatParamBean("zhang", "张三", "", "li", "李四", "", "u200");
        ArrayList<GroupMemberBean> members = new ArrayList<>();
        members.add(new Gson().fromJson("{\"account\":\"zhang\",\"memberId\":\"u1\",\"remark\":\"张三\"}", GroupMemberBean.class));
        ((Map<String, Object>) (Map) HuanxinUtil.get().getGroupMemberMap()).put("g1", members);
        File file = File.createTempFile("doc", ".txt");
        EMMessage msg = EMMessage.createSendMessage(EMMessage.Type.FILE);
        msg.addBody(new EMNormalFileMessageBody(file));
        Activity[] open = {
            start(GroupDetailsActivity.class, new Intent().putExtra("groupId", "g100").putExtra("huanxinId", "chatgroup1").putExtra("groupName", "项目组")),
            start(SelectContactsActivity.class, new Intent().putExtra("type", 2).putExtra("isSingle", true).putExtra("groupId", "g100").putExtra("existName", new ArrayList<String>())),
            start(AllGroupMemberActivity.class, new Intent().putExtra("groupId", "g1").putExtra("isOrgGroup", false).putExtra("huanxinId", "chatgroup1")),
            start(UserInfoActivity.class, new Intent().putExtra("to_user_id", "u200").putExtra("huanxinId", "li")),
            start(ChatDetailsActivity.class, new Intent().putExtra("type", 2).putExtra("bean", bean)),
            start(ChatFileActivity.class, new Intent().putExtra("to_user_id", "li")),
            start(GroupSearchMessageActivity.class, new Intent().putExtra("groupId", "chatgroup1")),
            start(VideoChatActivity.class, new Intent().putExtra("is_creator", true).putExtra("isSingle", true).putExtra("bean", new Gson().toJson(bean))),
            start(VoiceCallActivity.class, new Intent().putExtra("username", "li").putExtra("isComingCall", true).putExtra("bean", bean)),
            start(EaseShowBigImageActivity.class, new Intent().putExtra("uri", Uri.fromFile(file))),
        };
        for (Activity activity : open) {
            assertFalse(activity.getClass().getSimpleName(), activity.isFinishing());
        }
        start(EaseShowNormalFileActivity.class, new Intent().putExtra("msg", msg));
    }
}
