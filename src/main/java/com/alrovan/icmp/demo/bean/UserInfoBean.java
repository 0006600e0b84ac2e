/*
 * Read-only holder of one user's profile: the fields have no setters, so they can be set only from
 * code in this package or by reflection, and callers read them through the getters.
 */
package com.alrovan.icmp.demo.bean;

import java.io.Serializable;

/**
 * A user's profile as GET /im/groups/members/info answers it; status and sex are objects with a
 * numeric code.
 */
public class UserInfoBean implements Serializable {
    String id;
    String name;
    String account;
    String phone;
    String email;
    String jobName;
    String headImageContent;
    Code status;
    Code sex;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getAccount() {
        return account;
    }

    public String getPhone() {
        return phone;
    }

    public String getEmail() {
        return email;
    }

    public String getJobName() {
        return jobName;
    }

    public String getHeadImageContent() {
        return headImageContent;
    }

    public Code getStatus() {
        return status;
    }

    public Code getSex() {
        return sex;
    }

    /**
     * Code is Serializable too, because serializing a UserInfoBean with a non-serializable status
     * or sex object would fail.
     */
    public static class Code implements Serializable {
        /**
         * An unset code reads as 0, the Java default for an int field, so 0 can't be told apart
         * from a missing code.
         */
        int code;

        public int getCode() {
            return code;
        }
    }
}
