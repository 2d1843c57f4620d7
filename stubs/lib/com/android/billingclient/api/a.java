// Stand-in for Google Play Billing's AcknowledgePurchaseParams (builder a.a_2) under the short names the app uses.
package com.android.billingclient.api;

public class a {
    final String token;

    private a(String token) {
        this.token = token;
    }

    public static a_2 b() {
        return new a_2();
    }

    public static class a_2 {
        private String token;

        public a_2 a(String token) {
            this.token = token;
            return this;
        }

        public a a() {
            // No null-token check, unlike Play Billing, whose build throws.
            return new a(token);
        }
    }
}
