/*
 * Robolectric tests of MgcAccountManager and SyncUserInfoInteract calls against StubServer. Each
 * call gets its own Result listener, and await runs GamePlayer.pump until a success or failure
 * callback sets done. The tests check the tokens that LoginManager and SdkConstant hold after a
 * sync and the host user stored by GameUtil. They also check linking and finding a partner game
 * account, and input checks that fail before any answer arrives. The AdManager singleton is
 * cleared after each test.
 */
package com.pelnefen.game.base.interact;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.pelnefen.game.base.ad.AdManager;
import com.pelnefen.game.base.bean.LetoError;
import com.pelnefen.game.base.bean.LoginResultBean;
import com.pelnefen.game.base.bean.ThirdUser;
import com.pelnefen.game.base.http.SdkConstant;
import com.pelnefen.game.base.listener.GetAppUserInfoListener;
import com.pelnefen.game.base.listener.SyncUserInfoListener;
import com.pelnefen.game.base.login.LoginManager;
import com.pelnefen.game.base.util.GameUtil;
import com.vallavan.lib.leto.GamePlayer;
import com.vallavan.lib.leto.MgcAccountManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

/** Account sync (MgcAccountManager over SyncUserInfoInteract) against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AccountSyncTest {
    private Context context;

    /** What a listener heard: "ok" with the data, or the failure's code and message. */
    static class Result implements SyncUserInfoListener, GetAppUserInfoListener {
        /**
         * Holds either the LoginResultBean or the ThirdUser, whichever onSuccess ran.
         */
        Object data;
        /**
         * Code and message joined by one space, the form the assertions compare, e.g. "1002 no
         * such user".
         */
        String fail;
        /**
         * Set by each of the three callbacks; await keeps checking it between pump calls.
         */
        boolean done;

        @Override
        public void onSuccess(LoginResultBean data) {
            this.data = data;
            done = true;
        }

        @Override
        public void onSuccess(ThirdUser user) {
            data = user;
            done = true;
        }

        @Override
        public void onFail(String code, String msg) {
            fail = code + " " + msg;
            done = true;
        }

        Result await() {
            long end = System.currentTimeMillis() + 10000;
            // Up to ten seconds; each pump runs due main-looper work and sleeps 10 ms so that
            // network threads can answer.
            while (!done && System.currentTimeMillis() < end) {
                GamePlayer.pump();
            }
            assertTrue("no answer", done);
            return this;
        }
    }

    /** Each test's app start makes the ad engine again (the splash test expects a fresh one). */
    @After
    public void clearAdEngine() {
        AdManager.mInstance = null;
    }

    @Before
    public void setUp() throws Exception {
        StubServer.start();
        context = RuntimeEnvironment.getApplication();
    }

    @Test
    public void syncAccountLinksTheHostsUserAndKeepsTheLogin() throws Exception {
        // The guest id from before the sync must come back as the login's mobile, so the sync
        // keeps the existing user while storing the host's guid and token.
        String guest = LoginManager.getUserId(context);
        Result sync = new Result();
        MgcAccountManager.syncAccount(context, "host_42", "host_token", true, sync);
        LoginResultBean login = (LoginResultBean) sync.await().data;
        assertEquals(guest, login.getMobile());
        assertEquals(login.getUser_token(), LoginManager.getUserToken(context));
        assertEquals(login.getUser_token(), SdkConstant.userToken);
        ThirdUser host = GameUtil.getThirdUserInfo(context);
        assertEquals("host_42", host.getGuid());
        assertEquals("host_token", host.getToken());

        Result appUser = new Result();
        SyncUserInfoInteract.getAppUserInfo(context, "host_token", 1, appUser);
        assertEquals("host_42", ((ThirdUser) appUser.await().data).getGuid());
    }

    @Test
    public void aPartnerGameAccountIsLinkedToTheUserAndFoundAgain() throws Exception {
        Result unknown = new Result();
        // A mobile that no user has yet gets the server's 1002 failure.
        MgcAccountManager.doSyncThirdGameAccount(context, "13900000000", 1, "partner_7", unknown);
        assertEquals("1002 no such user", unknown.await().fail);

        Result sync = new Result();
        MgcAccountManager.syncAccount(context, "host_43", "t", true, sync);
        sync.await();
        String mobile = LoginManager.getUserId(context);
        Result link = new Result();
        MgcAccountManager.doSyncThirdGameAccount(context, mobile, 1, "partner_7", link);
        assertNull(link.await().fail);
        Result found = new Result();
        MgcAccountManager.getThirdGameAccount(context, mobile, 1, found);
        assertEquals("partner_7", ((LoginResultBean) found.await().data).getAccount());
        Result none = new Result();
        MgcAccountManager.getThirdGameAccount(context, mobile, 2, none);
        // Game type 2 has no linked account, so the failure code starts with LetoError.NO_DATA.
        assertTrue(none.await().fail.startsWith(LetoError.NO_DATA));
    }

    @Test
    public void badMobilesFailBeforeAnyRequest() throws Exception {
        // These two checks fail synchronously, so fail is read without await: first an empty
        // mobile, then a five-digit one.
        Result empty = new Result();
        MgcAccountManager.getThirdGameAccount(context, "", 1, empty);
        assertEquals("-1 The mobile number is empty", empty.fail);
        Result format = new Result();
        SyncUserInfoInteract.syncAccount(context, "host_44", "12345", "", true, format);
        assertEquals("-1 Please enter a valid mobile number", format.fail);
        Result noToken = new Result();
        // This failure arrives through a callback, so it is awaited; only a non-empty message is
        // required.
        SyncUserInfoInteract.syncUserInfo(context, "13900000001", "t_none", noToken);
        assertFalse(noToken.await().fail.isEmpty());
    }
}
