/*
 * Handles the server's receipt-verification reply for one purchase. A 204 status leads to
 * acknowledging that purchase with Play Billing, while any other status or a request error is
 * reported through handleError.
 */
package jp.co.zalrinia.crunchyrollsdk;

import android.util.Log;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.Purchase;

import java.util.Objects;

import app.login.ResponseCallback;
import unnamed.StringTable;

final class ReceiptVerifyCallback implements ResponseCallback
{
    final CrunchyrollManagerActivity activity;
    final Purchase purchase;

    ReceiptVerifyCallback(CrunchyrollManagerActivity activity, Purchase purchase)
    {
        this.activity = activity;
        this.purchase = purchase;
    }

    @Override
    public final void onResponse(int status, String response)
    {
        CrunchyrollManagerActivity activity = this.activity;
        Purchase purchase = this.purchase;
        int defaultStatus = CrunchyrollManagerActivity.defaultStatus;
        Objects.requireNonNull(activity);
        // Only exactly 204 counts as success, so a 200 with a body is treated as a failure.
        if (status == 204) {
            Log.d(StringTable.get(2750), "Verify Receipt Success");
            AcknowledgePurchaseParams params = AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build();
            // AcknowledgePurchaseListener sets purchaseCompleted only if the acknowledgement
            // itself returns OK.
            activity.billingClient.acknowledgePurchase(params, new AcknowledgePurchaseListener(activity));
        } else {
            Log.d(StringTable.get(2750), "Verify Receipt Failed");
            // The message carries both status and body. For example, status 400 with body "x" ends
            // in "status : 400 | response : x".
            activity.handleError(new Exception("Verify Receipt Failed: Billing is Succeed. but receiptVerify is failed. status : " + status + " | response : " + response));
        }

    }

    @Override
    public final void onError(Exception e)
    {
        this.activity.handleError(e);
    }
}
