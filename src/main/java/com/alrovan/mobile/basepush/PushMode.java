package com.alrovan.mobile.basepush;

/**
 * 推送通道: 名称即发送给推送服务器的 push_mode 值
 */
public enum PushMode {
    huawei, xiaomi
}
