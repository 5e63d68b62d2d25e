package com.vallavan.lib.leto.api;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.webkit.ValueCallback;

import com.vallavan.lib.leto.interfaces.IApiCallback;
import com.vallavan.lib.leto.interfaces.ILetoContainer;
import com.vallavan.lib.leto.interfaces.ILetoContainerProvider;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;

/**
 * Base of the JS-API modules. A module answers the names of its @LetoApi with public methods
 * (String event, String params, IApiCallback callback); ApiManager creates it with its
 * constructor, calls onCreate once, and routes the calls to it.
 */
public abstract class AbsModule {
    protected static final Handler HANDLER = new Handler(Looper.getMainLooper());

    protected Context mContext;
    protected ILetoContainer mLetoContainer;

    protected AbsModule(Context context) {
        mContext = context;
        if (context instanceof ILetoContainer) {
            mLetoContainer = (ILetoContainer) context;
        } else if (context instanceof ILetoContainerProvider) {
            mLetoContainer = ((ILetoContainerProvider) context).getLetoContainer();
        }
    }

    public Context getContext() {
        return mContext;
    }

    public ILetoContainer getLetoContainer() {
        return mLetoContainer;
    }

    public void onCreate() {
    }

    public void onDestroy() {
    }

    /**
     * The answer to a call: the data's keys at the top level, and errMsg "event:ok" (status 0),
     * "event:fail" (1) or "event:cancel" (2), followed by the data's own errMsg if it has one.
     */
    public static JSONObject packageResultData(String event, int status, JSONObject data) {
        JSONObject result = new JSONObject();
        try {
            if (data != null) {
                Iterator<String> keys = data.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    result.put(key, data.get(key));
                }
            }
            String word = status == 0 ? "ok" : status == 2 ? "cancel" : "fail";
            String own = data == null ? "" : data.optString("errMsg");
            result.put("errMsg", event + ":" + word + (own.isEmpty() ? "" : " " + own));
        } catch (JSONException e) {
            // keys come from a JSONObject, so put cannot fail on them
        }
        return result;
    }

    /** Answers on the main thread; callers may be on network or event threads. */
    protected void handlerCallBackResult(final IApiCallback callback, final String event, final int status, final JSONObject data) {
        if (callback == null) {
            return;
        }
        HANDLER.post(new Runnable() {
            @Override
            public void run() {
                callback.onResult(packageResultData(event, status, data));
            }
        });
    }

    public void notifyServiceSubscribeHandler(String event, JSONObject data) {
        notifyServiceSubscribeHandler(event, data == null ? "{}" : data.toString());
    }

    public void notifyServiceSubscribeHandler(String event, String data) {
        if (mLetoContainer != null) {
            mLetoContainer.notifyServiceSubscribeHandler(event, data, 0);
        }
    }

    protected void notifyServiceSubscribeHandlerInUi(final String event, final JSONObject data) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                notifyServiceSubscribeHandler(event, data);
            }
        });
    }

    public void runOnUiThread(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            HANDLER.post(runnable);
        }
    }

    /** True once the screen the module works for is gone. */
    public boolean isDestroyed() {
        return mContext instanceof Activity && (((Activity) mContext).isFinishing() || ((Activity) mContext).isDestroyed());
    }

    private int mRequestingCode;

    /** The request code of the screen this module started; its result is handed to this module. */
    public void setRequestingCode(int requestCode) {
        mRequestingCode = requestCode;
    }

    public int getRequestingCode() {
        return mRequestingCode;
    }

    /** A result of a screen started with the requesting code. */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    /** The container comes back to the front, or goes behind another screen. */
    public void onResume() {
    }

    public void onPause() {
    }

    /** Sends an event to the game; handled is called once the game has handled it. */
    public void notifyServiceSubscribeHandler(String event, String data, ValueCallback<String> handled) {
        if (mLetoContainer != null) {
            mLetoContainer.notifyServiceSubscribeHandler(event, data, 0, handled);
        }
    }
}
