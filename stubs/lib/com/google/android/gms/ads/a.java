// Stand-in for the Google Mobile Ads AdListener under the short name the app uses.
package com.google.android.gms.ads;

public abstract class a {
    /** Load failed with this error code (3 = no fill). */
    public void a(int errorCode) {
    }

    /** Ad closed. */
    public void d() {
    }
}
