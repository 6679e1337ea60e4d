/*
 * Receives product details for the subscription, stores a display price from each product's first
 * offer in the activity's pendingToken, then asks the activity to show its routed fragment. Any
 * exception while reading a product is reported through handleError, and the loop moves on to the
 * next product.
 */
package jp.co.zalrinia.crunchyrollsdk;

import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;

import java.util.Collections;
import java.util.List;
import java.util.Objects;

public final class PriceUpdateListener implements ProductDetailsResponseListener
{
    public final CrunchyrollManagerActivity activity;

    public PriceUpdateListener(CrunchyrollManagerActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public final void onProductDetailsResponse(BillingResult billingResult, List<ProductDetails> purchases)
    {
        CrunchyrollManagerActivity activity = this.activity;
        int i = CrunchyrollManagerActivity.defaultStatus;
        Objects.requireNonNull(activity);
        // Only response code 0 (OK) is handled; any other result leaves pendingToken and the
        // screen unchanged.
        if (billingResult.getResponseCode() == 0) {
            for (ProductDetails productDetails : purchases) {

                String planId = null;
                try {
                    List<ProductDetails.SubscriptionOfferDetails> productList = productDetails.getSubscriptionOfferDetails();
                    // With no offers, planId stays null, and the get(0) further down then throws
                    // into the catch.
                    if (productList.size() > 0) {
                        planId = productList.get(0).getOfferToken();
                    }

                    BillingFlowParams.ProductDetailsParams params = BillingFlowParams.ProductDetailsParams.newBuilder().setProductDetails(productDetails).setOfferToken(planId).build();
                    BillingFlowParams flowParams = BillingFlowParams.newBuilder().setProductDetailsParamsList(Collections.singletonList(params)).build();

                    // The last non-empty formatted price among the first offer's pricing phases is shown
                    for (ProductDetails.PricingPhase phase : productDetails.getSubscriptionOfferDetails().get(0).getPricingPhases().getPricingPhaseList()) {
                        if (!phase.getFormattedPrice().isEmpty()) {
                            // Each non-empty value overwrites the one before. For example, phases
                            // formatted "$0.00" then "$9.99" leave "$9.99".
                            activity.pendingToken = phase.getFormattedPrice();
                        }
                    }

                    // This runs once per product, after that product's price has been stored.
                    activity.showRoutedFragment();
                } catch (Exception e) {
                    e.printStackTrace();
                    activity.handleError(e);
                }
            }

        }
    }
}
