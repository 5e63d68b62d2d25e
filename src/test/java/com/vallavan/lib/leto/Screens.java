package com.vallavan.lib.leto;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.vallavan.lib.leto.main.LetoActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * What the user sees and does beside the game (test helper): opens the native screens the app
 * starts (withdraw, exchange), lists the dialogs, screens and toasts shown since the last look
 * with their texts, presses a view of the topmost one by its id name, and lets time pass.
 */
public class Screens {
    private final List<Activity> opened = new ArrayList<>();
    private int dialogsSeen;
    private int toastsSeen;

    /** Opens the native screen the app last started, if it did (a game container is left to GamePlayer). */
    public Activity openStarted() {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
        ResolveInfo target = intent == null ? null : RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
        if (target == null || LetoActivity.class.getName().equals(target.activityInfo.name)) {
            return null;
        }
        shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        try {
            Class<? extends Activity> screen = Class.forName(target.activityInfo.name).asSubclass(Activity.class);
            Activity activity = Robolectric.buildActivity(screen, intent).setup().get();
            opened.add(activity);
            return activity;
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The topmost window's views: the last open screen (else the game), or the last dialog still showing over it. */
    /** A screen opened elsewhere (GamePlayer.openScreen), to press and print like the ones opened here. */
    public void add(Activity screen) {
        opened.add(screen);
    }

    public View top(GamePlayer player) {
        Activity screen = player.container;
        for (int i = opened.size() - 1; i >= 0 && screen == player.container; i--) {
            if (!opened.get(i).isFinishing()) {
                screen = opened.get(i);
            }
        }
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            if (dialogs.get(i).isShowing() && activityOf(dialogs.get(i).getContext()) == screen) {
                return dialogs.get(i).getWindow().getDecorView();
            }
        }
        return screen.getWindow().getDecorView();
    }

    private static Activity activityOf(Context context) {
        while (context instanceof ContextWrapper && !(context instanceof Activity)) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        return context instanceof Activity ? (Activity) context : null;
    }

    /** The user presses the view with this id name in the topmost window; false if it has none shown. */
    public boolean press(GamePlayer player, String idName) {
        View root = top(player);
        int id = root.getResources().getIdentifier(idName, "id", root.getContext().getPackageName());
        View view = id == 0 ? null : root.findViewById(id);
        boolean pressed = view != null && view.isShown() && view.isEnabled() && view.performClick();
        GamePlayer.pump();
        return pressed;
    }

    /** Lets the given time pass on the main thread's clock, giving network answers time to arrive. */
    public static void pass(double seconds) {
        for (long ms = 0; ms < seconds * 1000; ms += 100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            for (int i = 0; i < 3; i++) {
                GamePlayer.pump();
            }
        }
    }

    /** A line for each dialog, screen and toast shown since the last call, with its visible texts. */
    public List<String> news() {
        List<String> lines = new ArrayList<>();
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        for (; dialogsSeen < dialogs.size(); dialogsSeen++) {
            Dialog dialog = dialogs.get(dialogsSeen);
            lines.add("dialog " + dialog.getClass().getSimpleName() + ": " + texts(dialog.getWindow().getDecorView()));
        }
        List<Toast> toasts = shadowOf(RuntimeEnvironment.getApplication()).getShownToasts();
        for (; toastsSeen < toasts.size(); toastsSeen++) {
            Toast toast = toasts.get(toastsSeen);
            lines.add("toast " + (toast.getView() != null ? texts(toast.getView()) : ShadowToast.getTextOfLatestToast()));
        }
        return lines;
    }

    /** The screen's visible texts, one after another. */
    public static String texts(View view) {
        List<String> texts = new ArrayList<>();
        collect(view, texts);
        return String.join(" | ", texts);
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
