// Part of the stand-in for the platform's server (not rebuilt), on 127.0.0.1: see README, Stand-ins.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * The stand-in's game endpoints: game info and "guess you like" lists from data/games.json, the
 * game package (a zip of data/game/*, the same for every game), and the statistics records the
 * app posts (kept in memory).
 */
public class GameHandlers {
    private static final String[] PACKAGE_FILES = {"index.html", "game.js", "game.json"};

    static void register(Map<String, StubServer.Handler> routes) {
        routes.put("/api/game/info", request -> {
            JsonObject game = find(request.param("game_id"));
            return StubServer.ok(game, game == null ? "no game " + request.param("game_id") : "ok");
        });
        routes.put("/api/game/guess_you_like", request -> {
            JsonArray list = new JsonArray();
            for (JsonElement game : games()) {
                if (!game.getAsJsonObject().get("appId").getAsString().equals(request.param("game_id"))) {
                    list.add(game);
                }
            }
            return StubServer.ok(list, "ok");
        });
        routes.put("/game/package.zip", request -> {
            request.contentType = "application/zip";
            return gamePackage();
        });
    }

    /** A game of games.json with its package address and the package's MD5 added; null if unknown. */
    private static JsonObject find(String appId) throws IOException {
        for (JsonElement element : games()) {
            JsonObject game = element.getAsJsonObject();
            if (game.get("appId").getAsString().equals(appId)) {
                game.addProperty("packageurl", StubServer.url() + "game/package.zip?game=" + appId);
                game.addProperty("zip_md5", md5(gamePackage()));
                return game;
            }
        }
        return null;
    }

    static JsonArray games() throws IOException {
        return JsonParser.parseString(StubServer.data("games.json")).getAsJsonArray();
    }


    /** The zip of the package files, with fixed entry times so its bytes (and MD5) never change. */
    static byte[] gamePackage() throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            for (String name : PACKAGE_FILES) {
                ZipEntry entry = new ZipEntry(name);
                entry.setTime(0);
                zip.putNextEntry(entry);
                zip.write(StubServer.dataBytes("game/" + name));
                zip.closeEntry();
            }
        }
        return bytes.toByteArray();
    }

    private static String md5(byte[] bytes) {
        try {
            return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(bytes)));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
