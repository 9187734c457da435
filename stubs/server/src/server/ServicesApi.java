// Part of the tracking-server stand-in: a device's services, checklists, checklist templates and the QR image (issue 7).
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import server.TrackingServer.Handler;
import server.TrackingServer.Reply;
import server.TrackingServer.Request;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.time.temporal.ChronoUnit;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import static server.DevicesApi.findDevice;
import static server.PlacesApi.nextId;

/**
 * Keys: "device_services" (the services, as getServicesByDevice returns them), "service_checklists" (checklists of
 * services, with rows and their images), "checklist_templates", "service_units" (titles of the expiration units),
 * "service_counters" (odometer and engine hours per device id). A change of a device's services is also written
 * into that device in "groups" as its "services" list ({id, name, value}), which the device-info sheet shows.
 */
final class ServicesApi {
    private ServicesApi() {}

    private static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("dd-MM-yyyy");
    private static final String[] FIELDS = {"name", "email", "description", "expiration_by", "last_service"};

    static void register(Map<String, Handler> handlers, JsonObject data) {
        TrackingServer.seed(data, "/services.json");
        for (JsonElement service : data.getAsJsonArray("device_services")) writeSummary(data, service.getAsJsonObject().get("device_id").getAsInt());

        handlers.put("getServicesByDevice", (request, stored) -> {
            JsonArray list = new JsonArray();
            for (JsonElement service : stored.getAsJsonArray("device_services")) {
                if (service.getAsJsonObject().get("device_id").getAsInt() == request.getInt("device_id", 0)) {
                    list.add(withExpiry(stored, service.getAsJsonObject()));
                }
            }
            return data(list);
        });
        handlers.put("getServicesCreationData", (request, stored) -> {
            JsonObject device = findDevice(stored, request.getInt("device_id", 0));
            if (device == null) return Reply.error(404, "Device not found");
            JsonObject body = new JsonObject();
            body.add("expiration_by", stored.getAsJsonObject("service_units").deepCopy());
            body.addProperty("odometer_value", counter(stored, device.get("id").getAsInt(), "odometer") + " km");
            body.addProperty("engine_hours_value", counter(stored, device.get("id").getAsInt(), "engine_hours") + " h");
            return Reply.ok(body);
        });
        handlers.put("createNewService", (request, stored) -> {
            int deviceId = request.getInt("device_id", 0);
            if (findDevice(stored, deviceId) == null) return Reply.error(404, "Device not found");
            JsonArray services = stored.getAsJsonArray("device_services");
            JsonObject service = new JsonObject();
            service.addProperty("id", nextId(services));
            service.addProperty("user_id", 1);
            service.addProperty("device_id", deviceId);
            service.addProperty("mobile_phone", "");
            fill(service, request);
            services.add(service);
            writeSummary(stored, deviceId);
            JsonObject body = new JsonObject();
            body.addProperty("id", service.get("id").getAsInt());
            return Reply.ok(body);
        });
        handlers.put("updateService", (request, stored) -> {
            JsonObject service = find(stored.getAsJsonArray("device_services"), request.getInt("service_id", 0));
            if (service == null) return Reply.error(404, "Service not found");
            fill(service, request);
            writeSummary(stored, service.get("device_id").getAsInt());
            return Reply.ok();
        });
        handlers.put("deleteServiceFromServer", (request, stored) -> {
            JsonObject service = find(stored.getAsJsonArray("device_services"), request.getInt("service_id", 0));
            if (service == null) return Reply.error(404, "Service not found");
            stored.getAsJsonArray("device_services").remove(service);
            Iterator<JsonElement> checklists = stored.getAsJsonArray("service_checklists").iterator();
            while (checklists.hasNext()) {
                if (checklists.next().getAsJsonObject().get("service_id").getAsInt() == service.get("id").getAsInt()) checklists.remove();
            }
            writeSummary(stored, service.get("device_id").getAsInt());
            return Reply.ok();
        });

        handlers.put("getServicesChecklist", (request, stored) -> {
            JsonArray list = new JsonArray();
            for (JsonElement checklist : stored.getAsJsonArray("service_checklists")) {
                if (checklist.getAsJsonObject().get("service_id").getAsInt() == request.getInt("service_id", 0)) list.add(checklist.deepCopy());
            }
            return data(list);
        });
        handlers.put("addTemplateToServiceChecklist", (request, stored) -> {
            if (find(stored.getAsJsonArray("device_services"), request.getInt("service_id", 0)) == null) return Reply.error(404, "Service not found");
            JsonObject template = find(stored.getAsJsonArray("checklist_templates"), request.getInt("template_id", 0));
            if (template == null) return Reply.error(404, "Template not found");
            JsonArray checklists = stored.getAsJsonArray("service_checklists");
            JsonObject checklist = new JsonObject();
            checklist.addProperty("id", nextId(checklists));
            checklist.addProperty("service_id", request.getInt("service_id", 0));
            checklist.add("name", template.get("name"));
            checklist.add("type", template.get("type"));
            checklist.add("completed_at", JsonNull.INSTANCE);
            checklist.add("signature", JsonNull.INSTANCE);
            JsonArray rows = new JsonArray();
            int rowId = maxId(checklists, "rows");
            for (JsonElement templateRow : template.getAsJsonArray("rows")) {
                JsonObject row = new JsonObject();
                row.addProperty("id", ++rowId);
                row.add("activity", templateRow.getAsJsonObject().get("activity"));
                row.addProperty("completed", false);
                row.add("images", new JsonArray());
                rows.add(row);
            }
            checklist.add("rows", rows);
            checklists.add(checklist);
            JsonObject body = new JsonObject();
            body.addProperty("id", checklist.get("id").getAsInt());
            return Reply.ok(body);
        });
        handlers.put("deleteChecklistFromService", (request, stored) -> {
            JsonObject checklist = find(stored.getAsJsonArray("service_checklists"), request.getInt("checklist_id", 0));
            if (checklist == null) return Reply.error(404, "Checklist not found");
            stored.getAsJsonArray("service_checklists").remove(checklist);
            return Reply.ok();
        });
        handlers.put("sendChecklistRowCompletedStatus", (request, stored) -> {
            JsonObject[] found = row(stored, request.getInt("row_id", 0));
            if (found == null) return Reply.error(404, "Row not found");
            boolean completed = request.getInt("completed", 0) == 1;
            if (completed && found[1].getAsJsonArray("images").size() == 0) return Reply.error(422, "A photo is needed first");
            found[1].addProperty("completed", completed);
            boolean all = true;
            for (JsonElement row : found[0].getAsJsonArray("rows")) all &= row.getAsJsonObject().get("completed").getAsBoolean();
            if (all && isNull(found[0], "completed_at")) found[0].addProperty("completed_at", now());
            if (!all) found[0].add("completed_at", JsonNull.INSTANCE);
            return Reply.ok();
        });
        handlers.put("signeChecklist", (request, stored) -> {
            JsonObject checklist = find(stored.getAsJsonArray("service_checklists"), request.getInt("checklist_id", 0));
            if (checklist == null) return Reply.error(404, "Checklist not found");
            if (isNull(checklist, "completed_at")) return Reply.error(422, "Complete every row first");
            String signature = request.get("signature");
            if (signature == null || signature.trim().isEmpty()) return Reply.error(422, "The signature field is required");
            checklist.addProperty("signature", signature);
            return Reply.ok();
        });
        handlers.put("uploadPhoto", (request, stored) -> {
            JsonObject[] found = row(stored, request.getInt("row_id", 0));
            if (found == null) return Reply.error(404, "Row not found");
            String image = request.get("image");
            if (image == null || !image.startsWith("data:image/")) return Reply.error(422, "The image must be a data URI");
            JsonObject photo = new JsonObject();
            int imageId = 0;
            for (JsonElement checklist : stored.getAsJsonArray("service_checklists")) {
                imageId = Math.max(imageId, maxId(checklist.getAsJsonObject().getAsJsonArray("rows"), "images"));
            }
            photo.addProperty("id", imageId + 1);
            // The request carries no address of this server, so the stored photo is handed back as its data URI.
            photo.addProperty("url", image.replaceAll("\\s", ""));
            found[1].getAsJsonArray("images").add(photo);
            JsonObject body = new JsonObject();
            body.add("image", photo.deepCopy());
            return Reply.ok(body);
        });
        handlers.put("deleteImageFromRow", (request, stored) -> {
            for (JsonElement checklist : stored.getAsJsonArray("service_checklists")) {
                for (JsonElement row : checklist.getAsJsonObject().getAsJsonArray("rows")) {
                    JsonObject image = find(row.getAsJsonObject().getAsJsonArray("images"), request.getInt("image_id", 0));
                    if (image != null) {
                        row.getAsJsonObject().getAsJsonArray("images").remove(image);
                        return Reply.ok();
                    }
                }
            }
            return Reply.error(404, "Image not found");
        });

        handlers.put("getTemplatesList", (request, stored) -> data(stored.getAsJsonArray("checklist_templates").deepCopy()));
        handlers.put("createChecklistTemplate", (request, stored) -> {
            Reply invalid = invalidTemplate(request);
            if (invalid != null) return invalid;
            JsonArray templates = stored.getAsJsonArray("checklist_templates");
            JsonObject template = new JsonObject();
            template.addProperty("id", nextId(templates));
            template.addProperty("name", request.get("name"));
            template.addProperty("type", request.getInt("type", 0));
            JsonArray rows = new JsonArray();
            addRows(rows, request.list("rows"), maxId(templates, "rows"));
            template.add("rows", rows);
            templates.add(template);
            JsonObject body = new JsonObject();
            body.addProperty("id", template.get("id").getAsInt());
            return Reply.ok(body);
        });
        handlers.put("updateChecklistTemplate", (request, stored) -> {
            JsonArray templates = stored.getAsJsonArray("checklist_templates");
            JsonObject template = find(templates, request.getInt("template_id", 0));
            if (template == null) return Reply.error(404, "Template not found");
            Reply invalid = invalidTemplate(request);
            if (invalid != null) return invalid;
            template.addProperty("name", request.get("name"));
            template.addProperty("type", request.getInt("type", 0));
            // Kept rows come as "rows[<id>]"; a row of the template that is not sent is dropped.
            JsonArray rows = new JsonArray();
            for (JsonElement element : template.getAsJsonArray("rows")) {
                JsonObject row = element.getAsJsonObject();
                String text = request.get("rows[" + row.get("id").getAsInt() + "]");
                if (text != null) {
                    row.addProperty("activity", text);
                    rows.add(row);
                }
            }
            addRows(rows, request.list("rows"), maxId(templates, "rows"));
            template.add("rows", rows);
            return Reply.ok();
        });
        handlers.put("deleteChecklistTemplate", (request, stored) -> {
            JsonObject template = find(stored.getAsJsonArray("checklist_templates"), request.getInt("template_id", 0));
            if (template == null) return Reply.error(404, "Template not found");
            stored.getAsJsonArray("checklist_templates").remove(template);
            return Reply.ok();
        });

        // checklists/qr_code/image/<device id>: the device's QR code (a placeholder image).
        handlers.put("checklists/qr_code/image/", (request, stored) -> {
            String id = request.name.substring("checklists/qr_code/image/".length());
            if (!id.matches("\\d+") || findDevice(stored, Integer.parseInt(id)) == null) return Reply.error(404, "Device not found");
            return new Reply(Api.placeholder("qr" + id), "image/png");
        });
    }

