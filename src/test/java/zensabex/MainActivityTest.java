/*
 * Checks that MainActivity is declared in the manifest: getActivityInfo throws
 * NameNotFoundException when it is not. Then checks that its purchase click starts
 * PurchaseProVesionActivity for result with Navigator.REQUEST_ITEM_PURCHASE. Two results are fed
 * back through the shadow, and each must produce its own toast.
 */
package zensabex;

import android.app.Application;
import android.content.ComponentName;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import utils.Navigator;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    // dichiarata nel manifest; il suo click di acquisto apre l'acquisto e ne legge il risultato
    @Test
    public void acquistoERisultato() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        assertNotNull(app.getPackageManager().getActivityInfo(new ComponentName(app, MainActivity.class), 0));

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The click handler is called directly, with a null view.
        main.onPurchaseItemClick(null);
        ShadowActivity.IntentForResult acquisto = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(PurchaseProVesionActivity.class.getName(), acquisto.intent.getComponent().getClassName());
        assertEquals(Navigator.REQUEST_ITEM_PURCHASE, acquisto.requestCode);

        // Result code 7 must give the "already purchased" toast.
        shadowOf(main).receiveResult(acquisto.intent, 7, null);
        assertEquals("Item Purchased yet", ShadowToast.getTextOfLatestToast());
        main.onPurchaseItemClick(null);
        // 2001 is the result code the purchase screen finishes with when it is offline, as
        // PurchaseProVesionActivityTest checks, and here it must give the failure toast.
        shadowOf(main).receiveResult(acquisto.intent, 2001, null);
        assertEquals("Failed to purchase Item", ShadowToast.getTextOfLatestToast());
    }
}
