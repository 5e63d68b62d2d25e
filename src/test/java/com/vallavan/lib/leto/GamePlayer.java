package com.vallavan.lib.leto;

import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.shadows.ShadowMediaPlayer;
import android.widget.VideoView;
import android.media.MediaPlayer;
import java.time.Duration;
import org.robolectric.shadows.ShadowDialog;
import android.widget.TextView;
import android.view.ViewGroup;
import android.view.View;
import android.app.Dialog;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;

import com.pelnefen.game.base.listener.IJumpListener;
import com.pelnefen.game.base.listener.JumpError;
import com.vallavan.lib.leto.main.LetoActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import stubserver.StubServer;

/**
 * Plays a game's part under Robolectric: starts a game as the app does (LetoNavigator), calls
 * the container's bridge entry LetoJSCore.invoke as the game's script would, and reads what the
 * container sends back (ShadowGameWebView). Needs @Config(shadows = ShadowGameWebView.class).
 */
public class GamePlayer {
    private static final Pattern ANSWER = Pattern.compile("ServiceJSBridge\\.invokeCallbackHandler\\(\"(.*?)\",(.*)\\)", Pattern.DOTALL);
    private static final Pattern EVENT = Pattern.compile("ServiceJSBridge\\.subscribeHandler\\((\".*?\"),(\".*\"),(\\d+)\\)", Pattern.DOTALL);
    private static final long TIMEOUT_MS = 15000;

    public LetoActivity container;
    public String jumpError;
    private int read;
    private int nextId = 1;

    public GamePlayer() throws Exception {
        StubServer.start();
        ShadowGameWebView.SENT.clear();
    }

    /** Starts a game by id from a plain host screen, as a game list would; answers its container. */
    public LetoActivity startGame(String gameId) {
        jump(gameId);
        long end = System.currentTimeMillis() + TIMEOUT_MS;
        while (!openStartedContainer() && jumpError == null && System.currentTimeMillis() < end) {
            pump();
        }
        return container;
    }

    /** Asks LetoNavigator to start the game and returns at once. */
    public void jump(String gameId) {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        LetoNavigator.jumpGame(host, "", gameId, LetoScene.GAME, String.valueOf(System.currentTimeMillis()), 0, 0, new IJumpListener() {
            @Override
            public void onError(JumpError error, String msg) {
                jumpError = error + ": " + msg;
            }

            @Override
            public void onLaunched() {
            }

            @Override
            public void onDownloaded(String path) {
            }
        });
    }

    /** Opens the container the app last asked for, if it did; true if one was opened. */
    public boolean openStartedContainer() {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
        if (!LetoActivity.class.getName().equals(target(intent))) {
            return false;
        }
        shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        container = Robolectric.buildActivity(LetoActivity.class, intent).setup().get();
        return true;
    }

    /** Waits for a container the app starts (answers true once it is open), or for a second without news. */
    public boolean settle() {
        int seen = ShadowGameWebView.SENT.size();
        long quietSince = System.currentTimeMillis();
        while (System.currentTimeMillis() - quietSince < 1000) {
            if (openStartedContainer()) {
                return true;
            }
            pump();
            if (ShadowGameWebView.SENT.size() != seen) {
                seen = ShadowGameWebView.SENT.size();
                quietSince = System.currentTimeMillis();
            }
        }
        return false;
    }

    /** Calls the bridge entry and waits for the answer (null if none came in time). */
    public JSONObject call(String api, String params) throws Exception {
        String id = "cb" + nextId++;
        Object bridge = shadowOf(findWebView()).getJavascriptInterface(LetoActivity.JS_INTERFACE);
        Method invoke = bridge.getClass().getMethod("invoke", String.class, String.class, String.class);
        invoke.invoke(bridge, api, params, id);
        long end = System.currentTimeMillis() + TIMEOUT_MS;
        while (System.currentTimeMillis() < end) {
            for (String script : sentSince(0)) {
                Matcher m = ANSWER.matcher(script);
                if (m.matches() && m.group(1).equals(id)) {
                    return new JSONObject(m.group(2));
                }
            }
            pump();
        }
        return null;
    }

    /** Everything sent to the game since the last call of this, one line each ("answer id {..}", "event name {..}"). */
    public List<String> newLines() throws JSONException {
        List<String> lines = new ArrayList<>();
        List<String> sent = sentSince(read);
        read += sent.size();
        for (String script : sent) {
            Matcher answer = ANSWER.matcher(script);
            Matcher event = EVENT.matcher(script);
            if (answer.matches()) {
                lines.add("answer " + answer.group(1) + " " + answer.group(2));
            } else if (event.matches()) {
                JSONArray parts = new JSONArray("[" + event.group(1) + "," + event.group(2) + "]");
                lines.add("event " + parts.getString(0) + " " + parts.getString(1));
            } else {
                lines.add("script " + script);
            }
        }
        return lines;
    }

