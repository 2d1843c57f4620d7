/*
 * Runs searches against a remote video service and turns the JSON it returns into SearchItem
 * lists, with shared helpers for text runs, navigation URLs and response checks. search picks its
 * path from serverConfig.proxyMode: mode 1 hands the query to ChannelLoader.service. Any other
 * value fetches the search or continuation URL through HttpClient, checks the body with
 * validateResponse, parses it and walks the renderer tree using key names from
 * serverConfig.searchConfig. Direct requests send the ajax header and a client version from
 * getClientVersion, which caches its answer in a static field, so the first request may trigger
 * extra HTTP calls. URLs from buildContinuationUrl come back in SearchResult.nextPageUrl and can
 * be passed into search as continuation.
 */
package com.pelnotra.abb.util;

import android.util.Log;

import com.pelnotra.abb.AppState;
import com.pelnotra.abb.api.ChannelLoader;
import com.pelnotra.abb.api.model.config.SearchConfig;
import com.pelnotra.abb.core.HttpClient;
import com.pelnotra.abb.core.HttpResponse;
import com.pelnotra.abb.core.RegexUtils;
import com.pelnotra.abb.core.ValueUtils;
import com.pelnotra.abb.exceptions.ApiException;
import com.pelnotra.abb.exceptions.ParseException;
import com.pelnotra.abb.exceptions.ServerException;
import com.pelnotra.abb.exceptions.ValidationException;
import com.pelnotra.abb.core.lib.json.impl.JsonArray;
import com.pelnotra.abb.core.lib.json.impl.JsonObject;
import com.pelnotra.abb.core.lib.json.impl.JsonParseException;
import com.pelnotra.abb.core.lib.json.impl.JsonParser;
import com.pelnotra.abb.model.ListItem;
import com.pelnotra.abb.model.StreamType;

import f.a.d_2;
import f.a.l;
import f.a.o.b.a;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

public class SearchUtility {
    public static String TAG = "SearchUtility";
    /**
     * Client version shared by all requests once getClientVersion resolves it. It is static for
     * the process and never reset in this class, so a null or empty value means it has not been
     * resolved yet.
     */
    private static String cachedClientVersion;