    private static Reply data(JsonArray list) {
        JsonObject body = new JsonObject();
        body.add("data", list);
        return Reply.ok(body);
    }

    private static Reply invalidTemplate(Request request) {
        if (request.get("name") == null || request.get("name").trim().isEmpty()) return Reply.error(422, "The name field is required");
        int type = request.getInt("type", 0);
        if (type != 1 && type != 2) return Reply.error(422, "The type field is required");
        return null;
    }

    private static void addRows(JsonArray rows, List<String> texts, int lastId) {
        for (String text : texts) {
            JsonObject row = new JsonObject();
            row.addProperty("id", ++lastId);
            row.addProperty("activity", text);
            rows.add(row);
        }
    }

    /** Takes the form fields of a service (as SaveServiceObject sends them) into the stored service. */
    private static void fill(JsonObject service, Request request) {
        for (String field : FIELDS) service.addProperty(field, request.get(field) == null ? "" : request.get(field));
        service.addProperty("interval", request.getInt("interval", 0));
        service.addProperty("trigger_event_left", request.getInt("trigger_event_left", 0));
        service.addProperty("renew_after_expiration", request.getInt("renew_after_expiration", 0) == 1);
    }

    /** The service with what its unit, interval and last service make of it: when it expires, how much is left. */
    private static JsonObject withExpiry(JsonObject stored, JsonObject service) {
        JsonObject out = service.deepCopy();
        String unit = service.get("expiration_by").getAsString();
        int interval = service.get("interval").getAsInt();
        int triggerLeft = service.get("trigger_event_left").getAsInt();
        String last = service.get("last_service").getAsString();
        long left;
        if (unit.equals("days")) {
            LocalDate lastDay = day(last);
            if (lastDay == null) return unknownExpiry(out);
            LocalDate expires = lastDay.plusDays(interval);
            left = ChronoUnit.DAYS.between(LocalDate.now(), expires);
            out.addProperty("expires", expires.toString());
            out.addProperty("expires_date", expires.toString());
            out.addProperty("remind_date", expires.minusDays(triggerLeft).toString());
            out.addProperty("value", "Expires " + expires + (left > 0 ? " (" + left + " days left)" : " (expired)"));
        } else if (unit.equals("odometer") || unit.equals("engine_hours")) {
            long lastValue;
            try { lastValue = (long) Double.parseDouble(last); } catch (NumberFormatException e) { return unknownExpiry(out); }
            String suffix = unit.equals("odometer") ? " km" : " h";
            long expires = lastValue + interval;
            left = expires - counter(stored, service.get("device_id").getAsInt(), unit);
            out.addProperty("expires", expires + suffix);
            out.add("expires_date", JsonNull.INSTANCE);
            out.add("remind_date", JsonNull.INSTANCE);
            out.addProperty("value", "Expires at " + expires + suffix + (left > 0 ? " (" + left + suffix + " left)" : " (expired)"));
        } else {
            return unknownExpiry(out);
        }
        out.addProperty("remind", Math.max(0, left - triggerLeft));
        out.addProperty("expired", left <= 0);
        out.addProperty("event_sent", left <= triggerLeft);
        return out;
    }

