/*
 * Stand-in for the gallery's REST server, which can't be had here: a small HTTP server on the
 * JDK's com.sun.net.httpserver that answers the app's requests under /app/rest/ from the data
 * files of one folder (stubs/galleryserver/data), read once at start. Run it in-process with
 * start(port), where port 0 picks a free one, or on its own:
 *   java -cp <classpath> galleryserver.GalleryServer [port] [data folder]
 * Every JSON reply is {"status": {"code", "message"}, "data": {...}}: code 1 is success, 2 means
 * the asked language has no data (the default language's data follows), 0 is an error. Media
 * files are served as they are. "{{BASE}}" in the data stands for this server's own /app/rest/
 * address, so that image and audio URLs in the data point back at it.
 */
package galleryserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;

public class GalleryServer {
    private static final String REST = "/app/rest/";

    private final Path dataDir;
    private final JsonObject settings;
    private final Map<String, String> configurations = new HashMap<>();
    private HttpServer server;
    private String base;

    public GalleryServer(Path dataDir) throws IOException {
        this.dataDir = dataDir;
        settings = JsonParser.parseString(read("server.json")).getAsJsonObject();
        try (java.util.stream.Stream<Path> files = Files.list(dataDir)) {
            for (Path f : (Iterable<Path>) files::iterator) {
                String name = f.getFileName().toString();
                if (name.startsWith("configuration-") && name.endsWith(".json")) {
                    configurations.put(name.substring(14, name.length() - 5), read(name));
                }
            }
        }
    }

