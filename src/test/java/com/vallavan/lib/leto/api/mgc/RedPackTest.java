/*
 * Each test starts game 101, fetches the balance and lets half a second pass so the module's
 * settings are loaded, then drains the output lines so closeEvent only sees lines the test itself
 * causes. A test opens a red pack with a mode and its parameters, drives the dialog through
 * watched videos, button presses and the coin server's answers, and then compares the
 * onAppRedPackClose payload and the resulting balance. Tests that change static ad or coin
 * settings restore them in finally blocks, since those values outlive a single test.
 */
package com.vallavan.lib.leto.api.mgc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;

import com.pelnefen.game.base.ad.AdManager;
import com.pelnefen.game.base.dialog.RedPackDialogWorkflow1;
import com.pelnefen.game.base.dialog.RedPackDialogWorkflow2;
import com.vallavan.lib.leto.GamePlayer;
import com.vallavan.lib.leto.Leto;
import com.vallavan.lib.leto.Screens;
import com.vallavan.lib.leto.ShadowGameWebView;
import com.vallavan.lib.leto.api.ApiContainer;
import com.vallavan.lib.leto.mgc.dialog.CustomVideoCoinDialog;
import com.vallavan.lib.leto.mgc.dialog.MgcSimpleDialog;
import com.vallavan.lib.leto.mgc.model.MGCSharedModel;
import com.vallavan.lib.leto.mgc.thirdparty.MintageResult;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import stubserver.AdHandlers;
import stubserver.StubServer;
import stubserver.VideoAdHandlers;

