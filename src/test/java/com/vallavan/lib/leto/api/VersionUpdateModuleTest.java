/*
 * Sends checkVersion without waiting for an answer, checks that the only new line is an update
 * event reporting no update, then expects applyVersionUpdate to fail.
 */
package com.vallavan.lib.leto.api;

import static org.junit.Assert.assertEquals;

import com.vallavan.lib.leto.GamePlayer;
import com.vallavan.lib.leto.ShadowGameWebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Collections;

/** The update check: no update is reported, so there is nothing to apply. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowGameWebView.class)
public class VersionUpdateModuleTest {

    @Test
    public void checkReportsNoUpdateAndApplyFails() throws Exception {
        GamePlayer player = new GamePlayer();
        player.startGame("101");
        // Drains the start-up lines, so the next read holds only the check's output.
        player.newLines();
        player.send("checkVersion", "{}");
        GamePlayer.pump();
        assertEquals(Collections.singletonList("event onAppCheckForUpdate {\"hasUpdate\":false}"), player.newLines());
        assertEquals("applyVersionUpdate:fail", player.call("applyVersionUpdate", "{}").getString("errMsg"));
    }
}
