// Part of the tracking-server stand-in: the calls other than login, by path name.
package server;

import com.google.gson.JsonObject;
import server.TrackingServer.Handler;
import server.TrackingServer.Reply;

import java.util.Map;

final class Api {
    private Api() {}

    static void register(Map<String, Handler> handlers, JsonObject data) {
        MapApi.register(handlers, data);
        DevicesApi.register(handlers, data);
        ServicesApi.register(handlers, data);
        HistoryApi.register(handlers, data);
        SetupApi.register(handlers, data);
        ToolsApi.register(handlers, data);
        PlacesApi.register(handlers, data);
        NotificationsApi.register(handlers, data);
        handlers.put("images/", (request, stored) -> new Reply(placeholder(request.name), "image/png"));
        handlers.put("updateFcmToken", (request, stored) -> {
            request.user.addProperty("fcm_token", request.get("token"));
            return Reply.ok();
        });
    }

    /** For a path that carries an id or file after its name (e.g. "images/x.png"): the handler registered under
     *  the longest key that ends with "/" and starts the path. */
    static Handler prefixed(Map<String, Handler> handlers, String name) {
        String best = null;
        for (String key : handlers.keySet()) {
            if (key.endsWith("/") && name.startsWith(key) && (best == null || key.length() > best.length())) best = key;
        }
        return best == null ? null : handlers.get(best);
    }

    /** A plain placeholder image: one solid circle, its colour taken from the file name. */
    static byte[] placeholder(String name) {
        java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(48, 48, java.awt.image.BufferedImage.TYPE_INT_ARGB);
        java.awt.Graphics2D g = image.createGraphics();
        g.setColor(java.awt.Color.getHSBColor((name.hashCode() & 0xff) / 255f, 0.7f, 0.85f));
        g.fillOval(4, 4, 40, 40);
        g.dispose();
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        try {
            javax.imageio.ImageIO.write(image, "png", out);
        } catch (java.io.IOException e) {
            throw new java.io.UncheckedIOException(e);
        }
        return out.toByteArray();
    }

    /** Paths that the app loads without its api hash (images that Glide fetches). */
    static boolean isPublic(String name) {
        return name.startsWith("images/");
    }
}
