package com.alrovan.icmp.demo.huanxinutil;

/**
 * Callbacks of one MyAsyncHttp request, all on the main thread: onBefore, then onResponse or
 * onError, then onAfter. what is the request's sign.
 */
public interface JsonCallback {
    void onBefore(int what);

    void onAfter(int what);

    void onResponse(String response, int what);

    void onError(Exception e, int what);
}
