// Part of the tracking-server stand-in: history and history messages (issue 8).
// history.json holds the device tracks ("history_tracks"); each point gives its age in minutes before the
// server started ("minutes_ago"), which register() turns into a time, so a fresh server always holds the
// tracks of the last hours. Both calls take device_id, from_date, from_time, to_date and to_time and answer
// from the points inside that period (minutes included).
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import server.TrackingServer.Handler;
import server.TrackingServer.Reply;
import server.TrackingServer.Request;

import java.time.Duration;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import static server.DevicesApi.findDevice;

final class HistoryApi {
    private HistoryApi() {}

    /** Messages per page of getDeviceHistoryMessages. */
    static final int PER_PAGE = 20;
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    private static final int DRIVE = 1;
    private static final int STOP = 2;

    static void register(Map<String, Handler> handlers, JsonObject data) {
        TrackingServer.seed(data, "/history.json");
        LocalDateTime start = LocalDateTime.now().withSecond(0).withNano(0);
        for (JsonElement track : data.getAsJsonArray("history_tracks")) {
            for (JsonElement point : track.getAsJsonObject().getAsJsonArray("points")) {
                JsonObject p = point.getAsJsonObject();
                if (!p.has("time")) p.addProperty("time", start.minusMinutes(p.get("minutes_ago").getAsLong()).format(TIME));
            }
        }
        handlers.put("getDeviceHistory", HistoryApi::history);
        handlers.put("getDeviceHistoryMessages", HistoryApi::messages);
    }

    /** The track split into drive and stop segments, with the period's summary. */
    private static Reply history(Request request, JsonObject data) {
        int deviceId = request.getInt("device_id", 0);
        JsonObject device = findDevice(data, deviceId);
        if (device == null) return Reply.error(404, "Device not found");
        JsonObject track = track(data, deviceId);
        List<JsonObject> points = period(track, request);

        JsonArray items = new JsonArray();
        JsonObject segment = null;
        JsonObject previous = null;
        double distance = 0, topSpeed = 0, fuelUsed = 0;
        long moveSeconds = 0, stopSeconds = 0;
        for (JsonObject point : points) {
            double speed = point.get("speed").getAsDouble();
            int status = speed > 0 ? DRIVE : STOP;
            double step = previous == null ? 0 : km(previous, point);
            if (segment == null || segment.get("status").getAsInt() != status) {
                segment = new JsonObject();
                segment.addProperty("status", status);
                segment.addProperty("raw_time", point.get("time").getAsString());
                segment.addProperty("show", point.get("time").getAsString());
                segment.addProperty("top_speed", 0);
                segment.add("items", new JsonArray());
                items.add(segment);
            }
            segment.getAsJsonArray("items").add(itemX(point, deviceId, track, step));
            segment.addProperty("top_speed", Math.max(segment.get("top_speed").getAsDouble(), speed));
            topSpeed = Math.max(topSpeed, speed);
            if (previous != null) {
                long seconds = Duration.between(time(previous), time(point)).getSeconds();
                if (status == DRIVE) moveSeconds += seconds; else stopSeconds += seconds;
                distance += step;
                if (point.has("fuel")) fuelUsed += Math.max(0, previous.get("fuel").getAsDouble() - point.get("fuel").getAsDouble());
            }
            previous = point;
        }

        JsonObject body = new JsonObject();
        body.add("items", items);
        body.add("sensors", track != null && track.has("sensors") ? track.get("sensors") : new JsonArray());
        body.add("device", device);
        JsonArray images = new JsonArray();
        for (JsonElement element : data.getAsJsonArray("history_images")) {
            JsonObject image = element.getAsJsonObject().deepCopy();
            if (request.host != null) image.addProperty("value", "http://" + request.host + "/" + image.get("value").getAsString());
            images.add(image);
        }
        body.add("images", images);
        body.add("item_class", data.get("history_classes"));
        body.addProperty("distance_sum", String.format(Locale.US, "%.2f km", distance));
        body.addProperty("top_speed", String.format(Locale.US, "%.0f kph", topSpeed));
        body.addProperty("move_duration", duration(moveSeconds));
        body.addProperty("stop_duration", duration(stopSeconds));
        body.addProperty("fuel_consumption", String.format(Locale.US, "%.1f l", fuelUsed));
        return Reply.ok(body);
    }

    /** The period's points as messages, newest first, one page of PER_PAGE at a time. */
    private static Reply messages(Request request, JsonObject data) {
        int deviceId = request.getInt("device_id", 0);
        if (findDevice(data, deviceId) == null) return Reply.error(404, "Device not found");
        JsonObject track = track(data, deviceId);
        List<JsonObject> points = period(track, request);
        List<JsonObject> rows = new ArrayList<>();
        for (int i = 0; i < points.size(); i++) {
            rows.add(message(points.get(i), i == 0 ? null : points.get(i - 1), deviceId, track));
        }
        Collections.reverse(rows);

        int total = rows.size();
        int lastPage = Math.max(1, (total + PER_PAGE - 1) / PER_PAGE);
        int page = request.getInt("page", 1);
        int from = Math.min(total, (page - 1) * PER_PAGE);
        int to = Math.min(total, page * PER_PAGE);
        JsonArray pageRows = new JsonArray();
        for (JsonObject row : rows.subList(from, to)) pageRows.add(row);

        JsonObject messages = new JsonObject();
        messages.addProperty("total", total);
        messages.addProperty("per_page", String.valueOf(PER_PAGE));
        messages.addProperty("current_page", page);
        messages.addProperty("last_page", lastPage);
        messages.addProperty("from", from + 1);
        messages.addProperty("to", to);
        messages.add("data", pageRows);
        JsonObject body = new JsonObject();
        body.add("messages", messages);
        body.add("sensors", new JsonArray());
        body.addProperty("limit", String.valueOf(PER_PAGE));
        body.addProperty("sorting", "desc");
        return Reply.ok(body);
    }

