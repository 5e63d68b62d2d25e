/*
 * Builds a game-centre screen from the StubServer's answers inside a Robolectric activity drawn
 * with native graphics at 360 by 760 dp, taps each holder, and prints the resulting views, events,
 * started activities and toasts, saving screenshots of the screen and the lottery dialog. Data
 * flows from fetch, which decodes a server path the way the app's HTTP callback does, through add
 * into each holder's onBind; the search history round-trips through GameUtil's file and
 * savedHistory. The instance subscribes to the default EventBus and keeps only the latest event,
 * which reloadOnRefresh polls. The steps run in a fixed order because later taps act on state
 * earlier ones leave, such as the shortened history and the recorded lottery time.
 */
package com.vallavan.lib.minigame;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.kymjs.rxvolley.RxVolley;
import com.pelnefen.game.base.ad.AdManager;
import com.pelnefen.game.base.bean.LoginResultBean;
import com.pelnefen.game.base.event.SearchEvent;
import com.pelnefen.game.base.http.HttpCallbackDecode;
import com.pelnefen.game.base.http.SdkApi;
import com.pelnefen.game.base.login.LoginManager;
import com.pelnefen.game.base.util.GameUtil;
import com.vallavan.lib.leto.Leto;
import com.vallavan.lib.leto.config.AppConfig;
import com.vallavan.lib.leto.mgc.bean.AddCoinResultBean;
import com.vallavan.lib.leto.mgc.model.MGCSharedModel;
import com.vallavan.lib.leto.mgc.util.MGCApiUtil;
import com.vallavan.lib.minigame.bean.GameCenterData;
import com.vallavan.lib.minigame.bean.SearchWordResultBean;
import com.vallavan.lib.minigame.view.holder.CommonViewHolder;
import com.vallavan.lib.minigame.view.holder.GameCenterProfileLottteryHolder;
import com.vallavan.lib.minigame.view.holder.GameCenterSearchHomeHolder;
import com.vallavan.lib.minigame.view.holder.GameCenterSingleRotationChatHolder;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import stubserver.StubServer;

