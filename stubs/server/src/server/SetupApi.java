// Part of the tracking-server stand-in: the setup data, drivers, custom events, SMS and GPRS templates, saving the setup (issue 9).
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import server.TrackingServer.Handler;
import server.TrackingServer.Reply;
import server.TrackingServer.Request;

import java.util.List;
import java.util.Map;

final class SetupApi {
    private SetupApi() {}

    /** Rows per page of the paged lists (drivers, custom events, SMS and GPRS templates). */
    static final int PER_PAGE = 15;

    static void register(Map<String, Handler> handlers, JsonObject data) {
        TrackingServer.seed(data, "/setup.json");
        handlers.put("getSetupData", (request, stored) -> setupData(request, stored));
        handlers.put("getUserDrivers", (request, stored) -> paged(request, stored, "drivers", "drivers"));
        handlers.put("getCustomEvents", (request, stored) -> paged(request, stored, "custom_events", "events"));
        handlers.put("getUserSmsTemplates", (request, stored) -> paged(request, stored, "sms_templates", "user_sms_templates"));
        handlers.put("getUserGprsTemplates", (request, stored) -> paged(request, stored, "gprs_templates", "user_gprs_templates"));
        handlers.put("editSetupData", SetupApi::editSetupData);
    }

    /** The stored setup with the user's object groups (the device groups' ids and titles). */
    private static Reply setupData(Request request, JsonObject data) {
        JsonObject reply = data.getAsJsonObject("setup").deepCopy();
        reply.getAsJsonObject("item").add("email", request.user.get("email"));
        JsonArray groups = new JsonArray();
        if (data.has("groups")) {
            for (JsonElement element : data.getAsJsonArray("groups")) {
                JsonObject group = new JsonObject();
                group.add("id", element.getAsJsonObject().get("id"));
                group.add("user_id", reply.getAsJsonObject("item").get("id"));
                group.add("title", element.getAsJsonObject().get("title"));
                groups.add(group);
            }
        }
        reply.add("groups", groups);
        return Reply.ok(reply);
    }

    /** One page of a list, under items.<key> as {total, per_page, current_page, last_page, from, to, data}. */
    private static Reply paged(Request request, JsonObject data, String list, String key) {
        JsonArray all = data.getAsJsonArray(list);
        int page = Math.max(1, request.getInt("page", 1));
        int lastPage = Math.max(1, (all.size() + PER_PAGE - 1) / PER_PAGE);
        JsonArray rows = new JsonArray();
        for (int i = (page - 1) * PER_PAGE; i < Math.min(all.size(), page * PER_PAGE); i++) rows.add(all.get(i));
        JsonObject pageObject = new JsonObject();
        pageObject.addProperty("total", all.size());
        pageObject.addProperty("per_page", PER_PAGE);
        pageObject.addProperty("current_page", page);
        pageObject.addProperty("last_page", lastPage);
        pageObject.addProperty("from", rows.size() == 0 ? 0 : (page - 1) * PER_PAGE + 1);
        pageObject.addProperty("to", (page - 1) * PER_PAGE + rows.size());
        pageObject.add("next_page_url", page < lastPage ? new com.google.gson.JsonPrimitive(request.name + "?page=" + (page + 1)) : JsonNull.INSTANCE);
        pageObject.add("prev_page_url", page > 1 ? new com.google.gson.JsonPrimitive(request.name + "?page=" + (page - 1)) : JsonNull.INSTANCE);
        pageObject.addProperty("url", request.name);
        pageObject.add("data", rows);
        JsonObject items = new JsonObject();
        items.add(key, pageObject);
        JsonObject reply = new JsonObject();
        reply.add("items", items);
        return Reply.ok(reply);
    }

