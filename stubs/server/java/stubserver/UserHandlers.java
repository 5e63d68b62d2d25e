// Part of the stand-in for the platform's server (not rebuilt), on 127.0.0.1: see README, Stand-ins.
package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The stand-in's user endpoints, with its users in memory (by mobile number or guest id): sign-in
 * (a plain stand-in of the sign-in service: any valid mobile number signs in), a game's login
 * code, user info, session key and its check, the user's property, account sync with the host
 * app's user and partner game accounts; also the lock-screen games, the black list, the outside
 * IP services (reached under outside/<host>/...), and the billing service, a plain stand-in that
 * records each order and answers it unpaid.
 */
public class UserHandlers {
    static final int BAD_TOKEN = 1001;
    static final int NO_USER = 1002;
    static final int BAD_CODE = 1003;
    static final int BAD_MOBILE = 1004;

    /** A user of the platform. */
    static class User {
        String mem_id;
        String mobile;
        String user_token = "";
        String nickname;
        String portrait = "";
        int gender;
        transient String agentUserId;
        transient Map<Integer, String> thirdGuids = new HashMap<>();
    }

    static final Map<String, User> USERS = new ConcurrentHashMap<>();
    /** Login code -> {mobile, game}. */
    static final Map<String, String[]> CODES = new ConcurrentHashMap<>();
    /** Session key -> mobile. */
    static final Map<String, String> SESSIONS = new ConcurrentHashMap<>();
    public static final List<JsonObject> ORDERS = new ArrayList<>();

