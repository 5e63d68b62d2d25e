/*
 * Robolectric tests of how AdManager keeps a policy and picks a config per ad type. Each test
 * starts StubServer and waits for the singleton's first fetch to set initSuccess. It then either
 * serves a JSON policy built by policy() through AdHandlers.policy and fetches again, or writes a
 * parsed policy straight into mAdNewPolicy and calls the getActive*AdConfig pickers. State shared
 * across calls is the AdManager singleton, AdHandlers.policy, and the config and pull time that
 * AdControl stores. Every wait goes through await, which idles the main looper so callbacks posted
 * there can run.
 */
package com.pelnefen.game.base.ad;

import android.content.Context;
import android.os.Looper;

import com.google.gson.Gson;
import com.pelnefen.game.base.ad.bean.AdConfig;
import com.pelnefen.game.base.ad.bean.MgcAdNewPolicy;
import com.pelnefen.game.base.db.AdControl;
import com.vallavan.lib.leto.utils.TimeUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

import stubserver.AdHandlers;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** AdManager's rules: which policy it keeps, and which config it picks per ad type. */
@RunWith(RobolectricTestRunner.class)
public class AdManagerTest {
    private AdManager am;

    @Before
    public void setUp() throws Exception {
        StubServer.start();
        am = AdManager.getInstance(); // made by the app's Application
        await(() -> am.initSuccess); // its first fetch, of stubs/server/data/ad_policy.json
    }

    @After
    public void tearDown() throws Exception {
        // Clearing the singleton and the served policy keeps one test's policy out of the next
        // test; StubServer.start is called again here too.
        AdManager.mInstance = null;
        AdHandlers.policy = null;
        StubServer.start();
    }

    /** A policy of juliang strategies: {id, jointype, type, posId, first_show_num, hours}... */
    private static String policy(String adstrategy, Object[]... strategies) {
        // Each strategy array is {id, jointype, type, posId, first_show_num, first_show_time},
        // with an optional seventh entry that replaces the name juliang. For example, {1, 1, 4,
        // "jl-splash-1", 2, "[]"} gives strategy 1 with one ad of type 4, posId jl-splash-1,
        // first_show_num 2 and first_show_time [].
        StringBuilder s = new StringBuilder("{\"adstrategy\":\"" + adstrategy + "\",\"adstrategyinfo\":[");
        for (Object[] st : strategies) {
            // A comma goes in only when the last character written is not the opening bracket, so
            // the first entry has none. st[5] is inserted unquoted, so it must already be a JSON
            // array of hour arrays.
            s.append(s.charAt(s.length() - 1) == '[' ? "" : ",").append("{\"id\":").append(st[0])
                    .append(",\"name\":\"").append(st.length > 6 ? st[6] : "juliang").append("\",\"jointype\":").append(st[1])
                    .append(",\"ads\":[{\"type\":").append(st[2]).append(",\"posId\":\"").append(st[3])
                    .append("\",\"banner_width\":640,\"banner_height\":100,\"first_show_num\":").append(st[4])
                    .append(",\"first_show_time\":").append(st[5]).append("}]}");
        }
        return s.append("]}").toString();
    }

    private static MgcAdNewPolicy parse(String json) {
        return new Gson().fromJson(json, MgcAdNewPolicy.class);
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        // Polls at most 300 times, idling the main looper and sleeping 10 ms each round, so the
        // condition has roughly three seconds before the assertion fails.
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue("no answer in time", done.getAsBoolean());
    }

    private void fetch() throws InterruptedException {
        // Clearing initSuccess first makes await wait for this fetch instead of passing at once on
        // the earlier one.
        am.initSuccess = false;
        am.loadNewAdConfig();
        await(() -> am.initSuccess);
    }

    private int splashShowsLeft() {
        // Reads first_show_num of the first ad of the first strategy; the tests that use this
        // serve a single splash strategy.
        return am.mAdNewPolicy.getAdstrategyinfo().get(0).getAds().get(0).getFirst_show_num();
    }

    @Test
    public void rejectedPolicyLeavesTheKeptOne() throws Exception {
        MgcAdNewPolicy kept = am.mAdNewPolicy;
        String stored = AdControl.getActiveAdConfig();
        // Under adstrategy 5 the policy is expected to be refused: the same object stays in
        // mAdNewPolicy and the stored config string is unchanged. The same strategy under
        // adstrategy 4 is then taken.
        AdHandlers.policy = policy("5", new Object[]{1, 1, 4, "jl-splash-5", -1, "[]"});
        fetch();
        assertSame(kept, am.mAdNewPolicy);
        assertEquals(stored, AdControl.getActiveAdConfig());
        AdHandlers.policy = policy("4", new Object[]{1, 1, 4, "jl-splash-4", -1, "[]"});
        fetch();
        assertEquals("jl-splash-4", am.getActiveSplashAdConfig(true).getSplash_pos_id());
    }

