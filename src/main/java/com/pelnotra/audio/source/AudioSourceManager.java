/*
 * Resolves a playable stream for a MediaResult by trying the server-configured extractors one at a
 * time and appending the first stream found to the result's audio or video list. resolveSource
 * drives that loop with an index and a finished flag. Each pass is routed by the extractor's name:
 * a direct API request, the polling flow in pollDownloadStatus, or a WebView-based DownloadTask.
 * The polling flow chains three requests each round: fetchAppConfig (cached in
 * AppState.userProfile), fetchDownloadHashes and fetchStreamUrl. Progress goes to the
 * ProgressCallback with a numeric first argument: 0 at WebView start, 1 while queued, 3 while
 * converting, 4 on success, and -1 or -2 on failure. The same MediaResult is changed in place and
 * emitted throughout.
 */
package com.pelnotra.audio.source;

import android.content.Context;
import android.content.res.Resources;
import android.util.Log;

import com.pelnotra.abb.AppState;
import com.pelnotra.abb.model.AudioFormat;
import com.pelnotra.abb.model.AudioStream;
import com.pelnotra.abb.model.Extractor;
import com.pelnotra.abb.model.MediaResult;
import com.pelnotra.abb.model.StreamType;
import com.pelnotra.abb.model.VideoStream;
import com.pelnotra.abb.api.ApiClient;
import com.pelnotra.app.data.model.ApiResponse;
import com.pelnotra.abb.network.response.TubResponse;
import com.pelnotra.abb.player.model.PlaybackProgress;

import f.a.l;
import f.a.n;
import f.a.r.e_2;

import g.a0;
import g.b0;
import g.c0;
import g.f0;
import g.h0.a;
import g.h_2;
import g.k;
import g.v;
import g.x;

import java.net.URLEncoder;
import java.util.Arrays;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;

public class AudioSourceManager {

    /**
     * Media type for the JSON bodies of both POST requests, in fetchAppConfig and
     * fetchDownloadHashes.
     */
    private static v jsonMediaType = v.a("application/json; charset=utf-8");
    /**
     * Read once when the class loads, so a later change of system locale is not seen;
     * fetchAppConfig sends this locale's display name rendered in English.
     */
    private static Locale locale = Resources.getSystem().getConfiguration().locale;

    /**
     * Builds a new client on every call, with spec listed before k.i. With isRedirect true it adds
     * a lambda that logs each request URL as a warning and passes the request on unchanged;
     * otherwise it adds an a instance set to BODY. Every caller in this file passes false.
     */
    public static  x createHttpClient(boolean isRedirect) {

        k spec = new k.a(k.h)
                .a(true)
                .a(f0.TLS_1_2, f0.TLS_1_1, f0.TLS_1_0)
                .a(h_2.s,
                        h_2.u,
                        h_2.l,
                        h_2.o,
                        h_2.n,
                        h_2.q,
                        h_2.r,
                        h_2.m,
                        h_2.p,
                        h_2.g,
                        h_2.f,
                        h_2.i)
                .a();

        x.b builder = new x.b().a(Arrays.asList(spec, k.i));

        if(isRedirect) builder.b(chain -> {
            a0 request = chain.d();

            logWarning("redirect: " + request.g().toString());

            return chain.a(request);
        });

        else {

            a interceptor = new a();
            interceptor.a(a.a_2.BODY);
            builder.a(interceptor);

        }

        return builder.a();
    }