    /** Starts on the given port on the loopback address (0: a free port) and returns the port. */
    public int start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext(REST, this::handle);
        server.start();
        int bound = server.getAddress().getPort();
        base = "http://127.0.0.1:" + bound + REST;
        return bound;
    }

    public void stop() {
        server.stop(0);
    }

    private String read(String name) throws IOException {
        return new String(Files.readAllBytes(dataDir.resolve(name)), StandardCharsets.UTF_8);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring(REST.length());
        String query = exchange.getRequestURI().getQuery();
        String org = "org/" + settings.get("orgId").getAsString() + "/";
        try {
            if (path.startsWith("hints/hint/data/")) {
                sendFile(exchange, "data-" + path.substring(16));
            } else if (path.startsWith("hints/hint/")) {
                sendFile(exchange, "hint-" + path.substring(11));
            } else if (path.startsWith("users/avatar/")) {
                sendFile(exchange, "avatar");
            } else if (path.startsWith("media/")) {
                sendFile(exchange, path.substring(6).replaceFirst("\\.[^./]*$", ""));
            } else if (path.equals(org + "configuration")) {
                configuration(exchange, query == null ? "" : query);
            } else if (path.equals(org + "info/beacons") && exchange.getRequestMethod().equals("POST")) {
                beaconNames(exchange);
            } else if (path.startsWith(org + "info/beacon/")) {
                JsonElement code = settings.getAsJsonObject("beacons").get(path.substring(org.length() + 12));
                info(exchange, code == null ? "" : code.getAsString());
            } else if (path.startsWith(org + "info/")) {
                info(exchange, path.substring(org.length() + 5));
            } else {
                sendStatus(exchange, 0, "Unknown request: " + path, new JsonObject());
            }
        } catch (RuntimeException e) {
            sendStatus(exchange, 0, "Bad request: " + e.getMessage(), new JsonObject());
        }
    }

    /** ?ln=XX picks the language; one with no data file gets status 2 and the default's data. */
    private void configuration(HttpExchange exchange, String query) throws IOException {
        String language = "";
        for (String pair : query.split("&")) {
            if (pair.startsWith("ln=")) language = pair.substring(3);
        }
        String data = configurations.get(language);
        if (data != null) {
            sendStatus(exchange, 1, "", parse(data));
        } else {
            String fallback = settings.get("defaultLanguage").getAsString();
            sendStatus(exchange, 2, settings.get("unavailableLanguage").getAsString(),
                    parse(configurations.get(fallback)));
        }
    }

    /** The info spot whose referenceNumber is the code, with its collection and organization. */
    private void info(HttpExchange exchange, String code) throws IOException {
        JsonObject organization = defaultOrganization();
        for (JsonElement collection : organization.getAsJsonArray("infoSpotCollections")) {
            for (JsonElement spot : collection.getAsJsonObject().getAsJsonArray("waypoints")) {
                JsonElement reference = spot.getAsJsonObject().get("referenceNumber");
                if (!code.isEmpty() && reference != null && reference.getAsString().equalsIgnoreCase(code)) {
                    JsonObject reply = new JsonObject();
                    reply.add("location", spot);
                    reply.add("game", collection);
                    JsonObject owner = new JsonObject();
                    owner.add("mainGame", organization.get("mainGame"));
                    reply.add("organization", owner);
                    sendStatus(exchange, 1, "", reply);
                    return;
                }
            }
        }
        sendStatus(exchange, 0, settings.get("unknownCode").getAsString(), new JsonObject());
    }

    /** Names, descriptions and icons of the info spots that the posted beacon keys stand for. */
    private void beaconNames(HttpExchange exchange) throws IOException {
        JsonArray keys;
        try (InputStream in = exchange.getRequestBody()) {
            keys = JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonArray();
        }
        JsonObject beacons = settings.getAsJsonObject("beacons");
        JsonObject names = new JsonObject();
        for (JsonElement key : keys) {
            JsonElement code = beacons.get(key.getAsString());
            if (code == null) continue;
            for (JsonElement collection : defaultOrganization().getAsJsonArray("infoSpotCollections")) {
                for (JsonElement element : collection.getAsJsonObject().getAsJsonArray("waypoints")) {
                    JsonObject spot = element.getAsJsonObject();
                    if (spot.get("referenceNumber").getAsString().equals(code.getAsString())) {
                        JsonObject name = new JsonObject();
                        name.add("name", spot.get("name"));
                        name.add("desc", spot.get("desc"));
                        name.add("icon", spot.get("icon"));
                        names.add(key.getAsString(), name);
                    }
                }
            }
        }
        JsonObject reply = new JsonObject();
        reply.add("beacons", names);
        sendStatus(exchange, 1, "", reply);
    }

    private JsonObject defaultOrganization() {
        String data = configurations.get(settings.get("defaultLanguage").getAsString());
        return parse(data).getAsJsonObject("organization");
    }

    private JsonObject parse(String data) {
        return JsonParser.parseString(data.replace("{{BASE}}", base)).getAsJsonObject();
    }

    private void sendStatus(HttpExchange exchange, int code, String message, JsonObject data) throws IOException {
        JsonObject status = new JsonObject();
        status.addProperty("code", code);
        status.addProperty("message", message);
        JsonObject reply = new JsonObject();
        reply.add("status", status);
        reply.add("data", data);
        send(exchange, 200, "application/json; charset=utf-8", reply.toString().getBytes(StandardCharsets.UTF_8));
    }

    /** Serves media/NAME.* , the first file of the media folder whose name before the dot is NAME. */
    private void sendFile(HttpExchange exchange, String name) throws IOException {
        File[] files = dataDir.resolve("media").toFile().listFiles((dir, f) -> f.startsWith(name + "."));
        if (files == null || files.length == 0) {
            send(exchange, 404, "text/plain", ("No file " + name).getBytes(StandardCharsets.UTF_8));
            return;
        }
        String type = Files.probeContentType(files[0].toPath());
        send(exchange, 200, type == null ? "application/octet-stream" : type, Files.readAllBytes(files[0].toPath()));
    }

    private static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        Path data = Paths.get(args.length > 1 ? args[1] : "stubs/galleryserver/data");
        int bound = new GalleryServer(data).start(port);
        System.out.println("Gallery stand-in server on http://127.0.0.1:" + bound + REST);
    }
}
