// Stand-in for Google Play Billing's BillingFlowParams (builder f_2.a) under the short names the app uses.
package com.android.billingclient.api;

public class f_2 {
    public static a j() {
        return new a();
    }

    public static class a {
        public a a(SkuDetails details) {
            return this;
        }

        public f_2 a() {
            return new f_2();
        }
    }
}
