/*
 * All work starts in the constructor. A daemon thread reads the promo through ImageLoader.fetch,
 * parses it as UTF-8 JSON and posts show to the main Looper. show adds a 60 dp ImageView to the
 * container, loads the image into it with ImageLoader and makes the container visible. Network
 * errors, parse errors and a missing image are only logged.
 */
package com.pelnotra.abb.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * Fetches a promo, a JSON object {"image": url, "link": url}, on a background thread and shows its image
 * in the ad container; a click opens the link. A failed fetch leaves the container as it was.
 */
public class PromoLoader {

    public PromoLoader(Activity activity, String promoUrl, LinearLayout adContainer) {
        // A null container returns before any thread starts, so nothing is fetched.
        if (adContainer == null) return;
        Thread thread = new Thread(() -> {
            try {
                JSONObject promo = new JSONObject(new String(ImageLoader.fetch(activity, promoUrl), StandardCharsets.UTF_8));
                // A missing key gives an empty string rather than null; trim drops surrounding
                // spaces.
                String imageUrl = promo.optString("image", "").trim();
                String link = promo.optString("link", "").trim();
                // A promo without an image takes the same logged path as a parse failure.
                if (imageUrl.isEmpty()) throw new JSONException("Promo has no image");
                // Created on the worker but bound to the main Looper, so show runs on the main
                // thread.
                new Handler(Looper.getMainLooper()).post(() -> show(activity, adContainer, imageUrl, link));
            } catch (IOException | JSONException e) {
                Log.w("PromoLoader", "Promo not loaded from " + promoUrl, e);
            }
        }, "PromoLoader");
        thread.setDaemon(true);
        thread.start();
    }

    private static void show(Activity activity, LinearLayout adContainer, String imageUrl, String link) {
        // The fetch may finish after the activity has gone; then nothing is added.
        if (activity.isFinishing() || activity.isDestroyed()) return;
        ImageView imageView = new ImageView(activity);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // 60 dp in pixels: on a density 3 screen the row is 180 px tall.
        int height = (int) (60 * activity.getResources().getDisplayMetrics().density);
        adContainer.addView(imageView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height));
        ImageLoader.with(activity).load(imageUrl).into(imageView);
        // Made visible as soon as the view is added; the image itself arrives later.
        adContainer.setVisibility(View.VISIBLE);
        // Without a link the image shows but does not react to clicks.
        if (link.isEmpty()) return;
        imageView.setOnClickListener(view -> {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                activity.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                Log.w("PromoLoader", "No activity opens " + link, e);
            }
        });
    }
}
