// Part of the stand-in for the platform's server (not rebuilt), on 127.0.0.1: see README, Stand-ins.
package stubserver;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/** The stand-in server's statistics endpoint: keeps each reported event (its JSON) in memory. */
public class StatHandlers {
    /** Every event reported since the server started, oldest first. */
    public static final List<String> EVENTS = Collections.synchronizedList(new ArrayList<String>());

    static void register(Map<String, StubServer.Handler> routes) {
        routes.put("/api/statistic/report", request -> {
            EVENTS.add(request.bodyText());
            return "{\"code\":200,\"msg\":\"ok\",\"data\":{\"count\":" + EVENTS.size() + "}}";
        });
    }
}
