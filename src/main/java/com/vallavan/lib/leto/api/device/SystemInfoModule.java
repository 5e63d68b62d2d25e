/*
 * Collects device, screen, window and notch measurements once in onCreate, keeps them in fields,
 * and returns them as a JSON object when the "getSystemInfo" API is called. onCreate must run
 * before getSystemInfo, because getSystemInfo only copies fields and never measures anything.
 * Sizes are divided by the display density to give density-independent values. A real screen size
 * and a safe area are built from the notch height, either from the display's real size or, when
 * that is not usable, by adding the notch to the metrics size.
 */
package com.vallavan.lib.leto.api.device;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Point;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Window;
import android.view.WindowManager;

import com.vallavan.lib.leto.api.AbsModule;
import com.vallavan.lib.leto.api.LetoApi;
import com.vallavan.lib.leto.interfaces.IApiCallback;
import com.vallavan.lib.leto.interfaces.ILetoContainer;
import com.vallavan.lib.leto.interfaces.ILetoContainerProvider;
import com.vallavan.lib.leto.trace.LetoTrace;
import com.vallavan.lib.leto.utils.DeviceInfo;
import com.vallavan.lib.leto.utils.UIUtil;
import com.vallavan.lib.leto.utils.notchtools.NotchTools;
import com.pelnefen.game.base.http.SdkConstant;
import com.pelnefen.game.base.util.DensityUtil;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取系统信息
 */
@LetoApi(names = {
        "getSystemInfo"
})
public class SystemInfoModule extends AbsModule {
    // Kept in raw pixels from the system dimen resource and reported unscaled, unlike the
    // density-divided sizes below.
    private int statusBarHeight;
    private String brand;
    private String model;
    private float pixelRatio;
    private int screenWidth;
    private int screenHeight;
    private int windowWidth;
    private int windowHeight;
    private String language;
    private String version;
    private String system;
    private String platform;
    private int fontSizeSetting;
    private String SDKVersion;
    private int benchmarkLevel;
    private boolean albumAuthorized;
    private boolean cameraAuthorized;
    private boolean locationAuthorized;
    private boolean microphoneAuthorized;
    private boolean notificationAuthorized;
    private boolean notificationAlertAuthorized;
    private boolean notificationBadgeAuthorized;
    private boolean notificationSoundAuthorized;
    private boolean bluetoothEnabled;
    private boolean locationEnabled;
    private boolean wifiEnabled;
    private String imei;
    private boolean isNotchScreen;
    private boolean isNotchUsed;
    private int notchHeight;
    private JSONObject safeArea;
    private int realScreenWidth;
    private int realScreenHeight;

    public SystemInfoModule(Context context) {
        super(context);

    }