    /**
     * Failures on the direct path come back as a SearchResult whose error is set, rather than as a
     * thrown exception. A non-null continuation selects a continuation page URL built earlier by
     * buildContinuationUrl. Otherwise the query and channelId are formatted into searchUrlFormat.
     * page is only consulted in proxy mode.
     */
    public static l<SearchResult> search(
            String query, int page, String channelId,
            String continuation
    ) {
        AtomicBoolean isReady = new AtomicBoolean(false);
        int proxyMode = AppState.getInstance().serverConfig.proxyMode;
        Log.d(TAG, "search: proxyMode=" + proxyMode);
        // Mode 1 returns from this branch without any HTTP request of its own. Results go through
        // fromItems, so correctedQuery and nextPageUrl stay null and no continuation is offered.
        if(proxyMode == 1) {
            Log.d(TAG, "search: proxy page=" + page);
            return l.a(new d_2<SearchResult>() {
                @Override
                protected void b(i.a.b<? super SearchResult> subscriber) {
                    // cur only support 1st page.
                    if(page > 1) {
                        subscriber.b(SearchResult.fromItems(new ArrayList<>()));
                        subscriber.a();
                        return;
                    }
                    // A failed response becomes an Exception with a fixed message instead of a
                    // result. On success the loader's items are used as they are.
                    ChannelLoader.service.load(query).a(response -> {
                        if(response.success) {
                            subscriber.b(SearchResult.fromItems(response.items));
                            subscriber.a();
                        } else {
                            subscriber.a(new Exception("Api returned error."));
                        }
                    });
                }
            }).b(f.a.v.a.b()).a(a.a());
        }

        SearchConfig config = AppState.getInstance().serverConfig.searchConfig;
        // isReady is set once a SearchResult has been built, from parsed items or from the error
        // on the catch path below, so a failed page is not fetched again and again.
        return d_2.b(1).b(t -> {
            // Both start empty so that fromItemsWithExtras leaves the matching result fields null
            // when nothing is found.
            String correctedQuery = "";
            String nextPageUrl = "";
            try {
                if(continuation != null) {
                    // A continuation response is a JSON array whose element 1 holds
                    // response.continuationContents.itemSectionContinuation. No corrected query
                    // exists here, so an empty one is passed on.
                    JsonObject continuationPage = fetchJson(continuation)
                            .getObjectAt(1)
                            .getObject("response")
                            .getObject("continuationContents")
                            .getObject("itemSectionContinuation");
                    ArrayList<SearchItem> items = new ArrayList<>();

                    JsonArray contents = continuationPage.getArray(AppState.getInstance().serverConfig.searchConfig.contentsKey);
                    // A backgroundPromoRenderer among the contents throws ParseException, which
                    // reaches the outer catch and turns the whole page into an error result.
                    items.addAll(collectStreams(contents));

                    String nextConUrl = "";
                    // A missing continuations array only drops the link to the next page. The
                    // exception is printed, nextConUrl stays empty and result.nextPageUrl ends up
                    // null, so paging stops after this page.
                    try {
                        JsonArray continuations = continuationPage.getArray(AppState.getInstance().serverConfig.searchConfig.continuationsKey);
                        nextConUrl = buildContinuationUrl(continuations, query, channelId);
                    } catch(Exception ex) {
                        ex.printStackTrace();
                    }
                    isReady.set(true);
                    return SearchResult.fromItemsWithExtras(items, "", nextConUrl);
                } else {
                    // The query is UTF-8 form-encoded before formatting, so "a b" is inserted as
                    // "a+b". channelId goes into the second placeholder as given.
                    String url = String.format(config.searchUrlFormat, URLEncoder.encode(query, "UTF-8"), channelId);
                    Map<String, List<String>> headers = new HashMap<>();
                    headers.put(config.ajaxParamKey, Collections.singletonList("1"));
                    // On the first call getClientVersion may make one or two HTTP requests of its
                    // own before this search runs.
                    headers.put(config.clientVersionParamKey, Collections.singletonList(getClientVersion()));
                    String responseBody = validateResponse(HttpClient.getInstance().get(url, headers));
                    // The body must parse to an array whose element 1 holds the response object.
                    // Any other shape throws and lands in the outer catch.
                    JsonObject pageData = ((JsonArray) JsonParser.getInstance().parse(responseBody)).getObjectAt(1);
                    JsonObject resc = pageData.getObject("response");
                    JsonArray sections = resc.getObject(AppState.getInstance().serverConfig.searchConfig.contentsKey)
                            .getObject(AppState.getInstance().serverConfig.searchConfig.twoColumnKey)
                            .getObject("primaryContents")
                            .getObject(AppState.getInstance().serverConfig.searchConfig.sectionListKey)
                            .getArray(AppState.getInstance().serverConfig.searchConfig.contentsKey);

                    ArrayList<SearchItem> items = new ArrayList<>();
                    // Every section in the section list contributes the contents of its
                    // itemSectionKey object, in order, so the results of several sections are
                    // merged into one list.
                    for(JsonObject section: (Iterable<JsonObject>) (Iterable) sections) {
                        JsonArray jarr = section.getObject(AppState.getInstance().serverConfig.searchConfig.itemSectionKey)
                                .getArray(AppState.getInstance().serverConfig.searchConfig.contentsKey);
                        items.addAll(collectStreams(jarr));
                    }

                    correctedQuery = "";
                    nextPageUrl = "";
                    // Corrected query and continuation are looked up separately, so a failure in
                    // one keeps the other and the items already parsed.
                    try {
                        correctedQuery = getCorrectedQuery(resc);
                    } catch(Exception ex) {
                        ex.printStackTrace();
                    }
                    try {
                        nextPageUrl = getContinuationUrl(resc, query, channelId);
                    } catch(Exception ex) {
                        ex.printStackTrace();
                    }

                    isReady.set(true);
                    return SearchResult.fromItemsWithExtras(items, correctedQuery, nextPageUrl);
                }
            } catch(Exception ex) {
                isReady.set(true);
                // Callers must check SearchResult.error. An error result holds the empty items
                // list from the constructor.
                return SearchResult.fromError(ex);
            }
        }).a(isReady::get).a()
                .c(ex -> SearchResult.fromError(new Exception(ex)))
                .b(f.a.v.a.b()).a(a.a());
    }

