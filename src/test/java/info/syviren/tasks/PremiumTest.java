/*
 * Checks the premium purchase from the options menu and the restart that follows, using
 * BillingClient's setPaidForTest switch to choose the outcome. buyFromMenu selects the premium
 * item and presses OK on its dialog. It then drains the looper so the purchase callback has run
 * before the tests read toasts, the stored premium flag and the next started activity. Becoming
 * premium restarts the app through LoadingActivity, which for a premium user starts MainActivity
 * and finishes.
 */
package info.syviren.tasks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.ui.SortOrder;

/** Job 17, premium purchase through the billing stand-in (and job 1's premium start). */
public class PremiumTest extends AppTestSupport {

    @Test
    public void cancelledPurchaseStaysFreeThenPaidPurchaseMakesPremiumAndRestarts() {
        MainActivity main = startMain();
        buyFromMenu(main);
        // Without the paid switch the purchase ends as cancelled: a custom toast, still free, and
        // no restart.
        assertTrue(ShadowToast.showedCustomToast("Compra cancelada", R.id.tvMensaje));
        assertFalse(SortOrder.isPremium(main));
        assertNull(shadowOf(main).getNextStartedActivity());

        // Once the switch is on, the same menu path completes the purchase.
        BillingClient.setPaidForTest(true);
        buyFromMenu(main);
        assertTrue(ShadowToast.showedCustomToast("Compra realizada. ¡Gracias!", R.id.tvMensaje));
        assertTrue(SortOrder.isPremium(main));
        assertEquals(LoadingActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void alreadyOwnedMakesPremiumAndPremiumStartSkipsConsentAndAds() {
        MainActivity main = startMain();
        // Cleared first so the final null check shows that the premium start loaded no
        // interstitial.
        MainActivity.interstitialAd = null;
        // Calls the billing callback directly with result code 7 and no purchase list; it is
        // answered as already owned, with the same premium flag and restart.
        main.onPurchasesUpdated(new BillingResult(7), null);
        assertTrue(ShadowToast.showedCustomToast("Ya tenía la versión premium", R.id.tvMensaje));
        assertTrue(SortOrder.isPremium(main));
        Intent restart = shadowOf(main).getNextStartedActivity();
        assertEquals(LoadingActivity.class.getName(), restart.getComponent().getClassName());

        // Built from the restart intent itself while the user is premium: it starts main and
        // finishes at once.
        Activity loading = Robolectric.buildActivity(LoadingActivity.class, restart).setup().get();
        assertEquals(MainActivity.class.getName(),
                shadowOf(loading).getNextStartedActivity().getComponent().getClassName());
        assertTrue(loading.isFinishing());
        assertNull(MainActivity.interstitialAd);
    }

    /**
     * Triggers the item by calling onOptionsItemSelected with a fake menu item, not by clicking a
     * shown menu.
     */
    private static void buyFromMenu(MainActivity main) {
        main.onOptionsItemSelected(new RoboMenuItem(R.id.iVersionPremium));
        ShadowDialog.getLatestDialog().findViewById(R.id.btOk).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
