// Stand-in for the Google Mobile Ads AdLoader (builder b.a) under the short names the app uses; no ad is ever delivered: every load fails with no fill.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.formats.j_2;

public class b {
    private final com.google.android.gms.ads.a listener;

    private b(com.google.android.gms.ads.a listener) {
        this.listener = listener;
    }

    public void a(c_2 request) {
        if (listener != null) new Handler(Looper.getMainLooper()).post(() -> listener.a(3));
    }

    public static class a {
        private com.google.android.gms.ads.a listener;

        /**
         * Ignores the context and ad unit id; no request is ever sent.
         */
        public a(Context context, String unitId) {
        }

        /** Native ad loaded listener: never called, no ad is delivered. */
        public a a(j_2.a loadedListener) {
            return this;
        }

        public a a(com.google.android.gms.ads.a listener) {
            this.listener = listener;
            return this;
        }

        public a a(com.google.android.gms.ads.formats.c_2 options) {
            return this;
        }

        public b a() {
            return new b(listener);
        }
    }
}
