/*
 * Shows a three-button dialog. The positive and neutral buttons each pass a product id to
 * PurchaseManager.launchPurchaseFlow with this activity, and cancel closes it with no purchase.
 */
package com.pelnotra.abb.dialogs;

import android.app.Activity;
import android.app.AlertDialog;

import com.pelnotra.abb.R;
import com.pelnotra.billing.PurchaseManager;

/**
 * Offers the monthly and the one-time premium; each button starts that product's purchase flow.
 */
public class PurchaseDialog {
    private final Activity activity;

    public PurchaseDialog(Activity activity) {
        this.activity = activity;
    }

    public void show() {
        new AlertDialog.Builder(activity)
                .setTitle(R.string.p_buy)
                .setMessage(R.string.p_message)
                .setPositiveButton(R.string.p_monthly, (dialog, which) -> PurchaseManager.launchPurchaseFlow(activity, "monthly_premium"))
                .setNeutralButton(R.string.p_one_time, (dialog, which) -> PurchaseManager.launchPurchaseFlow(activity, "one_time_premium"))
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }
}
