/*
 * Serves WebView resource requests from local files when the app config maps the URL to an
 * existing file, and otherwise lets the WebView load the URL normally. Both interception overloads
 * log the URL and share interceptResource, which resolves a file and hands it to getResource to
 * build a response. Page start and finish are only logged.
 */
package com.vallavan.lib.leto.web;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.webkit.MimeTypeMap;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.pelnefen.game.base.util.FileUtil;
import com.vallavan.lib.leto.config.AppConfig;
import com.vallavan.lib.leto.trace.LetoTrace;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;

public class LetoWebViewClient extends WebViewClient {
    /**
     * Dereferenced on every intercepted request without a null check, so it must be non-null when
     * the client is built.
     */
    private AppConfig mAppConfig;

    public LetoWebViewClient(AppConfig appConfig) {
        super();
        this.mAppConfig = appConfig;
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
        // On API 21 and later the request form is used; the URL is turned into a string so both
        // overloads take the same path.
        String url = request.getUrl().toString();
        LetoTrace.d("InterceptRequest", String.format("url=%s", url));

        // A null result means no local file was found and the request falls through to the default
        // loading.
        WebResourceResponse webResourceResponse = interceptResource(view.getContext(), url);
        if (null == webResourceResponse) {
            return super.shouldInterceptRequest(view, request);
        }
        return webResourceResponse;
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
        LetoTrace.d("InterceptRequest", String.format("url=%s", url));

        WebResourceResponse webResourceResponse = interceptResource(view.getContext(), url);
        if (null == webResourceResponse) {
            return super.shouldInterceptRequest(view, url);
        }
        return webResourceResponse;
    }

    private WebResourceResponse interceptResource(Context context, String url) {
        // getResource accepts a null result, so an unresolved URL simply yields no interception.
        File file = mAppConfig.resolveRealFile(context, url);
        return getResource(file);
    }

    private WebResourceResponse getResource(File file) {
        // Directories and missing paths are rejected here, so only a readable regular file gets a
        // response.
        if (file != null && file.exists() && file.isFile()) {
            try {
                // The dot is stripped and the text lowercased, so a name like index.JS gives the
                // key js whether getExtension keeps the dot or not.
                String extension = FileUtil.getExtension(file.getName()).replace(".", "").toLowerCase();
                // An unknown extension can give a null MIME type; the encoding is always UTF-8,
                // and the open stream is handed to the response rather than closed here.
                return new WebResourceResponse(MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension), "UTF-8", new FileInputStream(file));
            } catch (FileNotFoundException e) {
                // Reached if the file vanishes between the exists check and the open; the method
                // then returns null and the normal load is used.
                e.printStackTrace();
            }
        }
        return null;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        LetoTrace.d("LetoWebViewClient", "onPageStarted");
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        LetoTrace.d("LetoWebViewClient", "onPageFinished");
    }
}
