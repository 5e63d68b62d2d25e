/*
 * Shows an ad creative, reports its impressions and clicks, and handles the download and install
 * of an advertised app. Callers pass the ad data to setMgcAdBean, then bind a view through
 * loadAdData, loadSplashAdData or loadHtmlAdData. Touches on the image are recorded, and a tap
 * that is not a drag goes to adClickEvent, which opens a URL or starts downloadOrInstallApkFile.
 * Tracking is sent through AdDotManager.showDot after macroBaseReplace fills in the placeholders.
 * One-shot boolean flags keep each kind of report from being sent twice until reset() clears them.
 * Two broadcast receivers follow the download and the install, and destroy() removes them.
 */
package com.vallavan.lib.leto.api.ad;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.support.annotation.RequiresApi;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.gson.JsonObject;
import com.vallavan.lib.leto.api.AbsModule;
import com.vallavan.lib.leto.api.ad.dialog.AdDialog;
import com.vallavan.lib.leto.interfaces.ILetoContainer;
import com.vallavan.lib.leto.interfaces.ILetoContainerProvider;
import com.vallavan.lib.leto.trace.LetoTrace;
import com.vallavan.lib.leto.utils.DeviceInfo;
import com.pelnefen.game.base.ad.AdManager;
import com.pelnefen.game.base.ad.IAdListener;
import com.pelnefen.game.base.ad.bean.mgc.MgcAdBean;
import com.pelnefen.game.base.listener.IGlideLoadListener;
import com.pelnefen.game.base.util.BaseAppUtil;
import com.pelnefen.game.base.util.GlideUtil;
import com.pelnefen.game.base.util.LocationUtil;
import com.pelnefen.game.base.util.MD5;

import java.io.File;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stateful per-ad helper: the touch coordinates, report flags, download id and receivers all
 * belong to the current mMgcAdBean. Reusing an instance for another ad needs setMgcAdBean followed
 * by reset().
 */
public class AdViewProvider implements View.OnTouchListener, DotManagerListener {
    private final static String TAG = "AdViewOwnProvder";

    //上报链接中的宏定义
    private static final String ADVIEW_MACRO_ABSOLUTE = "{ABSOLUTE_COORD}";
    /**
     * Placeholders searched for literally in report URLs; macroBaseReplace swaps each for a
     * runtime value.
     */
    private static final String ADVIEW_MACRO_RELATIVE = "{RELATIVE_COORD}";
    private static final String ADVIEW_MACRO_UUID = "{UUID}";
    private static final String ADVIEW_MACRO_LATITUDE = "{LATITUDE}";
    private static final String ADVIEW_MACRO_LONGITUDE = "{LONGITUDE}";

    protected Context mContext = null;
    /**
     * Ad data that every load, report and download method reads; most of them return early when it
     * is null.
     */
    protected MgcAdBean mMgcAdBean = null;
    private WindowManager mWindowManager = null;
    private int lastX, lastY;
    private int downX, downY, upX, upY;
    /**
     * Sent as "adId" in the HTML banner load events passed to the container.
     */
    protected int _adId;
    //申请安装权限时使用的RequestCode
    protected int _requestingCode;
    /**
     * Owner module; it supplies the context and also gets the install-permission request code.
     */
    protected AbsModule _module;


    private View mView = null;

    /**
     * Takes the module's context, which getLetoContainer later requires to be an ILetoContainer or
     * an ILetoContainerProvider.
     */
    public AdViewProvider(AbsModule module) {
        this.mContext = module.getContext();
        _module = module;
        mWindowManager = (WindowManager) mContext
                .getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
    }

    public int getAdUseType() {
        return adUseType;
    }

    public void setAdUseType(int adUseType) {
        this.adUseType = adUseType;
    }

    /**
     * Compared with RewardedVideoAd.LOADING_TM_AD in the send*Dot methods to decide whether
     * AdManager also gets the download and install events.
     */
    public int adUseType = 0;

    public void setRequestingCode(int requestingCode) {
        this._requestingCode = requestingCode;
    }

    public int getRequestingCode() {
        return _requestingCode;
    }

    /**
     * Raw touch-down (x1, y1) and touch-up (x2, y2) positions as floats, used only to measure drag
     * distance; the int downX to upY copies feed the coordinate macros.
     */
    float x1,y1,x2,y2;
    public void setupView(View view) {
        this.mView = view;
    }

