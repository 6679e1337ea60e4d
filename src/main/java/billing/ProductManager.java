/*
 * Second step of the store chain: BillingManager calls refresh once setup answers OK, the
 * asynchronous reply fills the owner's ProductData, and then PurchaseManager.connect runs. The
 * engine is read through PurchaseManager.owner, so BillingManager.init must have set it and the
 * billing client first.
 */
package billing;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.cynerex.steinsgate.gameclass.GameEngine;

import java.util.ArrayList;
import java.util.List;

/**
 * Asks the billing for the game's products: those it offers go on sale (purchaseState 1) with
 * their name and title, then PurchaseManager marks the bought ones.
 */
public class ProductManager implements ProductDetailsResponseListener {
	private static final ProductManager instance = new ProductManager();

	public static ProductManager getInstance() {
		return instance;
	}

	public void refresh() {
		GameEngine engine = PurchaseManager.getInstance().owner;
		List<QueryProductDetailsParams.Product> products = new ArrayList<>();
		for (String productId : engine.g_arrProductList) {
			products.add(QueryProductDetailsParams.Product.newBuilder().setProductId(productId)
					.setProductType(BillingClient.ProductType.INAPP).build());
		}
		BillingManager.getInstance().billingClient.queryProductDetailsAsync(
				QueryProductDetailsParams.newBuilder().setProductList(products).build(), this);
	}

	@Override
	public void onProductDetailsResponse(BillingResult billingResult, List<ProductDetails> productDetailsList) {
		// A failed reply fills nothing and never reaches PurchaseManager, so purchases are not
		// checked again.
		if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
			return;
		}
		for (ProductDetails details : productDetailsList) {
			for (ProductData product : PurchaseManager.getInstance().owner.m_arrProductData) {
				// Every reply entry is checked against every product; a product the billing did
				// not return keeps purchaseState 0.
				if (details.getProductId().equals(product.productId)) {
					product.name = details.getName();
					product.title = details.getTitle();
					// Only a product still at 0 goes on sale, so a 2 set earlier is not moved back
					// to 1.
					if (product.purchaseState == 0) {
						product.purchaseState = 1;
					}
				}
			}
		}
		PurchaseManager.getInstance().connect();
	}
}
