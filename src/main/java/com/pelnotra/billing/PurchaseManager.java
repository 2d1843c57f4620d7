/*
 * Wraps one billing client behind a static instance so the rest of the app works through static
 * methods. init must run before the others, which reach the client through getInstance.
 * startConnection should follow once a PremiumCallback is set, because setup results are reported
 * only through that callback. Purchase updates arrive at this object's a(g_2, List), and any
 * purchase in state 1 whose f() is false goes to acknowledgePurchase, whose success notifies every
 * registered PurchaseListener. restorePurchases runs the same check over the stored in-app and
 * subscription lists.
 */
package com.pelnotra.billing;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.android.billingclient.api.a;
import com.android.billingclient.api.c_2;
import com.android.billingclient.api.e_2;
import com.android.billingclient.api.f_2;
import com.android.billingclient.api.g_2;
import com.android.billingclient.api.h_2;
import com.android.billingclient.api.i_2;
import com.android.billingclient.api.k;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Passed to the client builder in the constructor, so the client delivers purchase updates to
 * a(g_2, List) on this object.
 */
public class PurchaseManager implements i_2 {

    public interface PremiumCallback {
        // Receives true when no completed purchase or subscription was found, or when billing setup failed.
        void onResult(boolean noPurchases);
    }

    /**
     * Null until init runs; addListener, removeListener, setPremiumCallback and restorePurchases
     * check for that and then do nothing.
     */
    @SuppressLint("StaticFieldLeak")
    private static PurchaseManager instance;

    public interface PurchaseListener {
        void onPurchased(h_2 purchase);
    }

    private Context context;
    private com.android.billingclient.api.c_2 billingClient;
    private boolean enabled = true;
    /**
     * Stays null until setPremiumCallback is called; setup results that arrive while it is null
     * are dropped.
     */
    private PremiumCallback premiumCallback = null;

    /**
     * Called in insertion order after each successful acknowledgement; duplicates are kept, so a
     * listener added twice runs twice.
     */
    private ArrayList<PurchaseManager.PurchaseListener> listeners = new ArrayList<>();

    public PurchaseManager(Context context) {
        this.context = context;
        // Hands this object, as an i_2, to the builder before a() yields the client that every
        // static helper later uses.
        c_2.a builder = c_2.a(context);
        builder.a(this);
        builder.b();
        billingClient = builder.a();
    }

    /**
     * Passes on only purchases whose f() is false and whose b() is 1; anything else is ignored. It
     * acts through getInstance, which is this object once init has run.
     */
    private void handlePurchase(h_2 purchase) {
        if(!purchase.f()) {
            if(purchase.b() == 1) {
                getInstance().acknowledgePurchase(purchase);
            }
        }
    }

    /**
     * Does nothing unless an instance exists, has a client and that client's a() returns true. A
     * list that failed to load comes back null and is skipped, so a failed in-app query still lets
     * subscriptions be processed.
     */
    public static void restorePurchases() {
        if(getInstance() == null) return;
        if(getBillingClient() == null) return;
        if(!getBillingClient().a()) return;

        ArrayList<h_2> inAppPurchases = queryInAppPurchases();
        if(inAppPurchases != null) {
            for(h_2 purchase : inAppPurchases) {
                if(!purchase.f()) {
                    if(purchase.b() == 1) {
                        getInstance().acknowledgePurchase(purchase);
                    }
                }
            }
        }

        ArrayList<h_2> subscriptions = querySubscriptions();
        if(subscriptions != null) {
            for(h_2 purchase : subscriptions) {
                if(!purchase.f()) {
                    if(purchase.b() == 1) {
                        getInstance().acknowledgePurchase(purchase);
                    }
                }
            }
        }

    }

    /**
     * Reads the client from the static instance, so it depends on init having run.
     */
    public static c_2 getBillingClient() {
        return getInstance().billingClient;
    }

    /**
     * Returns null when the query code is nonzero, a new empty list when the query succeeds with a
     * null or empty list, and otherwise the client's own list cast to ArrayList. For example, code
     * 0 with three entries returns those three; code 0 with none returns a fresh empty list.
     */
    public static ArrayList<h_2> queryInAppPurchases() {
        h_2.a result = getBillingClient().a("inapp");
        if(isQueryOk(result)) {
            if(result.b() != null && result.b().size() > 0) {
                return (ArrayList<h_2>) result.b();
            }
            return new ArrayList<>();
        }
        return null;
    }

    /**
     * Same three outcomes as queryInAppPurchases, using the "subs" type string.
     */
    public static ArrayList<h_2> querySubscriptions() {
        h_2.a result = getBillingClient().a("subs");
        if(isQueryOk(result)) {
            if(result.b() != null && result.b().size() > 0) {
                return (ArrayList<h_2>) result.b();
            }
            return new ArrayList<>();
        }
        return null;
    }

    public static PurchaseManager getInstance() {
        return instance;
    }

    /**
     * Each call builds a new instance and client, discarding the old instance's listeners and
     * callback.
     */
    public static void init(Context context) {
        instance = new PurchaseManager(context);
    }

