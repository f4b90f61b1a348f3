/*
 * Stand-in for the wallpaper app's backend, which is not available.
 *
 * A small HTTP server (JDK com.sun.net.httpserver) that speaks the app's protocol: the app POSTs a
 * form (method_name, page, android_id, wallpaper_type, cat_id, search_text, post_id, rate, email,
 * password, name, phone, color_user_id, report_type) to "/" and gets {"HD_WALLPAPER": ...} back.
 * Every answer is computed from a data file (backend-data.json on the classpath, or data handed to
 * the constructor): paged and filtered wallpaper and GIF lists, search, view and download
 * counters, ratings per device, reports, logins, profiles and the app settings. Changes live in
 * memory only; the data file is never written. GET /images/<file> serves generated placeholder
 * images (one solid colour per item, PNG for wallpapers and categories, GIF for gifs) in the size
 * given by the item's resolution.
 */
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import javax.imageio.ImageIO;
import java.awt.image.BufferedImage;
import java.awt.image.IndexColorModel;

import static java.nio.charset.StandardCharsets.UTF_8;

public class BackendServer {

    /** A placeholder image: size and colour; the bytes are made on first use. */
    private record Placeholder(int width, int height, int rgb, String format) {
    }

    private final HttpServer http;
    private final JSONObject settings;
    private final List<JSONObject> categories, colors, wallpapers, gifs, users;
    /** "wallpaper:3" or "gif:2" -> device id -> rating. Ratings from the data file get keys "data#n". */
    private final Map<String, Map<String, Double>> ratings = new HashMap<>();
    private final JSONArray reports = new JSONArray();
    private final Map<String, Placeholder> images = new HashMap<>();
    private final Map<String, byte[]> imageBytes = new HashMap<>();

    public BackendServer(int port) {
        this(port, loadData());
    }

