package com.huawei.hms.support.api.push;

import com.huawei.hms.api.HuaweiApiClient;
import com.huawei.hms.support.api.client.PendingResult;

import java.util.UUID;

/**
 * Stand-in for Huawei HMS push's API. getToken needs a connected client; the push service then
 * hands the token (one per process) to the app's PushReceiver.onToken, with the app's context.
 */
public class HuaweiPush {
    /** Returned when the client is not connected. */
    public static final int NOT_CONNECTED = -1;
    private static String token;

    public static class HuaweiPushApi {
        public static PendingResult<TokenResult> getToken(final HuaweiApiClient client) {
            return new PendingResult<TokenResult>() {
                @Override
                public TokenResult await() {
                    if (!client.isConnected()) {
                        return new TokenResult(NOT_CONNECTED);
                    }
                    HuaweiPushServer.token(client.getContext(), token());
                    return new TokenResult(0);
                }
            };
        }
    }

    private static synchronized String token() {
        if (token == null) {
            token = UUID.randomUUID().toString().replace("-", "");
        }
        return token;
    }
}
