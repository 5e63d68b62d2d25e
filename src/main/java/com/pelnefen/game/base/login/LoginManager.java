package com.pelnefen.game.base.login;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.pelnefen.game.base.bean.LoginResultBean;
import com.vallavan.lib.leto.trace.LetoTrace;

import java.util.UUID;

/**
 * The platform user of this device, kept in SharedPreferences: the login the server answered
 * (mobile, token, profile) and, before any login, a guest id made at first use and kept.
 */
public class LoginManager {
    private static final String TAG = "LoginManager";
    private static final String PREFS = "leto_login";
    private static final String KEY_LOGIN = "login_info";
    private static final String KEY_GUEST_ID = "guest_id";

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    private static JsonObject loginJson(Context context) {
        String json = prefs(context).getString(KEY_LOGIN, null);
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            return JsonParser.parseString(json).getAsJsonObject();
        } catch (Exception e) {
            LetoTrace.w(TAG, "bad login info: " + e);
            return null;
        }
    }

    /** Keeps the login the server answered (replacing the one before). */
    public static void saveLoginInfo(Context context, LoginResultBean bean) {
        if (bean == null) {
            return;
        }
        prefs(context).edit().putString(KEY_LOGIN, new Gson().toJson(bean)).apply();
    }

    /** The kept login, or null before any. */
    public static LoginResultBean getUserLoginInfo(Context context) {
        JsonObject json = loginJson(context);
        return json == null ? null : new Gson().fromJson(json, LoginResultBean.class);
    }

    /** Signed in: a login with a token is kept. */
    public static boolean isSignedIn(Context context) {
        return !TextUtils.isEmpty(getUserToken(context));
    }

    /** The login's token, or "" when not signed in. */
    public static String getUserToken(Context context) {
        LoginResultBean bean = getUserLoginInfo(context);
        return bean == null || bean.getUser_token() == null ? "" : bean.getUser_token();
    }

    /** The login's mobile, or "" before any login. */
    public static String getMobile(Context context) {
        LoginResultBean bean = getUserLoginInfo(context);
        return bean == null || bean.getMobile() == null ? "" : bean.getMobile();
    }

    /**
     * The id the server knows this user by: the login's mobile, or else this device's guest id
     * ("mgc_" and 32 hex digits), made at first use and kept.
     */
    public static String getUserId(Context context) {
        String mobile = getMobile(context);
        if (!TextUtils.isEmpty(mobile)) {
            return mobile;
        }
        synchronized (LoginManager.class) {
            SharedPreferences prefs = prefs(context);
            String guest = prefs.getString(KEY_GUEST_ID, null);
            if (TextUtils.isEmpty(guest)) {
                guest = "mgc_" + UUID.randomUUID().toString().replace("-", "");
                prefs.edit().putString(KEY_GUEST_ID, guest).commit();
            }
            return guest;
        }
    }

    public static void setNickname(Context context, String nickname) {
        setField(context, "nickname", nickname);
    }

    public static void setPortrait(Context context, String portrait) {
        setField(context, "portrait", portrait);
    }

    private static void setField(Context context, String name, String value) {
        JsonObject json = loginJson(context);
        if (json == null) {
            json = new JsonObject();
        }
        json.addProperty(name, value);
        prefs(context).edit().putString(KEY_LOGIN, json.toString()).apply();
    }
}
