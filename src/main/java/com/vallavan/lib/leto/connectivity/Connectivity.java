package com.vallavan.lib.leto.connectivity;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/** The state of the device's network at one moment: its state and type (ConnectivityManager.TYPE_*, -1 for none). */
public class Connectivity {
    public final NetworkInfo.State state;
    public final int type;
    public final String typeName;

    private Connectivity(NetworkInfo.State state, int type, String typeName) {
        this.state = state;
        this.type = type;
        this.typeName = typeName;
    }

    /** No network. */
    public static Connectivity create() {
        return new Connectivity(NetworkInfo.State.DISCONNECTED, -1, "NONE");
    }

    /** The device's active network now. */
    public static Connectivity create(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info == null ? create() : new Connectivity(info.getState(), info.getType(), info.getTypeName());
    }
}
