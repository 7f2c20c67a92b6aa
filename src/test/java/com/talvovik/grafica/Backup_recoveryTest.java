/*
 * Robolectric tests of Backup_recovery's local backup and restore, and of how it gates the Drive
 * buttons, plus static helpers the other test classes import. The local backup file sits at
 * App_Constant's path and is removed before each test. righeBackup decrypts it line by line with
 * the account key. Manual backups ask before replacing an existing file, while the automatic
 * backup after saving a note does not. Restores add the notes whose dates are missing, and errors
 * must not be reported as success. The Drive buttons need the pro flag, and the cloud backup
 * button also needs a network.
 */
package com.talvovik.grafica;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.EditText;

import com.talvovik.exportdatabase.Googledrive_import;
import com.talvovik.exportdatabase.exportImportTableDatabase;
import com.talvovik.grafica.UI_Elements.Nota_add_Activity;
import com.talvovik.secretdiary.free.R;
import com.talvovik.secretdiary.free.database;
import com.talvovik.secretdiary.free.nota;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import apps.util.App_Constant;
import apps.util.MenageAccount;
import apps.util.MyCrypto;
import apps.util.sharedPreference_custom;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class Backup_recoveryTest {

    private final Application app = RuntimeEnvironment.getApplication();
    // the app's path: App_Constant keeps the SD card of the first test of the run
    private final File backup = new File(App_Constant.getIstance().getPath_LocalBackup());

    @Before
    public void senzaBackup() {
        // Every test starts with no backup, so the first backup writes without the replace
        // question.
        backup.delete();
    }

    /** a note of over 1,000 characters, with accented letters */
    public static String notaLunga() {
        // Each of the 120 pieces is "giorno ", the number and " caffè; ", at least 16 characters,
        // so the body is well over 1,920 characters.
        StringBuilder sb = new StringBuilder("&az&Diario&az&");
        for (int i = 0; i < 120; i++) sb.append("giorno ").append(i).append(" caffè; ");
        return sb.append("&az&").toString();
    }

    /**
     * Polls up to 200 times, 50 ms apart (about 10 s). It idles the main looper each round so
     * results posted from background work get delivered. The final assert fails the test if the
     * condition never held.
     */
    public static void attendi(Callable<Boolean> condizione) throws Exception {
        for (int i = 0; i < 200 && !condizione.call(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condizione.call());
    }

    public static void attendiToast(String testo) throws Exception {
        // Only the latest toast is compared, so an earlier toast with the same text can satisfy
        // it. Tests call ShadowToast.reset before waiting again for a repeated text.
        attendi(() -> testo.equals(ShadowToast.getTextOfLatestToast()));
    }

    public static void nota(String corpo, String data) {
        database db = new database(RuntimeEnvironment.getApplication());
        db.open();
        // data is passed for both date arguments, and "0" for the last.
        db.insertNota(corpo, data, data, "0");
        db.close();
    }

    /** "date body" of every note, by date */
    public static List<String> note() {
        database db = new database(RuntimeEnvironment.getApplication());
        db.open();
        Cursor c = db.getAllnote();
        List<String> out = new ArrayList<>();
        while (c.moveToNext()) out.add(c.getString(2) + " " + c.getString(1));
        c.close();
        db.close();
        Collections.sort(out);
        return out;
    }

    private List<String> righeBackup() throws IOException {
        // Key is the account name plus "a", as on the writing side. An empty file gives an empty
        // list.
        MyCrypto crypto = new MyCrypto(new MenageAccount(app).getAccount() + "a");
        List<String> out = new ArrayList<>();
        for (String riga : Files.readAllLines(backup.toPath())) out.add(crypto.dencrypt_String(riga));
        return out;
    }

    private Backup_recovery apri() {
        return Robolectric.buildActivity(Backup_recovery.class, new Intent(app, Backup_recovery.class)).setup().get();
    }

    public static void clicca(android.app.Activity a, int id) {
        // Idling after the click runs whatever the click handler posted.
        a.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void backupLocale_dalDrawer_chiedePrimaDiSostituire() throws Exception {
        MainActivity_new main = Robolectric.buildActivity(MainActivity_new.class).setup().get();
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.action_menu_backup_recovery, 0);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(Backup_recovery.class.getName(), intent.getComponent().getClassName());

        nota("&az&Bank&az&pin 1234&az&", "1000");
        nota(notaLunga(), "2000");
        Backup_recovery a = Robolectric.buildActivity(Backup_recovery.class, intent).setup().get();
        clicca(a, R.id.bt_backup);
        // No file yet, so the backup runs without a question.
        attendiToast("Backup done ! ");
        List<String> righe = righeBackup();
        assertEquals(2, righe.size());
        // Lines follow note order. Each holds the body followed by " &%&% </corpo_nota>".
        assertTrue(righe.get(0).contains(" &az&Bank&az&pin 1234&az& &%&% </corpo_nota>"));
        assertTrue(righe.get(1).contains(" " + notaLunga() + " &%&% </corpo_nota>"));

        // a backup is there: "No" keeps it, "Yes" replaces it
        nota("&az&Trip&az&New York&az&", "3000");
        clicca(a, R.id.bt_backup);
        AlertDialog domanda = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(a.getString(R.string.dialog_elimina_vecchio_backup), shadowOf(domanda).getMessage().toString());
        domanda.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // "No" leaves the old 2-line file untouched.
        assertEquals(2, righeBackup().size());

        // Otherwise the earlier "Backup done ! " toast would satisfy the wait at once.
        ShadowToast.reset();
        clicca(a, R.id.bt_backup);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        attendiToast("Backup done ! ");
        assertEquals(3, righeBackup().size());
    }

    @Test
    public void backupAutomatico_dopoIlSalvataggioDiUnaNota() throws Exception {
        backup.getParentFile().mkdirs();
        // The stale content is a plain line that cannot be decrypted. Reading back one decrypted
        // line proves the file was replaced, not appended to.
        Files.write(backup.toPath(), Arrays.asList("vecchio backup"));
        Nota_add_Activity add = Robolectric.buildActivity(Nota_add_Activity.class).setup().get();
        ((EditText) add.findViewById(R.id.nota_detail_titolo_edit_text)).setText("Trip");
        ((EditText) add.findViewById(R.id.nota_detail_corpo)).setText("New York");
        // Saving the note triggers the automatic backup.
        shadowOf(add).clickMenuItem(R.id.item_add_note);
        attendiToast(app.getString(R.string.automatic_backup_done));

        // the same file, replaced without a question
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        List<String> righe = righeBackup();
        assertEquals(1, righe.size());
        assertTrue(righe.get(0).contains("Trip") && righe.get(0).contains("New York"));
    }

    @Test
    public void recuperoLocale_aggiungeLeNoteCheMancanoPerData() throws Exception {
        final List<Intent> refresh = new ArrayList<>();
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                refresh.add(intent);
            }
        }, new IntentFilter("com.talvovik.broadcast_list_note"));
        // Each restore is expected to broadcast a list refresh to this receiver.
        Backup_recovery a = apri();

        // an empty database gives an empty backup, and it gives back nothing
        clicca(a, R.id.bt_backup);
        attendiToast("Backup done ! ");
        assertTrue(backup.exists() && righeBackup().isEmpty());
        clicca(a, R.id.bt_recovery_local_backup);
        attendiToast("Added 0 items");
        assertTrue(note().isEmpty());

        nota("&az&Bank&az&pin 1234&az&", "1000");
        nota(notaLunga(), "2000");
        ShadowToast.reset();
        clicca(a, R.id.bt_backup);
        // A backup exists now, so the replace question appears and "Yes" overwrites it.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        attendiToast("Backup done ! ");
        database db = new database(app);
        db.open();
        db.deleteAllNOTe();
        db.close();
        // The database keeps only the 1000 note, so the restore should add just the 2000 one.
        nota("&az&Bank&az&pin 1234&az&", "1000");

        // a backup left at the old place is moved back first
        File vecchio = new File(App_Constant.getIstance().getPath_old_LocalBackup());
        // Moves the backup to the old location. The restore must move it back, as asserted below.
        assertTrue(backup.renameTo(vecchio));
        refresh.clear();
        clicca(a, R.id.bt_recovery_local_backup);
        attendiToast("Added 1 items");
        assertTrue(backup.exists() && !vecchio.exists());
        assertEquals(Arrays.asList("1000 &az&Bank&az&pin 1234&az&", "2000 " + notaLunga()), note());
        assertEquals("refresh", refresh.get(0).getStringExtra("comandi"));

        backup.delete();
        // With no file at either path, the restore reports not found and leaves the 2 notes.
        clicca(a, R.id.bt_recovery_local_backup);
        attendiToast("Backup file not found !!");
        assertEquals(2, note().size());
    }

    @Test
    public void recuperoEBackupLocale_unErroreNonESuccesso() throws Exception {
        // a backup made under another Google account: its line does not decrypt
        backup.getParentFile().mkdirs();
        MyCrypto altro = new MyCrypto("mario.rossi@gmail.com" + "a");
        Files.write(backup.toPath(), Arrays.asList(altro.encrypt_String(new nota(app, 1L, "&az&Bank&az&pin 1234&az&", "1000", "1000", "0").getnotaxbackup())));
        clicca(apri(), R.id.bt_recovery_local_backup);
        // Decryption fails, so an "error" toast and no notes.
        attendiToast("error");
        assertTrue(note().isEmpty());

        // a backup that cannot encrypt (no key) is not "done"
        nota("&az&Trip&az&New York&az&", "3000");
        // Called directly with "manual", not through the button.
        new exportImportTableDatabase(app).exportData("manual");
        attendiToast(" There was an error! No Backup Data ! ");
    }

    @Test
    public void rotazione_ilDialogDellaSchermataDistruttaNonTorna() {
        // With the pro flag and the default network, the cloud backup button shows a dialog.
        new sharedPreference_custom(app).saveDataProVersionPurchased("ok");
        ActivityController<Backup_recovery> c = Robolectric.buildActivity(Backup_recovery.class).setup();
        clicca(c.get(), R.id.bt_backup_cloud);
        Dialog info = ShadowDialog.getLatestDialog();
        assertTrue(info.isShowing());
        c.recreate();
        // Recreate destroys the old instance; its dialog must not still show.
        assertFalse(info.isShowing());
    }

    @Test
    public void drive_soloPro_eConLaRete() throws Exception {
        Backup_recovery a = apri();
        clicca(a, R.id.bt_backup_cloud);
        // Without the pro flag, cloud backup opens the "Pro version" dialog.
        assertEquals("Pro version", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        ShadowAlertDialog.reset();
        clicca(a, R.id.bt_recovery_cloud_backup);
        assertNotNull(ShadowAlertDialog.getLatestAlertDialog());
        // Recovery is gated as well: a dialog and no started screen.
        assertNull(shadowOf(a).getNextStartedActivity());

        new sharedPreference_custom(app).saveDataProVersionPurchased("ok");
        // A null active network means offline.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        clicca(a, R.id.bt_backup_cloud);
        // Two toasts in all, the latest being the connection failure text, and no screen started.
        assertEquals(2, ShadowToast.shownToastCount());
        assertEquals(a.getString(R.string.connectionfailed), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(a).getNextStartedActivity());

        // recovery opens its screen offline too, after one toast
        ShadowToast.reset();
        clicca(a, R.id.bt_recovery_cloud_backup);
        assertEquals(a.getString(R.string.device_not_connected), ShadowToast.getTextOfLatestToast());
        assertEquals(Googledrive_import.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }
}
