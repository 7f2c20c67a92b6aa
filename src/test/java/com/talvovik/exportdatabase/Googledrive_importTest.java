/*
 * Robolectric tests of the screen that lists Drive backups in the Talvovik folder and restores or
 * deletes them. The screen is reached from Backup_recovery's cloud recovery button once the pro
 * flag is saved. The first test checks an empty folder, then a listed backup, then import, the
 * list refresh broadcast and deletion after confirmation. The second test checks that no dialog is
 * left showing after an empty listing, or after a recreate. The helpers come from
 * Backup_recoveryTest, and each backup line is one note encrypted with the account name plus "a"
 * as key.
 */
package com.talvovik.exportdatabase;

import android.app.Application;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.talvovik.grafica.Backup_recovery;
import com.talvovik.secretdiary.free.R;
import com.talvovik.secretdiary.free.nota;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import apps.util.MenageAccount;
import apps.util.MyCrypto;
import apps.util.sharedPreference_custom;

import static com.talvovik.grafica.Backup_recoveryTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class Googledrive_importTest {

    /**
     * Always clicks row 0, whatever voce is. It then fires the menu item with id voce through the
     * latest popup's listener and idles the main looper so the work that item posts runs before
     * the caller asserts.
     */
    private static void scegli(ListView lista, int voce) {
        shadowOf(lista).performItemClick(0);
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(voce));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void recuperoDaDrive_elencaImportaElimina() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Without this flag the recovery button shows a dialog and starts nothing (see
        // drive_soloPro_eConLaRete).
        new sharedPreference_custom(app).saveDataProVersionPurchased("ok");
        Backup_recovery a = Robolectric.buildActivity(Backup_recovery.class).setup().get();
        clicca(a, R.id.bt_recovery_cloud_backup);
        // Both import screens are built from this intent, so they get the extras the button sends.
        Intent intent = shadowOf(a).getNextStartedActivity();
        assertEquals(Googledrive_import.class.getName(), intent.getComponent().getClassName());

        // no "Talvovik" folder on Drive: nothing to list
        final Googledrive_import vuota = Robolectric.buildActivity(Googledrive_import.class, intent).setup().get();
        attendi(() -> vuota.findViewById(R.id.no_record_found).getVisibility() == View.VISIBLE);

        // a Drive backup of two notes, one of them already in the database
        File cartella = new File(app.getFilesDir(), "drive_stub/Talvovik");
        cartella.mkdirs();
        File copia = new File(cartella, "backup_notes_20240101-120000");
        // Same key that righeBackup decrypts with. One encrypted note per line.
        MyCrypto crypto = new MyCrypto(new MenageAccount(app).getAccount() + "a");
        Files.write(copia.toPath(), Arrays.asList(
                crypto.encrypt_String(new nota(app, 1L, "&az&Bank&az&pin 1234&az&", "1000", "1000", "0").getnotaxbackup()),
                crypto.encrypt_String(new nota(app, 2L, notaLunga(), "2000", "2000", "0").getnotaxbackup())));
        // Date 1000 is already in the database, so the import should add only the 2000 note,
        // giving "Added 1 items".
        nota("&az&Bank&az&pin 1234&az&", "1000");

        Googledrive_import im = Robolectric.buildActivity(Googledrive_import.class, intent).setup().get();
        // The listing is asynchronous and this toast marks its end.
        attendiToast("Request Ok !");
        final ListView lista = im.findViewById(R.id.listViewResults);
        // Lays out the rows so getChildAt returns views.
        shadowOf(lista).populateItems();
        assertEquals(1, lista.getCount());
        assertEquals("backup_notes_20240101-120000", ((TextView) lista.getChildAt(0).findViewById(R.id.text1)).getText().toString());
        // Second text: any text, two spaces, then hours:minutes such as "12:00".
        assertTrue(((TextView) lista.getChildAt(0).findViewById(R.id.text2)).getText().toString().matches(".+  \\d+:\\d\\d"));

        final List<Intent> refresh = new ArrayList<>();
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent i) {
                refresh.add(i);
            }
        }, new IntentFilter("com.talvovik.broadcast_list_note"));
        scegli(lista, R.id.action_import);
        attendiToast("Added 1 items");
        assertEquals(Arrays.asList("1000 &az&Bank&az&pin 1234&az&", "2000 " + notaLunga()), note());
        // The first broadcast caught must carry comandi "refresh".
        assertEquals("refresh", refresh.get(0).getStringExtra("comandi"));

        scegli(lista, R.id.action_elimina_backup);
        // The popup item only asks. The file stays until the positive button is pressed.
        assertTrue(copia.exists());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        attendi(() -> lista.getCount() == 0);
        assertFalse(copia.exists());
        assertEquals(View.VISIBLE, im.findViewById(R.id.no_record_found).getVisibility());
    }

    @Test
    public void senzaCartella_eBackupDiUnAltroAccount_nessunDialogResta() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ActivityController<Googledrive_import> c = Robolectric.buildActivity(Googledrive_import.class).setup();
        attendi(() -> c.get().findViewById(R.id.no_record_found).getVisibility() == View.VISIBLE);
        // After an empty listing, the latest dialog must no longer be showing.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(View.INVISIBLE, c.get().findViewById(R.id.progressBar).getVisibility());

        // a backup made under another account: the import ends in the account dialog,
        // which a rotation does not bring back on the old screen's window
        File cartella = new File(app.getFilesDir(), "drive_stub/Talvovik");
        cartella.mkdirs();
        // Encrypted with another account's key, so this device's key cannot decrypt it.
        MyCrypto altro = new MyCrypto("mario.rossi@gmail.com" + "a");
        Files.write(new File(cartella, "backup_notes_20240101-120000").toPath(), Arrays.asList(
                altro.encrypt_String(new nota(app, 1L, "&az&Bank&az&pin 1234&az&", "1000", "1000", "0").getnotaxbackup())));
        // The new instance lists again, now finding the folder.
        c.recreate();
        attendiToast("Request Ok !");
        ListView lista = c.get().findViewById(R.id.listViewResults);
        shadowOf(lista).populateItems();
        scegli(lista, R.id.action_import);
        // A line that fails to decrypt ends the import with an "error" toast and a dialog.
        attendiToast("error");
        Dialog errore = ShadowDialog.getLatestDialog();
        assertTrue(errore.isShowing());
        // Destroying that instance must take its dialog's window down with it.
        c.recreate();
        assertFalse(errore.isShowing());
    }
}
