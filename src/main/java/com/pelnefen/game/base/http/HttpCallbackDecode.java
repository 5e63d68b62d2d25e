package com.pelnefen.game.base.http;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.kymjs.rxvolley.client.HttpCallback;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.pelnefen.game.base.util.DialogUtil;
import com.pelnefen.game.base.util.ToastUtil;
import com.vallavan.lib.leto.trace.LetoTrace;

import java.io.IOException;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * Callback for a request to the platform's server. It decodes the server's envelope
 * {"code":200,"msg":"...","data":...}: code 200 hands data, decoded with Gson into T, to
 * onDataSuccess; any other code, an HTTP error, a network failure or a body that is no envelope
 * goes to onFailure(code, msg). onFinish follows either. All of them run on the main thread.
 *
 * T is the type given to the constructor, or else the type argument of the subclass
 * ({@code new HttpCallbackDecode<List<Bean>>(ctx, null) {...}}).
 *
 * A transport hands it the answer in one of two ways: as an OkHttp {@link Callback} (hand this
 * object to OkHttp), or, for other clients, by calling onPreStart, then onSuccess(body) or
 * onFailure(errorNo, msg), then onFinish, on the main thread.
 */
public abstract class HttpCallbackDecode<T> extends HttpCallback implements Callback {
    private static final String DECODE_TAG = "HttpCallbackDecode";
    private static final Handler DECODE_MAIN = new Handler(Looper.getMainLooper());
    private static final int DECODE_CODE_OK = 200;

    private final Context decodeContext;
    /** The key of the HttpParamsBuild that made the request; the server here answers in plain JSON. */
    private final String decodeAuthKey;
    private final Type decodeType;
    private boolean decodeShowTs = true;
    private boolean decodeShowLoading;
    /** Whether the user may cancel the loading dialog; the dialog of DialogUtil is never cancelable. */
    private boolean decodeLoadingCancel = true;
    private String decodeLoadMsg;

    public HttpCallbackDecode(Context context, String authKey) {
        this(context, authKey, null);
    }

    public HttpCallbackDecode(Context context, String authKey, Type type) {
        decodeContext = context;
        decodeAuthKey = authKey;
        decodeType = type != null ? type : typeArgument();
    }

    private Type typeArgument() {
        for (Class<?> c = getClass(); c != null && c != HttpCallbackDecode.class; c = c.getSuperclass()) {
            Type sup = c.getGenericSuperclass();
            if (sup instanceof ParameterizedType
                    && ((ParameterizedType) sup).getRawType() == HttpCallbackDecode.class) {
                Type arg = ((ParameterizedType) sup).getActualTypeArguments()[0];
                if (arg instanceof Class || arg instanceof ParameterizedType) {
                    return arg;
                }
            }
        }
        return Object.class;
    }

    /** Called with the decoded data of a successful answer (null when the server sent none). */
    public abstract void onDataSuccess(T data);

    /** Called when the request failed; shows the message as a toast when setShowTs is on. */
    public void onFailure(String code, String msg) {
        LetoTrace.w(DECODE_TAG, "failed " + code + ": " + msg);
        if (decodeShowTs) {
            ToastUtil.s(decodeContext, msg);
        }
    }

    /** Called after onDataSuccess or onFailure; closes the loading dialog when one was shown. */
    public void onFinish() {
        if (decodeShowLoading && DialogUtil.isShowing()) {
            DialogUtil.dismissDialog();
        }
    }

    /** The request is about to start: shows the loading dialog when setShowLoading is on. */
    public void onPreStart() {
        if (decodeShowLoading && decodeContext != null) {
            DialogUtil.showDialog(decodeContext, decodeLoadMsg);
        }
    }

    /** Decodes an answer's body and hands it on. */
    public void onSuccess(String body) {
        JsonObject envelope;
        try {
            envelope = JsonParser.parseString(body).getAsJsonObject();
        } catch (Exception e) {
            onFailure("-1", "bad answer: " + e.getMessage());
            return;
        }
        int code = envelope.has("code") && !envelope.get("code").isJsonNull() ? envelope.get("code").getAsInt() : -1;
        String msg = envelope.has("msg") && !envelope.get("msg").isJsonNull() ? envelope.get("msg").getAsString() : "";
        if (code != DECODE_CODE_OK) {
            onFailure(String.valueOf(code), msg);
            return;
        }
        T data;
        try {
            JsonElement element = envelope.get("data");
            data = element == null || element.isJsonNull() ? null : new Gson().<T>fromJson(element, decodeType);
        } catch (Exception e) {
            onFailure("-1", "bad data: " + e.getMessage());
            return;
        }
        onDataSuccess(data);
    }

    /** A failure reported by the transport (an HTTP status or -1 for no answer). */
    public void onFailure(int errorNo, String strMsg) {
        onFailure(String.valueOf(errorNo), strMsg);
    }

    @Override
    public void onFailure(Call call, final IOException e) {
        DECODE_MAIN.post(new Runnable() {
            @Override
            public void run() {
                onFailure(-1, e.getMessage() == null ? "network error" : e.getMessage());
                onFinish();
            }
        });
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        final int status = response.code();
        final String body;
        try {
            body = response.body() == null ? "" : response.body().string();
        } finally {
            response.close();
        }
        final boolean ok = response.isSuccessful();
        DECODE_MAIN.post(new Runnable() {
            @Override
            public void run() {
                if (ok) {
                    onSuccess(body);
                } else {
                    onFailure(status, "HTTP " + status);
                }
                onFinish();
            }
        });
    }

    public void setShowTs(boolean showTs) {
        decodeShowTs = showTs;
    }

    public void setShowLoading(boolean showLoading) {
        decodeShowLoading = showLoading;
    }

    public void setLoadingCancel(boolean loadingCancel) {
        decodeLoadingCancel = loadingCancel;
    }

    public void setLoadMsg(String loadMsg) {
        decodeLoadMsg = loadMsg;
    }
}