    /**
     * Plain text only: runs are joined and any navigationEndpoint links are dropped.
     */
    public static String getText(JsonObject textObj) throws ApiException {
        return parseText(textObj, false);
    }

    /**
     * Turns a navigation endpoint into an absolute URL, checking urlEndpoint, browseEndpoint,
     * watchEndpoint and watchPlaylistEndpoint in that order. It returns null when no key matches,
     * when a urlEndpoint is neither a redirect nor starts with http, or when a redirect has no q
     * parameter.
     */
    public static String resolveUrl(JsonObject endpoint) throws ApiException {
        if(endpoint.has ("urlEndpoint")) {
            String rawUrl = endpoint.getObject("urlEndpoint").getString("url");
            if(rawUrl.startsWith("/redirect?")) {
                // The prefix "/redirect?" is 10 characters, so the rest is the query string. For
                // "/redirect?event=x&q=a%20b" the q value decodes to "a b".
                String[] params = rawUrl.substring(10).split("&");
                for(String param : params) {
                    String[] splitted = param.split("=");
                    String key = splitted[0];
                    if(key.equals("q")) {
                        try {
                            return URLDecoder.decode(splitted[1], "UTF-8");
                        } catch(UnsupportedEncodingException e) {
                            return null; // this never happens (hopefully)
                        }
                    }
                }
            } else if(rawUrl.startsWith("http")) {
                return rawUrl;
            }
        } else if(endpoint.has("browseEndpoint")) {
            JsonObject browseEndpoint = endpoint.getObject("browseEndpoint");
            String url = browseEndpoint.getString("canonicalBaseUrl");
            String browseId = browseEndpoint.getString("browseId");
            // A browseId starting with "UC" gives a /channel/ URL on searchConfig.host even when
            // canonicalBaseUrl is set. Otherwise canonicalBaseUrl is a path appended to the host.
            // With neither, an ApiException is thrown.
            if(browseId != null && browseId.startsWith("UC")) {
                url = "https://" + AppState.getInstance().serverConfig.searchConfig.host + "/channel/" + browseId;
            } else if(!ValueUtils.isNullOrEmpty(url)) {
                url = "https://" + AppState.getInstance().serverConfig.searchConfig.host + url;
            } else {
                throw new ApiException("canonicalBaseUrl is null and browseId is not a channel (\"" + browseEndpoint + "\")");
            }
            return url;
        } else if(endpoint.has("watchEndpoint")) {
            StringBuilder url = new StringBuilder();
            url.append("https://" + AppState.getInstance().serverConfig.searchConfig.host + "/watch?v=");
            url.append(endpoint.getObject("watchEndpoint").getString("videoId"));
            if(endpoint.getObject("watchEndpoint").has("playlistId")) {
                url.append("&amp;list=");
                url.append(endpoint.getObject("watchEndpoint").getString("playlistId"));
            }
            if(endpoint.getObject("watchEndpoint").has("startTimeSeconds")) {
                url.append("&amp;t=");
                url.append(endpoint.getObject("watchEndpoint").getValue("startTimeSeconds"));
            }
            return url.toString();
        } else if(endpoint.has("watchPlaylistEndpoint")) {
            String playlistId = endpoint.getObject("watchPlaylistEndpoint").getString("playlistId");
            return "https://" + AppState.getInstance().serverConfig.searchConfig.host + "/playlist?list=" + playlistId;
        }
        return null;
    }

