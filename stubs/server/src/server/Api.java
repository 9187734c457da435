// Part of the tracking-server stand-in: the calls other than login, by path name.
package server;

import com.google.gson.JsonObject;
import server.TrackingServer.Handler;
import server.TrackingServer.Reply;

import java.util.Map;

final class Api {
    private Api() {}

    static void register(Map<String, Handler> handlers) {
        handlers.put("updateFcmToken", (request, data) -> {
            request.user.addProperty("fcm_token", request.get("token"));
            return Reply.ok();
        });
    }

    /** Handlers for paths that carry an id after the name (e.g. images). */
    static Handler prefixed(Map<String, Handler> handlers, String name) {
        return null;
    }
}