    /**
     * Only the a(g_2) method of the e_2 listener acts; it reports the outcome through
     * premiumCallback.
     */
    public static void startConnection() {
        getBillingClient().a(new e_2() {

            @Override
            public void a() {
            }

            @Override
            public void a(g_2 billingResult) {
                Log.d("PurchaseManager", "onBillingSetupFinished: ");
                if(isResultOk(billingResult)) {
                    Log.d("PurchaseManager", "onBillingSetupFinished: result is OK");

                    // An entry counts when its b() is 1; unlike restorePurchases, f() is not
                    // consulted here, so purchases already flagged by f() still count.
                    boolean subscribed = false;
                    boolean purchased = false;

                    ArrayList<h_2> inAppPurchases = queryInAppPurchases();
                    // A null list from a failed query counts as no purchases rather than stopping
                    // the check.
                    if(inAppPurchases != null) {
                        for(h_2 purchase : inAppPurchases) {
                            Log.d("PurchaseManager", "onBillingSetupFinished: purchased:" + purchase.e() + ":" + purchase.b());
                            if(purchase.b() == 1) {
                                purchased = true;
                            }
                        }
                    }

                    ArrayList<h_2> subscriptions = querySubscriptions();
                    if(subscriptions != null) {
                        for(h_2 purchase : subscriptions) {
                            Log.d("PurchaseManager", "onBillingSetupFinished: subscribed:" + purchase.e() + ":" + purchase.b());
                            if(purchase.b() == 1) {
                                subscribed = true;
                            }
                        }
                    }

                    Log.d("PurchaseManager", "onBillingSetupFinished: returning");

                    // onResult gets the inverse of what was found: one subscription with b() equal
                    // to 1 gives false, while no match, or a failed setup below, gives true.
                    if(subscribed || purchased) {
                        if(getInstance().premiumCallback != null) {
                            getInstance().premiumCallback.onResult(false);
                        }
                    } else {
                        if(getInstance().premiumCallback != null) {
                            getInstance().premiumCallback.onResult(true);
                        }
                    }

                } else {
                    if(getInstance().premiumCallback != null) {
                        getInstance().premiumCallback.onResult(true);
                    }
                }
            }
        });
    }

    /**
     * Ignores the update when the result code is nonzero or the list is null or empty; otherwise
     * each purchase goes through handlePurchase.
     */
    @Override
    public void a(g_2 billingResult, List<h_2> purchases) {
        if(isResultOk(billingResult)) {
            if(purchases != null && purchases.size() > 0) {
                for(h_2 purchase : purchases) {
                    handlePurchase(purchase);
                }
            }
        }
    }

    /**
     * Builds params from purchase.c() and hands them to the client with a callback; listeners are
     * notified only when that callback's result code is 0, and each gets the original purchase
     * object.
     */
    private void acknowledgePurchase(h_2 purchase) {
        a.a_2 builder = a.b();
        builder.a(purchase.c());
        a params = builder.a();
        billingClient.a(params, billingResult -> {
            if(isResultOk(billingResult)) {
                for(PurchaseListener listener : getInstance().listeners) {
                    listener.onPurchased(purchase);
                }
            }
        });
    }

    public static void removeListener(PurchaseListener listener) {
        if(getInstance() != null) {
            getInstance().listeners.remove(listener);
        }
    }

    /**
     * Handles only "monthly_premium", queried as "subs", and "one_time_premium", queried as
     * "inapp"; any other sku does nothing, and a null sku throws NullPointerException from the
     * switch.
     */
    public static void launchPurchaseFlow(Activity activity, String sku) {
        switch(sku) {
            case "monthly_premium":
                k.a builderSubs = k.d();
                builderSubs.a(Collections.singletonList(sku));
                builderSubs.a("subs");
                k querySkuDetailsParams = builderSubs.a();
                // Details are fetched first because the flow params need the first returned entry;
                // if the query fails or returns nothing, no flow is launched and the caller is not
                // told.
                getBillingClient().a(querySkuDetailsParams, (billingResult, skuDetailsList) -> {
                    if(isResultOk(billingResult)) {
                        if(skuDetailsList != null && skuDetailsList.size() > 0) {
                            f_2.a builderFlow = f_2.j();
                            builderFlow.a(skuDetailsList.get(0));
                            f_2 billingFlowParams = builderFlow.a();
                            getBillingClient().a(activity, billingFlowParams);
                        }
                    }
                });
                break;
            case "one_time_premium":
                k.a builderIAP = k.d();
                builderIAP.a(Collections.singletonList(sku));
                builderIAP.a("inapp");
                k querySkuDetailsParamsIAP = builderIAP.a();
                // Same lookup and launch as the subscription case, with the "inapp" type.
                getBillingClient().a(querySkuDetailsParamsIAP, (billingResult, skuDetailsList) -> {
                    if(isResultOk(billingResult)) {
                        if(skuDetailsList != null && skuDetailsList.size() > 0) {
                            f_2.a builderFlow = f_2.j();
                            builderFlow.a(skuDetailsList.get(0));
                            f_2 billingFlowParams = builderFlow.a();
                            getBillingClient().a(activity, billingFlowParams);
                        }
                    }
                });
                break;
        }

    }

    /**
     * Replaces any earlier callback; it has to be set before setup finishes, since setup results
     * are not stored for later.
     */
    public static void setPremiumCallback(PremiumCallback callback) {
        if(getInstance() != null) {
            getInstance().premiumCallback = callback;
        }
    }

    public static void addListener(PurchaseListener listener) {
        if(getInstance() != null) {
            getInstance().listeners.add(listener);
        }
    }

    /**
     * Only code 0 counts as success; every other value, positive or negative, is failure.
     */
    public static boolean isResultOk(g_2 result) {
        return result.a() == 0;
    }

    /**
     * Same rule as isResultOk, applied to the query result's c() code.
     */
    public static boolean isQueryOk(h_2.a result) {
        return result.c() == 0;
    }

    /**
     * Returns this so calls can be chained.
     */
    public PurchaseManager setEnabled(boolean enabled) {
        this.enabled = enabled;
        return this;
    }

    public boolean isEnabled() {
        return enabled;
    }

}
