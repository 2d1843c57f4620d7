// Stand-in for Google Play Billing's AcknowledgePurchaseResponseListener; the app passes it as a lambda.
package com.android.billingclient.api;

public interface AcknowledgePurchaseResponseListener {
    void onAcknowledgePurchaseResponse(g_2 result);
}
