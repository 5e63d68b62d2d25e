/*
 * Tests the game-centre list holders and the lottery dialog inside a Robolectric activity: each
 * holder is made by its factory in one FrameLayout parent, bound, and clicked. The checks cover
 * the views, the search history saved through GameUtil, started activities, toasts, dialogs and
 * the events posted on the default EventBus. The test instance subscribes to every event and
 * collects them in a shared list that waitFor polls. Work posted to the main looper or done on
 * other threads is advanced by pump, and each polling loop is bounded by a count of rounds.
 * Network calls go to StubServer, started by the tests that need it.
 */
package com.vallavan.lib.minigame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.pelnefen.game.base.ad.AdManager;
import com.pelnefen.game.base.bean.LoginResultBean;
import com.pelnefen.game.base.db.LoginControl;
import com.pelnefen.game.base.event.DataRefreshEvent;
import com.pelnefen.game.base.http.HttpCallbackDecode;
import com.pelnefen.game.base.login.LoginManager;
import com.pelnefen.game.base.event.SearchEvent;
import com.pelnefen.game.base.util.GameUtil;
import com.vallavan.lib.leto.config.AppConfig;
import com.vallavan.lib.leto.mgc.bean.AddCoinResultBean;
import com.vallavan.lib.leto.mgc.bean.LotteryDailyInfoResultBean;
import com.vallavan.lib.leto.mgc.dialog.LotteryVideoDialog;
import com.vallavan.lib.leto.mgc.model.MGCSharedModel;
import com.vallavan.lib.leto.mgc.util.MGCApiUtil;
import com.vallavan.lib.minigame.bean.GameCenterData;
import com.vallavan.lib.minigame.bean.SearchWordResultBean;
import com.vallavan.lib.minigame.view.holder.GameCenterProfileLottteryHolder;
import com.vallavan.lib.minigame.view.holder.GameCenterSearchHomeHolder;
import com.vallavan.lib.minigame.view.holder.GameCenterSingleRotationChatHolder;
import com.vallavan.lib.minigame.view.holder.SearchHistoryHolder;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class GameCenterHoldersTest {
    /**
     * Every event posted to the default bus during a test, in order; accessed under its own lock
     * because onEvent runs on whichever thread posts.
     */
    private final List<Object> events = new ArrayList<>();
    private Activity activity;
    private FrameLayout parent;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        parent = new FrameLayout(activity);
        activity.setContentView(parent);
        // onEvent subscribes to Object, so it receives every event; tearDown unregisters it so the
        // bus keeps no earlier test instance.
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void onEvent(Object event) {
        synchronized (events) {
            events.add(event);
        }
    }

    @Test
    public void historyRowSearchesItsWordAndDeletesItFromTheSavedHistory() {
        // Both words are saved so the delete below can be shown to remove only block.
        GameUtil.saveJson(activity, "[\"star\",\"block\"]", "SEARCH_HISTORY");
        SearchHistoryHolder row = SearchHistoryHolder.create(activity, parent, 0, null);
        // Position 1 selects the second word, block.
        row.onBind(new ArrayList<>(Arrays.asList("star", "block")), 1);
        assertEquals("block", ((TextView) row.itemView.findViewById(id("tv_name"))).getText().toString());

        row.itemView.performClick();
        // The row tap posts a SearchEvent for its word, expected to be the first event received.
        assertEquals("block", ((SearchEvent) events.get(0)).getKeyword());

        row.itemView.findViewById(id("iv_delete")).performClick();
        // The file is read only after DataRefreshEvent arrives, so the check waits until the
        // holder signals that the history changed.
        waitFor(DataRefreshEvent.class);
        assertEquals("[\"star\"]", GameUtil.loadStringFromFile(activity, "SEARCH_HISTORY"));
    }

    @Test
    public void pictureShowsTheFirstGameAndATapStartsIt() throws Exception {
        StubServer.start();
        // compact 3 must reach the started activity's intent as AppConfig.COMPACT.
        GameCenterData data = new Gson().fromJson("{\"id\":22,\"compact\":3,\"gameList\":[{\"id\":101,\"appId\":\"101\",\"pic\":\"\"}]}", GameCenterData.class);
        GameCenterSingleRotationChatHolder holder = GameCenterSingleRotationChatHolder.create(activity, parent, new GameSwitchListener(activity));
        holder.onBind(data, 0);
        assertEquals(View.GONE, holder.itemView.findViewById(id("split_space")).getVisibility());

        holder.itemView.findViewById(id("picture")).performClick();
        Intent started = null;
        // The start is not immediate; up to 1000 rounds of pump, each sleeping 10 ms, give it
        // about ten seconds to be recorded.
        for (int i = 0; i < 1000 && started == null; i++) {
            started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            pump();
        }
        assertNotNull("no game started", started);
        assertEquals("101", started.getStringExtra(AppConfig.APP_ID));
        assertEquals(3, started.getIntExtra(AppConfig.COMPACT, -1));
    }

    @Test
    public void searchHomeStylesPickColumnsTitleAndCells() {
        // The same result feeds two styles: -8 reads its gameList and -9 its wordList.
        SearchWordResultBean hot = new Gson().fromJson("{\"gameList\":[{\"id\":101,\"name\":\"Star Tap\"},{\"id\":102,\"name\":\"Color Run\"}],"
                + "\"wordList\":[\"a\",\"b\",\"c\"]}", SearchWordResultBean.class);
        // Style -8: the two hot games in four columns under the hot-game title, with the clear
        // link hidden.
        GameCenterSearchHomeHolder games = bind(-8, hot);
        assertStyle(games, 4, "leto_mgc_search_hot_game", View.GONE);
        assertEquals(2, grid(games).getChildCount());
        assertEquals("Color Run", ((TextView) grid(games).getChildAt(1).findViewById(id("name"))).getText().toString());

        // Style -9: the three words in two columns; tapping the third posts a SearchEvent for c.
        GameCenterSearchHomeHolder words = bind(-9, hot);
        assertStyle(words, 2, "leto_mgc_search_hot_search", View.GONE);
        assertEquals(3, grid(words).getChildCount());
        grid(words).getChildAt(2).performClick();
        assertEquals("c", ((SearchEvent) events.get(0)).getKeyword());

        // Style 0 is the history: one column, the history title, and the clear link shown.
        GameCenterSearchHomeHolder history = bind(0, new SearchWordResultBean(new ArrayList<>(Arrays.asList("x", "y"))));
        assertStyle(history, 1, "leto_mgc_search_history", View.VISIBLE);
        assertEquals(2, grid(history).getChildCount());
        assertEquals(View.VISIBLE, history.itemView.findViewById(id("view_split")).getVisibility());
        // A null word list empties the grid and hides the split line; pump lets the grid lay out
        // the change before counting.
        history.onBind(new SearchWordResultBean(null), 0);
        pump();
        assertEquals("an empty history shows no rows", 0, grid(history).getChildCount());
        assertEquals(View.GONE, history.itemView.findViewById(id("view_split")).getVisibility());
    }

    @Test
    public void clearDeletesTheSavedHistory() {
        GameUtil.saveJson(activity, "[\"star\"]", "SEARCH_HISTORY");
        GameCenterSearchHomeHolder history = bind(0, new SearchWordResultBean(new ArrayList<>(Arrays.asList("star"))));
        // title_rigth is the history's clear link; clearing removes the saved file, so loading it
        // gives null.
        history.itemView.findViewById(id("title_rigth")).performClick();
        waitFor(DataRefreshEvent.class);
        assertNull(GameUtil.loadStringFromFile(activity, "SEARCH_HISTORY"));
    }

    @Test
    public void profileRowShowsTheServersCoinsAndKeepsTheLotteryWait() throws Exception {
        StubServer.start();
        // Saves a signed-in user so the coin calls below run for that user.
        LoginManager.saveLoginInfo(activity, new Gson().fromJson("{\"mobile\":\"13800000081\",\"user_token\":\"t\"}", LoginResultBean.class));
        // Fills MGCSharedModel.benefitSettings, which decides which entries the row shows; the
        // loop below waits for it.
        MGCApiUtil.getBenefitSettings(activity, null);
        // Adds 250 coins on the server so the row has a known balance; the answer itself is
        // ignored.
        MGCApiUtil.addCoin(activity, "101", 250, "", 2, new HttpCallbackDecode<AddCoinResultBean>(activity, null) {
            @Override
            public void onDataSuccess(AddCoinResultBean data) {
            }
        });
        for (int i = 0; i < 300 && MGCSharedModel.benefitSettings == null; i++) {
            pump();
        }
        GameCenterProfileLottteryHolder row = GameCenterProfileLottteryHolder.create(activity, parent);
        row.onBind(new GameCenterData(), 1);
        TextView coin = (TextView) row.itemView.findViewById(id("coin"));
        // The balance arrives after binding, so the test pumps until the text reads 250, at most
        // 300 rounds.
        for (int i = 0; i < 300 && !coin.getText().toString().equals("250"); i++) {
            pump();
        }
        assertEquals("250", coin.getText().toString());
        // 250 coins display as 2.50元, that is 100 coins per unit here.
        assertEquals("2.50元", ((TextView) row.itemView.findViewById(id("money"))).getText().toString());
        assertEquals(View.VISIBLE, row.itemView.findViewById(id("lottery")).getVisibility());
        assertEquals(View.VISIBLE, row.itemView.findViewById(id("task_view")).getVisibility());

        // A draw one minute ago keeps the lottery waiting: the tap shows a toast with the
        // remaining minutes, between 1 and 4 by the pattern, and opens no dialog.
        LoginControl.setLotteryLastTime(System.currentTimeMillis() - 60 * 1000);
        row.itemView.findViewById(id("lottery")).performClick();
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().matches("请[1-4]分钟后再试"));
        assertNull(ShadowDialog.getLatestDialog());

        // With no last draw time recorded, the next tap opens the dialog; the main looper is first
        // advanced one second so delayed work from the earlier tap runs.
        LoginControl.setLotteryLastTime(0);
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        row.itemView.findViewById(id("lottery")).performClick();
        // The dialog shows the server's daily counts, 5 left of 5, and appears only after pumping.
        for (int i = 0; i < 300 && ShadowDialog.getLatestDialog() == null; i++) {
            pump();
        }
        TextView times = (TextView) ShadowDialog.getLatestDialog().findViewById(id("times"));
        assertEquals("今日还可抽奖 5 次（共 5 次）", times.getText().toString());

        // With the settings cleared, a new bind hides the lottery and red-pack entries, so those
        // entries depend on the settings being loaded.
        MGCSharedModel.benefitSettings = null;
        row.onBind(new GameCenterData(), 1);
        assertEquals(View.GONE, row.itemView.findViewById(id("lottery")).getVisibility());
        assertEquals(View.GONE, row.itemView.findViewById(id("redpacket")).getVisibility());
    }

    @Test
    public void lotteryDrawsOnlyAfterTheWholeVideoAndStartsTheWait() throws Exception {
        StubServer.start();
        // The draw plays a rewarded video under the ad policy, so the test waits until AdManager
        // holds it.
        AdManager.getInstance().loadNewAdConfig();
        for (int i = 0; i < 300 && AdManager.getInstance().mAdNewPolicy == null; i++) {
            pump();
        }
        LotteryVideoDialog dialog = new LotteryVideoDialog(activity);
        // Two of five draws done: after one more draw the dialog should read 2 left of 5 (5 − 3).
        dialog.setLotteryInfo(new Gson().fromJson("{\"max_times\":5,\"done_times\":2}", LotteryDailyInfoResultBean.class));
        dialog.show();
        dialog.findViewById(id("draw")).performClick();
        // Ten simulated seconds into the video no draw has happened, so the last draw time stays
        // 0.
        shadowOf(Looper.getMainLooper()).idleFor(10, TimeUnit.SECONDS);
        assertEquals("no draw while the video plays", 0, LoginControl.getLotteryLastTime());
        TextView result = (TextView) dialog.findViewById(id("result"));
        // Each round advances the clock one second and pumps, until the result shows or 300 rounds
        // pass.
        for (int i = 0; i < 300 && result.getVisibility() != View.VISIBLE; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
            pump();
        }
        assertTrue(result.getText().toString().startsWith("恭喜获得"));
        // The draw records its time, which starts the wait the profile row checks before the next
        // draw.
        assertTrue(LoginControl.getLotteryLastTime() > 0);
        assertEquals("今日还可抽奖 2 次（共 5 次）", ((TextView) dialog.findViewById(id("times"))).getText().toString());
    }

    /**
     * Removes the previous holder so each style is laid out alone; the holder is attached before
     * binding so its grid can lay out children, and pump runs the posted layout.
     */
    private GameCenterSearchHomeHolder bind(int style, SearchWordResultBean data) {
        parent.removeAllViews();
        GameCenterSearchHomeHolder holder = GameCenterSearchHomeHolder.create(activity, parent, style, null);
        parent.addView(holder.itemView);
        holder.onBind(data, 1);
        pump();
        return holder;
    }

    /**
     * The expected title is looked up by string resource name, so the check follows whatever text
     * that resource holds.
     */
    private void assertStyle(GameCenterSearchHomeHolder holder, int columns, String title, int clearVisibility) {
        assertEquals(columns, ((GridLayoutManager) grid(holder).getLayoutManager()).getSpanCount());
        assertFalse(grid(holder).getLayoutManager().canScrollVertically());
        assertEquals(activity.getString(activity.getResources().getIdentifier(title, "string", activity.getPackageName())),
                ((TextView) holder.itemView.findViewById(id("title"))).getText().toString());
        assertEquals(clearVisibility, holder.itemView.findViewById(id("title_rigth")).getVisibility());
    }

    /**
     * Polls the collected events for an instance of the type, pumping between checks, up to 300
     * rounds of at least 10 ms, then fails naming the type.
     */
    private void waitFor(Class<?> type) {
        for (int i = 0; i < 300; i++) {
            synchronized (events) {
                for (Object e : events) {
                    if (type.isInstance(e)) return;
                }
            }
            pump();
        }
        assertTrue("no " + type.getSimpleName(), false);
    }

    private RecyclerView grid(GameCenterSearchHomeHolder holder) {
        return (RecyclerView) holder.itemView.findViewById(id("recyclerView"));
    }

    /**
     * Resolves an id by name at run time; getIdentifier returns 0 when no id has that name.
     */
    private int id(String name) {
        return activity.getResources().getIdentifier(name, "id", activity.getPackageName());
    }

    /**
     * Idles the main looper, then sleeps 10 ms so background threads can post results for the next
     * round; an interrupt stays set on the thread.
     */
    private static void pump() {
        shadowOf(Looper.getMainLooper()).idle();
        try {
            Thread.sleep(10);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
