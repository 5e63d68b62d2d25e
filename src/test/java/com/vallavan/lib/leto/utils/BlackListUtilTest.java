/*
 * Exercises BlackListUtil's check against a StubServer that answers the IP-to-city lookups and the
 * white-list rules, and GetLockScreenGameInteract's game list from the same server. Each
 * asynchronous call reports to a listener, and the test loops on GamePlayer.pump with a ten-second
 * limit until a result arrives. A route on the running server can be swapped within a test to make
 * one lookup service fail, and is put back afterwards.
 */
package com.vallavan.lib.leto.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.google.gson.Gson;
import com.pelnefen.game.base.ad.AdManager;
import com.pelnefen.game.base.bean.LockScreenGameResultBean;
import com.pelnefen.game.base.bean.WhiteListBean;
import com.pelnefen.game.base.interact.GetLockScreenGameInteract;
import com.pelnefen.game.base.util.GameUtil;
import com.vallavan.lib.leto.GamePlayer;
import com.vallavan.lib.leto.listener.IBlackListListener;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import stubserver.StubServer;

/** BlackListUtil (city by the outside IP services, pointed at the stand-in; rules from the server) and the lock-screen games. */
@RunWith(RobolectricTestRunner.class)
public class BlackListUtilTest {
    private Context context;

    /**
     * Keeps the answer as a string: "true" or "false" from inBlackList, or "fail " plus the
     * message from onFail; null means no answer yet.
     */
    static class Answer implements IBlackListListener {
        String result;

        @Override
        public void onFail(String code, String msg) {
            result = "fail " + msg;
        }

        @Override
        public void inBlackList(boolean inBlackList) {
            result = String.valueOf(inBlackList);
        }

        /**
         * Pumps until an answer arrives or ten seconds pass; on timeout it returns null, which the
         * string comparisons then report as a mismatch.
         */
        String await() {
            long end = System.currentTimeMillis() + 10000;
            while (result == null && System.currentTimeMillis() < end) {
                GamePlayer.pump();
            }
            return result;
        }
    }

    /** Each test's app start makes the ad engine again (the splash test expects a fresh one). */
    @After
    public void clearAdEngine() {
        AdManager.mInstance = null;
    }

    @Before
    public void setUp() throws Exception {
        // Started before each test; the fallback test calls start again to get the instance whose
        // routes it edits.
        StubServer.start();
        context = RuntimeEnvironment.getApplication();
    }

    private String check(String channel) {
        Answer answer = new Answer();
        BlackListUtil.checkBlackList(context, channel, answer);
        return answer.await();
    }

    @Test
    public void theChannelIsBlockedInTheCityTheIpServiceNames() throws Exception {
        assertEquals("true", check("blocked_channel"));
        // Checks that the first call left a white list GameUtil can load from the app's storage.
        assertNotNull(GameUtil.loadWhiteList(context));
        assertEquals("false", check("open_channel"));
        assertEquals("false", check("other_channel"));
        // An empty channel fails with its own message rather than answering true or false.
        assertEquals("fail 渠道信息为空", check(""));
    }

    @Test
    public void aFailingIpServiceFallsThroughToTheNext() throws Exception {
        StubServer server = StubServer.start();
        String first = "/outside/ip.taobao.com/service/getIpInfo.php";
        StubServer.Handler taobao = server.routes.get(first);
        // The first IP service now answers code 1, so the channel can only still be blocked if the
        // city comes from a later service.
        server.routes.put(first, request -> "{\"code\":1}");
        try {
            assertEquals("true", check("blocked_channel"));
        } finally {
            // Restored in finally so a failing assertion does not leave the route broken for the
            // rest of the test.
            server.routes.put(first, taobao);
        }
        // The first argument selects the service format: with 2 the assignment-style reply is
        // parsed and the trailing 市 is dropped from 杭州市; with 3 this reply gives an empty string.
        assertEquals("杭州", BlackListUtil.getCityFromReponse(2, "var returnCitySN = {\"cname\": \"杭州市\"};"));
        assertEquals("", BlackListUtil.getCityFromReponse(3, "{\"status\":\"1\",\"city\":\"杭州\"}"));
    }

    @Test
    public void theBlockedHoursBlockEveryChannel() {
        // Blocked hours from 0:00 to 23:59 on the weekday getWeek returns, with an empty black
        // list, so any channel and city fall inside them.
        WhiteListBean rules = new Gson().fromJson("{\"blacktime\":{\"week\":[" + BlackListUtil.getWeek()
                + "],\"starttime\":\"0:00\",\"endtime\":\"23:59\"},\"blacklist\":[]}", WhiteListBean.class);
        Answer answer = new Answer();
        // result is read right away, so the test relies on checkBlackListBean calling the listener
        // before it returns.
        BlackListUtil.checkBlackListBean("", "北京", rules, answer);
        assertEquals("true", answer.result);
    }

    @Test
    public void lockScreenGamesComeFromTheServer() {
        // A one-element array lets the anonymous listener hand the list out of the callback.
        final List<?>[] games = new List<?>[1];
        GetLockScreenGameInteract.getLockScreenGameList(context, "app", new GetLockScreenGameInteract.GetGameListListener() {
            @Override
            public void onSuccess(List<LockScreenGameResultBean> list) {
                games[0] = list;
            }

            @Override
            public void onFail(String code, String msg) {
            }
        });
        long end = System.currentTimeMillis() + 10000;
        while (games[0] == null && System.currentTimeMillis() < end) {
            GamePlayer.pump();
        }
        // onFail records nothing, so a failed request leaves games[0] null and this line throws
        // instead of comparing.
        assertEquals(3, games[0].size());
        assertEquals("Star Tap", ((LockScreenGameResultBean) games[0].get(0)).getName());
        assertTrue(((LockScreenGameResultBean) games[0].get(1)).getClassify() > 0);
    }
}