    /**
     * Binds an image ad. It installs a tap detector on the picture view and then loads the first
     * picture URL asynchronously, so the impression report and onAdLoaded wait until the image is
     * ready. Any exception here is caught and printed.
     */
    public void loadAdData(final Context context, final View view, final IAdListener adListener) {
        try {
            this.mView = view;

            // Nothing is bound unless at least one picture URL exists, and the listener then never
            // hears onAdLoaded.
            if (mMgcAdBean == null || mMgcAdBean.adPictureUrls == null || mMgcAdBean.adPictureUrls.size() == 0) {
                return;
            }
            LetoTrace.d(TAG, "url:" + mMgcAdBean.adPictureUrls);

            // The view passed in must contain an ImageView with AdDialog.PICTURE_ID.
            final ImageView imageView = view.findViewById(AdDialog.PICTURE_ID);
            imageView.setOnTouchListener(new View.OnTouchListener() {
                @SuppressLint({"NewApi", "ClickableViewAccessibility"})
                public boolean onTouch(View v, MotionEvent event) {
                    int action = event.getAction();

                    switch (action) {
                        // Saves the down position both as ints for the URL macros and as floats
                        // for the drag check on ACTION_UP.
                        case MotionEvent.ACTION_DOWN:
                            downX = (int) event.getRawX();

                            downY = (int) event.getRawY();
                            x1 = event.getRawX();
                            y1 = event.getRawY();
                            break;
                        case MotionEvent.ACTION_UP:
                            upX = (int) event.getRawX();
                            upY = (int) event.getRawY();
                            x2 = event.getRawX();
                            y2 = event.getRawY();
                            LetoTrace.d("i", x1 + ",,," + y1+",,,"+x2+",,,"+y2);
                            // Straight-line distance between down and up. For example, down at
                            // (100, 200) and up at (109, 212) gives sqrt(81 + 144) = 15, which is
                            // treated as a drag.
                            double length = Math.sqrt(Math.abs(x1 - x2) * Math.abs(x1 - x2)
                                    + Math.abs(y1 - y2) * Math.abs(y1 - y2));
                            LetoTrace.d("i", "x1 - x2>>>>>>" + length);
                            // A move of 15 pixels or more is taken as a swipe: the event is
                            // consumed and no click is fired. Shorter moves fall through as a
                            // click.
                            if (length >= 15) {
                                return true;
                            }
                            //点击事件
                            {
                                // The listener hears of the click before the click action runs,
                                // and gets the platform name or an empty string.
                                if (adListener != null) {
                                    adListener.onClick(mMgcAdBean != null?mMgcAdBean.platform:"");
                                }
                                adClickEvent(context);
                                adClickDot();
                            }
                            break;
                    }
                    return false;
                }
            });

            // The context must be an Activity, or the cast throws; here the outer catch absorbs
            // that. Skipping a destroyed Activity keeps the image load from starting on a dead
            // screen.
            if (!((Activity) context).isDestroyed()) {
                GlideUtil.loadImageResource(context, mMgcAdBean.adPictureUrls.get(0), new IGlideLoadListener() {
                    @Override
                    public void onResourceReady(Drawable resource) {
                        imageView.setImageDrawable(resource);

                        // Exposure is reported only after the drawable is set, so an image that
                        // never loads sends no impression.
                        adShowDot();

                        if (adListener != null) {
                            adListener.onAdLoaded(mMgcAdBean != null?mMgcAdBean.platform : "", 1);
                        }
                    }
                });
            }
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onFail() {

    }

    @Override
    public void onSuccess() {

    }

    /**
     * Binds an HTML ad. The WebView with id 99985 renders adHtmlContent, and the client turns link
     * clicks into click reports and page load steps into container events. mMgcAdBean must be
     * non-null here, because this method reads it without a check.
     */
    public void loadHtmlAdData(Context context, View view) {
        this.mView = view;

        WebView webView = view.findViewById(99985);
        // A null encoding with a charset in the MIME type lets the WebView take UTF-8 from the
        // type string.
        webView.loadData(mMgcAdBean.adHtmlContent,"text/html; charset=UTF-8",null);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Links that start with "http" (which includes https) are reported as a click and
                // opened outside the WebView, and true stops the WebView loading them itself.
                // Other schemes get default handling.
                if (url!= null && url.startsWith("http")) {
                    adClickDot();
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    if (intent.resolveActivity(context.getPackageManager()) != null) {
                        context.startActivity(intent);
                    }
                    return true;
                };
                return super.shouldOverrideUrlLoading(view, url);
            };

            @Override
            public void onPageFinished(WebView webView, String url) {
                super.onPageFinished(webView,url);

                // Builds {"msg": "加载完成" (loading finished), "adId": _adId} for the container. The
                // JSONException catch only covers the put calls.
                JSONObject data = new JSONObject();
                try{
                    data.put("msg", "加载完成");
                    data.put("adId", _adId);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                adShowDot();

                // Sends the same "onAppBannerAdLoad" event name that onPageStarted uses; only the
                // msg text tells start from finish.
                getLetoContainer().notifyServiceSubscribeHandler(
                        "onAppBannerAdLoad", data.toString(), 0);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);

                JSONObject data = new JSONObject();
                try{
                    data.put("msg", "加载开始");
                    data.put("adId", _adId);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                getLetoContainer().notifyServiceSubscribeHandler(
                        "onAppBannerAdLoad", data.toString(), 0);
            }
        });


    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return false;
    }

