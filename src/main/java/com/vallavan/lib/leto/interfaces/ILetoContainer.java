package com.vallavan.lib.leto.interfaces;

import android.content.Context;
import android.view.ViewGroup;
import android.webkit.ValueCallback;

import com.vallavan.lib.leto.api.PendingApiInvocation;
import com.vallavan.lib.leto.config.AppConfig;

/** The screen a mini-game runs in, as the modules and dialogs see it. */
public interface ILetoContainer {
    String getFrameworkVersion();

    Context getLetoContext();

    AppConfig getAppConfig();

    /** The layer above the game that ads are put into. */
    ViewGroup getAdContainer();

    IApiManager getApiManager();

    /** Sends an event with its data (JSON text) to the game's subscribed handler. */
    void notifyServiceSubscribeHandler(String event, String data, int webviewId);

    /** Asks the user for the permissions, then answers the invocation's callback: 0 granted, 1 denied. */
    void onPermissionRequested(String[] permissions, PendingApiInvocation invocation);

    void pauseContainer();

    void resumeContainer();

    /** Closes the game. */
    void killContainer();

    /** Sends an event like the form above; handled is called once the game has handled it. */
    void notifyServiceSubscribeHandler(String event, String data, int webviewId, ValueCallback<String> handled);
}
