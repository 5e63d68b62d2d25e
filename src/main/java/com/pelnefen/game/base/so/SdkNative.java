package com.pelnefen.game.base.so;

import android.content.Context;

import com.pelnefen.game.base.http.SdkConstant;
import com.pelnefen.game.base.util.MD5;
import com.vallavan.lib.leto.utils.DeviceInfo;

/** The SDK's device set-up before account requests: fills SdkConstant.deviceBean. */
public class SdkNative {
    public static void soInit(Context context) {
        SdkConstant.deviceBean = MD5.md5(DeviceInfo.getAndroidID(context));
    }
}
