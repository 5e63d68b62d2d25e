// Part of the stand-in for the platform's server (not rebuilt), on 127.0.0.1: see README, Stand-ins.
package stubserver;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The platform server's video ads for games: the default video ad, the API ads of a position
 * (stubs/server/data/video_*.json, where {BASE} stands for this server's address), the
 * integral-wall tasks, coins for a watched video (kept per user guid), and the ad reports, which
 * it keeps in DOTS ("show|click|third <query>") for whoever checks them.
 */
public class VideoAdHandlers {
    public static final List<String> DOTS = Collections.synchronizedList(new ArrayList<String>());
    /** Coins credited per user guid. */
    public static final Map<String, Integer> COINS = new HashMap<>();
    /** Coins one watched video earns. */
    public static final int VIDEO_COIN = 10;
    /** When set, the default video ad fails with this code. */
    public static volatile Integer defaultFails;

    static void register(Map<String, StubServer.Handler> routes) {
        routes.put("/api/ad/default_video", request -> defaultFails != null
                ? "{\"code\":" + defaultFails + ",\"msg\":\"no default ad\"}"
                : ok(data("video_default_ad.json")));
        routes.put("/api/ad/api_video", request -> {
            JSONObject ads = json(data("video_api_ads.json"));
            JSONArray list = ads.optJSONArray(String.valueOf(request.param("pos_id")));
            return ok(list == null ? "[]" : list.toString());
        });
        routes.put("/api/ad/integral_tasks", request -> ok(data("video_integral_tasks.json")));
        routes.put("/api/ad/video_coin", request -> {
            JSONObject data = json(request.param("data"));
            String guid = data.optString("guid");
            if (guid.isEmpty()) return "{\"code\":1001,\"msg\":\"no user\"}";
            synchronized (COINS) {
                COINS.merge(guid, VIDEO_COIN, Integer::sum);
            }
            return "{\"code\":1000,\"data\":{\"desc\":\"看视频奖励\",\"coin\":\"" + VIDEO_COIN + "\"}}";
        });
        for (String kind : new String[]{"show", "click", "third"}) {
            routes.put("/api/ad/dot/" + kind, request -> {
                DOTS.add(kind + " " + request.params);
                return "{\"code\":200}";
            });
        }
        for (String picture : new String[]{"/ad/picture.png", "/tm/poster.png"}) {
            routes.put(picture, request -> {
                request.contentType = "image/png";
                return StubServer.dataBytes("video_picture.png");
            });
        }
    }

    private static JSONObject json(String text) throws IOException {
        try {
            return new JSONObject(String.valueOf(text));
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }

    private static String ok(String data) {
        return "{\"code\":200,\"msg\":\"ok\",\"data\":" + data + "}";
    }

    private static String data(String name) throws IOException {
        return StubServer.data(name).replace("{BASE}", StubServer.url());
    }
}
