package com.vallavan.lib.leto.main;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebView;

/**
 * Plain stand-in for a partner's ad web page (ad services are not rebuilt): shows the page at
 * the address the server gave as the game's classify game id, titled with the game's name, or an
 * empty page when started without one.
 */
public class PPAdWebActivity extends Activity {

    public static void start(Context context) {
        start(context, null, null);
    }

    public static void start(Context context, String url, String name) {
        Intent intent = new Intent(context, PPAdWebActivity.class).putExtra("url", url).putExtra("name", name);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        setContentView(webView);
        String name = getIntent().getStringExtra("name");
        if (!TextUtils.isEmpty(name)) {
            setTitle(name);
        }
        String url = getIntent().getStringExtra("url");
        if (!TextUtils.isEmpty(url)) {
            webView.loadUrl(url);
        }
    }
}
