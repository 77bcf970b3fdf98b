/*
 * Each POST is routed by its last path segment to responseCall or adCall. The request is decrypted
 * with that family's key, and the result or a Fail is wrapped in a code and message and encrypted
 * back; GETs go to download. userFor creates a user the first time an equipment id appears and
 * files it in both maps. Each ad call locks its user, so a sign-in's check and update happen
 * together.
 */
package server;

import com.google.gson.*;
import com.ralvidor.forever.free.vpn.util.RC4;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.*;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.*;
import java.util.concurrent.*;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.*;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Stand-in for the app's backend, which can't be had: a small HTTP server on 127.0.0.1 that speaks
 * the app's encrypted request protocol for real and answers from the data folder and its own
 * in-memory users.
 *
 * <p>Every API call is a POST whose body is {@code Base64(RC4(mimeBase64(json)))}; answers are
 * encrypted the same way. "Response" endpoints (getapi, login, line, language, adlist, update) use
 * {@link #RESPONSE_KEY} both ways and answer {@code {"code":"0","message":"ok","data":...}};
 * "ADResponse" endpoints (getuserline.php, signlist.php, sign.php) are read with {@link
 * #AD_REQUEST_KEY}, answered with {@link #AD_ANSWER_KEY} and answer code "200". Dispatch is on the
 * last path segment, so any host and path prefix work. GET /download/language.zip and
 * /download/line/&lt;lang&gt;.zip serve zips built from the data folder, byte-for-byte stable so their
 * md5 stays the same. Data files are read on every request; users, scores and sign-ins live in
 * memory for the server's run.
 */
public final class BackendServer {

    /** Value of the app's string resource test_key: request and answer key of "Response" calls. */
    public static final String RESPONSE_KEY = "test_key_placeholder";
    /** Key of "ADResponse" requests. */
    public static final String AD_REQUEST_KEY = "YOUR_AD_PARAMS_KEY";
    /** Key of "ADResponse" answers. */
    public static final String AD_ANSWER_KEY = "DECRYPT_KEY_PLACEHOLDER";

    private static final Set<String> RESPONSE_ENDPOINTS =
            Set.of("getapi", "login", "line", "language", "adlist", "update");
    private static final Set<String> AD_ENDPOINTS = Set.of("getuserline.php", "signlist.php", "sign.php");
    private static final Pattern LANG = Pattern.compile("[a-z0-9_-]{1,20}");
    private static final Pattern LINE_ZIP = Pattern.compile(".*/download/line/([^/]+)\\.zip");
    private static final LocalDateTime ZIP_TIME = LocalDateTime.of(2020, 1, 1, 0, 0);
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    private final HttpServer http;
    private final ExecutorService pool = Executors.newCachedThreadPool();
    private final Path data;
    private final Map<String, User> byEquipment = new ConcurrentHashMap<>();
    private final Map<String, User> byId = new ConcurrentHashMap<>();
    private final AtomicInteger nextId = new AtomicInteger(10001);

    private static final class User {
        final String id;
        String token;
        int score;
        int signedDays; // days signed in the current 7-day cycle, 0..7
        LocalDate lastSign;

        User(String id) {
            this.id = id;
        }
    }

    /** An error answer: code and message in the endpoint family's format. */
    private static final class Fail extends RuntimeException {
        final String code;

        Fail(String code, String message) {
            super(message);
            this.code = code;
        }
    }

    private BackendServer(int port, File dataDir) throws IOException {
        data = dataDir.toPath();
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::handle);
        http.setExecutor(pool);
        http.start();
    }

    /** Starts a server on 127.0.0.1:port (0 = any free port) answering from dataDir. */
    public static BackendServer start(int port, File dataDir) throws IOException {
        return new BackendServer(port, dataDir);
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    /** Args: [port] [dataDir], defaults 8080 and stubs/server/data. */
    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        File dir = new File(args.length > 1 ? args[1] : "stubs/server/data");
        BackendServer server = start(port, dir);
        System.out.println("backend stand-in on http://127.0.0.1:" + server.port());
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            // Trailing slashes are cut first, so /api/login/ dispatches as login.
            String path = ex.getRequestURI().getPath().replaceAll("/+$", "");
            String endpoint = path.substring(path.lastIndexOf('/') + 1);
            System.out.println("backend: " + ex.getRequestMethod() + " " + path);
            boolean ad = AD_ENDPOINTS.contains(endpoint);
            if ("GET".equals(ex.getRequestMethod())) {
                download(ex, path);
            } else if (!"POST".equals(ex.getRequestMethod()) || !ad && !RESPONSE_ENDPOINTS.contains(endpoint)) {
                send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            } else {
                String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
                JsonObject answer = new JsonObject();
                try {
                    JsonObject req = decrypt(body, ad ? AD_REQUEST_KEY : RESPONSE_KEY);
                    JsonElement result = ad ? adCall(endpoint, req) : responseCall(endpoint, req, base(ex));
                    answer.addProperty("code", ad ? "200" : "0");
                    answer.addProperty("message", "ok");
                    answer.add("data", result);
                } catch (Fail f) {
                    answer.addProperty("code", f.code);
                    answer.addProperty("message", f.getMessage());
                } catch (IOException | RuntimeException e) {
                    answer.addProperty("code", "500");
                    answer.addProperty("message", "server error: " + e);
                }
                String json = GSON.toJson(answer);
                String wire = RC4.encryptRC4(Base64.getEncoder().encodeToString(json.getBytes(StandardCharsets.UTF_8)),
                        ad ? AD_ANSWER_KEY : RESPONSE_KEY);
                send(ex, 200, "text/plain; charset=utf-8", wire.getBytes(StandardCharsets.UTF_8));
            }
        } finally {
            ex.close();
        }
    }

    private static JsonObject decrypt(String body, String key) {
        try {
            byte[] inner = RC4.decryptRC4(Base64.getMimeDecoder().decode(body.trim()), key);
            byte[] json = Base64.getMimeDecoder().decode(new String(inner, StandardCharsets.ISO_8859_1));
            return JsonParser.parseString(new String(json, StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (RuntimeException e) {
            throw new Fail("400", "request does not decrypt to JSON");
        }
    }

    private JsonElement responseCall(String endpoint, JsonObject req, String base) throws IOException {
        switch (endpoint) {
            case "getapi": {
                JsonObject d = new JsonObject();
                for (String name : List.of("login", "line", "language", "adlist", "update")) {
                    d.add(name, obj("url", base + "/api/" + name));
                }
                return d;
            }
            case "language": {
                JsonObject info = obj("lang_zip_url", base + "/download/language.zip");
                info.addProperty("lang_zip_md5", md5(languageZip()));
                return obj("lang_zip_info", info);
            }
            case "line": {
                String lang = str(req, "LANG") == null ? "us" : str(req, "LANG").toLowerCase();
                JsonObject info = obj("line_zip_md5", md5(lineZip(lang)));
                info.addProperty("line_zip_url", base + "/download/line/" + lang + ".zip");
                JsonObject d = obj("app_lang", lang);
                d.add("line_zip_info", info);
                return d;
            }
            case "login": {
                String equipment = str(req, "equipmentid");
                if (equipment == null) {
                    throw new Fail("400", "equipmentid missing");
                }
                User u = userFor(equipment);
                JsonObject d;
                synchronized (u) {
                    u.token = UUID.randomUUID().toString().replace("-", "");
                    d = obj("token", u.token);
                }
                d.add("user_info", obj("userId", u.id));
                return d;
            }
            case "adlist":
                return readJson("adlist.json");
            default: // "update"
                return readJson("update.json");
        }
    }

    private JsonElement adCall(String endpoint, JsonObject req) throws IOException {
        String userId = str(req, "userid");
        User u = userId == null ? null : byId.get(userId);
        if (u == null) {
            String equipment = str(req, "equipmentid");
            if (equipment == null) {
                throw new Fail("201", "unknown user");
            }
            u = userFor(equipment);
        }
        synchronized (u) {
            if ("getuserline.php".equals(endpoint)) {
                JsonArray out = new JsonArray();
                for (JsonElement e : readJson("vip.json").getAsJsonArray()) {
                    JsonObject group = e.getAsJsonObject();
                    String need = group.get("line_group_score").getAsString();
                    // A group opens once the score reaches its trimmed need. With score 10 and
                    // need " 100", the group stays locked and isunlock is 2.
                    boolean open = u.score >= Integer.parseInt(need.trim());
                    JsonObject o = obj("line_group_id", group.get("line_group_id").getAsString());
                    o.addProperty("line_group_type", group.get("line_group_type").getAsString());
                    o.addProperty("isunlock", open ? 1 : 2);
                    o.addProperty("unlock_time", open ? LocalDate.now().plusDays(1).toString() : "");
                    o.addProperty("line_group_score", need);
                    out.add(o);
                }
                return out;
            }
            int[] days = GSON.fromJson(read("sign.json"), int[].class);
            if (days == null || days.length != 7) {
                throw new Fail("500", "sign.json must hold 7 day scores");
            }
            if ("sign.php".equals(endpoint)) {
                LocalDate today = LocalDate.now();
                if (today.equals(u.lastSign)) {
                    throw new Fail("201", "already signed in today");
                }
                // signedDays runs from 1 to 7 and then wraps back to 1: a user at 7 who signs
                // again goes to 1 and gains days[0]. A second call on the same date is refused
                // above, so the score grows at most once a day.
                u.signedDays = u.signedDays % 7 + 1;
                u.score += days[u.signedDays - 1];
                u.lastSign = today;
            }
            JsonArray rewards = new JsonArray();
            for (int i = 0; i < 7; i++) {
                JsonObject r = new JsonObject();
                r.addProperty("isok", i < u.signedDays ? 1 : 0);
                r.addProperty("scroe", String.valueOf(days[i]));
                rewards.add(r);
            }
            JsonObject d = obj("userscore", String.valueOf(u.score));
            d.add("rewardlist", rewards);
            return d;
        }
    }

    private User userFor(String equipment) {
        return byEquipment.computeIfAbsent(equipment, k -> {
            User u = new User(String.valueOf(nextId.getAndIncrement()));
            byId.put(u.id, u);
            return u;
        });
    }

    private void download(HttpExchange ex, String path) throws IOException {
        byte[] zip = null;
        try {
            Matcher m = LINE_ZIP.matcher(path);
            if (path.endsWith("/download/language.zip")) {
                zip = languageZip();
            } else if (m.matches()) {
                zip = lineZip(m.group(1));
            }
        } catch (Fail f) {
            zip = null;
        }
        if (zip == null) {
            send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
        } else {
            send(ex, 200, "application/zip", zip);
        }
    }

    /** config.txt plus one &lt;langKey&gt;.txt per language of config.txt, in config order. */
    private byte[] languageZip() throws IOException {
        Map<String, byte[]> entries = new LinkedHashMap<>();
        byte[] config = Files.readAllBytes(data.resolve("language/config.txt"));
        entries.put("config.txt", config);
        for (JsonElement e : JsonParser.parseString(new String(config, StandardCharsets.UTF_8)).getAsJsonArray()) {
            String key = e.getAsJsonObject().get("langKey").getAsString();
            if (!LANG.matcher(key).matches()) {
                throw new Fail("500", "bad langKey " + key);
            }
            entries.put(key + ".txt", Files.readAllBytes(data.resolve("language/" + key + ".txt")));
        }
        return zip(entries);
    }

    /** One entry line.txt = data/line/&lt;lang&gt;.json; code "404" when there is no such file. */
    private byte[] lineZip(String lang) throws IOException {
        Path file = data.resolve("line/" + lang + ".json");
        if (!LANG.matcher(lang).matches() || !Files.isRegularFile(file)) {
            throw new Fail("404", "no lines for language " + lang);
        }
        return zip(Map.of("line.txt", Files.readAllBytes(file)));
    }

    /** Zip with fixed entry times, so the same entries always give the same bytes. */
    private static byte[] zip(Map<String, byte[]> entries) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zos = new ZipOutputStream(bytes)) {
            for (Map.Entry<String, byte[]> e : entries.entrySet()) {
                ZipEntry entry = new ZipEntry(e.getKey());
                entry.setTimeLocal(ZIP_TIME);
                zos.putNextEntry(entry);
                zos.write(e.getValue());
                zos.closeEntry();
            }
        }
        return bytes.toByteArray();
    }

    private static String md5(byte[] bytes) {
        try {
            return HexFormat.of().formatHex(MessageDigest.getInstance("MD5").digest(bytes));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private String read(String name) throws IOException {
        return Files.readString(data.resolve(name), StandardCharsets.UTF_8);
    }

    private JsonElement readJson(String name) throws IOException {
        return JsonParser.parseString(read(name));
    }

    private String base(HttpExchange ex) {
        String host = ex.getRequestHeaders().getFirst("Host");
        return "http://" + (host == null || host.isEmpty() ? "127.0.0.1:" + port() : host);
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        String s = e == null || !e.isJsonPrimitive() ? null : e.getAsString();
        return s == null || s.isEmpty() ? null : s;
    }

    private static JsonObject obj(String key, String value) {
        JsonObject o = new JsonObject();
        o.addProperty(key, value);
        return o;
    }

    private static JsonObject obj(String key, JsonElement value) {
        JsonObject o = new JsonObject();
        o.add(key, value);
        return o;
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }
}
