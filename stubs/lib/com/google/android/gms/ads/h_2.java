// Stand-in for the Google Mobile Ads InterstitialAd under the short name the app uses; no ad is ever delivered: every load fails with no fill.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class h_2 {
    private a listener;
    private String unitId;

    public h_2(Context context) {
    }

    public void a(a listener) {
        this.listener = listener;
    }

    public void a(String unitId) {
        this.unitId = unitId;
    }

    public void a(AdRequest request) {
        if (unitId == null) throw new IllegalStateException("The ad unit ID must be set on InterstitialAd before loadAd is called.");
        a current = listener;
        if (current != null) new Handler(Looper.getMainLooper()).post(() -> current.a(3));
    }

    /** Show: nothing is ever loaded, so there is nothing to show. */
    public void a() {
    }
}
