// Part of the stand-in for the platform's server (not rebuilt), on 127.0.0.1: see README, Stand-ins.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.util.Map;

/**
 * The stand-in's game-centre data: the game centre's sections and the search page's hot games
 * and hot words (data/minigame_gamecenter.json, games named by id and filled in from
 * data/games.json with their icon and picture), and the one picture it serves for every game.
 */
public class MinigameHandlers {
    static void register(Map<String, StubServer.Handler> routes) {
        routes.put("/api/minigame/gamecenter", request -> {
            JsonArray sections = config().getAsJsonArray("gamecenter");
            for (JsonElement section : sections) {
                JsonObject s = section.getAsJsonObject();
                s.add("gameList", games(s.getAsJsonArray("gameList")));
            }
            return StubServer.ok(sections);
        });
        routes.put("/api/minigame/search_home", request -> {
            JsonObject search = config().getAsJsonObject("search");
            JsonObject data = new JsonObject();
            data.add("gameList", games(search.getAsJsonArray("hot_games")));
            data.add("wordList", search.getAsJsonArray("hot_words"));
            return StubServer.ok(data);
        });
        routes.put("/game/pic.png", request -> {
            request.contentType = "image/png";
            return StubServer.dataBytes("minigame_pic.png");
        });
    }

    private static JsonObject config() throws IOException {
        return JsonParser.parseString(StubServer.data("minigame_gamecenter.json")).getAsJsonObject();
    }

    /** The games of games.json with these ids, each with its icon and picture address. */
    private static JsonArray games(JsonArray ids) throws IOException {
        JsonArray list = new JsonArray();
        for (JsonElement id : ids) {
            for (JsonElement element : GameHandlers.games()) {
                JsonObject game = element.getAsJsonObject();
                if (game.get("appId").getAsString().equals(id.getAsString())) {
                    String pic = StubServer.url() + "game/pic.png?game=" + id.getAsString();
                    game.addProperty("icon", pic);
                    game.addProperty("pic", pic);
                    list.add(game);
                }
            }
        }
        return list;
    }

}
