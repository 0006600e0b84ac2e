package com.huawei.hms.api;

/**
 * Stand-in for Huawei HMS's connection failure result.
 */
public class ConnectionResult {
    private final int errorCode;

    public ConnectionResult(int errorCode) {
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
