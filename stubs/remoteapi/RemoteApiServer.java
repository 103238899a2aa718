// Stand-in for the remote API (auth, passive liveness, face comparison) and for the licence
// server, which cannot be had here: one small HTTP server on the loopback address, at the port
// that the app's URL resources name. Liveness and comparison are computed from the posted images;
// the licence sync always refuses.
package remoteapi;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.imageio.ImageIO;

public class RemoteApiServer {
    public static final int PORT = 8765;

    private static HttpServer server;
    private static final Set<String> tokens = ConcurrentHashMap.newKeySet();

    private interface Handler {
        Answer handle(JsonObject body, String token) throws IOException;
    }

    private static class Answer {
        final int status;
        final Map<String, Object> body = new LinkedHashMap<>();

        Answer(int status) {
            this.status = status;
        }

        Answer put(String key, Object value) {
            body.put(key, value);
            return this;
        }
    }

    public static synchronized void start() throws IOException {
        if (server != null) {
            return;
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), PORT), 0);
        server.createContext("/auth", exchange -> serve(exchange, RemoteApiServer::auth));
        server.createContext("/liveness", exchange -> serve(exchange, RemoteApiServer::liveness));
        server.createContext("/compare", exchange -> serve(exchange, RemoteApiServer::compare));
        server.createContext("/license/sync", exchange -> serve(exchange, (body, token) -> new Answer(200)
                .put("executionState", "2")
                .put("statusCode", "false")
                .put("message", "Licence sync refused.")));
        server.start();
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    private static void serve(HttpExchange exchange, Handler handler) throws IOException {
        Answer answer;
        try {
            JsonElement body = JsonParser.parseString(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            String authorization = exchange.getRequestHeaders().getFirst("Authorization");
            String token = authorization == null ? null : authorization.replaceFirst("^Bearer ", "");
            answer = handler.handle(body.isJsonObject() ? body.getAsJsonObject() : new JsonObject(), token);
        } catch (Exception e) {
            answer = new Answer(400).put("Message", "Bad request: " + e.getMessage());
        }
        byte[] bytes = new Gson().toJson(answer.body).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(answer.status, bytes.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(bytes);
        }
    }

    private static Answer auth(JsonObject body, String token) {
        JsonElement license = body.get("license");
        if (license == null || license.isJsonNull() || license.getAsString().isEmpty()) {
            return new Answer(401).put("HasError", "true").put("Message", "A licence is required.");
        }
        String newToken = UUID.randomUUID().toString();
        tokens.add(newToken);
        return new Answer(200).put("AuthToken", newToken).put("HasError", "false").put("Message", "Authenticated.");
    }

    /**
     * A frame with little detail (a flat picture, say) is not alive; the confidence grows with the
     * contrast of the frame.
     */
    private static Answer liveness(JsonObject body, String token) throws IOException {
        if (token == null || !tokens.contains(token)) {
            return new Answer(401).put("Message", "Not authenticated.");
        }
        long start = System.nanoTime();
        double[] grey = grey(image(body, "image"), 32);
        double mean = 0;
        for (double value : grey) {
            mean += value / grey.length;
        }
        double variance = 0;
        for (double value : grey) {
            variance += (value - mean) * (value - mean) / grey.length;
        }
        double deviation = Math.sqrt(variance);
        return new Answer(200)
                .put("liveness_confidence", String.format(Locale.ROOT, "%.2f", Math.min(1.0, deviation / 50.0)))
                .put("liveness_result", deviation >= 10.0)
                .put("time_taken", String.format(Locale.ROOT, "%.3f", (System.nanoTime() - start) / 1e9));
    }

    /**
     * Similarity of small greyscale copies of the two faces: 100 % for identical pictures.
     */
    private static Answer compare(JsonObject body, String token) throws IOException {
        if (token == null || !tokens.contains(token)) {
            return new Answer(401).put("Message", "Not authenticated.");
        }
        double[] first = grey(image(body, "image1"), 16);
        double[] second = grey(image(body, "image2"), 16);
        double difference = 0;
        for (int i = 0; i < first.length; i++) {
            difference += Math.abs(first[i] - second[i]) / first.length;
        }
        double percentage = 100.0 * (1.0 - difference / 255.0);
        boolean match = percentage >= 90.0;
        return new Answer(200)
                .put("Result", match)
                .put("Confidence", String.format(Locale.ROOT, "%.2f", percentage / 100.0))
                .put("Percentage", String.format(Locale.ROOT, "%.1f", percentage))
                .put("message", match ? "The faces match." : "The faces do not match.");
    }

    private static BufferedImage image(JsonObject body, String key) throws IOException {
        BufferedImage image = ImageIO.read(new ByteArrayInputStream(Base64.getDecoder().decode(body.get(key).getAsString())));
        if (image == null) {
            throw new IOException("unreadable image " + key);
        }
        return image;
    }

    /**
     * The image's luminance averaged over an n x n grid.
     */
    private static double[] grey(BufferedImage image, int n) {
        double[] cells = new double[n * n];
        for (int cy = 0; cy < n; cy++) {
            for (int cx = 0; cx < n; cx++) {
                int x0 = cx * image.getWidth() / n;
                int x1 = Math.max(x0 + 1, (cx + 1) * image.getWidth() / n);
                int y0 = cy * image.getHeight() / n;
                int y1 = Math.max(y0 + 1, (cy + 1) * image.getHeight() / n);
                double sum = 0;
                for (int y = y0; y < y1; y++) {
                    for (int x = x0; x < x1; x++) {
                        int rgb = image.getRGB(x, y);
                        sum += 0.299 * ((rgb >> 16) & 0xff) + 0.587 * ((rgb >> 8) & 0xff) + 0.114 * (rgb & 0xff);
                    }
                }
                cells[cy * n + cx] = sum / ((x1 - x0) * (y1 - y0));
            }
        }
        return cells;
    }
}
