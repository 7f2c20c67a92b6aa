/*
 * Runs the purchase screen under Robolectric with the ConnectivityManager shadow set first to no
 * network, then to a connected Wi-Fi network, and checks how the screen finishes each time.
 * @Config installs RisultatoAllaFine as the Activity shadow, and risultato reads back the result
 * code that shadow recorded. Offline, the screen must show a toast and finish with 2001. Online,
 * the billing stub refuses the purchase, so the screen must finish cancelled and the stored pro
 * flag must read "no".
 */
package zensabex;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import apps.util.sharedPreference_custom;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = PurchaseProVesionActivityTest.RisultatoAllaFine.class)
public class PurchaseProVesionActivityTest {

    // Android consegna al chiamante il risultato che c'e' quando finish() e' chiamato la prima volta;
    // Robolectric tiene l'ultimo setResult: qui si tiene quello di finish()
    @Implements(Activity.class)
    public static class RisultatoAllaFine extends ShadowActivity {
        Integer codice;

        @Implementation
        @Override
        protected void finish() {
            // Only the first finish() records a code. For example, setResult(2001) then finish(),
            // followed by setResult(RESULT_CANCELED) and finish() again, leaves codice at 2001.
            if (codice == null) codice = getResultCode();
            super.finish();
        }
    }

    private static int risultato(Activity a) {
        // Shadow.extract gives back the shadow that @Config installed, so the cast holds. If
        // finish() was never called, codice is null and unboxing it throws a NullPointerException.
        return ((RisultatoAllaFine) Shadow.extract(a)).codice;
    }

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void senzaRete_nonConnesso() {
        // A null active network is how the shadow reports that there is no connection.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        PurchaseProVesionActivity acquisto = Robolectric.buildActivity(PurchaseProVesionActivity.class,
                new Intent(app, PurchaseProVesionActivity.class)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Device Not Connected to Internet", ShadowToast.getTextOfLatestToast());
        assertTrue(acquisto.isFinishing());
        assertEquals(2001, risultato(acquisto));
    }

    @Test
    public void inRete_nonPagato() {
        // The arguments describe a connected Wi-Fi network with subtype 0 that is available.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI,
                        0, true, NetworkInfo.State.CONNECTED));
        PurchaseProVesionActivity acquisto = Robolectric.buildActivity(PurchaseProVesionActivity.class,
                new Intent(app, PurchaseProVesionActivity.class)).setup().get();
        // The billing stub posts its setup and purchase results to the main looper, so idling is
        // what delivers them to the screen before the assertions run.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(acquisto.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, risultato(acquisto));
        assertEquals("no", new sharedPreference_custom(app).loadDataProVersionPurchased());
        assertFalse(new sharedPreference_custom(app).isProVersion());
    }
}
