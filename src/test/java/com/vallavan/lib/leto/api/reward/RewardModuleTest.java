/*
 * Drives a started game's reward calls through GamePlayer.call, which returns the JSON answer, and
 * checks the answer's errMsg and errCode, the latest toast Robolectric recorded, and the coin
 * balance. Screens.pass(0.2) is called before each toast check.
 */
package com.vallavan.lib.leto.api.reward;

import static org.junit.Assert.assertEquals;

import com.vallavan.lib.leto.GamePlayer;
import com.vallavan.lib.leto.Screens;
import com.vallavan.lib.leto.ShadowGameWebView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** getGameReward and showRewardToast through the game's bridge entry, against the stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowGameWebView.class)
public class RewardModuleTest {

    /**
     * Reads the texts in the latest toast's view through Screens.texts; getLatestToast returns
     * null while no toast has been shown, so this throws then.
     */
    private static String toastTexts() {
        return Screens.texts(ShadowToast.getLatestToast().getView());
    }

    @Test
    public void gameRewardAddsCoinsAndShowsTheToast() throws Exception {
        GamePlayer player = new GamePlayer();
        player.startGame("101");
        assertEquals("getGameReward:ok", player.call("getGameReward", "{\"amount\":50}").getString("errMsg"));
        Screens.pass(0.2);
        assertEquals("获得游戏奖励 | +50", toastTexts());
        // A balance of exactly 50 means the one accepted reward was counted once.
        assertEquals(50, player.call("getUserCoin", "{}").getInt("coin"));

        JSONObject refused = player.call("getGameReward", "{\"amount\":-5}");
        assertEquals("getGameReward:fail the amount must be positive", refused.getString("errMsg"));
        assertEquals(1101, refused.getInt("errCode"));
        Screens.pass(0.2);
        assertEquals("a refused reward shows no toast", "获得游戏奖励 | +50", toastTexts());
        // A request with no amount fails with its own message, distinct from the one for a
        // negative amount.
        assertEquals("getGameReward:fail the amount is must", player.call("getGameReward", "{}").getString("errMsg"));

        // showRewardToast puts the request's title in the toast in place of the fixed reward text.
        assertEquals("showRewardToast:ok", player.call("showRewardToast", "{\"amount\":5,\"title\":\"Level up\"}").getString("errMsg"));
        assertEquals("Level up | +5", toastTexts());
    }
}
