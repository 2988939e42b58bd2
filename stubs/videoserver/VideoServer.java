// Stand-in for the app's video server: answers every address the app calls (video lists under
// /api/, the view/like/unlike counter, thumbnails, category images, video files, the config
// document and the Remote Config values) from the data file videos.json beside it.
package videoserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Predicate;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

public final class VideoServer {
    static final int PER_PAGE = 20;
    private static final Map<Integer, VideoServer> RUNNING = new HashMap<>();
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static final byte[] VIDEO = placeholderVideo();

    private static final class Video {
        String id, title, cApi, language, date;
        Set<String> flags;
        int views, likes;
    }

    private final HttpServer http;
    private final ExecutorService pool = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "videoserver");
        t.setDaemon(true);
        return t;
    });
    private final List<Video> videos = new ArrayList<>();
    private final List<Map<String, String>> categories = new ArrayList<>();
    private final List<Map<String, String>> languages = new ArrayList<>();
    private final List<String> requests = Collections.synchronizedList(new ArrayList<>());
    private final Map<String, String> configValues = new java.util.concurrent.ConcurrentHashMap<>();
    private volatile boolean configListed = true;

    public static synchronized VideoServer start(int port) {
        VideoServer running = RUNNING.get(port);
        if (running != null) {
            return running;
        }
        try {
            VideoServer server = new VideoServer(port);
            RUNNING.put(server.port(), server);
            return server;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public static void main(String[] args) throws InterruptedException {
        VideoServer server = start(Integer.getInteger("videoserver.port", 8089));
        System.out.println("Video server at " + server.base());
        new CountDownLatch(1).await();
    }

    private VideoServer(int port) throws IOException {
        load(Path.of(System.getProperty("videoserver.data", "stubs/videoserver/videos.json")));
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::handle);
        http.setExecutor(pool);
        http.start();
    }

    public void stop() {
        synchronized (VideoServer.class) {
            RUNNING.remove(port());
        }
        http.stop(0);
        pool.shutdown();
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** "http://127.0.0.1:port" without a trailing slash. */
    public String base() {
        return "http://127.0.0.1:" + port();
    }

    /** Every request served so far, as "METHOD path?query" (path decoded, query as sent). */
    public List<String> requests() {
        synchronized (requests) {
            return new ArrayList<>(requests);
        }
    }

    /** Sets a value that the config document and Remote Config answer with (null: the default). */
    public void setConfig(String key, String value) {
        if (value == null) {
            configValues.remove(key);
        } else {
            configValues.put(key, value);
        }
    }

    /** Whether the config document lists its entry (false: its "Data" array is empty). */
    public void setConfigListed(boolean listed) {
        configListed = listed;
    }

    public synchronized int views(String id) {
        Video v = find(id);
        return v == null ? -1 : v.views;
    }

    public synchronized int likes(String id) {
        Video v = find(id);
        return v == null ? -1 : v.likes;
    }

    private void load(Path file) throws IOException {
        JsonObject root = JsonParser.parseString(Files.readString(file)).getAsJsonObject();
        for (JsonElement e : root.getAsJsonArray("categories")) {
            categories.add(table(e.getAsJsonObject(), "cID", "cName", "cImage", "cApi"));
        }
        for (JsonElement e : root.getAsJsonArray("languages")) {
            languages.add(table(e.getAsJsonObject(), "cID", "cName", "cApi"));
        }
        for (JsonElement e : root.getAsJsonArray("videos")) {
            JsonObject o = e.getAsJsonObject();
            Video v = new Video();
            v.id = o.get("ID").getAsString();
            v.title = o.get("Title").getAsString();
            v.cApi = o.get("cApi").getAsString();
            v.language = o.get("language").getAsString();
            v.date = o.get("date").getAsString();
            v.views = o.get("views").getAsInt();
            v.likes = o.get("likes").getAsInt();
            v.flags = new HashSet<>();
            o.getAsJsonArray("flags").forEach(f -> v.flags.add(f.getAsString()));
            videos.add(v);
        }
    }

    private static Map<String, String> table(JsonObject o, String... keys) {
        Map<String, String> row = new LinkedHashMap<>();
        for (String k : keys) {
            row.put(k, o.get(k).getAsString());
        }
        return row;
    }

    private Video find(String id) {
        for (Video v : videos) {
            if (v.id.equals(id)) {
                return v;
            }
        }
        return null;
    }

    // ---- routing -------------------------------------------------------------------------------

    private void handle(HttpExchange ex) throws IOException {
        try {
            URI uri = ex.getRequestURI();
            // A path starting "//" parses as an authority; put it back before collapsing slashes.
            String rawPath = (uri.getScheme() == null && uri.getRawAuthority() != null ? "//" + uri.getRawAuthority() : "")
                    + uri.getRawPath();
            rawPath = rawPath.replaceAll("/{2,}", "/");
            String path = URLDecoder.decode(rawPath.replace("+", "%2B"), StandardCharsets.UTF_8);
            String query = uri.getRawQuery();
            requests.add(ex.getRequestMethod() + " " + path + (query == null ? "" : "?" + query));
            Map<String, String> params = form(query);
            params.putAll(form(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));

            if (path.equals("/config")) {
                sendJson(ex, Map.of("Data", configListed ? List.of(config(false)) : List.of()));
            } else if (path.equals("/remote-config")) {
                sendJson(ex, config(true));
            } else if (path.equals("/api/Views_Likes_post.php")) {
                sendJson(ex, count(params));
            } else if (path.startsWith("/api/")) {
                sendJson(ex, list(path.substring(5), params.get("currentpage")));
            } else if (path.startsWith("/media/thumb/")) {
                send(ex, 200, "image/png", png(path.substring(13), 160, 90));
            } else if (path.startsWith("/media/cat/")) {
                send(ex, 200, "image/png", png(path.substring(11), 96, 96));
            } else if (path.startsWith("/media/video/") && path.endsWith(".mp4")) {
                sendVideo(ex);
            } else {
                send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private static Map<String, String> form(String s) {
        Map<String, String> m = new HashMap<>();
        if (s != null) {
            for (String pair : s.split("&")) {
                if (!pair.isEmpty()) {
                    int eq = pair.indexOf('=');
                    String k = eq < 0 ? pair : pair.substring(0, eq);
                    String v = eq < 0 ? "" : pair.substring(eq + 1);
                    m.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
                }
            }
        }
        return m;
    }

    private Map<String, String> config(boolean remote) {
        Map<String, String> c = new LinkedHashMap<>();
        c.put("vapi", base() + "/api/");
        c.put("v_prelink", base() + "/media/video/");
        c.put("t_prelink", base() + "/media/thumb/");
        c.put("v_catpre", base());
        c.put("fb_status", "true");
        c.put("admob_status", "true");
        c.put("unity_status", "true");
        c.put("versioncode", "1");
        if (remote) {
            c.put("main_list", "3");
            c.put("related_list", "3");
        } else {
            c.put("acc_link", base() + "/account");
        }
        c.putAll(configValues);
        return c;
    }

    /** vimageID plus views=1, likes=1 or unlikes=1, from the form body or the query. */
    private synchronized Map<String, Object> count(Map<String, String> params) {
        String id = params.getOrDefault("vimageID", "");
        Video v = find(id);
        if (v != null) {
            if (params.containsKey("views")) {
                v.views++;
            }
            if (params.containsKey("likes")) {
                v.likes++;
            }
            if (params.containsKey("unlikes")) {
                v.likes = Math.max(0, v.likes - 1);
            }
        }
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("status", v == null ? "unknown video" : "ok");
        r.put("vimageID", id);
        if (v != null) {
            r.put("views", String.valueOf(v.views));
            r.put("likes", String.valueOf(v.likes));
        }
        return r;
    }

    // ---- lists ---------------------------------------------------------------------------------

    private static final Comparator<Video> NEW = Comparator.comparing((Video v) -> v.date).thenComparing(v -> v.id).reversed();
    private static final Comparator<Video> VIEWS = Comparator.comparingInt((Video v) -> v.views).thenComparing(v -> v.id);
    private static final Comparator<Video> LIKES = Comparator.comparingInt((Video v) -> v.likes).thenComparing(v -> v.id);

    /** rest is the path after /api/, e.g. "home/new", "videos/love/old", "search/tum". */
    private synchronized Map<String, Object> list(String rest, String currentPage) {
        if (rest.equals("category/maincat")) {
            return Map.of("Data", categories);
        }
        if (rest.equals("category/subcat")) {
            return Map.of("Data", languages);
        }
        String[] seg = rest.split("/", -1);
        String sort = seg.length > 1 ? seg[seg.length - 1] : "";
        switch (seg[0]) {
            case "home":
                return page(select(v -> true, sort.equals("new") ? NEW : sort.equals("old") ? NEW.reversed() : null, rest), currentPage);
            case "popular":
                return page(select(v -> true, sort.equals("random") ? null : sort.equals("min") ? VIEWS : VIEWS.reversed(), rest), currentPage);
            case "trending":
                return page(select(v -> true, sort.equals("random") ? null : sort.equals("min") ? LIKES : LIKES.reversed(), rest), currentPage);
            case "features":
                return page(select(v -> v.flags.contains("featured"), NEW, rest), currentPage);
            case "videos": {
                String slug = seg.length > 1 ? seg[1] : "";
                String order = seg.length > 2 ? seg[2] : "";
                Predicate<Video> match = v -> v.cApi.equals(slug) || v.language.equals(slug) || v.flags.contains(slug);
                return page(select(match, order.equals("random") ? null : order.equals("old") ? NEW.reversed() : NEW, rest), currentPage);
            }
            case "search": {
                String text = rest.substring(Math.min(rest.length(), 7)).toLowerCase(Locale.ROOT);
                return page(select(v -> v.title.toLowerCase(Locale.ROOT).contains(text), NEW, rest), currentPage);
            }
            case "related": {
                // Chained tags ("related/lovesad") match the longest category slug ending the path.
                String tags = rest.substring(Math.min(rest.length(), 8));
                String slug = "";
                for (Map<String, String> c : categories) {
                    String s = c.get("cApi");
                    if (tags.endsWith(s) && s.length() > slug.length()) {
                        slug = s;
                    }
                }
                String cat = slug;
                Predicate<Video> match = tags.isEmpty() ? v -> true : v -> !cat.isEmpty() && v.cApi.equals(cat);
                return page(select(match, NEW, rest), currentPage);
            }
            default:
                return page(List.of(), currentPage);
        }
    }

    /** Filters and sorts; a null order is a shuffle seeded by the request path, so pages don't repeat. */
    private List<Video> select(Predicate<Video> match, Comparator<Video> order, String seedKey) {
        List<Video> out = new ArrayList<>();
        for (Video v : videos) {
            if (match.test(v)) {
                out.add(v);
            }
        }
        if (order == null) {
            out.sort(Comparator.comparing(v -> v.id));
            Collections.shuffle(out, new Random(seedKey.hashCode()));
        } else {
            out.sort(order);
        }
        return out;
    }

    private Map<String, Object> page(List<Video> all, String currentPage) {
        int page = 1;
        try {
            page = Math.max(1, Integer.parseInt(currentPage));
        } catch (NumberFormatException e) {
            // absent or not a number: first page
        }
        List<Map<String, String>> data = new ArrayList<>();
        for (int i = (page - 1) * PER_PAGE; i < Math.min(all.size(), page * PER_PAGE); i++) {
            Video v = all.get(i);
            Map<String, String> row = new LinkedHashMap<>();
            row.put("ID", v.id);
            row.put("Title", v.title);
            row.put("Category", categoryName(v.cApi));
            row.put("views", String.valueOf(v.views));
            row.put("likes", String.valueOf(v.likes));
            row.put("cApi", v.cApi);
            data.add(row);
        }
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("Current Page", String.valueOf(page));
        r.put("Total Records", String.valueOf(all.size()));
        r.put("Records/page", String.valueOf(PER_PAGE));
        r.put("Data", data);
        return r;
    }

    private String categoryName(String slug) {
        for (Map<String, String> c : categories) {
            if (c.get("cApi").equals(slug)) {
                return c.get("cName");
            }
        }
        return slug;
    }

    // ---- responses -----------------------------------------------------------------------------

    private static void sendJson(HttpExchange ex, Object body) throws IOException {
        send(ex, 200, "application/json; charset=utf-8", GSON.toJson(body).getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        boolean head = ex.getRequestMethod().equals("HEAD");
        ex.sendResponseHeaders(code, head ? -1 : body.length);
        if (!head) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        }
    }

    /** The placeholder video, honouring a single "bytes=a-b", "bytes=a-" or "bytes=-n" range. */
    private static void sendVideo(HttpExchange ex) throws IOException {
        String range = ex.getRequestHeaders().getFirst("Range");
        ex.getResponseHeaders().set("Accept-Ranges", "bytes");
        int n = VIDEO.length;
        if (range == null || !range.startsWith("bytes=") || range.contains(",")) {
            send(ex, 200, "video/mp4", VIDEO);
            return;
        }
        String[] ab = range.substring(6).split("-", -1);
        int from;
        int to = n - 1;
        try {
            if (ab[0].isEmpty()) {
                from = Math.max(0, n - Integer.parseInt(ab[1]));
            } else {
                from = Integer.parseInt(ab[0]);
                if (!ab[1].isEmpty()) {
                    to = Math.min(n - 1, Integer.parseInt(ab[1]));
                }
            }
        } catch (NumberFormatException | ArrayIndexOutOfBoundsException e) {
            send(ex, 200, "video/mp4", VIDEO);
            return;
        }
        if (from >= n || from > to) {
            ex.getResponseHeaders().set("Content-Range", "bytes */" + n);
            send(ex, 416, "video/mp4", new byte[0]);
            return;
        }
        ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + n);
        send(ex, 206, "video/mp4", Arrays.copyOfRange(VIDEO, from, to + 1));
    }

    /** An "ftyp" box followed by a "free" box: 4 KB that start like an MP4 file. */
    private static byte[] placeholderVideo() {
        byte[] b = new byte[4096];
        byte[] head = {0, 0, 0, 24, 'f', 't', 'y', 'p', 'i', 's', 'o', 'm', 0, 0, 2, 0, 'i', 's', 'o', 'm', 'm', 'p', '4', '1',
                0, 0, 0x0F, (byte) 0xE8, 'f', 'r', 'e', 'e'};
        System.arraycopy(head, 0, b, 0, head.length);
        return b;
    }

    /** A solid-colour RGB PNG whose colour is derived from the name (a video ID or category image). */
    static byte[] png(String name, int w, int h) {
        int mix = name.hashCode() * 0x9E3779B1;
        byte r = (byte) (40 + ((mix >>> 24) & 0xFF) * 180 / 255);
        byte g = (byte) (40 + ((mix >>> 12) & 0xFF) * 180 / 255);
        byte bl = (byte) (40 + (mix & 0xFF) * 180 / 255);
        byte[] raw = new byte[h * (1 + 3 * w)];
        for (int y = 0, i = 0; y < h; y++) {
            raw[i++] = 0;
            for (int x = 0; x < w; x++) {
                raw[i++] = r;
                raw[i++] = g;
                raw[i++] = bl;
            }
        }
        Deflater deflater = new Deflater();
        deflater.setInput(raw);
        deflater.finish();
        ByteArrayOutputStream z = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        while (!deflater.finished()) {
            z.write(buf, 0, deflater.deflate(buf));
        }
        deflater.end();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.writeBytes(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n'});
        chunk(out, "IHDR", new byte[] {(byte) (w >>> 24), (byte) (w >>> 16), (byte) (w >>> 8), (byte) w,
                (byte) (h >>> 24), (byte) (h >>> 16), (byte) (h >>> 8), (byte) h, 8, 2, 0, 0, 0});
        chunk(out, "IDAT", z.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) {
        writeInt(out, data.length);
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        out.writeBytes(t);
        out.writeBytes(data);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        writeInt(out, (int) crc.getValue());
    }

    private static void writeInt(ByteArrayOutputStream out, int v) {
        out.write(v >>> 24);
        out.write(v >>> 16);
        out.write(v >>> 8);
        out.write(v);
    }
}