    // Requires mContext to be an Activity: the casts for the soft-button bar and the window throw
    // ClassCastException otherwise.
    @Override
    public void onCreate() {
        super.onCreate();
        Resources resources = getContext().getResources();
        // getIdentifier returns 0 when the resource is absent, so statusBarHeight keeps its
        // default of 0.
        int state_bar_height_resource_id = resources.getIdentifier("status_bar_height", "dimen", "android");
        if (state_bar_height_resource_id > 0) {
            statusBarHeight = resources.getDimensionPixelSize(state_bar_height_resource_id);
        }
        DisplayMetrics dm = getContext().getResources().getDisplayMetrics();
        this.brand = Build.BRAND;
        this.model = Build.MODEL;
        this.pixelRatio = dm.density;
        // For example, 1080x2340 px at density 2.75 gives 392x850, because the int cast truncates
        // 392.7 and 850.9.
        this.screenWidth = (int) (dm.widthPixels / dm.density);
        this.screenHeight = (int) (dm.heightPixels / dm.density);
        this.windowWidth = (int) (dm.widthPixels / dm.density);
        // Status bar and soft-button heights are subtracted in pixels before dividing: (2340 - 72
        // - 0) / 2.75 = 824.7, which truncates to 824.
        this.windowHeight = (int) ((dm.heightPixels - statusBarHeight - UIUtil.getSoftButtonsBarHeight((Activity) mContext)) / dm.density);
        this.language = Locale.getDefault().getLanguage();
        this.version = Build.VERSION.RELEASE;
        this.system = String.format("Android %s", Build.VERSION.RELEASE);
        this.platform = "android";
        // Derived from a fixed 14 sp through DensityUtil.sp2px, not read from a system font
        // setting.
        this.fontSizeSetting = DensityUtil.sp2px(mContext, 14.0f);
        this.benchmarkLevel = -1;
        // These permission and radio flags are fixed at true; no system query is made for them.
        this.albumAuthorized = true;
        this.cameraAuthorized = true;
        this.locationAuthorized = true;
        this.microphoneAuthorized = true;
        this.notificationAuthorized = true;
        this.notificationAlertAuthorized = true;
        this.notificationBadgeAuthorized = true;
        this.notificationSoundAuthorized = true;
        this.bluetoothEnabled = true;
        this.locationEnabled = true;
        this.wifiEnabled = true;

        // mContext may instance of ILetoContainerProvider
        if (mContext instanceof ILetoContainer) {
            // The framework version comes from the container, reached directly or through a
            // provider, and falls back to a fixed string when mContext is neither.
            SDKVersion = ((ILetoContainer) mContext).getFrameworkVersion();
        } else if (mContext instanceof ILetoContainerProvider) {
            SDKVersion = ((ILetoContainerProvider) mContext).getLetoContainer().getFrameworkVersion();
        } else {
            SDKVersion = "3.1.4";
        }
        imei = DeviceInfo.getIMEI(mContext);

        isNotchUsed = false;
        isNotchScreen = false;
        notchHeight = 0;
        // When getWindow returns null, the notch fields stay false, false and 0, and the real-size
        // lookup below is skipped.
        Window win = ((Activity)mContext).getWindow();
        if (null != win) {
            NotchTools notchTools = NotchTools.getFullScreenTools();
            isNotchScreen = notchTools.isNotchScreen(win);
            isNotchUsed = notchTools.isNotchUsed(win);
            notchHeight = notchTools.getNotchHeight(win);
            // Passed through DensityUtil.px2dip so it is combined with the density-divided sizes
            // in the safe-area math.
            notchHeight = DensityUtil.px2dip(mContext, notchHeight);
        }

        realScreenWidth = 0;
        realScreenHeight = 0;

        // Display.getRealSize needs API 17 (JELLY_BEAN_MR1); on older devices the fallback below
        // is used.
        if (null != win && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            WindowManager wm = win.getWindowManager();
            if (null != wm) {
                Display display = wm.getDefaultDisplay();
                if (null != display) {
                    Point screenSize = new Point();
                    display.getRealSize(screenSize);
                    // Scaled with the same ratio as the metrics sizes: 1080x2400 px at 2.75 gives
                    // 392x872.
                    screenSize.x = (int) (screenSize.x / pixelRatio);
                    screenSize.y = (int) (screenSize.y / pixelRatio);

                    // align the real size with the current orientation
                    boolean metricsLandscape = screenWidth > screenHeight;
                    boolean realSizeLandscape = screenSize.x > screenSize.y;
                    // If the metrics are 850x392 (landscape) but the real size reads 392x872, the
                    // real size is swapped to 872x392 so both describe the same orientation.
                    if (metricsLandscape != realSizeLandscape) {
                        int t = screenSize.x;
                        screenSize.x = screenSize.y;
                        screenSize.y = t;
                    }

                    // The real size is kept only if it is at least as large as the metrics size in
                    // both dimensions; otherwise both values stay 0 and the fallback applies.
                    if (screenSize.x >= screenWidth && screenSize.y >= screenHeight) {
                        realScreenWidth = screenSize.x;
                        realScreenHeight = screenSize.y;
                    }
                }
            }
        }

        boolean bLandscape = screenWidth > screenHeight;
        // In the fallback, the notch height is added to the width in landscape and to the height
        // in portrait, e.g. 392x850 with a 30 notch in portrait gives 392x880.
        if (realScreenWidth <= 0 || realScreenHeight <= 0) {
            // 默认是竖屏
            if (bLandscape) {
                realScreenWidth = screenWidth + notchHeight;
                realScreenHeight = screenHeight;
            } else {
                realScreenWidth = screenWidth;
                realScreenHeight = screenHeight + notchHeight;
            }
        }

        try {
            safeArea = new JSONObject();
            // The notch is treated as lying on the left in landscape and at the top in portrait;
            // for portrait 392x872 with notch 30 this gives left 0, top 30, right 392, bottom 872,
            // width 392, height 842.
            safeArea.put("left", bLandscape ? notchHeight : 0);
            safeArea.put("right", realScreenWidth);
            safeArea.put("top", bLandscape ? 0 : notchHeight);
            safeArea.put("bottom", realScreenHeight);
            safeArea.put("width", bLandscape ? realScreenWidth - notchHeight : realScreenWidth);
            safeArea.put("height", bLandscape ? realScreenHeight : realScreenHeight - notchHeight);
        } catch (Throwable e) {
            //TODO: 暂时不处理
        }

    }

