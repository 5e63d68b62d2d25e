/*
 * Decodes an HTTP response body with Gson and delivers the outcome to listeners on the main
 * thread. The constructor ties the callback to an Activity, Fragment or LifecycleBinder owner
 * through the registry, and onFinish removes it again after the finish callback runs. onSuccess
 * first reads a common response section. A zero return code produces a data object, which a posted
 * runnable gives to the success listener. A non-zero code either becomes an error or, for listed
 * codes when a cache is available, starts another pass over the cached body. Each posted task
 * reads its listener when it runs, so destroy stops tasks still queued.
 */
package com.cmcm.cmgame.httpengine.callback;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;

import com.cmcm.cmgame.httpengine.CacheStore;
import com.cmcm.cmgame.httpengine.CachedBean;
import com.cmcm.cmgame.httpengine.HttpDispatcher;
import com.cmcm.cmgame.httpengine.LifecycleBinder;
import com.cmcm.cmgame.httpengine.bean.CommonRes;
import com.cmcm.cmgame.httpengine.bean.ResponseCommonData;
import com.google.gson.Gson;
import com.google.gson.JsonIOException;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSyntaxException;

import kotlin.Unit;
import kotlin.collections.ArraysKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;

/**
 * 将Json解码后数据回调。
 */
public final class GsonHttpCallback<DataBean> implements HttpCallback {
    /**
     * Target type for Gson; CachedBean is special-cased and taken from CacheStore instead of the
     * body.
     */
    private final Class<DataBean> clazz;
    private final Object host;
    /**
     * Bound to the main looper, so every listener runs on the UI thread whichever thread calls the
     * HttpCallback methods.
     */
    private final Handler mainHandler;
    private Function0<Unit> beforeCallback;
    /**
     * The Boolean argument tells whether the data came from the cached body.
     */
    private Function2<? super DataBean, ? super Boolean, Unit> successListener;
    /**
     * The Integer is the server return code, or -104 for JSON errors and -100 for any other
     * exception in onSuccess.
     */
    private Function2<? super Integer, ? super Exception, Unit> errorListener;
    private Function0<Unit> finishCallback;

    /**
     * 一般声明规则：val callback: GsonHttpCallback<XXBean> = GsonHttpCallback(XXBean:class.java, outerReference)
     */
    public GsonHttpCallback(Class<DataBean> clazz, Object host) {
        Intrinsics.checkParameterIsNotNull(clazz, "clazz");
        Intrinsics.checkParameterIsNotNull(host, "host");
        this.clazz = clazz;
        this.host = host;
        this.mainHandler = new Handler(Looper.getMainLooper());

        // Any other host type throws before registration, so no callback is registered for it.
        if (!(host instanceof Activity || host instanceof Fragment || host instanceof LifecycleBinder.LifecycleOwner)) {
            throw new RuntimeException("Host just can be Activity、Fragment or NaturalLife.");
        } else {
            LifecycleBinder.LifecycleRegistry.register(host, this);
        }
    }

    /**
     * Static accessor the success runnables in this package use to read the current listener.
     */
    public static final Function2 getSuccessListener(GsonHttpCallback owner) {
        return owner.successListener;
    }

