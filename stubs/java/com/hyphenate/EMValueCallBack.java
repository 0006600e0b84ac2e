// Stand-in for the chat SDK's callback that hands back a value (conference calls).
package com.hyphenate;

public interface EMValueCallBack<T> {
    void onSuccess(T value);

    void onError(int error, String errorMsg);
}
