/*
 * Each with call makes a builder. A Request collects the source, target size, thumbnail fraction
 * and drawables, and a call to into or a starts the load. Starting always happens on the main
 * thread: it records a fresh ticket for the destination, shows the placeholder and queues fetch
 * and decode on a shared pool. Results are posted back to the main Looper and checked against that
 * ticket. fetch is package-visible and also reads raw bytes for other classes.
 */
package com.pelnotra.abb.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import e.a.a.s.l.c_2;

/**
 * Loads images from http(s) URLs and content:// URIs on background threads, decodes them with
 * BitmapFactory and hands the bitmap to an ImageView or a c_2 target on the main Looper. A newer load
 * into the same view or target wins over an older one still running.
 */
public final class ImageLoader {
    /**
     * Four daemon threads shared by every loader, so queued loads never keep the process alive.
     */
    private static final ExecutorService executor = Executors.newFixedThreadPool(4, task -> {
        Thread thread = new Thread(task, "ImageLoader");
        thread.setDaemon(true);
        return thread;
    });
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Maps each view or target to the ticket of its newest load. Weak keys let an entry go once
     * nothing else references that view or target.
     */
    private static final Map<Object, Object> latestTickets = Collections.synchronizedMap(new WeakHashMap<>());
    private final Context context;

    private ImageLoader(Context context) {
        this.context = context;
    }

    public static ImageLoader with(Context context) {
        return new ImageLoader(context);
    }

    /** As bitmap: the source follows with a(String). */
    public Request b() {
        // Until a(String) sets a source the URL stays null, and fetch fails with No URL, which
        // shows the error drawable.
        return new Request(context, null);
    }

    public Request load(String url) {
        return new Request(context, url);
    }

    public Request a_5(String url) {
        return new Request(context, url);
    }

    /**
     * One builder per load. Its fields are read when the work runs, not when setters are called.
     * When both view and target are set, every delivery goes to the view.
     */
    public static final class Request {
        private final Context context;
        private String url;
        private int width;
        private int height;
        private float thumbnailFraction;
        private int placeholderRes;
        private int errorRes;
        private ImageView view;
        private c_2<Bitmap> target;

        private Request(Context context, String url) {
            this.context = context;
            this.url = url;
        }

        public Request a(String url) {
            this.url = url;
            return this;
        }

        /** Decodes to this size: the image keeps its aspect ratio and covers width x height, never enlarged. */
        public Request a(int width, int height) {
            this.width = width;
            this.height = height;
            return this;
        }

        /** Shows a copy decoded at this fraction of the size first, then the full image. */
        public Request b_4(float fraction) {
            // Only values strictly between 0 and 1 add a thumbnail pass; 0 (the default) or 1
            // skips it.
            thumbnailFraction = fraction;
            return this;
        }

        /**
         * 0, the default, means no placeholder, so the view is cleared to null while loading.
         */
        public Request b(int placeholderRes) {
            this.placeholderRes = placeholderRes;
            return this;
        }

        public Request a(int errorRes) {
            this.errorRes = errorRes;
            return this;
        }

        public void into(ImageView view) {
            a(view);
        }

        public void a(ImageView view) {
            this.view = view;
            start(view);
        }

        public void a(c_2<Bitmap> target) {
            this.target = target;
            start(target);
        }

        private void start(Object destination) {
            // Wrapped so that the ticket, the placeholder and all view calls run on the main
            // thread, whichever thread called.
            Runnable begin = () -> {
                Object ticket = new Object();
                // Registered before any background work. An older load that finishes later finds a
                // different ticket and is discarded.
                latestTickets.put(destination, ticket);
                Drawable placeholder = drawable(placeholderRes);
                if (view != null) view.setImageDrawable(placeholder);
                else target.a(placeholder);
                executor.execute(() -> {
                    Bitmap bitmap = null;
                    try {
                        // Fetched once; the thumbnail and full decodes reuse the same bytes.
                        byte[] data = fetch(context, url);
                        if (thumbnailFraction > 0f && thumbnailFraction < 1f) {
                            Bitmap thumbnail = decode(data, thumbnailFraction);
                            // Delivered under the same ticket, so a newer load discards the
                            // thumbnail too.
                            if (thumbnail != null) deliver(destination, ticket, thumbnail);
                        }
                        bitmap = decode(data, 1f);
                    } catch (IOException | RuntimeException e) {
                        Log.w("ImageLoader", "Cannot load " + url, e);
                    }
                    // Always runs, so each load ends with one final delivery. It is posted after
                    // any thumbnail on the same Handler, so the full image replaces the thumbnail
                    // and never the reverse.
                    deliver(destination, ticket, bitmap);
                });
            };
            // Runs inline on the main thread, so the placeholder is set before the call returns.
            if (Looper.myLooper() == Looper.getMainLooper()) begin.run();
            else mainHandler.post(begin);
        }

