/*
 * Receives the Play Billing result of acknowledging a purchase and marks the owning activity's
 * purchase as completed when the acknowledgement succeeded.
 */
package jp.co.zalrinia.crunchyrollsdk;

import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingResult;

final class AcknowledgePurchaseListener implements AcknowledgePurchaseResponseListener
{
    final CrunchyrollManagerActivity activity;

    AcknowledgePurchaseListener(CrunchyrollManagerActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public final void onAcknowledgePurchaseResponse(BillingResult billingResult)
    {
        // Response code 0 is OK; any other code leaves purchaseCompleted unchanged.
        if (billingResult.getResponseCode() == 0) {
            this.activity.purchaseCompleted = true;
        }
    }
}
