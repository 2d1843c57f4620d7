// The services' stand-in: an in-process HTTP server (and a TLS one) answering what the app asks of its services,
// computed from the request and the catalogue (stubs/server/catalogue.json).
package com.pelnotra.standin;

import com.google.gson.*;
import com.sun.net.httpserver.*;

import java.awt.image.BufferedImage;
import java.io.*;
import java.net.*;
import java.nio.ByteBuffer;
import java.nio.file.*;
import java.security.*;
import java.util.*;
import java.util.concurrent.*;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.*;

import javax.imageio.ImageIO;
import javax.net.ssl.*;

import static java.nio.charset.StandardCharsets.UTF_8;

public class ServiceStandIn {
    /** Forced answers of the results URL (all pages): 404, a short body, a redirect to /oops, HTML, a promo entry. */
    public enum SearchError { NOT_FOUND, SHORT, REDIRECT, HTML, PROMO }

    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    public final JsonObject config; // what `main` answers; tests may change it before the app loads it
    public final JsonObject ratingSettings;
    public final List<String> messages = new CopyOnWriteArrayList<>(); // posted rating messages
    public volatile boolean serviceAvailable = true; // false: the service check answers a short body
    public volatile SearchError searchError;
    private final Catalogue catalogue;
    private final Map<String, Integer> polls = new ConcurrentHashMap<>();
    private final AtomicInteger promoCount = new AtomicInteger();
    private final ExecutorService executor = Executors.newCachedThreadPool();
    private final HttpServer http, https;
    private final String base, tlsBase;

    static class Video { String id, title, channel; int seconds; }

    static class Group { String id, title; List<String> videos; } // a channel, or a list with its videos

    static class Catalogue { List<Video> videos; List<Group> channels, lists; JsonObject config, rating; }

    /** Port 0: any free one; the TLS server takes a free port. */
    public static ServiceStandIn start(int port) throws Exception {
        return new ServiceStandIn(port);
    }

