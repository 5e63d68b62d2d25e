package com.galrenex.letobox.happy;

import android.app.Application;

import com.pelnefen.game.base.ad.AdManager;
import com.pelnefen.game.base.http.SdkApi;
import com.pelnefen.game.base.util.OkHttpUtil;

/**
 * The app: points the SDK at the platform's server (setting leto_base_url), then starts the ad
 * engine on the main thread, which fetches the ad policy the splash screen uses.
 */
public class LetoBoxApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        SdkApi.setBaseUrl(getString(R.string.leto_base_url));
        OkHttpUtil.setOutsideToServer(getResources().getBoolean(R.bool.leto_outside_to_server));
        AdManager.init(getApplicationContext());
    }
}
