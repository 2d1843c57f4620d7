// Stand-in for the Google Mobile Ads VideoOptions (builder l.a) under the short names the app uses.
package com.google.android.gms.ads;

public class l {
    public static class a {
        public a a(boolean startMuted) {
            // Unlike VideoOptions, the startMuted flag is not stored.
            return this;
        }

        public l a() {
            return new l();
        }
    }
}
