package com.huawei.hms.support.api.client;

/**
 * Stand-in for Huawei HMS's pending result of a request.
 */
public interface PendingResult<T> {
    /** Waits for the request and gives its result. */
    T await();
}
