/*
 * Robolectric tests for the settings screen, the purchase screen and the two map tile providers.
 * The purchase test runs against the stub billing client, which reports nothing bought until
 * BillingClient.recordPurchase adds a purchase. The @After hook empties that static list so one
 * test's purchase cannot leak into the next.
 */
package com.torlenex.gpsreset;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Context;
import android.preference.Preference;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class SettingsAndPurchaseTest {

    @After
    public void forgetPurchases() {
        BillingClient.clearPurchases();
    }

    @Test
    @SuppressWarnings("deprecation")
    public void settingsHoldTheKeysAndCalibrateOpensItsDialog() {
        // setupActivity runs create, start and resume, so the preference screen is inflated before
        // any lookup; a missing key fails with that key as the message.
        AppPreferences settings = Robolectric.setupActivity(AppPreferences.class);
        for (String key : new String[] {"launch_screen_pref", "unit_pref", "coordinate_pref", "compass_category",
                "map_orientation", "hide_zoom_buttons", "map_animations", "purchase"}) {
            assertNotNull(key, settings.findPreference(key));
        }
        Preference calibrate = settings.findPreference("calibrate");
        // Calls the click listener directly, so no preference view is needed; the listener must
        // show a dialog whose layout holds the figure_of_eight view.
        calibrate.getOnPreferenceClickListener().onPreferenceClick(calibrate);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertNotNull(dialog.findViewById(R.id.figure_of_eight));
    }

    @Test
    public void purchaseIsUnpaidUnlessOneIsRecorded() {
        PurchaseApp unpaid = Robolectric.setupActivity(PurchaseApp.class);
        // The stub billing client posts its connection and product answers to the main looper, so
        // the looper must run before the button text is settled.
        ShadowLooper.idleMainLooper();
        TextView button = unpaid.findViewById(R.id.buy_button);
        assertEquals(unpaid.getString(R.string.buy), button.getText().toString());
        assertTrue(!unpaid.getSharedPreferences("purchase_pref", Context.MODE_PRIVATE).getBoolean("appIsPurchased", false));

        // The sku must equal the product the activity asks for, because the stub's
        // launchBillingFlow only hands back recorded purchases whose sku matches that product.
        BillingClient.recordPurchase(new Purchase("6364__gpsresetcom", "token"));
        // A new activity is built after recording so that its connection and queries see the
        // recorded purchase.
        ActivityController<PurchaseApp> controller = Robolectric.buildActivity(PurchaseApp.class).setup();
        ShadowLooper.idleMainLooper();
        PurchaseApp paid = controller.get();
        // The click runs the stub's launchBillingFlow, which finds the recorded purchase and calls
        // the activity's listener with OK before returning, so the text and the stored flag can be
        // checked at once.
        paid.onUpgradeAppButtonClicked(paid.findViewById(R.id.buy_button));
        assertEquals(paid.getString(R.string.purchased), ((TextView) paid.findViewById(R.id.buy_button)).getText().toString());
        assertTrue(paid.getSharedPreferences("purchase_pref", Context.MODE_PRIVATE).getBoolean("appIsPurchased", false));
    }

    @Test
    public void tileProvidersBuildUrlsFromTileNumbers() {
        assertEquals("https://tiles.test/3/5/2.png",
                new TemplateTileProvider(256, 256, "https://tiles.test/{z}/{x}/{y}.png").getTileUrl(5, 2, 3).toString());
        String wms = new WmsTileProvider(256, 256, "https://wms.test/?BBOX=").getTileUrl(0, 0, 1).toString();
        // Tile (0,0) at zoom 1 is the north-west quarter, from longitude -180 to 0 and latitude 0
        // to about 85.0511, the Web Mercator limit; the commas are URL-encoded as %2C.
        assertTrue(wms, wms.startsWith("https://wms.test/?BBOX=-180.0%2C0.0%2C0.0%2C85.0511"));
        assertTrue(wms.contains("&WIDTH=256&HEIGHT=256"));
    }
}
