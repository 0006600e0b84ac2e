package com.alrovan.icmp.demo.bean;

/**
 * One contact as GET /im/contacts answers it: toUserId is the server id, toAccount the chat account.
 */
public class ContactsBean {
    String toUserId;
    String toAccount;
    String remark;
    String headImage;

    public String getToUserId() {
        return toUserId;
    }

    public String getToAccount() {
        return toAccount;
    }

    public String getRemark() {
        return remark;
    }

    public String getHeadImage() {
        return headImage;
    }
}
