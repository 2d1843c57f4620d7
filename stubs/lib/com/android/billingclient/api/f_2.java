// Stand-in for Google Play Billing's BillingFlowParams (builder f_2.a) under the short names the app uses.
package com.android.billingclient.api;

public class f_2 {
    final SkuDetails details;

    private f_2(SkuDetails details) {
        this.details = details;
    }

    public static a j() {
        return new a();
    }

    public static class a {
        private SkuDetails details;

        public a a(SkuDetails details) {
            this.details = details;
            return this;
        }

        public f_2 a() {
            return new f_2(details);
        }
    }
}
