/*
 * Last step of the chain: connect queries INAPP purchases, the reply marks matching products, and
 * DownloadService is then reset. onPurchasesUpdated, the client listener set in
 * BillingManager.init, ignores the list it gets and runs the full query again.
 */
package billing;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryPurchasesParams;
import com.cynerex.steinsgate.gameclass.GameEngine;

import java.util.List;

import download.DownloadService;

/**
 * Marks the owner's products the billing reports bought (purchaseState and status 2); nothing
 * else sets a product bought.
 */
public class PurchaseManager implements PurchasesUpdatedListener, PurchasesResponseListener {
	private static final PurchaseManager instance = new PurchaseManager();

	/**
	 * Set by BillingManager.init before the client connects; ProductManager reads the engine here
	 * too.
	 */
	public GameEngine owner;

	public static PurchaseManager getInstance() {
		return instance;
	}

	public void connect() {
		BillingManager.getInstance().billingClient.queryPurchasesAsync(
				QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.INAPP).build(), this);
	}

	@Override
	public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
		if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
			connect();
		}
	}

	@Override
	public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchases) {
		if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
			return;
		}
		for (Purchase purchase : purchases) {
			// Pending and other states leave the products as they are.
			if (purchase.getPurchaseState() != Purchase.PurchaseState.PURCHASED) {
				continue;
			}
			for (ProductData product : owner.m_arrProductData) {
				// A purchase may name several ids; every product among them is marked.
				if (purchase.getProducts().contains(product.productId)) {
					product.purchaseState = 2;
					product.status = 2;
				}
			}
		}
		// Runs after every OK reply, even one with no purchases.
		DownloadService.getInstance().reset();
	}
}
