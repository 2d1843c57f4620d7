// Stand-in for the Google Mobile Ads VideoOptions (builder l.a) under the short names the app uses.
package com.google.android.gms.ads;

public class l {
    final boolean startMuted;

    private l(boolean startMuted) {
        this.startMuted = startMuted;
    }

    public static class a {
        private boolean startMuted = true;

        public a a(boolean startMuted) {
            this.startMuted = startMuted;
            return this;
        }

        public l a() {
            return new l(startMuted);
        }
    }
}
