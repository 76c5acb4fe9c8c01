/*
 * Robolectric tests that reach the premium screen the way a user does, from the menu's premium
 * row, and check what the app stores about purchases. Before each test the static AppSettings and
 * DiaryDatabase state is cleared. After each test, purchases recorded with
 * BillingClientImpl.recordPurchaseForTest are dropped, so ownership does not carry from one case
 * to the next. Billing answers come in on the main looper, so the waits poll a view, a counter or
 * a flag rather than sleeping for a fixed time.
 */
package com.vellarel.travelness_travel_diary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.preference.PreferenceManager;

import app.ui.MessageDialogFragment;
import app.ui.DiaryDatabase;
import app.util.AppSettings;

import com.android.billingclient.api.BillingClientImpl;
import com.android.billingclient.api.ProxyBillingActivity;
import com.android.billingclient.api.Purchase;


import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The premium screen and the purchase rules, through the billing client stand-in. */
@RunWith(RobolectricTestRunner.class)
public class PremiumTest {

    @Before
    public void freshStart() {
        // settings and database are loaded once a process: each test starts as a new process would
        AppSettings.installationDate = null;
        // The previous instance is closed before the reference is cleared, so the last test's
        // database handle is not left open.
        if (DiaryDatabase.instance != null) DiaryDatabase.instance.close();
        DiaryDatabase.instance = null;
    }

    @After
    public void forgetRecordedPurchases() throws Exception {
        // This runs after every test, including failed ones, so a purchase recorded by the restore
        // case cannot make a product look owned in a later case.
        AppRunner.forgetRecordedPurchases();
    }

    /** Opens the premium screen from the menu's premium row and waits for the prices. */
    private ActivityPremium openFromMenu() throws Exception {
        // The screen is built from the exact intent the menu's click started, not created
        // directly, and the assert checks that this intent targets ActivityPremium.
        Activity menu = Robolectric.buildActivity(ActivityMenu.class).setup().get();
        menu.findViewById(R.id.config_premium).performClick();
        Intent intent = shadowOf(menu).getNextStartedActivity();
        assertEquals(ActivityPremium.class.getName(), intent.getComponent().getClassName());
        ActivityPremium premium = Robolectric.buildActivity(ActivityPremium.class, intent).setup().get();
        // Prices arrive after setup. The screen is returned once the pack row's price has become
        // visible, or when idleUntil's wait runs out.
        idleUntil(premium.findViewById(R.id.premium_price_pack), true);
        return premium;
    }