    /**
     * Sends the same ajax and client version headers as search, checks the response with
     * validateResponse and expects a top-level JSON array. A parse failure becomes an
     * ApiException.
     */
    public static JsonArray fetchJson(String url) throws ApiException, ValidationException, IOException {
        Map<String, List<String>> headers = new HashMap<>();
        headers.put(AppState.getInstance().serverConfig.searchConfig.ajaxParamKey, Collections.singletonList("1"));
        headers.put(AppState.getInstance().serverConfig.searchConfig.clientVersionParamKey, Collections.singletonList(getClientVersion()));
        String response = validateResponse(HttpClient.getInstance().get(url, headers));
        try {
            return (JsonArray) JsonParser.getInstance().parse(response);
        } catch(JsonParseException e) {
            throw new ApiException("Could not parse JSON", e);
        }
    }

    /**
     * Checks whether the service check URL answers with a usable response.
     *
     * @return whether the response body is longer than 50 characters
     */
    public static boolean isServiceAvailable() throws ValidationException, IOException {
        String url = AppState.getInstance().serverConfig.searchConfig.serviceCheckUrl;

        Map<String, List<String>> headers = new HashMap<>();
        headers.put(AppState.getInstance().serverConfig.searchConfig.ajaxParamKey, Collections.singletonList("1"));
        // The default version is used directly because getClientVersion calls this method and
        // would otherwise recurse.
        headers.put(AppState.getInstance().serverConfig.searchConfig.clientVersionParamKey, Collections.singletonList(AppState.getInstance().serverConfig.searchConfig.defaultClientVersion));
        // No validateResponse here: the status code is not checked and only the body length
        // decides.
        String response = HttpClient.getInstance().get(url, headers).getBody();
        return response.length() > 50;
    }

    /**
     * Collects video items from an array of renderers.
     * @param arr json array
     * @return parsed items
     */
    private static ArrayList<SearchItem> collectStreams(JsonArray arr) throws ParseException, ApiException {
        final ArrayList<SearchItem> streams = new ArrayList<>();

        for(JsonObject renderer: (Iterable<JsonObject>) (Iterable) arr) {
            // A promo renderer aborts the whole array. Items collected so far are discarded and
            // its body text becomes the ParseException message.
            if(renderer.has("backgroundPromoRenderer")) {
                throw new ParseException(getText(renderer.getObject("backgroundPromoRenderer").getObject("bodyText")));
            } else if(renderer.has("videoRenderer")) {
                JsonObject videoRenderer = renderer.getObject("videoRenderer");
                VideoRendererParser videoRendererParser = new VideoRendererParser(videoRenderer);
                // A videoRenderer that fails to parse is printed and skipped, so one bad entry
                // does not cost the others.
                try {
                    streams.add(videoRendererParser.parse());
                } catch(Exception ex) { ex.printStackTrace(); }
            } else if(renderer.has("channelRenderer")) {
                Log.d(TAG, "collectStreamsFrom: channel");
            } else if(renderer.has("playlistRenderer")) {
                Log.d(TAG, "collectStreamsFrom: playlist");
            }
        }
        return streams;
    }

    /**
     * Returns null for a null or empty object and for an empty runs array. simpleText wins over
     * runs. With generateHtml, each run whose navigationEndpoint resolves to a non-empty URL is
     * wrapped in an anchor, and other runs are added as plain text.
     */
    public static String parseText(JsonObject textObject, boolean generateHtml) throws ApiException {
        if(ValueUtils.isNullOrEmpty(textObject)) {
            return null; // returns null when the object is empty
        } else if(textObject.has("simpleText")) {
            return textObject.getString("simpleText"); // if a simpleText object is found return it instead of processing the content
        } else if(textObject.getArray("runs").isEmpty()) { // if the object doesn't have a simpleText it must have a runs array
            return null;
        } else {
            StringBuilder textBuilder = new StringBuilder();
            JsonArray runs = textObject.getArray("runs");
            for(JsonObject textPart: (Iterable<JsonObject>) (Iterable) runs) {
                String text = textPart.getString("text");

                if(generateHtml && textPart.has("navigationEndpoint")) {
                    String url = resolveUrl(textPart.getObject("navigationEndpoint"));
                    if(!ValueUtils.isNullOrEmpty(url)) {
                        textBuilder.append("<a href=\"").append(url).append("\">");
                        textBuilder.append(text);
                        textBuilder.append("</a>");
                        continue;
                    }
                }
                textBuilder.append(text); // if there's no link available just add the text
            }
            String finalText = textBuilder.toString();
            if(generateHtml) {
                // For example "a  b\nc" becomes "a &nbsp;b<br>c".
                finalText = finalText.replaceAll("\\n", "<br>").replaceAll("  ", " &nbsp;"); // processing for text
            } // newlines become <br>, double spaces become &nbsp;
            return finalText;
        }
    }

