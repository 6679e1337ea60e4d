// Stands in for Google Play Billing's BillingClientStateListener (com.android.billingclient:billing), which is not served here.
package com.android.billingclient.api;

public interface BillingClientStateListener {
    void onBillingServiceDisconnected();

    void onBillingSetupFinished(BillingResult billingResult);
}
