/*
 * Mutable holder of the push SDK's two start-up values, filled through setters; both are null
 * until a setter assigns them.
 */
package com.alrovan.mobile.basepush;

/**
 * 推送SDK的初始化参数: 应用id和推送服务器地址
 */
public class ProperPushSdkInitParams {
    private String appid;
    private String pushUrl;

    public ProperPushSdkInitParams() {
    }

    public String getAppid() {
        return appid;
    }

    public void setAppid(String appid) {
        this.appid = appid;
    }

    public String getPushUrl() {
        return pushUrl;
    }

    public void setPushUrl(String pushUrl) {
        this.pushUrl = pushUrl;
    }
}
