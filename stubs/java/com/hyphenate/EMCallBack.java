// Stand-in for the chat SDK's result callback (the SDK is not served): login, logout and a message's send/download.
package com.hyphenate;

public interface EMCallBack {
    void onSuccess();

    void onError(int code, String error);

    void onProgress(int progress, String status);
}
