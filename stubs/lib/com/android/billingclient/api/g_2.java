// Stand-in for Google Play Billing's BillingResult under the short name the app uses: a response code only.
package com.android.billingclient.api;

public class g_2 {
    private final int code;

    g_2(int code) {
        this.code = code;
    }

    public int a() {
        return code;
    }
}
