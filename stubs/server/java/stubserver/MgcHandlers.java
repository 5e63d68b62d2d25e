// Part of the stand-in for the platform's server (not rebuilt), on 127.0.0.1: see README, Stand-ins.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The stand-in's coin endpoints (MGCApiUtil, RewardModule): each user's coins (by the "mobile"
 * the app sends), coins added today against the daily limit (code 1012 beyond it), the orders
 * already rewarded, withdraw requests and their history, all in memory; the settings (benefits,
 * pass-level gifts, upgrade rewards, withdraw points) from data/mgc_settings.json.
 */
public class MgcHandlers {
    /** The limit's error code (LetoError.MGC_COIN_LIMIT). */
    static final int COIN_LIMIT = 1012;

    /**
     * One user's coin state, shared by every request that sends the same mobile; handlers lock on
     * it so each check-then-update runs as one step.
     */
    static class User {
        /**
         * Spendable balance: raised by coin/add and game/reward, lowered by withdraw.
         */
        int coins;
        /**
         * Coins added through coin/add, the only total checked against daily_coin_limit;
         * game/reward does not touch it.
         */
        int todayCoins;
        /**
         * Rewarded orders, each kept as "type:order_id", so the same order_id under another type
         * counts as a new order.
         */
        final Set<String> orders = new HashSet<>();
        /**
         * Withdraw records, appended in request order.
         */
        final JsonArray history = new JsonArray();
    }

    /**
     * A request without mobile maps to the key "", so all such requests share one User;
     * computeIfAbsent creates at most one User per key.
     */
    static final Map<String, User> USERS = new ConcurrentHashMap<>();

