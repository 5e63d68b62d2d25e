package com.vallavan.lib.leto;

import java.util.List;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.RuntimeEnvironment;
import com.pelnefen.game.base.util.GameUtil;
import com.pelnefen.game.base.bean.ThirdUser;
import android.widget.Toast;
import android.app.Dialog;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.vallavan.lib.leto.main.LetoActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * The game command (README): starts game -Dgame=<id> from the server stand-in as the app does,
 * plays the game's part with the calls in -Dcalls=<file> (one a line: API name and JSON), prints
 * each answer and event the container sends to the game, and saves a PNG of the window.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowGameWebView.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RunGame {

    @Test
    public void run() throws Exception {
        String game = System.getProperty("game", "101");
        String calls = System.getProperty("calls", "examples/calls-basic.txt");
        GamePlayer player = new GamePlayer();
        System.out.println("== start game " + game);
        LetoActivity container = player.startGame(game);
        if (container == null) {
            System.out.println("== the game did not open" + (player.jumpError == null ? "" : ": " + player.jumpError));
            return;
        }
        opened(player);
        for (String line : Files.readAllLines(new File(calls).toPath(), StandardCharsets.UTF_8)) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            String[] parts = line.split("\\s+", 2);
            String params = parts.length > 1 ? parts[1] : "{}";
            System.out.println("-> " + parts[0] + " " + params);
            if (parts[0].startsWith("@")) {
                act(player, parts[0], params);
            } else if (player.call(parts[0], params) == null) {
                System.out.println("   (no answer)");
            }
            print(player);
            if (player.settle()) {
                opened(player);
            }
            print(player);
        }
        File png = new File("target", "game-" + game + ".png");
        savePng(player.container.getWindow().getDecorView(), png);
        System.out.println("== window of game " + player.container.getAppConfig().getAppId() + " saved to " + png);
    }

    private static void opened(GamePlayer player) throws Exception {
        LetoActivity container = player.container;
        System.out.println("== container open: game " + container.getAppConfig().getAppId()
                + (container.getAppConfig().getSrcAppId().isEmpty() ? "" : " (from game " + container.getAppConfig().getSrcAppId() + ")")
                + ", page " + container.getAppConfig().getPageManager().getTopPage().getPagePath()
                + (container.getAppConfig().getUrl().isEmpty() ? "" : ", url " + container.getAppConfig().getUrl()));
        print(player);
    }

    private static int toasts;
    private static int dialogs;

    /** The user's part: @wait SECONDS, @tap TEXT (a button on screen), @user GUID (the host app's user signs in). */
    private static void act(GamePlayer player, String action, String arg) throws Exception {
        if (action.equals("@wait")) {
            player.waitSeconds(Integer.parseInt(arg.trim()));
        } else if (action.equals("@tap")) {
            System.out.println(player.tap(arg.trim()) ? "   tapped" : "   (nothing shows " + arg.trim() + ")");
        } else if (action.equals("@user")) {
            ThirdUser user = new ThirdUser();
            user.setGuid(arg.trim());
            user.setToken("token-" + arg.trim());
            GameUtil.setThirdUserInfo(player.container, user);
        }
    }

    private static void print(GamePlayer player) throws Exception {
        for (String line : player.newLines()) {
            System.out.println("<- " + line);
        }
        if (player.closeScreen()) {
            System.out.println("== screen closed");
            player.settle();
            print(player);
        }
        if (player.openScreen()) {
            System.out.println("== screen open: " + player.screen.getClass().getSimpleName() + ": " + GamePlayer.texts(player.screen.getWindow().getDecorView()));
        }
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (; dialogs < shown.size(); dialogs++) {
            System.out.println("== dialog: " + shown.get(dialogs).getClass().getSimpleName() + ": " + GamePlayer.texts(shown.get(dialogs).getWindow().getDecorView()));
        }
        List<Toast> shownToasts = shadowOf(RuntimeEnvironment.getApplication()).getShownToasts();
        for (; toasts < shownToasts.size(); toasts++) {
            Toast toast = shownToasts.get(toasts);
            System.out.println("== toast: " + (toast.getView() == null ? ShadowToast.getTextOfLatestToast() : GamePlayer.texts(toast.getView())));
        }
    }

    private static void savePng(View view, File file) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
