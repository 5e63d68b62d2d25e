/*
 * Builds a new mutable map on each call, so a caller can add its own keys without touching other
 * requests. The timestamp is taken in milliseconds when the map is built, so a map kept and sent
 * later carries the earlier time.
 */
package com.pelnefen.game.base.ad.util;

import android.content.Context;

import com.pelnefen.game.base.login.LoginManager;
import com.pelnefen.game.base.util.BaseAppUtil;
import com.vallavan.lib.leto.utils.DeviceInfo;

import java.util.HashMap;
import java.util.Map;

/** The fields every request to the platform's coin and ad services carries. */
public class YikeUtil {
    public static Map<String, Object> buildCommonParams(Context context) {
        Map<String, Object> params = new HashMap<>();
        params.put("channel_id", BaseAppUtil.getChannelID(context));
        params.put("package_name", context.getPackageName());
        params.put("mobile", LoginManager.getUserId(context));
        params.put("device_id", DeviceInfo.getAndroidID(context));
        params.put("timestamp", System.currentTimeMillis());
        return params;
    }
}
