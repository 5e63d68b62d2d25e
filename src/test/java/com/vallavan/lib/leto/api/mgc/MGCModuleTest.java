/*
 * Drives the coin module's bridge calls from a started game and checks both the answers the game
 * gets and the screens those calls open. Each test starts game 101 in a fresh GamePlayer, calls
 * APIs such as addCoin, getUserCoin and showWithdraw, then reads the opened activity or dialog
 * through Screens and presses its controls by id. Tests steer the module through static
 * MGCSharedModel fields and Leto listeners, and the teardown puts them back so later tests get the
 * default withdraw path. EventBus delivers float-icon events into a list that the shake test
 * reads.
 */
package com.vallavan.lib.leto.api.mgc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;

import com.pelnefen.game.base.event.FloatIconVisibilityEvent;
import com.vallavan.lib.leto.GamePlayer;
import com.vallavan.lib.leto.Leto;
import com.vallavan.lib.leto.Screens;
import com.vallavan.lib.leto.ShadowGameWebView;
import com.vallavan.lib.leto.mgc.ExchangeActivity;
import com.vallavan.lib.leto.mgc.WithdrawActivity;
import com.vallavan.lib.leto.mgc.model.MGCSharedModel;
import com.vallavan.lib.leto.mgc.thirdparty.IWithdraw;
import com.vallavan.lib.leto.mgc.thirdparty.WithdrawRequest;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import stubserver.StatHandlers;