    /**
     * Runs one extractor per pass, then decides whether to stop. Example with three audio
     * extractors where only the second yields a stream: pass one runs index 0, the index becomes 1
     * and the list is still empty, so it goes on; pass two runs index 1, the index becomes 2 and
     * the audio list has one entry, so hasFinished is set. With an empty extractor list, extractor
     * stays null, the result is emitted unchanged, and the index becomes 1, which is at least 0,
     * so the loop stops at once.
     */
    public static l<MediaResult> resolveSource(
                                                            Context context,
                                                            MediaResult mediaResult,
                                                            StreamType streamType,
                                                            PlaybackProgress.ProgressCallback progressCallback) {

        // Both holders live for a single call and are shared by every pass of the lambdas below;
        // atomics let those lambdas update them while staying effectively final.
        AtomicInteger extractorIndex = new AtomicInteger(0);
        AtomicBoolean hasFinished = new AtomicBoolean(false);

        return l.a(mediaResult)
                .a((e_2<MediaResult, n<MediaResult>>) ignored -> {
                    Extractor extractor = null;

                    if (streamType == StreamType.AUDIO_STREAM) {
                        // An index past the end leaves extractor null. AUDIO_STREAM reads
                        // audioExtractors, and every other type reads videoExtractors.
                        if (extractorIndex.get() < AppState.getInstance().serverConfig.extractors.audioExtractors.size()) {
                            extractor = AppState.getInstance().serverConfig.extractors.audioExtractors.get(extractorIndex.get());
                        }
                    } else {
                        if (extractorIndex.get() < AppState.getInstance().serverConfig.extractors.videoExtractors.size()) {
                            extractor = AppState.getInstance().serverConfig.extractors.videoExtractors.get(extractorIndex.get());
                        }
                    }


                    if (extractor != null) {
                        final Extractor currentExtractor = extractor;

                        logDebug(String.format("Trying %s now!", currentExtractor.name));

                        // Routing matches the exact name: "api" uses ApiClient, "record" uses
                        // pollDownloadStatus, and any other name goes to the WebView flow together
                        // with its Extractor.
                        if (currentExtractor.name.equals("api")) {

                            // The third buildUrl argument is the negation of direct. The .c lambda
                            // replaces any failure of the request with a fresh ApiResponse, so a
                            // failed request does not end the loop and the next extractor is
                            // tried.
                            return  ApiClient.request(AppState.buildUrl(streamType, mediaResult.getVideoId(), !currentExtractor.direct), progressCallback)
                                    .a()
                                    .c(throwable -> new ApiResponse())
                                    .a((e_2<ApiResponse, n<MediaResult>>) apiResponse -> {

                                        // Only a successful "download" answer adds a stream; the
                                        // format, the 250 and the "800x600" are fixed whatever the
                                        // response holds. Any other answer leaves the lists
                                        // untouched, which the next step counts as no stream.
                                        if (apiResponse.success && apiResponse.type.equals("download")) {

                                            if (streamType == StreamType.AUDIO_STREAM) {
                                                mediaResult.getAudioStreams().add(new AudioStream(
                                                        apiResponse.url, AudioFormat.MP3, 250));
                                            } else {
                                                mediaResult.getVideoStreams().add(new VideoStream(
                                                        apiResponse.url, AudioFormat.MPEG_4, "800x600"));
                                            }

                                            progressCallback.update(4, 100);
                                        }

                                        return l.a(mediaResult);
                                    });
                        }else  if (currentExtractor.name.equals("record")) {
                            return AudioSourceManager.pollDownloadStatus(context, mediaResult, streamType, progressCallback);
                        } else {
                            return runWebViewDownload(currentExtractor, context, mediaResult, streamType, progressCallback);
                        }
                    }

                    // Reached only when the index is past the end of the list; the unchanged
                    // result lets the next step mark the loop finished.
                    return l.a(mediaResult);
                })
                .b((e_2<MediaResult, MediaResult>) next -> {
                    // move on to the next extractor; stop when the list is used up or a stream was found
                    extractorIndex.set(extractorIndex.get() + 1);

                    if (streamType == StreamType.AUDIO_STREAM) {
                        if (extractorIndex.get() >= AppState.getInstance().serverConfig.extractors.audioExtractors.size()) {
                            hasFinished.set(true);
                            logDebug(String.format("end of extractors."));
                        }
                    } else if (extractorIndex.get() >= AppState.getInstance().serverConfig.extractors.videoExtractors.size()) {
                        hasFinished.set(true);
                        logDebug(String.format("end of extractors."));
                    }

                    // Success is judged by list size alone, so streams already in mediaResult
                    // before the call end the loop after the first extractor runs.
                    if (streamType == StreamType.AUDIO_STREAM) {
                        if (mediaResult.getAudioStreams().size() > 0) {
                            hasFinished.set(true);
                            logDebug(String.format("success!"));
                        }
                    } else if (mediaResult.getVideoStreams().size() > 0) {
                        hasFinished.set(true);
                        logDebug(String.format("success!"));
                    }

                    return next;
                })
                .c(throwable -> {
                    // Any error escaping a pass ends the whole loop: progress is reported as -1
                    // with 0, and the result is emitted as it stands.
                    throwable.printStackTrace();
                    logDebug(String.format("error happened => %s", throwable.getMessage()));
                    hasFinished.set(true);
                    progressCallback.update(-1, 0);
                    return mediaResult;
                })
                // repeat until hasFinished is set
                .a(hasFinished::get)
                .a();

    }

