// Stand-in for the Google Mobile Ads NativeAdOptions (builder c_2.a) under the short names the app uses.
package com.google.android.gms.ads.formats;

import com.google.android.gms.ads.l;

public class c_2 {
    final l videoOptions;

    private c_2(l videoOptions) {
        this.videoOptions = videoOptions;
    }

    public static class a {
        private l videoOptions;

        public a a(l videoOptions) {
            this.videoOptions = videoOptions;
            return this;
        }

        public c_2 a() {
            return new c_2(videoOptions);
        }
    }
}
