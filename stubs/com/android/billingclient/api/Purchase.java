// Stands in for Google Play Billing's Purchase (com.android.billingclient:billing), which is not served here.
package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Collections;
import java.util.List;

public final class Purchase {
    private final String productType;
    private final String productId;
    private final String orderId;
    private final String purchaseToken;
    private final long purchaseTime;
    boolean acknowledged;

    Purchase(String productType, String productId, String orderId, String purchaseToken, long purchaseTime) {
        this.productType = productType;
        this.productId = productId;
        this.orderId = orderId;
        this.purchaseToken = purchaseToken;
        this.purchaseTime = purchaseTime;
    }

    String getProductType() {
        return productType;
    }

    public List<String> getProducts() {
        return Collections.singletonList(productId);
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    /**
     * Always PURCHASED; a real purchase can also be pending.
     */
    public int getPurchaseState() {
        return PurchaseState.PURCHASED;
    }

    public boolean isAcknowledged() {
        return acknowledged;
    }

    public String getOriginalJson() {
        try {
            // Only these fields; real purchase JSON also holds the package name and purchase
            // state.
            return new JSONObject().put("orderId", orderId).put("productId", productId)
                    .put("purchaseTime", purchaseTime).put("purchaseToken", purchaseToken)
                    .put("acknowledged", acknowledged).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** There is no store key here to sign with, so a purchase carries no signature. */
    public String getSignature() {
        return "";
    }

    public @interface PurchaseState {
        int PURCHASED = 1;
    }
}
