/*
 * Hosts one game. onCreate reads the AppConfig from the intent, builds a WebView with an ad layer
 * stacked over it, attaches the JS bridge, creates the ApiManager and loads the game's page.
 * Script calls arrive on a WebView thread through JsBridge and are moved to the main thread before
 * going to ApiManager. Answers and events go back as JavaScript evaluated on the main thread, and
 * they are skipped once the activity is destroyed. Resume, pause, activity results and destroy are
 * passed on to ApiManager, and a permission request that needs the system dialog waits in one
 * field until the system answers.
 */
package com.vallavan.lib.leto.main;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.pelnefen.game.base.http.SdkConstant;
import com.pelnefen.game.base.util.FileUtil;
import com.pelnefen.game.base.util.MD5;
import com.pelnefen.game.base.util.StorageUtil;
import com.vallavan.lib.leto.api.AbsModule;
import com.vallavan.lib.leto.api.ApiManager;
import com.vallavan.lib.leto.api.PendingApiInvocation;
import com.vallavan.lib.leto.config.AppConfig;
import com.vallavan.lib.leto.interfaces.IApiCallback;
import com.vallavan.lib.leto.interfaces.IApiManager;
import com.vallavan.lib.leto.interfaces.ILetoContainer;
import com.vallavan.lib.leto.trace.LetoTrace;
import com.vallavan.lib.leto.utils.DeviceInfo;
import com.vallavan.lib.leto.web.LetoWebViewClient;

import org.json.JSONObject;

import java.io.File;

/**
 * The game container: a WebView running the game, with an ad layer above it. The game calls
 * native APIs through the JS object LetoJSCore.invoke(name, paramsJson, callbackId); answers come
 * back as ServiceJSBridge.invokeCallbackHandler(callbackId, result) and events as
 * ServiceJSBridge.subscribeHandler(event, dataJsonText, webviewId).
 */
public class LetoActivity extends Activity implements ILetoContainer {
    public static final String JS_INTERFACE = "LetoJSCore";
    private static final String TAG = "LetoActivity";
    /**
     * Results arriving with any other request code are ignored by onRequestPermissionsResult.
     */
    private static final int REQUEST_PERMISSION = 1;

