// Part of the tracking-server stand-in: alerts, GPRS and SMS commands (issue 10). Reads the map area's
// "groups" for devices and the setup area's "sms_templates"; records sent commands in "sent_commands" and "sent_sms".
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import server.TrackingServer.Handler;
import server.TrackingServer.Reply;

import java.util.List;
import java.util.Map;

final class ToolsApi {
    private ToolsApi() {}

    /** SMS templates per page of getSmsTemplates. */
    private static final int TEMPLATES_PER_PAGE = 20;

    static void register(Map<String, Handler> handlers, JsonObject data) {
        TrackingServer.seed(data, "/tools.json");

        //=====Alerts=====
        handlers.put("getAlerts", (request, stored) -> {
            JsonObject items = new JsonObject();
            items.add("alerts", stored.getAsJsonArray("alerts"));
            JsonObject body = new JsonObject();
            body.add("items", items);
            return Reply.ok(body);
        });
        handlers.put("changeAlertStatus", (request, stored) -> {
            JsonObject alert = byId(stored.getAsJsonArray("alerts"), request.get("alert_id"));
            if (alert == null) return Reply.error(404, "Alert not found");
            alert.addProperty("active", request.getInt("active", 0) == 1 ? 1 : 0);
            return Reply.ok();
        });
        handlers.put("deleteAlert", (request, stored) -> {
            JsonArray alerts = stored.getAsJsonArray("alerts");
            JsonObject alert = byId(alerts, request.get("alert_id"));
            if (alert == null) return Reply.error(404, "Alert not found");
            alerts.remove(alert);
            return Reply.ok();
        });

        //=====GPRS commands=====
        handlers.put("getSendCommandData", (request, stored) -> {
            JsonArray devices = new JsonArray();
            for (JsonObject device : devices(stored)) {
                JsonObject entry = new JsonObject();
                entry.addProperty("id", device.get("id").getAsString());
                entry.addProperty("value", device.get("name").getAsString());
                devices.add(entry);
            }
            JsonObject body = new JsonObject();
            body.add("devices_gprs", devices);
            return Reply.ok(body);
        });
        handlers.put("getDeviceCommands", (request, stored) -> {
            if (device(stored, request.get("device_id")) == null) return Reply.error(404, "Device not found");
            return new Reply(200, commands(stored, request.get("device_id")));
        });
        handlers.put("sendGprsCommand", (request, stored) -> {
            JsonObject device = device(stored, request.get("device_id"));
            if (device == null) return Reply.error(404, "Device not found");
            JsonObject command = null;
            for (JsonElement element : commands(stored, request.get("device_id"))) {
                if (element.getAsJsonObject().get("type").getAsString().equals(request.get("type"))) command = element.getAsJsonObject();
            }
            if (command == null) return Reply.error(422, "Select a command for " + device.get("name").getAsString());
            JsonObject params = new JsonObject();
            if (command.has("attributes")) {
                for (JsonElement element : command.getAsJsonArray("attributes")) {
                    JsonObject attribute = element.getAsJsonObject();
                    String name = attribute.get("name").getAsString();
                    String value = request.get(name);
                    if (value == null || value.isEmpty()) return Reply.error(422, "The " + title(attribute) + " field is required.");
                    if (attribute.get("type").getAsString().equals("select") && byId(attribute.getAsJsonArray("options"), value) == null) {
                        return Reply.error(422, "The selected " + title(attribute) + " is invalid.");
                    }
                    params.addProperty(name, value);
                }
            }
            JsonObject sent = new JsonObject();
            sent.addProperty("device_id", device.get("id").getAsInt());
            sent.addProperty("type", command.get("type").getAsString());
            sent.add("params", params);
            sent.addProperty("time", java.time.LocalDateTime.now().withNano(0).toString().replace('T', ' '));
            sentList(stored, "sent_commands").add(sent);
            JsonObject body = new JsonObject();
            body.addProperty("message", "Command \"" + command.get("title").getAsString() + "\" sent to " + device.get("name").getAsString());
            return Reply.ok(body);
        });

        //=====SMS commands=====
        handlers.put("getSmsTemplates", (request, stored) -> {
            // The templates are the setup area's "sms_templates" (its getUserSmsTemplates pages the same list).
            JsonArray all = stored.has("sms_templates") ? stored.getAsJsonArray("sms_templates") : new JsonArray();
            int page = Math.max(1, request.getInt("page", 1));
            JsonArray pageItems = new JsonArray();
            for (int i = (page - 1) * TEMPLATES_PER_PAGE; i < Math.min(all.size(), page * TEMPLATES_PER_PAGE); i++) pageItems.add(all.get(i));
            JsonObject templates = new JsonObject();
            templates.addProperty("current_page", page);
            templates.addProperty("last_page", Math.max(1, (all.size() + TEMPLATES_PER_PAGE - 1) / TEMPLATES_PER_PAGE));
            templates.add("data", pageItems);
            JsonObject items = new JsonObject();
            items.add("user_sms_templates", templates);
            JsonObject body = new JsonObject();
            body.add("items", items);
            return Reply.ok(body);
        });
        handlers.put("sendSmsCommand", (request, stored) -> {
            String message = request.get("message");
            List<String> ids = request.list("device_ids");
            if (message == null || message.isEmpty()) return Reply.error(422, "The message field is required.");
            if (ids.isEmpty()) return Reply.error(422, "Select at least one device.");
            JsonArray deviceIds = new JsonArray();
            for (String id : ids) {
                if (device(stored, id) == null) return Reply.error(404, "Device not found: " + id);
                deviceIds.add(Integer.parseInt(id));
            }
            JsonObject sent = new JsonObject();
            sent.add("device_ids", deviceIds);
            sent.addProperty("message", message);
            sentList(stored, "sent_sms").add(sent);
            return Reply.ok();
        });
    }

    /** The element of a list of objects whose "id" is the given one (compared as text), or null. */
    private static JsonObject byId(JsonArray list, String id) {
        if (list == null || id == null) return null;
        for (JsonElement element : list) {
            JsonElement itemId = element.getAsJsonObject().get("id");
            if (itemId != null && itemId.getAsString().equals(id)) return element.getAsJsonObject();
        }
        return null;
    }

    /** All devices of all groups (the map area's "groups", as getDevices returns them). */
    private static List<JsonObject> devices(JsonObject data) {
        List<JsonObject> devices = new java.util.ArrayList<>();
        JsonArray groups = data.getAsJsonArray("groups");
        if (groups == null) return devices;
        for (JsonElement group : groups) {
            JsonArray items = group.getAsJsonObject().getAsJsonArray("items");
            if (items != null) for (JsonElement device : items) devices.add(device.getAsJsonObject());
        }
        return devices;
    }

    private static JsonObject device(JsonObject data, String id) {
        JsonArray all = new JsonArray();
        for (JsonObject device : devices(data)) all.add(device);
        return byId(all, id);
    }

    /** The commands a device accepts: its own list in "device_commands", else the "default" list there. */
    private static JsonArray commands(JsonObject data, String deviceId) {
        JsonObject perDevice = data.getAsJsonObject("device_commands");
        return perDevice.has(deviceId) ? perDevice.getAsJsonArray(deviceId) : perDevice.getAsJsonArray("default");
    }

    private static String title(JsonObject attribute) {
        return attribute.has("title") ? attribute.get("title").getAsString() : attribute.get("name").getAsString();
    }

    private static JsonArray sentList(JsonObject data, String key) {
        if (!data.has(key)) data.add(key, new JsonArray());
        return data.getAsJsonArray(key);
    }
}
