package com.alrovan.mobile.utils.hms.agent.common.handler;

/**
 * HMS连接结果回调
 */
public interface ConnectHandler {
    /**
     * @param rst 0 表示连接成功，否则为错误码
     */
    void onConnect(int rst);
}