    @Test
    public void keepsSpentCountsSameDayAndFallsBackToStoredPolicyWhenServerIsDown() throws Exception {
        // One splash strategy with two shows; picking it and then setSplashAdLoad(true) spends
        // one, so 1 is left.
        AdHandlers.policy = policy("1", new Object[]{1, 1, 4, "jl-splash-1", 2, "[]"});
        fetch();
        am.getActiveSplashAdConfig(true);
        am.setSplashAdLoad(true);
        fetch(); // same policy, same day: the active copy with its spent count stays
        assertEquals(1, splashShowsLeft());

        Context ctx = RuntimeEnvironment.getApplication();
        // Moves the stored pull_time back a day, so the next fetch counts as another day's pull
        // and takes first_show_num 2 from the server again.
        long yesterday = AdControl.getPullTime() - 24 * 3600 * 1000L;
        ctx.getSharedPreferences("mgc_ad_control", 0).edit().putLong("pull_time", yesterday).commit();
        fetch(); // pulled on another day: the server's counts again
        assertEquals(2, splashShowsLeft());
        // That fetch also rewrote pull_time, to a day other than the faked one.
        assertFalse(TimeUtil.isSameDay(yesterday + "", AdControl.getPullTime() + ""));

        am.setSplashAdLoad(true);
        // With the server stopped and the kept policy cleared, the policy must come from what
        // AdControl stored. A count of 1 shows the copy stored after the setSplashAdLoad call
        // above, not the server's 2.
        StubServer.stop();
        am.mAdNewPolicy = null;
        am.loadNewAdConfig();
        await(() -> am.mAdNewPolicy != null);
        assertEquals(1, splashShowsLeft());
    }

    @Test
    public void picksPerAdTypeByRegistrationShowsLeftAndHourWindow() {
        // The hour windows below are built from h. For example, at hour 9 strategy 3's [[0,9]]
        // counts as ended, strategy 4's [[10]] has not begun, and strategy 6's [[9,10]] is open.
        int h = Integer.parseInt(TimeUtil.getHour());
        am.mAdNewPolicy = parse(policy("1",
                new Object[]{1, 1, 4, "x-splash", -1, "[]", "xiaomi"},         // provider not in the app
                new Object[]{2, 1, 4, "jl-splash-2", 0, "[]"},                  // no shows left
                new Object[]{3, 1, 4, "jl-splash-3", -1, "[[0," + h + "]]"},    // window ended this hour
                new Object[]{4, 1, 4, "jl-splash-4", -1, "[[" + (h + 1) + "]]"}, // window starts next hour
                new Object[]{5, 4, 4, "jl-splash-5", -1, "[]"},                 // TM download, checked in time
                new Object[]{6, 1, 4, "jl-splash-6", 3, "[[" + h + "," + (h + 1) + "]]"},
                new Object[]{7, 1, 0, "jl-banner-7", -1, "[]"},
                new Object[]{8, 1, 5, "jl-video-8", -1, "[]"}));
        // Passing false picks strategy 5, the jointype 4 entry that passes the other checks;
        // passing true skips it too, which leaves strategy 6.
        assertEquals(5, am.getActiveSplashAdConfig(false).id); // only the time check skips TM
        AdConfig splash = am.getActiveSplashAdConfig(true);
        assertEquals(6, splash.id);
        assertEquals("jl-splash-6", splash.getSplash_pos_id());
        assertEquals("jl-banner-7", am.getActiveBannerAdConfig(640, 100).getBanner_pos_id());
        assertEquals("jl-video-8", am.getActiveVideoAdConfig().getVideo_pos_id());
        // None of these ad types is taken as interstitial, so the picker answers null and its
        // index stays -1.
        assertNull(am.getActiveInterstitialAdConfig(true));
        assertEquals(-1, am.interstitialAdConfigIndex);
    }

    @Test
    public void scansSkipAStrategyWithoutAName() {
        // The replace drops the name key from strategy 1, so both the banner and the splash scans
        // must pass over it instead of stopping there.
        am.mAdNewPolicy = parse(policy("1",
                new Object[]{1, 1, 0, "x-banner", -1, "[]", "unnamed"},
                new Object[]{2, 1, 0, "jl-banner-2", -1, "[]"},
                new Object[]{3, 1, 4, "jl-splash-3", -1, "[]"}).replace("\"name\":\"unnamed\",", ""));
        assertEquals("jl-banner-2", am.getActiveBannerAdConfig(640, 100).getBanner_pos_id());
        assertEquals("jl-splash-3", am.getActiveSplashAdConfig(true).getSplash_pos_id());
    }

    @Test
    public void fallbackChainSpendsShowsAndStepsToNextStrategy() {
        am.mAdNewPolicy = parse(policy("1",
                new Object[]{1, 1, 5, "jl-video-1", 1, "[]"},
                new Object[]{2, 1, 5, "jl-video-2", 1, "[]"},
                new Object[]{3, 1, 5, "jl-video-3", 1, "[]"}));
        // Three video strategies with one show each. A pick returns the first one with shows left;
        // nextVideoAdConfig steps to the next one and answers true only when none follows.
        assertEquals(1, am.getActiveVideoAdConfig().id);
        am.setVideoAdLoad(true); // spends strategy 1's only show, and stores it
        assertTrue(AdControl.getActiveAdConfig().contains("\"first_show_num\":0"));
        // After resetVideo the pick lands on strategy 2, because strategy 1's only show was spent.
        am.resetVideo();
        assertEquals(2, am.getActiveVideoAdConfig().id);
        assertFalse(am.nextVideoAdConfig());
        assertEquals(3, am.getActiveVideoAdConfig().id);
        assertTrue(am.nextVideoAdConfig()); // the last one: no further fallback
        // Zeroing the last two counts leaves no video strategy with shows, so the pick is null and
        // videoAdConfigIndex is -1.
        am.mAdNewPolicy.getAdstrategyinfo().get(1).getAds().get(0).setFirst_show_num(0);
        am.mAdNewPolicy.getAdstrategyinfo().get(2).getAds().get(0).setFirst_show_num(0);
        assertNull(am.getActiveVideoAdConfig());
        assertEquals(-1, am.videoAdConfigIndex);
    }
}
