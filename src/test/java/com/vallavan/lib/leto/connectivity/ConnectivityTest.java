/*
 * Registers MarshmallowNetworkObservingStrategy with Robolectric's ConnectivityManager, then calls
 * its network callbacks directly and changes the shadow's active network and the device idle mode.
 * Each Connectivity the listener receives is collected as "state type". The strategy object is
 * itself the registered network callback, and stop removes it.
 */
package com.vallavan.lib.leto.connectivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.PowerManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** MarshmallowNetworkObservingStrategy reports each change of the network, and no network in idle mode. */
@RunWith(RobolectricTestRunner.class)
public class ConnectivityTest {

    @Test
    public void reportsEachChangeUntilStopped() {
        Application app = RuntimeEnvironment.getApplication();
        ConnectivityManager manager = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        final List<String> seen = new ArrayList<>();
        MarshmallowNetworkObservingStrategy strategy = new MarshmallowNetworkObservingStrategy();
        strategy.observeNetworkConnectivity(app, new NetworkConnectivityListener() {
            @Override
            public void onNetworkConnectivityChanged(Connectivity connectivity) {
                seen.add(connectivity.state + " " + connectivity.type);
            }
        });
        // The strategy registers itself, not a separate callback object.
        assertTrue(shadowOf(manager).getNetworkCallbacks().contains(strategy));
        NetworkInfo active = manager.getActiveNetworkInfo();
        // The Network argument is null here; the test relies on the active network info the shadow
        // manager holds, so clearing it before onLost yields the DISCONNECTED entry.
        strategy.onAvailable(null);
        shadowOf(manager).setActiveNetworkInfo(null);
        strategy.onLost(null);

        shadowOf(manager).setActiveNetworkInfo(active);
        // The original network is active again, yet idle mode is switched on; idling the main
        // looper runs anything posted for that change before the check.
        shadowOf((PowerManager) app.getSystemService(Context.POWER_SERVICE)).setIsDeviceIdleMode(true);
        shadowOf(Looper.getMainLooper()).idle();
        // Three reports in order: the connected type of the original network, then DISCONNECTED -1
        // from onLost and DISCONNECTED -1 again for idle mode despite the restored network.
        assertEquals("[CONNECTED " + active.getType() + ", DISCONNECTED -1, DISCONNECTED -1]", seen.toString());

        strategy.stop();
        assertTrue(shadowOf(manager).getNetworkCallbacks().isEmpty());
    }
}