    private List<String> sentSince(int from) {
        synchronized (ShadowGameWebView.SENT) {
            return new ArrayList<>(ShadowGameWebView.SENT.subList(from, ShadowGameWebView.SENT.size()));
        }
    }

    private android.webkit.WebView findWebView() {
        android.view.ViewGroup root = container.findViewById(android.R.id.content);
        return (android.webkit.WebView) ((android.view.ViewGroup) root.getChildAt(0)).getChildAt(0);
    }

    /** Runs what is due on the main thread and gives network threads a moment. */
    public static void pump() {
        shadowOf(Looper.getMainLooper()).idle();
        try {
            Thread.sleep(10);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /** Calls the bridge entry and returns at once; answers the call's callback id. */
    public String send(String api, String params) throws Exception {
        String id = "cb" + nextId++;
        Object bridge = shadowOf(findWebView()).getJavascriptInterface(LetoActivity.JS_INTERFACE);
        bridge.getClass().getMethod("invoke", String.class, String.class, String.class).invoke(bridge, api, params, id);
        return id;
    }

    /** The user taps the game's native button with this buttonId; false if there is none. */
    public boolean tap(int buttonId) {
        android.view.View button = findButton(container.getWindow().getDecorView(), buttonId);
        return button != null && button.performClick();
    }

    private static android.view.View findButton(android.view.View view, int buttonId) {
        if (view instanceof com.vallavan.lib.leto.widget.WXButton && Integer.valueOf(buttonId).equals(view.getTag())) {
            return view;
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                android.view.View found = findButton(group.getChildAt(i), buttonId);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static String target(Intent intent) {
        ResolveInfo info = intent == null ? null : RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
        return info == null ? null : info.activityInfo.name;
    }

    /** A screen other than a container that the app started (TM video, integral task), now open; null if none. */
    public Activity screen;
    public ActivityController<? extends Activity> screenController;
    private Intent screenIntent;

    /** Opens the screen the app started last, as Android would; true if one was opened. */
    public boolean openScreen() throws ClassNotFoundException {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
        String name = target(intent);
        if (name == null || name.equals(LetoActivity.class.getName())) {
            return false;
        }
        shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        screenIntent = intent;
        screenController = Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class), intent).setup();
        screen = screenController.get();
        prepareVideos(screen.getWindow().getDecorView());
        return true;
    }

    /** Robolectric plays no media: tells each video of the view that it is ready, a 15 s clip. */
    private static void prepareVideos(View view) {
        if (view instanceof VideoView && shadowOf((VideoView) view).getOnPreparedListener() != null) {
            try {
                MediaPlayer player = new MediaPlayer();
                DataSource source = DataSource.toDataSource("clip");
                ShadowMediaPlayer.addMediaInfo(source, new ShadowMediaPlayer.MediaInfo(15000, 0));
                player.setDataSource("clip");
                player.prepare();
                shadowOf((VideoView) view).getOnPreparedListener().onPrepared(player);
            } catch (java.io.IOException e) {
                throw new IllegalStateException(e);
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                prepareVideos(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    /** Once the open screen has finished: hands its result to the container, as Android would; true then. */
    public boolean closeScreen() {
        if (screen == null || !screen.isFinishing()) {
            return false;
        }
        shadowOf(container).receiveResult(screenIntent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        screen = null;
        return true;
    }

    /** Lets the given seconds pass on the main thread's clock. */
    public void waitSeconds(int seconds) {
        for (int i = 0; i < seconds * 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            pump();
        }
    }

    /** Taps the first shown view whose text is the given one: in the newest dialog, else the screen, else the container. */
    public boolean tap(String text) {
        List<View> roots = new ArrayList<>();
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            if (dialogs.get(i).isShowing()) {
                roots.add(dialogs.get(i).getWindow().getDecorView());
            }
        }
        if (screen != null) {
            roots.add(screen.getWindow().getDecorView());
        }
        roots.add(container.getWindow().getDecorView());
        for (View root : roots) {
            View view = find(root, text);
            if (view != null) {
                view.performClick();
                pump();
                return true;
            }
        }
        return false;
    }

    private static View find(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view.isClickable() || view.hasOnClickListeners() ? view : (View) view.getParent();
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The field that has the focus (the keyboard's input bar while it shows), or null. */
    public android.widget.EditText focusedField() {
        android.view.View focused = container.getWindow().getDecorView().findFocus();
        return focused instanceof android.widget.EditText && focused.isShown() ? (android.widget.EditText) focused : null;
    }

    /** The user presses the keyboard's action key (done, send, ...) in the focused field. */
    public void confirm() {
        android.widget.EditText field = focusedField();
        field.onEditorAction(field.getImeOptions() & android.view.inputmethod.EditorInfo.IME_MASK_ACTION);
    }

}
