/*
 * Makes a local backup through Backup_recovery as a pro user, then follows the Drive button
 * through the info dialog to Googledrive_export and checks the copy it writes under
 * drive_stub/Talvovik in the app's files folder. A second export, run with the local backup
 * deleted, must copy nothing.
 */
package com.talvovik.exportdatabase;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import com.talvovik.grafica.Backup_recovery;
import com.talvovik.secretdiary.free.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;

import apps.util.App_Constant;
import apps.util.sharedPreference_custom;

import static com.talvovik.grafica.Backup_recoveryTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class Googledrive_exportTest {

    @Test
    public void backupSuDrive_copiaIlBackupLocaleNellaCartellaTalvovik() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File backup = new File(App_Constant.getIstance().getPath_LocalBackup());
        // Deleted first, so the file compared below is the one this test's backup writes.
        backup.delete();
        // With the pro flag set, the Drive button shows the text-only-notes info dialog; without
        // it the pro offer appears, as UtilsTest shows.
        new sharedPreference_custom(app).saveDataProVersionPurchased("ok");
        nota("&az&Bank&az&pin 1234&az&", "1000");
        nota(notaLunga(), "2000");
        Backup_recovery a = Robolectric.buildActivity(Backup_recovery.class).setup().get();
        clicca(a, R.id.bt_backup);
        attendiToast("Backup done ! ");

        clicca(a, R.id.bt_backup_cloud);
        AlertDialog info = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(a.getString(R.string.dialog_info_only_text_note), ((TextView) info.findViewById(android.R.id.message)).getText().toString());
        info.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The export screen is started with a plain startActivity, not for result.
        Intent intent = shadowOf(a).getNextStartedActivity();
        assertEquals(Googledrive_export.class.getName(), intent.getComponent().getClassName());

        // no "Talvovik" folder yet: it is created, then the copy goes in
        Googledrive_export export = Robolectric.buildActivity(Googledrive_export.class, intent).setup().get();
        attendiToast("Backup Done !");
        assertTrue(export.isFinishing());
        File[] copie = new File(app.getFilesDir(), "drive_stub/Talvovik").listFiles();
        assertEquals(1, copie.length);
        // The name is backup_notes_ followed by eight digits, a dash and six digits.
        assertTrue(copie[0].getName().matches("backup_notes_\\d{8}-\\d{6}"));
        // Byte-for-byte equal: the copy is the local backup unchanged.
        assertArrayEquals(Files.readAllBytes(backup.toPath()), Files.readAllBytes(copie[0].toPath()));

        // no local backup: nothing is copied
        backup.delete();
        // Reuses the first intent, so the missing local file is the only difference between the
        // two runs.
        export = Robolectric.buildActivity(Googledrive_export.class, intent).setup().get();
        attendiToast("no local backup found!");
        assertTrue(export.isFinishing());
        // Still one file: the second run left the folder as it was.
        assertEquals(1, new File(app.getFilesDir(), "drive_stub/Talvovik").list().length);
    }
}
