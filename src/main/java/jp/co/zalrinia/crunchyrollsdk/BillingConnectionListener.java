/*
 * Reacts to the Play Billing connection. When setup finishes, it asks for the subscription's
 * product details and, if setup returned OK, for the user's owned subscriptions. If the service
 * disconnects, it restores the session instead. Product details go to PriceUpdateListener and
 * owned purchases go to PurchaseProcessListener, and both are bound to the same activity. The
 * built product query is also kept in the activity's productParams.
 */
package jp.co.zalrinia.crunchyrollsdk;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import app.login.ActivityHolder;

final class BillingConnectionListener implements BillingClientStateListener
{
    final CrunchyrollManagerActivity activity;
    /**
     * Holder whose activity is passed to restoreSession, both on disconnect and, through
     * PurchaseProcessListener, after the owned-purchase query.
     */
    final ActivityHolder session;

    BillingConnectionListener(CrunchyrollManagerActivity activity, ActivityHolder session)
    {
        this.activity = activity;
        this.session = session;
    }

    @Override
    public final void onBillingServiceDisconnected()
    {
        // A dropped connection is not retried here; control goes straight to restoreSession with
        // the holder's activity.
        CrunchyrollManagerActivity.restoreSession(this.session.activity);
    }

    @Override
    public final void onBillingSetupFinished(BillingResult billingResult)
    {
        CrunchyrollManagerActivity activity = this.activity;
        int defaultStatus = CrunchyrollManagerActivity.defaultStatus;
        Objects.requireNonNull(activity);
        // The product details query is built and sent whatever the setup response code is; only
        // the owned-purchase query below depends on OK.
        List<QueryProductDetailsParams.Product> productList = new ArrayList<>();
        QueryProductDetailsParams.Product.Builder productBuilder = QueryProductDetailsParams.Product.newBuilder();
        // The id argument was lost; cr_premium is the plan the code names as the one the Free screen sells.
        productBuilder.setProductId("cr_premium");
        productBuilder.setProductType(BillingClient.ProductType.SUBS);
        productList.add(productBuilder.build());
        QueryProductDetailsParams.Builder paramsBuilder = QueryProductDetailsParams.newBuilder();
        paramsBuilder.setProductList(productList);
        QueryProductDetailsParams productParams = paramsBuilder.build();
        activity.productParams = productParams;
        activity.billingClient.queryProductDetailsAsync(productParams, new PriceUpdateListener(activity));
        // Owned purchases are queried only on OK, so PurchaseProcessListener and its
        // restoreSession run only then.
        if (billingResult.getResponseCode() == 0) {
            ActivityHolder session = this.session;
            QueryPurchasesParams.Builder purchasesBuilder = QueryPurchasesParams.newBuilder();
            purchasesBuilder.setProductType(BillingClient.ProductType.SUBS);
            activity.billingClient.queryPurchasesAsync(purchasesBuilder.build(), new PurchaseProcessListener(activity, session));
        }

    }
}
