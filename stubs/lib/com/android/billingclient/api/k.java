// Stand-in for Google Play Billing's SkuDetailsParams (builder k.a) under the short names the app uses.
package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.List;

public class k {
    final List<String> skus;

    private k(List<String> skus) {
        this.skus = skus;
    }

    public static a d() {
        return new a();
    }

    public static class a {
        private List<String> skus = new ArrayList<>();

        public a a(List<String> skus) {
            this.skus = new ArrayList<>(skus);
            return this;
        }

        /**
         * The type is ignored, so details come back for every sku whatever its kind.
         */
        public a a(String type) {
            return this;
        }

        public k a() {
            return new k(skus);
        }
    }
}
