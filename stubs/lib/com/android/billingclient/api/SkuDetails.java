// Stand-in for Google Play Billing's SkuDetails (a product's details); the app never names this type.
package com.android.billingclient.api;

public class SkuDetails {
    final String sku;
    final String type;

    SkuDetails(String sku, String type) {
        this.sku = sku;
        this.type = type;
    }
}
