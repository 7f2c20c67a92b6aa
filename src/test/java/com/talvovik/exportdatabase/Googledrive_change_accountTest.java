package com.talvovik.exportdatabase;

import android.content.DialogInterface;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import com.talvovik.grafica.Backup_recovery;
import com.talvovik.secretdiary.free.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import static com.talvovik.grafica.Backup_recoveryTest.clicca;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class Googledrive_change_accountTest {

    @Test
    public void cambioAccount_NoChiudeLaSchermata() {
        Backup_recovery a = Robolectric.buildActivity(Backup_recovery.class).setup().get();
        clicca(a, R.id.icon_get_account);
        ShadowActivity.IntentForResult avvio = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(Googledrive_change_account.class.getName(), avvio.intent.getComponent().getClassName());

        Googledrive_change_account account = Robolectric.buildActivity(Googledrive_change_account.class, avvio.intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog domanda = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(domanda.isShowing());
        assertEquals(account.getString(R.string.change_drive_account), ((TextView) domanda.findViewById(android.R.id.message)).getText().toString());

        domanda.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(domanda.isShowing());
        assertTrue(account.isFinishing());
    }
}
