// Part of the tracking-server stand-in: geofences and POIs (writes), the POI icons and tasks (issues 11, 12).
// Geofences and POIs are kept in data's "geofences" and "pois" (the map area's seed, read by getGeofences and
// getUserPois) in the form those calls send them; the icons, tasks, priorities and statuses come from places.json.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import server.TrackingServer.Handler;
import server.TrackingServer.Reply;
import server.TrackingServer.Request;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

final class PlacesApi {
    private PlacesApi() {}

    static final int TASKS_PER_PAGE = 10;

    /** The task fields that addTask and editTask take (the form's fields under their API names). */
    static final String[] TASK_FIELDS = {"device_id", "title", "priority", "invoice_number", "comment",
            "pickup_address", "pickup_address_lat", "pickup_address_lng", "pickup_time_from", "pickup_time_to",
            "delivery_address", "delivery_address_lat", "delivery_address_lng", "delivery_time_from", "delivery_time_to"};

    static void register(Map<String, Handler> handlers, JsonObject data) {
        TrackingServer.seed(data, "/places.json");

        // ---- geofences ----
        handlers.put("addGeofence", (request, stored) -> {
            Reply invalid = require(request, "name", "polygon_color", "coordinates");
            if (invalid != null) return invalid;
            JsonObject geofence = new JsonObject();
            geofence.addProperty("id", nextId(array(stored, "geofences")));
            geofence.addProperty("user_id", 1);
            geofence.add("group_id", null);
            geofence.addProperty("active", 1);
            geofence.add("radius", null);
            geofence.addProperty("created_at", now());
            writeGeofence(geofence, request);
            array(stored, "geofences").add(geofence);
            JsonObject body = new JsonObject();
            body.addProperty("id", geofence.get("id").getAsInt());
            return Reply.ok(body);
        });
        handlers.put("updateGeofence", (request, stored) -> {
            JsonObject geofence = find(array(stored, "geofences"), request.get("geofence_id"));
            if (geofence == null) return Reply.error(404, "Geofence not found");
            Reply invalid = require(request, "name", "polygon_color", "coordinates");
            if (invalid != null) return invalid;
            writeGeofence(geofence, request);
            return Reply.ok();
        });
        handlers.put("deleteGeofence", (request, stored) ->
                remove(array(stored, "geofences"), request.get("geofence_id")) ? Reply.ok() : Reply.error(404, "Geofence not found"));
        // The app sends only the id: the call switches the geofence to the other state.
        handlers.put("changeGeofenceActiveStatus", (request, stored) -> {
            JsonObject geofence = find(array(stored, "geofences"), request.get("geofence_id"));
            if (geofence == null) return Reply.error(404, "Geofence not found");
            geofence.addProperty("active", flag(geofence.get("active")) ? 0 : 1);
            return Reply.ok();
        });

        // ---- points of interest ----
        // The icons' URLs are kept relative to the server root (as getUserPois keeps them); the app loads them as
        // they come, so they are made absolute with the address the app called.
        handlers.put("getAllIcons", (request, stored) -> {
            JsonArray icons = array(stored, "poi_icons").deepCopy();
            for (JsonElement icon : icons) {
                String url = icon.getAsJsonObject().get("url").getAsString();
                if (request.host != null && !url.startsWith("http")) icon.getAsJsonObject().addProperty("url", "http://" + request.host + "/" + url);
            }
            JsonObject body = new JsonObject();
            body.add("items", icons);
            return Reply.ok(body);
        });
        handlers.put("createNewPoi", (request, stored) -> {
            Reply invalid = require(request, "name", "map_icon_id", "coordinates");
            if (invalid != null) return invalid;
            JsonObject poi = new JsonObject();
            poi.addProperty("id", nextId(array(stored, "pois")));
            poi.addProperty("user_id", 1);
            poi.addProperty("active", 1);
            poi.addProperty("created_at", now());
            Reply wrong = writePoi(poi, request, stored);
            if (wrong != null) return wrong;
            array(stored, "pois").add(poi);
            JsonObject body = new JsonObject();
            body.addProperty("id", poi.get("id").getAsInt());
            return Reply.ok(body);
        });
        handlers.put("updatePoi", (request, stored) -> {
            JsonObject poi = find(array(stored, "pois"), request.get("poi_id"));
            if (poi == null) return Reply.error(404, "Point of interest not found");
            Reply invalid = require(request, "name", "map_icon_id", "coordinates");
            if (invalid != null) return invalid;
            Reply wrong = writePoi(poi, request, stored);
            return wrong != null ? wrong : Reply.ok();
        });
        handlers.put("deletePoi", (request, stored) ->
                remove(array(stored, "pois"), request.get("poi_id")) ? Reply.ok() : Reply.error(404, "Point of interest not found"));
        handlers.put("changePoiActiveStatus", (request, stored) -> {
            JsonObject poi = find(array(stored, "pois"), request.get("poi_id"));
            if (poi == null) return Reply.error(404, "Point of interest not found");
            String active = String.valueOf(request.get("active"));
            poi.addProperty("active", active.equals("true") || active.equals("1") ? 1 : 0);
            return Reply.ok();
        });

        // ---- tasks ----
        handlers.put("getTasks", (request, stored) -> {
            String title = lower(request.get("title"));
            String invoice = lower(request.get("invoice_number"));
            List<JsonObject> found = new ArrayList<>();
            JsonArray tasks = array(stored, "tasks");
            // Newest first, so that a task just added is on the first page.
            for (int i = tasks.size() - 1; i >= 0; i--) {
                JsonObject task = tasks.get(i).getAsJsonObject();
                if (title != null && !text(task, "title").toLowerCase(Locale.ROOT).contains(title)) continue;
                if (invoice != null && !text(task, "invoice_number").toLowerCase(Locale.ROOT).contains(invoice)) continue;
                found.add(task);
            }
            int lastPage = Math.max(1, (found.size() + TASKS_PER_PAGE - 1) / TASKS_PER_PAGE);
            int page = Math.max(1, request.getInt("page", 1));
            JsonArray items = new JsonArray();
            for (int i = (page - 1) * TASKS_PER_PAGE; i < Math.min(found.size(), page * TASKS_PER_PAGE); i++) {
                items.add(found.get(i).deepCopy());
            }
            JsonObject paginator = new JsonObject();
            paginator.addProperty("current_page", page);
            paginator.addProperty("last_page", lastPage);
            paginator.addProperty("per_page", TASKS_PER_PAGE);
            paginator.addProperty("total", found.size());
            paginator.add("data", items);
            JsonObject body = new JsonObject();
            body.add("items", paginator);
            return Reply.ok(body);
        });
        handlers.put("getTaskPriorities", (request, stored) -> {
            JsonObject body = new JsonObject();
            body.add("items", array(stored, "task_priorities").deepCopy());
            return Reply.ok(body);
        });
        handlers.put("getTasksStatuses", (request, stored) -> {
            JsonObject body = new JsonObject();
            body.add("items", array(stored, "task_statuses").deepCopy());
            return Reply.ok(body);
        });
        // addTask and editTask answer the task as stored (the app reads the body as the task itself).
        handlers.put("addTask", (request, stored) -> {
            Reply invalid = require(request, "device_id", "title", "pickup_address", "delivery_address");
            if (invalid != null) return invalid;
            if (!deviceExists(stored, request.get("device_id"))) return fieldError("device_id", "Device not found");
            JsonObject task = new JsonObject();
            task.addProperty("id", nextId(array(stored, "tasks")));
            task.addProperty("status", 1);
            task.addProperty("created_at", now());
            writeTask(task, request);
            array(stored, "tasks").add(task);
            return Reply.ok(task.deepCopy());
        });
        handlers.put("editTask", (request, stored) -> {
            JsonObject task = find(array(stored, "tasks"), request.get("task_id"));
            if (task == null) return Reply.error(404, "Task not found");
            if (request.get("device_id") != null && !deviceExists(stored, request.get("device_id"))) {
                return fieldError("device_id", "Device not found");
            }
            writeTask(task, request);
            return Reply.ok(task.deepCopy());
        });
        handlers.put("deleteTask", (request, stored) ->
                remove(array(stored, "tasks"), request.get("task_id")) ? Reply.ok() : Reply.error(404, "Task not found"));
    }

