package com.alrovan.icmp.demo.bean;

/**
 * One member of a group as GET /im/groups/{id}/members answers it: memberId is the server id,
 * account the chat account.
 */
public class GroupMemberBean {
    String memberId;
    String account;
    String remark;
    String nickName;
    String headImage;
    boolean notification;

    public String getMemberId() {
        return memberId;
    }

    public String getAccount() {
        return account;
    }

    public String getRemark() {
        return remark;
    }

    public String getNickName() {
        return nickName;
    }

    public String getHeadImage() {
        return headImage;
    }

    public void setHeadImage(String headImage) {
        this.headImage = headImage;
    }

    public boolean isNotification() {
        return notification;
    }
}
