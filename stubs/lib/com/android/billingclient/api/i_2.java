// Stand-in for Google Play Billing's PurchasesUpdatedListener under the short name the app uses.
package com.android.billingclient.api;

import java.util.List;

public interface i_2 {
    void a(g_2 result, List<h_2> purchases);
}