/**
 * The game-centre holders (README): each is made by its factory in a parent view, binds data from
 * the server's stand-in, and is tapped. Prints what each shows and what a tap does, and saves
 * target/holders.png (and the lottery dialog as target/holders-lottery.png). A run, not a test.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h760dp")
public class HoldersExample {
    /**
     * Holds at most one entry, the latest event as a string: SearchEvent(word) or the event
     * class's simple name; printed after each tap.
     */
    private final List<Object> events = new ArrayList<>();

    @Test
    public void run() throws Exception {
        StubServer.start();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LinearLayout parent = new LinearLayout(activity);
        parent.setOrientation(LinearLayout.VERTICAL);
        activity.setContentView(parent);
        EventBus.getDefault().register(this);
        // One switch listener is shared by every holder that can start a game.
        IGameSwitchListener switcher = new GameSwitchListener(activity);

        // The first two sections feed the profile row and the picture holder, so the server must
        // return at least two.
        List<GameCenterData> sections = fetch(activity, "api/minigame/gamecenter", new TypeToken<List<GameCenterData>>() {
        }.getType());
        SearchWordResultBean hot = fetch(activity, "api/minigame/search_home", SearchWordResultBean.class);
        // What the search page saved as the user searched.
        GameUtil.saveJson(activity, "[\"star\",\"block drop\"]", "SEARCH_HISTORY");

        // The game centre's row of the user's coins: a signed-in user without a portrait, with the
        // coin server's settings (which entries show) as the app keeps them.
        LoginManager.saveLoginInfo(activity, new Gson().fromJson("{\"mobile\":\"13800000008\",\"user_token\":\"t8\"}", LoginResultBean.class));
        MGCApiUtil.getBenefitSettings(activity, null);
        // Waits up to 500 rounds of at least 10 ms for both the benefit settings and the ad
        // policy, which the profile row and the lottery video use.
        for (int i = 0; i < 500 && (MGCSharedModel.benefitSettings == null || AdManager.getInstance().mAdNewPolicy == null); i++) {
            pump(10);
        }
        GameCenterProfileLottteryHolder profile = GameCenterProfileLottteryHolder.create(activity, parent);
        add(parent, profile, sections.get(0), 0);
        GameCenterSingleRotationChatHolder picture = GameCenterSingleRotationChatHolder.create(activity, parent, switcher);
        add(parent, picture, sections.get(1), 1);
        GameCenterSearchHomeHolder hotGames = GameCenterSearchHomeHolder.create(activity, parent, -8, switcher);
        add(parent, hotGames, hot, 2);
        GameCenterSearchHomeHolder hotWords = GameCenterSearchHomeHolder.create(activity, parent, -9, switcher);
        add(parent, hotWords, hot, 3);
        GameCenterSearchHomeHolder history = GameCenterSearchHomeHolder.create(activity, parent, 0, switcher);
        add(parent, history, savedHistory(activity), 4);
        // Pumps for 1.5 s so posted work and background loads finish before the screen is printed
        // and drawn.
        pump(1500);
        System.out.println("screen:\n" + screen(parent, "  "));
        // Draws the whole window, not only the parent; FileOutputStream fails if the target
        // directory does not exist.
        save(activity.getWindow().getDecorView(), new File("target/holders.png"));

        System.out.println("tap the picture (GameCenterSingleRotationChatHolder):");
        // Found through the activity, so this is the first view with that id in the window.
        tapAndShowStart(activity.findViewById(id(activity, "picture")));
        System.out.println("tap hot game 2 (GameCenterSearchHomeHolder -8):");
        // Child 1 of the hot-game grid is the second game.
        tapAndShowStart(grid(hotGames).getChildAt(1));

        System.out.println("tap hot word 1 (GameCenterSearchHomeHolder -9):");
        grid(hotWords).getChildAt(0).performClick();
        System.out.println("  " + events);
        System.out.println("tap history row 1 (SearchHistoryHolder):");
        // The row is kept so its delete icon is tapped on the same view after the row tap.
        View row = grid(history).getChildAt(0);
        row.performClick();
        System.out.println("  " + events);
        System.out.println("tap its delete icon:");
        row.findViewById(id(activity, "iv_delete")).performClick();
        // events still holds the SearchEvent from the row tap, so the wait ends only once a
        // DataRefreshEvent replaces it.
        reloadOnRefresh(activity, history);
        System.out.println("tap \"" + ((TextView) history.itemView.findViewById(id(activity, "title_rigth"))).getText() + "\" (clear the history):");
        history.itemView.findViewById(id(activity, "title_rigth")).performClick();
        // Clearing leaves no file, so savedHistory passes a null list and the history shows no
        // rows.
        reloadOnRefresh(activity, history);

        System.out.println("a game adds 120 coins; the row's refreshCoin:");
        // Adds 120 coins on the server; after a pause refreshCoin asks the row to reload the
        // balance, which the next print shows.
        MGCApiUtil.addCoin(activity, "101", 120, "", 2, new HttpCallbackDecode<AddCoinResultBean>(activity, null) {
            @Override
            public void onDataSuccess(AddCoinResultBean data) {
            }
        });
        pump(500);
        profile.refreshCoin();
        pump(500);
        System.out.println(screen(profile.itemView, "  "));
        System.out.println("tap the task entry:");
        profile.itemView.findViewById(id(activity, "task_view")).performClick();
        pump(500);
        System.out.println("  toast: " + ShadowToast.getTextOfLatestToast());
        System.out.println("tap the lottery entry:");
        profile.itemView.findViewById(id(activity, "lottery")).performClick();
        pump(500);
        // null if the tap opened no dialog, in which case the next line throws.
        Dialog lottery = ShadowDialog.getLatestDialog();
        System.out.println(screen(lottery.getWindow().getDecorView(), "  "));
        System.out.println("tap its draw button (a 15 s rewarded video, then the draw):");
        lottery.findViewById(id(activity, "draw")).performClick();
        // Twenty rounds of one simulated second each cover the 15 s video and leave time for the
        // draw's answer.
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
            pump(50);
        }
        System.out.println(screen(lottery.getWindow().getDecorView(), "  "));
        save(lottery.getWindow().getDecorView(), new File("target/holders-lottery.png"));
        lottery.dismiss();
        System.out.println("tap the lottery entry again:");
        profile.itemView.findViewById(id(activity, "lottery")).performClick();
        pump(200);
        System.out.println("  toast: " + ShadowToast.getTextOfLatestToast());
        System.out.println("tap the profile:");
        profile.itemView.findViewById(id(activity, "profile")).performClick();
        // Null when the profile tap starts nothing, printed as nothing.
        Intent withdraw = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        System.out.println("  started " + (withdraw == null ? "nothing" : withdraw.getComponent().getShortClassName()));
        System.out.println("tap the red-pack rain (the host app's listener):");
        // The red-pack entry calls the listener set on Leto, so it is set just before the tap; it
        // prints the channel the entry passes.
        Leto.getInstance().setGiftRainListener(new Leto.GiftRainListener() {
            @Override
            public void show(Activity a, String channelId) {
                System.out.println("  host app shows the red-pack rain for channel " + channelId);
            }
        });
        profile.itemView.findViewById(id(activity, "redpacket")).performClick();
        // Unregistered so the default bus does not keep this instance after the run.
        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void onEvent(Object event) {
        synchronized (events) {
            // Cleared before adding, so events shows only the latest event; synchronized because
            // posts may come from other threads.
            events.clear();
            events.add(event instanceof SearchEvent ? "SearchEvent(" + ((SearchEvent) event).getKeyword() + ")" : event.getClass().getSimpleName());
        }
    }

    /** As the search page does on a DataRefreshEvent: binds the saved history again and prints its rows. */
    private void reloadOnRefresh(Activity activity, GameCenterSearchHomeHolder history) {
        // Up to 300 rounds of at least 10 ms; the check is on the string form because events holds
        // strings.
        for (int i = 0; i < 300 && !events.toString().contains("DataRefreshEvent"); i++) {
            pump(10);
        }
        System.out.println("  " + events + "; history now: " + GameUtil.loadStringFromFile(activity, "SEARCH_HISTORY"));
        // Binds again at position 4, the position the history was first added with.
        history.onBind(savedHistory(activity), 4);
        pump(100);
        System.out.println(screen(history.itemView, "  "));
        events.clear();
    }

    private static SearchWordResultBean savedHistory(Activity activity) {
        // A missing file gives null and so a null word list, which the holder shows as an empty
        // history.
        String json = GameUtil.loadStringFromFile(activity, "SEARCH_HISTORY");
        ArrayList<String> words = json == null ? null : new Gson().<ArrayList<String>>fromJson(json, new TypeToken<ArrayList<String>>() {
        }.getType());
        return new SearchWordResultBean(words);
    }

    @SuppressWarnings("unchecked")
    private static <T> void add(ViewGroup parent, CommonViewHolder<T> holder, T data, int position) {
        // Added to the parent before binding, so the holder's views are attached when its data
        // arrives.
        parent.addView(holder.itemView);
        holder.onBind(data, position);
    }

    /** Taps the view, then waits for the container the app starts for the game. */
    private static void tapAndShowStart(View view) {
        view.performClick();
        // Up to 1000 rounds of at least 10 ms, about ten seconds; prints the started component,
        // game id and URL from the intent extras.
        for (int i = 0; i < 1000; i++) {
            Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (started != null) {
                System.out.println("  started " + started.getComponent().getShortClassName() + " for game "
                        + started.getStringExtra(AppConfig.APP_ID) + " (" + started.getStringExtra(AppConfig.URL) + ")");
                return;
            }
            pump(10);
        }
        System.out.println("  nothing started");
    }

    private static RecyclerView grid(CommonViewHolder<?> holder) {
        // Searches only inside this holder's view, so each holder's grid is found although several
        // share the id.
        return (RecyclerView) holder.itemView.findViewById(id(holder.itemView.getContext(), "recyclerView"));
    }

    private static int id(android.content.Context ctx, String name) {
        return ctx.getResources().getIdentifier(name, "id", ctx.getPackageName());
    }

    /** The server's answer on the path, decoded as the app decodes it. */
    @SuppressWarnings("unchecked")
    private static <T> T fetch(Activity activity, String path, Type type) {
        final Object[] result = new Object[1];
        // The full URL is SdkApi's base URL plus the path; caching is off so each run asks the
        // server.
        new RxVolley.Builder().url(SdkApi.getBaseUrl() + path).shouldCache(false).callback(new HttpCallbackDecode<Object>(activity, null, type) {
            @Override
            public void onDataSuccess(Object data) {
                result[0] = data;
            }
        }).doTask();
        for (int i = 0; i < 500 && result[0] == null; i++) {
            pump(10);
        }
        // null if no data arrived within 500 rounds; the cast is unchecked, so a wrong type fails
        // only where the caller uses the result.
        return (T) result[0];
    }

    private static void pump(long ms) {
        long end = System.currentTimeMillis() + ms;
        // Runs at least one round even for a tiny ms and keeps idling every 10 ms until ms have
        // passed; pump(500) runs about 50 rounds.
        do {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        } while (System.currentTimeMillis() < end);
    }

    /** The visible views, one a line, indented by depth, with ids, texts and pictures. */
    private static String screen(View v, String indent) {
        // A view that is invisible or gone is left out together with its whole subtree.
        if (v.getVisibility() != View.VISIBLE) return "";
        StringBuilder out = new StringBuilder(indent).append(v.getClass().getSimpleName());
        // Ids of 0 or below are skipped, so getResourceEntryName is asked only for assigned ids.
        if (v.getId() > 0) out.append(" #").append(v.getResources().getResourceEntryName(v.getId()));
        if (v instanceof TextView) out.append(" \"").append(((TextView) v).getText()).append('"');
        if (v instanceof android.widget.ImageView) {
            android.graphics.drawable.Drawable d = ((android.widget.ImageView) v).getDrawable();
            // A picture is shown by its intrinsic size, as in [48x48 picture]; an ImageView
            // without a drawable gets no tag.
            if (d != null) out.append(" [").append(d.getIntrinsicWidth()).append('x').append(d.getIntrinsicHeight()).append(" picture]");
        }
        out.append('\n');
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                out.append(screen(((ViewGroup) v).getChildAt(i), indent + "  "));
            }
        }
        return out.toString();
    }

    private static void save(View decor, File file) throws Exception {
        // The bitmap takes the view's laid-out size; createBitmap rejects a zero width or height,
        // so the view must already be laid out.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            // The quality of 100 has no effect for PNG, which is lossless.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("saved " + file);
    }
}
