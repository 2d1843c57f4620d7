// Stand-in for Google Play Billing's SkuDetailsParams (builder k.a) under the short names the app uses.
package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.List;

public class k {
    final List<String> skus;
    final String type;

    private k(List<String> skus, String type) {
        this.skus = skus;
        this.type = type;
    }

    public static a d() {
        return new a();
    }

    public static class a {
        private List<String> skus = new ArrayList<>();
        private String type;

        public a a(List<String> skus) {
            this.skus = new ArrayList<>(skus);
            return this;
        }

        public a a(String type) {
            this.type = type;
            return this;
        }

        public k a() {
            if (type == null) throw new IllegalArgumentException("SKU type must be set");
            return new k(skus, type);
        }
    }
}
