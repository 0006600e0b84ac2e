// Stand-in for okhttputils (not served): a small replacement on okhttp3. get() builds a GET with
// headers and query parameters, post() a POST with the parameters as a form body; execute runs it on okhttp's threads and calls the callback on the
// main thread: onResponse with the body for a 2xx answer, else onError.
package com.zhy.http.okhttp;

import android.os.Handler;
import android.os.Looper;

import com.zhy.http.okhttp.callback.StringCallback;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Sends requests built by get() or post() through okhttp3 and reports to the StringCallback on the
 * main thread; without initClient this stub makes a new OkHttpClient for each call, unlike
 * okhttputils, which makes one and reuses it.
 */
public class OkHttpUtils {
    private static OkHttpClient client;
    private static final Handler main = new Handler(Looper.getMainLooper());

    public static void initClient(OkHttpClient okHttpClient) {
        client = okHttpClient;
    }

    public static GetBuilder get() {
        return new GetBuilder();
    }

    public static PostFormBuilder post() {
        return new PostFormBuilder();
    }

    /** The parameters go in a form body (POST), not in the query. */
    public static class PostFormBuilder extends GetBuilder {
    }

    public static class GetBuilder {
        private String url;
        private final Map<String, String> headers = new LinkedHashMap<>();
        private final Map<String, String> params = new LinkedHashMap<>();

        public GetBuilder url(String url) {
            this.url = url;
            return this;
        }

        public GetBuilder addHeader(String name, String value) {
            headers.put(name, value);
            return this;
        }

        public GetBuilder addParams(String name, String value) {
            params.put(name, value);
            return this;
        }

        public RequestCall build() {
            return new RequestCall(this);
        }
    }

    public static class RequestCall {
        private final GetBuilder builder;

        RequestCall(GetBuilder builder) {
            this.builder = builder;
        }

        /**
         * Only onResponse or onError is called here; okhttputils also calls the callback's
         * onBefore and onAfter around the request.
         */
        public void execute(final StringCallback callback) {
            final int id = 0;
            final Call call;
            try {
                HttpUrl.Builder url = HttpUrl.get(builder.url).newBuilder();
                FormBody.Builder form = new FormBody.Builder();
                for (Map.Entry<String, String> param : builder.params.entrySet()) {
                    if (builder instanceof PostFormBuilder) {
                        form.add(param.getKey(), param.getValue());
                    } else {
                        url.addQueryParameter(param.getKey(), param.getValue());
                    }
                }
                Request.Builder request = new Request.Builder().url(url.build());
                if (builder instanceof PostFormBuilder) {
                    request.post(form.build());
                }
                for (Map.Entry<String, String> header : builder.headers.entrySet()) {
                    request.header(header.getKey(), header.getValue());
                }
                call = (client != null ? client : new OkHttpClient()).newCall(request.build());
            } catch (final RuntimeException e) {
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onError(null, e, id);
                    }
                });
                return;
            }
            call.enqueue(new Callback() {
                @Override
                public void onFailure(Call c, final IOException e) {
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onError(call, e, id);
                        }
                    });
                }

                @Override
                public void onResponse(Call c, Response response) throws IOException {
                    final int code = response.code();
                    final String body = response.body().string();
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            if (code >= 200 && code < 300) {
                                callback.onResponse(body, id);
                            } else {
                                callback.onError(call, new IOException("request failed, response code " + code + ": " + body), id);
                            }
                        }
                    });
                }
            });
        }
    }
}