    @Override
    public void onBefore() {
        // Posted even when no callback is set; the null check happens on the main thread.
        mainHandler.post(new Runnable() {
            @Override
            public final void run() {
                try {
                    Function0<Unit> callback = beforeCallback;
                    if (callback != null) {
                        callback.invoke();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void onSuccess(
            String responseBody,
            boolean isCache,
            Function0<Unit> writeCache,
            Function0<String> readCache,
            boolean cacheAvailable) {

        Intrinsics.checkParameterIsNotNull(responseBody, "responseBody");
        Intrinsics.checkParameterIsNotNull(writeCache, "writeCache");
        Intrinsics.checkParameterIsNotNull(readCache, "readCache");

        // Ref wrappers hold mutable values shared with the posted runnables; loop decides whether
        // another pass runs.
        Ref.BooleanRef loop = new Ref.BooleanRef();
        loop.element = true;
        Ref.ObjectRef<String> bodyRef = new Ref.ObjectRef();
        bodyRef.element = responseBody;
        Ref.BooleanRef isCacheRef = new Ref.BooleanRef();
        isCacheRef.element = isCache;

        // A failed response whose code allows it is retried once more with the cached body.
        while (loop.element) {
            // Cleared at the start so a pass ends the loop unless the cache branch sets it again.
            loop.element = false;
            try {
                Gson gson = new Gson();
                // If fromJson returns null, as Gson does for empty input, this call throws
                // NullPointerException, which is reported as -100. A body without a common section
                // ends the pass with no listener called.
                CommonRes respCommon = gson.fromJson(bodyRef.element, ResponseCommonData.class).getRespCommon();
                if (respCommon != null) {
                    if (respCommon.getRet() == 0) {
                        // The CachedBean data comes from CacheStore.get, not from the response
                        // body.
                        if (clazz == CachedBean.class) {
                            final Object data = CacheStore.get(clazz);
                            mainHandler.post(new CachedSuccessRunnable(
                                    data,
                                    this,
                                    isCacheRef,
                                    gson,
                                    bodyRef,
                                    writeCache,
                                    cacheAvailable,
                                    readCache,
                                    loop));
                        } else {
                            // The same body is parsed a second time, now into the caller's type.
                            final Object data = gson.fromJson(bodyRef.element, clazz);
                            mainHandler.post(new NetworkSuccessRunnable(
                                    data,
                                    this,
                                    isCacheRef,
                                    gson,
                                    bodyRef,
                                    writeCache,
                                    cacheAvailable,
                                    readCache,
                                    loop));
                        }
                        // Only bodies fresh from the network are written. writeCache runs on this
                        // thread and may finish before the posted listener runs.
                        if (!isCacheRef.element) {
                            writeCache.invoke();
                        }
                    } else if (!cacheAvailable
                            || !ArraysKt.contains(HttpDispatcher.Companion.getCacheableErrorCodes(), respCommon.getRet())){
                        onError(respCommon.getRet(), new Exception(respCommon.getMsg()));
                    } else {
                        // If the cached body is empty, loop stays false and the call ends without
                        // any listener.
                        bodyRef.element = readCache.invoke();
                        if (bodyRef.element.length() > 0) {
                            // Marks the next pass as cached, so the listener gets true and
                            // writeCache is skipped.
                            isCacheRef.element = true;
                            loop.element = true;
                        }
                    }
                }
            } catch (Exception e) {
                // Gson parsing and IO failures map to -104; everything else, including
                // NullPointerException, maps to -100.
                if (e instanceof JsonParseException || e instanceof JsonIOException || e instanceof JsonSyntaxException) {
                    onError(-104, e);
                } else {
                    onError(-100, e);
                }
            }
        }
    }

    @Override
    public void onError(int code, final Exception exception) {
        Intrinsics.checkParameterIsNotNull(exception, "exception");
        mainHandler.post(new Runnable() {
            @Override
            public final void run() {
                try {
                    Function2<? super Integer, ? super Exception, Unit> listener = errorListener;
                    if (listener != null) {
                        listener.invoke(code, exception);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void onFinish() {
        mainHandler.post(new Runnable() {
            @Override
            public final void run() {
                try {
                    Function0<Unit> callback = finishCallback;
                    if (callback != null) {
                        callback.invoke();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // In finally, so unregistering happens even if the finish callback throws.
                    LifecycleBinder.LifecycleRegistry.unregister(host, GsonHttpCallback.this);
                }
            }
        });
    }

    @Override
    public void destroy() {
        // Queued tasks that run after this find null listeners and deliver nothing.
        successListener = null;
        errorListener = null;
        finishCallback = beforeCallback = null;
    }

    /**
     * Replaces any earlier listener and returns this for chaining.
     */
    public final GsonHttpCallback<DataBean> setSuccessListener(final Function2<? super DataBean, ? super Boolean, Unit> listener) {
        Intrinsics.checkParameterIsNotNull(listener, "listener");
        successListener = listener;
        return this;
    }

    public final GsonHttpCallback<DataBean> setErrorListener(final Function2<? super Integer, ? super Exception, Unit> listener) {
        Intrinsics.checkParameterIsNotNull(listener, "listener");
        errorListener = listener;
        return this;
    }
}
