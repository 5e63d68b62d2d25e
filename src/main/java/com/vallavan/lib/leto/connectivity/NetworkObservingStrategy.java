package com.vallavan.lib.leto.connectivity;

import android.content.Context;

/** A way of watching the device's network: reports each change to the listener until stop(). */
public interface NetworkObservingStrategy {
    void observeNetworkConnectivity(Context context, NetworkConnectivityListener listener);

    void stop();
}
