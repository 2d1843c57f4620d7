// The services' stand-in: an in-process HTTP server (and a TLS one) answering what the app asks of its services,
// computed from the request and the catalogue (stubs/server/catalogue.json).
package com.pelnotra.standin;

import static java.nio.charset.StandardCharsets.UTF_8;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class ServiceStandIn {
    /** Forced answers of the results URL (all pages): 404, a short body, a redirect to /oops, HTML, a promo. */
    public enum SearchError {
        NOT_FOUND, SHORT, REDIRECT, HTML, PROMO
    }

    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    /** What `main` answers; tests may change it before the app loads it. */
    public final JsonObject config;
    public final JsonObject ratingSettings;
    public final List<String> messages = new CopyOnWriteArrayList<>();
    public volatile SearchError searchError;
    private final Catalogue catalogue;
    private final Map<String, Integer> polls = new ConcurrentHashMap<>();
    private final AtomicInteger promoCount = new AtomicInteger();
    private final ExecutorService executor = Executors.newCachedThreadPool();
    private final HttpServer http, https;
    private final String base, tlsBase;

    static class Video {
        String id, title, channel;
        int seconds;
    }

    /** A channel, or a list with its videos. */
    static class Group {
        String id, title;
        List<String> videos;
    }

    static class Catalogue {
        List<Video> videos;
        List<Group> channels, lists;
        JsonObject config, rating;
    }

    /** Port 0: any free one; the TLS server takes a free port. */
    public static ServiceStandIn start(int port) throws Exception {
        return new ServiceStandIn(port);
    }

    private ServiceStandIn(int port) throws Exception {
        InetAddress loopback = InetAddress.getLoopbackAddress();
        http = HttpServer.create(new InetSocketAddress(loopback, port), 0);
        File store = new File(System.getProperty("javax.net.ssl.trustStore", "target/test-keystore.p12"));
        https = store.isFile() ? HttpsServer.create(new InetSocketAddress(loopback, 0), 0) : null;
        if (https != null) {
            // Its key is the trust store's, made by the build; the first provider's TLS (Robolectric's Conscrypt).
            char[] password = System.getProperty("javax.net.ssl.trustStorePassword", "changeit").toCharArray();
            KeyManagerFactory managers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            managers.init(KeyStore.getInstance(store, password), password);
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(managers.getKeyManagers(), null, null);
            ((HttpsServer) https).setHttpsConfigurator(new HttpsConfigurator(context));
        }
        base = "http://localhost:" + http.getAddress().getPort() + "/";
        tlsBase = https == null ? base.substring(5) : "//localhost:" + https.getAddress().getPort() + "/";
        Path file = Path.of(System.getProperty("basedir", "."), "stubs/server/catalogue.json");
        catalogue = GSON.fromJson(Files.readString(file).replace("{base}", base), Catalogue.class);
        config = catalogue.config;
        config.getAsJsonObject("content").add("channels", GSON.toJsonTree(catalogue.channels));
        config.getAsJsonObject("features").add("playlists", GSON.toJsonTree(catalogue.lists.stream()
                .map(list -> object("query", list.title, "filter", list.id)).collect(Collectors.toList())));
        ratingSettings = catalogue.rating;
        for (HttpServer server : https == null ? List.of(http) : List.of(http, https)) {
            server.createContext("/", this::handle);
            server.setExecutor(executor);
            server.start();
        }
    }

    public String baseUrl() {
        return base;
    }

    public void stop() {
        http.stop(0);
        if (https != null)
            https.stop(0);
        executor.shutdownNow();
    }

    private void handle(HttpExchange exchange) {
        try {
            route(exchange);
        } catch (Exception e) {
            try {
                send(exchange, 500, "text/plain", String.valueOf(e).getBytes(UTF_8));
            } catch (IOException answerBegun) {
                // the answer had begun
            }
        } finally {
            exchange.close();
        }
    }

    private void route(HttpExchange exchange) throws Exception {
        String path = exchange.getRequestURI().getPath().substring(1);
        String body = new String(exchange.getRequestBody().readAllBytes(), UTF_8);
        Map<String, String> params = params(exchange.getRequestURI().getRawQuery());
        if (String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type")).contains("form-urlencoded"))
            params.putAll(params(body));
        boolean post = exchange.getRequestMethod().equals("POST");
        String query = params.getOrDefault("q", "");
        JsonObject request = body.startsWith("{") ? JsonParser.parseString(body).getAsJsonObject() : new JsonObject();
        switch (path) {
            case "main":
                json(exchange, post ? 200 : 405, post ? config : object("success", false));
                break;
            case "rating":
                rating(exchange, post, params.getOrDefault("message", "").trim());
                break;
            case "search":
                json(exchange, 200, object("success", true, "items", items(matching(query))));
                break;
            case "list":
                list(exchange, query);
                break;
            case "complete/search":
                suggestions(exchange, query);
                break;
            case "results":
                results(exchange, params);
                break;
            case "check":
                json(exchange, 200, object("available", true, "clientVersion", clientVersion(),
                        "videos", catalogue.videos.size()));
                break;
            case "home":
                home(exchange);
                break;
            case "api":
                api(exchange, video(params.getOrDefault("v", "")), params.getOrDefault("type", ""));
                break;
            case "record/profile":
                profile(exchange, request);
                break;
            case "record/hash":
                recordHash(exchange, request);
                break;
            case "fetch":
                fetch(exchange, params);
                break;
            case "promo":
                Video featured = catalogue.videos.get(promoCount.getAndIncrement() % catalogue.videos.size());
                json(exchange, 200, object("image", base + "thumb/" + featured.id + ".png", "link", base + "privacy"));
                break;
            case "convert":
                convert(exchange, video(params.getOrDefault("v", "")));
                break;
            case "privacy":
                html(exchange, 200, "Privacy", "<h1>Privacy</h1>This service keeps no personal data.");
                break;
            case "oops":
                html(exchange, 200, "Oops", "<h1>Oops</h1>The content is unavailable right now.");
                break;
            default:
                files(exchange, path);
        }
    }

    /** The rating settings; a posted message is kept, and an empty one is refused. */
    private void rating(HttpExchange exchange, boolean post, String message) throws IOException {
        if (post && !message.isEmpty())
            messages.add(message);
        json(exchange, 200, object("success", !post || !message.isEmpty(), "settings", ratingSettings));
    }

    /** A channel's videos, or a list's in its own order; 404 for an unknown id. */
    private void list(HttpExchange exchange, String id) throws IOException {
        Group group = Stream.concat(catalogue.channels.stream(), catalogue.lists.stream())
                .filter(each -> each.id.equals(id)).findFirst().orElse(null);
        List<Video> videos = new ArrayList<>();
        if (group != null && group.videos != null)
            group.videos.stream().map(this::video).filter(each -> each != null).forEach(videos::add);
        else if (group != null)
            catalogue.videos.stream().filter(each -> each.channel.equals(group.id)).forEach(videos::add);
        json(exchange, group == null ? 404 : 200, object("success", group != null, "items", items(videos)));
    }

    private void suggestions(HttpExchange exchange, String query) throws IOException {
        json(exchange, 200, List.of(query, catalogue.videos.stream().map(each -> each.title)
                .filter(title -> title.toLowerCase(Locale.ROOT).startsWith(query.toLowerCase(Locale.ROOT)))
                .collect(Collectors.toList())));
    }

    /** The search service's home page, whose data tells the client version. */
    private void home(HttpExchange exchange) throws IOException {
        JsonObject version = object("key", "cver", "value", clientVersion());
        JsonObject data = object("responseContext", object("serviceTrackingParams",
                List.of(object("service", "CSI", "params", List.of(version)))));
        html(exchange, 200, "Home", "<script>window[\"ytInitialData\"] = " + GSON.toJson(data) + ";</script>");
    }

    private void api(HttpExchange exchange, Video video, String type) throws IOException {
        if (video == null || !type.matches("mp3|mp4"))
            json(exchange, 200, object("success", false, "type", "error"));
        else
            json(exchange, 200, object("success", true, "type", "download",
                    "url", base + "media/" + video.id + "." + type));
    }

    /** The record chain's profile, for the config's pass key: the hash URL and keys. */
    private void profile(HttpExchange exchange, JsonObject request) throws Exception {
        String pass = text(request, "passme"), packageName = text(request, "package");
        if (!pass.equals(text(config.getAsJsonObject("appInfo"), "passKey"))) {
            json(exchange, 403, object("error", "unknown pass key"));
            return;
        }
        json(exchange, 200, object("downUrl", base + "record/hash",
                "zamankontrol", String.valueOf(System.currentTimeMillis() / 1000),
                "arabulpasskoy", hash(text(request, "display_name")),
                "birpassbk1", hash(packageName + text(request, "versionName")),
                "fbiprepass2", hash(pass + packageName)));
    }

    /** The record chain's main and backup hashes, for its two keys. */
    private void recordHash(HttpExchange exchange, JsonObject request) throws Exception {
        String[] keys = keys();
        if (!keys[0].equals(text(request, "Primerdifpass1")) || !keys[1].equals(text(request, "Secpass2key"))) {
            json(exchange, 200, object("error", "unknown keys"));
            return;
        }
        List<String> hashes = hashes();
        json(exchange, 200, object("hash", hashes.get(0), "hash_yedek", hashes.get(1),
                "site", base, "site_yedek", base, "site_mp4", base, "site_mp4_yedek", base));
    }

    private String[] keys() throws NoSuchAlgorithmException {
        JsonObject app = config.getAsJsonObject("appInfo");
        return new String[]{hash(text(app, "packageName") + text(app, "versionName")),
                hash(text(app, "passKey") + text(app, "packageName"))};
    }

    private List<String> hashes() throws NoSuchAlgorithmException {
        String[] keys = keys();
        return List.of("token=" + hash(keys[0] + keys[1]), "token=" + hash(keys[1] + keys[0]));
    }

    /** The record chain's conversion, polled per video and type: queued, converting, then done. */
    private void fetch(HttpExchange exchange, Map<String, String> params) throws Exception {
        Video video = video(params.getOrDefault("v", "").replaceFirst("^.*[?&]v=([^&]*).*$", "$1"));
        // Progress here follows the count of polls for each video id and type, not time: the first
        // poll answers queued, the second converting at 50, and every later one done. The count
        // goes up before the token is checked and is never reset, so a rejected poll still
        // advances it, and a repeat request for the same video and type is done at once. A real
        // conversion advances with its work.
        int poll = video == null ? 0 : polls.merge(video.id + params.getOrDefault("type", ""), 1, Integer::sum);
        if (!hashes().contains("token=" + params.get("token"))) {
            json(exchange, 200, object("status", "error", "message", "unknown hash"));
        } else if (video == null) {
            json(exchange, 200, object("status", "error", "message", "not found"));
        } else if (poll == 1) {
            json(exchange, 200, object("status", "queued", "step_id", "in_queue", "step_progress", 0, "timeout", 0));
        } else if (poll == 2) {
            json(exchange, 200, object("status", "ok", "step_id", "converting", "step_progress", 50, "timeout", 0));
        } else {
            json(exchange, 200, object("status", "ok", "step_id", "done", "ready", true, "progress", 100,
                    "url", tlsBase + "media/" + video.id + ".mp3",
                    "video_url", tlsBase + "media/" + video.id + ".mp4"));
        }
    }

    /** The web-page extractor's page: its script reports the file, or an error. */
    private void convert(HttpExchange exchange, Video video) throws IOException {
        if (video == null)
            html(exchange, 404, "Converting", "<script>downloader.error('not found');</script>");
        else
            html(exchange, 200, "Converting", "<script>downloader.progress(50);downloader.finished('"
                    + base + "media/" + video.id + ".mp3');</script>");
    }

    private void files(HttpExchange exchange, String path) throws IOException {
        if (path.startsWith("media/"))
            media(exchange, video(path.replaceFirst("media/(.*)\\.mp[34]$", "$1")), path.endsWith(".mp4"));
        else if (path.matches("thumb/[^/]+\\.png"))
            send(exchange, 200, "image/png", png(path.hashCode() & 0xFFFFFF));
        else
            html(exchange, 404, "Not found", "No page at /" + path);
    }

    private void results(HttpExchange exchange, Map<String, String> params) throws Exception {
        SearchError error = searchError;
        String query = params.getOrDefault("search_query", "");
        if (error == SearchError.NOT_FOUND) {
            json(exchange, 404, object("error", "not found", "query", query));
        } else if (error == SearchError.SHORT) {
            json(exchange, 200, "[]");
        } else if (error == SearchError.HTML) {
            html(exchange, 200, "Results", "The results for " + query + " as a page");
        } else if (error == SearchError.REDIRECT) {
            exchange.getResponseHeaders().set("Location", "/oops");
            exchange.sendResponseHeaders(302, -1);
        } else {
            page(exchange, query, params.get("ctoken"), error == SearchError.PROMO);
        }
    }

    /**
     * Three matches a page; when nothing matches but a near query does, a "did you mean" entry,
     * then that query's matches. The token holds the offset and the query it pages.
     */
    private void page(HttpExchange exchange, String query, String token, boolean promo) throws Exception {
        int offset = 0;
        if (token != null) {
            String[] parts = new String(Base64.getUrlDecoder().decode(token), UTF_8).split("\n", 2);
            offset = Integer.parseInt(parts[0]);
            query = parts[1];
        }
        List<Video> matches = matching(query);
        JsonArray contents = new JsonArray();
        if (promo)
            contents.add(object("backgroundPromoRenderer", object("bodyText", runs("No results for " + query))));
        String corrected = token == null && matches.isEmpty() ? correct(query) : null;
        if (corrected != null) {
            contents.add(object("didYouMeanRenderer", object("correctedQuery", runs(corrected))));
            query = corrected;
            matches = matching(query);
        }
        for (Video match : matches.subList(Math.min(offset, matches.size()), Math.min(offset + 3, matches.size()))) {
            JsonObject thumbnail = object("thumbnails", List.of(object("url", base + "thumb/" + match.id + ".png")));
            contents.add(object("videoRenderer", object("videoId", match.id, "title", runs(match.title),
                    "ownerText", runs(channel(match)), "lengthText", object("simpleText", length(match)),
                    "thumbnail", thumbnail)));
        }
        JsonObject section = object("contents", contents);
        String next = Base64.getUrlEncoder().withoutPadding()
                .encodeToString((offset + 3 + "\n" + query).getBytes(UTF_8));
        // The last page still points on, to an empty page.
        if (offset < matches.size()) {
            JsonObject data = object("continuation", next, "clickTrackingParams", hash(next));
            section.add("continuations", GSON.toJsonTree(List.of(object("nextContinuationData", data))));
        }
        JsonObject response;
        if (token != null) {
            response = object("continuationContents", object("itemSectionContinuation", section));
        } else {
            JsonObject sections = object("sectionListRenderer",
                    object("contents", List.of(object("itemSectionRenderer", section))));
            response = object("contents",
                    object("twoColumnSearchResultsRenderer", object("primaryContents", sections)));
        }
        json(exchange, 200, List.of(new JsonObject(), object("response", response)));
    }

    /**
     * Each unknown word of 4+ letters replaced by the catalogue word with its first 3 letters and
     * the nearest length; null unless that matches.
     */
    private String correct(String query) {
        Set<String> vocabulary = catalogue.videos.stream().flatMap(video -> Arrays.stream(haystack(video).split(" ")))
                .collect(Collectors.toCollection(TreeSet::new));
        String corrected = Arrays.stream(query.toLowerCase(Locale.ROOT).trim().split("\\s+"))
                .map(word -> vocabulary.contains(word) || word.length() < 4 ? word : vocabulary.stream()
                        .filter(candidate -> candidate.startsWith(word.substring(0, 3)))
                        .min(Comparator.comparingInt(candidate -> Math.abs(candidate.length() - word.length())))
                        .orElse(word))
                .collect(Collectors.joining(" "));
        return matching(corrected).isEmpty() ? null : corrected;
    }

    /**
     * Generated, of the video's length at the bit rate the app gives its streams (250 kbit/s):
     * silent MP3 frames, or an MP4 header and empty media data at 256 kbit/s.
     */
    private static void media(HttpExchange exchange, Video video, boolean mp4) throws IOException {
        if (video == null) {
            html(exchange, 404, "Not found", "No such video");
            return;
        }
        // The file is made to measure rather than recorded: 31250 bytes a second for MP3 and 32000
        // for MP4. A 200-second video therefore gives 6250000 or 6400000 bytes, announced up front
        // as the response length. The service's files carry the video's actual sound and picture.
        long left = video.seconds * (mp4 ? 32000L : 31250L);
        exchange.getResponseHeaders().set("Content-Type", mp4 ? "video/mp4" : "audio/mpeg");
        exchange.sendResponseHeaders(200, left);
        OutputStream out = exchange.getResponseBody();
        byte[] block = new byte[417 * 64];
        if (mp4) {
            out.write(ByteBuffer.allocate(32).putInt(24).put("ftypisom".getBytes(UTF_8)).putInt(0x200)
                    .put("isommp41".getBytes(UTF_8)).putInt((int) left - 24).put("mdat".getBytes(UTF_8)).array());
            left -= 32;
        } else {
            for (int at = 0; at < block.length; at += 417)
                System.arraycopy(new byte[]{-1, -5, -112, 100}, 0, block, at, 4);
        }
        for (; left > 0; left -= block.length)
            out.write(block, 0, (int) Math.min(block.length, left));
    }

    /**
     * Every thumbnail is a plain 64 by 64 square of one colour, taken from the low 24 bits of the
     * path's hash, so the same path always gets the same colour; the service's thumbnails are
     * pictures of the videos.
     */
    private static byte[] png(int colour) throws IOException {
        BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        int[] pixels = new int[64 * 64];
        Arrays.fill(pixels, colour);
        image.setRGB(0, 0, 64, 64, pixels, 0, 64);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    private String clientVersion() {
        return text(config.getAsJsonObject("searchConfig"), "defaultClientVersion");
    }

    private Video video(String id) {
        return catalogue.videos.stream().filter(each -> each.id.equals(id)).findFirst().orElse(null);
    }

    private String channel(Video video) {
        return catalogue.channels.stream().filter(each -> each.id.equals(video.channel)).findFirst().get().title;
    }

    private String haystack(Video video) {
        return (video.title + " " + channel(video)).toLowerCase(Locale.ROOT);
    }

    /** The videos whose title and channel title hold every word of the query, ignoring case. */
    private List<Video> matching(String query) {
        String[] words = query.toLowerCase(Locale.ROOT).trim().split("\\s+");
        return catalogue.videos.stream().filter(each -> Arrays.stream(words).allMatch(haystack(each)::contains))
                .collect(Collectors.toList());
    }

    private List<JsonObject> items(List<Video> videos) {
        return videos.stream().map(each -> object("id", each.id, "title", each.title, "uploaderTitle", channel(each),
                "duration", length(each), "isRingtone", false, "thumbnailUrl", base + "thumb/" + each.id + ".png"))
                .collect(Collectors.toList());
    }

    private static String length(Video video) {
        return String.format("%d:%02d", video.seconds / 60, video.seconds % 60);
    }

    private static JsonObject runs(String text) {
        return object("runs", List.of(object("text", text)));
    }

    private static String text(JsonObject object, String key) {
        return object.has(key) ? object.get(key).getAsString() : "";
    }

    private static JsonObject object(Object... pairs) {
        JsonObject object = new JsonObject();
        for (int i = 0; i < pairs.length; i += 2)
            object.add((String) pairs[i], GSON.toJsonTree(pairs[i + 1]));
        return object;
    }

    /** 16 hex digits of the text's SHA-256. */
    private static String hash(String text) throws NoSuchAlgorithmException {
        return HexFormat.of().formatHex(MessageDigest.getInstance("SHA-256").digest(text.getBytes(UTF_8)), 0, 8);
    }

    private static Map<String, String> params(String query) {
        Map<String, String> params = new HashMap<>();
        for (String pair : query == null ? new String[0] : query.split("&")) {
            int equals = pair.indexOf('=');
            if (equals > 0)
                params.put(URLDecoder.decode(pair.substring(0, equals), UTF_8),
                        URLDecoder.decode(pair.substring(equals + 1), UTF_8));
        }
        return params;
    }

    private static void json(HttpExchange exchange, int code, Object body) throws IOException {
        String text = body instanceof String ? (String) body : GSON.toJson(body);
        send(exchange, code, "application/json; charset=utf-8", text.getBytes(UTF_8));
    }

    private static void html(HttpExchange exchange, int code, String title, String body) throws IOException {
        String page = "<html><title>" + title + "</title><body>" + body + "</body></html>";
        send(exchange, code, "text/html; charset=utf-8", page.getBytes(UTF_8));
    }

    private static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length);
        exchange.getResponseBody().write(body);
    }
}
