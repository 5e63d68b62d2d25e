package com.vallavan.lib.leto;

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
import java.util.ArrayList;
import java.util.List;

/**
 * The game command (README): starts game -Dgame=<id> from the server stand-in as the app does,
 * plays the game's part with the calls in -Dcalls=<file> (one a line: API name and JSON), prints
 * each answer and event the container sends to the game, and saves a PNG of the window. A line
 * starting with "!" is the user's (UserActions: type, tap, grant, deny); the call before it
 * doesn't wait for its answer.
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
            String line = lines.get(i);
            if (line.startsWith("!")) {
                System.out.println("-> user: " + line.substring(1).trim());
                UserActions.act(player, line.substring(1).trim());
                player.settle();
                print(player);
                continue;
            }
            String[] parts = line.split("\\s+", 2);
            String params = parts.length > 1 ? parts[1] : "{}";
            System.out.println("-> " + parts[0] + " " + params);
            if (i + 1 < lines.size() && lines.get(i + 1).startsWith("!")) {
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

    private static void print(GamePlayer player) throws Exception {
        for (String line : player.newLines()) {
            System.out.println("<- " + line);
        }
        UserActions.screen(player);
    }

    private static void savePng(View view, File file) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
