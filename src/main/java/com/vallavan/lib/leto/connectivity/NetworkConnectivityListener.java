package com.vallavan.lib.leto.connectivity;

/** Hears each change of the device's network. */
public interface NetworkConnectivityListener {
    void onNetworkConnectivityChanged(Connectivity connectivity);
}
