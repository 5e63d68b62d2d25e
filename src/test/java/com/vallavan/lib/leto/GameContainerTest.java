/*
 * Robolectric tests that drive the game container through GamePlayer. A game starts through
 * LetoNavigator and its LetoActivity is opened from the started intent. Bridge calls go in through
 * call, and their answers are read back from the scripts that ShadowGameWebView recorded. The
 * tests cover the loaded page and system info, a failed start for an unknown id seen both in
 * StatHandlers events and by the jump listener, cloud storage answers, and moving to another game
 * and back. GamePlayer's constructor starts StubServer, so each test creates one before anything
 * else.
 */
package com.vallavan.lib.leto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.webkit.WebView;

import com.pelnefen.game.base.bean.GameExtendInfo;
import com.pelnefen.game.base.listener.IJumpListener;
import com.pelnefen.game.base.listener.JumpError;
import com.vallavan.lib.leto.main.LetoActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import stubserver.GameHandlers;
import stubserver.StatHandlers;

/** The container's jobs, each through its bridge entry as a game calls it. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowGameWebView.class)
public class GameContainerTest {

    /**
     * The WebView is the first child of the first child of the content view; its shadow gives the
     * URL last loaded into it.
     */
    private static String loadedUrl(LetoActivity container) {
        WebView webView = (WebView) ((android.view.ViewGroup) ((android.view.ViewGroup) container.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
        return shadowOf(webView).getLastLoadedUrl();
    }

    @Test
    public void startsGameFromServerPackageAndAnswersSystemInfo() throws Exception {
        GamePlayer player = new GamePlayer();
        LetoActivity container = player.startGame("101");
        // The jump error is the assertion message, so a failed start shows why.
        assertNotNull(player.jumpError, container);
        assertEquals("101", container.getAppConfig().getAppId());
        // The loaded URL is a file URI into the unpacked package, where index.html must sit beside
        // game.js.
        File page = new File(URI.create(loadedUrl(container)));
        assertEquals("index.html", page.getName());
        assertTrue(page.exists() && new File(page.getParentFile(), "game.js").exists());

        JSONObject info = player.call("getSystemInfo", "{}");
        DisplayMetrics dm = container.getResources().getDisplayMetrics();
        assertEquals("getSystemInfo:ok", info.getString("errMsg"));
        // Sizes are pixels divided by density and truncated to int; for example, 1080 pixels at
        // density 3.0 gives 360.
        assertEquals((int) (dm.widthPixels / dm.density), info.getInt("screenWidth"));
        assertEquals((int) (dm.heightPixels / dm.density), info.getInt("screenHeight"));
        assertEquals(dm.density, info.getDouble("pixelRatio"), 0.001);
        assertEquals(container.getFrameworkVersion(), info.getString("SDKVersion"));

        // Reading the lines here consumes everything sent so far, so the next read holds only the
        // onAppShow event.
        player.newLines();
        container.notifyServiceSubscribeHandler("onAppShow", "{\"scene\":1}", 0);
        GamePlayer.pump();
        assertEquals("[event onAppShow {\"scene\":1}]", player.newLines().toString());
    }

    @Test
    public void unknownGameReportsFailureInsteadOfStarting() throws Exception {
        GamePlayer player = new GamePlayer();
        StatHandlers.EVENTS.clear();
        player.jump("999");
        boolean failed = false;
        long end = System.currentTimeMillis() + 10000;
        while (!failed && System.currentTimeMillis() < end) {
            GamePlayer.pump();
            // Copies the events to an array before reading, then looks for a game_info record for
            // app 999 with result 1.
            for (String record : StatHandlers.EVENTS.toArray(new String[0])) {
                JSONObject json = new JSONObject(record);
                failed |= "game_info".equals(json.getString("kind")) && "999".equals(json.getString("app_id")) && json.getInt("result") == 1;
            }
        }
        assertTrue(StatHandlers.EVENTS.toString(), failed);
        assertEquals("CANNOT_GET_INFO: Could not get the game's info", player.jumpError);
        assertNull(player.container);
        // No LetoActivity intent was started, so there is nothing to open.
        assertFalse(player.openStartedContainer());
    }

    @Test
    public void aJumpWithExtendedInfoHearsThatAnUnknownGameFailed() throws Exception {
        new GamePlayer();
        final List<String> errors = new ArrayList<>();
        // The overload that takes GameExtendInfo must report the same CANNOT_GET_INFO error to its
        // listener.
        LetoNavigator.jumpGame(Robolectric.buildActivity(Activity.class).setup().get(), "", "999", false, LetoScene.GAME,
                "1", false, new GameExtendInfo(), new IJumpListener() {
                    @Override
                    public void onError(JumpError error, String msg) {
                        errors.add(error + ": " + msg);
                    }

                    @Override
                    public void onLaunched() {
                    }

                    @Override
                    public void onDownloaded(String path) {
                    }
                });
        for (long end = System.currentTimeMillis() + 10000; errors.isEmpty() && System.currentTimeMillis() < end; ) {
            GamePlayer.pump();
        }
        assertEquals("[CANNOT_GET_INFO: Could not get the game's info]", errors.toString());
    }

    @Test
    public void cloudStorageAnswersAsItsCodeSays() throws Exception {
        GamePlayer player = new GamePlayer();
        player.startGame("101");
        assertEquals("setUserCloudStorage:ok",
                player.call("setUserCloudStorage", "{\"KVDataList\":[{\"key\":\"score\",\"value\":\"3\"}]}").getString("errMsg"));
        JSONObject got = player.call("getUserCloudStorage", "{\"keyList\":[\"score\",\"level\"]}");
        assertEquals("getUserCloudStorage:ok", got.getString("errMsg"));
        assertEquals("level", got.getJSONArray("KVDataList").getJSONObject(1).getString("key"));
        assertEquals("todo", got.getJSONArray("KVDataList").getJSONObject(0).getString("value"));
        // Params that are not JSON get a fail answer instead of an exception.
        assertEquals("removeUserCloudStorage:fail", player.call("removeUserCloudStorage", "not json").getString("errMsg"));
    }

    @Test
    public void navigatesToAnotherGameAndBack() throws Exception {
        GamePlayer player = new GamePlayer();
        LetoActivity first = player.startGame("101");
        // The first game has no game to go back to, so the call is cancelled.
        assertEquals("navigateBackMiniProgram:cancel No back entry mini app",
                player.call("navigateBackMiniProgram", "{}").getString("errMsg"));

        assertEquals("navigateToMiniProgram:ok", player.call("navigateToMiniProgram", "{\"appId\":\"102\"}").getString("errMsg"));
        // settle opens the container that the navigation started, or gives up after a second in
        // which nothing new is sent.
        assertTrue(player.settle());
        LetoActivity second = player.container;
        assertEquals("102", second.getAppConfig().getAppId());
        // The second game records 101 as its source, and navigateBackMiniProgram returns there.
        assertEquals("101", second.getAppConfig().getSrcAppId());
        assertTrue(loadedUrl(second).endsWith("/102/index.html"));

        assertEquals("navigateBackMiniProgram:ok", player.call("navigateBackMiniProgram", "{}").getString("errMsg"));
        assertTrue(player.openStartedContainer());
        assertEquals("101", player.container.getAppConfig().getAppId());
        // Back on 101, the reopened container has loaded the same page as the first one.
        assertEquals(loadedUrl(first), loadedUrl(player.container));
    }

    @Test
    public void navigatingToAnUnknownGameOpensARecommendedOne() throws Exception {
        GamePlayer player = new GamePlayer();
        player.startGame("101");
        assertEquals("navigateToMiniProgram:ok", player.call("navigateToMiniProgram", "{\"appId\":\"999\"}").getString("errMsg"));
        assertTrue(player.settle());
        String opened = player.container.getAppConfig().getAppId();
        // An unknown id still answers ok, and either 102 or 103 opens in its place.
        assertTrue(opened, opened.equals("102") || opened.equals("103"));
    }
}
