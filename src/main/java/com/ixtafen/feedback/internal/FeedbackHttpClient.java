/*
 * A thin synchronous wrapper over OkHttp with 30-second connect, read and write timeouts. Each
 * method builds a request, adds any headers, and executes it on the calling thread. It returns the
 * status code and the fully read body text as an HttpResult. Non-2xx statuses do not throw, so
 * callers must check code. Network failures and timeouts surface as IOException. Because the calls
 * block, Android requires them off the main thread, and the callers here run them on the worker.
 */
package com.ixtafen.feedback.internal;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * 反馈 HTTP 客户端（基于 OkHttp）.
 *
 * <p>封装 HTTP GET/POST 请求，设置超时并读取响应。
 */
final class FeedbackHttpClient {
    /**
     * A single client serves every call, so connections and threads are reused across requests.
     */
    private OkHttpClient client;

    public FeedbackHttpClient() {
        client = new OkHttpClient.Builder()
                // 超时时间30秒
                .writeTimeout(30L, TimeUnit.SECONDS)
                .readTimeout(30L, TimeUnit.SECONDS)
                .connectTimeout(30L, TimeUnit.SECONDS)
                .build();
    }

    /** GET 请求，返回 {@link HttpResult} */
    @NonNull
    HttpResult get(@NonNull String url) throws IOException {
        return getWithHeaders(url, null);
    }

    /** GET 请求（可携带请求头），返回 {@link HttpResult} */
    @NonNull
    HttpResult getWithHeaders(@NonNull String url, @Nullable Map<String, String> headers) throws IOException {
        Request.Builder requestBuilder = new Request.Builder().url(url).get();
        // A null or empty map adds nothing. header() replaces any earlier value with the same
        // name.
        if (headers != null && !headers.isEmpty()) {
            for (Map.Entry<String, String> entry : headers.entrySet()) {
                requestBuilder.header(entry.getKey(), entry.getValue());
            }
        }
        Request request = requestBuilder.build();
        Response response = client.newCall(request).execute();
        ResponseBody body = response.body();
        String text = body != null ? body.string() : null;
        return new HttpResult(response.code(), text);
    }

    /** POST JSON 请求，返回 {@link HttpResult} */
    @NonNull
    HttpResult post(@NonNull String url, @NonNull String jsonBody) throws IOException {
        return postWithHeaders(url, jsonBody, null);
    }

    /** POST JSON 请求（可携带请求头），返回 {@link HttpResult} */
    @NonNull
    HttpResult postWithHeaders(@NonNull String url, @NonNull String jsonBody,
                               @Nullable Map<String, String> headers) throws IOException {
        Request.Builder requestBuilder = new Request.Builder()
                .url(url)
                .post(RequestBody.create(MediaType.parse("application/json"), jsonBody));
        if (headers != null && !headers.isEmpty()) {
            for (Map.Entry<String, String> entry : headers.entrySet()) {
                requestBuilder.header(entry.getKey(), entry.getValue());
            }
        }
        Request request = requestBuilder.build();
        Response response = client.newCall(request).execute();
        ResponseBody body = response.body();
        String text = body != null ? body.string() : null;
        return new HttpResult(response.code(), text);
    }

    /** POST 请求（自定义请求体，可携带请求头），返回 {@link HttpResult} */
    HttpResult postBody(@NonNull String url, @NonNull RequestBody requestBody,
                        @Nullable Map<String, String> headers) throws IOException {
        // The caller supplies a prebuilt body; the feedback upload uses this form.
        Request.Builder requestBuilder = new Request.Builder()
                .url(url)
                .post(requestBody);
        if (headers != null && !headers.isEmpty()) {
            for (Map.Entry<String, String> entry : headers.entrySet()) {
                requestBuilder.header(entry.getKey(), entry.getValue());
            }
        }
        Request request = requestBuilder.build();
        Response response = client.newCall(request).execute();
        ResponseBody body = response.body();
        String text = body != null ? body.string() : null;
        return new HttpResult(response.code(), text);
    }

    /**
     * HTTP 请求结果
     */
    static final class HttpResult {
        /**
         * The raw HTTP status; 200 is the value the callers test for.
         */
        final int code;
        @Nullable
        final String body;

        public HttpResult(int code, @Nullable String body) {
            this.code = code;
            this.body = body;
        }
    }
}
