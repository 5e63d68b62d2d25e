package com.pelnefen.game.base.util;

import android.text.TextUtils;

import com.pelnefen.game.base.http.SdkApi;
import com.pelnefen.game.base.listener.IProgressListener;
import com.vallavan.lib.leto.trace.LetoTrace;

import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okio.Buffer;
import okio.BufferedSink;
import okio.Okio;
import okio.Source;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Headers;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/** One shared OkHttp client and the request forms the SDK uses. Callbacks run on OkHttp's threads. */
public class OkHttpUtil {
    private static final String TAG = "OkHttpUtil";
    private static OkHttpClient sClient;
    private static OkHttpClient sDownloadClient;

    private static synchronized OkHttpClient client() {
        if (sClient == null) {
            sClient = new OkHttpClient.Builder()
                    .connectTimeout(15, TimeUnit.SECONDS)
                    .readTimeout(30, TimeUnit.SECONDS)
                    .writeTimeout(30, TimeUnit.SECONDS)
                    .addInterceptor(OUTSIDE)
                    .build();
        }
        return sClient;
    }

    /** Downloads may take long: no read timeout. */
    private static synchronized OkHttpClient downloadClient() {
        if (sDownloadClient == null) {
            sDownloadClient = client().newBuilder().readTimeout(0, TimeUnit.SECONDS).build();
        }
        return sDownloadClient;
    }

    /** Sends the request; the callback gets the answer. */
    public static Call enqueue(Request request, Callback callback) {
        LetoTrace.d(TAG, request.method() + " " + request.url());
        Call call = client().newCall(request);
        call.enqueue(callback);
        return call;
    }

    /** Sends a download request; the callback reads the body as a stream. Cancel through the call. */
    public static Call downLoadFile(Request request, Callback callback) {
        LetoTrace.d(TAG, "download " + request.url());
        Call call = downloadClient().newCall(request);
        call.enqueue(callback);
        return call;
    }

    /**
     * Uploads a file as a multipart POST: the file in the part called name, each formData entry as
     * a text part, header entries as request headers. The listener hears the bytes sent.
     */
    public static Call postFile(String url, String name, JSONObject header, JSONObject formData,
                                final IProgressListener listener, Callback callback, final File file) {
        MultipartBody.Builder body = new MultipartBody.Builder().setType(MultipartBody.FORM);
        for (Map.Entry<String, String> e : parseJsonToMap(formData).entrySet()) {
            body.addFormDataPart(e.getKey(), e.getValue());
        }
        body.addFormDataPart(name, file.getName(), new RequestBody() {
            @Override
            public MediaType contentType() {
                return MediaType.parse("application/octet-stream");
            }

            @Override
            public long contentLength() {
                return file.length();
            }

            @Override
            public void writeTo(BufferedSink sink) throws IOException {
                long total = contentLength();
                long sent = 0;
                Source source = Okio.source(file);
                try {
                    Buffer buf = new Buffer();
                    long n;
                    while ((n = source.read(buf, 8192)) != -1) {
                        sink.write(buf, n);
                        sent += n;
                        if (listener != null) {
                            listener.onProgressUpdate(total > 0 ? sent * 100 / total : 100, sent, total);
                        }
                    }
                } finally {
                    source.close();
                }
            }
        });
        Request request = new Request.Builder()
                .url(url)
                .headers(Headers.of(parseJsonToMap(header)))
                .post(body.build())
                .build();
        return enqueue(request, callback);
    }

    /** The JSON object's entries as text; null gives an empty map. */
    public static Map<String, String> parseJsonToMap(JSONObject json) {
        Map<String, String> map = new HashMap<>();
        if (json == null) {
            return map;
        }
        Iterator<String> keys = json.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            map.put(key, json.optString(key));
        }
        return map;
    }

    /** The URL with key=value (URL-encoded) added to its query. */
    public static String appendUrlParam(String url, String key, String value) {
        String encoded;
        try {
            encoded = URLEncoder.encode(value == null ? "" : value, "UTF-8");
        } catch (Exception e) {
            encoded = "";
        }
        if (TextUtils.isEmpty(url)) {
            return url;
        }
        String sep = url.contains("?") ? (url.endsWith("?") || url.endsWith("&") ? "" : "&") : "?";
        return url + sep + key + "=" + encoded;
    }

    /**
     * Setting R.bool.leto_outside_to_server (set by the Application): requests to outside
     * addresses (any host but the server's and this machine's) go to the platform server at
     * outside/<host>/<path>, where the stand-in answers them.
     */
    private static boolean sOutsideToServer = true;

    public static void setOutsideToServer(boolean outsideToServer) {
        sOutsideToServer = outsideToServer;
    }

    private static final Interceptor OUTSIDE = new Interceptor() {
        @Override
        public Response intercept(Chain chain) throws IOException {
            Request request = chain.request();
            HttpUrl server = HttpUrl.parse(SdkApi.getBaseUrl());
            String host = request.url().host();
            if (sOutsideToServer && server != null && !host.equals(server.host())
                    && !host.equals("localhost") && !host.startsWith("127.") && !host.equals("::1")) {
                HttpUrl to = server.newBuilder().addPathSegment("outside").addPathSegment(host)
                        .addEncodedPathSegments(request.url().encodedPath().substring(1))
                        .encodedQuery(request.url().encodedQuery()).build();
                LetoTrace.d(TAG, "outside " + request.url() + " -> " + to);
                request = request.newBuilder().url(to).build();
            }
            return chain.proceed(request);
        }
    };
}
