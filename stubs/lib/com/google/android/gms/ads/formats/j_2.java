// Stand-in for the Google Mobile Ads UnifiedNativeAd under the short name the app uses; no native ad is ever delivered, so there is no implementation.
package com.google.android.gms.ads.formats;

import com.google.android.gms.ads.k;

public abstract class j_2 {
    public abstract void a();

    public abstract String e();

    public abstract String d();

    public abstract Double i();

    public abstract String b();

    public abstract k k();

    public interface a {
        void onNativeAdLoaded(j_2 nativeAd);
    }
}
