/*
 * Drives Googledrive_change_account from the account icon of Backup_recovery. The screen opens
 * with a question dialog; "No" closes it and finishes the screen, while "Yes" leads to the system
 * account chooser. A cancelled choice leaves the screen open until its Back button is pressed, and
 * a chosen account shows an "OK" toast and closes it.
 */
package com.talvovik.exportdatabase;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talvovik.grafica.Backup_recovery;
import com.talvovik.secretdiary.free.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static com.talvovik.grafica.Backup_recoveryTest.clicca;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class Googledrive_change_accountTest {

    @Test
    public void cambioAccount_NoChiudeLaSchermata() {
        Backup_recovery a = Robolectric.buildActivity(Backup_recovery.class).setup().get();
        clicca(a, R.id.icon_get_account);
        // The account screen is started for result, so its intent is the next one started for
        // result by Backup_recovery.
        ShadowActivity.IntentForResult avvio = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(Googledrive_change_account.class.getName(), avvio.intent.getComponent().getClassName());

        // Built with that same intent, so it starts as it would from Backup_recovery.
        Googledrive_change_account account = Robolectric.buildActivity(Googledrive_change_account.class, avvio.intent).setup().get();
        // Idling runs the main looper's pending work first, so the question dialog exists when it
        // is fetched.
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog domanda = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(domanda.isShowing());
        assertEquals(account.getString(R.string.change_drive_account), ((TextView) domanda.findViewById(android.R.id.message)).getText().toString());

        // The negative button answers no: the dialog must close and the activity must finish.
        domanda.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(domanda.isShowing());
        assertTrue(account.isFinishing());
    }

    /** "Yes" on a new screen: the cleared sign-in fails and its resolution starts the account chooser. */
    private static ShadowActivity.IntentForResult siFinoAllaScelta(Googledrive_change_account account) {
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.IntentForResult scelta = shadowOf(account).getNextStartedActivityForResult();
        assertEquals("android.accounts.ChooseTypeAndAccountActivity", scelta.intent.getComponent().getClassName());
        // Request code 1 is the one under which the chooser's reply comes back to the account
        // screen.
        assertEquals(1, scelta.requestCode);
        return scelta;
    }

    @Test
    public void cambioAccount_SiPassaPerLaSceltaDellAccount() {
        // chooser cancelled: the screen stays, and its Back button closes it
        Googledrive_change_account account = Robolectric.buildActivity(Googledrive_change_account.class).setup().get();
        // receiveResult hands the reply to the activity as if the chooser had returned it:
        // cancelled, with no data.
        shadowOf(account).receiveResult(siFinoAllaScelta(account).intent, Activity.RESULT_CANCELED, null);
        assertFalse(account.isFinishing());
        ((ViewGroup) account.findViewById(R.id.progressBar).getParent()).getChildAt(0).performClick();
        assertTrue(account.isFinishing());

        // an account chosen: "OK" and the screen closes
        account = Robolectric.buildActivity(Googledrive_change_account.class).setup().get();
        // A RESULT_OK with an empty Intent is taken as a chosen account here.
        shadowOf(account).receiveResult(siFinoAllaScelta(account).intent, Activity.RESULT_OK, new Intent());
        // Compared with the app's own "ok" string, so the check follows its translation.
        assertEquals(account.getString(R.string.ok), ShadowToast.getTextOfLatestToast());
        assertTrue(account.isFinishing());
    }
}
