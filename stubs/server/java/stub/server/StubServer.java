// Stand-in for the app's backend server and its image host: an in-memory store behind the JDK's HTTP server.
package stub.server;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Answers every API call with the envelope {"status","info","error"}; info is always a string, JSON
 * payloads are string-encoded. Endpoints, pages and data live in the domain classes beside it.
 */
public class StubServer {

    /** An API call: returns the info payload (a String as is, anything else as JSON) or throws Refused. */
    public interface Api {
        Object call(Map<String, String> p) throws Exception;
    }

    /** A refusal the app sees as status "error" with this message. */
    public static class Refused extends RuntimeException {
        public Refused(String message) {
            super(message);
        }
    }

    public static final Gson gson = new Gson();

    final Map<String, Api> apis = new HashMap<>();
    final Map<String, Api> pages = new HashMap<>();
    final Map<String, Map<String, JsonObject>> tables = new HashMap<>();
    final Map<String, byte[]> images = new HashMap<>();
    /** The verification code last sent to each login name. */
    public final Map<String, String> codes = new HashMap<>();
    int nextId = 1;
    HttpServer http;
    /** What getNewVersionService reports: the newest app version this server knows of. */
    public String version = "1.0";

    public static void main(String[] args) throws IOException {
        StubServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("stand-in backend at " + server.url() + " (image host " + server.url() + "image/)");
    }

    /** Starts on 127.0.0.1; port 0 takes a free one. */
    public static StubServer start(int port) throws IOException {
        StubServer s = new StubServer();
        Users.register(s);
        Houses.register(s);
        Publish.register(s);
        Services.register(s);
        Money.register(s);
        Guests.register(s);
        Orders.register(s);
        Chats.register(s);
        s.http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        s.http.createContext("/", s::handle);
        s.http.start();
        return s;
    }

    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    public void stop() {
        http.stop(0);
    }

    /** One table of rows keyed by id. */
    public Map<String, JsonObject> table(String name) {
        return tables.computeIfAbsent(name, k -> new LinkedHashMap<>());
    }

    /** Ids are fixed-width, so no id is a substring of another. */
    public String newId(String prefix) {
        return String.format("%s%05d", prefix, nextId++);
    }

    public JsonObject insert(String table, String prefix, JsonObject row) {
        String id = newId(prefix);
        row.addProperty("id", id);
        table(table).put(id, row);
        return row;
    }

    /** Rows of a table whose key equals value. */
    public List<JsonObject> where(String table, String key, String value) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject row : table(table).values()) {
            if (value != null && value.equals(str(row, key))) {
                rows.add(row);
            }
        }
        return rows;
    }

    synchronized void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath().substring(1);
        byte[] body = readAll(ex.getRequestBody());
        try {
            if (path.startsWith("image/")) {
                image(ex, path.substring(6), body);
                return;
            }
            Map<String, String> p = form(ex.getRequestURI().getRawQuery());
            p.putAll(form(new String(body, StandardCharsets.UTF_8)));
            Api page = pages.get(path.startsWith("img/wap/") ? "img/wap/" : path);
            if (page != null) {
                Object out = page.call(p);
                boolean png = out instanceof byte[];
                send(ex, 200, png ? "image/png" : "text/html;charset=utf-8",
                        png ? (byte[]) out : String.valueOf(out).getBytes(StandardCharsets.UTF_8));
                return;
            }
            Api api = apis.get(path);
            if (api == null) {
                send(ex, 404, "text/plain", ("no such endpoint: " + path).getBytes(StandardCharsets.UTF_8));
                return;
            }
            JsonObject reply = new JsonObject();
            try {
                Object info = api.call(p);
                reply.addProperty("status", "ok");
                reply.addProperty("info", info == null ? "" : info instanceof String ? (String) info : gson.toJson(info));
                reply.addProperty("error", "");
            } catch (Refused r) {
                reply.addProperty("status", "error");
                reply.addProperty("info", "");
                reply.addProperty("error", r.getMessage());
            }
            send(ex, 200, "application/json;charset=utf-8", reply.toString().getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    /** The image host: PUT stores the body under its name, GET serves it; a trailing "!style" is ignored. */
    void image(HttpExchange ex, String name, byte[] body) throws IOException {
        int style = name.indexOf('!');
        if (style >= 0) {
            name = name.substring(0, style);
        }
        if ("PUT".equals(ex.getRequestMethod()) || "POST".equals(ex.getRequestMethod())) {
            images.put(name, body);
            send(ex, 200, "text/plain", (url() + "image/" + name).getBytes(StandardCharsets.UTF_8));
        } else if (images.containsKey(name)) {
            send(ex, 200, "image/" + (name.endsWith(".png") ? "png" : "jpeg"), images.get(name));
        } else {
            send(ex, 404, "text/plain", new byte[0]);
        }
    }

    static void send(HttpExchange ex, int code, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        return out.toByteArray();
    }

    /** Parses "a=1&b=%E4%B8%AD" into a map. */
    static Map<String, String> form(String text) {
        Map<String, String> p = new HashMap<>();
        if (text == null || text.isEmpty()) {
            return p;
        }
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            p.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return p;
    }

    // ---- small helpers shared by the domain classes ----

    public static String str(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    public static int num(JsonObject o, String key) {
        return (int) dbl(o, key);
    }

    public static double dbl(JsonObject o, String key) {
        return toDouble(str(o, key));
    }

    public static double toDouble(String text) {
        try {
            return Double.parseDouble(text);
        } catch (NumberFormatException | NullPointerException e) {
            return 0;
        }
    }

    public static JsonObject parse(String json) {
        return gson.fromJson(json, JsonObject.class);
    }

    /** Copies the given keys from one object to another, where the source has them. */
    public static void copy(JsonObject from, JsonObject to, String... keys) {
        for (String key : keys) {
            if (from.has(key)) {
                to.add(key, from.get(key));
            }
        }
    }

    /** Reads "2025-7-4" as well as "2025-07-04"; null when the text is no date. */
    public static Date day(String text) {
        try {
            SimpleDateFormat f = new SimpleDateFormat("yyyy-M-d");
            f.setLenient(false);
            return f.parse(text);
        } catch (ParseException | NullPointerException e) {
            return null;
        }
    }

    /** The zero-padded form the app compares dates in. */
    public static String dayText(Date d) {
        return new SimpleDateFormat("yyyy-MM-dd").format(d);
    }

    /** The caller named by user_id, checked against token when one is sent. */
    public JsonObject caller(Map<String, String> p) {
        JsonObject user = table("users").get(p.get("user_id"));
        if (user == null || (p.containsKey("token") && !str(user, "token").equals(p.get("token")))) {
            throw new Refused("请先登录");
        }
        return user;
    }
}
