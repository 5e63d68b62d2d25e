/*
 * Fires an asynchronous GET to an ad tracking URL and reports only whether the request went
 * through to an optional listener. An empty URL is skipped without any callback.
 */
package com.vallavan.lib.leto.api.ad;

import android.text.TextUtils;

import com.vallavan.lib.leto.trace.LetoTrace;
import com.pelnefen.game.base.util.OkHttpUtil;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

public class AdDotManager {

    public static void showDot(String url, final DotManagerListener listener) {
        LetoTrace.d("DotManager", "Ad Dot Url: " + url);
        // A null or empty URL returns here, so the listener hears neither success nor failure.
        if (TextUtils.isEmpty(url)) return;
        try {
            OkHttpUtil.enqueue(new Request.Builder()
                    .get()
                    .url(url)
                    .build(), new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    if (listener != null) {
                        listener.onFail();
                    }
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    // The body is closed unread. Any HTTP status, including error codes, counts as
                    // success, because only transport errors reach onFailure.
                    response.close();
                    if (listener != null) {
                        listener.onSuccess();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
