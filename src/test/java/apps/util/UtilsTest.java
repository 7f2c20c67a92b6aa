/*
 * Takes a user with no pro flag from the Google Drive button of Backup_recovery to the pro-version
 * dialog, and checks that the purchase screen is opened for result from that same activity, so its
 * answer returns there.
 */
package apps.util;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;

import com.talvovik.grafica.Backup_recovery;
import com.talvovik.secretdiary.free.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import utils.Navigator;
import zensabex.PurchaseProVesionActivity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

    // utente free: il backup su Google Drive porta al dialog della versione pro, e "Buy" all'acquisto
    @Test
    public void dialogUnlockProVersion_daBackupDrive() {
        // No pro flag is saved in this test, and an unset flag reads as not pro, as
        // sharedPreference_customTest checks.
        Backup_recovery backup = Robolectric.buildActivity(Backup_recovery.class,
                new Intent(RuntimeEnvironment.getApplication(), Backup_recovery.class)).setup().get();
        backup.findViewById(R.id.bt_backup_cloud).performClick();
        // Idling the main looper runs any work the click posted, so the dialog exists before it is
        // looked up.
        shadowOf(Looper.getMainLooper()).idle();

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        // Only part of the message is matched, so the rest of its wording can change without
        // breaking the test.
        assertTrue(shadowOf(dialog).getMessage().toString().contains("backup and recovery on Google Drive"));
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // getNextStartedActivityForResult is asked of the backup activity because the purchase
        // screen is started from it.
        ShadowActivity.IntentForResult acquisto = shadowOf(backup).getNextStartedActivityForResult();
        assertEquals(PurchaseProVesionActivity.class.getName(), acquisto.intent.getComponent().getClassName());
        assertEquals(Navigator.REQUEST_ITEM_PURCHASE, acquisto.requestCode);
    }
}
