/*
 * Checks the full-game unlock by starting the Android launcher under Robolectric against the
 * IabHelper store, which is cleared and given one "full_game" product before every test. Each test
 * boots through start(), then watches two static flags that the purchase flow sets,
 * GameLauncher.adsSuppressed and PurchaseHelper.purchaseResultCode, polling them with short sleeps
 * rather than reading them once. The SYS_LINUX_32 preference is what the tests treat as the lock:
 * an owned purchase removes it, and a first run or a refused purchase leaves the expected value
 * stored.
 */
package com.taltavik.platform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.widget.TextView;

import com.taltavik.barrenlab_prm.R;
import com.taltavik.newgameproject.GameLauncher;
import com.taltavik.newgameproject.android.AndroidLauncher;
import com.taltavik.newgameproject.android.GameHost;
import com.taltavik.riextensions.iap.util.IabHelper;
import com.taltavik.riextensions.iap.util.ProductInfo;
import com.taltavik.riextensions.iap.util.Purchase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** The full-game check at start and the purchase, with the store stand-in answering. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land-mdpi")
public class PurchaseHelperTest {

    @Before
    public void store() {
        // Store contents and the flags below are static and outlive a test, so they are reset
        // first; the product is added after the reset or it would be wiped.
        IabHelper.reset();
        IabHelper.addProduct(new ProductInfo("full_game", "1.99", "EUR", "Full game", "Full game"));
        // Both flags go back to their resting values because the tests poll for a change away from
        // them; 0 is the "no result yet" code that the refused-purchase test waits on.
        GameLauncher.adsSuppressed = false;
        PurchaseHelper.purchaseResultCode = 0;
    }

    static GameHost<AndroidLauncher> start() {
        // Builds the launcher activity and runs five frames so that startup, including the
        // ownership check the first test relies on, has begun before any assertion.
        GameHost<AndroidLauncher> host = new GameHost<>(AndroidLauncher.class);
        for (int i = 0; i < 5; i++) host.frame();
        return host;
    }

    @Test
    public void ownedFullGameUnlocksAndSuppressesAdsAtStart() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // The preferences file name comes from the app label with spaces turned into underscores,
        // e.g. a label "My Game" gives "com.taltavik.My_Game", so the seeded values land where
        // PlatformPrefs.getString later reads them.
        String prefs = "com.taltavik." + app.getString(app.getApplicationInfo().labelRes).replace(" ", "_");
        app.getSharedPreferences(prefs, Context.MODE_PRIVATE).edit()
                .putString("SYS_LINUX_64", "1A4").putString("SYS_LINUX_32", "0xG070H311").commit();
        // Seeded before start() so the startup query already finds the purchase owned.
        IabHelper.addOwnedPurchase(new Purchase("o1", "full_game", 1L, 0, "", "p1", "s", "app"));
        start();
        // Waits at most 60 × 50 ms = 3 s for the flag, leaving early once it is set.
        for (int i = 0; i < 60 && !GameLauncher.adsSuppressed; i++) Thread.sleep(50);
        assertTrue(GameLauncher.adsSuppressed);
        assertNull(PlatformPrefs.getString("SYS_LINUX_32", null));
    }

    @Test
    public void firstRunWithoutPurchaseIsLocked() throws Exception {
        start();
        // Nothing changes on this path, so a fixed wait stands in for a condition to poll.
        Thread.sleep(500);
        assertFalse(GameLauncher.adsSuppressed);
        assertEquals("0xG070H311", PlatformPrefs.getString("SYS_LINUX_32", null));
    }

    @Test
    public void refusedPurchaseKeepsTheLockAndSaysSo() throws Exception {
        start();
        final boolean[] completed = new boolean[1];
        // A one-element array lets the lambda record the call, since lambdas may only capture
        // effectively final locals.
        PurchaseHelper.purchaseFullGame(() -> completed[0] = true);
        // Waits up to 100 × 50 ms = 5 s for a non-zero result code.
        for (int i = 0; i < 100 && PurchaseHelper.purchaseResultCode == 0; i++) Thread.sleep(50);
        Thread.sleep(200);
        // The extra sleep and idling the main looper let the failure dialog that is posted to the
        // UI thread be shown before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(completed[0]);
        assertEquals("0xG070H311", PlatformPrefs.getString("SYS_LINUX_32", null));
        assertEquals("Purchase Failed", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.message)).getText().toString());
    }
}