/**
 * showRedPack through the game's bridge entry: the dialog each workflow opens, the coins added on
 * the stand-in, and the onAppRedPackClose the game gets. The rewarded video's end is reported to
 * the dialog as its ApiContainer reports it (onApiSuccess(SHOW_VIDEO)).
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowGameWebView.class)
public class RedPackTest {
    /**
     * Format for a SCENE_LOCAL_LIMIT pack with a single local limit; the two %d slots take the
     * minimum and maximum award, and video_ratio 3 is the multiplier a watched video applies, so
     * 40,40 gives 40 times 3, 120 coins.
     */
    private static final String LOCAL = "\"mode\":\"SCENE_LOCAL_LIMIT\",\"local_limits\":[{\"limit\":100000,\"min_award\":%d,\"max_award\":%d,\"video_ratio\":3}]";
    private GamePlayer player;
    private final Screens screens = new Screens();

    @Before
    public void start() throws Exception {
        player = new GamePlayer();
        player.startGame("101");
        player.call("getUserCoin", "{}");
        // Drained here so closeEvent and other readers of newLines only see lines produced by the
        // test body.
        Screens.pass(0.5); // the module's settings (pass-level gifts) arrive
        player.newLines();
    }

    private String showRedPack(String params) throws Exception {
        return player.call("showRedPack", "{" + params + "}").getString("errMsg");
    }

    /**
     * The most recent dialog Robolectric has recorded, which may already be dismissed.
     */
    private static Dialog shown() {
        return ShadowDialog.getLatestDialog();
    }

    /** The video ended: the coin server answers (real time), then the dialog's 2 s check runs. */
    private static void videoWatched(Dialog dialog) {
        ((ApiContainer.IApiResultListener) dialog).onApiSuccess(ApiContainer.ApiName.SHOW_VIDEO, "{\"isEnded\":true}");
        // The coin server's answer must be in before time is advanced, or the dialog's 2 s check
        // would run without it.
        answered();
        Screens.pass(2.5);
    }

    private static void answered() {
        // Fifty main-looper pumps give the coin server's answer time to come back and be
        // delivered.
        for (int i = 0; i < 50; i++) {
            GamePlayer.pump();
        }
    }

    /**
     * Takes the payloads of every onAppRedPackClose line since the last read and concatenates
     * them, so two close events would show as one longer string.
     */
    private String closeEvent() throws Exception {
        StringBuilder events = new StringBuilder();
        for (String line : player.newLines()) {
            if (line.startsWith("event onAppRedPackClose ")) {
                // Keeps only the JSON payload after the event name and its trailing space.
                events.append(line.substring("event onAppRedPackClose ".length()));
            }
        }
        return events.toString();
    }

    @Test
    public void workflow1PlaysVideoAddsCoinsAndClaims() throws Exception {
        // A min and max of 40 fixes the award at 40, so the outcome does not depend on the random
        // draw.
        assertEquals("showRedPack:ok", showRedPack("\"redPackId\":1,\"workflow\":1," + String.format(LOCAL, 40, 40)));
        Dialog dialog = shown();
        assertTrue(dialog instanceof RedPackDialogWorkflow1);
        videoWatched(dialog);
        // 40 coins times video_ratio 3 is 120, shown as 1.20 yuan at 100 coins per yuan.
        assertTrue(Screens.texts(dialog.getWindow().getDecorView()), Screens.texts(dialog.getWindow().getDecorView()).contains("120 | 1.20元"));
        assertTrue(screens.press(player, "claim"));
        assertFalse(dialog.isShowing());
        assertEquals("{\"success\":true,\"abort\":false,\"add_coin\":120,\"redPackId\":1}", closeEvent());
        // The claimed 120 coins were really added on the server, not just reported to the game.
        assertEquals(120, player.call("getUserCoin", "{}").getInt("coin"));
    }

    @Test
    public void aVideoPlayedDirectlyThatFailsToShowLeavesTheDialogUsable() throws Exception {
        // With no video position and video ads failing, directlyPlayVideo cannot show a video.
        AdHandlers.policy = StubServer.data("ad_policy_none.json"); // no video position, and no default ad
        VideoAdHandlers.defaultFails = 500;
        // Clearing the instance forces AdManager to initialise again against the changed ad
        // policy; the loop waits up to 300 pumps for that.
        AdManager.mInstance = null;
        AdManager.init(RuntimeEnvironment.getApplication());
        for (int i = 0; i < 300 && !AdManager.getInstance().initSuccess; i++) {
            GamePlayer.pump();
        }
        try {
            showRedPack("\"redPackId\":8,\"workflow\":1," + String.format(LOCAL, 10, 20));
            ((RedPackDialogWorkflow1) shown()).directlyPlayVideo();
            Screens.pass(2);
            // After the failed video, the dialog still answers a press on open.
            assertTrue(screens.press(player, "open"));
        } finally {
            // Restores the defaults and clears AdManager again, so later tests rebuild it with the
            // normal policy.
            AdHandlers.policy = null;
            VideoAdHandlers.defaultFails = null;
            AdManager.mInstance = null;
        }
    }

    @Test
    public void hostAppCoinsCloseTheLoadingDialog() throws Exception {
        MGCSharedModel.thirdpartyCoin = true;
        // The host mints at once, answering result code 0 with the requested coin count.
        Leto.getInstance().setThirdpartyMintage((context, request) -> request.notifyMintageResult(new MintageResult(0, request.getCoin())));
        try {
            showRedPack("\"redPackId\":9,\"workflow\":1," + String.format(LOCAL, 40, 40));
            Dialog dialog = shown();
            videoWatched(dialog);
            // Host minting shows a separate loading dialog, which is already closed by the time
            // the video's result has been handled.
            assertNotSame(dialog, shown()); // the loading dialog
            assertFalse(shown().isShowing());
            // The red pack dialog stays usable and can still be claimed.
            assertTrue(screens.press(player, "claim"));
        } finally {
            MGCSharedModel.thirdpartyCoin = false;
            Leto.getInstance().setThirdpartyMintage(null);
        }
    }

    @Test
    public void workflow2HandsOnToTheVideoDialogOncePerGift() throws Exception {
        // PASS_REMOTE takes its gift from the level's pass settings loaded in start; level 3 has
        // one.
        assertEquals("showRedPack:ok", showRedPack("\"redPackId\":2,\"workflow\":2,\"mode\":\"PASS_REMOTE\",\"level\":3"));
        assertTrue(shown() instanceof RedPackDialogWorkflow2);
        assertTrue(screens.press(player, "open"));
        // Opening hands on to CustomVideoCoinDialog after a short delay, hence the 1.1 s pass.
        Screens.pass(1.1);
        Dialog coinDialog = shown();
        assertTrue(coinDialog instanceof CustomVideoCoinDialog);
        // The level 3 gift is 50 coins, or 150 with the video.
        assertTrue(Screens.texts(coinDialog.getWindow().getDecorView()).contains("+50 | Watch a video for 150 coins"));
        videoWatched(coinDialog);
        assertEquals("{\"success\":true,\"abort\":false,\"add_coin\":150,\"redPackId\":2}", closeEvent());

        showRedPack("\"redPackId\":3,\"workflow\":2,\"mode\":\"PASS_REMOTE\",\"level\":3");
        screens.press(player, "open");
        Screens.pass(1.1);
        videoWatched(shown());
        // A second pack for the same level gets nothing, because the level's gift has already been
        // given.
        assertEquals("{\"success\":false,\"abort\":false,\"add_coin\":0,\"redPackId\":3}", closeEvent());
        // Only the first gift's 150 coins were added.
        assertEquals(150, player.call("getUserCoin", "{}").getInt("coin"));
    }

    @Test
    public void abortClosesWithAbort() throws Exception {
        showRedPack("\"redPackId\":4,\"workflow\":1," + String.format(LOCAL, 10, 20));
        // Aborting closes the dialog without any video or server call and reports abort true.
        assertTrue(screens.press(player, "abort"));
        assertFalse(shown().isShowing());
        assertEquals("{\"success\":false,\"abort\":true,\"add_coin\":0,\"redPackId\":4}", closeEvent());
    }

    @Test
    public void coinLimitShowsItsDialogAndClosesWithoutCoins() throws Exception {
        // A 2000-coin award is large enough that the server answers with today's coin limit.
        showRedPack("\"redPackId\":5,\"workflow\":1," + String.format(LOCAL, 2000, 2000));
        Dialog dialog = shown();
        ((ApiContainer.IApiResultListener) dialog).onApiSuccess(ApiContainer.ApiName.SHOW_VIDEO, null);
        answered();
        assertTrue(shown() instanceof MgcSimpleDialog);
        assertTrue(Screens.texts(screens.top(player)).startsWith("You have reached today's coin limit"));
        // Confirming the limit dialog closes the red pack after a delay, and no coins are added.
        assertTrue(screens.press(player, "dlg_right_btn"));
        Screens.pass(2);
        assertFalse(dialog.isShowing());
        assertEquals("{\"success\":false,\"abort\":false,\"add_coin\":0,\"redPackId\":5}", closeEvent());
        assertEquals(0, player.call("getUserCoin", "{}").getInt("coin"));
    }

    @Test
    public void modesAnswerTheGame() throws Exception {
        // Without a mode, or with SCENE_LOCAL_LIMIT but no local_limits, the parameters cannot be
        // read.
        assertEquals("获取红包参数失败:fail", showRedPack("\"redPackId\":6"));
        assertEquals("获取红包参数失败:fail", showRedPack("\"redPackId\":6,\"mode\":\"SCENE_LOCAL_LIMIT\""));
        // Level 4 has no pass gift, the rank upgrade at level 5 has no settings, and a credit of 0
        // is refused; each reports its own fail message to the game.
        assertEquals("通过本关没有奖励:fail", showRedPack("\"redPackId\":6,\"mode\":\"PASS_REMOTE\",\"level\":4"));
        assertEquals("未能获取到升级奖励配置:fail", showRedPack("\"redPackId\":6,\"mode\":\"UPGRADE_REMOTE\",\"id\":\"rank\",\"level\":5"));
        assertEquals("获取奖励配置失败:fail", showRedPack("\"redPackId\":6,\"mode\":\"SCENE_REMOTE\",\"credit\":0"));

        // A valid SCENE_REMOTE credit opens the dialog normally.
        assertEquals("showRedPack:ok", showRedPack("\"redPackId\":7,\"workflow\":1,\"mode\":\"SCENE_REMOTE\",\"credit\":20"));
        videoWatched(shown());
        screens.press(player, "claim");
        // Credit 20 ends as 60 coins, three times the credit.
        assertEquals("{\"success\":true,\"abort\":false,\"add_coin\":60,\"redPackId\":7}", closeEvent());
    }
}