    /**
     * Polls at most 500 times, each time running the main looper's queued tasks and then sleeping
     * 20 ms, which is about 10 seconds in all. On time-out it returns without failing and leaves
     * the failure to the caller's asserts.
     */
    private static void idleUntil(View view, boolean shown) throws InterruptedException {
        for (int i = 0; i < 500 && (view.getVisibility() == View.VISIBLE) != shown; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /**
     * A product counts as not bought when its price text is visible and not empty and its owned
     * icon is gone.
     */
    private static void assertNotBought(ActivityPremium premium, int priceId, int iconId) {
        TextView price = premium.findViewById(priceId);
        assertEquals(View.VISIBLE, price.getVisibility());
        assertFalse(price.getText().toString().isEmpty());
        assertEquals(View.GONE, premium.findViewById(iconId).getVisibility());
    }

    @Test
    public void premiumScreenFromMenuShowsProductsNotBought() throws Exception {
        ActivityPremium premium = openFromMenu();
        assertNotBought(premium, R.id.premium_price_pack, R.id.icon_got_pack);
        assertNotBought(premium, R.id.premium_price_media, R.id.icon_got_media);
        assertNotBought(premium, R.id.premium_price_text_styles, R.id.icon_got_text_styles);
        assertNotBought(premium, R.id.premium_price_minipack_notecustom, R.id.icon_got_minipack_notecustom);
        assertNotBought(premium, R.id.premium_price_love, R.id.icon_got_love);
        assertEquals(View.GONE, premium.findViewById(R.id.premium_warning).getVisibility());
    }

    @Test
    public void purchaseFlowFromProductRowEndsCancelledAndNothingOwned() throws Exception {
        ActivityPremium premium = openFromMenu();
        premium.findViewById(R.id.premium_pack).performClick();
        Intent flow = shadowOf(premium).getNextStartedActivity();
        assertNotNull("the row starts the purchase flow", flow);
        // Building ProxyBillingActivity from the started intent runs the purchase flow. Its result
        // reaches the screen on the main looper, so the loop below idles up to 100 times until
        // errorCount changes.
        Robolectric.buildActivity(ProxyBillingActivity.class, flow).setup();
        for (int i = 0; i < 100 && premium.errorCount == 0; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // Exactly one error means the cancel was reported once. After it, nothing may be marked
        // owned, either in AppSettings or under the product's preference key.
        assertEquals("the flow ends as cancelled by the user", 1, premium.errorCount);
        assertFalse(AppSettings.hasPack2);
        assertFalse(AppSettings.isPurchased("p_ts_pack2"));
        assertEquals("", PreferenceManager.getDefaultSharedPreferences(premium).getString("p_ts_pack2", ""));
        assertNotBought(premium, R.id.premium_price_pack, R.id.icon_got_pack);
    }

    @Test
    public void restoreFindsRecordedPurchaseAndShowsItOwned() throws Exception {
        ActivityPremium premium = openFromMenu();
        assertNotBought(premium, R.id.premium_price_mosaics, R.id.icon_got_mosaics);
        // The recorded purchase is for p_ts_mosaics only, with order id GPA.1, so the restore may
        // grant mosaics and nothing else.
        BillingClientImpl.recordPurchaseForTest(new Purchase("{\"orderId\":\"GPA.1\",\"productId\":\"p_ts_mosaics\","
                + "\"purchaseTime\":1500000000000,\"purchaseToken\":\"token-1\"}", "signature"));
        // The first child of this info text's parent is clicked as the restore control.
        View info = premium.findViewById(R.id.restore_pruchases_info);
        ((ViewGroup) info.getParent()).getChildAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        MessageDialogFragment dialog = (MessageDialogFragment) premium.getSupportFragmentManager().findFragmentByTag("DialogInfo");
        assertEquals(R.string.premium_restore_purchases_ok, dialog.messageResId);
        assertTrue(AppSettings.hasMosaicFeature);
        assertTrue(AppSettings.isPurchased("p_ts_mosaics"));
        assertFalse(AppSettings.hasPack2);
        assertEquals(View.VISIBLE, premium.findViewById(R.id.icon_got_mosaics).getVisibility());
        assertEquals(View.GONE, premium.findViewById(R.id.premium_price_mosaics).getVisibility());
        // The saved value begins with the product id and the order id, separated by semicolons.
        // The launcher case below shows the whole form: product;order;time;token;signature;.
        assertTrue(PreferenceManager.getDefaultSharedPreferences(premium).getString("p_ts_mosaics", "").startsWith("p_ts_mosaics;GPA.1;"));
        assertNotBought(premium, R.id.premium_price_pack, R.id.icon_got_pack);
    }

    @Test
    public void launcherCheckPremiumKeepsUnpaidStateUnpaid() throws Exception {
        // a pack value put in the settings, never bought, read at start by an update from the last version
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putInt("installationDate", 20200101).putInt("lastUpDate", 8)
                .putString("p_ts_pack2", "p_ts_pack2;GPA.2;1500000000000;token-2;signature;").commit();
        // The launcher's premium check runs in the background. The first loop waits up to 100
        // rounds for the launcher to start its next screen. The second waits for verifyPremium to
        // turn false, which marks the check as finished.
        Activity launcher = Robolectric.buildActivity(ActivityLauncher.class).setup().get();
        Intent next = null;
        for (int i = 0; i < 100 && next == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            next = shadowOf(launcher).getNextStartedActivity();
            Thread.sleep(20);
        }
        assertNotNull(next);
        for (int i = 0; i < 100 && AppSettings.verifyPremium; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertFalse("the check ran and finished", AppSettings.verifyPremium);
        assertFalse(AppSettings.hasPack2);
        assertFalse(AppSettings.hasMediaPack);
        assertFalse(AppSettings.isPurchased("p_ts_pack2"));
        // The unbought pack value is removed from the preferences, so reading it with an empty
        // default gives the empty string.
        assertEquals("", PreferenceManager.getDefaultSharedPreferences(launcher).getString("p_ts_pack2", ""));

        // the next start reads the settings the check left: still unpaid
        AppSettings.installationDate = null;
        // Clearing installationDate, as freshStart does, makes initialize read the preferences
        // again instead of keeping the values it already loaded.
        AppSettings.initialize(launcher);
        assertFalse(AppSettings.hasPack2);
        assertFalse(AppSettings.hasSearchFeature);
    }
}