    private AppConfig mAppConfig;
    private ApiManager mApiManager;
    private WebView mWebView;
    private FrameLayout mAdContainer;
    /**
     * Set only when the system dialog is actually shown. It is cleared before answering, so a
     * result that arrives with nothing pending is dropped.
     */
    private PendingApiInvocation mPermissionInvocation;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Computed once per process; later starts reuse the value cached in SdkConstant.
        if (SdkConstant.deviceMd5 == null) {
            SdkConstant.deviceMd5 = MD5.md5(DeviceInfo.getAndroidID(this));
        }
        // AppConfig copies the extras, so values it stores later (login code, token) do not change
        // the intent.
        mAppConfig = new AppConfig(getIntent().getExtras());
        // Only the exact string "landscape" picks sensor landscape; any other value, the
        // "portrait" default included, locks portrait.
        setRequestedOrientation("landscape".equals(mAppConfig.getRequestedOrientation())
                ? ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        FrameLayout root = new FrameLayout(this);
        mWebView = new WebView(this);
        mWebView.setBackgroundColor(Color.BLACK);
        WebSettings settings = mWebView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        // Needed because a back link loads the game from a file URI built below.
        settings.setAllowFileAccess(true);
        mWebView.setWebViewClient(new LetoWebViewClient(mAppConfig));
        // Exposes JsBridge to the page as window.LetoJSCore; its invoke is the single entry point
        // for every API call.
        mWebView.addJavascriptInterface(new JsBridge(), JS_INTERFACE);
        root.addView(mWebView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Added after the WebView, so it is drawn above it; both fill the root.
        mAdContainer = new FrameLayout(this);
        root.addView(mAdContainer, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        setContentView(root);

        mApiManager = new ApiManager(this, mAppConfig);
        String url = mAppConfig.getUrl();
        String page = mAppConfig.getAppPath();
        // Example: with no url and no page, the page becomes "index.html" and the url becomes a
        // file URI to index.html in the game's source folder. With a url like ".../game/main.html"
        // and no page, the page is taken from the URL as "main.html".
        if (TextUtils.isEmpty(url)) {
            // a back link names only the game and its page: open it from the game's folder
            page = TextUtils.isEmpty(page) ? "index.html" : page;
            url = FileUtil.toUriString(new File(StorageUtil.getMiniAppSourceDir(this, mAppConfig.getAppId()), page).getPath());
        } else if (TextUtils.isEmpty(page)) {
            page = Uri.parse(url).getLastPathSegment();
        }
        mAppConfig.getPageManager().push(page);
        LetoTrace.d(TAG, "game " + mAppConfig.getAppId() + " at " + url);
        mWebView.loadUrl(url);
    }

    /** The bridge entry the game's script calls; runs the call on the main thread. */
    public class JsBridge {
        @JavascriptInterface
        public void invoke(final String event, final String params, final String callbackId) {
            // JavascriptInterface methods run on a WebView background thread, so the module call
            // is posted to the main thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mApiManager.invoke(event, params, new IApiCallback() {
                        @Override
                        public void onResult(JSONObject result) {
                            // callbackId is quoted as a JS string, and result is written as its
                            // JSON text, which is a valid object literal, e.g.
                            // ServiceJSBridge.invokeCallbackHandler("cb1",{...}).
                            sendToGame("ServiceJSBridge.invokeCallbackHandler(" + JSONObject.quote(callbackId) + "," + result + ")");
                        }
                    });
                }
            });
        }
    }

    private void sendToGame(final String js) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Answers can arrive after finish(); the script is not run on a destroyed
                // activity.
                if (!isDestroyed()) {
                    mWebView.evaluateJavascript(js, null);
                }
            }
        });
    }

    @Override
    public void notifyServiceSubscribeHandler(String event, String data, int webviewId) {
        // data is quoted too, so the game receives it as a string to parse rather than an object,
        // while webviewId goes in as a number.
        sendToGame("ServiceJSBridge.subscribeHandler(" + JSONObject.quote(event) + "," + JSONObject.quote(data) + "," + webviewId + ")");
    }

    @Override
    public String getFrameworkVersion() {
        return SdkConstant.SDK_VERSION;
    }

    @Override
    public Context getLetoContext() {
        return this;
    }

    @Override
    public AppConfig getAppConfig() {
        return mAppConfig;
    }

    @Override
    public ViewGroup getAdContainer() {
        return mAdContainer;
    }

    @Override
    public IApiManager getApiManager() {
        return mApiManager;
    }

    @Override
    public void onPermissionRequested(String[] permissions, PendingApiInvocation invocation) {
        boolean granted = true;
        for (String permission : permissions) {
            // Granted only if every permission in the array is already held.
            granted &= checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
        }
        // Below Android 6 runtime requests don't exist, so the current result is answered at once,
        // which is a denial if any permission is missing.
        if (granted || Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            answerPermission(invocation, granted);
        } else {
            mPermissionInvocation = invocation;
            requestPermissions(permissions, REQUEST_PERMISSION);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode != REQUEST_PERMISSION || mPermissionInvocation == null) {
            return;
        }
        // An empty grantResults, as when the request is interrupted, counts as denied.
        boolean granted = grantResults.length > 0;
        for (int result : grantResults) {
            granted &= result == PackageManager.PERMISSION_GRANTED;
        }
        // The field is cleared before answering so a repeated result for the same request finds
        // nothing pending.
        PendingApiInvocation invocation = mPermissionInvocation;
        mPermissionInvocation = null;
        answerPermission(invocation, granted);
    }

    private static void answerPermission(PendingApiInvocation invocation, boolean granted) {
        invocation.callback.onResult(AbsModule.packageResultData(invocation.event, granted ? 0 : 1, null));
    }

    @Override
    public void pauseContainer() {
        mWebView.onPause();
    }

    @Override
    public void resumeContainer() {
        mWebView.onResume();
    }

    @Override
    public void killContainer() {
        finish();
    }

    @Override
    protected void onDestroy() {
        mApiManager.destroy();
        mWebView.destroy();
        super.onDestroy();
    }

    @Override
    public void notifyServiceSubscribeHandler(String event, String data, int webviewId, final ValueCallback<String> handled) {
        // Builds the same script as the three-argument form, but handled receives the script's
        // result value from evaluateJavascript. If the activity is already destroyed the script is
        // not run and handled is never called.
        final String js = "ServiceJSBridge.subscribeHandler(" + JSONObject.quote(event) + "," + JSONObject.quote(data) + "," + webviewId + ")";
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!isDestroyed()) {
                    mWebView.evaluateJavascript(js, handled);
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwarded so that modules which started other activities receive their results.
        mApiManager.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onResume() {
        super.onResume();
        mApiManager.resume();
    }

    @Override
    protected void onPause() {
        // Modules are paused before the activity's own pause, mirroring onResume, where they
        // resume after super.
        mApiManager.pause();
        super.onPause();
    }
}
