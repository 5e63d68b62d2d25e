package com.vallavan.lib.leto.connectivity;

import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.os.Build;
import android.os.PowerManager;
import android.support.annotation.NonNull;


/**
 * Implementation for subscribing to Android 6.0 and above network connectivity changes f.e.
 * WIFI connection, mobile network connection like EDGE/3G/4G etc.
 * <h3>WARNING</h3>
 * This implementation is for API 23+, don't instantiate it when running on lower Android version.
 */
@TargetApi(Build.VERSION_CODES.M)
public class MarshmallowNetworkObservingStrategy extends ConnectivityManager.NetworkCallback implements NetworkObservingStrategy {

    private final BroadcastReceiver idleReceiver = createIdleBroadcastReceiver();
    private NetworkConnectivityListener listener;
    private ConnectivityManager manager;
    private Context context;

    @Override
    public void observeNetworkConnectivity(Context context, NetworkConnectivityListener listener) {
        this.context = context;
        this.listener = listener;

        manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        registerIdleReceiver(context);
        NetworkRequest request = new NetworkRequest.Builder()
                .addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                .addCapability(NetworkCapabilities.NET_CAPABILITY_NOT_RESTRICTED)
                .build();
        manager.registerNetworkCallback(request, this);
    }

    @Override
    public void stop() {
        try {
            manager.unregisterNetworkCallback(this);
        } catch (Exception e) {
        }

        try {
            context.unregisterReceiver(idleReceiver);
        } catch (Exception e) {
        }
        context = null;
        listener = null;
        manager = null;
    }

    /**
     * Installs a BroadcastReceiver to know when device enters idle mode so that we can take that
     * into account when calculating connectivity.
     *
     * @param context The current context.
     */
    protected void registerIdleReceiver(Context context) {
        final IntentFilter filter = new IntentFilter(PowerManager.ACTION_DEVICE_IDLE_MODE_CHANGED);
        context.registerReceiver(idleReceiver, filter);
    }

    /**
     * Creates a new BroadcastReceiver for detecting system idle mode changes.
     *
     * @return a new instance of BroadcastReceiver
     */
    @NonNull
    protected BroadcastReceiver createIdleBroadcastReceiver() {
        return new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (isIdleMode(context)) {
                    listener.onNetworkConnectivityChanged(Connectivity.create());
                } else {
                    listener.onNetworkConnectivityChanged(Connectivity.create(context));
                }
            }
        };
    }

    /**
     * Checks if the system is in idle mode and the app is not whitelisted.
     *
     * @param context The context.
     * @return {@code true} if the system is in idle mode and the app is not whitelisted.
     */
    protected boolean isIdleMode(Context context) {
        final String packageName = context.getPackageName();
        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        boolean ignoringOptimization = powerManager.isIgnoringBatteryOptimizations(packageName);
        return powerManager.isDeviceIdleMode() && !ignoringOptimization;
    }

    @Override
    public void onAvailable(Network network) {
        try {
            listener.onNetworkConnectivityChanged(Connectivity.create(context));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onLost(Network network) {
        try {
            listener.onNetworkConnectivityChanged(Connectivity.create(context));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
