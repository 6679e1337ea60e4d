package billing;

import app.AppHolder;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.cynerex.steinsgate.gameclass.GameEngine;

/**
 * Connects the game's store to Play Billing. Once connected, ProductManager and PurchaseManager
 * fill the engine's product data from what the billing answers.
 */
public class BillingManager implements BillingClientStateListener {
	private static final BillingManager instance = new BillingManager();

	public BillingClient billingClient;

	public static BillingManager getInstance() {
		return instance;
	}

	/** Called by GameEngine.initProductDatas, once g_arrProductList and m_arrProductData are set. */
	public void init() {
		GameEngine engine = AppHolder.engine;
		PurchaseManager.getInstance().owner = engine;
		for (int i = 0; i < engine.m_arrProductData.length; i++) {
			engine.m_arrProductData[i].productId = engine.g_arrProductList[i];
		}
		billingClient = BillingClient.newBuilder(AppHolder.activity)
				.setListener(PurchaseManager.getInstance()).enablePendingPurchases().build();
		billingClient.startConnection(this);
	}

	@Override
	public void onBillingSetupFinished(BillingResult billingResult) {
		if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
			ProductManager.getInstance().refresh();
		}
	}

	@Override
	public void onBillingServiceDisconnected() {
		// The products keep their last known state; serverConnect asks again.
	}
}
