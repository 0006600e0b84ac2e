package com.huawei.hms.support.api.push;

/**
 * Stand-in for Huawei HMS's token request result: 0 when the request was accepted (the token
 * itself arrives through PushReceiver.onToken).
 */
public class TokenResult {
    private final int statusCode;

    public TokenResult(int statusCode) {
        this.statusCode = statusCode;
    }

    public int getStatusCode() {
        return statusCode;
    }
}
