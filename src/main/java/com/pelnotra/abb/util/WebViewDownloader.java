/*
 * load switches on JavaScript, exposes a Bridge to the page under the name "downloader", and opens
 * the extractor's URL with the video id filled in. Script calls on the Bridge and main-frame load
 * errors both reach the one DownloadListener. Each callback passes this view along, so one
 * listener can serve several downloaders.
 */
package com.pelnotra.abb.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.webkit.JavascriptInterface;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.pelnotra.abb.model.Extractor;

/**
 * The web-page extractor: loads the extractor's page for a video, and the page reports through
 * the "downloader" script interface: progress(percent), finished(fileUrl) or error(message).
 * A page that fails to load is an error too.
 */
public class WebViewDownloader extends WebView {
    private DownloadListener listener;

    public WebViewDownloader(Context context) {
        super(context);
    }

    /**
     * Must be set before load, because every callback uses the listener without a null check.
     */
    public void setListener(DownloadListener listener) {
        this.listener = listener;
    }

    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    public void load(Extractor extractor, String videoId) {
        getSettings().setJavaScriptEnabled(true);
        addJavascriptInterface(new Bridge(), "downloader");
        setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                // Only main-frame failures count; a failing image or script inside the page is
                // ignored.
                if (request.isForMainFrame())
                    listener.onError(String.valueOf(error.getDescription()), WebViewDownloader.this);
            }
        });
        // urlFormat is a format string with one slot, which String.format fills with the id.
        loadUrl(String.format(extractor.urlFormat, videoId));
    }

    /**
     * WebView calls these methods on a background thread, not the main one, so listeners must post
     * to the main thread before touching views.
     */
    public class Bridge {
        @JavascriptInterface
        public void progress(int percent) {
            listener.onProgress(percent, WebViewDownloader.this);
        }

        @JavascriptInterface
        public void finished(String url) {
            listener.onFinished(url, WebViewDownloader.this);
        }

        @JavascriptInterface
        public void error(String message) {
            listener.onError(message, WebViewDownloader.this);
        }
    }

    public interface DownloadListener {
        void onProgress(int progress, WebViewDownloader downloader);

        void onFinished(String url, WebViewDownloader downloader);

        void onError(String errorStr, WebViewDownloader downloader);
    }
}