    private static void writeGeofence(JsonObject geofence, Request request) {
        geofence.addProperty("name", request.get("name"));
        geofence.addProperty("polygon_color", request.get("polygon_color"));
        geofence.addProperty("type", request.get("type") != null ? request.get("type") : "polygon");
        // Kept as the JSON text the app sends ([{"lat":..,"lng":..},...]), as getGeofences gives it.
        geofence.addProperty("coordinates", request.get("coordinates"));
        geofence.addProperty("updated_at", now());
    }

    private static Reply writePoi(JsonObject poi, Request request, JsonObject stored) {
        JsonObject icon = find(array(stored, "poi_icons"), request.get("map_icon_id"));
        if (icon == null) return fieldError("map_icon_id", "Unknown icon");
        poi.addProperty("map_icon_id", icon.get("id").getAsInt());
        poi.addProperty("name", request.get("name"));
        poi.addProperty("description", request.get("description") != null ? request.get("description") : "");
        // Kept as the JSON text the app sends ({"lat":..,"lng":..}), as getUserPois gives it.
        poi.addProperty("coordinates", request.get("coordinates"));
        poi.add("map_icon", icon.deepCopy());
        poi.addProperty("updated_at", now());
        return null;
    }

    private static void writeTask(JsonObject task, Request request) {
        for (String field : TASK_FIELDS) {
            String value = request.get(field);
            if (value == null) continue;
            if (field.equals("device_id") || field.equals("priority")) {
                try {
                    task.addProperty(field, Integer.parseInt(value));
                    continue;
                } catch (NumberFormatException ignored) {
                    // kept as text
                }
            }
            task.addProperty(field, value);
        }
        task.addProperty("updated_at", now());
    }