    /**
     * Saves the setup the app sends as a JSON body (its keys as SaveSetupDataObject names them; a key may be null
     * or left out, which means no value). Each value is checked against the option lists of the setup data;
     * the first fault answers 422 with its message and every fault under "errors".
     */
    private static Reply editSetupData(Request request, JsonObject data) {
        JsonObject body = request.json != null ? request.json : new JsonObject();
        if (request.json == null) {
            for (Map.Entry<String, List<String>> param : request.params.entrySet()) body.addProperty(param.getKey(), param.getValue().get(0));
        }
        JsonObject setup = data.getAsJsonObject("setup");
        JsonObject errors = new JsonObject();

        String timezone = text(body, "timezone_id");
        String weekStartDay = text(body, "week_start_day");
        check(errors, "timezone_id", hasOption(setup, "timezones", timezone), "The selected timezone is invalid.");
        check(errors, "week_start_day", hasOption(setup, "week_start_days", weekStartDay), "The selected week start day is invalid.");
        for (String unit : new String[]{"distance", "capacity", "altitude"}) {
            check(errors, "unit_of_" + unit, hasOption(setup, "units_of_" + unit, text(body, "unit_of_" + unit)),
                    "The selected unit of " + unit + " is invalid.");
        }

        String dstType = text(body, "dst_type");
        check(errors, "dst_type", dstType == null || hasOption(setup, "dst_types", dstType), "The selected daylight saving time type is invalid.");
        if ("automatic".equals(dstType)) {
            check(errors, "dst_country_id", hasOption(setup, "dst_countries", text(body, "dst_country_id")), "The selected country is invalid.");
        } else if ("exact".equals(dstType)) {
            check(errors, "date_from", text(body, "date_from") != null, "The date from field is required.");
            check(errors, "date_to", text(body, "date_to") != null, "The date to field is required.");
        }

        boolean gateway = "1".equals(text(body, "sms_gateway"));
        String method = text(body, "request_method");
        if (gateway) {
            check(errors, "request_method", hasOption(setup, "request_method_select", method), "The selected request method is invalid.");
            if ("get".equals(method) || "post".equals(method)) {
                check(errors, "sms_gateway_url", text(body, "sms_gateway_url") != null, "The sms gateway url field is required.");
            } else if ("plivo".equals(method)) {
                for (String field : new String[]{"auth_id", "auth_token", "senders_phone"}) {
                    check(errors, field, text(body, field) != null, "The " + field.replace('_', ' ') + " field is required.");
                }
            }
        }

        if (errors.size() > 0) {
            Reply reply = Reply.error(422, errors.entrySet().iterator().next().getValue().getAsJsonArray().get(0).getAsString());
            reply.body.getAsJsonObject().add("errors", errors);
            return reply;
        }

        JsonObject item = setup.getAsJsonObject("item");
        item.addProperty("timezone_id", Integer.parseInt(timezone));
        item.addProperty("week_start_day", Integer.parseInt(weekStartDay));
        for (String unit : new String[]{"distance", "capacity", "altitude"}) item.addProperty("unit_of_" + unit, text(body, "unit_of_" + unit));

        if (dstType == null || dstType.equals("none")) {
            setup.add("user_dst", JsonNull.INSTANCE);
        } else {
            JsonObject dst = new JsonObject();
            dst.addProperty("type", dstType);
            dst.addProperty("country_id", "automatic".equals(dstType) ? Integer.parseInt(text(body, "dst_country_id")) : 0);
            dst.addProperty("date_from", "exact".equals(dstType) ? text(body, "date_from") : null);
            dst.addProperty("date_to", "exact".equals(dstType) ? text(body, "date_to") : null);
            setup.add("user_dst", dst);
        }

        item.addProperty("sms_gateway", gateway ? 1 : 0);
        item.addProperty("sms_gateway_url", orEmpty(text(body, "sms_gateway_url")));
        JsonObject params = new JsonObject();
        params.addProperty("request_method", method);
        for (String field : new String[]{"username", "password", "auth_id", "auth_token", "senders_phone"}) {
            params.addProperty(field, orEmpty(text(body, field)));
        }
        params.addProperty("custom_headers", text(body, "customHeaders"));
        params.addProperty("encoding", text(body, "encoding"));
        item.add("sms_gateway_params", params);
        item.addProperty("updated_at", java.time.LocalDateTime.now().withNano(0).toString().replace('T', ' '));
        // "groups" comes back as the app read it: the object groups are read-only on this screen.
        return Reply.ok();
    }

    /** A body value as text; a missing key, a JSON null or an empty text gives null. */
    private static String text(JsonObject body, String key) {
        JsonElement value = body.get(key);
        if (value == null || value.isJsonNull()) return null;
        String text = value.isJsonPrimitive() ? value.getAsString() : value.toString();
        if (text.isEmpty()) return null;
        // Numbers arrive from JSON as 3 or 3.0; the option ids are compared as plain integers.
        if (value.isJsonPrimitive() && value.getAsJsonPrimitive().isNumber()) {
            double number = value.getAsDouble();
            if (number == Math.rint(number)) return String.valueOf((long) number);
        }
        return text;
    }

    private static String orEmpty(String text) { return text == null ? "" : text; }

    private static boolean hasOption(JsonObject setup, String list, String id) {
        if (id == null) return false;
        for (JsonElement option : setup.getAsJsonArray(list)) {
            if (option.getAsJsonObject().get("id").getAsString().equals(id)) return true;
        }
        return false;
    }

    private static void check(JsonObject errors, String field, boolean ok, String message) {
        if (ok) return;
        JsonArray messages = new JsonArray();
        messages.add(message);
        errors.add(field, messages);
    }
}
