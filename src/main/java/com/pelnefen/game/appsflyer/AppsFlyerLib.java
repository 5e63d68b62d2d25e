/*
 * Thin static wrapper over the AppsFlyer SDK singleton: init registers the dev key and a
 * conversion listener, and startTracking and trackEvent forward to the same instance, so init
 * should run before the other two.
 */
package com.pelnefen.game.appsflyer;

import android.app.Application;
import android.content.Context;
import android.support.annotation.Keep;

import com.appsflyer.AppsFlyerConversionListener;

import java.util.Map;

@Keep
public class AppsFlyerLib {

    public static void init(Context context, String devKey) {
        AppsFlyerConversionListener  conversionListener= new AppsFlyerConversionListener() {
            @Override
            public void onConversionDataSuccess(Map<String, Object> map) {

            }

            @Override
            public void onConversionDataFail(String s) {

            }

            @Override
            public void onAppOpenAttribution(Map<String, String> map) {

            }

            @Override
            public void onAttributionFailure(String s) {

            }
        };

        // Gives the SDK the application context rather than the caller's, so no short-lived
        // Activity is held.
        com.appsflyer.AppsFlyerLib.getInstance().init(devKey, conversionListener,context.getApplicationContext());
    }

    public static void startTracking(Application application) {
        com.appsflyer.AppsFlyerLib.getInstance().startTracking(application);
    }

    /**
     * Event name and values pass through unchanged.
     */
    public static void trackEvent(Context context, String eventName, Map<String, Object> eventValues) {
        com.appsflyer.AppsFlyerLib.getInstance().trackEvent(context, eventName, eventValues);
    }
}
