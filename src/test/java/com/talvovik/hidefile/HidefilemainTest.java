/*
 * Holds the file-browser tests for Hidefilemain, plus static helpers reused by the other hidefile
 * tests. Files are made on Robolectric's fresh SD card. The browser's list is walked by tapping
 * row names as a user would. Because hiding runs on real background threads, attendi repeatedly
 * idles the main looper until a condition holds. Afterwards the results are checked on disk, where
 * the original is gone and one encrypted copy sits in .system/, and in hidefile_database, whose
 * row must point at that copy.
 */
package com.talvovik.hidefile;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ListView;

import com.google.ads.AdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HidefilemainTest {

    /** The SD card; Robolectric gives each test a new one. */
    static File sd() {
        return Environment.getExternalStorageDirectory();
    }

    /** Idles the main looper until the condition holds (the screens' AsyncTasks run on real threads). */
    static void attendi(BooleanSupplier condizione) {
        // The deadline is 10 000 ms from now. Each round sleeps 20 ms and then idles, so about 500
        // rounds run before the assertion fails with "timed out".
        long fine = System.currentTimeMillis() + 10000;
        while (!condizione.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < fine);
            SystemClock.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    static File crea(String path, byte[] contenuto) throws Exception {
        File f = new File(sd(), path);
        // Creates any missing folders, e.g. Documents/ for "Documents/secret.txt". Without this,
        // FileOutputStream would fail for a nested path.
        f.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(f);
        out.write(contenuto);
        out.close();
        return f;
    }

    /**
     * Compares against each adapter item's Option name and returns the first match's position, or
     * -1 when no row has that name.
     */
    static int riga(ListView lv, String nome) {
        for (int i = 0; i < lv.getCount(); i++) {
            if (((Option) lv.getItemAtPosition(i)).getName().equals(nome)) return i;
        }
        return -1;
    }

    /** Taps the row of that name, as the user does. */
    static void tocca(ListView lv, String nome) {
        int i = riga(lv, nome);
        assertTrue(nome + " not listed", i >= 0);
        // Builds a fresh row view from the adapter and passes it to performItemClick with the
        // row's position and id, which is what the list's item-click listener receives.
        lv.performItemClick(lv.getAdapter().getView(i, null, lv), i, lv.getItemIdAtPosition(i));
        // Idled so the screen can handle the tap, for example by refilling the list for a folder,
        // before the next name is looked up.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Browses from the SD card's root into the file's folders and taps the file, then waits for the hiding to end. */
    static void nascondi(Activity browser, File f) {
        final ListView lv = browser.findViewById(android.R.id.list);
        // Strips the SD path and its following slash. For <sd>/Documents/secret.txt this leaves
        // "Documents/secret.txt", so the loop taps "Documents" and then "secret.txt".
        String relativo = f.getAbsolutePath().substring(sd().getAbsolutePath().length() + 1);
        for (String parte : relativo.split("/")) tocca(lv, parte);
        final String nome = f.getName();
        // Hiding is finished when the file's row has left the list and the latest dialog is
        // closed. This relies on hiding having shown a dialog, since getLatestDialog is
        // dereferenced without a null check.
        attendi(() -> riga(lv, nome) < 0 && !ShadowDialog.getLatestDialog().isShowing());
    }

    static File nascosto() {
        File[] files = new File(sd(), ".system").listFiles();
        // Exactly one entry may exist in .system/, so each test hides a single file.
        assertEquals(1, files.length);
        return files[0];
    }

    static int righe() {
        hidefile_database db = new hidefile_database(RuntimeEnvironment.getApplication());
        db.open();
        Cursor c = db.getFile();
        int n = c.getCount();
        c.close();
        db.close();
        return n;
    }

    /** Hiding a file leaves its encrypted copy in .system/ named as the row that records it, and removes the original. */
    static void verificaNascosto(File f, byte[] contenuto) throws Exception {
        assertFalse(f.exists());
        File criptato = nascosto();
        // The encrypted copy must differ in length from the plain content, which shows it was not
        // copied as is.
        assertNotEquals(contenuto.length, criptato.length());
        hidefile_database db = new hidefile_database(RuntimeEnvironment.getApplication());
        db.open();
        // The copy's file name is the key used to look up its row, so name and row must match.
        Cursor c = db.getFilesXIdFileCriptato(criptato.getName());
        assertEquals(1, c.getCount());
        c.moveToFirst();
        assertEquals(f.getName(), c.getString(c.getColumnIndex(hidefile_database.KEY_NOMEFILE)));
        assertEquals(f.getAbsolutePath(), c.getString(c.getColumnIndex(hidefile_database.KEY_PATH)));
        assertEquals("txt", c.getString(c.getColumnIndex(hidefile_database.KEY_TIPO)));
        c.close();
        db.close();
    }

    /**
     * Depth-first search: true as soon as any view at any depth is an AdView.
     */
    static boolean haBanner(View v) {
        if (v instanceof AdView) return true;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                if (haBanner(((ViewGroup) v).getChildAt(i))) return true;
            }
        }
        return false;
    }

    /** A long press (down, held, up) on the row of that name. */
    static void tieniPremuto(ListView lv, String nome) {
        // getChildAt takes an index among the visible children, so the first visible position is
        // subtracted from the adapter position.
        View v = lv.getChildAt(riga(lv, nome) - lv.getFirstVisiblePosition());
        float x = v.getWidth() / 2f, y = v.getTop() + v.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        lv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // Advances the looper clock by twice the long-press timeout while the finger is down, so
        // the pending long-press callback fires before ACTION_UP.
        ShadowLooper.idleMainLooper(ViewConfiguration.getLongPressTimeout() * 2, TimeUnit.MILLISECONDS);
        // The up event keeps the down time t, so the system treats it as the end of the same
        // gesture.
        lv.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * A long press opens the file in a viewer and hides nothing; a file gone since the list was
     * filled is not hidden and leaves no row; '..' goes up to the filesystem root and no further.
     */
    static void apreSenzaNascondere(Activity browser) throws Exception {
        ListView lv = browser.findViewById(android.R.id.list);
        tieniPremuto(lv, "a.txt");
        assertEquals(Intent.ACTION_VIEW, shadowOf(browser).getNextStartedActivity().getAction());
        // No dialog at all may have appeared, so the long press must not have begun hiding.
        assertNull(ShadowDialog.getLatestDialog());
        // Deleting the file after the list was filled leaves a row that points at nothing.
        assertTrue(new File(sd(), "a.txt").delete());
        tocca(lv, "a.txt");
        // The hide attempt still opens and closes a dialog, and only after that is the database
        // checked for rows.
        attendi(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals(0, righe());
        while (riga(lv, "..") >= 0) tocca(lv, "..");
        assertEquals("Current Dir: ", browser.getTitle().toString());
    }

    @Test
    public void longPressOpensAMissingFileLeavesNoRowUpStopsAtTheRoot() throws Exception {
        crea("a.txt", new byte[] {1, 2, 3});
        apreSenzaNascondere(Robolectric.buildActivity(Hidefilemain.class).setup().get());
    }

    @Test
    public void browsesTheSdCardAndHidesATappedFile() throws Exception {
        byte[] contenuto = "bank pin 1234\n".getBytes("UTF-8");
        File f = crea("Documents/secret.txt", contenuto);
        Hidefilemain browser = Robolectric.buildActivity(Hidefilemain.class).setup().get();
        assertTrue(haBanner(browser.getWindow().getDecorView()));

        nascondi(browser, f);
        verificaNascosto(f, contenuto);
        assertEquals(1, righe());
    }

    @Test
    public void pastTheFreeLimitTheBuyDialogOpensAndNothingIsHidden() throws Exception {
        hidefile_database db = new hidefile_database(RuntimeEnvironment.getApplication());
        db.open();
        // Pre-fills eight rows, so the next hide is refused as over the free limit.
        for (int i = 0; i < 8; i++) db.insertFile("f" + i, "txt", "/x/f" + i, "0", "1", "" + i, null);
        db.close();
        File f = crea("one.txt", new byte[] {1, 2, 3});
        Hidefilemain browser = Robolectric.buildActivity(Hidefilemain.class).setup().get();

        tocca((ListView) browser.findViewById(android.R.id.list), "one.txt");
        assertEquals("You have reached the limit of the free version", ShadowToast.getTextOfLatestToast());
        assertEquals("Pro version", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        // Sleeps one second and then idles, giving any hiding that did start time to run before
        // the checks that nothing changed.
        SystemClock.sleep(1000);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(f.exists());
        // Not even the .system folder was created.
        assertFalse(new File(sd(), ".system").exists());
        assertEquals(8, righe());
    }
}
