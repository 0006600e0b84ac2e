/*
 * Holds string keys, server path templates and flags for the IM code, and extends EaseConstant so
 * those inherited constants are reachable through this class too. Templates with %s, or %1$s and
 * %2$s, are filled with String.format; for example String.format(REMOVEMEMBERS, "g1", "u2") gives
 * "/im/groups/g1/members/u2". uri, BASEURL, PUSHURL and push are plain mutable statics whose value
 * is whatever was last assigned.
 */
package com.alrovan.icmp.demo.huanxinutil;

import com.hyphenate.easeui.EaseConstant;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * 常量
 */
public class Constant extends EaseConstant {

    public static final String CONTACTS = "/im/contacts";
    public static final String GROUPS = "/im/groups/%s";//单个群组
    public static final String SINGLEAPPPUSH = "/im/contacts/push";//单和群聊推送
    public static final String GETGROUPS = "/im/groups";
    public static final String GROUPAPPPUSH = "/im/groups/%s/push";//群组推送
    public static final String ADDUSER = "/im/contacts/application";
    public static final String MESSAGE_ATTR_ROBOT_MSGTYPE = "msgtype";
    public static final String NEW_FRIENDS_USERNAME = "item_new_friends";
    public static final String GROUP_USERNAME = "item_groups";
    public static final String CHAT_ROOM = "item_chatroom";
    public static final String CHAT_ROBOT = "item_robots";
    public static final String ACCOUNT_REMOVED = "account_removed";
    public static final String ACCOUNT_CONFLICT = "conflict";
    public static final String ACCOUNT_FORBIDDEN = "user_forbidden";

    /**
     * These three start as null, so concatenating a path onto one before it is assigned yields a
     * string beginning with "null".
     */
    public static String uri;
    public static String BASEURL;
    public static String PUSHURL;
    public static final String ACCOUNT_KICKED_BY_CHANGE_PASSWORD = "kicked_by_change_password";
    public static final String ACCOUNT_KICKED_BY_OTHER_DEVICE = "kicked_by_another_device";
    public static final String PUSHMESSAGETOUSERS = "/appserver/request/pushMessageToUsers";
    public static final String CORRECTBADGE = "/notices/correctBadge";//消除未读数
    public static final String DELETEUSER = "/im/contacts/%s";//删除好友
    public static final int DELETE_USER_FLAG = 413;
    public static final String ISORGGROUP = "/em/organization/org-group/%s";//判断群组是否是组织架构群
    public static final String USERINFO = "/im/groups/members/info";//获取用户信息
    /**
     * The placeholder sits at the start of this path, so formatting with "abc" gives
     * "/abc/exist-status".
     */
    public static final String EXISTSTATUS = "/%s/exist-status";
    public static final String MEMBERS = "/im/groups/%s/members";//获取群成员信息
    /**
     * Same template as MEMBERS; the two differ only in name, so they format to identical paths.
     */
    public static final String QUITGROUP = "/im/groups/%s/members";//退出群组
    public static final String REMOVEMEMBERS = "/im/groups/%1$s/members/%2$s";//删除群成员
    public static final String PUSHREAD = "/notices/push/read-status/%s";//推送已读
    public static final String UPDATENOTIFICATION = "/im/groups/%1$s/notification/%2$s";//免打扰
    public static final String EMAILPUSH = "/notices/pushViaMail";//邮件处理
    /**
     * Mutable static flag that starts false.
     */
    public static boolean push = false;
    public static final String HUAWEI = "HUAWEI";
    public static final String MEIZU = "Meizu";
    public static final String XIAOMI = "Xiaomi";
    public static final String ACTION_GROUP_CHANAGED = "action_group_changed";
    public static final String ACTION_CONTACT_CHANAGED = "action_contact_changed";

    //vc
    public static final String EXTRA_CONFERENCE_ID = "confId";
    public static final String EXTRA_CONFERENCE_PASS = "password";
    public static final String EXTRA_CONFERENCE_IS_CREATOR = "is_creator";
    public static final int SEARCH_MESSAGE_FLAG = 414;

    /**
     * Wrapping Arrays.asList in a new ArrayList gives a resizable list of these five names, so
     * callers can add or remove entries at runtime.
     */
    public static ArrayList<String> flags = new ArrayList<>(Arrays.asList("REVOKE_FLAG", "REMOVE_FLAG", "ADD_FLAG", "GROUP_FLAG", "NOTIFY_FLAG"));

}
