/*
 * Handles purchase updates from Play Billing. On success, each purchase goes to the activity's
 * handlePurchase, while a user cancel or any other error is only logged.
 */
package jp.co.zalrinia.crunchyrollsdk;

import android.util.Log;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;

import java.util.List;
import java.util.Objects;

import unnamed.StringTable;

public final class PurchaseUpdateListener implements PurchasesUpdatedListener
{
    public final CrunchyrollManagerActivity activity;

    public PurchaseUpdateListener(CrunchyrollManagerActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public final void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases)
    {
        CrunchyrollManagerActivity activity = this.activity;
        int i = CrunchyrollManagerActivity.defaultStatus;
        Objects.requireNonNull(activity);
        // A null list is treated as an error even when the code is 0, so it falls through to the
        // branches below and logs "error".
        if (billingResult.getResponseCode() == 0 && purchases != null) {
            for (Purchase purchase : purchases) {
                Log.d(StringTable.get(2750), StringTable.get(2782));
                activity.handlePurchase(purchase);
            }
        } else if (billingResult.getResponseCode() == 1) {
            Log.d(StringTable.get(2750), "cancel");
        } else {
            Log.d(StringTable.get(2750), "error");
        }

    }
}
