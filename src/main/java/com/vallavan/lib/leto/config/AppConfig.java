package com.vallavan.lib.leto.config;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.pelnefen.game.base.util.StorageUtil;
import com.vallavan.lib.leto.utils.SharePreferencesUtil;
import com.vallavan.lib.leto.page.PageManager;
import com.vallavan.lib.leto.websocket.DefaultWebSocketAdapter;
import com.vallavan.lib.leto.websocket.IWebSocketAdapter;

import java.io.File;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * What a game container runs: the game, where it came from, and how it was started. It travels
 * as the container's intent extras (the keys below, the same ones a back link carries).
 */
public class AppConfig implements Parcelable {
    public static final String APP_ID = "app_id";
    public static final String APP_PATH = "app_path";
    public static final String SRC_APP_ID = "src_app_id";
    public static final String SRC_APP_PATH = "src_app_path";
    public static final String SRC_IN_GAME_BOX = "src_in_game_box";
    public static final String USER_ID = "user_id";
    public static final String MORE_BTN_POS = "more_btn_pos";
    public static final String URL = "url";
    public static final String ORIENTATION = "orientation";
    public static final String CLIENT_KEY = "client_key";
    public static final String SCENE = "scene";
    public static final String COMPACT = "compact";
    public static final String PACKAGE_TYPE = "package_type";

    private final Bundle mExtras;
    private final PageManager mPageManager = new PageManager();

    public AppConfig(Bundle extras) {
        mExtras = extras == null ? new Bundle() : new Bundle(extras);
        mClientKey = getClientKey();
    }

    public String getAppId() {
        return mExtras.getString(APP_ID, "");
    }

    /** The page of the game to open, e.g. index.html. */
    public String getAppPath() {
        return mExtras.getString(APP_PATH, "");
    }

    public String getSrcAppId() {
        return mExtras.getString(SRC_APP_ID, "");
    }

    public String getSrcAppPath() {
        return mExtras.getString(SRC_APP_PATH, "");
    }

    public boolean isSrcInGameBox() {
        return mExtras.getBoolean(SRC_IN_GAME_BOX, false);
    }

    public String getUserId() {
        return mExtras.getString(USER_ID, "");
    }

    public int getMorePos() {
        return mExtras.getInt(MORE_BTN_POS, 0);
    }

    /** The address the container loads; empty for a back link, which names only the app. */
    public String getUrl() {
        return mExtras.getString(URL, "");
    }

    public String getRequestedOrientation() {
        return mExtras.getString(ORIENTATION, "portrait");
    }

    public String getClientKey() {
        return mExtras.getString(CLIENT_KEY, "");
    }

    public int getScene() {
        return mExtras.getInt(SCENE, 0);
    }

    public int getCompact() {
        return mExtras.getInt(COMPACT, 0);
    }

    public int getPackageType() {
        return mExtras.getInt(PACKAGE_TYPE, 0);
    }

    public PageManager getPageManager() {
        return mPageManager;
    }

    /** The game's folder for temporary files (downloads), made on first use. */
    public String getMiniAppTempPath(Context context) {
        File dir = new File(StorageUtil.getMiniAppSourceDir(context, getAppId()).getParentFile(), getAppId() + "_tmp");
        dir.mkdirs();
        return dir.getAbsolutePath();
    }

    /** The local file behind a game's temporary-file URL (wxfile://name), else null. */
    public File resolveRealFile(Context context, String url) {
        if (url == null || !url.startsWith(StorageUtil.TMP_URL_PREFIX)) {
            return null;
        }
        return new File(getMiniAppTempPath(context), url.substring(StorageUtil.TMP_URL_PREFIX.length()));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeBundle(mExtras);
    }

    public static final Creator<AppConfig> CREATOR = new Creator<AppConfig>() {
        @Override
        public AppConfig createFromParcel(Parcel source) {
            return new AppConfig(source.readBundle(AppConfig.class.getClassLoader()));
        }

        @Override
        public AppConfig[] newArray(int size) {
            return new AppConfig[size];
        }
    };

    /** A new websocket for each connectSocket of the game. */
    public IWebSocketAdapter getWXWebSocketAdapter() {
        return new DefaultWebSocketAdapter();
    }

    /** The path of the local file behind a game's temporary-file URL (wxfile://name), else null. */
    public String resolveRealPath(Context context, String url) {
        File file = resolveRealFile(context, url);
        return file == null ? null : file.getPath();
    }

    public static final String ICON_URL = "icon_url";
    public static final String GAME_NAME = "game_name";

    /** The config of a native screen without a game: the app's own (channel) id as the app, and the user. */
    public AppConfig(String channelId, String userId) {
        this((Bundle) null);
        mExtras.putString(APP_ID, channelId);
        mExtras.putString(USER_ID, userId);
    }

    /** The game's icon, "" when the launcher gave none. */
    public String getIconUrl() {
        return mExtras.getString(ICON_URL, "");
    }

    public String getGameName() {
        return mExtras.getString(GAME_NAME, "");
    }

    private static final String CODE = "code";
    private static final String USER_TOKEN = "user_token";

    /** The login code the server gave this game (UserModule.login). */
    public void setCode(String code) {
        mExtras.putString(CODE, code);
    }

    public String getCode() {
        return mExtras.getString(CODE, "");
    }

    /** The game's session token (code2Session), else the session key kept from an earlier start. */
    public String getUserToken(Context context) {
        String token = mExtras.getString(USER_TOKEN);
        return token != null ? token : SharePreferencesUtil.getString(context, "leto_" + getAppId() + "_session_key");
    }

    public void setUserToken(String token) {
        mExtras.putString(USER_TOKEN, token);
    }

    public static final String AD_ENABLED = "ad_enabled";
    public static final String MGC_GAME_VERSION = "mgc_game_version";

    /** The client key as a field, for screens that read it directly. */
    public String mClientKey;

    /** Games show ads unless the start says otherwise. */
    public boolean isAdEnabled() {
        return mExtras.getBoolean(AD_ENABLED, true);
    }

    public String getMgcGameVersion() {
        return mExtras.getString(MGC_GAME_VERSION, "");
    }

    /** What the game gets with onAppShow: the scene and where it came from. */
    public JSONObject getLaunchInfo() {
        JSONObject info = new JSONObject();
        try {
            info.put("scene", getScene());
            info.put("query", new JSONObject());
            info.put("referrerInfo", new JSONObject().put("appId", getSrcAppId()));
        } catch (JSONException e) {
            // plain values
        }
        return info;
    }
}
