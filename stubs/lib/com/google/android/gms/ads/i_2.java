// Stand-in for the Google Mobile Ads MobileAds entry point under the short name the app uses.
package com.google.android.gms.ads;

import android.content.Context;

public class i_2 {
    /** Initialise: there is no ad network to set up. */
    public static void a(Context context, String appId) {
    }
}
