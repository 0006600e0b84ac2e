package com.alrovan.icmp.demo.bean;

/**
 * Event about a change in a chat or group: state "refresh" (messages changed), "ADD_FLAG"
 * (members added, name holds their names) or "remove" (contactsBean is the member to remove).
 */
public class EventBusReAdd {
    String state;
    GroupMemberBean contactsBean;
    String name;

    public EventBusReAdd() {
    }

    public EventBusReAdd(String state, GroupMemberBean contactsBean, String name) {
        this.state = state;
        this.contactsBean = contactsBean;
        this.name = name;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public GroupMemberBean getContactsBean() {
        return contactsBean;
    }

    public void setContactsBean(GroupMemberBean contactsBean) {
        this.contactsBean = contactsBean;
    }
}
