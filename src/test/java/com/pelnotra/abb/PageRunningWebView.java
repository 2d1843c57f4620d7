package com.pelnotra.abb;

import android.webkit.WebView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The host's browser for WebViews (Robolectric's runs no page): a loaded page is fetched and its
 * script's calls of the app's script interfaces (name.method(literal)) are made, as a page's
 * script would make them, on a thread of their own.
 */
@Implements(WebView.class)
public class PageRunningWebView extends ShadowWebView {
    private static final Pattern CALL = Pattern.compile("(\\w+)\\.(\\w+)\\(([^)]*)\\)");

    @Implementation
    @Override
    protected void loadUrl(String url) {
        super.loadUrl(url);
        new Thread(() -> {
            try (InputStream in = new URL(url).openStream()) {
                Matcher call = CALL.matcher(new String(in.readAllBytes(), StandardCharsets.UTF_8));
                while (call.find()) {
                    Object target = getJavascriptInterface(call.group(1));
                    String argument = call.group(3).trim();
                    for (Method method : target == null ? new Method[0] : target.getClass().getMethods())
                        if (method.getName().equals(call.group(2)) && method.getParameterCount() == 1)
                            method.invoke(target, argument.startsWith("'") ? argument.substring(1, argument.length() - 1) : Integer.valueOf(argument));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }).start();
    }
}
