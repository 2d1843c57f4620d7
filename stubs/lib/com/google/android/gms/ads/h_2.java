// Stand-in for the Google Mobile Ads InterstitialAd under the short name the app uses; no ad is ever delivered: every load fails with no fill.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class h_2 {
    private a listener;

    /**
     * The context is ignored.
     */
    public h_2(Context context) {
    }

    public void a(a listener) {
        this.listener = listener;
    }

    /** The ad unit: no ad is ever loaded for it. */
    public void a(String unitId) {
    }

    public void a(AdRequest request) {
        a current = listener;
        if (current != null) new Handler(Looper.getMainLooper()).post(() -> current.a(3));
    }

    /** Show: nothing is ever loaded, so there is nothing to show. */
    public void a() {
    }
}
