// Part of the tracking-server stand-in: devices and groups: switching a device, creating and updating groups, creating and editing devices, the edit data (issues 5, 6).
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import server.TrackingServer.Handler;
import server.TrackingServer.Reply;
import server.TrackingServer.Request;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

final class DevicesApi {
    private DevicesApi() {}

    /** Form fields that the device keeps in its "device_data" as numbers, and as text. */
    private static final String[] NUMBER_FIELDS = {"icon_id", "fuel_measurement_id", "tail_length", "min_moving_speed",
            "min_fuel_fillings", "min_fuel_thefts", "group_id", "timezone_id"};
    private static final String[] TEXT_FIELDS = {"name", "imei", "tail_color", "fuel_quantity", "fuel_price", "sim_number",
            "vin", "device_model", "plate_number", "registration_number", "object_owner", "additional_notes"};
    /** Form field of an arrow colour -> key in the device's "icon_colors". */
    private static final String[][] COLOUR_FIELDS = {{"icon_moving", "moving"}, {"icon_stopped", "stopped"},
            {"icon_offline", "offline"}, {"icon_engine", "engine"}};

    static void register(Map<String, Handler> handlers, JsonObject data) {
        TrackingServer.seed(data, "/devices.json");

        handlers.put("changeDeviceActiveStatus", (request, stored) -> {
            JsonObject device = findDevice(stored, request.getInt("device_id", 0));
            if (device == null) return Reply.error(404, "Device not found");
            String active = String.valueOf(request.get("active"));
            child(device, "device_data").addProperty("active", active.equals("true") || active.equals("1") ? 1 : 0);
            return Reply.ok();
        });

        // The lists of the add/edit form: the stored catalogue plus the user's groups as they are now.
        handlers.put("editCreateDeviceData", (request, stored) -> {
            JsonObject body = stored.getAsJsonObject("device_edit_data").deepCopy();
            JsonArray groups = new JsonArray();
            for (JsonElement element : groups(stored)) {
                JsonObject group = element.getAsJsonObject();
                if (group.get("id").getAsInt() == 0) continue;
                JsonObject entry = new JsonObject();
                entry.add("id", group.get("id"));
                entry.add("title", group.get("title"));
                groups.add(entry);
            }
            body.add("device_groups", groups);
            JsonObject device = findDevice(stored, request.getInt("device_id", 0));
            body.add("timezone_id", device == null ? JsonNull.INSTANCE : child(device, "device_data").get("timezone_id"));
            return Reply.ok(body);
        });

        handlers.put("createDevice", (request, stored) -> {
            Reply invalid = validate(request, stored, 0);
            if (invalid != null) return invalid;
            int id = 1;
            for (JsonElement group : groups(stored)) {
                for (JsonElement item : group.getAsJsonObject().getAsJsonArray("items")) {
                    id = Math.max(id, item.getAsJsonObject().get("id").getAsInt() + 1);
                }
            }
            JsonObject device = new JsonObject();
            device.addProperty("id", id);
            device.addProperty("online", "offline");
            device.addProperty("time", "Not connected");
            device.addProperty("timestamp", 0);
            device.addProperty("speed", 0);
            device.addProperty("lat", 0.0);
            device.addProperty("lng", 0.0);
            device.addProperty("course", "0");
            device.addProperty("altitude", 0);
            device.addProperty("address", "-");
            device.addProperty("stop_duration", "0s");
            device.addProperty("icon_color", "red");
            device.addProperty("engine_status", "off");
            device.addProperty("unit_of_distance", "km");
            device.addProperty("distance_unit_hour", "kph");
            device.addProperty("unit_of_altitude", "m");
            device.addProperty("unit_of_capacity", "l");
            JsonObject deviceData = new JsonObject();
            deviceData.addProperty("id", id);
            deviceData.addProperty("active", 1);
            deviceData.addProperty("tail_color", "#33cc33");
            deviceData.addProperty("tail_length", 5);
            device.add("device_data", deviceData);
            JsonObject colours = new JsonObject();
            colours.addProperty("moving", "green");
            colours.addProperty("stopped", "yellow");
            colours.addProperty("offline", "red");
            colours.addProperty("engine", "blue");
            device.add("icon_colors", colours);
            device.add("sensors", new JsonArray());
            device.add("services", new JsonArray());
            device.add("tail", new JsonArray());
            apply(request, stored, device);
            JsonObject body = new JsonObject();
            body.addProperty("id", id);
            return Reply.ok(body);
        });

        handlers.put("editDevice", (request, stored) -> {
            int id = request.getInt("device_id", 0);
            JsonObject device = findDevice(stored, id);
            if (device == null) return Reply.error(404, "Device not found");
            Reply invalid = validate(request, stored, id);
            if (invalid != null) return invalid;
            apply(request, stored, device);
            PlacesApi.array(stored, "map_edited").add(id);
            return Reply.ok();
        });

        handlers.put("createGroup", (request, stored) -> {
            String title = request.get("title");
            if (title == null || title.trim().isEmpty()) return Reply.error(422, "The title field is required.");
            int id = 1;
            for (JsonElement group : groups(stored)) id = Math.max(id, group.getAsJsonObject().get("id").getAsInt() + 1);
            JsonObject group = new JsonObject();
            group.addProperty("id", id);
            group.addProperty("title", title.trim());
            group.add("items", new JsonArray());
            groups(stored).add(group);
            for (String deviceId : request.list("device_ids")) moveDevice(stored, Integer.parseInt(deviceId), id);
            JsonObject body = new JsonObject();
            body.addProperty("id", id);
            return Reply.ok(body);
        });

        // The group holds exactly the given devices afterwards; those it loses go to the ungrouped group (id 0).
        handlers.put("updateGroup", (request, stored) -> {
            int id = request.getInt("group_id", -1);
            JsonObject group = findGroup(stored, id);
            if (group == null) return Reply.error(404, "Group not found");
            String title = request.get("title");
            if (title == null || title.trim().isEmpty()) return Reply.error(422, "The title field is required.");
            group.addProperty("title", title.trim());
            Set<Integer> members = new HashSet<>();
            for (String deviceId : request.list("device_ids")) members.add(Integer.parseInt(deviceId));
            for (JsonElement item : group.getAsJsonArray("items").deepCopy()) {
                int deviceId = item.getAsJsonObject().get("id").getAsInt();
                if (!members.contains(deviceId)) moveDevice(stored, deviceId, 0);
            }
            for (int deviceId : members) moveDevice(stored, deviceId, id);
            return Reply.ok();
        });
    }