/** MGCModule's jobs through the game's bridge entry, against the coin stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowGameWebView.class)
public class MGCModuleTest {
    /**
     * Recreated before every test, so each test starts from a freshly started game.
     */
    private GamePlayer player;
    private final Screens screens = new Screens();
    /**
     * Filled by onEvent while this test object is registered on the default EventBus, between
     * start and stop.
     */
    private final List<Object> events = new ArrayList<>();

    @Before
    public void start() throws Exception {
        player = new GamePlayer();
        player.startGame("101");
        // Registration comes after startGame, so only events raised by the test body itself land
        // in events.
        EventBus.getDefault().register(this);
    }

    @After
    public void stop() {
        EventBus.getDefault().unregister(this);
        // These fields and listeners are static or singleton state, so leaving a test's values in
        // place would change which screen showWithdraw opens in the next test; 1 is the exchange
        // type that opens WithdrawActivity.
        MGCSharedModel.coinExchageType = 1;
        MGCSharedModel.thirdpartyWithdraw = false;
        Leto.getInstance().setThirdpartyWithdraw(null);
        Leto.getInstance().setMGCMessageListener(null);
    }

    /**
     * EventBus calls this only because the class is registered in start; events are kept in
     * arrival order for index-based checks.
     */
    @Subscribe
    public void onEvent(FloatIconVisibilityEvent event) {
        events.add(event);
    }

    /**
     * Shorthand for tests that only need the errMsg field of a synchronous bridge answer.
     */
    private String errMsg(String api, String params) throws Exception {
        return player.call(api, params).getString("errMsg");
    }

    @Test
    public void coinsAreKeptByTheServerAndLimitedPerDay() throws Exception {
        // A new player starts with 0 coins on the server.
        assertEquals(0, player.call("getUserCoin", "{}").getInt("coin"));
        JSONObject added = player.call("addCoin", "{\"coin\":600}");
        assertEquals("addCoin:ok", added.getString("errMsg"));
        assertEquals(600, added.getInt("today_received_coin"));
        JSONObject coins = player.call("getUserCoin", "{}");
        assertEquals(600, coins.getInt("coin"));
        // The daily allowance works out as 600 received plus 4400 still receivable, 5000 coins a
        // day, and 100 coins make one yuan.
        assertEquals(4400, coins.getInt("today_receivable_coin"));
        assertEquals(100, coins.getInt("coin_rmb_ratio"));
        // getUserCoin also stores the balance in the shared static model.
        assertEquals(600, MGCSharedModel.myCoin);

        // Adding zero coins is refused with its own message before any limit check.
        assertEquals("要添加的金币数为0:fail", errMsg("addCoin", "{\"coin\":0}"));
        // 4401 is one more than the 4400 left for today, so the add is refused rather than capped.
        assertEquals("today's coin limit is reached:fail", errMsg("addCoin", "{\"coin\":4401}"));
        // Neither failed add changed the balance.
        assertEquals(600, player.call("getUserCoin", "{}").getInt("coin"));
    }

    @Test
    public void showWithdrawOpensWithdrawWithPointsAndHistory() throws Exception {
        player.call("addCoin", "{\"coin\":600}");
        assertEquals("showWithdraw:ok", errMsg("showWithdraw", "{}"));
        Activity screen = screens.openStarted();
        assertTrue(screen instanceof WithdrawActivity);
        // Lets a second pass so the screen can fill in the points it loaded.
        Screens.pass(1);
        String texts = Screens.texts(screen.getWindow().getDecorView());
        // 600 coins at 100 per yuan shows as about 6.00 yuan, followed by the three withdraw
        // points.
        assertTrue(texts, texts.contains("600 | ≈6.00 yuan | Amount | 1 yuan | 5 yuan | 10 yuan | Withdraw"));

        // The first point, 1 yuan, is the one selected, so the withdraw costs 100 coins.
        assertTrue(screens.press(player, "withdraw"));
        Screens.pass(1);
        texts = Screens.texts(screen.getWindow().getDecorView());
        // 600 minus 100 leaves 500, and the new request is listed in the history as under review.
        assertTrue(texts, texts.startsWith("My coins | 500 |"));
        assertTrue(texts, texts.contains("History | Withdraw 1 yuan (100 coins) | "));
        assertTrue(texts, texts.endsWith(" | 1 yuan | In review"));
    }

    /**
     * Exchange type 2 opens ExchangeActivity; with type 1 and the third-party flag set, the
     * request goes to the host's IWithdraw and no screen is opened.
     */
    @Test
    public void showWithdrawPicksExchangeOrTheHostsWithdraw() throws Exception {
        player.call("getUserCoin", "{}");
        MGCSharedModel.coinExchageType = 2;
        player.call("showWithdraw", "{}");
        assertTrue(screens.openStarted() instanceof ExchangeActivity);

        Screens.pass(1);
        MGCSharedModel.coinExchageType = 1;
        // Both the flag and a registered IWithdraw are set; stop clears both again.
        MGCSharedModel.thirdpartyWithdraw = true;
        final List<WithdrawRequest> requests = new ArrayList<>();
        Leto.getInstance().setThirdpartyWithdraw(new IWithdraw() {
            @Override
            public void requestWithdraw(Context context, WithdrawRequest request) {
                requests.add(request);
            }
        });
        assertEquals("showWithdraw:ok", errMsg("showWithdraw", "{}"));
        assertEquals(1, requests.size());
        // The host receives exactly one request and the module starts no activity of its own.
        assertNull(screens.openStarted());
    }

    @Test
    public void exchangeSpendsCoinsForTheSelectedPoint() throws Exception {
        player.call("addCoin", "{\"coin\":300}");
        player.call("getUserCoin", "{}");
        MGCSharedModel.coinExchageType = 2;
        player.call("showWithdraw", "{}");
        Activity screen = screens.openStarted();
        Screens.pass(1);
        // With 300 coins, pressing withdraw exchanges the selected 1-yuan point for 100 coins.
        assertTrue(screens.press(player, "withdraw"));
        Screens.pass(1);
        assertTrue(Screens.texts(screens.top(player)).contains("Your request was sent"));
        // Confirming the sent dialog finishes the exchange screen.
        assertTrue(screens.press(player, "dlg_right_btn"));
        assertTrue(screen.isFinishing());
        // 300 minus the 100 coins spent leaves 200 on the server.
        assertEquals(200, player.call("getUserCoin", "{}").getInt("coin"));
    }

    @Test
    public void exchangeRefusesAPointWorthMoreThanTheCoins() throws Exception {
        player.call("addCoin", "{\"coin\":50}"); // 0.50 yuan; the first point is 1 yuan
        player.call("getUserCoin", "{}");
        MGCSharedModel.coinExchageType = 2;
        player.call("showWithdraw", "{}");
        screens.openStarted();
        Screens.pass(1);
        assertTrue(screens.press(player, "withdraw"));
        Screens.pass(1);
        // The refusal shows as a dialog on top, so the text is read from the top window, not the
        // activity.
        assertTrue(Screens.texts(screens.top(player)).contains("Not enough coins"));
    }

    @Test
    public void infoMessagesAndShakeIcon() throws Exception {
        final List<String> messages = new ArrayList<>();
        Leto.getInstance().setMGCMessageListener(new Leto.MGCMessageListener() {
            @Override
            public void onMessage(String msg, Object data) {
                messages.add(msg + " " + data);
            }
        });
        // send does not wait for an answer, so the messages are only handled after the main looper
        // is pumped.
        player.send("postMessage", "{\"msg\":\"level\",\"data\":3}");
        player.send("setShakeIconVisible", "{\"visible\":true}");
        GamePlayer.pump();
        // The listener receives msg and data as given, and joining them gives "level 3".
        assertEquals("[level 3]", messages.toString());
        // The visibility call is posted as a FloatIconVisibilityEvent carrying the requested flag.
        assertTrue(((FloatIconVisibilityEvent) events.get(0)).visible);

        // StatHandlers.EVENTS keeps earlier tests' events too, so only those recorded after this
        // index are searched.
        int before = StatHandlers.EVENTS.size();
        assertEquals("notifyShakeAwardResult:ok", errMsg("notifyShakeAwardResult", "{\"amount\":20}"));
        Screens.pass(1);
        // Reporting a shake award posts a stat event tagged with benefit_type shake.
        assertTrue(StatHandlers.EVENTS.subList(before, StatHandlers.EVENTS.size()).toString().contains("\"benefit_type\":\"shake\""));
    }
}