    /**
     * Checks run in this order. Status 404 throws ServerException. A body under 50 characters
     * throws ApiException. A response URL on searchConfig.host with path /oops or /error throws
     * ServerException. A Content-Type containing text/html throws ApiException. Other status codes
     * pass when the body passes these checks. A URL that java.net.URL cannot parse throws
     * MalformedURLException.
     */
    public static String validateResponse(HttpResponse response) throws ApiException, MalformedURLException {
        int statusCode = response.getStatusCode();
        if(statusCode == HttpURLConnection.HTTP_NOT_FOUND) {
            throw new ServerException("Not found (\"" + statusCode + " " + response.getStatusMessage() + "\")");
        }

        String url = response.getUrl();
        String responseBody = response.getBody();

        if(responseBody.length() < 50) {
            throw new ApiException("JSON response is too short");
        }
        URL url_ = new URL(url);
        if (url_.getHost().equalsIgnoreCase(AppState.getInstance().serverConfig.searchConfig.host)) {
            String path = url_.getPath();
            if (path.equalsIgnoreCase("/oops") || path.equalsIgnoreCase("/error")) {
                throw new ServerException("Content unavailable");
            }
        }

        String contentType = response.getHeader("Content-Type");

        if (contentType != null && contentType.toLowerCase().contains("text/html")) {
            throw new ApiException(
                    "Got HTML document, expected JSON response (latest url was: \"" + response.getUrl() + "\")");
        }
        return responseBody;
    }

    public static JsonObject parseInitialData(String html) throws ApiException {
        String resp;
        try {
            // The lazy group stops at the first "}" directly followed by ";", so only the object
            // literal up to that point is captured. It is parsed with the lenient parser. A
            // missing match or bad JSON becomes an ApiException.
            resp = RegexUtils.find("window\\[\"ytInitialData\"\\]\\s*=\\s*(\\{.*?\\});", html);
            return (JsonObject) JsonParser.getLenientInstance().parse(resp);
        } catch (JsonParseException | RegexUtils.RegexException e) {
            throw new ApiException("Could not get ytInitialData", e);
        }
    }

    /**
     * Resolves the version in this order: the cached value, then searchConfig.defaultClientVersion
     * if isServiceAvailable succeeds, then the CSI service's cver parameter from the home page's
     * initial data, then the first regex match in the raw HTML, and last the ECATCHER
     * client.version value. For example, with no CSI entry, ECATCHER giving "2.2" and the page
     * matching "2.3", the result is "2.3". Each success is cached. If nothing is found, an
     * ApiException is thrown and nothing is cached.
     */
    public static String getClientVersion() throws ApiException, ValidationException, IOException {
        if (!ValueUtils.isNullOrEmpty(cachedClientVersion)) return cachedClientVersion;
        if(isServiceAvailable()) {
            cachedClientVersion = AppState.getInstance().serverConfig.searchConfig.defaultClientVersion;
            return cachedClientVersion;
        } else {
            String url = AppState.getInstance().serverConfig.searchConfig.homeUrl;
            String html = HttpClient.getInstance().get(url).getBody();
            JsonObject ytInitialData = parseInitialData(html);
            String clientVersion = null;
            JsonArray trackingParams = ytInitialData
                    .getObject("responseContext")
                    .getArray("serviceTrackingParams");
            for(JsonObject service : (Iterable<JsonObject>) (Iterable) trackingParams) {
                String serviceName = service.getString("service");
                if(serviceName.equals("CSI")) {
                    JsonArray paramsPrimary = service.getArray("params");
                    for(JsonObject paramPair : (Iterable<JsonObject>) (Iterable) paramsPrimary) {
                        String key = paramPair.getString("key");
                        if(key != null && key.equals("cver")) {
                            cachedClientVersion = paramPair.getString("value");
                            return cachedClientVersion;
                        }
                    }
                } else if(serviceName.equals("ECATCHER")) {
                    // The ECATCHER value is only remembered here, and the last matching pair wins.
                    // It is used only if no regex below matches.
                    JsonArray paramsSecondary = service.getArray("params");
                    for(JsonObject paramPair : (Iterable<JsonObject>) (Iterable) paramsSecondary) {
                        String key = paramPair.getString("key");
                        if(key != null && key.equals("client.version")) {
                            clientVersion = paramPair.getString("value");
                        }
                    }
                }
            }

            String[] regexes = {"INNERTUBE_CONTEXT_CLIENT_VERSION\":\"([0-9\\.]+?)\"",
                    "innertube_context_client_version\":\"([0-9\\.]+?)\"",
                    "client.version=([0-9\\.]+)",
            };
            // Each pattern captures digits and dots. A pattern that fails, either by exception or
            // by an empty result, is skipped and the next one is tried.
            for(String regex : regexes) {
                try {
                    String result = RegexUtils.find(regex, html);
                    if(!ValueUtils.isNullOrEmpty(result)) {
                        cachedClientVersion = result;
                        return cachedClientVersion;
                    }
                } catch(Exception ex) { // ignore exceptions if not able to create result
                }
            }

            if(clientVersion == null) {
                throw new ApiException("Could not get client version");
            } else {
                cachedClientVersion = clientVersion;
                return clientVersion;
            }
        }
    }


