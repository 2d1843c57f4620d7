// Stand-in for the Google Mobile Ads VideoController under the short name the app uses; only a delivered native ad has one, and none is ever delivered.
package com.google.android.gms.ads;

public abstract class k {
    public abstract boolean b();

    public abstract float a();

    public abstract void a(a callbacks);

    public abstract static class a {
        /** Video ended. */
        public void a() {
        }
    }
}
