// Stand-in for Google Play Billing's SkuDetails (a product's details); the app never names this type.
package com.android.billingclient.api;

/**
 * Holds nothing, unlike Play Billing's, which wraps the product's JSON.
 */
public class SkuDetails {
}