    private static JsonObject track(JsonObject data, int deviceId) {
        for (JsonElement track : data.getAsJsonArray("history_tracks")) {
            if (track.getAsJsonObject().get("device_id").getAsInt() == deviceId) return track.getAsJsonObject();
        }
        return null;
    }

    /** The track's points from "from_date from_time" to "to_date to_time", both minutes included, oldest first. */
    private static List<JsonObject> period(JsonObject track, Request request) {
        List<JsonObject> points = new ArrayList<>();
        if (track == null) return points;
        String from = request.get("from_date") + " " + request.get("from_time");
        String to = request.get("to_date") + " " + request.get("to_time");
        for (JsonElement element : track.getAsJsonArray("points")) {
            String minute = element.getAsJsonObject().get("time").getAsString().substring(0, 16);
            if (minute.compareTo(from) >= 0 && minute.compareTo(to) <= 0) points.add(element.getAsJsonObject());
        }
        points.sort((a, b) -> a.get("time").getAsString().compareTo(b.get("time").getAsString()));
        return points;
    }

    /** One point of a history segment. */
    private static JsonObject itemX(JsonObject point, int deviceId, JsonObject track, double step) {
        String time = point.get("time").getAsString();
        JsonObject item = new JsonObject();
        item.addProperty("id", String.valueOf(deviceId * 1000 + point.get("minutes_ago").getAsInt()));
        item.addProperty("device_id", String.valueOf(deviceId));
        item.addProperty("altitude", point.get("altitude").getAsDouble());
        item.addProperty("course", point.get("course").getAsString());
        item.addProperty("latitude", point.get("lat").getAsString());
        item.addProperty("longitude", point.get("lng").getAsString());
        item.addProperty("lat", point.get("lat").getAsString());
        item.addProperty("lng", point.get("lng").getAsString());
        item.addProperty("speed", point.get("speed").getAsDouble());
        item.addProperty("time", time);
        item.addProperty("device_time", time);
        item.addProperty("server_time", time);
        item.addProperty("raw_time", time);
        item.addProperty("valid", "1");
        item.addProperty("distance", Math.round(step * 1000) / 1000.0);
        item.addProperty("protocol", track.get("protocol").getAsString());
        item.add("other_arr", others(point));
        JsonArray sensors = new JsonArray();
        sensors.add(sensor("speed", point.get("speed").getAsDouble()));
        sensors.add(sensor("altitude", point.get("altitude").getAsDouble()));
        if (point.has("fuel")) sensors.add(sensor("fuel", point.get("fuel").getAsDouble()));
        item.add("sensors_data", sensors);
        item.add("power", JsonNull.INSTANCE);
        return item;
    }

    /** One row of the messages log. */
    private static JsonObject message(JsonObject point, JsonObject previous, int deviceId, JsonObject track) {
        String time = point.get("time").getAsString();
        JsonObject row = new JsonObject();
        row.addProperty("id", deviceId * 1000 + point.get("minutes_ago").getAsInt());
        row.addProperty("device_id", deviceId);
        row.addProperty("altitude", point.get("altitude").getAsDouble());
        row.addProperty("course", point.get("course").getAsDouble());
        row.addProperty("latitude", point.get("lat").getAsDouble());
        row.addProperty("longitude", point.get("lng").getAsDouble());
        row.addProperty("speed", point.get("speed").getAsInt());
        row.addProperty("time", time);
        row.addProperty("device_time", time);
        row.addProperty("server_time", time);
        row.addProperty("valid", 1);
        row.addProperty("distance", previous == null ? 0 : Math.round(km(previous, point) * 1000) / 1000.0);
        row.addProperty("protocol", track.get("protocol").getAsString());
        row.add("other_arr", others(point));
        row.add("power", JsonNull.INSTANCE);
        return row;
    }

    /** The point's other attributes as "name: value" lines. */
    private static JsonArray others(JsonObject point) {
        JsonArray lines = new JsonArray();
        lines.add("ignition: " + (point.get("speed").getAsDouble() > 0));
        if (point.has("sat")) lines.add("sat: " + point.get("sat").getAsInt());
        if (point.has("fuel")) lines.add("fuel: " + point.get("fuel").getAsDouble() + " l");
        return lines;
    }

    private static JsonObject sensor(String id, double value) {
        JsonObject sensor = new JsonObject();
        sensor.addProperty("id", id);
        sensor.addProperty("value", value);
        return sensor;
    }

    private static LocalDateTime time(JsonObject point) {
        return LocalDateTime.parse(point.get("time").getAsString(), TIME);
    }

    /** Great-circle distance between two points in km. */
    private static double km(JsonObject a, JsonObject b) {
        double lat1 = Math.toRadians(a.get("lat").getAsDouble()), lat2 = Math.toRadians(b.get("lat").getAsDouble());
        double dLat = lat2 - lat1, dLng = Math.toRadians(b.get("lng").getAsDouble() - a.get("lng").getAsDouble());
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(lat1) * Math.cos(lat2) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 6371 * 2 * Math.asin(Math.sqrt(h));
    }

    /** "1h 5min" or "12min". */
    private static String duration(long seconds) {
        long hours = seconds / 3600, minutes = seconds % 3600 / 60;
        return hours > 0 ? hours + "h " + minutes + "min" : minutes + "min";
    }
}
