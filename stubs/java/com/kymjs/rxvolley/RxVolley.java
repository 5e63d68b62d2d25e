// Stand-in for the RxVolley HTTP library (not served by Maven Central); requests are handed to OkHttp.
package com.kymjs.rxvolley;

import android.os.Handler;
import android.os.Looper;

import com.kymjs.rxvolley.client.HttpCallback;
import com.kymjs.rxvolley.client.HttpParams;
import com.kymjs.rxvolley.http.DefaultRetryPolicy;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Stand-in for the RxVolley HTTP library (not served by Maven Central), with the members the
 * app calls: a GET (or a POST of JSON params) built with Builder and handed on to OkHttp,
 * answered on the main thread. It keeps no cache, so shouldCache has nothing to switch.
 */
public class RxVolley {
    /**
     * The timeout here is an OkHttp call timeout, which bounds the whole call including reading
     * the body, whereas Volley applies its timeout as the connection's connect and read timeouts.
     */
    private static final OkHttpClient CLIENT = new OkHttpClient();
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    public static class Builder {
        private String url;
        private HttpCallback callback;
        private DefaultRetryPolicy retryPolicy = new DefaultRetryPolicy(2500, 1, 1f);
        private Object tag;
        private HttpParams params;
        private int method = Method.GET;

        public Builder url(String url) {
            this.url = url;
            return this;
        }

        public Builder callback(HttpCallback callback) {
            this.callback = callback;
            return this;
        }

        public Builder retryPolicy(DefaultRetryPolicy retryPolicy) {
            this.retryPolicy = retryPolicy;
            return this;
        }

        public Builder shouldCache(boolean shouldCache) {
            return this;
        }

        public Builder setTag(Object tag) {
            this.tag = tag;
            return this;
        }

        public void doTask() {
            if (callback != null) {
                callback.onPreStart();
            }
            send(0, retryPolicy.timeoutMs);
        }

        private void send(final int attempt, final int timeoutMs) {
            OkHttpClient client = CLIENT.newBuilder().callTimeout(timeoutMs, TimeUnit.MILLISECONDS).build();
            Request.Builder request = new Request.Builder().url(url).tag(tag);
            if (method == Method.POST) {
                String json = params == null || params.getJsonParams() == null ? "{}" : params.getJsonParams();
                request.post(RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json));
            }
            client.newCall(request.build()).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    if (attempt < retryPolicy.maxRetries) {
                        // Each retry uses timeoutMs times the multiplier, so the default 1f keeps
                        // every try at 2500 ms; Volley's DefaultRetryPolicy instead adds timeout
                        // times multiplier, which would make the retry 5000 ms.
                        send(attempt + 1, (int) (timeoutMs * retryPolicy.backoffMultiplier));
                    } else {
                        deliver(-1, String.valueOf(e.getMessage()));
                    }
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    try {
                        deliver(response.code(), response.body().string());
                    } finally {
                        response.close();
                    }
                }
            });
        }

        public Builder params(HttpParams params) {
            this.params = params;
            return this;
        }

        public Builder httpMethod(int method) {
            this.method = method;
            return this;
        }

        private void deliver(final int code, final String body) {
            if (callback == null) {
                return;
            }
            MAIN.post(new Runnable() {
                @Override
                public void run() {
                    if (code >= 200 && code < 300) {
                        callback.onSuccess(body);
                    } else {
                        callback.onFailure(code, body);
                    }
                    callback.onFinish();
                }
            });
        }
    }

    /** Request methods for Builder.httpMethod. */
    public interface Method {
        int GET = 0;
        int POST = 1;
    }
}