    private static JsonObject unknownExpiry(JsonObject out) {
        out.addProperty("expires", "");
        out.add("expires_date", JsonNull.INSTANCE);
        out.add("remind_date", JsonNull.INSTANCE);
        out.addProperty("remind", 0);
        out.addProperty("expired", false);
        out.addProperty("event_sent", false);
        out.addProperty("value", "-");
        return out;
    }

    /** The device's services as its "services" list in "groups": {id, name, value}. */
    private static void writeSummary(JsonObject stored, int deviceId) {
        JsonObject device = findDevice(stored, deviceId);
        if (device == null) return;
        JsonArray list = new JsonArray();
        for (JsonElement element : stored.getAsJsonArray("device_services")) {
            JsonObject service = element.getAsJsonObject();
            if (service.get("device_id").getAsInt() != deviceId) continue;
            JsonObject item = new JsonObject();
            item.add("id", service.get("id"));
            item.add("name", service.get("name"));
            item.add("value", withExpiry(stored, service).get("value"));
            list.add(item);
        }
        device.add("services", list);
    }

    private static LocalDate day(String text) {
        try { return LocalDate.parse(text, DAY); } catch (DateTimeParseException e) { /* try ISO */ }
        try { return LocalDate.parse(text); } catch (DateTimeParseException e) { return null; }
    }

