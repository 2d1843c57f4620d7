// Stand-in for the Google Mobile Ads AdRequest; there is no ad network behind it.
package com.google.android.gms.ads;

public class AdRequest {
    private AdRequest() {
    }

    public static class Builder {
        public AdRequest a() {
            return new AdRequest();
        }
    }
}