    static void register(Map<String, StubServer.Handler> routes) {
        routes.put("/api/mgc/benefit_settings", request -> StubServer.ok(settings().get("benefit")));
        routes.put("/api/mgc/pass_level", request -> StubServer.ok(settings().get("pass_level")));
        routes.put("/api/mgc/game_upgrade", request -> StubServer.ok(settings().get("game_upgrade")));
        routes.put("/api/mgc/withdraw/list", request -> StubServer.ok(settings().get("withdraw")));
        routes.put("/api/mgc/game_task", request -> StubServer.ok(settings().get("game_tasks")));
        routes.put("/api/mgc/coin", request -> {
            User user = user(request.param("mobile"));
            synchronized (user) {
                JsonObject data = new JsonObject();
                data.addProperty("coins", user.coins);
                data.addProperty("today_coins", user.todayCoins);
                // For example, a limit of 500 with 300 already added today gives 200; max keeps
                // the value at 0 if the limit has been lowered below today's total.
                data.addProperty("today_receivable_coin", Math.max(0, dailyLimit() - user.todayCoins));
                return StubServer.ok(data);
            }
        });
        routes.put("/api/mgc/coin/add", request -> {
            // A missing or non-numeric coin becomes 0 and is refused with 1011.
            int coin = intParam(request, "coin");
            if (coin <= 0) {
                return StubServer.fail(1011, "no coins to add");
            }
            User user = user(request.param("mobile"));
            synchronized (user) {
                // Without order_id there is no duplicate check at all.
                String order = request.param("order_id") == null ? null : request.param("type") + ":" + request.param("order_id");
                if (order != null && user.orders.contains(order)) {
                    return StubServer.fail(1013, "this reward was given already");
                }
                // The whole amount is refused rather than trimmed: with a limit of 500 and 480
                // added today, 30 is refused with 1012, while exactly 20 passes because the test
                // is strictly greater.
                if (user.todayCoins + coin > dailyLimit()) {
                    return StubServer.fail(COIN_LIMIT, "today's coin limit is reached");
                }
                // The order is recorded only after the limit check passes, so an order refused for
                // the limit can be sent again later.
                if (order != null) {
                    user.orders.add(order);
                }
                user.coins += coin;
                user.todayCoins += coin;
                JsonObject data = new JsonObject();
                data.addProperty("add_coins", coin);
                data.addProperty("total_coins", user.todayCoins);
                return StubServer.ok(data);
            }
        });
        routes.put("/api/mgc/coin/pre_add", request -> {
            int credit = intParam(request, "credit");
            if (credit <= 0) {
                return StubServer.fail(1011, "no credit");
            }
            // Only a quote: nothing is stored. For example, credit 5 with a multiple of 3 answers
            // add_coins 15.
            int multiple = settings().get("scene_coins_multiple").getAsInt();
            JsonObject data = new JsonObject();
            data.addProperty("add_coins", credit * multiple);
            data.addProperty("coins_multiple", multiple);
            return StubServer.ok(data);
        });
        routes.put("/api/mgc/withdraw", request -> {
            JsonObject point = null;
            for (JsonElement p : settings().getAsJsonObject("withdraw").getAsJsonArray("points")) {
                // point_id is compared as text against the request; if several points match, the
                // last one wins.
                if (String.valueOf(p.getAsJsonObject().get("point_id").getAsInt()).equals(request.param("point_id"))) {
                    point = p.getAsJsonObject();
                }
            }
            if (point == null) {
                return StubServer.fail(1014, "no such withdraw amount");
            }
            int price = point.get("price").getAsInt();
            // For example, a price of 1 with a coins_rmb_ratio of 1000 costs 1000 coins.
            int cost = price * settings().getAsJsonObject("benefit").get("coins_rmb_ratio").getAsInt();
            User user = user(request.param("mobile"));
            // The lock makes the balance check and the deduction one step, so two withdraws at
            // once cannot both pass on the same coins.
            synchronized (user) {
                if (user.coins < cost) {
                    return StubServer.fail(1015, "not enough coins");
                }
                user.coins -= cost;
                JsonObject record = new JsonObject();
                record.addProperty("create_time", new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).format(new Date()));
                record.addProperty("status", 1);
                record.addProperty("content", "Withdraw " + price + " yuan (" + cost + " coins)");
                record.addProperty("amount", price);
                user.history.add(record);
                JsonObject data = new JsonObject();
                data.addProperty("coins", user.coins);
                return StubServer.ok(data);
            }
        });
        routes.put("/api/mgc/withdraw/history", request -> {
            User user = user(request.param("mobile"));
            synchronized (user) {
                // A copy is returned, so the array handed out is not the one later withdraws
                // append to.
                return StubServer.ok(user.history.deepCopy());
            }
        });
        routes.put("/api/mgc/lottery_daily", request -> {
            JsonObject data = new JsonObject();
            data.addProperty("max_times", settings().get("lottery_max_times").getAsInt());
            // done_times is always 0: no draw is counted here.
            data.addProperty("done_times", 0);
            return StubServer.ok(data);
        });
        // a game's reward (RewardModule): data is the request's JSON {app_id, mobile, amount, ...}
        routes.put("/api/game/reward", request -> {
            // A missing data parameter parses as {}, which gives amount 0 and the 1101 answer; a
            // missing mobile gets the same answer.
            JsonObject data = JsonParser.parseString(request.param("data") == null ? "{}" : request.param("data")).getAsJsonObject();
            int amount = data.has("amount") ? data.get("amount").getAsInt() : 0;
            if (amount <= 0 || !data.has("mobile")) {
                return StubServer.fail(1101, "the amount must be positive");
            }
            // Adds to the balance only, with no order check and no daily limit.
            User user = user(data.get("mobile").getAsString());
            synchronized (user) {
                user.coins += amount;
                JsonObject coins = new JsonObject();
                coins.addProperty("coins", user.coins);
                return StubServer.ok(coins);
            }
        });
    }

    private static User user(String mobile) {
        return USERS.computeIfAbsent(mobile == null ? "" : mobile, k -> new User());
    }

    private static int intParam(StubServer.Request request, String name) {
        try {
            return Integer.parseInt(request.param(name));
        } catch (NumberFormatException e) {
            // Integer.parseInt throws NumberFormatException for null as well, so a missing
            // parameter also gives 0.
            return 0;
        }
    }

    private static int dailyLimit() throws IOException {
        return settings().get("daily_coin_limit").getAsInt();
    }

    /**
     * The settings file is read and parsed again on every call, so a handler that reads several
     * settings parses it several times, and edits to the file apply from the next request.
     */
    private static JsonObject settings() throws IOException {
        return JsonParser.parseString(StubServer.data("mgc_settings.json")).getAsJsonObject();
    }


}
