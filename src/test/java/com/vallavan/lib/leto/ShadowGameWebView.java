package com.vallavan.lib.leto;

import android.webkit.ValueCallback;
import android.webkit.WebView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Robolectric's WebView runs no script; this one also keeps every script the app sends to the game, and acknowledges each as handled. */
@Implements(WebView.class)
public class ShadowGameWebView extends ShadowWebView {
    public static final List<String> SENT = Collections.synchronizedList(new ArrayList<String>());

    @Implementation
    @Override
    protected void evaluateJavascript(String script, ValueCallback<String> callback) {
        super.evaluateJavascript(script, callback);
        SENT.add(script);
        if (callback != null) {
            callback.onReceiveValue("null"); // the game's handler ran and returned nothing
        }
    }
}