    /**
     * Callback for splash ads, fired when the image resource has arrived.
     */
    public interface LoadListener{
        void loadComplete();
    }

    /**
     * Splash variant of loadAdData. It has the same 15-pixel drag test but no IAdListener, and it
     * has no outer try block, so a non-Activity context or a missing view throws to the caller.
     */
    public void loadSplashAdData(final Context context, final View view, final LoadListener loadListener) {
        this.mView = view;

        if (mMgcAdBean == null || mMgcAdBean.adPictureUrls == null || mMgcAdBean.adPictureUrls.size() == 0) {
            return;
        }
        LetoTrace.d(TAG, "url:" + mMgcAdBean.adPictureUrls);

        final ImageView imageView = view.findViewById(AdDialog.PICTURE_ID);
        imageView.setOnTouchListener(new View.OnTouchListener() {
            @SuppressLint({"NewApi", "ClickableViewAccessibility"})
            public boolean onTouch(View v, MotionEvent event) {
                int action = event.getAction();

                switch (action) {
                    case MotionEvent.ACTION_DOWN:

                        downX = (int) event.getRawX();

                        downY = (int) event.getRawY();
                        x1 = event.getRawX();
                        y1 = event.getRawY();
                        break;
                    case MotionEvent.ACTION_UP:
                        upX = (int) event.getRawX();
                        upY = (int) event.getRawY();
                        x2 = event.getRawX();
                        y2 = event.getRawY();
                        LetoTrace.d("i", x1 + ",,," + y1+",,,"+x2+",,,"+y2);
                        double length = Math.sqrt(Math.abs(x1 - x2) * Math.abs(x1 - x2)
                                + Math.abs(y1 - y2) * Math.abs(y1 - y2));
                        LetoTrace.d("i", "x1 - x2>>>>>>" + length);
                        // Same drag threshold as in loadAdData: 15 pixels or more is consumed as a
                        // swipe and sends no click.
                        if (length >= 15) {
                            return true;
                        }

                        //点击事件
                        {
                            adClickEvent(context);
                            adClickDot();
                        }
                        break;
                }

                return false;
            }
        });


        // Skips the image load for a destroyed Activity; the context has to be an Activity for
        // this cast.
        if (!((Activity) context).isDestroyed()) {
            GlideUtil.loadImageResource(context, mMgcAdBean.adPictureUrls.get(0), new IGlideLoadListener() {
                @Override
                public void onResourceReady(Drawable resource) {
                    try{
                        // loadComplete is called before the drawable is set. Exceptions from the
                        // listener or the exposure report are swallowed.
                        if(loadListener != null){
                            loadListener.loadComplete();
                        }
                        imageView.setImageDrawable(resource);

                        adShowDot();
                    } catch (Exception e) {
                    }
                }
            });
        }
    }

    /**
     * One-shot guards for click and exposure reporting; reset() clears them.
     */
    boolean clickDot = false;
    boolean showDot = false;


    /**
     * Sends every exposure URL once per ad. The third-party URLs get macro substitution and this
     * object as their listener; the own statistics URL is sent as it is, with no listener.
     * exposeReportUrls must be non-null, since its values are iterated without a check.
     */
    public void adShowDot() {
        if (mMgcAdBean != null && !showDot) {
            // exposeReportUrls is a map of URL lists; every list in it is sent, and the keys are
            // not used.
            for (List<String> urlList : mMgcAdBean.exposeReportUrls.values()) {
                for (int i = 0; i < urlList.size(); i++) {
                    AdDotManager.showDot(macroBaseReplace(urlList.get(i)), this);
                }
            }

            //mgc自统计
            if (!TextUtils.isEmpty(mMgcAdBean.mgcExposeReportUrl)) {
                AdDotManager.showDot(mMgcAdBean.mgcExposeReportUrl, null);
            }
            showDot = true;
        } else {
            return;
        }
    }

