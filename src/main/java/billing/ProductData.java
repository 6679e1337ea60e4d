package billing;

/**
 * One product of the game's store (the chapter packs): the store fills it in through
 * BillingManager, ProductManager and PurchaseManager.
 */
public class ProductData {
	public int status;         // 2: bought
	public int purchaseState;  // 0: not offered (yet), 1: on sale, 2: bought
	public int downloadState;  // 0: not bought, 1: ready to download, 2: downloaded
	public int priceType;
	public String productId;
	public String name;
	public String title;
}
