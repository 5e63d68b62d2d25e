/*
 * Builds an OkHttp GET or POST request and hands it with a callback to HttpDispatcher. Callers set
 * the URL and, for POST, a common-parameters JSON fragment, then call execute, which picks the
 * generator by method. GET carries paramsForGet entries as query parameters. POST wraps the common
 * parameters in a JSON object and adds a natively computed header value plus an access-key header.
 * The static block loads the native library when the class is initialized.
 */
package com.cmcm.cmgame.httpengine;

import android.net.Uri;
import android.text.TextUtils;

import com.cmcm.cmgame.httpengine.callback.HttpCallback;
import com.cmcm.cmgame.utils.AppInfo;
import com.gm.commonlib.gpvm;

import java.util.LinkedHashMap;
import java.util.Map;

import kotlin.NoWhenBranchMatchedException;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;

public final class HttpRequestBuilder {

    static {
        // loadLibrary throws UnsatisfiedLinkError if the library cannot be found, which makes this
        // class fail to initialize.
        System.loadLibrary("native-gamesdk");
    }

    public static final Companion Companion = new Companion(null);

    private final HttpMethod method;
    private final String tag;
    /**
     * Stays null until setRequestUrl is called, and neither generator checks it, so the URL must
     * be set before execute.
     */
    private String requestUrl;
    /**
     * Inserted verbatim as the value of the common key in the POST body, so it must already be
     * valid JSON.
     */
    private String commonParams;
    /**
     * LinkedHashMap keeps insertion order, so query parameters appear in the URL in the order they
     * were added.
     */
    private final Map<String, String> paramsForGet;

    public HttpRequestBuilder(HttpMethod method) {
        Intrinsics.checkParameterIsNotNull(method, "method");
        this.method = method;
        this.tag = "gamesdk_HappyRequest";
        this.commonParams = "";

        this.paramsForGet = new LinkedHashMap<>();
    }

    public final HttpRequestBuilder setRequestUrl(String url) {
        Intrinsics.checkParameterIsNotNull(url, "url");
        requestUrl = url;
        return this;
    }

    public final HttpRequestBuilder setCommonParams(String param) {
        Intrinsics.checkParameterIsNotNull(param, "param");
        commonParams = param;
        return this;
    }

    /**
     * The request is built synchronously on the calling thread, so an exception while building
     * reaches the caller rather than the callback.
     */
    public final void execute(HttpCallback callback) {
        HttpDispatcher.Companion.execute(generateReq(), callback);
    }

    private final Request generateReq() {
        // The default branch is reached only if HttpMethod has a constant besides GET and POST.
        switch (method) {
            case GET:
                return generateGetReq();
            case POST:
                return generatePostReq();
            default:
                throw new NoWhenBranchMatchedException();
        }
    }

    private final Request generateGetReq() {
        Request.Builder requestBuilder = new Request.Builder();
        // buildUpon keeps any query already in the URL, and appendQueryParameter encodes and
        // appends, so a key already present ends up twice.
        Uri.Builder urlBuilder = Uri.parse(requestUrl).buildUpon();
        Intrinsics.checkExpressionValueIsNotNull(urlBuilder, "Uri.parse(requestUrl).buildUpon()");
        for (Map.Entry<String, String> entry : paramsForGet.entrySet()) {
            urlBuilder.appendQueryParameter(entry.getKey(), entry.getValue());
        }

        Request urlRequest = requestBuilder.url(urlBuilder.build().toString()).get().build();
        Intrinsics.checkExpressionValueIsNotNull(urlRequest, "requestBuilder.url(urlBu…toString()).get().build()");
        return urlRequest;
    }

    private final Request generatePostReq() {
        // For example, commonParams {"uid":1} gives the body {"common":{"uid":1}}.
        String reqBody = "{\"common\":" + commonParams + "}";
        Request.Builder builder = new Request.Builder();
        // The wrapper text makes reqBody non-empty, so this branch runs for every POST.
        if (!TextUtils.isEmpty(reqBody)) {

            // The body is signed natively; the signature and access key travel as headers.
            String md5SecretStr = gpvm.stringFromJNI(reqBody, reqBody.length());

            String sdkVer = AppInfo.getSdkVersion();
            // The header value is the SDK version, a colon, then the key string.
            String accessKey = sdkVer + ":" + "YOUR_ACCESS_KEY";

            // OkHttp encodes a String body as UTF-8 when the media type names no charset.
            builder.post(RequestBody.create(MediaType.parse("application/octet-stream"), reqBody))
                    .addHeader("X-Md5-Secret", md5SecretStr)
                    .addHeader("X-Access-Key", accessKey);
        }

        Request request = builder.url(requestUrl).build();
        Intrinsics.checkExpressionValueIsNotNull(request, "builder.url(requestUrl).build()");
        return request;
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }
}
