/*
 * Helpers for tests of the two file tabs of the main screen. avvia must come first: it sets up
 * storage, permission and free space and resets the App_Constant singleton before the activity is
 * built, so the app resolves this test's SD card. The other helpers write plain or hidden files
 * the way the app stores them, then read them back raw or decrypted. They also list RecyclerView
 * rows by forcing a layout, tap rows and their popup menus, confirm dialogs, and cancel a hide or
 * restore while it is partly done.
 */
package com.talvovik.grafica.UI_Elements;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v7.view.menu.MenuItemImpl;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.talvovik.grafica.MainActivity_new;
import com.talvovik.secretdiary.free.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowStatFs;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import apps.util.App_Constant;
import apps.util.MyCrypto;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The two file tabs as the user reaches them: the SD card mounted, writable and with room, the main
 * screen started with the intent pin sends after the right PIN, then the tab selected.
 */
class Schede {

    /**
     * Every path the helpers take is relative to this external storage root.
     */
    static File sd() {
        return Environment.getExternalStorageDirectory();
    }

    static MainActivity_new avvia(int tab) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Registers the card with all of its blocks free, so the app's free-space checks pass.
        ShadowStatFs.registerStats(sd(), 100000, 100000, 100000);
        // the singleton keeps the SD card of the first test run in this JVM; each test has its own
        Field f = App_Constant.class.getDeclaredField("istanza");
        f.setAccessible(true);
        f.set(null, null);
        MainActivity_new a = Robolectric.buildActivity(MainActivity_new.class,
                new Intent(app, MainActivity_new.class)).setup().get();
        // Runs what the activity posted during startup before the tab is selected.
        idle();
        // Drops activities started during startup, so a test sees only those that its tab actions
        // start.
        shadowOf(a).clearNextStartedActivities();
        ((TabLayout) a.findViewById(R.id.tabs)).getTabAt(tab).select();
        idle();
        return a;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Idles the main looper until the condition holds (at most 10 s). */
    static void aspetta(Callable<Boolean> c) throws Exception {
        // Polls every 20 ms for up to 10 s; the final call makes the test fail when the condition
        // never became true.
        long fine = System.currentTimeMillis() + 10000;
        while (!c.call() && System.currentTimeMillis() < fine) {
            Thread.sleep(20);
            idle();
        }
        assertTrue(c.call());
    }

    /**
     * Creates missing parent folders and overwrites any existing file.
     */
    static File file(String percorso, byte[] dati) throws Exception {
        File f = new File(sd(), percorso);
        f.getParentFile().mkdirs();
        FileOutputStream o = new FileOutputStream(f);
        o.write(dati);
        o.close();
        return f;
    }

