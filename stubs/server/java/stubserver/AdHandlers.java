// Part of the stand-in for the platform's server (not rebuilt), on 127.0.0.1: see README, Stand-ins.
package stubserver;

import java.io.IOException;
import java.util.Map;

/**
 * The platform server's ad endpoint: the app's ad policy (stubs/server/data/ad_policy.json, or
 * ad_policy_NAME.json with -Dpolicy=NAME), wrapped as {"code":200,"msg":"ok","data":policy}.
 */
public class AdHandlers {
    /** A policy (JSON) served instead of the data file, when set. */
    public static volatile String policy;

    static void register(Map<String, StubServer.Handler> routes) {
        routes.put("/api/ad/policy", request -> {
            String channel = request.param("channel_id");
            if (channel == null || channel.isEmpty()) {
                request.status = 400;
                return "{\"code\":400,\"msg\":\"channel_id missing\"}";
            }
            return "{\"code\":200,\"msg\":\"ok\",\"data\":" + current() + "}";
        });
    }

    private static String current() throws IOException {
        if (policy != null) return policy;
        String name = System.getProperty("policy");
        return StubServer.data(name == null || name.isEmpty() ? "ad_policy.json" : "ad_policy_" + name + ".json");
    }
}
