package com.pelnefen.game.base.http;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.kymjs.rxvolley.client.HttpCallback;
import com.pelnefen.game.base.util.DialogUtil;
import com.pelnefen.game.base.util.ToastUtil;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/**
 * Decodes the server's answer {code, msg, data}: code 200 hands data, read as T (the type the
 * subclass names), to onDataSuccess; any other code, an HTTP error or a malformed answer goes to
 * onFailure(code, msg). It can show a loading dialog while the request runs and a toast on failure.
 */
public abstract class HttpCallbackDecode<T> extends HttpCallback {
    public static final int CODE_OK = 200;

    protected final Context mContext;
    protected final String mAuthKey;
    private boolean mShowTs = true;
    private boolean mShowLoading;
    private String mLoadMsg;

    public HttpCallbackDecode(Context context, String authKey) {
        mContext = context;
        mAuthKey = authKey;
    }

    public abstract void onDataSuccess(T data);

    public void setShowTs(boolean showTs) {
        mShowTs = showTs;
    }

    public void setShowLoading(boolean showLoading) {
        mShowLoading = showLoading;
    }

    /** The loading dialog is never cancelable by the user here. */
    public void setLoadingCancel(boolean loadingCancel) {
    }

    public void setLoadMsg(String loadMsg) {
        mLoadMsg = loadMsg;
    }

    @Override
    public void onPreStart() {
        if (mShowLoading) {
            DialogUtil.showDialog(mContext, mLoadMsg);
        }
    }

    @Override
    public void onSuccess(String body) {
        JsonObject answer;
        try {
            answer = JsonParser.parseString(body).getAsJsonObject();
        } catch (RuntimeException e) {
            onFailure("-1", "bad answer: " + body);
            return;
        }
        int code = answer.has("code") ? answer.get("code").getAsInt() : -1;
        String msg = answer.has("msg") && !answer.get("msg").isJsonNull() ? answer.get("msg").getAsString() : "";
        if (code != CODE_OK) {
            onFailure(String.valueOf(code), msg);
            return;
        }
        JsonElement data = answer.get("data");
        onDataSuccess(data == null || data.isJsonNull() ? null : (T) new Gson().fromJson(data, dataType()));
    }

    @Override
    public void onFailure(int errorNo, String strMsg) {
        onFailure(String.valueOf(errorNo), strMsg);
    }

    public void onFailure(String code, String msg) {
        if (mShowTs) {
            ToastUtil.s(mContext, msg);
        }
    }

    @Override
    public void onFinish() {
        if (mShowLoading && DialogUtil.isShowing()) {
            DialogUtil.dismissDialog();
        }
    }

    private Type dataType() {
        return ((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments()[0];
    }
}