    // param is not read; the result mixes the fields set in onCreate with a few values read at
    // call time (inGameBox and the SdkConstant values).
    public void getSystemInfo(String command, String param, IApiCallback callback) {
        JSONObject result = new JSONObject();
        try {
            result.put("brand", this.brand);
            result.put("model", this.model);
            result.put("pixelRatio", this.pixelRatio);
            result.put("devicePixelRatio", this.pixelRatio);
            result.put("screenWidth", this.screenWidth);
            result.put("screenHeight", this.screenHeight);
            result.put("windowWidth", this.windowWidth);
            result.put("windowHeight", this.windowHeight);
            result.put("statusBarHeight", this.statusBarHeight);
            result.put("language", this.language);
            result.put("version", this.version);
            result.put("system", this.system);
            result.put("platform", this.platform);
            result.put("fontSizeSetting", this.fontSizeSetting);
            result.put("SDKVersion", this.SDKVersion);
            result.put("benchmarkLevel", this.benchmarkLevel);
            result.put("albumAuthorized", this.albumAuthorized);
            result.put("cameraAuthorized", this.cameraAuthorized);
            result.put("locationAuthorized", this.locationAuthorized);
            result.put("microphoneAuthorized", this.microphoneAuthorized);
            result.put("notificationAuthorized", this.notificationAuthorized);
            result.put("notificationAlertAuthorized", this.notificationAlertAuthorized);
            result.put("notificationBadgeAuthorized", this.notificationBadgeAuthorized);
            result.put("notificationSoundAuthorized", this.notificationSoundAuthorized);
            result.put("bluetoothEnabled", this.bluetoothEnabled);
            result.put("locationEnabled", this.locationEnabled);
            result.put("wifiEnabled", this.wifiEnabled);
            // Always true here, while inGameBox is evaluated from mContext on every call.
            result.put("inLeto", true);
            result.put("inGameBox", UIUtil.isInGameBox(mContext));
            result.put("LetoVersion", SdkConstant.SDK_VERSION);
            result.put("deviceId", SdkConstant.deviceMd5);
            result.put("IMEI", imei);
            // 刘海屏相关信息
            result.put("safeArea", safeArea);
            result.put("realScreenWidth", realScreenWidth);
            result.put("realScreenHeight", realScreenHeight);
            result.put("isNotchScreen", isNotchScreen);
            result.put("notchHeight", notchHeight);
            result.put("isNotchUsed", isNotchUsed);
            // Status 0 signals success with the full object.
            callback.onResult(packageResultData(command, 0, result));
        } catch (JSONException e) {
            LetoTrace.e("JsApi", "systemInfo to json exception!");
            // On a JSONException the partly filled object is still returned, with status 1.
            callback.onResult(packageResultData(command, 1, result));
        }
    }
}
