/*
 * Shows the keyboard through the bridge, types and confirms through the GamePlayer, and checks
 * that the input, confirm and complete events reach the game in order. With confirmHold the bar
 * stays open until hideKeyboard; without it, the action key closes it.
 */
package com.vallavan.lib.leto.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.vallavan.lib.leto.GamePlayer;
import com.vallavan.lib.leto.ShadowGameWebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;

/** The on-screen keyboard, as a game shows it and the user types into it. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowGameWebView.class)
public class KeyboardModuleTest {

    @Test
    public void typingConfirmAndCompletionReachTheGame() throws Exception {
        GamePlayer player = new GamePlayer();
        player.startGame("101");
        assertEquals("showKeyboard:ok", player.call("showKeyboard", "{\"defaultValue\":\"Hi\",\"maxLength\":5,\"confirmHold\":true}").getString("errMsg"));
        player.newLines();
        // With defaultValue "Hi" and maxLength 5, appending "gh there" makes "High there", which
        // is cut to its first five characters, "High ".
        player.focusedField().append("gh there");
        player.confirm();
        GamePlayer.pump();
        assertEquals(Arrays.asList("event onKeyboardInput {\"value\":\"High \"}", "event onKeyboardConfirm {\"value\":\"High \"}"), player.newLines());

        player.call("hideKeyboard", "{}");
        // The complete event is sent before hideKeyboard's own answer, and the field is gone
        // afterwards.
        assertEquals(Arrays.asList("event onKeyboardComplete {\"value\":\"High \"}", "answer cb2 {\"errMsg\":\"hideKeyboard:ok\"}"), player.newLines());
        assertNull(player.focusedField());
    }

    @Test
    public void withoutConfirmHoldTheActionKeyClosesTheBar() throws Exception {
        GamePlayer player = new GamePlayer();
        player.startGame("101");
        player.call("showKeyboard", "{\"defaultValue\":\"Hi\"}");
        player.newLines();
        player.confirm();
        GamePlayer.pump();
        // Without confirmHold, confirm sends the confirm event and then the complete event, and
        // the field is removed.
        assertEquals(Arrays.asList("event onKeyboardConfirm {\"value\":\"Hi\"}", "event onKeyboardComplete {\"value\":\"Hi\"}"), player.newLines());
        assertNull(player.focusedField());
    }
}
