/*
 * Posted to the main thread to hand a data object already loaded from CacheStore to the owner's
 * success listener, along with whether it counts as cached. It holds the state captured by
 * onSuccess, but run reads only data, owner and isCacheRef.
 */
package com.cmcm.cmgame.httpengine.callback;

import com.google.gson.Gson;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Ref;

final class CachedSuccessRunnable implements Runnable {
    final Object data;
    final GsonHttpCallback owner;
    final Ref.BooleanRef isCacheRef;
    final Gson gson;
    final Ref.ObjectRef bodyRef;
    final Function0 writeCache;
    final boolean cacheAvailable;
    final Function0 readCache;
    final Ref.BooleanRef loop;

    @Override
    public final void run() {
        // The listener is fetched when run executes, not when posted, so one cleared by destroy in
        // between receives nothing.
        try {
            Function2 listener = GsonHttpCallback.getSuccessListener(owner);
            if (listener != null) {
                // isCacheRef is the same object the onSuccess loop uses, and its value is read at
                // run time.
                listener.invoke(data, isCacheRef.element);
            }
        } catch (Exception e) {
            // Listener exceptions are caught and printed so they do not escape into the main
            // looper.
            e.printStackTrace();
        }
    }

    CachedSuccessRunnable(Object data, GsonHttpCallback owner, Ref.BooleanRef isCacheRef, Gson gson, Ref.ObjectRef bodyRef, Function0 writeCache, boolean cacheAvailable, Function0 readCache, Ref.BooleanRef loop) {
        this.data = data;
        this.owner = owner;
        this.isCacheRef = isCacheRef;
        this.gson = gson;
        this.bodyRef = bodyRef;
        this.writeCache = writeCache;
        this.cacheAvailable = cacheAvailable;
        this.readCache = readCache;
        this.loop = loop;
    }
}
