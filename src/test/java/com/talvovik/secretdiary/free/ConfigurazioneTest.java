/*
 * Covers Configurazione, the settings screen for the secret dial number and the PIN. It opens from
 * the main menu, shows the stored values, rejects a number that is not four digits and a blank PIN
 * without saving anything, saves valid values and goes back to MainActivity_new. The saved values
 * must drive both CaptureCall and the pin screen. Its export and import buttons write a local
 * backup and restore notes from it.
 */
package com.talvovik.secretdiary.free;

import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.widget.EditText;

import apps.util.App_Constant;
import apps.util.sharedPreference_custom;

import com.talvovik.grafica.MainActivity_new;
import com.talvovik.home.CaptureCallTest;
import com.talvovik.home.pin;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ConfigurazioneTest {

    private final Application app = RuntimeEnvironment.getApplication();

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Configurazione apri() {
        // The screen is built with an explicit intent, as if started from inside the app.
        return Robolectric.buildActivity(Configurazione.class, new Intent(app, Configurazione.class)).setup().get();
    }

    /**
     * Types both values and presses update. A rejected value only shows a toast.
     */
    private void aggiorna(Configurazione c, String numero, String pin) {
        ((EditText) c.findViewById(R.id.configurazione_valore2)).setText(numero);
        ((EditText) c.findViewById(R.id.configurazione_valore4)).setText(pin);
        c.findViewById(R.id.ConfigurazioneBottoneAggiorna).performClick();
    }

    @Test
    public void dalMenu_mostraCambiaETornaIndietro() {
        sharedPreference_custom pref = new sharedPreference_custom(app);
        pref.saveData("pin", "0000");
        pref.saveData("dialnumber", "1111");
        MainActivity_new main = Robolectric.buildActivity(MainActivity_new.class).setup().get();
        idle();
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.action_menu_settings, 0);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(Configurazione.class.getName(), intent.getComponent().getClassName());

        Configurazione c = Robolectric.buildActivity(Configurazione.class, intent).setup().get();
        assertEquals("1111", ((EditText) c.findViewById(R.id.configurazione_valore2)).getText().toString());
        assertEquals("0000", ((EditText) c.findViewById(R.id.configurazione_valore4)).getText().toString());

        // The number "123" has three digits and is refused for not being a four-digit code. The
        // blank PIN "  " is refused next. Both stored values stay unchanged.
        aggiorna(c, "123", "4321");
        assertEquals(app.getString(R.string.toast_inserire_un_codice_4_numeri), ShadowToast.getTextOfLatestToast());
        aggiorna(c, "2222", "  ");
        assertEquals(app.getString(R.string.toast_il_pin_non_puo_essere_vuoto), ShadowToast.getTextOfLatestToast());
        assertEquals("1111", pref.loadDataString("dialnumber"));
        assertEquals("0000", pref.loadDataString("pin"));
        aggiorna(c, "2222", "4321");
        assertEquals(app.getString(R.string.toast_login_aggiornato_con_successo), ShadowToast.getTextOfLatestToast());

        c.findViewById(R.id.ConfigurazioneBottoneTornaIndietro).performClick();
        assertEquals(MainActivity_new.class.getName(), shadowOf(c).getNextStartedActivity().getComponent().getClassName());
        assertTrue(c.isFinishing());
    }

    @Test
    public void unSoloNumeroEPin_perImpostazioniPinEChiamata() {
        // a fresh install: nothing stored yet, the settings screen still opens
        Configurazione c = apri();
        // Saved on a fresh install, with no earlier "dialnumber" or "pin" stored.
        aggiorna(c, "2222", "4321");

        // The new number is captured and opens pin. The old default "1111" now passes through with
        // its result data unchanged.
        assertNull(CaptureCallTest.componi("2222").getResultData());
        assertEquals(pin.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertEquals("1111", CaptureCallTest.componi("1111").getResultData());

        pin p = Robolectric.buildActivity(pin.class).setup().get();
        EditText campo = (EditText) p.findViewById(R.id.pin_valore1);
        campo.setText("0000");
        p.findViewById(R.id.pin_bottone_ok).performClick();
        // The old default PIN "0000" is refused, and only the newly saved "4321" unlocks.
        assertEquals(app.getString(R.string.pin_errato), ShadowToast.getTextOfLatestToast());
        campo.setText("4321");
        p.findViewById(R.id.pin_bottone_ok).performClick();
        assertTrue(p.isFinishing());

        // the settings screen shows what it saved
        c = apri();
        assertEquals("2222", ((EditText) c.findViewById(R.id.configurazione_valore2)).getText().toString());
        assertEquals("4321", ((EditText) c.findViewById(R.id.configurazione_valore4)).getText().toString());
    }

    @Test
    public void esportaEImporta_backupLocale() throws Exception {
        // Removes any backup file left over, so the export writes a new one.
        new File(App_Constant.getIstance().getPath_LocalBackup()).delete();
        database db = new database(app);
        db.open();
        db.insertNota("&az&Bank&az&pin 1234&az&", "1000", "1000", "0");
        db.close();

        Configurazione c = apri();
        c.findViewById(R.id.ConfigurazioneBottoneEsporta).performClick();
        // Export runs in the background, so the test polls up to ten seconds for its first toast.
        for (int t = 0; t < 100 && ShadowToast.getTextOfLatestToast() == null; t++) { Thread.sleep(100); idle(); }
        assertEquals("Backup done ! ", ShadowToast.getTextOfLatestToast());

        db.open();
        db.deleteAllNOTe();
        db.close();
        c.findViewById(R.id.ConfigurazioneBottoneImporta).performClick();
        // Import is done at the second toast, which reports the restored count: one note, from the
        // single note exported.
        for (int t = 0; t < 100 && ShadowToast.shownToastCount() < 2; t++) { Thread.sleep(100); idle(); }
        assertEquals(app.getString(R.string.added) + " 1 " + app.getString(R.string.items), ShadowToast.getTextOfLatestToast());
        // the progress dialog was shown and is dismissed when the recovery ends
        Dialog progresso = ShadowDialog.getLatestDialog();
        assertTrue(progresso instanceof ProgressDialog);
        assertFalse(progresso.isShowing());
        db.open();
        Cursor note = db.getAllnote();
        assertTrue(note.moveToFirst());
        // The restored note's column 1 must match the inserted text exactly.
        assertEquals("&az&Bank&az&pin 1234&az&", note.getString(1));
        note.close();
        db.close();
    }
}
