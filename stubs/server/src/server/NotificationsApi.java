// Part of the tracking-server stand-in: the user's events (issue 13), from data's "events" (the map area seeds them).
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import server.TrackingServer.Handler;
import server.TrackingServer.Reply;

import java.util.Map;

final class NotificationsApi {
    private NotificationsApi() {}

    static void register(Map<String, Handler> handlers, JsonObject data) {
        // Newest first; pages count from 0 (the app asks for page 0 first, then 1, 2, ... up to last_page).
        handlers.put("fetchEvents", (request, stored) -> {
            JsonArray events = stored.has("events") ? stored.getAsJsonArray("events") : new JsonArray();
            int page = Math.max(0, request.getInt("page", 0));
            int per = MapApi.EVENTS_PER_PAGE;
            JsonArray pageItems = new JsonArray();
            for (int i = page * per; i < Math.min(events.size(), (page + 1) * per); i++) {
                pageItems.add(events.get(events.size() - 1 - i).deepCopy());
            }
            JsonObject items = new JsonObject();
            items.addProperty("current_page", page);
            items.addProperty("last_page", Math.max(0, (events.size() + per - 1) / per - 1));
            items.add("data", pageItems);
            JsonObject body = new JsonObject();
            body.add("items", items);
            return Reply.ok(body);
        });
    }
}
