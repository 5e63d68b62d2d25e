/*
 * Robolectric tests that start the launcher activity through StartApp.launch against a running
 * StubServer, choose the ad policy it serves through AdHandlers.policy, and move time forward by
 * idling the main looper. Each test checks which splash views are visible and that the activity
 * starts finishing exactly at its expected moment.
 */
package com.galrenex.letobox.happy;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.pelnefen.game.base.ad.AdManager;
import com.uniplay.adsdk.SplashAdView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.TimeUnit;

import stubserver.AdHandlers;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The app's start: the splash screen shows the ad the server's policy picks, then closes. */
@RunWith(RobolectricTestRunner.class)
public class SplashAdActivityTest {
    @Before
    public void setUp() throws Exception {
        StubServer.start();
        // An engine another test class left behind would keep its policy: start it as the app does.
        AdManager.mInstance = null;
        AdManager.init(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        AdManager.mInstance = null;
        // Resetting the static policy keeps a later test that sets none from being served this
        // test's policy.
        AdHandlers.policy = null;
    }

    @Test
    public void showsPolicyAdAndClosesWhenDismissed() throws Exception {
        Activity activity = StartApp.launch();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.splash_holder).getVisibility());
        // Advancing by SplashAdView.LOAD_MS gives the ad time to load before the test checks that
        // the ad has replaced the holder.
        shadowOf(activity.getMainLooper()).idleFor(SplashAdView.LOAD_MS, TimeUnit.MILLISECONDS);
        FrameLayout ad = activity.findViewById(R.id.splash_ad_container);
        assertEquals(View.VISIBLE, ad.getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.splash_holder).getVisibility());
        assertEquals("AD\njl-splash-1", ((TextView) ad.getChildAt(0)).getText().toString());
        assertEquals("juliang", AdManager.getInstance().mAdConfigs.get(0).getPlatform());
        // Counting from this point, the shown ad stays for SHOW_MS, and then the splash closes.
        closesAfter(activity, SplashAdView.SHOW_MS);
    }

    @Test
    public void closesAfterTwoSecondsWithoutSplashEntry() throws Exception {
        // With a policy that has no splash entry, the holder stays up and the activity closes 2000
        // ms after launch.
        AdHandlers.policy = StubServer.data("ad_policy_nosplash.json");
        Activity activity = StartApp.launch();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.splash_holder).getVisibility());
        closesAfter(activity, 2000);
    }

    @Test
    public void closesOneSecondAfterProviderFails() throws Exception {
        AdHandlers.policy = StubServer.data("ad_policy_fail.json");
        Activity activity = StartApp.launch();
        // Once the load time has passed, the failed provider leaves the ad container hidden and
        // the holder shown, and the activity closes 1000 ms later.
        shadowOf(activity.getMainLooper()).idleFor(SplashAdView.LOAD_MS, TimeUnit.MILLISECONDS);
        assertEquals(View.GONE, activity.findViewById(R.id.splash_ad_container).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.splash_holder).getVisibility());
        closesAfter(activity, 1000);
    }

    private static void closesAfter(Activity activity, long ms) {
        // Checks both sides of the deadline: the activity is still open at ms - 50 and finishing
        // 50 ms later, so 1000 means checks at 950 ms and 1000 ms.
        shadowOf(activity.getMainLooper()).idleFor(ms - 50, TimeUnit.MILLISECONDS);
        assertFalse(activity.isFinishing());
        shadowOf(activity.getMainLooper()).idleFor(50, TimeUnit.MILLISECONDS);
        assertTrue(activity.isFinishing());
    }
}