    /**
     * logWarning, logError and logInfo share the "XXXResponse" tag; only logDebug uses its own
     * tag.
     */
    public static void logWarning(String message) {
        Log.w("XXXResponse", message);
    }

    static void logDebug(String message) {
        Log.d("AUDIO_SOURCE_MANAGER", message);
    }

    public static void logError(String message) {
        Log.e("XXXResponse", message);
    }

    /**
     * Returns the cached userProfile when one is set. Otherwise it POSTs the locale name and three
     * appInfo fields to appInfo.url, and copies five string fields from the JSON answer into a
     * TubResponse marked success. A missing body, a network exception or a missing key all yield a
     * bare TubResponse that is not cached, so the next call sends the request again.
     */
    private static l<TubResponse> fetchAppConfig() {

        if (AppState.getInstance().userProfile != null) {
            return l.a(AppState.getInstance().userProfile);
        }

        // The 1 is never read; the lambda ignores its argument and does all of the work.
        return l.a(1)
                .a((e_2<Integer, n<TubResponse>>) ignored -> {

                    x client = createHttpClient(false);

                    JSONObject requestJson = new JSONObject();
                    requestJson.put("display_name", locale.getDisplayName(new Locale("en")));
                    requestJson.put("passme", AppState.getInstance().serverConfig.appInfo.passKey);
                    requestJson.put("package", AppState.getInstance().serverConfig.appInfo.packageName);
                    requestJson.put("versionName", AppState.getInstance().serverConfig.appInfo.versionName);

                    b0 postBody = b0.a(jsonMediaType, requestJson.toString());

                    a0.a postRequest = new a0.a();
                    postRequest.b(AppState.getInstance().serverConfig.appInfo.url);
                    postRequest.a(postBody);

                    a0 request = postRequest.a();

                    try {
                        c0 response = client.a(request).e();

                        if (response.d() != null) {
                            String bodyStr = response.d().l();

                            // getString throws when a key is absent; the catch below turns that
                            // into a bare TubResponse, so a partial answer is never cached.
                            JSONObject jsonObject = new JSONObject(bodyStr);
                            TubResponse tubResponse = new TubResponse();
                            tubResponse.setSuccess(true);
                            tubResponse.put("downUrl", jsonObject.getString("downUrl"));
                            tubResponse.put("zamankontrol", jsonObject.getString("zamankontrol"));
                            tubResponse.put("arabulpasskoy", jsonObject.getString("arabulpasskoy"));
                            tubResponse.put("birpassbk1", jsonObject.getString("birpassbk1"));
                            tubResponse.put("fbiprepass2", jsonObject.getString("fbiprepass2"));

                            // Written only after all five fields have parsed; from then on, every
                            // call returns this object without a request.
                            AppState.getInstance().userProfile = tubResponse;

                            return l.a(tubResponse);
                        } else {
                            return l.a(new TubResponse());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        return l.a(new TubResponse());
                    }
                }).c(throwable -> {

                    throwable.printStackTrace();
                    return new TubResponse();

                });

    }

    /**
     * Uses the config fields birpassbk1, fbiprepass2 and downUrl to POST a fixed package string
     * plus two keys. It copies six string fields (two hashes and four site bases) into a
     * TubResponse marked success. Failures give a bare TubResponse, as in fetchAppConfig.
     */
    private static l<TubResponse> fetchDownloadHashes(TubResponse response) {

        return l.a(1)
                .a((e_2<Integer, n<TubResponse>>) ignored -> {

                    // A config without success stops here without any network call.
                    if (!response.success) {
                        logError("TubResponse is not success");
                        return l.a(new TubResponse());
                    }

                    x client = createHttpClient(false);

                    JSONObject requestJson = new JSONObject();
                    requestJson.put("PackageSHA2048key", "com.muzik.indirme");
                    requestJson.put("Primerdifpass1", response.get("birpassbk1"));
                    requestJson.put("Secpass2key", response.get("fbiprepass2"));

                    b0 postBody = b0.a(jsonMediaType, requestJson.toString());

                    a0.a postRequest = new a0.a();
                    postRequest.b(response.get("downUrl"));
                    postRequest.a(postBody);

                    a0 request = postRequest.a();

                    try {
                        c0 httpResponse = client.a(request).e();

                        if (httpResponse.d() != null) {
                            String bodyStr = httpResponse.d().l();

                            Log.d("XXXRESPONSE", bodyStr);

                            JSONObject jsonObject = new JSONObject(bodyStr);
                            TubResponse tubResponse = new TubResponse();
                            tubResponse.setSuccess(true);
                            tubResponse.put("hash", jsonObject.getString("hash"));
                            tubResponse.put("hash_yedek", jsonObject.getString("hash_yedek"));
                            tubResponse.put("site", jsonObject.getString("site"));
                            tubResponse.put("site_yedek", jsonObject.getString("site_yedek"));
                            tubResponse.put("site_mp4", jsonObject.getString("site_mp4"));
                            tubResponse.put("site_mp4_yedek", jsonObject.getString("site_mp4_yedek"));

                            return l.a(tubResponse);
                        } else {
                            return l.a(new TubResponse());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        return l.a(new TubResponse());
                    }
                }).c(throwable -> {

                    throwable.printStackTrace();
                    return new TubResponse();

                });

    }

    /**
     * Chains config, hashes and a GET to the service's fetch endpoint, and parses the status
     * answer. It runs all three requests on every call, though the config comes from cache once it
     * has succeeded. The TubResponse it builds never has success set; pollDownloadStatus reads
     * status instead.
     */
    private static l<TubResponse> fetchStreamUrl(String videoId, StreamType streamType, boolean backup) {

        return fetchAppConfig()
                .a((e_2<TubResponse, n<TubResponse>>) appConfigResponse -> fetchDownloadHashes(appConfigResponse))
                .a((e_2<TubResponse, n<TubResponse>>) downloadHashResponse -> {

                    if (!downloadHashResponse.success) {
                        logError("DownResponse is not success");
                        return l.a(new TubResponse());
                    }

                    x client = createHttpClient(false);

                    // Audio uses site with no extra parameter; any other type uses site_mp4 and
                    // adds "&type=mp4". backup switches the hash to hash_yedek.
                    String urlPath = streamType == StreamType.AUDIO_STREAM ?
                            downloadHashResponse.get("site") : downloadHashResponse.get("site_mp4");

                    String urlParams =  streamType == StreamType.AUDIO_STREAM ? "" : "&type=mp4";

                    String tubHash = backup ? downloadHashResponse.get("hash_yedek") :
                            downloadHashResponse.get("hash");

                    String url = String.format(
                            urlPath + "fetch?v=%s&%s%s",
                            URLEncoder.encode("https://www.youtube.com/watch?v=" + videoId, "UTF-8"),
                            tubHash,
                            urlParams);

                    logError("URL IS=>" + url);

                    a0.a getRequest = new a0.a();
                    getRequest.b(url);
                    getRequest.b();

                    a0 request = getRequest.a();

                    try {
                        c0 response = client.a(request).e();

                        if (response.d() != null) {

                            String bodyStr = response.d().l();

                            Log.d("XXXRESPONSE", bodyStr);

                            // Every key is optional: missing strings become "", missing numbers 0,
                            // and ready is stored as 1 or 0.
                            JSONObject jsonObject = new JSONObject(bodyStr);
                            TubResponse tubResponse = new TubResponse();
                            tubResponse.put("status", jsonObject.has("status") ?
                                    jsonObject.getString("status") : "");

                            tubResponse.put("step_id", jsonObject.has("step_id") ?
                                    jsonObject.getString("step_id") : "");

                            tubResponse.put("url", jsonObject.has("url") ? jsonObject.getString("url") : "");

                            tubResponse.put("video_url", jsonObject.has("video_url") ? jsonObject.getString("video_url") : "");

                            tubResponse.put("step_progress", jsonObject.has("step_progress") ?
                                    jsonObject.getInt("step_progress") : 0);

                            tubResponse.put("progress", jsonObject.has("progress") ?
                                    jsonObject.getInt("progress") : 0);

                            tubResponse.put("ready", jsonObject.has("ready") ?
                                    (jsonObject.getBoolean("ready") ? 1 : 0) : 0);

                            tubResponse.put("message", jsonObject.has("message") ?
                                    jsonObject.getString("message") : "");

                            tubResponse.put("timeout", jsonObject.has("timeout") ?
                                    jsonObject.getInt("timeout") : 0);

                            logError("status=>" + tubResponse.get("status") + " | step=>" +
                            tubResponse.get("step_id") + " | progress=>" + tubResponse.getInt("progress") +
                            " | step_progress=>" + tubResponse.getInt("step_progress"));

                            // A "disabled" message triggers one retry with the backup hash. That
                            // call passes true, so it cannot retry again, and it repeats the hash
                            // request.
                            if (!backup) {
                                if (tubResponse.get("message").contains("disabled")) {
                                    return fetchStreamUrl(videoId, streamType, true);
                                }
                            }

                            return l.a(tubResponse);
                        } else {
                            return l.a(new TubResponse());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        return l.a(new TubResponse());
                    }
                });

    }

    /**
     * Makes a new DownloadTask bound to this extractor and result. The WebView is only created
     * when the task's b method runs, and DownloadCallback emits the result.
     */
    private static l<MediaResult> runWebViewDownload(Extractor extractor,
                                                             Context context,
                                                             MediaResult mediaResult,
                                                             StreamType streamType,
                                                             PlaybackProgress.ProgressCallback progressCallback) {

        DownloadTask task = new DownloadTask(context, progressCallback, streamType, mediaResult, extractor);
        return l.a(task)
                .b(f.a.o.b.a.a());
    }

    /**
     * Polls by running fetchStreamUrl again on every pass until hasFinished is set. Status "ok"
     * with step_id "done" or ready 1 adds a stream and stops. Waiting states sleep for the
     * reported timeout and report 1 or 3, and the next pass follows. Error, unknown or empty
     * statuses stop with -1 and add nothing, so resolveSource then moves to its next extractor.
     */
    public static l<MediaResult> pollDownloadStatus(Context context,
                                                            MediaResult mediaResult,
                                                            StreamType streamType,
                                                            PlaybackProgress.ProgressCallback progressCallback) {

        AtomicBoolean hasFinished = new AtomicBoolean(false);

        return fetchStreamUrl(mediaResult.getVideoId(), streamType, false)
                .a((e_2<TubResponse, n<MediaResult>>) response -> {

                    // A parsed answer always has status, defaulting to "", and an empty status
                    // falls to the last else below, which ends the poll.
                    if (response.get("status") != null) {

                        // STATUS OK
                        if (response.get("status").equalsIgnoreCase("ok")) {
                            // IF DOWNLOAD COMPLETED.
                            if (response.get("step_id").equalsIgnoreCase("done") ||
                                    response.getInt("ready") > 0) {

                                logError("success url:" + response.get("url"));
                                logError("success video_url:" + response.get("video_url"));

                                // SUCCESS DOWNLOADED
                                hasFinished.set(true);

                                progressCallback.update(4, response.getInt("progress"));

                                if (streamType == StreamType.AUDIO_STREAM) {
                                    mediaResult.getAudioStreams().add(new AudioStream(
                                            String.format("https:%s", response.get("url")), AudioFormat.MP3, 250));
                                } else {
                                    mediaResult.getVideoStreams().add(new VideoStream(
                                            String.format("https:%s", response.get("video_url")), AudioFormat.MPEG_4, "800x600"));
                                }

                            } else if (response.get("step_id").equalsIgnoreCase("converting") ||
                                    response.get("step_id").equalsIgnoreCase("fetching_information")) {

                                // IS CONVERTING, JUST WAIT
                                logWarning("converting, step_progress:" + response.getInt("step_progress")
                                        + ", will wait " + response.getInt("timeout") + " sec");

                                // Blocks the thread running this lambda for timeout seconds; a
                                // timeout of 5 waits 5000 ms. A missing timeout parses as 0, so
                                // the next poll starts at once.
                                Thread.sleep(response.getInt("timeout") * 1000);

                                progressCallback.update(3, response.getInt("step_progress"));
                            } else {

                                // Status "ok" with any other step_id ends the poll as failed.
                                logError("step_id is undefined, will finish progress [" + response.get("step_id") + "]");
                                hasFinished.set(true);
                                progressCallback.update(-1, response.getInt("progress"));

                            }

                            // STATUS TIMEOUT => WILL RETRY
                        } else if (response.get("status").equalsIgnoreCase("timeout") ||
                                response.get("status").equalsIgnoreCase("queued") ||
                                response.get("status").equalsIgnoreCase("downloading")) {

                            // All three branches wait the same way and report 1 with
                            // step_progress; only the log text differs.
                            if (response.get("step_id").equalsIgnoreCase("waiting_for_worker")) {
                                logWarning("waiting for worker, will wait "
                                        + response.getInt("timeout") + " sec");
                                Thread.sleep(response.getInt("timeout") * 1000);
                                progressCallback.update(1, response.getInt("step_progress"));
                            } else if (response.get("step_id").equalsIgnoreCase("in_queue") ||
                                    response.get("step_id").equalsIgnoreCase("fetching_information")) {
                                logWarning("waiting in queue, will wait "
                                        + response.getInt("timeout") + " sec");
                                Thread.sleep(response.getInt("timeout") * 1000);
                                progressCallback.update(1, response.getInt("step_progress"));
                            } else {
                                logWarning("waiting in queue, will wait "
                                        + response.getInt("timeout") + " sec");
                                Thread.sleep(response.getInt("timeout") * 1000);
                                progressCallback.update(1, response.getInt("step_progress"));
                            }

                        } else if (response.get("status").equalsIgnoreCase("error")) {

                            // Both branches end the poll with -1 in the same way; only the log
                            // text differs.
                            if (response.get("message").contains("60 minutes")) {
                                logError("status is error, will finish progress [" + response.get("status") + "]");
                                hasFinished.set(true);
                                progressCallback.update(-1, response.getInt("progress"));
                            } else {
                                logError("status is error, will try alternative [" + response.get("status") + "]");
                                hasFinished.set(true);
                                progressCallback.update(-1, response.getInt("progress"));
                            }

                        } else {
                            logError("status is undefined, will finish progress [" + response.get("status") + "]");
                            hasFinished.set(true);
                            progressCallback.update(-1, response.getInt("progress"));
                        }

                    } else {
                        logError("status is null, will finish progress");
                        hasFinished.set(true);
                        progressCallback.update(-1, response.getInt("progress"));
                    }


                    // Emitted after every pass, waiting ones included; only the success branch
                    // adds a stream.
                    return l.a(mediaResult);
                })
                .c(throwable -> {
                    // A failure anywhere in the chain, including one that fetchStreamUrl does not
                    // catch itself, ends the poll and reports -1 with 0.
                    throwable.printStackTrace();
                    hasFinished.set(true);
                    progressCallback.update(-1, 0);
                    return mediaResult;
                })
                // poll again until a final state is reached
                .a(hasFinished::get)
                .a();
    }

    /**
     * Logs at debug level under the same tag as logWarning and logError.
     */
    public static void logInfo(String message) {
        Log.d("XXXResponse", message);
    }
}
