/*
 * Receives the user's owned subscriptions and passes each one to the activity's handlePurchase
 * when the query succeeded. It then restores the session held by the ActivityHolder in every case.
 */
package jp.co.zalrinia.crunchyrollsdk;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;

import java.util.List;
import java.util.Objects;

import app.login.ActivityHolder;

public final class PurchaseProcessListener implements PurchasesResponseListener
{
    public final CrunchyrollManagerActivity activity;
    public final ActivityHolder session;

    public PurchaseProcessListener(CrunchyrollManagerActivity activity, ActivityHolder session)
    {
        this.activity = activity;
        this.session = session;
    }

    @Override
    public final void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchases)
    {
        CrunchyrollManagerActivity activity = this.activity;
        ActivityHolder session = this.session;
        int i = CrunchyrollManagerActivity.defaultStatus;
        Objects.requireNonNull(activity);
        // Response code 0 is OK; on any other code the purchase list is not read.
        if (billingResult.getResponseCode() == 0) {
            for (Purchase purchase : purchases) {
                activity.handlePurchase(purchase);
            }

        }

        // This runs even when the query failed or returned no purchases, so the session flow
        // continues either way.
        CrunchyrollManagerActivity.restoreSession(session.activity);
    }
}
