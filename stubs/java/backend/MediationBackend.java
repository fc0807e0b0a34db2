// Stand-in for the mediation backend server (not had here): settings documents and OpenRTB bids.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * A stand-in for the mediation backend, used by tests and local runs: it serves settings
 * documents from files ({@code GET /settings?id=<id>} reads {@code <settingsDir>/<id>.json}) and
 * answers OpenRTB 2.5 bid requests ({@code POST /bid/t/<endpointId>}).
 */
public final class MediationBackend {
    private static final String BID_PATH = "/bid/t/";

    private final File settingsDir;
    private HttpServer server;
    private ExecutorService executor;
    private volatile JsonObject lastBidRequest;

    public MediationBackend(File settingsDir) {
        this.settingsDir = settingsDir;
    }

    public MediationBackend start() {
        return start(0);
    }

    private MediationBackend start(int port) {
        try {
            server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        executor = Executors.newFixedThreadPool(4);
        server.setExecutor(executor);
        server.createContext("/", this::handle);
        server.start();
        return this;
    }

    public String getUrl() {
        String host = server.getAddress().getAddress().getHostAddress();
        return "http://" + (host.contains(":") ? "[" + host + "]" : host) + ":" + server.getAddress().getPort();
    }

    /**
     * The last bid request whose body was a JSON object, or null.
     */
    public JsonObject getLastBidRequest() {
        return lastBidRequest;
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    private void handle(HttpExchange exchange) {
        try {
            String method = exchange.getRequestMethod();
            String path = exchange.getRequestURI().getPath();
            if ("GET".equals(method) && "/settings".equals(path)) {
                settings(exchange);
            } else if ("POST".equals(method) && path.startsWith(BID_PATH) && path.length() > BID_PATH.length()) {
                bid(exchange, path.substring(BID_PATH.length()));
            } else {
                send(exchange, 404, error("Not found"));
            }
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
        } finally {
            exchange.close();
        }
    }

    private void settings(HttpExchange exchange) throws IOException {
        String id = queryParam(exchange.getRequestURI().getRawQuery(), "id");
        if (id == null || id.isEmpty() || id.contains("/") || id.contains("\\") || id.contains("..")) {
            send(exchange, 400, error("Invalid id"));
            return;
        }
        File file = new File(settingsDir, id + ".json");
        if (!file.isFile()) {
            send(exchange, 404, error("Unknown id"));
            return;
        }
        JsonObject doc;
        try {
            doc = JsonParser.parseString(Files.readString(file.toPath())).getAsJsonObject();
        } catch (JsonParseException | IllegalStateException e) {
            send(exchange, 500, error("Invalid settings file " + file.getName() + ": " + e.getMessage()));
            return;
        }
        doc.addProperty("zf", exchange.getRemoteAddress().getAddress().getHostAddress());
        send(exchange, 200, doc);
    }

    private void bid(HttpExchange exchange, String endpointId) throws IOException {
        JsonObject request;
        String impId;
        String tagId;
        double price;
        try {
            request = JsonParser.parseString(
                    new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
            lastBidRequest = request;
            JsonElement imps = request.get("imp");
            if (imps == null || !imps.isJsonArray() || imps.getAsJsonArray().isEmpty()) {
                send(exchange, 400, error("Missing imp"));
                return;
            }
            JsonObject imp = imps.getAsJsonArray().get(0).getAsJsonObject();
            impId = string(imp, "id");
            tagId = string(imp, "tagid");
            price = imp.has("video") ? 4.0 : imp.has("banner") ? 2.0 : 1.0;
            double floor = imp.has("bidfloor") ? imp.get("bidfloor").getAsDouble() : 0;
            price = Math.round((floor > price ? floor + 0.01 : price) * 100) / 100.0;
        } catch (JsonParseException | IllegalStateException | UnsupportedOperationException | NumberFormatException e) {
            send(exchange, 400, error("Invalid bid request: " + e.getMessage()));
            return;
        }
        if (tagId.contains("nobid")) {
            exchange.sendResponseHeaders(204, -1);
            return;
        }
        JsonObject bid = new JsonObject();
        bid.addProperty("id", UUID.randomUUID().toString());
        bid.addProperty("impid", impId);
        bid.addProperty("price", price);
        bid.addProperty("adm", "adm:" + impId + ":" + tagId);
        JsonObject seatBid = new JsonObject();
        seatBid.addProperty("seat", endpointId);
        seatBid.add("bid", array(bid));
        JsonObject response = new JsonObject();
        response.add("id", request.get("id"));
        response.addProperty("bidid", UUID.randomUUID().toString());
        response.addProperty("cur", "USD");
        response.add("seatbid", array(seatBid));
        send(exchange, 200, response);
    }

    private static JsonArray array(JsonElement element) {
        JsonArray array = new JsonArray();
        array.add(element);
        return array;
    }

    private static String string(JsonObject object, String key) {
        JsonElement value = object.get(key);
        return value == null || value.isJsonNull() ? "" : value.getAsString();
    }

    private static String queryParam(String rawQuery, String name) {
        if (rawQuery == null) return null;
        for (String pair : rawQuery.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0 && pair.substring(0, eq).equals(name)) {
                return URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
            }
        }
        return null;
    }

    private static JsonObject error(String message) {
        JsonObject error = new JsonObject();
        error.addProperty("error", message);
        return error;
    }

    private static void send(HttpExchange exchange, int status, JsonObject body) throws IOException {
        byte[] bytes = body.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    public static void main(String[] args) {
        if (args.length < 1) {
            System.err.println("usage: MediationBackend <settingsDir> [port]");
            System.exit(2);
        }
        MediationBackend backend = new MediationBackend(new File(args[0]));
        backend.start(args.length > 1 ? Integer.parseInt(args[1]) : 0);
        System.out.println(backend.getUrl());
    }
}
