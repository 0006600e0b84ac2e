package com.alrovan.icmp.demo.bean;

/**
 * One group as GET /im/groups answers it: id is the server id, groupId the chat group id.
 * notification false means the group is not to disturb.
 */
public class GroupBean {
    String id;
    String groupId;
    String groupName;
    String headImage;
    boolean notification;

    public String getId() {
        return id;
    }

    public String getGroupId() {
        return groupId;
    }

    public String getGroupName() {
        return groupName;
    }

    public String getHeadImage() {
        return headImage;
    }

    public boolean isNotification() {
        return notification;
    }
}
