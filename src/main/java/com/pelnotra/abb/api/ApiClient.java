/*
 * Turns interface methods into HTTP calls. Every call on a proxy goes to call, which builds a GET
 * or form POST from the method's annotations. It returns a result that runs the request later, its
 * element type taken from the method's generic return type. The static helpers wrap these calls
 * for info lookups, suggestions, lists and ratings. All proxies share one OkHttp client and one
 * Gson instance.
 */
package com.pelnotra.abb.api;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.pelnotra.abb.AppState;
import com.pelnotra.abb.core.lib.json.impl.JsonArray;
import com.pelnotra.abb.core.lib.json.impl.JsonParser;
import com.pelnotra.abb.network.HttpClientFactory;
import com.pelnotra.abb.player.model.PlaybackProgress;
import com.pelnotra.api.InfoApi;
import com.pelnotra.api.MusicApi;
import com.pelnotra.api.SuggestApi;
import com.pelnotra.app.data.model.ApiResponse;
import com.pelnotra.app.data.model.RatingResponse;
import com.pelnotra.app.data.model.SearchResponse;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Proxy;
import java.lang.reflect.Type;
import java.util.ArrayList;

import f.a.d_2;
import f.a.l;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * The service's client. MusicApi, InfoApi and SuggestApi are made here as proxies that read
 * their j.p annotations: the path is resolved against AppState.baseUrl at call time, query
 * parameters go into the URL, fields into a form body, and the answer is parsed with Gson (the
 * field names of e.b.d.v.c_2 win). Each call runs when the flowable is subscribed; an HTTP error
 * or a failed connection ends it with an error.
 */
public class ApiClient {
    /**
     * The naming strategy is consulted for each field. Fields without the annotation use their
     * Java names as JSON keys.
     */
    private static final Gson gson = new GsonBuilder().setFieldNamingStrategy(field -> {
        e.b.d.v.c_2 name = field.getAnnotation(e.b.d.v.c_2.class);
        return name != null ? name.value() : field.getName();
    }).create();
    /**
     * The proxies only touch client when a request runs, so client being initialized after them
     * does not matter.
     */
    public static final MusicApi musicApi = create(MusicApi.class);
    private static final InfoApi infoApi = create(InfoApi.class);
    private static final SuggestApi suggestApi = create(SuggestApi.class);
    private static final OkHttpClient client = HttpClientFactory.create();

    /**
     * Every method called on a proxy goes to call, including Object's methods such as toString.
     * Each method must therefore carry one of the two path annotations read there; otherwise call
     * fails with a NullPointerException.
     */
    private static <T> T create(Class<T> api) {
        return api.cast(Proxy.newProxyInstance(api.getClassLoader(), new Class<?>[]{api},
                (proxy, method, args) -> call(method, args)));
    }

    private static d_2<Object> call(Method method, Object[] args) {
        j.p.e_2 get = method.getAnnotation(j.p.e_2.class);
        // When j.p.e_2 is present the request is built as a GET; otherwise it is a POST carrying
        // the form. The path is that annotation's value.
        String path = get != null ? get.value() : method.getAnnotation(j.p.l.class).value();
        // Paths resolve by URL rules, so baseUrl must end in "/". Example: base .../svc/ plus
        // "main" gives .../svc/main, but base .../svc gives .../main. An invalid baseUrl throws
        // right here, when the method is called, and not inside the returned flowable.
        HttpUrl url = HttpUrl.get(AppState.getInstance().baseUrl).resolve(path);
        FormBody.Builder form = new FormBody.Builder();
        Annotation[][] annotations = method.getParameterAnnotations();
        for (int i = 0; i < annotations.length; i++) {
            for (Annotation annotation : annotations[i]) {
                if (annotation instanceof j.p.t) {
                    // A j.p.t argument replaces the whole URL. Query parameters added by earlier
                    // arguments are dropped, while later ones are still added, so parameter order
                    // matters.
                    url = HttpUrl.get(String.valueOf(args[i]));
                } else if (annotation instanceof j.p.q) {
                    // String.valueOf is used, so a null argument is sent as the text "null".
                    url = url.newBuilder().addQueryParameter(((j.p.q) annotation).value(), String.valueOf(args[i])).build();
                } else if (annotation instanceof j.p.b) {
                    // Form fields reach the server only on POST; for a GET the form is ignored.
                    form.add(((j.p.b) annotation).value(), String.valueOf(args[i]));
                }
            }
        }
        Request request = get != null ? new Request.Builder().url(url).build()
                : new Request.Builder().url(url).post(form.build()).build();
        // The return type must be parameterized, for example d_2<ApiResponse>. Its first type
        // argument is the Gson target.
        Type type = ((ParameterizedType) method.getGenericReturnType()).getActualTypeArguments()[0];
        // The request is built now but executed only inside b, with OkHttp's blocking execute.
        // Each run of b repeats the HTTP call.
        return new d_2<Object>() {
            @Override
            protected void b(i.a.b<? super Object> subscriber) {
                try (Response response = client.newCall(request).execute()) {
                    // A non-2xx status becomes an IOException naming the code, the message and the
                    // URL. The catch passes it to the subscriber's error path.
                    if (!response.isSuccessful())
                        throw new IOException("HTTP " + response.code() + " " + response.message() + " for " + request.url());
                    // The whole body is read into a string before the response closes at the end
                    // of the try.
                    String body = response.body().string();
                    // For g.d0 the text is wrapped in a new body with the original content type,
                    // because the original stream is consumed and closes with the response. Any
                    // other type is parsed by Gson, and a parse failure also lands in the catch.
                    subscriber.b(type == g.d0.class ? new g.d0(ResponseBody.create(response.body().contentType(), body)) : gson.fromJson(body, type));
                    subscriber.a();
                } catch (Exception e) {
                    subscriber.a(e);
                }
            }
        };
    }

    /**
     * Asks the info URL of the "api" extractor; the track shows as preparing meanwhile.
     */
    public static d_2<ApiResponse> request(String url, PlaybackProgress.ProgressCallback progressCallback) {
        // The preparing update happens when request is called, not when the returned call runs.
        progressCallback.update(2, 0);
        return infoApi.fetchInfo(url);
    }

    /**
     * The suggestions for the typed text, delivered on the main thread. The answer is a JSON
     * array whose element 1 lists the suggested texts.
     */
    public static l<ArrayList<String>> searchSuggestions(String text, String lang) {
        // Example: the body ["ab",["ab c","abd"]] yields ["ab c","abd"]. Each element goes through
        // String.valueOf, so a number becomes its text.
        return l.a(suggestApi.completeSearch("firefox", lang, "yt", text)).b(body -> {
            ArrayList<String> suggestions = new ArrayList<>();
            for (Object suggestion : (JsonArray) ((JsonArray) JsonParser.getInstance().parse(body.l())).get(1))
                suggestions.add(String.valueOf(suggestion));
            return suggestions;
        }).b(f.a.v.a.b()).a(f.a.o.b.a.a());
    }

    /**
     * Static helpers, separate from the top-level ChannelLoader class in this package.
     */
    public static class ChannelLoader {
        /**
         * The items of a channel or list, by its id.
         */
        public static l<SearchResponse> load(String id) {
            return l.a(musicApi.getList(id));
        }

        public static l<RatingResponse> loadRatingInfo(String lang) {
            return l.a(musicApi.getRating(lang));
        }
    }
}