    static void register(Map<String, StubServer.Handler> routes) {
        routes.put("/api/user/sign_in", request -> {
            String mobile = str(body(request), "mobile");
            if (!mobile.matches("1[3-9]\\d{9}")) {
                return StubServer.fail(BAD_MOBILE, "not a mobile number: " + mobile);
            }
            User user = user(mobile);
            if (user.user_token.isEmpty()) {
                user.user_token = newId("t_");
            }
            return StubServer.ok(new Gson().toJsonTree(user));
        });
        routes.put("/api/user/login_code", request -> {
            JsonObject data = query(request);
            String mobile = str(data, "mobile");
            String token = str(data, "user_token");
            User user = USERS.get(mobile);
            if (mobile.isEmpty()) {
                return StubServer.fail(NO_USER, "no user");
            }
            if (!token.isEmpty() && (user == null || !token.equals(user.user_token))) {
                return StubServer.fail(BAD_TOKEN, "the token is not this user's");
            }
            user = user(mobile);
            String code = newId("c_");
            CODES.put(code, new String[]{user.mobile, str(data, "app_id")});
            JsonObject answer = new JsonObject();
            answer.addProperty("code", code);
            return StubServer.ok(answer);
        });
        routes.put("/api/user/info", request -> {
            JsonObject data = query(request);
            String[] login = CODES.get(str(data, "code"));
            if (login == null || !login[1].equals(str(data, "app_id"))) {
                return StubServer.fail(BAD_CODE, "unknown login code");
            }
            User user = USERS.get(login[0]);
            JsonObject info = new JsonObject();
            info.addProperty("nickName", user.nickname);
            info.addProperty("avatarUrl", user.portrait);
            info.addProperty("gender", user.gender);
            info.addProperty("country", "");
            info.addProperty("province", "");
            info.addProperty("city", "");
            info.addProperty("language", "en");
            JsonObject answer = new JsonObject();
            answer.add("userInfo", info);
            answer.addProperty("rawData", info.toString());
            answer.addProperty("signature", sha1(info + str(data, "code")));
            return StubServer.ok(answer);
        });
        routes.put("/api/user/code2session", request -> {
            JsonObject data = query(request);
            String[] login = CODES.get(str(data, "js_code"));
            if (login == null || !login[1].equals(str(data, "appid"))) {
                return StubServer.fail(BAD_CODE, "unknown login code");
            }
            String key = newId("s_");
            SESSIONS.put(key, login[0]);
            JsonObject answer = new JsonObject();
            answer.addProperty("session_key", key);
            answer.addProperty("openid", sha1(login[1] + login[0]));
            return StubServer.ok(answer);
        });
        routes.put("/api/user/check_session", request -> {
            JsonObject answer = new JsonObject();
            answer.addProperty("code", 200);
            answer.addProperty("status", SESSIONS.containsKey(str(query(request), "user_token")) ? 1 : 0);
            return answer.toString();
        });
        routes.put("/api/user/property", request -> {
            User user = USERS.get(str(body(request), "mobile"));
            if (user == null) {
                return StubServer.fail(NO_USER, "no such user");
            }
            JsonObject answer = new JsonObject();
            answer.addProperty("ttProperty", user.user_token.isEmpty() ? "guest" : "member");
            return StubServer.ok(answer);
        });
        routes.put("/api/user/sync_info", request -> {
            JsonObject data = body(request);
            User user = USERS.get(str(data, "mobile"));
            if (user == null || user.user_token.isEmpty() || !user.user_token.equals(str(data, "user_token"))) {
                return StubServer.fail(BAD_TOKEN, "the token is not this user's");
            }
            return StubServer.ok(new Gson().toJsonTree(user));
        });
        routes.put("/api/user/sync_account", request -> {
            JsonObject data = body(request);
            JsonObject agent = data.has("agentUser") ? data.getAsJsonObject("agentUser") : new JsonObject();
            String key = !str(data, "mobile").isEmpty() ? str(data, "mobile") : str(data, "mgc_mobile");
            User user = key.isEmpty() ? byAgent(str(agent, "agent_userid")) : user(key);
            if (user == null) {
                return StubServer.fail(NO_USER, "no user in the request");
            }
            if (user.user_token.isEmpty()) {
                user.user_token = newId("t_");
            }
            if (agent.has("agent_userid")) {
                user.agentUserId = str(agent, "agent_userid");
            }
            if (!str(agent, "agent_nickname").isEmpty()) {
                user.nickname = str(agent, "agent_nickname");
            }
            if (!str(agent, "agent_portrait").isEmpty()) {
                user.portrait = str(agent, "agent_portrait");
            }
            if (agent.has("agent_gender")) {
                user.gender = agent.get("agent_gender").getAsInt();
            }
            return StubServer.ok(new Gson().toJsonTree(user));
        });
        routes.put("/api/user/app_user", request -> {
            JsonObject data = body(request);
            User user = byToken(str(data, "user_token"));
            if (user == null) {
                return StubServer.fail(BAD_TOKEN, "unknown token");
            }
            JsonObject answer = new JsonObject();
            answer.addProperty("style", user.agentUserId == null ? 2 : 1);
            if (user.agentUserId != null) {
                answer.addProperty("guid", user.agentUserId);
                answer.addProperty("token", str(data, "agent_token"));
                answer.addProperty("mobile", user.mobile);
                answer.addProperty("nickname", user.nickname);
                answer.addProperty("portrait", user.portrait);
                answer.addProperty("is_login", 1);
            }
            return StubServer.ok(answer);
        });
        routes.put("/api/user/third_sync", request -> {
            JsonObject data = body(request);
            User user = USERS.get(str(data, "mobile"));
            if (user == null) {
                return StubServer.fail(NO_USER, "no such user");
            }
            user.thirdGuids.put(data.get("type").getAsInt(), str(data, "third_guid"));
            return StubServer.ok(null);
        });
        routes.put("/api/user/third_guid", request -> {
            JsonObject data = body(request);
            User user = USERS.get(str(data, "mobile"));
            if (user == null) {
                return StubServer.fail(NO_USER, "no such user");
            }
            String guid = user.thirdGuids.get(data.get("type").getAsInt());
            JsonObject answer = new JsonObject();
            answer.addProperty("third_guid", guid);
            return StubServer.ok(guid == null ? null : answer);
        });
        routes.put("/api/game/lock_screen", request ->
                StubServer.ok(GameHandlers.games()));
        routes.put("/api/user/white_list", request -> {
            JsonObject answer = new JsonObject();
            answer.addProperty("version", whiteList().get("version").getAsString());
            answer.addProperty("url", StubServer.url() + "api/user/white_list/rules");
            return StubServer.ok(answer);
        });
        routes.put("/api/user/white_list/rules", request -> whiteList().toString());
        ipServices(routes);
        routes.put("/api/pay/order", request -> {
            JsonObject data = body(request);
            User user = USERS.get(str(data, "mobile"));
            if (user == null || user.user_token.isEmpty() || !user.user_token.equals(str(data, "user_token"))) {
                return StubServer.fail(BAD_TOKEN, "not signed in");
            }
            JsonObject answer = new JsonObject();
            answer.addProperty("order_id", newId("o_"));
            answer.addProperty("pay_status", 2);
            answer.addProperty("msg", "not paid: the billing stand-in takes no payment");
            synchronized (ORDERS) {
                data.add("answer", answer);
                ORDERS.add(data);
            }
            return StubServer.ok(answer);
        });
    }

