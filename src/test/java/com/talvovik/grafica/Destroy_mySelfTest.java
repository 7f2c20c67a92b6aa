/*
 * Robolectric tests of Destroy_mySelf, opened with the intent Navigator sends. The screen runs
 * each destructive job behind the static dialog Destroy_mySelf.alert, which shows per-job tick
 * icons and progress bars. Tests set up notes, files under the SD root's .systems folder, the old
 * androidreams file and a Drive folder in the files dir. Then they confirm a job and poll until
 * its tick shows. @Before clears these files, resets the static dialog and records every list
 * broadcast as "action=comandi". The cases cover free users, the data, SD and cloud jobs with
 * their failures, full wipe with the uninstall request, rotation, and the back and home buttons.
 */
package com.talvovik.grafica;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.talvovik.secretdiary.free.R;
import com.talvovik.secretdiary.free.database;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import apps.util.App_Constant;
import apps.util.Sdcard;
import apps.util.sharedPreference_custom;
import utils.Navigator;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class Destroy_mySelfTest {

    private final Application app = RuntimeEnvironment.getApplication();
    // the app's own SD card root (App_Constant keeps the first one it saw)
    private final File sd = App_Constant.getIstance().getSd();
    private final File sys = new File(sd, ".systems");
    private final File drive = new File(app.getFilesDir(), "drive_stub/Talvovik");
    private final List<String> broadcast = new ArrayList<>();
    /**
     * Set by apri. Later used to pause, resume or recreate the same screen.
     */
    private ActivityController<Destroy_mySelf> controller;

    @Before
    public void pulisci() {
        // Deletes .systems and the old androidreams file at the SD root, so files from earlier
        // tests do not change the outcome.
        new Sdcard().deleteFile(sys);
        new Sdcard().deleteFile(new File(sd, "androidreams"));
        // Static, so a dialog from an earlier test would otherwise still be seen here.
        Destroy_mySelf.alert = null;
        BroadcastReceiver r = new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent i) {
                // Keeping action and extra together lets tests check both with a single contains.
                broadcast.add(i.getAction() + "=" + i.getStringExtra("comandi"));
            }
        };
        IntentFilter f = new IntentFilter("com.talvovik.broadcast_list_note");
        f.addAction("com.talvovik.broadcast_list_encrypted_files");
        LocalBroadcastManager.getInstance(app).registerReceiver(r, f);
    }

    private static File file(File dir, String name) throws Exception {
        // Creates the folder if needed and writes the single character "x", so the file exists and
        // is not empty.
        dir.mkdirs();
        File f = new File(dir, name);
        FileWriter w = new FileWriter(f);
        w.write("x");
        w.close();
        return f;
    }

    private int note() {
        database db = new database(app);
        db.open();
        Cursor c = db.getAllnote();
        int n = c.getCount();
        c.close();
        db.close();
        return n;
    }

    private void nota(String data) {
        database db = new database(app);
        db.open();
        // Fixed body. data is passed for both date arguments.
        db.insertNota("&az&t&az&b&az&", data, data, "0");
        db.close();
    }

    /** The screen, started with the intent Navigator sends for the drawer's Destroy entry. */
    private Destroy_mySelf apri() {
        Activity main = Robolectric.buildActivity(Activity.class).setup().get();
        new Navigator(main).toDestroy_myself_activity();
        // Navigator starts the screen for a result, so the intent is read from the for-result
        // queue and checked before use.
        Intent intent = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(Destroy_mySelf.class.getName(), intent.getComponent().getClassName());
        controller = Robolectric.buildActivity(Destroy_mySelf.class, intent).setup();
        return controller.get();
    }

    private static void aspetta(Callable<Boolean> fatto) throws Exception {
        // Up to 500 rounds, 20 ms apart (about 10 s). Idles before each sleep so results posted
        // from worker threads reach the dialog.
        for (int i = 0; i < 500 && !fatto.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(fatto.call());
    }

    /** Clicks the job's view, checks its confirm dialog has not started any work, confirms. */
    private void conferma(Activity a, int id, int tick) {
        a.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(Destroy_mySelf.alert.isShowing());
        // The tick is still invisible while the question shows, so no work began before
        // confirmation.
        assertEquals(View.INVISIBLE, Destroy_mySelf.alert.findViewById(tick).getVisibility());
        Destroy_mySelf.alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static boolean visibile(int id) {
        // False while no dialog exists, so findViewById is never called on null.
        return Destroy_mySelf.alert != null && Destroy_mySelf.alert.findViewById(id).getVisibility() == View.VISIBLE;
    }

    private static int icona(int id) {
        // The drawable's source resource id tells the done tick from the error icon.
        return shadowOf(((ImageView) Destroy_mySelf.alert.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private void pro() {
        new sharedPreference_custom(app).saveDataProVersionPurchased("ok");
    }

    @Test
    public void freeUser_confirmGetsUnlockDialog_nothingDeleted() throws Exception {
        nota("1");
        File backup = file(new File(sys, ".b"), "androidreams");
        Destroy_mySelf a = apri();
        conferma(a, R.id.tv_destroy_all_sotto_icona, R.id.icona_backup_play);
        // For a free user, confirming the full destroy closes and clears the job dialog and opens
        // the unlock dialog instead.
        assertNull(Destroy_mySelf.alert);
        AlertDialog unlock = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(unlock.isShowing());
        assertEquals("Pro version", shadowOf(unlock).getTitle());
        // Leaves any background work time to run before checking that nothing was removed.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, note());
        assertTrue(backup.exists());
        // No uninstall request either.
        assertNull(shadowOf(a).getNextStartedActivityForResult());
    }

    @Test
    public void destroyData_deletesNotesAndFiles_keepsBackup() throws Exception {
        pro();
        nota("1");
        nota("2");
        // Files in the l and t subfolders and at the root of .systems must go. The .b backup and
        // the old root file must stay.
        File img = file(new File(sys, "l"), "img1");
        File nascosto = file(sys, "abc123");
        File mini = file(new File(sys, "t"), "abc123");
        File backup = file(new File(sys, ".b"), "androidreams");
        File vecchio = file(sd, "androidreams");
        Destroy_mySelf a = apri();
        conferma(a, R.id.bt_destroy_files, R.id.icona_files_tick);
        aspetta(() -> visibile(R.id.icona_files_tick));

        assertTrue(visibile(R.id.icona_notes_tick));
        // The notes tick shows too, and both progress bars are hidden once done.
        assertFalse(visibile(R.id.progressBar_files) || visibile(R.id.progressBar_notes));
        assertEquals(0, note());
        assertFalse(img.exists() || nascosto.exists() || mini.exists());
        assertTrue(backup.exists() && vecchio.exists());
        assertTrue(broadcast.contains("com.talvovik.broadcast_list_note=refresh"));
        assertTrue(broadcast.contains("com.talvovik.broadcast_list_encrypted_files=refresh"));
    }

    @Test
    public void destroySdCardBackup_deletesBothBackups() throws Exception {
        pro();
        nota("1");
        File nascosto = file(sys, "abc123");
        File backup = file(new File(sys, ".b"), "androidreams");
        File vecchio = file(sd, "androidreams");
        Destroy_mySelf a = apri();
        conferma(a, R.id.tv_backup_sd_card, R.id.icona_backup_sd_card_tick);
        aspetta(() -> visibile(R.id.icona_backup_sd_card_tick));

        // Both the .b folder and the old root file are gone, while other .systems files and the
        // note remain.
        assertFalse(backup.getParentFile().exists() || vecchio.exists());
        assertTrue(nascosto.exists());
        assertEquals(1, note());
    }

    @Test
    public void destroyCloudBackup_trashesFilesThenFolder() throws Exception {
        pro();
        file(drive, "backup_notes_20240101-100000");
        file(drive, "backup_notes_20240102-100000");
        file(drive, "backup_notes_20240103-100000");
        // A file beside the Talvovik folder must survive. Only that folder's contents and the
        // folder itself go.
        File altro = file(drive.getParentFile(), "other");
        File backup = file(new File(sys, ".b"), "androidreams");
        Destroy_mySelf a = apri();
        // This test clicks bt_recovery_cloud_backup, while the offline test clicks
        // tv_backup_cloud. Both open the cloud job's question.
        conferma(a, R.id.bt_recovery_cloud_backup, R.id.icona_backup_cloud_tick);
        aspetta(() -> visibile(R.id.icona_backup_cloud_tick));

        assertFalse(drive.exists());
        assertTrue(altro.exists() && backup.exists());
        // The done tick, not the error icon, and no uninstall request.
        assertEquals(R.drawable.ic_done_tick, icona(R.id.icona_backup_cloud_tick));
        assertNull(shadowOf(a).getNextStartedActivityForResult());
    }

    @Test
    public void destroyCloudBackup_offlineAndFolderTrashFailure() throws Exception {
        pro();
        File f = file(drive, "backup_notes_20240101-100000");
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Saved so the network can be restored for the second half.
        android.net.NetworkInfo rete = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        Destroy_mySelf a = apri();
        conferma(a, R.id.tv_backup_cloud, R.id.icona_backup_cloud_tick);
        aspetta(() -> visibile(R.id.icona_backup_cloud_tick));
        // Offline ends in the error icon and two toasts, and the file is kept.
        assertEquals(R.drawable.ic_error_outline_white_48dp, icona(R.id.icona_backup_cloud_tick));
        assertTrue(ShadowToast.showedToast(a.getString(R.string.device_not_connected)));
        assertTrue(ShadowToast.showedToast(a.getString(R.string.try_again)));
        assertTrue(f.exists());

        // online, but the folder is gone from Drive between its listing and its trash
        shadowOf(cm).setActiveNetworkInfo(rete);
        f.delete();
        // Presses the result dialog's positive button before confirming the job again.
        Destroy_mySelf.alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        conferma(a, R.id.tv_backup_cloud, R.id.icona_backup_cloud_tick);
        // Runs the main looper one task at a time until mResultsAdapter is set, meaning the
        // listing has arrived. The folder can then be removed before the trash step runs. The loop
        // sleeps only when the queue is idle, so worker threads can post.
        for (int i = 0; i < 500 && a.mResultsAdapter == null; i++) {
            if (shadowOf(Looper.getMainLooper()).isIdle()) Thread.sleep(20);
            else shadowOf(Looper.getMainLooper()).runOneTask();
        }
        // The folder is empty after f.delete, so this removes it and the trash step fails.
        drive.delete();
        aspetta(() -> Destroy_mySelf.alert == null);
        // The failure closes the job dialog and shows "unable_to_trash_error ".
        assertTrue(ShadowToast.showedToast("unable_to_trash_error "));
        assertNull(shadowOf(a).getNextStartedActivityForResult());
    }

    @Test
    public void destroyAll_wipesEverythingThenAsksUninstall() throws Exception {
        pro();
        nota("1");
        File img = file(new File(sys, "l"), "img1");
        file(new File(sys, "t"), "abc123");
        file(new File(sys, ".b"), "androidreams");
        File vecchio = file(sd, "androidreams");
        file(drive, "backup_notes_20240101-100000");
        Destroy_mySelf a = apri();
        // Clicking bt_backup_cloud here runs the full wipe. The wait ends when the uninstall
        // request is started.
        conferma(a, R.id.bt_backup_cloud, R.id.icona_backup_play);
        ShadowActivity sa = shadowOf(a);
        aspetta(() -> sa.peekNextStartedActivityForResult() != null);

        ShadowActivity.IntentForResult uninstall = sa.getNextStartedActivityForResult();
        // Request code 88, the uninstall action on this package, and a request to get the result
        // back.
        assertEquals(88, uninstall.requestCode);
        assertEquals(Intent.ACTION_UNINSTALL_PACKAGE, uninstall.intent.getAction());
        assertEquals("package:com.talvovik.secretdiary.free", uninstall.intent.getDataString());
        assertTrue(uninstall.intent.getBooleanExtra(Intent.EXTRA_RETURN_RESULT, false));
        assertEquals(0, note());
        assertFalse(sys.exists() || vecchio.exists() || img.exists() || drive.exists());
        assertTrue(visibile(R.id.icona_notes_tick) && visibile(R.id.icona_files_tick));
        assertTrue(visibile(R.id.icona_backup_sd_card_tick) && visibile(R.id.icona_backup_cloud_tick));
        // Exactly two broadcasts, one for notes and one for encrypted files.
        assertEquals(2, broadcast.size());

        // the uninstaller covers the screen, then the user cancels it
        controller.pause();
        // The dialog is hidden while the screen is paused.
        assertFalse(Destroy_mySelf.alert.isShowing());
        sa.receiveResult(uninstall.intent, Activity.RESULT_CANCELED, null);
        controller.resume();
        shadowOf(Looper.getMainLooper()).idle();
        // On resume after a cancel, the dialog shows again. The play icon becomes the error icon,
        // while the cloud tick keeps its done icon.
        assertTrue(Destroy_mySelf.alert.isShowing());
        assertTrue(visibile(R.id.icona_backup_play));
        assertEquals(R.drawable.ic_error_outline_white_48dp, icona(R.id.icona_backup_play));
        assertEquals(R.drawable.ic_done_tick, icona(R.id.icona_backup_cloud_tick));
    }

    @Test
    public void rotation_theOldScreensJobDialogIsNotShownAgain() throws Exception {
        pro();
        conferma(apri(), R.id.tv_backup_sd_card, R.id.icona_backup_sd_card_tick);
        aspetta(() -> visibile(R.id.icona_backup_sd_card_tick));
        android.app.Dialog lista = Destroy_mySelf.alert;
        // Recreate destroys the instance; the old job dialog must not show again.
        controller.recreate();
        assertFalse(lista.isShowing());
    }

    @Test
    public void backAndHomeButtons_closeTheScreen() {
        // A fresh screen for each button text. Each click must finish the screen.
        for (int testo : new int[] {R.string.torna_indietro, R.string.vai_home}) {
            Destroy_mySelf a = apri();
            bottone((ViewGroup) a.getWindow().getDecorView(), a.getString(testo)).performClick();
            assertTrue(a.isFinishing());
        }
    }

    /**
     * Depth-first search of the view tree for the first Button whose text equals testo. Returns
     * null when none matches.
     */
    private static Button bottone(ViewGroup g, String testo) {
        for (int i = 0; i < g.getChildCount(); i++) {
            View v = g.getChildAt(i);
            if (v instanceof Button && testo.contentEquals(((Button) v).getText())) return (Button) v;
            if (v instanceof ViewGroup && bottone((ViewGroup) v, testo) != null) return bottone((ViewGroup) v, testo);
        }
        return null;
    }
}
