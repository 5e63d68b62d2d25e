package com.pelnefen.game.base.util;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.pelnefen.game.base.bean.ThirdUser;
import com.pelnefen.game.base.bean.WhiteListBean;
import com.vallavan.lib.leto.trace.LetoTrace;

import java.io.File;
import com.pelnefen.game.base.ad.bean.mgc.MgcAdBean;

/**
 * Small JSON files the SDK keeps by name in LetoFileUtil.getLetoCacheDir (user info, ad caches,
 * search history, the black list), and the host app's user stored among them.
 */
public class GameUtil {
    private static final String TAG = "GameUtil";
    private static final String THIRD_USER = "THIRD_USER";
    private static final String WHITE_LIST = "WHITE_LIST";

    /** Saves the text under the name, replacing what was there. */
    public static void saveJson(Context context, String json, String name) {
        if (!FileUtil.write(new File(LetoFileUtil.getLetoCacheDir(context), name), json, "UTF-8")) {
            LetoTrace.w(TAG, "save " + name + " failed");
        }
    }

    /** The text saved under the name, or null. */
    public static String loadStringFromFile(Context context, String name) {
        return FileUtil.readContent(new File(LetoFileUtil.getLetoCacheDir(context), name));
    }

    private static <T> T load(Context context, String name, Class<T> type) {
        String json = loadStringFromFile(context, name);
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            return new Gson().fromJson(json, type);
        } catch (Exception e) {
            LetoTrace.w(TAG, "bad " + name + ": " + e);
            return null;
        }
    }

    /** The host app's user linked to this account, or null if none is kept. */
    public static ThirdUser getThirdUserInfo(Context context) {
        return load(context, THIRD_USER, ThirdUser.class);
    }

    public static void setThirdUserInfo(Context context, ThirdUser user) {
        saveJson(context, new Gson().toJson(user), THIRD_USER);
    }

    /** The black list last saved by BlackListUtil, or null. */
    public static WhiteListBean loadWhiteList(Context context) {
        return load(context, WHITE_LIST, WhiteListBean.class);
    }

    /** The default video ad saved under AD_VIDEO_DEFAULT, or null. */
    public static MgcAdBean loadDefaultAd(Context context) {
        return load(context, "AD_VIDEO_DEFAULT", MgcAdBean.class);
    }
}