    /**
     * Reads the first item of the first section. A didYouMeanRenderer there wins and is read
     * through ValueUtils.extractText with correctedQueryKey. Otherwise a showingResultsForRenderer
     * gives its correctedQuery text, and failing both the result is empty. search catches any
     * exception this throws and keeps the items.
     */
    public static String getCorrectedQuery(JsonObject resc) throws ApiException {
        JsonObject itemSectionRenderer = resc.getObject(AppState.getInstance().serverConfig.searchConfig.contentsKey)
                .getObject(AppState.getInstance().serverConfig.searchConfig.twoColumnKey)
                .getObject("primaryContents")
                .getObject(AppState.getInstance().serverConfig.searchConfig.sectionListKey)
                .getArray(AppState.getInstance().serverConfig.searchConfig.contentsKey)
                .getObjectAt(0)
                .getObject(AppState.getInstance().serverConfig.searchConfig.itemSectionKey);
        JsonObject clarificationRenderer = itemSectionRenderer.getArray(AppState.getInstance().serverConfig.searchConfig.contentsKey).getObjectAt(0).getObject("didYouMeanRenderer");
        JsonObject correctionRenderer = itemSectionRenderer.getArray(AppState.getInstance().serverConfig.searchConfig.contentsKey).getObjectAt(0).getObject("showingResultsForRenderer");

        if(!clarificationRenderer.isEmpty()) {
            return ValueUtils.extractText(clarificationRenderer, AppState.getInstance().serverConfig.searchConfig.correctedQueryKey);
        } else if(correctionRenderer != null) {
            return getText(correctionRenderer.getObject("correctedQuery"));
        } else {
            return "";
        }
    }

    /**
     * Only the continuations of the first section are used. The URL itself is built by
     * buildContinuationUrl.
     */
    public static String getContinuationUrl(JsonObject resc, String query, String channelId) throws UnsupportedEncodingException {
        JsonArray continuations = resc
                .getObject(AppState.getInstance().serverConfig.searchConfig.contentsKey)
                .getObject(AppState.getInstance().serverConfig.searchConfig.twoColumnKey)
                .getObject("primaryContents")
                .getObject(AppState.getInstance().serverConfig.searchConfig.sectionListKey)
                .getArray(AppState.getInstance().serverConfig.searchConfig.contentsKey)
                .getObjectAt(0)
                .getObject(AppState.getInstance().serverConfig.searchConfig.itemSectionKey)
                .getArray(AppState.getInstance().serverConfig.searchConfig.continuationsKey);

        return buildContinuationUrl(continuations, query, channelId);
    }

