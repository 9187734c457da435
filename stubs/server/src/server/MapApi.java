// Part of the tracking-server stand-in: the main map: groups and devices, latest positions, geofences, POIs, device events (issue 4).
// Keeps the device groups in data's "groups" (as getDevices answers them), the geofences in "geofences", the POIs in
// "pois" and the user's events in "events"; "map_tracks" holds, per moving device, the short loop of points that
// getDevicesLatest moves it along, one point a call; "map_edited" holds the ids of devices edited since its last call.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import server.TrackingServer.Handler;
import server.TrackingServer.Reply;

import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import static server.DevicesApi.findDevice;
import static server.PlacesApi.array;

final class MapApi {
    private MapApi() {}

    /** Events per page of getDeviceEvents. */
    static final int EVENTS_PER_PAGE = 10;

    static void register(Map<String, Handler> handlers, JsonObject data) {
        TrackingServer.seed(data, "/map.json");

        handlers.put("getDevices", (request, stored) -> new Reply(200, array(stored, "groups").deepCopy()));

        // Each call moves every device that has a track one point further and answers the devices that moved, and
        // those edited since the last call, in the update form (sensors, services and tail as JSON text).
        handlers.put("getDevicesLatest", (request, stored) -> {
            JsonArray items = new JsonArray();
            Set<Integer> answered = new HashSet<>();
            for (JsonElement element : array(stored, "map_tracks")) {
                JsonObject track = element.getAsJsonObject();
                JsonObject device = findDevice(stored, track.get("device_id").getAsInt());
                if (device == null) continue;
                move(device, track);
                items.add(update(device));
                answered.add(track.get("device_id").getAsInt());
            }
            for (JsonElement id : array(stored, "map_edited")) {
                JsonObject device = findDevice(stored, id.getAsInt());
                if (device != null && answered.add(id.getAsInt())) items.add(update(device));
            }
            stored.add("map_edited", new JsonArray());
            JsonObject body = new JsonObject();
            body.add("items", items);
            body.addProperty("time", LocalDateTime.now().toEpochSecond(ZoneOffset.UTC));
            return Reply.ok(body);
        });

        handlers.put("getGeofences", (request, stored) -> {
            JsonObject items = new JsonObject();
            items.add("geofences", array(stored, "geofences").deepCopy());
            JsonObject body = new JsonObject();
            body.add("items", items);
            return Reply.ok(body);
        });

        // The icons' URLs are kept relative to the server root; the app loads them as they come, so they are made
        // absolute with the address the app called.
        handlers.put("getUserPois", (request, stored) -> {
            JsonArray pois = array(stored, "pois").deepCopy();
            for (JsonElement element : pois) {
                JsonObject icon = element.getAsJsonObject().getAsJsonObject("map_icon");
                if (icon == null || !icon.has("url") || request.host == null) continue;
                String url = icon.get("url").getAsString();
                if (!url.startsWith("http")) icon.addProperty("url", "http://" + request.host + "/" + url);
            }
            JsonObject items = new JsonObject();
            items.add("mapIcons", pois);
            JsonObject body = new JsonObject();
            body.add("items", items);
            return Reply.ok(body);
        });

        // Pages count from 0 (the app asks for page 0 first, then 1, 2, ... up to last_page).
        handlers.put("getDeviceEvents", (request, stored) -> {
            int deviceId = request.getInt("device_id", 0);
            List<JsonObject> found = new ArrayList<>();
            JsonArray events = array(stored, "events");
            // Newest first.
            for (int i = events.size() - 1; i >= 0; i--) {
                JsonObject event = events.get(i).getAsJsonObject();
                if (event.has("device_id") && event.get("device_id").getAsInt() == deviceId) found.add(event);
            }
            int page = Math.max(0, request.getInt("page", 0));
            JsonArray pageItems = new JsonArray();
            for (int i = page * EVENTS_PER_PAGE; i < Math.min(found.size(), (page + 1) * EVENTS_PER_PAGE); i++) {
                pageItems.add(found.get(i).deepCopy());
            }
            JsonObject items = new JsonObject();
            items.addProperty("current_page", page);
            items.addProperty("last_page", Math.max(0, (found.size() + EVENTS_PER_PAGE - 1) / EVENTS_PER_PAGE - 1));
            items.addProperty("per_page", EVENTS_PER_PAGE);
            items.addProperty("total", found.size());
            items.add("data", pageItems);
            JsonObject body = new JsonObject();
            body.add("items", items);
            return Reply.ok(body);
        });
    }

    /** Puts the device on the next point of its track: course, speed and time follow; the old position joins the tail. */
    private static void move(JsonObject device, JsonObject track) {
        JsonArray points = track.getAsJsonArray("points");
        int at = (track.get("at").getAsInt() + 1) % points.size();
        track.addProperty("at", at);
        double lat = points.get(at).getAsJsonArray().get(0).getAsDouble();
        double lng = points.get(at).getAsJsonArray().get(1).getAsDouble();
        double oldLat = device.get("lat").getAsDouble();
        double oldLng = device.get("lng").getAsDouble();

        JsonArray tail = device.has("tail") && device.get("tail").isJsonArray() ? device.getAsJsonArray("tail") : new JsonArray();
        JsonObject last = new JsonObject();
        last.addProperty("lat", String.format(java.util.Locale.US, "%.5f", oldLat));
        last.addProperty("lng", String.format(java.util.Locale.US, "%.5f", oldLng));
        tail.add(last);
        JsonObject deviceData = device.getAsJsonObject("device_data");
        int length = deviceData != null && deviceData.has("tail_length") && !deviceData.get("tail_length").isJsonNull()
                ? deviceData.get("tail_length").getAsInt() : 5;
        while (tail.size() > Math.max(length, 1)) tail.remove(0);
        device.add("tail", tail);

        double course = Math.toDegrees(Math.atan2((lng - oldLng) * Math.cos(Math.toRadians(lat)), lat - oldLat));
        device.addProperty("lat", lat);
        device.addProperty("lng", lng);
        device.addProperty("course", String.valueOf((int) Math.round((course + 360) % 360)));
        device.addProperty("speed", track.get("speed").getAsInt());
        device.addProperty("online", "online");
        device.addProperty("stop_duration", "0s");
        LocalDateTime now = LocalDateTime.now();
        device.addProperty("time", now.format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")));
        device.addProperty("timestamp", now.toEpochSecond(ZoneOffset.UTC));
    }

    /** The device as getDevicesLatest gives it: numbers as numbers, the lists as JSON text. */
    private static JsonObject update(JsonObject device) {
        JsonObject item = device.deepCopy();
        item.addProperty("course", (int) Double.parseDouble(device.get("course").getAsString()));
        for (String list : new String[]{"sensors", "services", "tail"}) {
            item.addProperty(list, device.has(list) ? device.get(list).toString() : "[]");
        }
        JsonObject deviceData = device.getAsJsonObject("device_data");
        if (deviceData != null) {
            if (deviceData.has("icon_type")) item.add("icon_type", deviceData.get("icon_type"));
            if (deviceData.has("icon")) item.add("icon", deviceData.get("icon"));
        }
        return item;
    }

}
