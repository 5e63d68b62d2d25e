package com.vallavan.lib.leto;

import android.app.Activity;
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

import com.pelnefen.game.base.config.FileConfig;
import com.pelnefen.game.base.download.DownloadTask;
import com.vallavan.lib.leto.main.LetoActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import stubserver.StubServer;
import stubserver.TransferHandlers;

/**
 * The game command (README): starts game -Dgame=<id> from the server stand-in as the app does,
 * plays the game's part with the calls in -Dcalls=<file> (one a line: API name and JSON), prints
 * each answer and event the container sends to the game, and saves a PNG of the window. A line
 * starting with "!" is the user's (see act); a call starting with "&" doesn't wait for its answer.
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
        List<String> lines = new ArrayList<>();
        for (String line : Files.readAllLines(new File(calls).toPath(), StandardCharsets.UTF_8)) {
            line = line.trim();
            if (!line.isEmpty() && !line.startsWith("#")) {
                lines.add(line);
            }
        }
        for (int i = 0; i < lines.size(); i++) {
            String line = lines.get(i).replace("{server}", StubServer.url()).replace("{ws}", TransferHandlers.wsUrl());
            if (line.startsWith("!")) {
                System.out.println("-> " + line);
                act(player, line.substring(1).trim());
                print(player);
                continue;
            }
            if (line.startsWith("@")) {
                String[] parts = line.split("\\s+", 2);
                System.out.println("-> " + line);
                act(player, parts[0], parts.length > 1 ? parts[1] : "");
                print(player);
                continue;
            }
            boolean wait = !line.startsWith("&");
            String[] parts = line.substring(wait ? 0 : 1).split("\\s+", 2);
            String params = parts.length > 1 ? parts[1] : "{}";
            System.out.println("-> " + parts[0] + " " + params + (wait ? "" : " (not waiting for the answer)"));
            if (!wait) {
                player.send(parts[0], params);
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
            SCREENS.add(player.screen);
            Screens.pass(1);
            System.out.println("== screen " + player.screen.getClass().getSimpleName() + ": " + Screens.texts(player.screen.getWindow().getDecorView()));
        }
        for (String line : SCREENS.news()) {
            System.out.println("== " + line);
        }
        UserActions.screen(player);
    }

    private static final Screens SCREENS = new Screens();

    /**
     * A line "!press ID", "!wait SECONDS", "!turn land|port" or "!screen": what the user does beside
     * the game. Presses the view with that id name in the topmost dialog or screen, lets time pass
     * (a video plays, a dialog waits), turns the device, or prints the topmost window's texts.
     */
    private static void act(GamePlayer player, String action) throws Exception {
        String[] parts = action.split("\\s+", 2);
        String arg = parts.length > 1 ? parts[1] : "";
        if (parts[0].equals("press")) {
            if (!SCREENS.press(player, arg)) {
                System.out.println("   (nothing to press named " + arg + ")");
            }
        } else if (parts[0].equals("wait")) {
            Screens.pass(Double.parseDouble(arg));
        } else if (parts[0].equals("turn")) {
            RuntimeEnvironment.setQualifiers("+" + arg);
        } else if (parts[0].equals("screen")) {
            System.out.println("== " + Screens.texts(SCREENS.top(player)));
        } else {
            actOnGame(player, action);
        }
    }

    private static void savePng(View view, File file) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /**
     * A line "!tap N", "!type TEXT", "!confirm" or "!apk URL": what the user does. Taps the
     * game's button N, types into the keyboard's input bar, presses its action key, or starts an
     * APK download (as a tap on a download ad does) and prints its progress until it ends.
     */
    private static void actOnGame(GamePlayer player, String action) throws Exception {
        String[] parts = action.split("\\s+", 2);
        String arg = parts.length > 1 ? parts[1] : "";
        if (parts[0].equals("tap") && arg.matches("\\d+")) {
            if (!player.tap(Integer.parseInt(arg))) {
                System.out.println("   (no button " + arg + ")");
            }
        } else if ((parts[0].equals("type") && player.focusedField() != null) || parts[0].equals("confirm")) {
            if (player.focusedField() == null) {
                System.out.println("   (no input bar shows)");
            } else if (parts[0].equals("type")) {
                player.focusedField().append(arg);
            } else {
                player.confirm();
            }
        } else if (parts[0].equals("apk")) {
            final int[] last = {-1};
            DownloadTask task = new DownloadTask(player.container, arg, 100);
            task.setRefreshProgressListener(new DownloadTask.RefreshProgressListener() {
                @Override
                public void refressProgress(int progress) {
                    System.out.println("<- apk progress " + progress);
                    last[0] = progress;
                }
            });
            task.startTask();
            File apk = new File(FileConfig.getApkFilePath(player.container, arg));
            long end = System.currentTimeMillis() + 15000;
            while (!(last[0] == 100 && apk.exists()) && System.currentTimeMillis() < end) {
                Thread.sleep(50);
            }
            System.out.println("<- apk " + (apk.exists() ? "saved to " + apk + " (" + apk.length() + " bytes)" : "not saved"));
        } else {
            UserActions.act(player, action);
            player.settle();
        }
    }
}