    /**
     * Null or empty continuations give "", which fromItemsWithExtras stores as a null nextPageUrl.
     * Otherwise the first entry's nextContinuationData is used and the search URL is rebuilt from
     * query and channelId, with the same token sent as both ctoken and continuation. For token "T"
     * and tracking "P", it adds "&pbj=1&ctoken=T&continuation=T&itct=P".
     */
    private static String buildContinuationUrl(JsonArray continuations, String query, String channelId) throws UnsupportedEncodingException {
        if(ValueUtils.isNullOrEmpty(continuations)) {
            return "";
        }
        JsonObject conti = continuations
            .getObjectAt(0)
            .getObject("nextContinuationData");
        String continuation = conti.getString("continuation");
        String clickTracking = conti.getString("clickTrackingParams");
        String url = String.format(AppState.getInstance().serverConfig.searchConfig.searchUrlFormat, URLEncoder.encode(query, "UTF-8"), channelId);
        url += "&pbj=1&ctoken=" + continuation + "&continuation=" + continuation + "&itct=" + clickTracking;
        return url;
    }

    /**
     * Carries either items or an error, and error results keep the empty list from the
     * constructor. The factories here never store an empty correctedQuery or nextPageUrl, so null
     * means absent.
     */
    public static class SearchResult {
        public ArrayList<SearchItem> items;
        public Exception error;
        public String correctedQuery;
        public String nextPageUrl;

        public SearchResult() {
            error = null;
            correctedQuery = null;
            nextPageUrl = null;
            items = new ArrayList<>();
        }

        /**
         * Stores the given list itself, not a copy. Both extras stay null.
         */
        public static SearchResult fromItems(ArrayList<SearchItem> items) {
            SearchResult result = new SearchResult();
            result.items = items;
            result.correctedQuery = null;
            result.nextPageUrl = null;
            return result;
        }

        /**
         * Empty strings count as missing and leave the field null.
         */
        public static SearchResult fromItemsWithExtras(ArrayList<SearchItem> items, String correctedQuery, String nextPageUrl) {
            SearchResult result = new SearchResult();
            result.items = items;
            if(correctedQuery != null && correctedQuery.length() > 0) {
                result.correctedQuery = correctedQuery;
            }
            if(nextPageUrl != null && nextPageUrl.length() > 0) {
                result.nextPageUrl = nextPageUrl;
            }
            return result;
        }

        public static SearchResult fromError(Exception ex) {
            SearchResult result = new SearchResult();
            result.error = ex;
            return result;
        }
    }

    /**
     * Item shown in result lists, used both for search hits and for local tracks. Setters return
     * this so calls can be chained, as readTracks does. type stays AUDIO_STREAM until setType
     * changes it.
     */
    public static class SearchItem implements ListItem {
        @e.b.d.v.c_2("id")
        public String id;
        @e.b.d.v.c_2("title")
        public String title;
        @e.b.d.v.c_2("uploaderTitle")
        public String uploader;
        @e.b.d.v.c_2("duration")
        public String duration;
        @e.b.d.v.c_2("isRingtone")
        public boolean ringtone = false;
        @e.b.d.v.c_2("thumbnailUrl")
        public String thumbnailUrl;
        public StreamType type = StreamType.AUDIO_STREAM;

        /**
         * For local tracks, readTracks fills path from the MediaStore _data column and mediaId
         * from _id, the key that renameTrack and deleteTrack take.
         */
        public String path;
        public long mediaId;

        public SearchItem setType(StreamType streamType) {
            this.type = streamType;
            return this;
        }

        public SearchItem setThumbnailUrl(String thumbnailUrl) {
            this.thumbnailUrl = thumbnailUrl;
            return this;
        }

        public SearchItem setTitle(String title) {
            this.title = title;
            return this;
        }

        public SearchItem setUploader(String uploaderTitle) {
            this.uploader = uploaderTitle;
            return this;
        }

        public SearchItem setPath(String path) {
            this.path = path;
            return this;
        }

        public SearchItem setMediaId(long mediaId) {
            this.mediaId = mediaId;
            return this;
        }
    }
}
