package purchase;

import billing.ProductData;
import billing.PurchaseManager;

/**
 * Answers whether the billing reported a product bought.
 */
public class ProductChecker {
	public static boolean check(String productId) {
		for (ProductData product : PurchaseManager.getInstance().owner.m_arrProductData) {
			if (productId.equalsIgnoreCase(product.productId)) {
				return product.purchaseState == 2;
			}
		}
		return false;
	}
}