    /** Whether the device is one of the user's (data's "groups", as getDevices gives them). */
    private static boolean deviceExists(JsonObject stored, String id) {
        for (JsonElement group : array(stored, "groups")) {
            JsonArray items = group.getAsJsonObject().getAsJsonArray("items");
            if (items != null && find(items, id) != null) return true;
        }
        return false;
    }

    private static Reply require(Request request, String... fields) {
        for (String field : fields) {
            String value = request.get(field);
            if (value == null || value.trim().isEmpty()) return fieldError(field, "The " + field.replace('_', ' ') + " field is required.");
        }
        return null;
    }

    private static Reply fieldError(String field, String message) {
        JsonObject body = new JsonObject();
        body.addProperty("status", 0);
        body.addProperty("message", message);
        JsonObject errors = new JsonObject();
        JsonArray list = new JsonArray();
        list.add(message);
        errors.add(field, list);
        body.add("errors", errors);
        return new Reply(422, body);
    }

    static JsonArray array(JsonObject stored, String key) {
        if (!stored.has(key) || !stored.get(key).isJsonArray()) stored.add(key, new JsonArray());
        return stored.getAsJsonArray(key);
    }

    static JsonObject find(JsonArray list, String id) {
        if (id == null) return null;
        for (JsonElement element : list) {
            JsonObject item = element.getAsJsonObject();
            if (item.has("id") && !item.get("id").isJsonNull() && sameId(item.get("id").getAsString(), id)) return item;
        }
        return null;
    }

    private static boolean sameId(String a, String b) {
        try {
            return Double.parseDouble(a) == Double.parseDouble(b);
        } catch (NumberFormatException e) {
            return a.equals(b);
        }
    }

    private static boolean remove(JsonArray list, String id) {
        JsonObject item = find(list, id);
        return item != null && list.remove(item);
    }

    static int nextId(JsonArray list) {
        int max = 0;
        for (JsonElement element : list) {
            JsonElement id = element.getAsJsonObject().get("id");
            if (id != null && !id.isJsonNull()) max = Math.max(max, (int) id.getAsDouble());
        }
        return max + 1;
    }

    private static boolean flag(JsonElement value) {
        if (value == null || value.isJsonNull()) return false;
        String text = value.getAsString();
        return text.equals("1") || text.equals("true");
    }

    private static String text(JsonObject item, String key) {
        JsonElement value = item.get(key);
        return value == null || value.isJsonNull() ? "" : value.getAsString();
    }

    private static String lower(String value) {
        return value == null || value.isEmpty() ? null : value.toLowerCase(Locale.ROOT);
    }

    private static String now() {
        return LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
    }
}