    /** The outside IP services, each answering this machine's city in its own format. */
    private static void ipServices(Map<String, StubServer.Handler> routes) {
        // Unlike the public service, which looks up the address it is given or else the caller's,
        // this stub ignores the request and always answers code 0 with only the one city of
        // user_ip_city.json, read again on each call.
        routes.put("/outside/ip.taobao.com/service/getIpInfo.php", request -> {
            JsonObject data = new JsonObject();
            data.addProperty("city", city());
            JsonObject answer = new JsonObject();
            answer.addProperty("code", 0);
            answer.add("data", data);
            return answer.toString();
        });
        routes.put("/outside/ip.ws.126.net/ipquery", request ->
                "var lo=\"\", lc=\"\";\nvar localAddress={\"city\":\"" + city() + "市\", \"province\":\"\"}");
        routes.put("/outside/pv.sohu.com/cityjson", request ->
                "var returnCitySN = {\"cip\": \"127.0.0.1\", \"cname\": \"" + city() + "市\"};");
        // Unlike the public service, which refuses a request without a valid key and also answers
        // province, adcode and rectangle, this stub needs no key and answers status "1" with the
        // fixed city alone.
        routes.put("/outside/restapi.amap.com/v3/ip", request ->
                "{\"status\":\"1\",\"city\":\"" + city() + "市\"}");
    }

    private static String city() throws IOException {
        return JsonParser.parseString(StubServer.data("user_ip_city.json")).getAsJsonObject().get("city").getAsString();
    }

    private static JsonObject whiteList() throws IOException {
        return JsonParser.parseString(StubServer.data("user_white_list.json")).getAsJsonObject();
    }

    /** The user with this mobile (or guest id), made on first use. */
    static User user(String mobile) {
        return USERS.computeIfAbsent(mobile, m -> {
            User user = new User();
            user.mem_id = String.valueOf(10000 + USERS.size());
            user.mobile = m;
            user.nickname = "Player " + m.substring(Math.max(0, m.length() - 4));
            return user;
        });
    }

    private static User byToken(String token) {
        for (User user : USERS.values()) {
            if (!token.isEmpty() && token.equals(user.user_token)) {
                return user;
            }
        }
        return null;
    }

    private static User byAgent(String agentUserId) {
        for (User user : USERS.values()) {
            if (!agentUserId.isEmpty() && agentUserId.equals(user.agentUserId)) {
                return user;
            }
        }
        return null;
    }

    private static String sha1(String text) {
        try {
            return String.format("%040x", new BigInteger(1, MessageDigest.getInstance("SHA-1").digest(text.getBytes("UTF-8"))));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String newId(String prefix) {
        return prefix + UUID.randomUUID().toString().replace("-", "").substring(0, 16);
    }

    private static JsonObject query(StubServer.Request request) {
        String data = request.param("data");
        return data == null ? new JsonObject() : JsonParser.parseString(data).getAsJsonObject();
    }

    private static JsonObject body(StubServer.Request request) {
        String text = request.bodyText();
        return text.isEmpty() ? new JsonObject() : JsonParser.parseString(text).getAsJsonObject();
    }

    private static String str(JsonObject json, String name) {
        JsonElement value = json.get(name);
        return value == null || value.isJsonNull() ? "" : value.getAsString();
    }


}
