package purchase;

import android.content.Context;
import android.content.SharedPreferences;

import unnamed.StringTable;

/**
 * The order id and time the game keeps for its purchase (ResourceDownloader.setPurchaseFlag); the
 * download server is asked with this order id.
 */
public class PurchaseStore {
	private SharedPreferences preferences;

	public PurchaseStore(Context context) {
		preferences = context.getSharedPreferences(StringTable.get(1673), Context.MODE_PRIVATE);
	}

	public String getOrderId() {
		return preferences.getString("orderId", "");
	}

	public long getPurchaseTime() {
		return preferences.getLong("purchaseTime", 0);
	}

	public void savePurchase(String orderId, long purchaseTime) {
		preferences.edit().putString("orderId", orderId).putLong("purchaseTime", purchaseTime).apply();
	}

	public void release() {
		preferences = null;
	}
}