    /**
     * Like adShowDot but for clickReportUrls, which must be non-null. Because the click macros are
     * filled from the fields at send time, this must run after the touch-up has stored upX and
     * upY.
     */
    public void adClickDot() {
        if (mMgcAdBean != null && !clickDot) {
            List<String> clickDots = mMgcAdBean.clickReportUrls;

            for (int i = 0; i < clickDots.size(); i++) {
                AdDotManager.showDot(macroBaseReplace(clickDots.get(i)), this);
            }

            //mgc自统计
            if (!TextUtils.isEmpty(mMgcAdBean.mgcClickReportUrl)) {
                AdDotManager.showDot(mMgcAdBean.mgcClickReportUrl, null);
            }
            clickDot = true;
        } else {
            return;
        }
    }

    /**
     * Fills the placeholders in a report URL. Coordinate macros become small JSON objects, {UUID}
     * becomes the device identifier from DeviceInfo, and the latitude and longitude come from
     * LocationUtil. A URL with no placeholders comes back unchanged.
     */
    public String macroBaseReplace(String urlStr) {
        //1、绝对位置
        if(urlStr.contains(ADVIEW_MACRO_ABSOLUTE)) {
            // Absolute screen coordinates in pixels, from the last down and up events; they stay 0
            // if no touch has happened yet.
            JsonObject jo1 = new JsonObject();
            jo1.addProperty("down_x", downX);
            jo1.addProperty("down_y", downY);
            jo1.addProperty("up_x", upX);
            jo1.addProperty("up_y", upY);
            urlStr = urlStr.replace(ADVIEW_MACRO_ABSOLUTE, jo1.toString());
        }

        //2、相对位置
        if(urlStr.contains(ADVIEW_MACRO_RELATIVE)) {
            // Scales coordinates to thousandths of the ad size. For example, downX 540 with width
            // 1080 gives 540 * 1000 / 1080 = 500. The ad width and height must be non-zero, since
            // they are divisors.
            int down_x2 = downX*1000/mMgcAdBean.width;
            int down_y2 = downY*1000/mMgcAdBean.height;
            int up_x2 = upX*1000/mMgcAdBean.width;
            int up_y2 = upY*1000/mMgcAdBean.height;
            JsonObject jo2 = new JsonObject();
            jo2.addProperty("down_x", down_x2);
            jo2.addProperty("down_y", down_y2);
            jo2.addProperty("up_x", up_x2);
            jo2.addProperty("up_y", up_y2);
            urlStr = urlStr.replace(ADVIEW_MACRO_RELATIVE, jo2.toString());
        }

        //3、用户IMEI（Android）或 IDFA（iOS） → 用户唯一标识
        if(urlStr.contains(ADVIEW_MACRO_UUID)) {
            // The device identifier from DeviceInfo.getBaseIMEI is put in place of {UUID}.
            urlStr = urlStr.replace(ADVIEW_MACRO_UUID, DeviceInfo.getBaseIMEI(mContext));
        }

        //4、获取经纬度
        if(urlStr.contains(ADVIEW_MACRO_LATITUDE)) {
                try{
                    // Expects "longitude,latitude": for "116.4,39.9", index 1 (39.9) goes into
                    // {LATITUDE} and index 0 (116.4) into {LONGITUDE}. A string without a comma
                    // throws, and the catch then leaves both macros unreplaced.
                    String lngLat = LocationUtil.getLngAndLat(mContext);
                    String[] lngLatArr = lngLat.split(",");
                    // {LONGITUDE} is only substituted when {LATITUDE} is also in the URL, because
                    // both replacements sit inside this check.
                    urlStr = urlStr.replace(ADVIEW_MACRO_LATITUDE, lngLatArr[1]);
                    urlStr = urlStr.replace(ADVIEW_MACRO_LONGITUDE, lngLatArr[0]);
                } catch (Exception e) {
                        e.printStackTrace();
                }
        }

        return urlStr;
    }