    private static boolean isNull(JsonObject object, String key) {
        return !object.has(key) || object.get(key).isJsonNull();
    }

    private static String now() {
        return LocalDateTime.now().withNano(0).toString().replace('T', ' ');
    }

    private static long counter(JsonObject stored, int deviceId, String name) {
        JsonObject counters = stored.getAsJsonObject("service_counters").getAsJsonObject(String.valueOf(deviceId));
        return counters == null || !counters.has(name) ? 0 : counters.get(name).getAsLong();
    }

    /** {checklist, row} of the row with that id, or null. */
    private static JsonObject[] row(JsonObject stored, int rowId) {
        for (JsonElement checklist : stored.getAsJsonArray("service_checklists")) {
            JsonObject row = find(checklist.getAsJsonObject().getAsJsonArray("rows"), rowId);
            if (row != null) return new JsonObject[]{checklist.getAsJsonObject(), row};
        }
        return null;
    }

    private static JsonObject find(JsonArray array, int id) {
        if (array == null) return null;
        for (JsonElement element : array) {
            if (element.getAsJsonObject().get("id").getAsInt() == id) return element.getAsJsonObject();
        }
        return null;
    }

    /** The highest id in the inner list "key" of the array's objects. */
    private static int maxId(JsonArray array, String key) {
        int max = 0;
        for (JsonElement element : array) {
            for (JsonElement inner : element.getAsJsonObject().getAsJsonArray(key)) max = Math.max(max, inner.getAsJsonObject().get("id").getAsInt());
        }
        return max;
    }
}
