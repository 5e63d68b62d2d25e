package com.galrenex.letobox.happy;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelnefen.game.base.ad.AdManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

import stubserver.StubServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start (README): with the server's stand-in running, Android has made the manifest's
 * Application; the main looper runs what it posted until the ad policy has come, then the
 * LAUNCHER activity starts and the main looper runs in 100 ms steps until it closes. Prints what
 * the screen shows as it changes and saves target/start-app.png. -Dpolicy=NAME serves
 * stubs/server/data/ad_policy_NAME.json (nosplash, fail).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    @Test
    public void start() throws Exception {
        StubServer.start();
        System.out.println("server stand-in on " + StubServer.url() + ", policy "
                + (System.getProperty("policy", "").isEmpty() ? "default" : System.getProperty("policy")));
        System.out.println("application: " + RuntimeEnvironment.getApplication().getClass().getName());
        Activity activity = launch();
        String shown = null;
        long ms = 0;
        boolean saved = false;
        while (!activity.isFinishing() && ms <= 30000) {
            String now = screen(activity.getWindow().getDecorView(), "");
            if (!now.equals(shown)) {
                System.out.println("[" + ms + " ms] screen:\n" + now);
                shown = now;
                if (!saved || now.contains("AD")) saved = save(activity);
            }
            shadowOf(activity.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
            ms += 100;
        }
        System.out.println("[" + ms + " ms] " + (activity.isFinishing() ? "splash closed" : "still open"));
    }

    /** Lets the Application's posted work and the policy's answer run, then starts the LAUNCHER. */
    static Activity launch() throws Exception {
        for (int i = 0; i < 200 && !AdManager.getInstance().initSuccess && AdManager.getInstance().mAdNewPolicy == null; i++) {
            shadowOf(android.os.Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(main, 0).get(0);
        System.out.println("launcher: " + info.activityInfo.name);
        Class<? extends Activity> cls = Class.forName(info.activityInfo.name).asSubclass(Activity.class);
        return Robolectric.buildActivity(cls, main).setup().get();
    }

    /** The visible views, one a line, indented by depth, with ids and texts. */
    static String screen(View v, String indent) {
        if (v.getVisibility() != View.VISIBLE) return "";
        StringBuilder out = new StringBuilder(indent).append(v.getClass().getSimpleName());
        if (v.getId() > 0) out.append(" #").append(v.getResources().getResourceEntryName(v.getId()));
        if (v instanceof TextView) out.append(" \"").append(((TextView) v).getText().toString().replace("\n", " ")).append('"');
        out.append('\n');
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                out.append(screen(((ViewGroup) v).getChildAt(i), indent + "  "));
            }
        }
        return out.toString();
    }

    static boolean save(Activity activity) throws Exception {
        View decor = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File file = new File("target/start-app.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("saved " + file);
        return true;
    }
}
