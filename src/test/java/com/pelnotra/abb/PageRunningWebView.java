/*
 * Replaces WebView loading in tests. Each loadUrl still records the load through the base shadow.
 * A background thread then fetches the page over HTTP and does one of two things: it reports a
 * connection failure to the view's client, or it scans the page text for name.method(argument)
 * calls and makes them on the objects the app registered as script interfaces. mainFrame builds
 * the request that the failure report carries.
 */
package com.pelnotra.abb;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowWebView;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The host's browser for WebViews (Robolectric's runs no page): a loaded page is fetched and its
 * script's calls of the app's script interfaces (name.method(literal)) are made, as a page's
 * script would make them, on a thread of their own. An error page's script runs too; a page that
 * cannot be reached is told to the view's client on the main thread, as a device's WebView does.
 */
@Implements(WebView.class)
public class PageRunningWebView extends ShadowWebView {
    /**
     * Group 1 is the interface name, group 2 the method and group 3 the raw argument text, which
     * cannot itself contain a closing parenthesis.
     */
    private static final Pattern CALL = Pattern.compile("(\\w+)\\.(\\w+)\\(([^)]*)\\)");
    @RealObject
    private WebView view;

    @Implementation
    @Override
    protected void loadUrl(String url) {
        super.loadUrl(url);
        new Thread(() -> {
            String page;
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                // Statuses of 400 and up are read from the error stream, so a 404 page's body is
                // scanned for calls just like a normal page.
                try (InputStream in = connection.getResponseCode() >= 400 ? connection.getErrorStream() : connection.getInputStream()) {
                    page = new String(in.readAllBytes(), StandardCharsets.UTF_8);
                }
            } catch (IOException e) {
                // Posting to the main looper makes onReceivedError arrive on the main thread
                // rather than on this fetch thread.
                new Handler(Looper.getMainLooper()).post(() -> getWebViewClient().onReceivedError(view, mainFrame(url), new WebResourceError() {
                    @Override
                    public int getErrorCode() {
                        return WebViewClient.ERROR_CONNECT;
                    }

                    @Override
                    public CharSequence getDescription() {
                        return String.valueOf(e);
                    }
                }));
                return;
            }
            try {
                Matcher call = CALL.matcher(page);
                while (call.find()) {
                    Object target = getJavascriptInterface(call.group(1));
                    // Example: 'done' is passed as the string done with its quotes cut off, while
                    // 42 is passed as an Integer.
                    String argument = call.group(3).trim();
                    // An unknown interface name yields no methods, so its call is skipped; every
                    // public one-argument method with the matching name is invoked.
                    for (Method method : target == null ? new Method[0] : target.getClass().getMethods())
                        if (method.getName().equals(call.group(2)) && method.getParameterCount() == 1)
                            method.invoke(target, argument.startsWith("'") ? argument.substring(1, argument.length() - 1) : Integer.valueOf(argument));
                }
            } catch (Exception e) {
                // Any failure, such as an unquoted argument that is not a number, ends the scan
                // here, so calls later on the page are not made.
                e.printStackTrace();
            }
        }).start();
    }

    /**
     * Describes the failed load as a main-frame GET with no gesture, redirect or headers, so a
     * client that checks isForMainFrame treats it as the page failing.
     */
    private static WebResourceRequest mainFrame(String url) {
        return new WebResourceRequest() {
            @Override
            public Uri getUrl() {
                return Uri.parse(url);
            }

            @Override
            public boolean isForMainFrame() {
                return true;
            }

            @Override
            public boolean isRedirect() {
                return false;
            }

            @Override
            public boolean hasGesture() {
                return false;
            }

            @Override
            public String getMethod() {
                return "GET";
            }

            @Override
            public Map<String, String> getRequestHeaders() {
                return Collections.emptyMap();
            }
        };
    }
}