    public BackendServer(int port, JSONObject data) {
        try {
            JSONObject d = new JSONObject(data.toString()); // own copy: counters are changed in memory
            settings = d.optJSONObject("settings") != null ? d.getJSONObject("settings") : new JSONObject();
            categories = list(d, "categories");
            colors = list(d, "colors");
            wallpapers = list(d, "wallpapers");
            gifs = list(d, "gifs");
            users = list(d, "users");
            for (JSONObject c : categories) {
                addImage(c.optString("image"), c.optString("resolution", "320X180"), c.optString("color", "#888888"), "png");
            }
            for (JSONObject w : wallpapers) {
                String firstColor = w.optString("colors").split(",")[0].trim();
                JSONObject colour = find(colors, "id", firstColor);
                addImage(w.optString("image"), w.optString("resolution", "360X640"),
                        colour != null ? colour.optString("code") : "#888888", "png");
                seedRatings("wallpaper:" + w.optString("id"), w.optJSONArray("rates"));
            }
            for (JSONObject g : gifs) {
                addImage(g.optString("image"), g.optString("resolution", "320X240"), g.optString("color", "#888888"), "gif");
                seedRatings("gif:" + g.optString("id"), g.optJSONArray("rates"));
            }
            addImage(settings.optString("app_logo"), "128X128", "#3F51B5", "png");
            http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        } catch (JSONException e) {
            throw new IllegalArgumentException("bad backend data: " + e.getMessage(), e);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        http.createContext("/", this::handle);
    }

    /** Parses the shipped data file /backend-data.json from the classpath. */
    public static JSONObject loadData() {
        try (InputStream in = BackendServer.class.getResourceAsStream("/backend-data.json")) {
            if (in == null) throw new IllegalStateException("backend-data.json is not on the classpath");
            return new JSONObject(new String(in.readAllBytes(), UTF_8));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (JSONException e) {
            throw new IllegalStateException("backend-data.json is not valid JSON: " + e.getMessage(), e);
        }
    }

    public void start() {
        http.start();
    }

    public void stop() {
        http.stop(0);
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    /** The reports stored so far, each {user_id, post_id, report_type, text}. */
    public synchronized JSONArray reports() {
        try {
            return new JSONArray(reports.toString());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    public static void main(String[] args) throws InterruptedException {
        BackendServer server = new BackendServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        server.start();
        System.out.println("Backend stand-in on http://localhost:" + server.getPort() + "/");
        Thread.currentThread().join(); // runs until killed
    }

    // ---------------------------------------------------------------- HTTP

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            String method = ex.getRequestMethod();
            if (path.equals("/") && method.equals("POST")) {
                Map<String, String> form = parseForm(new String(ex.getRequestBody().readAllBytes(), UTF_8));
                String host = ex.getRequestHeaders().getFirst("Host");
                String imageBase = "http://" + (host != null ? host : "localhost:" + getPort()) + "/images/";
                String answer;
                synchronized (this) {
                    answer = new JSONObject().put("HD_WALLPAPER", api(form, imageBase)).toString();
                }
                send(ex, 200, "application/json; charset=utf-8", answer.getBytes(UTF_8));
            } else if (path.startsWith("/images/") && (method.equals("GET") || method.equals("HEAD"))) {
                String file = path.substring("/images/".length());
                byte[] bytes;
                synchronized (this) {
                    bytes = image(file);
                }
                if (bytes == null) send(ex, 404, "text/plain", "No such image\n".getBytes(UTF_8));
                else send(ex, 200, file.endsWith(".gif") ? "image/gif" : "image/png", bytes);
            } else if (path.equals("/")) {
                send(ex, 405, "text/plain", "POST a form to this address\n".getBytes(UTF_8));
            } else {
                send(ex, 404, "text/plain", "Not found\n".getBytes(UTF_8));
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", ("Server error: " + e + "\n").getBytes(UTF_8));
        } finally {
            ex.close();
        }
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

    private static Map<String, String> parseForm(String body) {
        Map<String, String> form = new HashMap<>();
        for (String pair : body.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            form.put(decode(key), decode(value));
        }
        return form;
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, UTF_8);
        } catch (IllegalArgumentException e) {
            return s; // malformed escape: keep the raw text
        }
    }

    // ---------------------------------------------------------------- API

    private Object api(Map<String, String> f, String base) throws JSONException {
        if (!settings.optBoolean("api_open", true)) return status("-1", "Unauthorized access");
        String postId = field(f, "post_id");
        switch (field(f, "method_name")) {
            case "get_home": return home(f, base);
            case "get_category": return toArray(categories, c -> categoryJson(c, base));
            case "get_wallpaper": {
                String cid = field(f, "cat_id");
                return wallPage(f, base, w -> w.optString("cid").equals(cid), LATEST);
            }
            case "get_latest": return wallPage(f, base, w -> true, LATEST);
            case "get_wallpaper_most_viewed": return wallPage(f, base, w -> true, MOST_VIEWED);
            case "get_wallpaper_most_rated": return wallPage(f, base, w -> true, byRating("wallpaper"));
            case "search_wallpaper": {
                String q = searchText(f);
                return wallPage(f, base, w -> contains(w.optString("tags"), q)
                        || contains(categoryName(w.optString("cid")), q), LATEST);
            }
            case "get_single_wallpaper": return details(wallpapers, "wallpaper", postId, true);
            case "download_wallpaper": return details(wallpapers, "wallpaper", postId, false);
            case "get_wallpaper_rate": return userRating("wallpaper", postId, field(f, "android_id"));
            case "wallpaper_rate": return rate(wallpapers, "wallpaper", f);
            case "get_latest_gif": return gifPage(f, base, g -> true, LATEST);
            case "get_gif_wallpaper_most_viewed": return gifPage(f, base, g -> true, MOST_VIEWED);
            case "get_gif_wallpaper_most_rated": return gifPage(f, base, g -> true, byRating("gif"));
            case "search_gif": {
                String q = searchText(f);
                return gifPage(f, base, g -> contains(g.optString("tags"), q), LATEST);
            }
            case "get_single_gif": return details(gifs, "gif", postId, true);
            case "download_gif": return details(gifs, "gif", postId, false);
            case "get_gif_rate": return userRating("gif", postId, field(f, "android_id"));
            case "gif_rate": return rate(gifs, "gif", f);
            case "user_report": return report(f);
            case "user_login": return login(f);
            case "user_profile": return profile(field(f, "color_user_id"));
            case "app_details": return appDetails(base);
            default: return status("0", "Unknown method");
        }
    }

    private JSONObject home(Map<String, String> f, String base) throws JSONException {
        List<JSONObject> walls = wallpapers.stream().filter(wallFilter(f)).collect(Collectors.toList());
        int limit = settings.optInt("home_limit", 10);
        return new JSONObject()
                .put("featured_wallpaper", toArray(walls.stream().filter(w -> w.optBoolean("featured"))
                        .sorted(LATEST).collect(Collectors.toList()), w -> wallJson(w, base)))
                .put("latest_wallpaper", toArray(walls.stream().sorted(LATEST).limit(limit)
                        .collect(Collectors.toList()), w -> wallJson(w, base)))
                .put("popular_wallpaper", toArray(walls.stream().sorted(MOST_VIEWED).limit(limit)
                        .collect(Collectors.toList()), w -> wallJson(w, base)))
                .put("wallpaper_category", toArray(categories, c -> categoryJson(c, base)))
                .put("wallpaper_colors", toArray(colors, c -> new JSONObject()
                        .put("color_id", c.optString("id"))
                        .put("color_name", c.optString("name"))
                        .put("color_code", c.optString("code"))));
    }

    /** Filters by wallpaper_type (exact) and color_user_id (any of the given colour ids). */
    private static Predicate<JSONObject> wallFilter(Map<String, String> f) {
        String type = field(f, "wallpaper_type");
        Set<String> wanted = splitIds(field(f, "color_user_id"));
        return w -> (type.isEmpty() || w.optString("type").equals(type))
                && (wanted.isEmpty() || splitIds(w.optString("colors")).stream().anyMatch(wanted::contains));
    }

    private JSONArray wallPage(Map<String, String> f, String base, Predicate<JSONObject> keep,
                               Comparator<JSONObject> order) throws JSONException {
        return toArray(page(wallpapers.stream().filter(wallFilter(f)).filter(keep).sorted(order)
                .collect(Collectors.toList()), f), w -> wallJson(w, base));
    }

    private JSONArray gifPage(Map<String, String> f, String base, Predicate<JSONObject> keep,
                              Comparator<JSONObject> order) throws JSONException {
        return toArray(page(gifs.stream().filter(keep).sorted(order).collect(Collectors.toList()), f),
                g -> gifJson(g, base));
    }

    /** Page N (1-based) of page_size items; page 0 (or no number) means all of them. */
    private List<JSONObject> page(List<JSONObject> items, Map<String, String> f) {
        int page;
        try {
            page = Integer.parseInt(field(f, "page").trim());
        } catch (NumberFormatException e) {
            page = 0;
        }
        if (page <= 0) return items;
        int size = Math.max(1, settings.optInt("page_size", 6));
        long from = (long) (page - 1) * size;
        if (from >= items.size()) return List.of();
        return items.subList((int) from, (int) Math.min(items.size(), from + size));
    }

    private JSONObject wallJson(JSONObject w, String base) throws JSONException {
        String key = "wallpaper:" + w.optString("id");
        return new JSONObject()
                .put("id", w.optString("id"))
                .put("cid", w.optString("cid"))
                .put("category_name", categoryName(w.optString("cid")))
                .put("wallpaper_image", base + w.optString("image"))
                .put("wallpaper_image_thumb", base + w.optString("image"))
                .put("total_views", String.valueOf(w.optLong("views")))
                .put("total_rate", String.valueOf(ratingsOf(key).size()))
                .put("rate_avg", formatAverage(key))
                .put("wall_tags", w.optString("tags"))
                .put("wallpaper_type", w.optString("type"))
                .put("wall_colors", w.optString("colors"));
    }

    private JSONObject gifJson(JSONObject g, String base) throws JSONException {
        String key = "gif:" + g.optString("id");
        return new JSONObject()
                .put("id", g.optString("id"))
                .put("gif_image", base + g.optString("image"))
                .put("total_views", String.valueOf(g.optLong("views")))
                .put("total_rate", String.valueOf(ratingsOf(key).size()))
                .put("rate_avg", formatAverage(key))
                .put("gif_tags", g.optString("tags"));
    }

    private JSONObject categoryJson(JSONObject c, String base) throws JSONException {
        String cid = c.optString("cid");
        long total = wallpapers.stream().filter(w -> w.optString("cid").equals(cid)).count();
        return new JSONObject()
                .put("cid", cid)
                .put("category_name", c.optString("name"))
                .put("category_image", base + c.optString("image"))
                .put("category_image_thumb", base + c.optString("image"))
                .put("category_total_wall", String.valueOf(total));
    }

    /** get_single_* (counts a view) and download_* (counts a download). */
    private JSONArray details(List<JSONObject> items, String kind, String id, boolean view) throws JSONException {
        JSONObject item = find(items, "id", id);
        if (item == null) return status("0", notFound(kind));
        if (view) item.put("views", item.optLong("views") + 1);
        else item.put("downloads", item.optLong("downloads") + 1);
        String file = item.optString("image");
        Placeholder p = images.get(file);
        byte[] bytes = image(file);
        return new JSONArray().put(new JSONObject()
                .put("total_download", String.valueOf(item.optLong("downloads")))
                .put("resolution", p.width() + "X" + p.height())
                .put("size", formatSize(bytes.length)));
    }

    private JSONArray userRating(String kind, String id, String device) throws JSONException {
        Double rate = ratingsOf(kind + ":" + id).get(device);
        return new JSONArray().put(new JSONObject().put("total_rate", rate == null ? "0" : String.valueOf(rate)));
    }

    private JSONArray rate(List<JSONObject> items, String kind, Map<String, String> f) throws JSONException {
        String id = field(f, "post_id");
        String device = field(f, "android_id");
        String key = kind + ":" + id;
        if (find(items, "id", id) == null) return rateAnswer("0", notFound(kind), "0");
        Map<String, Double> rates = ratingsOf(key);
        if (rates.containsKey(device)) {
            return rateAnswer("0", "You have already rated this " + kind, formatAverage(key));
        }
        double value;
        try {
            value = Double.parseDouble(field(f, "rate").trim());
        } catch (NumberFormatException e) {
            value = Double.NaN;
        }
        if (!(value > 0 && value <= 5)) return rateAnswer("0", "Invalid rating", formatAverage(key));
        rates.put(device, value);
        return rateAnswer("1", "Thank you for rating", formatAverage(key));
    }

    private static JSONArray rateAnswer(String success, String msg, String avg) throws JSONException {
        return new JSONArray().put(new JSONObject().put("success", success).put("MSG", msg).put("rate_avg", avg));
    }

    private JSONArray report(Map<String, String> f) throws JSONException {
        String userId = field(f, "color_user_id");
        String type = field(f, "report_type");
        String postId = field(f, "post_id");
        String text = field(f, "search_text").replace("%20", " ");
        if (userId.isEmpty() || find(users, "id", userId) == null) return status("0", "Login required");
        if (text.isBlank()) return status("0", "Please enter the report text");
        List<JSONObject> items = type.equals("wallpaper") ? wallpapers : type.equals("gif") ? gifs : null;
        if (items == null) return status("0", "Unknown report type");
        if (find(items, "id", postId) == null) return status("0", notFound(type));
        reports.put(new JSONObject().put("user_id", userId).put("post_id", postId)
                .put("report_type", type).put("text", text));
        return status("1", "Report submitted");
    }

    private JSONArray login(Map<String, String> f) throws JSONException {
        String email = field(f, "email").trim();
        String password = field(f, "password");
        for (JSONObject u : users) {
            if (!email.isEmpty() && u.optString("email").equalsIgnoreCase(email)
                    && u.optString("password").equals(password)) {
                return new JSONArray().put(new JSONObject().put("success", "1").put("user_id", u.optString("id"))
                        .put("name", u.optString("name")).put("MSG", "Login successful"));
            }
        }
        return status("0", "Email or password is wrong");
    }

    private JSONArray profile(String userId) throws JSONException {
        JSONObject u = userId.isEmpty() ? null : find(users, "id", userId);
        if (u == null) {
            return new JSONArray().put(new JSONObject().put("success", "0").put("user_id", "").put("name", "")
                    .put("email", "").put("phone", "").put("MSG", "User not found"));
        }
        return new JSONArray().put(new JSONObject().put("success", "1").put("user_id", u.optString("id"))
                .put("name", u.optString("name")).put("email", u.optString("email")).put("phone", u.optString("phone")));
    }

    private static final List<String> APP_DETAIL_KEYS = Arrays.asList("app_name", "app_logo", "app_description",
            "app_version", "app_author", "app_contact", "app_email", "app_website", "app_privacy_policy",
            "app_developed_by", "banner_ad_id", "interstital_ad_id", "banner_ad", "interstital_ad", "publisher_id",
            "interstital_ad_click", "gif_on_off", "portrait", "landscape", "square", "package_name");

    private JSONArray appDetails(String base) throws JSONException {
        JSONObject o = new JSONObject();
        for (String k : APP_DETAIL_KEYS) o.put(k, settings.optString(k, ""));
        if (!o.getString("app_logo").isEmpty()) o.put("app_logo", base + o.getString("app_logo"));
        return new JSONArray().put(o);
    }

    // ---------------------------------------------------------------- ordering and ratings

    private static final Comparator<JSONObject> LATEST =
            Comparator.comparingLong((JSONObject o) -> idNumber(o)).reversed();
    private static final Comparator<JSONObject> MOST_VIEWED =
            Comparator.comparingLong((JSONObject o) -> o.optLong("views")).reversed().thenComparing(LATEST);

    /** Highest average first; ties: more ratings first, then newest. */
    private Comparator<JSONObject> byRating(String kind) {
        return Comparator.comparingDouble((JSONObject o) -> average(kind + ":" + o.optString("id"))).reversed()
                .thenComparing(Comparator.comparingInt((JSONObject o) ->
                        ratingsOf(kind + ":" + o.optString("id")).size()).reversed())
                .thenComparing(LATEST);
    }

    private static long idNumber(JSONObject o) {
        try {
            return Long.parseLong(o.optString("id"));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private Map<String, Double> ratingsOf(String key) {
        return ratings.computeIfAbsent(key, k -> new LinkedHashMap<>());
    }

    private void seedRatings(String key, JSONArray rates) {
        Map<String, Double> map = ratingsOf(key);
        for (int i = 0; rates != null && i < rates.length(); i++) map.put("data#" + i, rates.optDouble(i, 0));
    }

    private double average(String key) {
        return ratingsOf(key).values().stream().mapToDouble(Double::doubleValue).average().orElse(0);
    }

    private String formatAverage(String key) {
        return ratingsOf(key).isEmpty() ? "0" : String.format(Locale.US, "%.1f", average(key));
    }

    // ---------------------------------------------------------------- images

    private void addImage(String file, String resolution, String colorCode, String format) {
        if (file.isEmpty()) return;
        String[] wh = resolution.split("[xX]");
        int w = Integer.parseInt(wh[0].trim()), h = Integer.parseInt(wh[1].trim());
        images.put(file, new Placeholder(w, h, Integer.parseInt(colorCode.replace("#", ""), 16), format));
    }

    /** The generated bytes of an image file, or null if no item uses that file. */
    private byte[] image(String file) {
        Placeholder p = images.get(file);
        if (p == null) return null;
        return imageBytes.computeIfAbsent(file, k -> render(p));
    }

    /** One solid colour: a palette image whose every pixel is index 0. */
    private static byte[] render(Placeholder p) {
        byte[] r = {(byte) (p.rgb() >> 16), 0}, g = {(byte) (p.rgb() >> 8), 0}, b = {(byte) p.rgb(), 0};
        BufferedImage img = new BufferedImage(p.width(), p.height(), BufferedImage.TYPE_BYTE_INDEXED,
                new IndexColorModel(8, 2, r, g, b));
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            if (!ImageIO.write(img, p.format(), out)) throw new IllegalStateException("no " + p.format() + " writer");
            return out.toByteArray();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    // ---------------------------------------------------------------- small helpers

    private interface JsonMapper {
        JSONObject map(JSONObject o) throws JSONException;
    }

    private static JSONArray toArray(List<JSONObject> items, JsonMapper mapper) throws JSONException {
        JSONArray a = new JSONArray();
        for (JSONObject o : items) a.put(mapper.map(o));
        return a;
    }

    private static List<JSONObject> list(JSONObject data, String key) throws JSONException {
        List<JSONObject> out = new ArrayList<>();
        JSONArray a = data.optJSONArray(key);
        for (int i = 0; a != null && i < a.length(); i++) out.add(a.getJSONObject(i));
        return out;
    }

    private static JSONObject find(List<JSONObject> items, String key, String value) {
        return items.stream().filter(o -> o.optString(key).equals(value)).findFirst().orElse(null);
    }

    private String categoryName(String cid) {
        JSONObject c = find(categories, "cid", cid);
        return c == null ? "" : c.optString("name");
    }

    private static String field(Map<String, String> f, String key) {
        return f.getOrDefault(key, "");
    }

    /** search_text with the app's literal "%20" turned back into spaces. */
    private static String searchText(Map<String, String> f) {
        return field(f, "search_text").replace("%20", " ").trim();
    }

    private static boolean contains(String text, String query) {
        return text.toLowerCase(Locale.ROOT).contains(query.toLowerCase(Locale.ROOT));
    }

    private static Set<String> splitIds(String csv) {
        return Arrays.stream(csv.split(",")).map(String::trim).filter(s -> !s.isEmpty()).collect(Collectors.toSet());
    }

    private static String notFound(String kind) {
        return kind.equals("gif") ? "GIF not found" : "Wallpaper not found";
    }

    private static String formatSize(long bytes) {
        if (bytes < 1024) return bytes + " B";
        if (bytes < 1024 * 1024) return String.format(Locale.US, "%.1f KB", bytes / 1024.0);
        return String.format(Locale.US, "%.1f MB", bytes / (1024.0 * 1024));
    }

    private static JSONArray status(String success, String msg) throws JSONException {
        return new JSONArray().put(new JSONObject().put("success", success).put("MSG", msg));
    }
}
