/*
 * Carries a group name through EventBus; getValue and setValue read and write the single groupName
 * field.
 */
package com.alrovan.icmp.demo.bean;

public class EventBusGroupName {

    String groupName;

    public EventBusGroupName() {
    }

    public EventBusGroupName(String groupName) {
        this.groupName = groupName;
    }

    public String getValue() {
        return groupName;
    }

    public void setValue(String value) {
        this.groupName = value;
    }
}