    /** Name and IMEI are required, and an IMEI belongs to one device only. */
    private static Reply validate(Request request, JsonObject data, int deviceId) {
        JsonObject errors = new JsonObject();
        String imei = value(request, "imei");
        if (value(request, "name").trim().isEmpty()) errors.add("name", single("The name field is required."));
        if (imei.trim().isEmpty()) {
            errors.add("imei", single("The imei field is required."));
        } else {
            for (JsonElement group : groups(data)) {
                for (JsonElement item : group.getAsJsonObject().getAsJsonArray("items")) {
                    JsonObject device = item.getAsJsonObject();
                    JsonElement other = child(device, "device_data").get("imei");
                    if (device.get("id").getAsInt() != deviceId && other != null && !other.isJsonNull()
                            && other.getAsString().equals(imei.trim())) {
                        errors.add("imei", single("The imei has already been taken."));
                    }
                }
            }
        }
        if (errors.size() == 0) return null;
        JsonObject body = new JsonObject();
        body.addProperty("status", 0);
        body.addProperty("message", "The given data was invalid.");
        body.add("errors", errors);
        return new Reply(422, body);
    }

    /** Writes the add/edit form's fields into the device (and moves it to the group it names). */
    private static void apply(Request request, JsonObject data, JsonObject device) {
        JsonObject deviceData = child(device, "device_data");
        for (String field : TEXT_FIELDS) {
            String text = value(request, field).trim();
            // An empty tail colour keeps the one the device has (the map draws the tail with it).
            if (field.equals("tail_color") && text.isEmpty()) continue;
            deviceData.addProperty(field, text);
        }
        device.addProperty("name", value(request, "name").trim());
        for (String field : NUMBER_FIELDS) {
            if (!field.equals("group_id")) deviceData.addProperty(field, number(request, field));
        }
        String expiration = value(request, "expiration_date").trim();
        deviceData.add("expiration_date", expiration.isEmpty() ? JsonNull.INSTANCE : new com.google.gson.JsonPrimitive(expiration));
        JsonObject colours = child(device, "icon_colors");
        for (String[] pair : COLOUR_FIELDS) {
            String colour = value(request, pair[0]).trim();
            if (!colour.isEmpty()) colours.addProperty(pair[1], colour);
        }
        // The icon: id 0 is the arrow; otherwise the icon of that id in the catalogue ("icon" or "rotating").
        int iconId = number(request, "icon_id");
        String type = value(request, "device_icons_type").trim();
        if (type.isEmpty()) type = iconId == 0 ? "arrow" : "icon";
        deviceData.addProperty("icon_type", type);
        deviceData.add("icon", JsonNull.INSTANCE);
        JsonObject grouped = data.getAsJsonObject("device_edit_data").getAsJsonObject("device_icons_grouped");
        for (String kind : new String[]{"icon", "rotating"}) {
            for (JsonElement icon : grouped.getAsJsonArray(kind)) {
                if (icon.getAsJsonObject().get("id").getAsInt() == iconId) deviceData.add("icon", icon.deepCopy());
            }
        }
        int groupId = number(request, "group_id");
        if (findGroup(data, groupId) == null && groupId != 0) groupId = 0;
        if (findDevice(data, device.get("id").getAsInt()) == null) {
            deviceData.addProperty("group_id", groupId);
            group(data, groupId).getAsJsonArray("items").add(device);
        } else {
            moveDevice(data, device.get("id").getAsInt(), groupId);
        }
    }

