/*
 * Exercises the overlay buttons a game creates through the bridge. The first test loops over three
 * kinds, each paired with the name prefix its show, hide and destroy calls use. It checks the
 * created view's text, the tap event, visibility changes and removal. The second test swaps the
 * container's ApiManager through reflection so a user-info button's taps reach FakeUserModule. It
 * checks that two taps each send the user info while the module is asked only once.
 */
package com.vallavan.lib.leto.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.vallavan.lib.leto.GamePlayer;
import com.vallavan.lib.leto.ShadowGameWebView;
import com.vallavan.lib.leto.api.open.UserInfoModule;
import com.vallavan.lib.leto.interfaces.IApiCallback;
import com.vallavan.lib.leto.main.LetoActivity;
import com.vallavan.lib.leto.widget.WXButton;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.util.Collections;

/** The feedback, game-club, settings and user-info buttons a game places over itself. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowGameWebView.class)
public class ButtonModulesTest {

    /**
     * Buttons are found in the decor view by a tag equal to their buttonId boxed as an Integer; a
     * view of another class with that tag, or no view at all, gives null.
     */
    private static WXButton button(LetoActivity container, int id) {
        View found = container.getWindow().getDecorView().findViewWithTag(id);
        return found instanceof WXButton ? (WXButton) found : null;
    }

    @Test
    public void buttonsAppearHideGoAndReportTaps() throws Exception {
        GamePlayer player = new GamePlayer();
        LetoActivity container = player.startGame("101");
        String[][] kinds = {{"createFeedbackButton", "FeedbackButton"}, {"createGameClubButton", "GameClubButton"}, {"createOpenSettingButton", "OpenSettingButton"}};
        // The ids run from 1 to 3, so each kind gets its own button, and kinds[id - 1] picks its
        // create call and its prefix.
        for (int id = 1; id <= kinds.length; id++) {
            String params = "{\"buttonId\":" + id + ",\"text\":\"B" + id + "\",\"style\":{\"left\":10,\"top\":40}}";
            assertEquals(kinds[id - 1][0] + ":ok", player.call(kinds[id - 1][0], params).getString("errMsg"));
            assertEquals("B" + id, ((TextView) button(container, id)).getText().toString());
            // Clears output, so the tap's event is the only new line.
            player.newLines();
            assertTrue(player.tap(id));
            assertEquals(Collections.singletonList("event onWXButtonTap {\"buttonId\":" + id + ",\"errMsg\":\"ok\",\"errCode\":0}"), player.newLines());

            player.call(kinds[id - 1][1] + "_hide", "{\"buttonId\":" + id + "}");
            assertEquals(View.INVISIBLE, button(container, id).getVisibility());
            player.call(kinds[id - 1][1] + "_show", "{\"buttonId\":" + id + "}");
            assertEquals(View.VISIBLE, button(container, id).getVisibility());
            assertEquals(kinds[id - 1][1] + "_destroy:ok", player.call(kinds[id - 1][1] + "_destroy", "{\"buttonId\":" + id + "}").getString("errMsg"));
            // After destroy, no view with that tag is left in the window.
            assertEquals(null, button(container, id));
        }
        // Params that aren't JSON make creation fail.
        assertEquals("createFeedbackButton:fail", player.call("createFeedbackButton", "no json").getString("errMsg"));
    }

    /** Stands in for the user module (another issue's): answers getUserInfo. */
    @LetoApi(names = {"getUserInfo"})
    public static class FakeUserModule extends AbsModule {
        static int calls;

        public FakeUserModule(Context context) {
            super(context);
        }

        public void getUserInfo(String event, String params, IApiCallback callback) throws Exception {
            calls++;
            callback.onResult(packageResultData(event, 0, new JSONObject("{\"userInfo\":{\"nickName\":\"Ann\"},\"rawData\":\"raw\",\"iv\":\"v\"}")));
        }
    }

    @Test
    public void userInfoTapAsksTheContainersApiManagerOnce() throws Exception {
        GamePlayer player = new GamePlayer();
        LetoActivity container = player.startGame("101");
        // mApiManager is private, so reflection installs a manager that holds the user-info button
        // module and the fake user module.
        Field manager = LetoActivity.class.getDeclaredField("mApiManager");
        manager.setAccessible(true);
        manager.set(container, new ApiManager(container, container.getAppConfig(), UserInfoModule.class, FakeUserModule.class));
        FakeUserModule.calls = 0;

        player.call("createUserInfoButton", "{\"buttonId\":7}");
        player.newLines();
        assertTrue(player.tap(7));
        // Both taps happen before any pumping, yet each tap gets the full answer while the module
        // is called once.
        assertTrue(player.tap(7));
        GamePlayer.pump();
        // The tap event merges the fake's userInfo, rawData and iv with empty signature and
        // encryptedData fields.
        String tap = "event onWXButtonTap {\"buttonId\":7,\"errMsg\":\"ok\",\"errCode\":0,\"userInfo\":{\"nickName\":\"Ann\"},\"rawData\":\"raw\",\"signature\":\"\",\"encryptedData\":\"\",\"iv\":\"v\"}";
        assertEquals(java.util.Arrays.asList(tap, tap), player.newLines());
        assertEquals(1, FakeUserModule.calls);
        // No button has id 8, so the tap finds nothing.
        assertFalse(player.tap(8));
    }
}
