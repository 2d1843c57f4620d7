// Stand-in for Google Play Billing's Purchase (and its PurchasesResult, h_2.a) under the short names the app uses.
package com.android.billingclient.api;

import java.util.List;

public class h_2 {
    final String sku;
    final String type;
    final String token;
    /**
     * Flips on this shared object when acknowledged; a Play Billing Purchase is a fixed snapshot.
     */
    volatile boolean acknowledged;

    h_2(String sku, String type, String token) {
        this.sku = sku;
        this.type = type;
        this.token = token;
    }

    public String e() {
        return sku;
    }

    /** Purchase state: 1 = purchased (the only kind a test can add). */
    public int b() {
        return 1;
    }

    public String c() {
        return token;
    }

    public boolean f() {
        return acknowledged;
    }

    public static class a {
        private final int code;
        private final List<h_2> purchases;

        a(int code, List<h_2> purchases) {
            this.code = code;
            this.purchases = purchases;
        }

        public List<h_2> b() {
            return purchases;
        }

        public int c() {
            return code;
        }
    }
}
