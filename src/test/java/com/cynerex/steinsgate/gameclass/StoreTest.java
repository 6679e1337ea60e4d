/*
 * Checks the store and purchase flow of GameEngine against the BillingClient the tests build with,
 * into which purchases are put with recordPurchase. The engine sees a recorded purchase only after
 * serverConnect, and from then on ProductChecker.check and the downloader agree. A product the
 * engine needs but lacks starts the EsqPurchase activity, which billingScreen asserts. The
 * recorded list is static, so tearDown empties it after each test.
 */
package com.cynerex.steinsgate.gameclass;

import static com.cynerex.steinsgate.GameFixture.line;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.android.billingclient.api.BillingClient;
import com.cynerex.steinsgate.EsqPurchase;
import com.cynerex.steinsgate.GameFixture;
import com.cynerex.steinsgate.interfaceclass.ProductCell;
import com.cynerex.steinsgate.interfaceclass.StoreView;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.kd.layers.ScrollLayer;
import org.robolectric.RobolectricTestRunner;

import billing.ProductData;
import purchase.ProductChecker;
import unnamed.StringTable;

/**
 * The store against the billing stand-in: nothing is bought until the test records a purchase,
 * and the game sees it only through its own check.
 */
@RunWith(RobolectricTestRunner.class)
public class StoreTest {
    @Rule public TemporaryFolder dir = new TemporaryFolder();
    GameFixture game;
    GameEngine engine;

    @Before public void setUp() {
        game = new GameFixture(dir.getRoot());
        game.newGame();
        engine = game.engine;
        GameFixture.images(StringTable.getString(2332), StringTable.getString(2346), StringTable.getString(2347),
                StringTable.getString(2348), StringTable.getString(2349), StringTable.getString(2182),
                StringTable.getString(2183));
    }

    @After public void tearDown() throws Exception {
        game.close();
        // The stand-in keeps recorded purchases for the whole run: forget this test's ones.
        java.lang.reflect.Field purchases = BillingClient.class.getDeclaredField("purchases");
        purchases.setAccessible(true);
        ((java.util.List<?>) purchases.get(null)).clear();
    }

    private Intent billingScreen() {
        // getNextStartedActivity removes the intent it returns, so each call sees only a start not
        // yet checked; null means none.
        Intent intent = shadowOf(game.main).getNextStartedActivity();
        assertNotNull(intent);
        assertEquals(EsqPurchase.class.getName(), intent.getComponent().getClassName());
        return intent;
    }

    @Test public void unpaidStoreOffersTheSetAndSendsTheBuyerToBilling() {
        // Before any purchase every product has purchase state 1 and download state 0.
        for (ProductData product : engine.m_arrProductData) {
            assertEquals(1, product.purchaseState);
            assertEquals(0, product.downloadState);
        }
        engine.m_pDisplay.loadStoreView();
        // Tag 13056 holds the store view and 200 its scroll list; the set is row 0.
        ScrollLayer list = (ScrollLayer) engine.m_pDisplay.getChild(13056).getChild(200);
        ProductCell set = (ProductCell) list.getScrollData(0);
        assertNull(list.getScrollData(2));

        // The set's buy button, tag 80, starts billing with the product id, table string 875, as
        // the extra named by string 1651; the check still fails because nothing was bought.
        set.btnAction(set.getChild(80));
        assertEquals(StringTable.getString(875), billingScreen().getStringExtra(StringTable.get(1651)));
        assertFalse(ProductChecker.check(StringTable.getString(875)));
    }

    @Test public void aRecordedPurchaseCountsOnlyAfterTheGamesCheck() {
        String chapter = "steins_chapter_7";
        // A recorded purchase is unseen until serverConnect. After it, chapter 7 checks true,
        // product 7 but not 6 is marked downloaded, and checkPurchase on chapter 7 starts nothing,
        // while chapter 6 fails and opens billing.
        BillingClient.recordPurchase(BillingClient.ProductType.INAPP, chapter);
        assertFalse(ProductChecker.check(chapter));

        engine.serverConnect();
        assertTrue(ProductChecker.check(chapter));
        assertEquals(1, engine.m_arrProductData[7].downloadState);
        assertEquals(0, engine.m_arrProductData[6].downloadState);
        assertTrue(engine.m_resourcedownloader.checkPurchase(chapter));
        assertNull(shadowOf(game.main).getNextStartedActivity());
        assertFalse(engine.m_resourcedownloader.checkPurchase("steins_chapter_6"));
        billingScreen();
    }

    @Test public void purchaseCommandUnpaidStopsTheStoryAndReturnsToTitle() {
        // Unpaid, #purchase 3 moves the engine to phase 217 and opens billing; after one more
        // frame the #assign has not run and quick save QS49 has been written.
        game.script("p", line("#purchase", 3), line("#assign", 300, 1), "#end");
        game.play("p");
        assertTrue(game.until(() -> engine.getGamePhase() == 217, 60));
        billingScreen();
        game.frame();
        assertNull(engine.getValueForVariable(300));
        assertTrue(new java.io.File(config.PathConfig.savePath + "QS49" + GlobalMacro.getLangFolderName()
                + StringTable.get(1674)).exists());

        // onResume with nothing bought takes the engine out of phase 217.
        engine.onResume();
        assertFalse(engine.getGamePhase() == 217);
    }

    @Test public void theSetPaidOnTheBillingScreenLetsThePurchaseCommandGoOn() {
        game.script("p", line("#purchase", 3), "#end");
        game.play("p");
        assertTrue(game.until(() -> engine.getGamePhase() == 217, 60));
        billingScreen();
        // With the set recorded and seen through serverConnect, onResume brings the download phase
        // from 90 back to 0 and the engine stays in phase 217.
        BillingClient.recordPurchase(BillingClient.ProductType.INAPP, StringTable.getString(875));
        engine.serverConnect();
        engine.m_nDownloadPhase = 90;
        engine.onResume();
        assertEquals(0, engine.m_nDownloadPhase);
        assertEquals(217, engine.getGamePhase());
    }
}
