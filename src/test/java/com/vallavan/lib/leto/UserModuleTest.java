/*
 * Drives the user module through the game container's bridge the way a game script would. Each
 * test starts game "101" with a fresh GamePlayer, calls APIs by name with JSON params, and checks
 * the errMsg and payload of each answer. The tests cover login, user info, session and property
 * calls succeeding after a login, and failing before one or with a bad token or saved login. They
 * also cover the fallback to cached user info, the permission round trip of authorize for the
 * record scope, and exit finishing the activity. The ad engine singleton is cleared after each
 * test, so the next start builds it again.
 */
package com.vallavan.lib.leto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;

import com.google.gson.Gson;
import com.pelnefen.game.base.ad.AdManager;
import com.pelnefen.game.base.bean.LoginResultBean;
import com.pelnefen.game.base.login.LoginManager;
import com.vallavan.lib.leto.api.ApiCallback;
import com.vallavan.lib.leto.main.LetoActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

/** Login and session (UserModule), each call through the container's bridge entry as a game makes it. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowGameWebView.class)
public class UserModuleTest {
    /**
     * The harness that starts the game and carries bridge calls; game is the container activity it
     * returns, used to read login state and app config directly.
     */
    private GamePlayer player;
    private LetoActivity game;

    /** Each test's app start makes the ad engine again (the splash test expects a fresh one). */
    @After
    public void clearAdEngine() {
        AdManager.mInstance = null;
    }

    @Before
    public void startGame() throws Exception {
        player = new GamePlayer();
        game = player.startGame("101");
    }

    /**
     * Shorthand for the errMsg field of one call's answer, such as "login:ok" or
     * "checkSession:fail".
     */
    private String errMsg(String api, String params) throws Exception {
        return player.call(api, params).getString("errMsg");
    }

    @Test
    public void loginThenUserInfoAndSessionAnswerWithTheStandInsUser() throws Exception {
        assertEquals("login:ok", errMsg("login", "{}"));
        String guest = LoginManager.getUserId(game);
        JSONObject info = player.call("getUserInfo", "{}");
        assertEquals("getUserInfo:ok", info.getString("errMsg"));
        // The nickname is built from the last four characters of the guest user id, so a guest id
        // ending in "1234" gives "Player 1234".
        assertEquals("Player " + guest.substring(guest.length() - 4), info.getJSONObject("userInfo").getString("nickName"));
        // rawData must hold the same object as userInfo in string form; both sides go through
        // JSONObject before comparing, so the check doesn't rest on how the string was first
        // written.
        assertEquals(info.getJSONObject("userInfo").toString(), new JSONObject(info.getString("rawData")).toString());
        assertEquals("webapi_getuserinfo:ok", errMsg("webapi_getuserinfo", "{}"));
        // Calls getUserInfo straight through the container's ApiManager with empty params, not
        // through the bridge; the one-element array lets the anonymous callback hand its result
        // out.
        final String[] tapped = new String[1];
        game.getApiManager().invoke("getUserInfo", "", new ApiCallback("getUserInfo", "") {
            @Override
            public void onResult(String result) {
                tapped[0] = result;
            }
        });
        // The answer may come back later, so the main looper is pumped until it arrives or 15
        // seconds pass; on timeout tapped[0] stays null and the parse below fails.
        long end = System.currentTimeMillis() + 15000;
        while (tapped[0] == null && System.currentTimeMillis() < end) {
            GamePlayer.pump();
        }
        assertEquals(info.getString("rawData"), new JSONObject(tapped[0]).getString("rawData"));

        JSONObject session = player.call("code2Session", "{}");
        assertEquals("code2Session:ok", session.getString("errMsg"));
        // The session key returned must equal the user token the app config now holds.
        assertEquals(session.getString("session_key"), game.getAppConfig().getUserToken(game));
        assertEquals("checkSession:ok", errMsg("checkSession", "{}"));
        assertEquals("getUserProperty:ok", errMsg("getUserProperty", "{}"));
    }

    @Test
    public void callsThatNeedALoginOrAValidTokenFail() throws Exception {
        // Before any login, the user info and session calls all fail.
        assertEquals("getUserInfo:fail", errMsg("getUserInfo", "{}"));
        assertEquals("code2Session:fail", errMsg("code2Session", "{}"));
        assertEquals("checkSession:fail", errMsg("checkSession", "{}"));
        assertEquals("login:ok", errMsg("login", "{}"));
        // A token that is not a known session makes checkSession fail even after a good login.
        game.getAppConfig().setUserToken("s_not_a_session");
        assertEquals("checkSession:fail", errMsg("checkSession", "{}"));

        // A saved login whose user token is wrong makes the next login fail, so login goes by the
        // saved login info.
        LoginManager.saveLoginInfo(game, new Gson().fromJson("{\"mobile\":\"13800000009\",\"user_token\":\"t_wrong\"}", LoginResultBean.class));
        assertEquals("login:fail", errMsg("login", "{}"));
    }

    @Test
    public void userInfoFallsBackToTheCachedInfoWhenTheServerRefuses() throws Exception {
        player.call("login", "{}");
        JSONObject fresh = player.call("getUserInfo", "{}");
        // A code the server refuses makes the next getUserInfo fail, yet the answer still carries
        // the userInfo from the earlier successful call.
        game.getAppConfig().setCode("c_unknown");
        JSONObject cached = player.call("getUserInfo", "{}");
        assertEquals("getUserInfo:fail", cached.getString("errMsg"));
        assertEquals(fresh.getJSONObject("userInfo").toString(), cached.getJSONObject("userInfo").toString());
    }

    @Test
    public void authorizeAsksForTheRecordPermissionAndAnswersAfter() throws Exception {
        // A scope that needs no runtime permission is answered at once; params that aren't JSON
        // fail.
        assertEquals("authorize:ok", errMsg("authorize", "{\"scope\":\"scope.userInfo\"}"));
        assertEquals("authorize:fail", errMsg("authorize", "not json"));
        // Drains earlier output, so the checks below see only lines produced by the record
        // request.
        player.newLines();
        player.send("authorize", "{\"scope\":\"scope.record\"}");
        GamePlayer.pump();
        ShadowActivity.PermissionsRequest request = shadowOf(game).getLastRequestedPermission();
        assertEquals(Manifest.permission.RECORD_AUDIO, request.requestedPermissions[0]);
        // Until the permission result arrives, nothing has been sent back to the game.
        assertTrue(player.newLines().isEmpty());
        // Denying the request releases the pending answer, which reports failure.
        game.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        GamePlayer.pump();
        assertTrue(player.newLines().get(0).endsWith("{\"errMsg\":\"authorize:fail\"}"));
    }

    @Test
    public void exitAnswersThenClosesTheGame() throws Exception {
        assertFalse(game.isFinishing());
        // The answer comes back ok, and the activity is finishing afterwards.
        assertEquals("exitMiniProgram:ok", errMsg("exitMiniProgram", "{}"));
        assertTrue(game.isFinishing());
    }
}
