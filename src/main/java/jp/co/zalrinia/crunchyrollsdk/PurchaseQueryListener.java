/*
 * Opens the Play purchase screen for queried subscription products. For each product it builds
 * billing flow parameters from the first offer's token and calls launchBillingFlow on the
 * activity's billing client. Failures while building or launching are caught per product and
 * passed to handleError.
 */
package jp.co.zalrinia.crunchyrollsdk;

import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;

import java.util.Collections;
import java.util.List;
import java.util.Objects;

public final class PurchaseQueryListener implements ProductDetailsResponseListener
{
    public final CrunchyrollManagerActivity activity;

    public PurchaseQueryListener(CrunchyrollManagerActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public final void onProductDetailsResponse(BillingResult billingResult, List<ProductDetails> purchases)
    {
        CrunchyrollManagerActivity activity = this.activity;
        int i = CrunchyrollManagerActivity.defaultStatus;
        Objects.requireNonNull(activity);
        // A non-OK response launches nothing and reports nothing.
        if (billingResult.getResponseCode() == 0) {
            for (ProductDetails productDetails : purchases) {

                String planId = null;
                try {

                    List<ProductDetails.SubscriptionOfferDetails> productList = productDetails.getSubscriptionOfferDetails();
                    if (productList.size() > 0) {
                        // When the product has no offers, planId stays null and is still passed to
                        // setOfferToken.
                        planId = productList.get(0).getOfferToken();
                    }

                    BillingFlowParams.ProductDetailsParams params = BillingFlowParams.ProductDetailsParams.newBuilder().setProductDetails(productDetails).setOfferToken(planId).build();
                    // Each flow carries exactly one product, so a list of several products
                    // launches one flow per product in turn.
                    BillingFlowParams flowParams = BillingFlowParams.newBuilder().setProductDetailsParamsList(Collections.singletonList(params)).build();
                    activity.billingClient.launchBillingFlow(activity, flowParams);
                } catch (Exception e) {
                    e.printStackTrace();
                    activity.handleError(e);
                }
            }

        }
    }
}
