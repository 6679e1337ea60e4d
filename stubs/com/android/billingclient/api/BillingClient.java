// Stands in for Google Play Billing's BillingClient (com.android.billingclient:billing), which is not served here: no store, nothing paid; only a test's recordPurchase call makes a purchase.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

public class BillingClient {
    /** Price of every product, in micros of the default locale's currency. */
    private static final long PRICE_MICROS = 990_000L;

    /**
     * Static, so one list is shared by every client in the JVM and is never cleared, and its
     * purchases never expire; real purchases belong to the signed-in store account.
     */
    private static final List<Purchase> purchases = new ArrayList<>();

    private final PurchasesUpdatedListener listener;
    private boolean connected;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    /** Records a purchase of the product as Play would after a paid flow; only tests call it. */
    public static Purchase recordPurchase(String productType, String productId) {
        String token = UUID.randomUUID().toString();
        Purchase purchase = new Purchase(productType, productId, "GPA." + token, token, System.currentTimeMillis());
        purchases.add(purchase);
        return purchase;
    }

    /**
     * The context is ignored here.
     */
    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    /**
     * Reports OK at once, on the calling thread, and never calls onBillingServiceDisconnected; the
     * real client binds to the Play service and calls back later.
     */
    public void startConnection(BillingClientStateListener stateListener) {
        connected = true;
        stateListener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK));
    }

    public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener responseListener) {
        if (!connected) {
            responseListener.onProductDetailsResponse(new BillingResult(BillingResponseCode.SERVICE_DISCONNECTED), Collections.emptyList());
            return;
        }
        // Every requested product comes back, all at this one fixed price and each subscription
        // with a single offer; the real query returns only products the store knows.
        String price = NumberFormat.getCurrencyInstance().format(PRICE_MICROS / 1_000_000.0);
        List<ProductDetails> details = new ArrayList<>();
        for (QueryProductDetailsParams.Product product : params.productList) {
            List<ProductDetails.SubscriptionOfferDetails> offers = null;
            if (ProductType.SUBS.equals(product.productType)) {
                ProductDetails.PricingPhases phases = new ProductDetails.PricingPhases(
                        Collections.singletonList(new ProductDetails.PricingPhase(price)));
                offers = Collections.singletonList(new ProductDetails.SubscriptionOfferDetails(offerToken(product.productId), phases));
            }
            details.add(new ProductDetails(product.productId, product.productType, offers));
        }
        responseListener.onProductDetailsResponse(new BillingResult(BillingResponseCode.OK), details);
    }

    public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener responseListener) {
        if (!connected) {
            responseListener.onQueryPurchasesResponse(new BillingResult(BillingResponseCode.SERVICE_DISCONNECTED), Collections.emptyList());
            return;
        }
        List<Purchase> owned = new ArrayList<>();
        for (Purchase purchase : purchases) {
            if (purchase.getProductType().equals(params.productType)) {
                owned.add(purchase);
            }
        }
        responseListener.onQueryPurchasesResponse(new BillingResult(BillingResponseCode.OK), owned);
    }

    /** Checks the request as Play does; a valid flow ends with the user backing out, unpaid. */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (!connected) {
            return new BillingResult(BillingResponseCode.SERVICE_DISCONNECTED);
        }
        for (BillingFlowParams.ProductDetailsParams item : params.productDetailsParamsList) {
            ProductDetails details = item.productDetails;
            if (details == null || ProductType.SUBS.equals(details.getProductType())
                    && !offerToken(details.getProductId()).equals(item.offerToken)) {
                return new BillingResult(BillingResponseCode.DEVELOPER_ERROR);
            }
        }
        listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.USER_CANCELED), null);
        return new BillingResult(BillingResponseCode.OK);
    }

    /**
     * Ignores whether startConnection was called, where the real client answers
     * SERVICE_DISCONNECTED when not ready.
     */
    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener responseListener) {
        int code = BillingResponseCode.ITEM_NOT_OWNED;
        for (Purchase purchase : purchases) {
            if (purchase.getPurchaseToken().equals(params.purchaseToken)) {
                purchase.acknowledged = true;
                code = BillingResponseCode.OK;
            }
        }
        responseListener.onAcknowledgePurchaseResponse(new BillingResult(code));
    }

    private static String offerToken(String productId) {
        return productId + ":offer";
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;
        private boolean pendingPurchases;

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder enablePendingPurchases() {
            pendingPurchases = true;
            return this;
        }

        public BillingClient build() {
            if (listener == null || !pendingPurchases) {
                throw new IllegalArgumentException("A purchases listener and pending purchases are required.");
            }
            return new BillingClient(listener);
        }
    }

    public @interface ProductType {
        String INAPP = "inapp";
        String SUBS = "subs";
    }

    public @interface BillingResponseCode {
        int SERVICE_DISCONNECTED = -1;
        int OK = 0;
        int USER_CANCELED = 1;
        int DEVELOPER_ERROR = 5;
        int ITEM_NOT_OWNED = 8;
    }
}
