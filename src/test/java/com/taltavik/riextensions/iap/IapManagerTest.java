/*
 * Checks the product lookup and purchase paths of IapManager over IabHelper, whose product and
 * purchase tables are static. setUp() clears them and registers full_game before init(), so every
 * test starts with one product and nothing owned, and each test adds any owned purchase before it
 * queries.
 */
package com.taltavik.riextensions.iap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Activity;

import com.taltavik.riextensions.AppState;
import com.taltavik.riextensions.iap.util.IabHelper;
import com.taltavik.riextensions.iap.util.ProductInfo;
import com.taltavik.riextensions.iap.util.Purchase;
import com.taltavik.riextensions.utilities.KeyValueDictionary;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class IapManagerTest {

    @Before
    public void setUp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AppState.activity = activity;
        AppState.context = activity;
        AppState.config = new KeyValueDictionary();
        // The public key entry is set before init(); its value is a plain test string.
        AppState.config.put("iap_publickey", "key");
        AppState.listeners = new ArrayList<>();
        // reset() comes before addProduct so that products and purchases from earlier tests are
        // not kept.
        IabHelper.reset();
        IabHelper.addProduct(new ProductInfo("full_game", "1.99", "EUR", "Full game", "Full game"));
        IapManager.init();
    }

    @Test
    public void fullGameNotBoughtHasNoPurchase() {
        IapProduct[] products = IapManager.getProductInfoById(new String[]{"full_game"});
        assertEquals("full_game", products[0].productId);
        // A product that is not owned has a null purchases field, not an empty one.
        assertNull(products[0].purchases);
    }

    @Test
    public void ownedFullGameCarriesItsPurchase() {
        // Once this purchase is registered for full_game, the next lookup attaches it to the
        // product.
        IabHelper.addOwnedPurchase(new Purchase("o1", "full_game", 1L, 0, "", "p1", "s", "app"));
        IapProduct[] products = IapManager.getProductInfoById(new String[]{"full_game"});
        assertNotNull(products[0].purchases);
        assertEquals("full_game", products[0].purchases.sku);
    }

    @Test
    public void purchaseTheStoreRefusesGivesNothing() {
        // Buying full_game with a null second argument returns null, and the test expects the
        // response code 105 to be the one left behind.
        assertNull(IapManager.purchaseProduct("full_game", null));
        assertEquals(105, IapManager.getResponseCode());
    }
}
