package download;

import billing.ProductData;
import billing.PurchaseManager;

import com.cynerex.steinsgate.gameclass.GameEngine;

/**
 * Sets the chapters' download states for the store: 0 not bought, 1 bought, 2 bought and its
 * voice pack is in place. Product 0 bought counts for every chapter.
 */
public class DownloadService {
	private static final DownloadService instance = new DownloadService();

	public static DownloadService getInstance() {
		return instance;
	}

	public void reset() {
		GameEngine engine = PurchaseManager.getInstance().owner;
		boolean all = engine.m_arrProductData[0].purchaseState == 2;
		for (int i = 1; i < engine.m_arrProductData.length; i++) {
			ProductData product = engine.m_arrProductData[i];
			if (all || product.purchaseState == 2) {
				product.downloadState = engine.checkVoicePak(i) ? 2 : 1;
			} else {
				product.downloadState = 0;
			}
		}
	}
}
