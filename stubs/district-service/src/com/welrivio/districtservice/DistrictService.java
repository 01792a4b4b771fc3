// Stand-in for the school district web service (not the real service): a small HTTP/1.1 server on loopback
// that serves the sample data in data/ in the wire format the app reads. The JDK HttpServer is not used
// because it rejects the raw '|' the app puts into "?schools=0|3|7".
package com.welrivio.districtservice;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.time.Duration;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Data files: districts.json (the list) and one {prefix}.json per district, whose Url is "~/{prefix}".
 * Markers in string values, replaced when served: "~/x" = the base URL ("~/" = server root in districts.json,
 * the district's Url in a district file) + "/x"; "@N" or "@N HH:mm" = today (UTC) + N days [+ time] as
 * "/Date(ms)/". Keys starting with "_" are not served.
 */
public class DistrictService {
    private static final Pattern DATE = Pattern.compile("@(-?\\d+)(?: (\\d\\d):(\\d\\d))?");
    private static final Pattern NAME = Pattern.compile("[A-Za-z0-9._-]+");
    private static final DateTimeFormatter DT = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm");
    private static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("MM/dd/yyyy");
    private static final long RECENT_DAYS = 90;
    private static final int PAGE = 20;
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    private record Reply(int status, String type, byte[] body) {}

    private final int port;
    private final Path dataDir;
    private final String apiKey;
    private final String sharedKey;
    private final JsonArray districts;
    private final Map<String, JsonObject> data = new HashMap<>();
    private final List<String> requests = new ArrayList<>();
    private final Map<String, Integer> injectionsLeft = new LinkedHashMap<>();
    private final Map<String, Reply> injectedReplies = new HashMap<>();
    private final Map<String, Subscription> subs = new LinkedHashMap<>();
    private ServerSocket server;
    private ExecutorService pool;

    public DistrictService(int port) {
        this(port, Paths.get("stubs/district-service/data"), "YOUR_API_KEY", "YOUR_SHARED_KEY");
    }

    public DistrictService(int port, Path dataDir, String apiKey, String sharedKey) {
        this.port = port;
        this.dataDir = dataDir;
        this.apiKey = apiKey;
        this.sharedKey = sharedKey;
        districts = load("districts.json").getAsJsonArray("districts");
        for (JsonElement d : districts) {
            String prefix = d.getAsJsonObject().get("Url").getAsString().substring(2);
            data.put(prefix, load(prefix + ".json"));
        }
    }

    private JsonObject load(String file) {
        try {
            return JsonParser.parseString(Files.readString(dataDir.resolve(file))).getAsJsonObject();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public synchronized void start() {
        try {
            server = new ServerSocket();
            server.setReuseAddress(true);
            server.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), port));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        pool = Executors.newFixedThreadPool(4, r -> daemon(r, "district-service"));
        ServerSocket ss = server;
        ExecutorService p = pool;
        daemon(() -> {
            while (!ss.isClosed()) {
                try {
                    Socket s = ss.accept();
                    p.execute(() -> handle(s));
                } catch (Exception e) {
                    // closed by stop()
                }
            }
        }, "district-service-accept").start();
    }

    private static Thread daemon(Runnable r, String name) {
        Thread t = new Thread(r, name);
        t.setDaemon(true);
        return t;
    }

    public synchronized void stop() {
        if (server == null) return;
        try {
            server.close();
        } catch (IOException ignored) {
        }
        pool.shutdownNow();
        server = null;
    }

    public synchronized String baseUrl() {
        return "http://127.0.0.1:" + (server != null ? server.getLocalPort() : port);
    }

    /** The next {@code count} requests whose raw target contains {@code pathPart} answer HTTP 500. */
    public void failNext(String pathPart, int count) {
        injectNext(pathPart, count, text(500, "Injected failure"));
    }

    /** The next {@code count} requests whose raw target contains {@code pathPart} answer 200 with this body. */
    public void answerNext(String pathPart, int count, String body) {
        injectNext(pathPart, count, new Reply(200, "application/json; charset=utf-8", body.getBytes(StandardCharsets.UTF_8)));
    }

    private void injectNext(String pathPart, int count, Reply reply) {
        synchronized (injectionsLeft) {
            injectionsLeft.merge(pathPart, count, Integer::sum);
            injectedReplies.put(pathPart, reply);
        }
    }

    public List<String> requests() {
        synchronized (requests) {
            return new ArrayList<>(requests);
        }
    }

    public Map<String, Subscription> subscriptions() {
        synchronized (subs) {
            return new LinkedHashMap<>(subs);
        }
    }

    public static void main(String[] args) throws InterruptedException {
        DistrictService s = new DistrictService(args.length > 0 ? Integer.parseInt(args[0]) : 8091);
        s.start();
        System.out.println("District service stand-in listening at " + s.baseUrl());
        Thread.currentThread().join();
    }

    // ---- HTTP ----

    private void handle(Socket socket) {
        try (Socket s = socket) {
            s.setSoTimeout(10_000);
            InputStream in = new BufferedInputStream(s.getInputStream());
            String line = readLine(in);
            if (line == null || line.isEmpty()) return;
            Map<String, String> headers = new HashMap<>();
            for (String h; (h = readLine(in)) != null && !h.isEmpty(); ) {
                int c = h.indexOf(':');
                if (c > 0) headers.put(h.substring(0, c).trim().toLowerCase(), h.substring(c + 1).trim());
            }
            Reply r;
            int a = line.indexOf(' '), b = line.lastIndexOf(' ');
            if (a < 0) {
                r = text(400, "Bad request line");
            } else {
                String target = b > a && line.startsWith("HTTP/", b + 1) ? line.substring(a + 1, b) : line.substring(a + 1);
                try {
                    r = respond(line.substring(0, a), target.trim(), headers);
                } catch (RuntimeException e) {
                    r = text(500, "Error: " + e);
                }
            }
            OutputStream out = s.getOutputStream();
            out.write(("HTTP/1.1 " + r.status + " " + reason(r.status) + "\r\nContent-Type: " + r.type
                    + "\r\nContent-Length: " + r.body.length + "\r\nConnection: close\r\n\r\n")
                    .getBytes(StandardCharsets.ISO_8859_1));
            out.write(r.body);
            out.flush();
        } catch (IOException ignored) {
            // client went away
        }
    }

    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        for (int c; (c = in.read()) != '\n'; ) {
            if (c < 0) return buf.size() == 0 ? null : buf.toString(StandardCharsets.ISO_8859_1);
            if (c != '\r' && buf.size() < 16384) buf.write(c);
        }
        return buf.toString(StandardCharsets.ISO_8859_1);
    }

    private static String reason(int status) {
        switch (status) {
            case 200: return "OK";
            case 400: return "Bad Request";
            case 401: return "Unauthorized";
            case 404: return "Not Found";
            case 405: return "Method Not Allowed";
            default: return "Internal Server Error";
        }
    }

    private static Reply text(int status, String msg) {
        return new Reply(status, "text/plain; charset=utf-8", msg.getBytes(StandardCharsets.UTF_8));
    }

    private static Reply json(JsonElement e) {
        return e == null ? text(404, "Not found")
                : new Reply(200, "application/json; charset=utf-8", GSON.toJson(e).getBytes(StandardCharsets.UTF_8));
    }

    private Reply file(String dir, String name, String type, String district) {
        Path f = dataDir.resolve(dir).resolve(name);
        if (!NAME.matcher(name).matches() || !Files.isRegularFile(f)) return text(404, "Not found");
        try {
            byte[] body = Files.readAllBytes(f);
            if (district != null) body = new String(body, StandardCharsets.UTF_8).replace("{district}", district).getBytes(StandardCharsets.UTF_8);
            return new Reply(200, type, body);
        } catch (IOException e) {
            return text(500, "Cannot read " + name);
        }
    }

    // ---- routing ----

    private Reply respond(String method, String target, Map<String, String> headers) {
        synchronized (requests) {
            requests.add(target);
        }
        synchronized (injectionsLeft) {
            for (Map.Entry<String, Integer> f : injectionsLeft.entrySet()) {
                if (target.contains(f.getKey()) && f.getValue() > 0) {
                    f.setValue(f.getValue() - 1);
                    return injectedReplies.get(f.getKey());
                }
            }
        }
        if (!method.equals("GET")) return text(405, "GET only");
        int q = target.indexOf('?');
        String path = q < 0 ? target : target.substring(0, q);
        if (!path.startsWith("/")) return text(400, "Bad request target");
        Map<String, List<String>> params = query(q < 0 ? "" : target.substring(q + 1));

        if (path.equals("/districts/list")) {
            if (!apiKey.equals(headers.get("x-api-key"))) return text(401, "Bad or missing x-api-key");
            if (!hashOk(target, headers)) return text(401, "Bad or missing x-hash-1 / x-dt-1");
            return json(resolve(districts, baseUrl()));
        }
        int slash = path.indexOf('/', 1);
        String prefix = path.substring(1, slash < 0 ? path.length() : slash);
        JsonObject d = data.get(prefix);
        String base = d == null ? baseUrl() : baseUrl() + "/" + prefix;
        String rest = d == null ? path : path.substring(prefix.length() + 1);
        String name = rest.substring(rest.lastIndexOf('/') + 1);
        String districtName = d == null ? "the school district" : d.getAsJsonObject("district").get("Name").getAsString();

        if (rest.startsWith("/images/")) return file("images", name, "image/png", null);
        if (rest.startsWith("/docs/_full_")) return file("images", name.substring(6), "image/png", null);
        if (rest.startsWith("/docs/") || rest.startsWith("/pages/")) return file("pages", name, "text/html; charset=utf-8", districtName);
        if (rest.equals("/privacy")) return file("pages", "privacy.html", "text/html; charset=utf-8", districtName);
        if (d == null || !rest.startsWith("/svc/")) return text(404, "Not found");
        if (!hashOk(target, headers)) return text(401, "Bad or missing x-hash-1 / x-dt-1");

        String[] seg = rest.split("/");
        String endpoint = seg.length > 3 ? seg[2] + "/" + seg[3] : "";
        String arg = seg.length > 4 ? seg[4] : "";
        switch (endpoint) {
            case "news/list": return news(d, base, arg, params, false);
            case "news/archive": return news(d, base, arg, params, true);
            case "news/get": return byId(d, "news", "NewsID", arg, base);
            case "events/list": return events(d, base, params);
            case "staff/list": return json(resolve(d.get("staff"), base));
            case "schools/list": return json(resolve(d.get("schools"), base));
            case "district/get": return json(resolve(d.get("district"), base));
            case "closings/get": return json(resolve(d.get("closings"), base));
            case "navigation/get": return navigation(d, base);
            case "notification/list": return json(resolve(d.get("notifications"), base));
            case "notification/get": return byId(d, "notifications", "Id", arg, base);
            case "contentpage/get": return byId(d, "contentpages", "Id", arg, base);
            case "admindepartments/get": return json(resolve(d.get("departments"), base));
            case "admindepartment/get": return byId(d, "departments", "Id", arg, base);
            case "subscription/update": return subscribe(params);
            default: return text(404, "Unknown endpoint");
        }
    }

    private static Map<String, List<String>> query(String q) {
        Map<String, List<String>> m = new HashMap<>();
        for (String pair : q.split("&")) {
            if (pair.isEmpty()) continue;
            int e = pair.indexOf('=');
            String k = decode(e < 0 ? pair : pair.substring(0, e)), v = e < 0 ? "" : decode(pair.substring(e + 1));
            m.computeIfAbsent(k, x -> new ArrayList<>()).add(v);
        }
        return m;
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return s;
        }
    }

    private static String first(Map<String, List<String>> p, String key) {
        List<String> v = p.get(key);
        return v == null || v.isEmpty() ? null : v.get(0);
    }

    private boolean hashOk(String target, Map<String, String> h) {
        String dt = h.get("x-dt-1"), hash = h.get("x-hash-1");
        if (dt == null || hash == null) return false;
        try {
            Duration skew = Duration.between(LocalDateTime.parse(dt, DT), LocalDateTime.now(ZoneOffset.UTC));
            if (Math.abs(skew.getSeconds()) > 300) return false;
            MessageDigest md = MessageDigest.getInstance("SHA-1");
            StringBuilder hex = new StringBuilder();
            for (byte b : md.digest((target + "_" + sharedKey + "_" + dt).getBytes(StandardCharsets.ISO_8859_1)))
                hex.append(String.format("%02x", b));
            return hex.toString().equalsIgnoreCase(hash);
        } catch (RuntimeException | NoSuchAlgorithmException e) {
            return false;
        }
    }

    // ---- data ----

    /** A deep copy with the "~/" and "@N" markers replaced and "_" keys dropped. */
    static JsonElement resolve(JsonElement e, String base) {
        if (e == null) return null;
        if (e.isJsonArray()) {
            JsonArray a = new JsonArray();
            for (JsonElement x : e.getAsJsonArray()) a.add(resolve(x, base));
            return a;
        }
        if (e.isJsonObject()) {
            JsonObject o = new JsonObject();
            for (Map.Entry<String, JsonElement> x : e.getAsJsonObject().entrySet())
                if (!x.getKey().startsWith("_")) o.add(x.getKey(), resolve(x.getValue(), base));
            return o;
        }
        if (e.isJsonPrimitive() && e.getAsJsonPrimitive().isString()) {
            String s = e.getAsString();
            if (s.startsWith("~/")) return new JsonPrimitive(base + s.substring(1));
            Matcher m = DATE.matcher(s);
            if (m.matches()) {
                LocalDateTime t = LocalDate.now(ZoneOffset.UTC).plusDays(Long.parseLong(m.group(1))).atStartOfDay();
                if (m.group(2) != null) t = t.plusHours(Integer.parseInt(m.group(2))).plusMinutes(Integer.parseInt(m.group(3)));
                return new JsonPrimitive("/Date(" + t.toInstant(ZoneOffset.UTC).toEpochMilli() + ")/");
            }
        }
        return e;
    }

    private static long millis(JsonObject o, String key) {
        JsonElement v = o.get(key);
        return v == null || v.isJsonNull() ? 0 : Long.parseLong(v.getAsString().replaceAll("[^0-9-]", ""));
    }

    /** The school ids of "schools=a|b", or null (no filter) when the parameter is absent. */
    private static Set<Integer> schools(Map<String, List<String>> p) {
        List<String> v = p.get("schools");
        if (v == null) return null;
        Set<Integer> ids = new TreeSet<>();
        for (String s : v)
            for (String id : s.split("[|,]"))
                if (id.trim().matches("-?\\d+")) ids.add(Integer.parseInt(id.trim()));
        return ids;
    }

    private static boolean shares(JsonObject o, Set<Integer> ids) {
        if (ids == null) return true;
        for (JsonElement id : o.getAsJsonArray("Schools")) if (ids.contains(id.getAsInt())) return true;
        return false;
    }

    private static Reply news(JsonObject d, String base, String page, Map<String, List<String>> p, boolean archive) {
        if (!page.matches("\\d+")) return text(400, "Bad page");
        long cut = Instant.now().minus(Duration.ofDays(RECENT_DAYS)).toEpochMilli();
        Set<Integer> ids = schools(p);
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : resolve(d.get("news"), base).getAsJsonArray()) {
            JsonObject o = e.getAsJsonObject();
            if ((millis(o, "NewsDate") < cut) == archive && shares(o, ids)) list.add(o);
        }
        list.sort(Comparator.comparingLong((JsonObject o) -> -millis(o, "NewsDate")).thenComparingInt(o -> o.get("NewsID").getAsInt()));
        JsonArray out = new JsonArray();
        long from = Long.parseLong(page) * PAGE;
        for (long i = from; i < Math.min(list.size(), from + PAGE); i++) out.add(list.get((int) i));
        return json(out);
    }

    private static Reply events(JsonObject d, String base, Map<String, List<String>> p) {
        LocalDate start, end;
        try {
            String s = first(p, "start"), e = first(p, "end");
            start = s == null ? LocalDate.MIN : LocalDate.parse(s, DAY);
            end = e == null ? LocalDate.MAX : LocalDate.parse(e, DAY);
        } catch (RuntimeException ex) {
            return text(400, "start and end must be MM/dd/yyyy");
        }
        Set<Integer> ids = schools(p);
        JsonArray out = new JsonArray();
        for (JsonElement e : resolve(d.get("events"), base).getAsJsonArray()) {
            JsonObject o = e.getAsJsonObject();
            LocalDate day = Instant.ofEpochMilli(millis(o, "StartDate")).atZone(ZoneOffset.UTC).toLocalDate();
            if (!day.isBefore(start) && !day.isAfter(end) && shares(o, ids)) out.add(o);
        }
        return json(out);
    }

    private static Reply navigation(JsonObject d, String base) {
        JsonArray items = resolve(d.get("navigation"), base).getAsJsonArray();
        for (JsonElement e : items)
            if (!e.getAsJsonObject().has("SubTitle")) e.getAsJsonObject().addProperty("SubTitle", "");
        return json(items);
    }

    private static Reply byId(JsonObject d, String key, String idField, String id, String base) {
        for (JsonElement e : d.getAsJsonArray(key))
            if (e.getAsJsonObject().get(idField).getAsString().equals(id)) return json(resolve(e, base));
        return text(404, "No such id: " + id);
    }

    private Reply subscribe(Map<String, List<String>> p) {
        String r = first(p, "r"), o = first(p, "o");
        if (r == null || r.isEmpty()) return text(400, "Missing registration id r");
        Set<Integer> schools = new TreeSet<>();
        for (String s : p.getOrDefault("s", List.of()))
            if (s.trim().matches("-?\\d+")) schools.add(Integer.parseInt(s.trim()));
        Set<String> topics = new TreeSet<>(p.getOrDefault("t", List.of()));
        topics.remove("");
        JsonObject res = new JsonObject();
        synchronized (subs) {
            if (o != null && !o.isEmpty() && !o.equals(r) && subs.containsKey(o)) subs.put(r, subs.remove(o));
            Subscription old = subs.getOrDefault(r, new Subscription(Set.of(), Set.of()));
            res.addProperty("Response", "Success");
            res.addProperty("AddedSchools", schools.stream().filter(x -> !old.schools.contains(x)).count());
            res.addProperty("AddedTopics", topics.stream().filter(x -> !old.topics.contains(x)).count());
            res.addProperty("RemovedSchools", old.schools.stream().filter(x -> !schools.contains(x)).count());
            res.addProperty("RemovedTopics", old.topics.stream().filter(x -> !topics.contains(x)).count());
            subs.put(r, new Subscription(schools, topics));
        }
        return json(res);
    }
}
