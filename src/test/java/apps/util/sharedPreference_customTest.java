/*
 * Checks the pro flag through its three states: unset it loads as "not_used" and is not pro, "no"
 * is not pro, "ok" is pro, and the value kept under "hidefiles" in the "hide" preferences differs
 * from the plain text.
 */
package apps.util;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class sharedPreference_customTest {

    @Test
    public void proFlag_unsetNoOk() {
        sharedPreference_custom pref = new sharedPreference_custom(RuntimeEnvironment.getApplication());
        assertEquals("not_used", pref.loadDataProVersionPurchased());
        assertFalse(pref.isProVersion());

        pref.saveDataProVersionPurchased("no");
        assertFalse(pref.isProVersion());

        pref.saveDataProVersionPurchased("ok");
        assertTrue(pref.isProVersion());
        // stored encrypted, not in clear
        String salvato = RuntimeEnvironment.getApplication().getSharedPreferences("hide", 0).getString("hidefiles", "");
        assertNotEquals("ok", salvato);
        // Loading turns the stored form back into the text that was saved.
        assertEquals("ok", pref.loadDataProVersionPurchased());
    }
}