    static byte[] png() {
        ByteArrayOutputStream o = new ByteArrayOutputStream();
        // A blank 200 x 100 bitmap saved as a lossless PNG, small input for image paths.
        Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, o);
        return o.toByteArray();
    }

    static String leggi(File f) throws Exception {
        FileInputStream in = new FileInputStream(f);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] b = new byte[4096];
        int n;
        while ((n = in.read(b)) > 0) out.write(b, 0, n);
        in.close();
        // ISO-8859-1 maps each byte to exactly one char, so binary content can be compared as a
        // String byte for byte.
        return out.toString("ISO-8859-1");
    }

    static String decifra(File f) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Uses the same key string as nascosto and nascondi, so it reads back files they wrote.
        new MyCrypto("no_accounta").decrypt(new FileInputStream(f), out);
        return out.toString("ISO-8859-1");
    }

    /** Where the app keeps a hidden file of the SD card ("" or "t/" for its thumbnail). */
    static File nascosto(String dir, String percorso) {
        // The hidden name is the encryption of the card folder's name, a slash and the relative
        // path; dir "" puts it in .systems and "t/" in .systems/t.
        String nome = new MyCrypto("no_accounta").encrypt_String(sd().getName() + "/" + percorso);
        return new File(sd(), ".systems/" + dir + nome);
    }

    /** A file hidden as the app hides it: encrypted under its encrypted path name. */
    static File nascondi(String dir, String percorso, byte[] dati) throws Exception {
        File f = nascosto(dir, percorso);
        f.getParentFile().mkdirs();
        new MyCrypto("no_accounta").encrypt(new ByteArrayInputStream(dati), new FileOutputStream(f));
        return f;
    }

    static List<View> righe(RecyclerView rv) {
        // A RecyclerView creates child views only after measure and layout, so it is laid out at
        // 480 x 4000 px; only rows that fit in that height are returned.
        rv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 480, 4000);
        List<View> out = new ArrayList<View>();
        for (int i = 0; i < rv.getChildCount(); i++) out.add(rv.getChildAt(i));
        return out;
    }

    static List<String> nomi(RecyclerView rv) {
        List<String> out = new ArrayList<String>();
        for (View v : righe(rv)) out.add(((TextView) v.findViewById(R.id.Hidefilemain_text1)).getText().toString());
        return out;
    }

    static View riga(RecyclerView rv, String nome) {
        for (View v : righe(rv)) {
            if (((TextView) v.findViewById(R.id.Hidefilemain_text1)).getText().toString().equals(nome)) return v;
        }
        // The failure message lists the names that were laid out, to show what was there instead.
        throw new AssertionError(nome + " not in " + nomi(rv));
    }

    static void tocca(RecyclerView rv, String nome) {
        riga(rv, nome).performClick();
        idle();
    }

    static void tocca(RecyclerView rv, String nome, int id) {
        riga(rv, nome).findViewById(id).performClick();
        idle();
    }

    /** Opens the row's menu (its first button) and taps the item. */
    static void menuRiga(RecyclerView rv, String nome, int voce) throws Exception {
        // The row's first button opens a popup whose window is not part of the activity's view
        // tree.
        tocca(rv, nome, R.id.rbutton1);
        Class<?> wmg = Class.forName("android.view.WindowManagerGlobal");
        Field f = wmg.getDeclaredField("mViews");
        f.setAccessible(true);
        // Reads the framework's list of window root views by reflection; the popup is taken to be
        // the last window added.
        List<?> finestre = (List<?>) f.get(wmg.getMethod("getInstance").invoke(null));
        ListView lista = lista((View) finestre.get(finestre.size() - 1));
        for (int i = 0; i < lista.getAdapter().getCount(); i++) {
            // Items are matched by menu id, not by title, so changes of text or order do not
            // matter.
            if (((MenuItemImpl) lista.getAdapter().getItem(i)).getItemId() == voce) {
                lista.performItemClick(null, i, 0);
                idle();
                return;
            }
        }
        throw new AssertionError("no menu item " + voce);
    }

    /**
     * Depth-first search that returns the first ListView found under v, or null.
     */
    private static ListView lista(View v) {
        if (v instanceof ListView) return (ListView) v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                ListView l = lista(((ViewGroup) v).getChildAt(i));
                if (l != null) return l;
            }
        }
        return null;
    }

    static void si() {
        // Works only on android.app.AlertDialog, not on the support-library dialogs that
        // Note_prova.dialogo handles.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    /**
     * Starts a hide or restore, lets it write a part of its output, then cancels it from its
     * progress dialog. Its work waits until the dialog is up, so that the part is written while
     * the user could press Cancel.
     */
    static void annullaDopoUnaParte(Callable<?> avvio, File uscita) throws Exception {
        final List<Runnable> lavori = new ArrayList<Runnable>();
        // Collects the task's background work instead of running it, so nothing is written before
        // avvio returns and the dialog is up.
        ShadowPausedAsyncTask.overrideExecutor(lavori::add);
        avvio.call();
        // Restores the normal executor, so later tasks run as usual.
        ShadowPausedAsyncTask.overrideExecutor(null);
        ProgressDialog d = (ProgressDialog) ShadowDialog.getLatestDialog();
        for (Runnable r : lavori) new Thread(r).start();
        long fine = System.currentTimeMillis() + 10000;
        while (uscita.length() < 1000000 && System.currentTimeMillis() < fine) Thread.sleep(1);
        d.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
    }
}
