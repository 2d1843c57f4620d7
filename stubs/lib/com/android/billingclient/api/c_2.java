// Stand-in for Google Play Billing's BillingClient under the short name the app uses; no store behind it, so nothing is ever bought: only a test's addTestPurchase adds a purchase (and its clearTestPurchases forgets them).
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

public class c_2 {
    private static final List<h_2> purchases = new ArrayList<>();
    private static c_2 liveClient;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final i_2 purchasesListener;
    private boolean connected;

    private c_2(i_2 purchasesListener) {
        this.purchasesListener = purchasesListener;
    }

    public static a a(Context context) {
        return new a();
    }

    public static class a {
        private i_2 listener;

        public a a(i_2 listener) {
            this.listener = listener;
            return this;
        }

        public a b() {
            return this;
        }

        /**
         * Builds with no checks for a listener or pending purchases, unlike Play Billing, and
         * makes the newest client the one test purchases go to.
         */
        public c_2 a() {
            return liveClient = new c_2(listener);
        }
    }

    public boolean a() {
        return connected;
    }

    public h_2.a a(String type) {
        ArrayList<h_2> found = new ArrayList<>();
        synchronized (purchases) {
            for (h_2 purchase : purchases) if (purchase.type.equals(type)) found.add(purchase);
        }
        return new h_2.a(0, found);
    }

    public void a(e_2 stateListener) {
        // Always connects with code 0 and never calls the disconnected callback a().
        mainHandler.post(() -> {
            connected = true;
            stateListener.a(new g_2(0));
        });
    }

    public void a(com.android.billingclient.api.a params, AcknowledgePurchaseResponseListener listener) {
        int code = 8; // item not owned
        synchronized (purchases) {
            for (h_2 purchase : purchases) {
                if (purchase.token.equals(params.token)) {
                    purchase.acknowledged = true;
                    code = 0;
                }
            }
        }
        g_2 result = new g_2(code);
        mainHandler.post(() -> listener.onAcknowledgePurchaseResponse(result));
    }

    public void a(k params, SkuDetailsResponseListener listener) {
        List<SkuDetails> details = new ArrayList<>();
        // Every requested sku gets an empty SkuDetails, whatever its type and whether or not it
        // exists.
        for (String sku : params.skus) details.add(new SkuDetails());
        mainHandler.post(() -> listener.onSkuDetailsResponse(new g_2(0), details));
    }

    public g_2 a(Activity activity, f_2 params) {
        // Always fails with code 1, user cancelled, and reports it to the purchases listener too;
        // no purchase screen is shown.
        g_2 cancelled = new g_2(1);
        mainHandler.post(() -> purchasesListener.a(cancelled, null));
        return cancelled;
    }

    /** For tests only: adds an unacknowledged purchased item and reports it to the live client's listener on the main Looper. */
    public static void addTestPurchase(String sku, String type) {
        h_2 purchase = new h_2(sku, type, UUID.randomUUID().toString());
        synchronized (purchases) {
            purchases.add(purchase);
        }
        c_2 client = liveClient;
        if (client != null) {
            client.mainHandler.post(() -> client.purchasesListener.a(new g_2(0), Collections.singletonList(purchase)));
        }
    }

    /** For tests only: forgets every purchase and the live client, so that each test starts unpaid. */
    public static void clearTestPurchases() {
        synchronized (purchases) {
            purchases.clear();
        }
        liveClient = null;
    }
}
