// Stand-in for Google Play Billing's SkuDetailsResponseListener; the app passes it as a lambda.
package com.android.billingclient.api;

import java.util.List;

public interface SkuDetailsResponseListener {
    void onSkuDetailsResponse(g_2 result, List<SkuDetails> details);
}
