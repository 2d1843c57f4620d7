// Stand-in for the Google Mobile Ads request type used by AdLoader (builder c_2.a) under the short names the app uses.
package com.google.android.gms.ads;

public class c_2 {
    private c_2() {
    }

    public static class a {
        public c_2 a() {
            return new c_2();
        }
    }
}
