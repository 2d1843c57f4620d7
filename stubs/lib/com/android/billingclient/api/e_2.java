// Stand-in for Google Play Billing's BillingClientStateListener under the short name the app uses.
package com.android.billingclient.api;

public interface e_2 {
    void a();

    void a(g_2 result);
}
