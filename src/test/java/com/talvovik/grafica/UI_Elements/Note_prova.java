package com.talvovik.grafica.UI_Elements;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.app.AlertDialog;

import com.talvovik.hidefile.Hide_img_note;
import com.talvovik.secretdiary.free.database;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import apps.util.App_Constant;
import apps.util.MenageAccount;
import apps.util.MyCrypto;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * What the note screens' tests share (not a test): a new SD card with free space and the storage
 * permission, the media store a camera intent goes through, the app's key, a note made through
 * the app's own classes.
 */
public class Note_prova {

    /**
     * Android 11+ passes the file:// output of a camera intent of an app targeting API < 30 to
     * MediaStore.scanFile; here the media store answers with the same file.
     */
    public static class Media extends ContentProvider {
        public boolean onCreate() { return true; }
        public Bundle call(String metodo, String path, Bundle extras) {
            Bundle b = new Bundle();
            b.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
            return b;
        }
        public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
        public String getType(Uri u) { return null; }
        public Uri insert(Uri u, ContentValues v) { return null; }
        public int delete(Uri u, String s, String[] a) { return 0; }
        public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
    }

    private static final List<ActivityController<?>> aperte = new ArrayList<>();

    /** starts cls with the intent i, as the app starts it */
    static <T extends Activity> T apri(Class<T> cls, Intent i) {
        ActivityController<T> c = Robolectric.buildActivity(cls, i);
        aperte.add(c);
        return c.setup().get();
    }

    /** ends the started screens, the latest first */
    static void chiudi() {
        for (int i = aperte.size() - 1; i >= 0; i--) aperte.get(i).pause().stop().destroy();
        aperte.clear();
    }

    /** the phone turns: the latest screen is made again from its saved state; gives the new one */
    static <T extends Activity> T ruota() {
        return ((ActivityController<T>) aperte.get(aperte.size() - 1)).recreate().get();
    }

    /**
     * the process dies while another app is in front: the latest screen saves its state and ends,
     * azzera gives the statics the values a new process starts with, the screen comes back from the state
     */
    static <T extends Activity> T rinasce(Class<T> cls, Runnable azzera) {
        ActivityController<?> c = aperte.remove(aperte.size() - 1);
        Bundle stato = new Bundle();
        c.pause().stop().saveInstanceState(stato).destroy();
        azzera.run();
        ActivityController<T> n = Robolectric.buildActivity(cls, c.get().getIntent());
        aperte.add(n);
        return n.setup(stato).get();
    }

    /** no dialog shows on a screen that has ended (on a phone: BadTokenException) */
    static void nessunDialogoSuSchermoChiuso() {
        for (android.app.Dialog d : ShadowDialog.getShownDialogs()) {
            android.content.Context c = d.getContext();
            while (c instanceof android.content.ContextWrapper && !(c instanceof Activity)) c = ((android.content.ContextWrapper) c).getBaseContext();
            assertFalse("shows on an ended screen: " + d, d.isShowing() && c instanceof Activity && ((Activity) c).isDestroyed());
        }
    }

    static android.app.Application ctx() { return RuntimeEnvironment.getApplication(); }