        /** A null bitmap means failure: the error drawable (else the placeholder) is shown. */
        private void deliver(Object destination, Object ticket, Bitmap bitmap) {
            mainHandler.post(() -> {
                // An identity check against the newest ticket; a stale result leaves the
                // destination untouched.
                if (latestTickets.get(destination) != ticket) return;
                if (bitmap == null) {
                    // Falls back to the placeholder, and to null when both are 0.
                    Drawable error = drawable(errorRes != 0 ? errorRes : placeholderRes);
                    if (view != null) view.setImageDrawable(error);
                    else target.c(error);
                } else if (view != null) {
                    view.setImageBitmap(bitmap);
                } else {
                    target.a(bitmap, null);
                }
            });
        }

        private Drawable drawable(int res) {
            return res == 0 ? null : context.getDrawable(res);
        }

        private Bitmap decode(byte[] data, float fraction) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeByteArray(data, 0, data.length, options);
            int sourceWidth = options.outWidth;
            int sourceHeight = options.outHeight;
            // Data that cannot be decoded gives non-positive bounds, so null is returned and the
            // failure path follows.
            if (sourceWidth <= 0 || sourceHeight <= 0) return null;
            // A zero width or height means the source size, so an unsized request decodes at
            // fraction times the original.
            float wantedWidth = (width > 0 ? width : sourceWidth) * fraction;
            float wantedHeight = (height > 0 ? height : sourceHeight) * fraction;
            // Example: a 1000x500 source with a 200x200 request gives ratios 0.2 and 0.4, so scale
            // is 0.4 and the final size is 400x200.
            float scale = Math.min(1f, Math.max(wantedWidth / sourceWidth, wantedHeight / sourceHeight));
            int finalWidth = Math.max(1, Math.round(sourceWidth * scale));
            int finalHeight = Math.max(1, Math.round(sourceHeight * scale));
            options.inJustDecodeBounds = false;
            options.inSampleSize = 1;
            // Doubles the sample size while the subsampled image still covers the final size on
            // both sides. For 1000x500 to 400x200 it stops at 2 and decodes 500x250.
            while (sourceWidth / (options.inSampleSize * 2) >= finalWidth && sourceHeight / (options.inSampleSize * 2) >= finalHeight) {
                options.inSampleSize *= 2;
            }
            Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, options);
            // No extra bitmap is made when sampling already hit the exact size; otherwise the
            // bitmap is scaled down with filtering.
            if (bitmap == null || (bitmap.getWidth() == finalWidth && bitmap.getHeight() == finalHeight)) return bitmap;
            return Bitmap.createScaledBitmap(bitmap, finalWidth, finalHeight, true);
        }
    }

    /** Reads all bytes of an http(s) URL or a content:// URI. */
    static byte[] fetch(Context context, String url) throws IOException {
        // A null or blank URL fails as an IOException, so callers treat it like any failed fetch.
        if (url == null || url.trim().isEmpty()) throw new IOException("No URL");
        String address = url.trim();
        Uri uri = Uri.parse(address);
        InputStream input;
        if ("http".equalsIgnoreCase(uri.getScheme()) || "https".equalsIgnoreCase(uri.getScheme())) {
            HttpURLConnection connection = (HttpURLConnection) new URL(address).openConnection();
            // 15000 ms each, so a stalled server ends in an IOException on the worker thread.
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            input = connection.getInputStream();
        } else {
            input = context.getContentResolver().openInputStream(uri);
            if (input == null) throw new IOException("Cannot open " + address);
        }
        // Closes the stream after the whole body has been read into memory.
        try (InputStream stream = input) {
            return stream.readAllBytes();
        }
    }
}