    private ServiceStandIn(int port) throws Exception {
        InetAddress loopback = InetAddress.getLoopbackAddress();
        http = HttpServer.create(new InetSocketAddress(loopback, port), 0);
        File store = new File(System.getProperty("javax.net.ssl.trustStore", "target/test-keystore.p12"));
        https = store.isFile() ? HttpsServer.create(new InetSocketAddress(loopback, 0), 0) : null;
        if (https != null) { // its key is the trust store's, made by the build; the first provider's TLS (Robolectric puts Conscrypt first)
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

    public String baseUrl() { return base; } // "http://localhost:PORT/"

    public void stop() {
        http.stop(0);
        if (https != null) https.stop(0);
        executor.shutdownNow();
    }

    private void handle(HttpExchange exchange) {
        try {
            route(exchange);
        } catch (Exception e) {
            try { send(exchange, 500, "text/plain", String.valueOf(e).getBytes(UTF_8)); } catch (IOException answerBegun) { }
        } finally {
            exchange.close();
        }
    }

    private void route(HttpExchange exchange) throws Exception {
        String path = exchange.getRequestURI().getPath().substring(1), body = new String(exchange.getRequestBody().readAllBytes(), UTF_8);
        Map<String, String> params = params(exchange.getRequestURI().getRawQuery());
        if (String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type")).contains("form-urlencoded")) params.putAll(params(body));
        boolean post = exchange.getRequestMethod().equals("POST");
        String query = params.getOrDefault("q", ""), type = params.getOrDefault("type", ""), message = params.getOrDefault("message", "").trim();
        Video video = video(params.getOrDefault("v", ""));
        JsonObject request = body.startsWith("{") ? JsonParser.parseString(body).getAsJsonObject() : new JsonObject();
        JsonObject app = config.getAsJsonObject("appInfo");
        // the record chain's keys: two from the config's app info, then the main and backup hashes made from them
        String first = hash(text(app, "packageName") + text(app, "versionName")), second = hash(text(app, "passKey") + text(app, "packageName"));
        List<String> hashes = List.of("token=" + hash(first + second), "token=" + hash(second + first));
        switch (path) {
            case "main" -> json(exchange, post ? 200 : 405, post ? config : object("success", false));
            case "rating" -> {
                if (post && !message.isEmpty()) messages.add(message);
                json(exchange, 200, object("success", !post || !message.isEmpty(), "settings", ratingSettings));
            }
            case "search" -> json(exchange, 200, object("success", true, "items", items(matching(query))));
            case "list" -> {
                Group group = Stream.concat(catalogue.channels.stream(), catalogue.lists.stream()).filter(each -> each.id.equals(query)).findFirst().orElse(null);
                json(exchange, group == null ? 404 : 200, object("success", group != null, "items", items(catalogue.videos.stream().filter(each -> group != null
                        && (group.videos == null ? each.channel.equals(group.id) : group.videos.contains(each.id))).collect(Collectors.toList()))));
            }
            case "complete/search" -> json(exchange, 200, List.of(query, catalogue.videos.stream().map(each -> each.title)
                    .filter(title -> title.toLowerCase(Locale.ROOT).startsWith(query.toLowerCase(Locale.ROOT))).collect(Collectors.toList())));
            case "results" -> results(exchange, params);
            case "check" -> json(exchange, serviceAvailable ? 200 : 503, serviceAvailable ? object("available", true, "clientVersion", clientVersion(), "videos", catalogue.videos.size()) : "{}");
            case "home" -> html(exchange, 200, "Home", "<script>window[\"ytInitialData\"] = " + GSON.toJson(object("responseContext", object("serviceTrackingParams",
                    List.of(object("service", "CSI", "params", List.of(object("key", "cver", "value", clientVersion()))))))) + ";</script>");
            case "api" -> json(exchange, 200, video == null || !type.matches("mp3|mp4") ? object("success", false, "type", "error")
                    : object("success", true, "type", "download", "url", base + "media/" + video.id + "." + type));
            case "record/profile" -> {
                String pass = text(request, "passme"), packageName = text(request, "package");
                boolean known = pass.equals(text(app, "passKey"));
                json(exchange, known ? 200 : 403, !known ? object("error", "unknown pass key") : object("downUrl", base + "record/hash",
                        "zamankontrol", String.valueOf(System.currentTimeMillis() / 1000), "arabulpasskoy", hash(text(request, "display_name")),
                        "birpassbk1", hash(packageName + text(request, "versionName")), "fbiprepass2", hash(pass + packageName)));
            }
            case "record/hash" -> json(exchange, 200, !first.equals(text(request, "Primerdifpass1")) || !second.equals(text(request, "Secpass2key"))
                    ? object("error", "unknown keys") : object("hash", hashes.get(0), "hash_yedek", hashes.get(1),
                    "site", base, "site_yedek", base, "site_mp4", base, "site_mp4_yedek", base));
            case "fetch" -> { // polled, counted per video and type: queued, converting, then done
                Video watched = video(params.getOrDefault("v", "").replaceFirst("^.*[?&]v=([^&]*).*$", "$1"));
                int poll = watched == null ? 0 : polls.merge(watched.id + type, 1, Integer::sum);
                json(exchange, 200, !hashes.contains("token=" + params.get("token")) ? object("status", "error", "message", "unknown hash")
                        : watched == null ? object("status", "error", "message", "not found")
                        : poll == 1 ? object("status", "queued", "step_id", "in_queue", "step_progress", 0, "timeout", 0)
                        : poll == 2 ? object("status", "ok", "step_id", "converting", "step_progress", 50, "timeout", 0)
                        : object("status", "ok", "step_id", "done", "ready", true, "progress", 100,
                        "url", tlsBase + "media/" + watched.id + ".mp3", "video_url", tlsBase + "media/" + watched.id + ".mp4"));
            }
            case "promo" -> {
                Video featured = catalogue.videos.get(promoCount.getAndIncrement() % catalogue.videos.size());
                json(exchange, 200, object("image", base + "thumb/" + featured.id + ".png", "link", base + "privacy"));
            }
            case "convert" -> html(exchange, video == null ? 404 : 200, "Converting", "<script>" + (video == null ? "downloader.error('not found');"
                    : "downloader.progress(50);downloader.finished('" + base + "media/" + video.id + ".mp3');") + "</script>");
            case "privacy" -> html(exchange, 200, "Privacy", "<h1>Privacy</h1>This service keeps no personal data.");
            case "oops" -> html(exchange, 200, "Oops", "<h1>Oops</h1>The content is unavailable right now.");
            default -> {
                if (path.startsWith("media/")) media(exchange, video(path.replaceFirst("media/(.*)\\.mp[34]$", "$1")), path.endsWith(".mp4"));
                else if (path.matches("thumb/[^/]+\\.png")) send(exchange, 200, "image/png", png(path.hashCode() & 0xFFFFFF));
                else html(exchange, 404, "Not found", "No page at /" + path);
            }
        }
    }

    // Three matches a page; when nothing matches but a near query does, a "did you mean" entry, then that query's matches.
    private void results(HttpExchange exchange, Map<String, String> params) throws Exception {
        SearchError error = searchError;
        String query = params.getOrDefault("search_query", ""), token = params.get("ctoken");
        if (error == SearchError.NOT_FOUND) json(exchange, 404, object("error", "not found", "query", query));
        else if (error == SearchError.SHORT) json(exchange, 200, "[]");
        else if (error == SearchError.HTML) html(exchange, 200, "Results", "The results for " + query + " as a page");
        else if (error == SearchError.REDIRECT) {
            exchange.getResponseHeaders().set("Location", "/oops");
            exchange.sendResponseHeaders(302, -1);
        } else {
            int offset = 0;
            if (token != null) { // the token holds the offset and the query it pages
                String[] parts = new String(Base64.getUrlDecoder().decode(token), UTF_8).split("\n", 2);
                offset = Integer.parseInt(parts[0]);
                query = parts[1];
            }
            List<Video> matches = matching(query);
            JsonArray contents = new JsonArray();
            if (error == SearchError.PROMO) contents.add(object("backgroundPromoRenderer", object("bodyText", runs("No results for " + query))));
            String corrected = token == null && matches.isEmpty() ? correct(query) : null;
            if (corrected != null) {
                contents.add(object("didYouMeanRenderer", object("correctedQuery", runs(corrected))));
                matches = matching(query = corrected);
            }
            for (Video match : matches.subList(Math.min(offset, matches.size()), Math.min(offset + 3, matches.size())))
                contents.add(object("videoRenderer", object("videoId", match.id, "title", runs(match.title), "ownerText", runs(channel(match)),
                        "lengthText", object("simpleText", length(match)), "thumbnail", object("thumbnails", List.of(object("url", base + "thumb/" + match.id + ".png"))))));
            JsonObject section = object("contents", contents);
            String next = Base64.getUrlEncoder().withoutPadding().encodeToString((offset + 3 + "\n" + query).getBytes(UTF_8));
            if (offset < matches.size()) // the last page still points on, to an empty page
                section.add("continuations", GSON.toJsonTree(List.of(object("nextContinuationData", object("continuation", next, "clickTrackingParams", hash(next))))));
            json(exchange, 200, List.of(new JsonObject(), object("response", token != null ? object("continuationContents", object("itemSectionContinuation", section))
                    : object("contents", object("twoColumnSearchResultsRenderer", object("primaryContents", object("sectionListRenderer",
                    object("contents", List.of(object("itemSectionRenderer", section))))))))));
        }
    }

    // Each unknown word of 4+ letters replaced by the catalogue word with its first 3 letters and the nearest length; null unless that matches.
    private String correct(String query) {
        Set<String> vocabulary = catalogue.videos.stream().flatMap(each -> Arrays.stream(haystack(each).split(" "))).collect(Collectors.toCollection(TreeSet::new));
        String corrected = Arrays.stream(query.toLowerCase(Locale.ROOT).trim().split("\\s+")).map(word -> vocabulary.contains(word) || word.length() < 4 ? word
                : vocabulary.stream().filter(candidate -> candidate.startsWith(word.substring(0, 3)))
                .min(Comparator.comparingInt(candidate -> Math.abs(candidate.length() - word.length()))).orElse(word)).collect(Collectors.joining(" "));
        return matching(corrected).isEmpty() ? null : corrected;
    }

    // Generated, of the video's length at the bit rate the app gives its streams (250 kbit/s): silent MP3 frames, or an MP4 header and empty media data at 256 kbit/s.
    private static void media(HttpExchange exchange, Video video, boolean mp4) throws IOException {
        if (video == null) {
            html(exchange, 404, "Not found", "No such video");
            return;
        }
        long left = video.seconds * (mp4 ? 32000L : 31250L);
        exchange.getResponseHeaders().set("Content-Type", mp4 ? "video/mp4" : "audio/mpeg");
        exchange.sendResponseHeaders(200, left);
        OutputStream out = exchange.getResponseBody();
        byte[] block = new byte[417 * 64];
        if (mp4) {
            out.write(ByteBuffer.allocate(32).putInt(24).put("ftypisom".getBytes(UTF_8)).putInt(0x200).put("isommp41".getBytes(UTF_8))
                    .putInt((int) left - 24).put("mdat".getBytes(UTF_8)).array());
            left -= 32;
        } else for (int at = 0; at < block.length; at += 417) System.arraycopy(new byte[]{-1, -5, -112, 100}, 0, block, at, 4);
        for (; left > 0; left -= block.length) out.write(block, 0, (int) Math.min(block.length, left));
    }

    private static byte[] png(int colour) throws IOException {
        BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        int[] pixels = new int[64 * 64];
        Arrays.fill(pixels, colour);
        image.setRGB(0, 0, 64, 64, pixels, 0, 64);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    private String clientVersion() { return text(config.getAsJsonObject("searchConfig"), "defaultClientVersion"); }

    private Video video(String id) { return catalogue.videos.stream().filter(each -> each.id.equals(id)).findFirst().orElse(null); }

    private String channel(Video video) { return catalogue.channels.stream().filter(each -> each.id.equals(video.channel)).findFirst().get().title; }

    private String haystack(Video video) { return (video.title + " " + channel(video)).toLowerCase(Locale.ROOT); }

    // The videos whose title and channel title hold every word of the query, ignoring case.
    private List<Video> matching(String query) {
        String[] words = query.toLowerCase(Locale.ROOT).trim().split("\\s+");
        return catalogue.videos.stream().filter(each -> Arrays.stream(words).allMatch(haystack(each)::contains)).collect(Collectors.toList());
    }

    private List<JsonObject> items(List<Video> videos) {
        return videos.stream().map(each -> object("id", each.id, "title", each.title, "uploaderTitle", channel(each), "duration", length(each),
                "isRingtone", false, "thumbnailUrl", base + "thumb/" + each.id + ".png")).collect(Collectors.toList());
    }

    private static String length(Video video) { return String.format("%d:%02d", video.seconds / 60, video.seconds % 60); }

    private static JsonObject runs(String text) { return object("runs", List.of(object("text", text))); }

    private static String text(JsonObject object, String key) { return object.has(key) ? object.get(key).getAsString() : ""; }

    private static JsonObject object(Object... pairs) {
        JsonObject object = new JsonObject();
        for (int i = 0; i < pairs.length; i += 2) object.add((String) pairs[i], GSON.toJsonTree(pairs[i + 1]));
        return object;
    }

    private static String hash(String text) throws NoSuchAlgorithmException { // 16 hex digits of its SHA-256
        return HexFormat.of().formatHex(MessageDigest.getInstance("SHA-256").digest(text.getBytes(UTF_8)), 0, 8);
    }

    private static Map<String, String> params(String query) {
        Map<String, String> params = new HashMap<>();
        for (String pair : query == null ? new String[0] : query.split("&"))
            if (pair.indexOf('=') > 0) params.put(URLDecoder.decode(pair.substring(0, pair.indexOf('=')), UTF_8), URLDecoder.decode(pair.substring(pair.indexOf('=') + 1), UTF_8));
        return params;
    }

    private static void json(HttpExchange exchange, int code, Object body) throws IOException {
        send(exchange, code, "application/json; charset=utf-8", (body instanceof String ? (String) body : GSON.toJson(body)).getBytes(UTF_8));
    }

    private static void html(HttpExchange exchange, int code, String title, String body) throws IOException {
        send(exchange, code, "text/html; charset=utf-8", ("<html><title>" + title + "</title><body>" + body + "</body></html>").getBytes(UTF_8));
    }

    private static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length);
        exchange.getResponseBody().write(body);
    }
}