    /**
     * Runs the ad's click action. A non-empty clickUrl is tried as a URI intent, with
     * alternateClickUrl as the fallback. With no clickUrl, adActionType 2 starts the app download
     * or install, and any other type opens alternateClickUrl.
     */
    public void adClickEvent(Context context) {
        if (mMgcAdBean == null) {
            return;
        }

        if (!TextUtils.isEmpty(mMgcAdBean.clickUrl)) {
            String urlScheme = mMgcAdBean.clickUrl;
            Intent intent = null;
            try {
                // Flag 0 parses the string as a URI rather than as intent-scheme syntax. A
                // malformed string throws, and the empty catch ends the click silently.
                intent =Intent.parseUri(urlScheme,0);
                // Adding BROWSABLE and clearing the component and selector means resolution only
                // matches activities that accept browsable intents, not one fixed target.
                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                intent.setComponent(null);
                intent.setSelector(null);
                // If no app handles clickUrl, the click falls back to a plain VIEW of
                // alternateClickUrl.
                ComponentName componentName = intent.resolveActivity(context.getPackageManager());
                if(componentName != null) {
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                }else {
                    Uri uri2 = Uri.parse(mMgcAdBean.alternateClickUrl);
                    intent = new Intent(Intent.ACTION_VIEW, uri2);
                    if(intent.resolveActivity(context.getPackageManager()) != null) {
                        context.startActivity(intent);
                    }
                }
            } catch (Exception ex) {
            }
        } else {
            //下载
            if (mMgcAdBean.adActionType == 2) {
                // gameType 0 here, so a missing install permission opens settings with request
                // code 96.
                downloadOrInstallApkFile(context, 0);
            } else {
                //跳转
                Uri uri2 = Uri.parse(mMgcAdBean.alternateClickUrl);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri2);
                if(intent.resolveActivity(context.getPackageManager()) != null) {
                    context.startActivity(intent);
                }
            }
        }
    }

    /**
     * Installs an APK that has already been downloaded, if its file exists. The file name is the
     * MD5 of alternateClickUrl, so it is the same file downloadOrInstallApkFile writes; no size or
     * permission check is done here.
     */
    public void installApkFile(Context context, int gameType){
        if (mMgcAdBean == null || TextUtils.isEmpty(mMgcAdBean.alternateClickUrl)) {
            return;
        }

        String apkName = MD5.md5(mMgcAdBean.alternateClickUrl) + ".apk";

        File apkFile = new File(context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), apkName);
        if (apkFile.exists()) {
            BaseAppUtil.installApk(context, apkFile);

            listenerInstall(mMgcAdBean.dappPkgName);
        }
    }

    /**
     * DownloadManager id of the download in progress; 0 means none. reset() clears it.
     */
    long downloadId = 0;

    /**
     * Decides between opening, installing and downloading the advertised app. An installed package
     * is opened and reported. A complete local APK, judged by its length matching dappSize, is
     * installed once the install permission exists. A partial APK is downloaded again only when no
     * download is tracked, and a missing file is always downloaded. When no package name is set,
     * the installed check is skipped.
     */
    public void downloadOrInstallApkFile(Context context, int gameType){
        if (context == null) {
            return;
        }

        if (mMgcAdBean == null || TextUtils.isEmpty(mMgcAdBean.alternateClickUrl)){
            return;
        }

        // Naming the APK by the hash of its URL lets repeated clicks find the same file in the
        // app's external Downloads folder.
        String apkName = MD5.md5(mMgcAdBean.alternateClickUrl) + ".apk";

        if(!TextUtils.isEmpty(mMgcAdBean.dappPkgName)){
            if (!BaseAppUtil.isInstallApp(context, mMgcAdBean.dappPkgName)) {
                File apkFile = new File(context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), apkName);
                if (apkFile.exists()) {
                    // A file whose length differs from dappSize counts as incomplete, for example
                    // a download still in progress or one that was cut off.
                    if (mMgcAdBean.dappSize == apkFile.length()) {
                        // From Android 8.0 on, installing needs the "install unknown apps"
                        // permission. Without it the user is sent to settings and the method
                        // returns, so a later call must retry the install.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            if(!isHasInstallPermissionWithO(context)){
                                Toast.makeText(context, "请开启安装应用权限", Toast.LENGTH_SHORT).show();

                                if(context != null && context instanceof Activity){
                                    Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES);
                                    ((Activity)context).startActivityForResult(intent,96);
                                    _module.setRequestingCode(96);
                                    setRequestingCode(96);
                                }
                                return;
                            }
                        }
                        BaseAppUtil.installApk(context, apkFile);
                        listenerInstall(mMgcAdBean.dappPkgName);
                    } else if (downloadId == 0) {
                        downloadId = BaseAppUtil.downloadApk(context, mMgcAdBean.alternateClickUrl, mMgcAdBean.dappName, apkName);
                        sendDownloadStartDot();

                        listenerDownLoad(downloadId, apkName, mMgcAdBean.dappPkgName, gameType);
                    }
                } else {
                    // No file is present, so a download starts even if downloadId is already set,
                    // and the new id replaces the old one.
                    downloadId = BaseAppUtil.downloadApk(context, mMgcAdBean.alternateClickUrl, mMgcAdBean.dappName, apkName);
                    sendDownloadStartDot();

                    listenerDownLoad(downloadId, apkName, mMgcAdBean.dappPkgName, gameType);
                }
            } else {
                // The app is already installed, so it is opened and the open report is sent in
                // place of a download.
                BaseAppUtil.openAppByPackageName(context, mMgcAdBean.dappPkgName);
                sendApplicationOpenDot();
            }
        } else {
            File apkFile = new File(context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), apkName);
            if (apkFile.exists()) {
                if (mMgcAdBean.dappSize == apkFile.length()) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        if(!isHasInstallPermissionWithO(context)){
                            Toast.makeText(context, "请开启安装应用权限", Toast.LENGTH_SHORT).show();

                            if(context != null && context instanceof Activity){
                                // The settings request code depends on gameType: 0 uses 96, 5 or
                                // 11 use 80, and any other value opens no settings screen but
                                // still returns.
                                if(gameType==0){
                                    Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES);
                                    ((Activity)context).startActivityForResult(intent,96);
                                    _module.setRequestingCode(96);
                                    setRequestingCode(96);
                                } else if(gameType == 5 || gameType == 11){
                                    Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES);
                                    ((Activity)context).startActivityForResult(intent,80);
                                    _module.setRequestingCode(80);
                                    setRequestingCode(80);
                                }
                            }
                            return;
                        }
                    }
                    BaseAppUtil.installApk(context, apkFile);
                    listenerInstall(mMgcAdBean.dappPkgName);
                } else if (downloadId == 0) {
                    downloadId = BaseAppUtil.downloadApk(context, mMgcAdBean.alternateClickUrl, mMgcAdBean.dappName, apkName);
                    sendDownloadStartDot();

                    listenerDownLoad(downloadId, apkName, mMgcAdBean.dappPkgName, gameType);
                }
            } else {
                downloadId = BaseAppUtil.downloadApk(context, mMgcAdBean.alternateClickUrl, mMgcAdBean.dappName, apkName);
                sendDownloadStartDot();

                listenerDownLoad(downloadId, apkName, mMgcAdBean.dappPkgName, gameType);
            }
        }
    }

    /**
     * Sets the ad that every other method reads; the report flags are not cleared here, so call
     * reset() when switching ads.
     */
    public void setMgcAdBean(MgcAdBean mgcAdBean) {
        mMgcAdBean = mgcAdBean;
    }

    public long getDownloadId() {
        return this.downloadId;
    }

    public void setDownloadId(long downloadId) {
        this.downloadId = downloadId;
    }

    /**
     * One-shot guards for the app-lifecycle reports. Each is set only after a non-empty URL list
     * was sent.
     */
    boolean downloadEndDot = false;
    boolean downloadStartDot = false;
    boolean installDot = false;
    boolean openDot = false;

    /**
     * Sends the download-finished URLs once, with macros filled. If the list is empty or null the
     * flag stays false, so the AdManager report below can repeat on every call.
     */
    public void sendDownloadCompleteDot(String filePath) {
        if (downloadEndDot) {
            return;
        }
        if (mMgcAdBean != null && mMgcAdBean.dappDownloadedReportUrls != null
                && mMgcAdBean.dappDownloadedReportUrls.size() > 0) {
            for (String downloadEnded : mMgcAdBean.dappDownloadedReportUrls) {
                AdDotManager.showDot(macroBaseReplace(downloadEnded), null);
            }

            downloadEndDot = true;
        }

        // For this ad type, AdManager also receives the local file path of the finished download.
        if(adUseType == RewardedVideoAd.LOADING_TM_AD) {
            //下载完成 打点
            if (AdManager.getInstance() != null) {
                AdManager.getInstance().reportTmAdAppDownloadSucceed(mContext, filePath);
            }
        }
    }

    /**
     * Same pattern as sendDownloadCompleteDot, for the start of a download; it is called right
     * after each downloadApk call.
     */
    public void sendDownloadStartDot() {
        if (downloadStartDot) {
            return;
        }

        if (mMgcAdBean != null && mMgcAdBean.dappStartDownloadReportUrls != null
                && mMgcAdBean.dappStartDownloadReportUrls.size() > 0) {
            for (String downloadStart : mMgcAdBean.dappStartDownloadReportUrls) {
                AdDotManager.showDot(macroBaseReplace(downloadStart), null);
            }

            downloadStartDot = true;
        }

        if(adUseType == RewardedVideoAd.LOADING_TM_AD) {
            //下载开始 打点
            if (AdManager.getInstance() != null) {
                AdManager.getInstance().reportTmAdAppDownloadStart(mContext);
            }
        }
    }

    /**
     * Same pattern for the app being opened; it is sent when downloadOrInstallApkFile finds the
     * package already installed.
     */
    public void sendApplicationOpenDot() {
        if (openDot) {
            return;
        }

        if (mMgcAdBean != null && mMgcAdBean.dappOpenedReportUrls != null
                && mMgcAdBean.dappOpenedReportUrls.size() > 0) {
            for (String appOpened : mMgcAdBean.dappOpenedReportUrls) {
                AdDotManager.showDot(macroBaseReplace(appOpened), null);
            }

            openDot = true;
        }

        if(adUseType == RewardedVideoAd.LOADING_TM_AD) {
            //应用激活 打点
            if (AdManager.getInstance() != null) {
                AdManager.getInstance().reportTmAdAppActive(mContext);
            }
        }
    }

    /**
     * Same pattern for a finished install; the install receiver calls it when the matching package
     * broadcast arrives.
     */
    public void sendInstallCompleteDot() {
        if (installDot) {
            return;
        }

        if (mMgcAdBean != null && mMgcAdBean.dappInstalledReportUrls != null
                && mMgcAdBean.dappInstalledReportUrls.size() > 0) {
            for (String installed : mMgcAdBean.dappInstalledReportUrls) {
                AdDotManager.showDot(macroBaseReplace(installed), null);
            }

            installDot = true;
        }

        if(adUseType == RewardedVideoAd.LOADING_TM_AD) {
            //安装完成 打点
            if (AdManager.getInstance() != null) {
                AdManager.getInstance().reportTmAdAppInstallSucceed(mContext);
            }
        }
    }

    /**
     * The context must implement ILetoContainer or ILetoContainerProvider; any other context
     * throws ClassCastException on the cast.
     */
    private ILetoContainer getLetoContainer() {
        ILetoContainer letoContainer;
        if (mContext instanceof ILetoContainer) {
            letoContainer = (ILetoContainer) mContext;
        } else {
            letoContainer = ((ILetoContainerProvider) mContext).getLetoContainer();
        }
        return letoContainer;
    }

    /**
     * Clears the download id and every one-shot report flag, so the same ad can be reported and
     * downloaded again.
     */
    public void reset(){
        downloadId = 0;
        clickDot = false;
        showDot = false;
        downloadEndDot = false;
        downloadStartDot = false;
        installDot = false;
        openDot = false;
    }

    /**
     * Only the latest receiver of each kind is kept; a new listenerDownLoad or listenerInstall
     * call replaces the field.
     */
    BroadcastReceiver downloadBroadcastReceiver;
    BroadcastReceiver installBroadcastReceiver;
    /**
     * Unregisters both receivers. The receivers also unregister themselves when they fire, and
     * unregistering twice throws, which the empty catch absorbs.
     */
    public void destroy(){
        try{
            if(downloadBroadcastReceiver != null){
                mContext.unregisterReceiver(downloadBroadcastReceiver);
            }

            if(installBroadcastReceiver != null){
                mContext.unregisterReceiver(installBroadcastReceiver);
            }

        } catch (Exception e) {

        }
    }

    public void setAdId(int adId) {
        this._adId = adId;
    }

    /**
     * Registers a receiver for DownloadManager completion. When the broadcast for this id arrives,
     * it finds the saved file, sends the download-complete report, then installs it (if permitted)
     * and starts watching for the install.
     */
    public void listenerDownLoad(final long Id, final String apkName, final String packageName, final int gameType) {
        IntentFilter intentFilter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        downloadBroadcastReceiver  = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                try {
                    // Unregisters on the first completion broadcast it receives. This happens
                    // before the id is compared, and errors from unregistering are ignored.
                    mContext.unregisterReceiver(this);
                } catch (Throwable e) {
                }
                try {
                    long completeDownloadId = intent.getExtras().getLong(DownloadManager.EXTRA_DOWNLOAD_ID);
                    // Only the download this receiver was made for is handled.
                    if (completeDownloadId == Id) {
                        // Default path under the public Downloads folder; it is used when the
                        // query does not yield a local path.
                        String path =new StringBuilder(Environment.getExternalStorageDirectory().getAbsolutePath())
                                .append(File.separator).append(Environment.DIRECTORY_DOWNLOADS)
                                .append(File.separator).append(apkName).toString();

                        DownloadManager dm =(DownloadManager)context.getSystemService(Context.DOWNLOAD_SERVICE);
                        DownloadManager.Query query=new DownloadManager.Query();
                        query.setFilterById(Id);
                        // Reads the download's status. Only STATUS_SUCCESSFUL changes the path;
                        // every other status keeps the default.
                        Cursor c = dm.query(query);
                        if (c!=null&&c.moveToFirst()) {
                            int status=c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS));
                            int reason=c.getInt(c.getColumnIndex(DownloadManager.COLUMN_REASON));
                            switch(status){
                                case DownloadManager.STATUS_PAUSED:
                                    break;
                                case DownloadManager.STATUS_PENDING:
                                    break;
                                case DownloadManager.STATUS_RUNNING:
                                    break;
                                case DownloadManager.STATUS_SUCCESSFUL:
                                    String uriString =c.getString(c.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
                                    // Above Android 6.0 the path comes from COLUMN_LOCAL_URI,
                                    // because COLUMN_LOCAL_FILENAME is deprecated there. A null
                                    // URI keeps the default path.
                                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
                                        if (uriString != null) {
                                            path = Uri.parse(uriString).getPath();
                                        }
                                    } else {
                                        path = c.getString(c.getColumnIndex(DownloadManager.COLUMN_LOCAL_FILENAME));
                                    }
                                    break;
                                case DownloadManager.STATUS_FAILED:
                                    break;
                            }
                        }
                        if (c != null) {
                            c.close();
                        }

                        // The report and the install only run when a file exists at the chosen
                        // path.
                        File apkFile = new File(path);
                        if (apkFile != null && apkFile.exists()) {
                            sendDownloadCompleteDot(path);

                            // Same permission gate and gameType-to-request-code mapping as
                            // downloadOrInstallApkFile, using the broadcast's context for the
                            // check and the settings screen.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                if(!isHasInstallPermissionWithO(context)){
                                    Toast.makeText(context, "请开启安装应用权限", Toast.LENGTH_SHORT).show();

                                    if(context != null && context instanceof Activity){
                                        if(gameType==0){
                                            Intent intent2 = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES);
                                            ((Activity)context).startActivityForResult(intent2,96);
                                            _module.setRequestingCode(96);
                                            setRequestingCode(96);
                                        } else if(gameType == 5 || gameType == 11){
                                            Intent intent2 = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES);
                                            ((Activity)context).startActivityForResult(intent2,80);
                                            _module.setRequestingCode(80);
                                            setRequestingCode(80);
                                        }
                                    }
                                    return;
                                }
                            }
                            // The install uses the stored context, not the receiver's context, and
                            // then listens for the package to appear.
                            BaseAppUtil.installApk(mContext, apkFile);
                            listenerInstall(packageName);
                        }

                    }
                } catch (Throwable r) {
                }
            }
        };

        try{
            mContext.registerReceiver(downloadBroadcastReceiver, intentFilter);
        } catch (Exception e) {
        }
    }

    /**
     * Registers a receiver for package added or replaced broadcasts. When it fires, it sends the
     * install report and opens the package.
     */
    public void listenerInstall(final String packageName) {
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_PACKAGE_ADDED); //接收安装广播
        intentFilter.addAction(Intent.ACTION_PACKAGE_REPLACED); //接收替换广播
        intentFilter.addDataScheme("package"); //必须要有此行，否则无法收到广播

        installBroadcastReceiver = new BroadcastReceiver() {


            @Override
            public void onReceive(Context context, Intent intent) {
                // Ignores broadcasts for other packages. With an empty packageName, any package
                // install is accepted.
                if (!TextUtils.isEmpty(packageName) && intent.getData() != null
                        && !packageName.equals(intent.getData().getSchemeSpecificPart())) {
                    return;
                }
                try {
                    // Unregisters only after a matching package, so broadcasts for unrelated
                    // installs keep it listening.
                    mContext.unregisterReceiver(this);
                } catch (Throwable e) {
                }
                try {
                    // The report is sent first, so it still goes out even if opening the app
                    // fails; that failure is swallowed.
                    sendInstallCompleteDot();

                    BaseAppUtil.openAppByPackageName(mContext, packageName);

                } catch (Throwable r) {
                }
            }
        };

        try{
            mContext.registerReceiver(installBroadcastReceiver, intentFilter);
        } catch (Exception e) {
        }
    }

    /**
     * Wraps canRequestPackageInstalls, which needs API 26; callers check the SDK level first. A
     * null context gives false.
     */
    @RequiresApi(api = Build.VERSION_CODES.O)
    public boolean isHasInstallPermissionWithO(Context context) {
        if (context == null) {
            return false;
        }
        return context.getPackageManager().canRequestPackageInstalls();
    }


    /**
     * Standalone install with the same Android 8.0 permission gate, except that settings are
     * opened without a request code and no install listener is registered.
     */
    public void installApp(Context context, File file) {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if(!isHasInstallPermissionWithO(context)){
                Toast.makeText(context, "请开启安装应用权限", Toast.LENGTH_SHORT).show();

                if(context != null && context instanceof Activity){
                    Intent i = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES);
                    ((Activity)context).startActivity(i);
                }
                return;
            }
        }
        BaseAppUtil.installApk(context, file);
    }
}
