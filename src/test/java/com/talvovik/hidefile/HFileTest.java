/*
 * Drives the HFile start screen through its terms dialog and its four navigation buttons.
 * Accepting the terms stores "1" in the service-control row and refusing stores "0", which
 * termini() reads back from the database. A second launch after accepting must show no dialog at
 * all. Each button must start the expected screen. On the free build, the buy image becomes
 * visible once a background check ends, and tapping it opens the "Pro version" dialog.
 */
package com.talvovik.hidefile;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;

import com.talvovik.secretdiary.free.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HFileTest {

    /**
     * Opens its own database connection and reads column 1 of the first service-control row, then
     * closes cursor and database so the next reader starts clean. It assumes the row exists, since
     * moveToFirst's result is not checked.
     */
    private static String termini() {
        hidefile_database db = new hidefile_database(RuntimeEnvironment.getApplication());
        db.open();
        Cursor c = db.getControlloServizio();
        c.moveToFirst();
        String s = c.getString(1);
        c.close();
        db.close();
        return s;
    }

    @Test
    public void termsOnFirstUseThenButtonsOpenTheScreens() {
        HFile hfile = Robolectric.buildActivity(HFile.class).setup().get();
        AlertDialog terms = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(terms.isShowing());
        assertEquals(hfile.getString(R.string.accettazioneterminihfile), shadowOf(terms).getMessage().toString());
        terms.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The button's handler may post work to the main looper, so it is idled before the stored
        // value is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("1", termini());

        // Clears Robolectric's record of dialogs, so the null check below proves the second launch
        // showed none, instead of finding the old terms dialog.
        ShadowAlertDialog.reset();
        hfile = Robolectric.buildActivity(HFile.class).setup().get();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        int[] bottoni = {R.id.hfile_bottonenascondiicona, R.id.hfile_bottonenascondi,
                R.id.hfile_bottonevisualizza, R.id.hfile_bottonevisualizzaicona};
        // Parallel to bottoni: index i pairs a button with the activity it must start, e.g. index
        // 2, the show button, with showfilemain.
        Class<?>[] schermi = {Hidefilemain.class, Hidefilemain.class, showfilemain.class, showfilemain.class};
        for (int i = 0; i < bottoni.length; i++) {
            hfile.findViewById(bottoni[i]).performClick();
            // getNextStartedActivity consumes the intent, so each pass sees only the intent
            // started by its own click.
            assertEquals(schermi[i].getName(), shadowOf(hfile).getNextStartedActivity().getComponent().getClassName());
        }

        // free version (nothing bought): once the check ends the buy image shows and opens the pro dialog
        final View buy = hfile.findViewById(R.id.hfile_immagine_buy_pro_version);
        HidefilemainTest.attendi(() -> buy.getVisibility() == View.VISIBLE);
        buy.performClick();
        assertEquals("Pro version", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
    }

    @Test
    public void refusingTheTermsClosesTheScreen() {
        HFile hfile = Robolectric.buildActivity(HFile.class).setup().get();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Idled before isFinishing is checked, in case the refusal is handled through posted work.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(hfile.isFinishing());
        assertEquals("0", termini());
    }
}