    static void prepara() throws Exception {
        // App_Constant keeps the SD card of the first test it saw; each test has its own card
        Field f = App_Constant.class.getDeclaredField("istanza");
        f.setAccessible(true);
        f.set(null, null);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000, 1000, 1000);
        Robolectric.setupContentProvider(Media.class, "media");
    }

    static File sd(String path) { return new File(Environment.getExternalStorageDirectory(), path); }

    static void idle() { shadowOf(Looper.getMainLooper()).idle(); }

    /** idles the main looper until the condition holds, at most 10 s */
    static void aspetta(Callable<Boolean> condizione) throws Exception {
        for (int i = 0; i < 100 && !condizione.call(); i++) {
            Thread.sleep(100);
            idle();
        }
        assertTrue(condizione.call());
    }

    /** writes a solid 40 x 30 JPEG to f, with an EXIF orientation when it is not 0; gives its bytes */
    static byte[] jpeg(File f, int colore, int orientamento) throws Exception {
        f.getParentFile().mkdirs();
        Bitmap b = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        b.eraseColor(colore);
        FileOutputStream out = new FileOutputStream(f);
        b.compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
        if (orientamento != 0) {
            ExifInterface exif = new ExifInterface(f.getPath());
            exif.setAttribute(ExifInterface.TAG_ORIENTATION, "" + orientamento);
            exif.saveAttributes();
        }
        return leggi(f);
    }

    static MyCrypto crypto() { return new MyCrypto(new MenageAccount(ctx()).getAccount() + "a"); }

    static byte[] decripta(File f) throws Exception { return crypto().decrypt(new FileInputStream(f)); }

    static byte[] leggi(File f) throws Exception { return Files.readAllBytes(f.toPath()); }

    /** hides img into the note's folder with the app's own task (original left); gives the name */
    static String nascondi(String codice, File img) throws Exception {
        final AsyncTask t = new Hide_img_note(ctx(), codice, img, null, new MenageAccount(ctx()).getAccount() + "a", false, false).execute();
        aspetta(() -> t.getStatus() == AsyncTask.Status.FINISHED);
        String nome = crypto().encrypt_String(img.getName());
        for (String n : new File(App_Constant.getIstance().getDIRECTORY_FILE_NOTA(codice)).list()) {
            if (n.endsWith(nome)) return n;
        }
        throw new AssertionError("not hidden: " + img);
    }

    static long inserisci(String testo, String codice, String copertina) {
        database db = new database(ctx());
        db.open();
        long id = db.insertNota(testo, codice, codice, copertina);
        db.close();
        return id;
    }

    /** the note's row: {nota, data, campo1, campo2}, null when it is gone */
    static String[] riga(long id) {
        database db = new database(ctx());
        db.open();
        Cursor c = db.getNOTA(id);
        String[] r = c.getCount() == 0 ? null : new String[] {c.getString(1), c.getString(2), c.getString(3), c.getString(4)};
        c.close();
        db.close();
        return r;
    }

    /** picks an item of the screen's toolbar menu */
    static void menu(Activity a, int voce) {
        assertTrue(((android.support.v7.widget.Toolbar) a.findViewById(com.talvovik.secretdiary.free.R.id.toolbar)).getMenu().performIdentifierAction(voce, 0));
        idle();
    }

    static AlertDialog dialogo() { return (AlertDialog) ShadowDialog.getLatestDialog(); }

    static String titolo(AlertDialog d) { return ((android.widget.TextView) d.findViewById(com.talvovik.secretdiary.free.R.id.alertTitle)).getText().toString(); }

    /** clicks the row of the add-photo menu that shows testo */
    static void scegli(int testo) {
        AlertDialog d = dialogo();
        String voce = ctx().getString(testo);
        for (int i = 0; i < d.getListView().getCount(); i++) {
            if (voce.equals(d.getListView().getItemAtPosition(i))) {
                d.getListView().performItemClick(null, i, i);
                idle();
                return;
            }
        }
        throw new AssertionError("no " + voce);
    }

    /** picks testo in the add-photo menu without the storage permission, which is asked for and then given */
    static void permesso(Activity a, int testo) {
        shadowOf(ctx()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        a.findViewById(com.talvovik.secretdiary.free.R.id.fab_add_image).performClick();
        idle();
        scegli(testo);
        ShadowActivity.IntentForResult r = shadowOf(a).getNextStartedActivityForResult();
        assertTrue(r.intent.getAction().endsWith("REQUEST_PERMISSIONS") && shadowOf(a).peekNextStartedActivityForResult() == null);
        shadowOf(ctx()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        shadowOf(a).receiveResult(r.intent, Activity.RESULT_OK, new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE})
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[] {android.content.pm.PackageManager.PERMISSION_GRANTED}));
        idle();
    }

    /** the camera the app started writes a photo to its file:// output and returns OK */
    static byte[] scatta(Activity a, int richiesta, int colore) throws Exception {
        ShadowActivity.IntentForResult r = shadowOf(a).getNextStartedActivityForResult();
        assertTrue(r.intent.getAction().equals(android.provider.MediaStore.ACTION_IMAGE_CAPTURE) && r.requestCode == richiesta);
        Uri out = r.intent.getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT);
        assertTrue("file".equals(out.getScheme()) && out.getPath().startsWith(sd(".systems/.a").getPath()));
        byte[] foto = jpeg(new File(out.getPath()), colore, 6);   // a photo taken upright
        shadowOf(a).receiveResult(r.intent, Activity.RESULT_OK, new Intent());
        return foto;
    }

    /** the gallery picker the app started (through a chooser) returns file */
    static void scegliDaGalleria(Activity a, int richiesta, Uri file) {
        ShadowActivity.IntentForResult r = shadowOf(a).getNextStartedActivityForResult();
        Intent get = r.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(Intent.ACTION_GET_CONTENT.equals(get.getAction()) && "image/*".equals(get.getType()) && r.requestCode == richiesta);
        shadowOf(a).receiveResult(r.intent, Activity.RESULT_OK, new Intent().setData(file));
        idle();
    }

    static android.app.AlertDialog dialogoApp() { return org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog(); }
}