    /** Takes the device out of its group and puts it at the end of the group with the given id. */
    private static void moveDevice(JsonObject data, int deviceId, int groupId) {
        JsonObject device = null;
        for (JsonElement element : groups(data)) {
            JsonArray items = element.getAsJsonObject().getAsJsonArray("items");
            for (int i = 0; i < items.size(); i++) {
                if (items.get(i).getAsJsonObject().get("id").getAsInt() == deviceId) {
                    if (element.getAsJsonObject().get("id").getAsInt() == groupId) return;
                    device = items.remove(i).getAsJsonObject();
                    break;
                }
            }
        }
        if (device == null) return;
        child(device, "device_data").addProperty("group_id", groupId);
        group(data, groupId).getAsJsonArray("items").add(device);
    }

    /** The group with that id; the ungrouped group (id 0) is made when first needed. */
    private static JsonObject group(JsonObject data, int id) {
        JsonObject group = findGroup(data, id);
        if (group != null) return group;
        group = new JsonObject();
        group.addProperty("id", id);
        group.addProperty("title", "Ungrouped");
        group.add("items", new JsonArray());
        groups(data).add(group);
        return group;
    }

    private static JsonObject findGroup(JsonObject data, int id) {
        for (JsonElement group : groups(data)) {
            if (group.getAsJsonObject().get("id").getAsInt() == id) return group.getAsJsonObject();
        }
        return null;
    }

    static JsonObject findDevice(JsonObject data, int id) {
        for (JsonElement group : groups(data)) {
            for (JsonElement item : group.getAsJsonObject().getAsJsonArray("items")) {
                if (item.getAsJsonObject().get("id").getAsInt() == id) return item.getAsJsonObject();
            }
        }
        return null;
    }

    /** The device's object under that key ("device_data", "icon_colors"), made when the device has none. */
    private static JsonObject child(JsonObject device, String key) {
        if (!device.has(key) || !device.get(key).isJsonObject()) device.add(key, new JsonObject());
        return device.getAsJsonObject(key);
    }

    private static JsonArray groups(JsonObject data) {
        if (!data.has("groups")) data.add("groups", new JsonArray());
        return data.getAsJsonArray("groups");
    }

    /** A field of the form (createDevice sends a JSON body, editDevice form fields); "" when absent. */
    private static String value(Request request, String key) {
        if (request.json != null) {
            JsonElement element = request.json.get(key);
            return element == null || element.isJsonNull() ? "" : element.getAsString();
        }
        String value = request.get(key);
        return value == null ? "" : value;
    }

    private static int number(Request request, String key) {
        try {
            return (int) Double.parseDouble(value(request, key).trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static JsonArray single(String message) {
        JsonArray array = new JsonArray();
        array.add(message);
        return array;
    }
}
