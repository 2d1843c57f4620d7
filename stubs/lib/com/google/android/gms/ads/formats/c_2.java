// Stand-in for the Google Mobile Ads NativeAdOptions (builder c_2.a) under the short names the app uses.
package com.google.android.gms.ads.formats;

import com.google.android.gms.ads.l;

public class c_2 {
    public static class a {
        /**
         * Video options are ignored.
         */
        public a a(l videoOptions) {
            return this;
        }

        public c_2 a() {
            return new c_2();
        }
    }
}
