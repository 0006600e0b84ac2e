package com.alrovan.mobile.utils.hms.agent.push.handler;

import com.huawei.hms.support.api.push.TokenResult;

/**
 * 获取PUSH TOKEN的请求结果回调 (token本身通过 PushReceiver.onToken 送达)
 */
public interface GetTokenHandler {
    void onResult(int rtnCode, TokenResult tokenResult);
}
