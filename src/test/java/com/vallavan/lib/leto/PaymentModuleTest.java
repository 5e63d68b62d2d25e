/*
 * Drives the container's payment call through GamePlayer under Robolectric, checking the parameter
 * errors, the sign-in dialog that opens when no user token is stored, the order posted to the stub
 * server and the answer sent back to the game. Each test starts game "101" afresh in startGame and
 * clears the ad manager singleton afterwards. Tests that swap a StubServer route or static login
 * settings put them back in a finally block, because those objects outlive a single test. Answers
 * come from player.newLines, whose lines begin with "answer cbN ", a prefix removed before
 * comparing.
 */
package com.vallavan.lib.leto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.pelnefen.game.base.ad.AdManager;
import com.pelnefen.game.base.login.LoginManager;
import com.vallavan.lib.leto.mgc.model.MGCSharedModel;
import com.vallavan.lib.leto.main.LetoActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import stubserver.StubServer;
import stubserver.UserHandlers;

/** Payment (PaymentModule): its checks, the sign-in that comes first, and the billing stand-in's answer. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowGameWebView.class)
public class PaymentModuleTest {
    /**
     * buyQuantity 6 is the value the sign-in test later expects as product_price 6.0 on the order
     * the server records.
     */
    private static final String ORDER = "{\"mode\":\"game\",\"offerId\":\"coins\",\"buyQuantity\":6}";
    private GamePlayer player;
    private LetoActivity game;

    /** Each test's app start makes the ad engine again (the splash test expects a fresh one). */
    @After
    public void clearAdEngine() {
        // Nulling the singleton makes the next test's start build a new ad engine instead of
        // reusing this one.
        AdManager.mInstance = null;
    }

    @Before
    public void startGame() throws Exception {
        player = new GamePlayer();
        game = player.startGame("101");
    }

    /** The answer the game got after the calls and taps so far. */
    private String answer() throws Exception {
        // Polls for up to 15 seconds, pumping the main thread between reads, and gives null if no
        // line arrives by then.
        long end = System.currentTimeMillis() + 15000;
        List<String> lines = player.newLines();
        while (lines.isEmpty() && System.currentTimeMillis() < end) {
            GamePlayer.pump();
            lines = player.newLines();
        }
        // Only the last new line is kept, and its "answer cbN " prefix is cut, so "answer cb3
        // {...}" yields "{...}".
        return lines.isEmpty() ? null : lines.get(lines.size() - 1).replaceFirst("answer cb\\d+ ", "");
    }

    private View find(Dialog dialog, Class<?> type, String text) {
        return find(dialog.getWindow().getDecorView(), type, text);
    }

    private View find(View view, Class<?> type, String text) {
        // Depth-first, returning the first match: with text null any view of the type matches,
        // which is how the first EditText is found. With text set, the view is cast to TextView,
        // so type must be TextView or a subclass, and an EditText never matches, so typed input
        // can't be taken for a label.
        if (type.isInstance(view) && (text == null || ((TextView) view).getText().toString().equals(text) && !(view instanceof EditText))) {
            return view;
        }
        // The instanceof check in the loop condition makes a leaf view end the search at once.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), type, text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Pays with no token: the sign-in dialog shows; signs in with the mobile. */
    private Dialog payAndSignIn(String mobile) throws Exception {
        // Sent without waiting for the answer, because the answer only comes after the dialog is
        // used; settle lets the dialog appear.
        player.send("requestMidasPayment", ORDER);
        player.settle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Holds only while no token is stored, which each test's fresh start is expected to give.
        assertTrue(dialog.isShowing());
        ((EditText) find(dialog, EditText.class, null)).setText(mobile);
        find(dialog, TextView.class, "Sign in").performClick();
        return dialog;
    }

    @Test
    public void ordersWithoutModeOrOfferIdFailWithTheirMessages() throws Exception {
        assertEquals("requestMidasPayment:fail Payment needs the parameter mode",
                player.call("requestMidasPayment", "{\"offerId\":\"coins\"}").getString("errMsg"));
        assertEquals("requestMidasPayment:fail Payment needs the parameter offerId",
                player.call("requestMidasPayment", "{\"mode\":\"game\"}").getString("errMsg"));
    }

    @Test
    public void anOrderWithABadEnvFailsWithoutTheSignIn() throws Exception {
        // Kept so the test can show that no new dialog opened: a bad env must fail before any
        // sign-in.
        Dialog before = ShadowDialog.getLatestDialog();
        assertEquals("requestMidasPayment:fail",
                player.call("requestMidasPayment", "{\"mode\":\"game\",\"env\":\"test\",\"offerId\":\"coins\"}").getString("errMsg"));
        assertEquals(before, ShadowDialog.getLatestDialog());
    }

    @Test
    public void withNoTokenTheUserSignsInFirstAndTheOrderEndsUnpaid() throws Exception {
        // "123" is refused on the client, so the dialog stays open with its error text.
        Dialog dialog = payAndSignIn("123");
        assertEquals("Please enter a valid mobile number", ((TextView) find(dialog, TextView.class, "Please enter a valid mobile number")).getText());
        assertTrue(dialog.isShowing());

        int orders = UserHandlers.ORDERS.size();
        ((EditText) find(dialog, EditText.class, null)).setText("13800000001");
        find(dialog, TextView.class, "Sign in").performClick();
        assertEquals("{\"errCode\":\"2\",\"errMsg\":\"requestMidasPayment:fail not paid: the billing stand-in takes no payment\"}", answer());
        assertFalse(dialog.isShowing());
        assertEquals("13800000001", LoginManager.getUserId(game));
        assertFalse(LoginManager.getUserToken(game).isEmpty());
        // Exactly one order must have reached the server for the one sign-in.
        assertEquals(orders + 1, UserHandlers.ORDERS.size());
        assertEquals(6.0, UserHandlers.ORDERS.get(orders).getAsJsonObject("order").get("product_price").getAsDouble(), 0);
    }

    @Test
    public void aSignedInUserPaysWithoutTheDialogAndATestCanMakeTheBillingPay() throws Exception {
        // Signs in through the dialog first and drains that answer, so a token is stored for the
        // second order.
        payAndSignIn("13800000002");
        answer();
        Dialog signIn = ShadowDialog.getLatestDialog();
        // The pay route is swapped for one that reports pay_status 1, and the old handler is kept
        // to be restored in finally.
        StubServer server = StubServer.start();
        StubServer.Handler billing = server.routes.get("/api/pay/order");
        server.routes.put("/api/pay/order", request -> "{\"code\":200,\"data\":{\"order_id\":\"o_test\",\"pay_status\":1}}");
        try {
            assertEquals("requestMidasPayment:ok", player.call("requestMidasPayment", ORDER).getString("errMsg"));
            // The same dialog object still being latest shows that a signed-in user is not asked
            // again.
            assertEquals(signIn, ShadowDialog.getLatestDialog());
        } finally {
            server.routes.put("/api/pay/order", billing);
        }
        // The full answer JSON carries the order_id "o_test" from the swapped route as orderId.
        assertEquals("o_test", new org.json.JSONObject(player.newLines().get(0).replaceFirst("answer cb\\d+ ", "")).getString("orderId"));
    }

    @Test
    public void aRefusedSignInShowsTheServersMessage() throws Exception {
        StubServer server = StubServer.start();
        StubServer.Handler signIn = server.routes.get("/api/user/sign_in");
        // The sign-in route answers with code 1004; the message must appear both as a toast and in
        // the dialog, and no token may be stored.
        server.routes.put("/api/user/sign_in", request -> "{\"code\":1004,\"msg\":\"sign-in is closed\"}");
        try {
            Dialog dialog = payAndSignIn("13800000003");
            // The toast comes after a network round trip, so the test pumps for up to 15 seconds
            // until one exists.
            long end = System.currentTimeMillis() + 15000;
            while (ShadowToast.getTextOfLatestToast() == null && System.currentTimeMillis() < end) {
                GamePlayer.pump();
            }
            assertEquals("sign-in is closed", ShadowToast.getTextOfLatestToast());
            assertNotNull(find(dialog, TextView.class, "sign-in is closed"));
            assertTrue(LoginManager.getUserToken(game).isEmpty());
        } finally {
            server.routes.put("/api/user/sign_in", signIn);
        }
    }

    @Test
    public void aHostAppsOwnSignInIsSyncedBeforeTheOrder() throws Exception {
        // With host login on and a callback that succeeds at once with user "host_9", the order
        // must go through without the dialog and leave a token stored.
        MGCSharedModel.thirdLoginEnabled = true;
        Leto.getInstance().setLoginCallBack((context, listener) -> listener.onLoginSuccess("host_9", "host_token", true));
        try {
            Dialog before = ShadowDialog.getLatestDialog();
            assertEquals("requestMidasPayment:fail not paid: the billing stand-in takes no payment",
                    player.call("requestMidasPayment", ORDER).getString("errMsg"));
            assertEquals(before, ShadowDialog.getLatestDialog());
            assertFalse(LoginManager.getUserToken(game).isEmpty());
        } finally {
            MGCSharedModel.thirdLoginEnabled = false;
            Leto.getInstance().setLoginCallBack(null);
        }
    }
}
