package apiserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Predicate;

/**
 * Stand-in for the app's API server. It answers under /yys_app/ on 127.0.0.1 what the app's
 * parsers read, computing each answer from a JSON data file (stubs/api-data.json unless another is
 * given). Start it alone with: java -cp target/test-classes:GSON_JAR apiserver.ApiServer [port] [data]
 */
public class ApiServer {
    private final HttpServer server;
    private final JsonObject data;
    /**
     * Concurrent collections are used because answers run on the server's thread while tests read
     * these on their own.
     */
    private final Map<String, String> devices = new ConcurrentHashMap<>();
    private final List<String> requests = new CopyOnWriteArrayList<>();

    public ApiServer(int port, Path dataFile) throws IOException {
        data = JsonParser.parseString(new String(Files.readAllBytes(dataFile), StandardCharsets.UTF_8)).getAsJsonObject();
        // Binds to loopback only. Backlog 0 takes the system default, and port 0 takes any free
        // port.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        // Every path under /yys_app/ reaches handle, and other paths get the server's own 404.
        server.createContext("/yys_app/", this::handle);
        server.start();
    }

    public static void main(String[] args) throws IOException {
        // Without arguments the server uses port 8080 and stubs/api-data.json.
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        ApiServer server = new ApiServer(port, Paths.get(args.length > 1 ? args[1] : "stubs/api-data.json"));
        System.out.println("API stand-in at " + server.baseUrl());
    }

    /** The value for the app's api.base setting. */
    public String baseUrl() {
        // Reads the bound port, so a server started on port 0 still gives its real URL.
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** The data the answers are computed from; a change shows in the next answer. */
    public JsonObject data() {
        return data;
    }

    /** Reported devices: number to model. */
    public Map<String, String> devices() {
        return devices;
    }

    /** Every request's path, with its raw query after a "?" where it had one. */
    public List<String> requests() {
        return requests;
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String rawQuery = exchange.getRequestURI().getRawQuery();
        // Recorded before decoding, so tests compare the query exactly as sent.
        requests.add(rawQuery == null ? path : path + "?" + rawQuery);
        String query = rawQuery == null ? "" : URLDecoder.decode(rawQuery, "UTF-8");
        Map<String, String> params = new HashMap<>();
        // Pairs without '=' or with an empty name are dropped, and a repeated name keeps its last
        // value.
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(pair.substring(0, eq), pair.substring(eq + 1));
            }
        }
        JsonArray characters = data.getAsJsonArray("characters");
        String body;
        switch (path.substring("/yys_app/".length())) {
            case "notification.php":
                body = data.get("announcement").toString();
                break;
            case "get_update.php":
                JsonObject update = data.getAsJsonObject("update");
                // The whole query is the app's version code. Text comes back only when it is
                // lower: query "3" with versionCode 5 gives the text, while "5" or "abc" gives an
                // empty body.
                body = query.matches("\\d+") && Integer.parseInt(query) < update.get("versionCode").getAsInt()
                        ? update.get("text").getAsString() : "";
                break;
            case "save_device.php":
                String model = params.get("model");
                String number = params.get("number");
                // All three fields are needed. Success records number to model, overwriting an
                // earlier model for the same number.
                body = model == null || number == null || params.get("version") == null ? "0" : "1";
                if (body.equals("1")) {
                    devices.put(number, model);
                }
                break;
            case "get_cv_list.php":
                body = list(data.getAsJsonArray("cvs"), e -> true, "name", "nameJP", "face");
                break;
            case "get_cv_item_list.php":
                // The whole decoded query must equal the character's cv.
                body = list(characters, e -> text(e, "cv").equals(query), "uid", "name", "pid", "sort");
                break;
            case "get_item_list.php":
                body = list(characters, e -> text(e, "sort").equals(params.get("sort")), "uid", "name", "pid", "cv");
                break;
            case "get_line_list.php":
                JsonArray lines = new JsonArray();
                for (JsonElement e : characters) {
                    // The last character matching sort and uid that has lines wins. With none, the
                    // list is empty and the code is 0.
                    if (text(e, "sort").equals(params.get("sort")) && text(e, "uid").equals(params.get("uid"))
                            && e.getAsJsonObject().has("lines")) {
                        lines = e.getAsJsonObject().getAsJsonArray("lines");
                    }
                }
                body = list(lines, e -> true, "vid", "url", "chinese", "japanese", "romaji");
                break;
            case "get_opres.php":
                body = list(data.getAsJsonArray("articles"), e -> true, "name", "author", "intro", "url");
                break;
            default:
                // An unknown name under /yys_app/ gets 404 with no body.
                exchange.sendResponseHeaders(404, -1);
                exchange.close();
                return;
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
        // -1 sends no body for an empty answer; otherwise the length is fixed.
        exchange.sendResponseHeaders(200, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static String text(JsonElement item, String field) {
        JsonElement value = item.getAsJsonObject().get(field);
        // A missing field reads as "", so it never matches a real parameter.
        return value == null ? "" : value.getAsString();
    }

    /** {code, data}: the kept items with only the given fields; code 1 when any is kept, else 0. */
    private static String list(JsonArray items, Predicate<JsonElement> keep, String... fields) {
        JsonArray kept = new JsonArray();
        for (JsonElement item : items) {
            if (keep.test(item)) {
                JsonObject row = new JsonObject();
                for (String field : fields) {
                    // A field the item lacks is written as JSON null.
                    row.add(field, item.getAsJsonObject().get(field));
                }
                kept.add(row);
            }
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("code", kept.size() > 0 ? 1 : 0);
        answer.add("data", kept);
        return answer.toString();
    }
}
