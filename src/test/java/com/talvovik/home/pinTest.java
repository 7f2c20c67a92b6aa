/*
 * Exercises the pin activity from first launch to later launches. The first launch runs through
 * the terms, a security dialog, one permission request at a time, the icon and restart dialogs, a
 * dial of the secret number, and three encrypted sample notes. Later tests use avvioSuccessivo to
 * preset preferences and grant every permission, and then check PIN entry, the show/hide eye, the
 * buy badge, fast start and stealth. Stealth means the pinLauncher component is disabled and
 * re-disabled at each start until the PIN screen's link turns it off.
 */
package com.talvovik.home;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Environment;
import android.os.Looper;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import apps.util.App_Constant;
import apps.util.sharedPreference_custom;

import com.talvovik.grafica.MainActivity_new;
import com.talvovik.secretdiary.free.R;
import com.talvovik.secretdiary.free.database;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;

import utils.Navigator;
import zensabex.PurchaseProVesionActivity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class pinTest {

    /**
     * The order matches the order of the first-launch requests checked in primoAvvio, one
     * permission per step.
     */
    private static final String[] PERMESSI = {pin.PROCESS_OUTGOING_CALLS, pin.WRITE_EXTERNAL_STORAGE, pin.GET_ACCOUNTS, pin.READ_CONTACTS};
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The launcher alias whose enabled state stands for the visible icon, which stealth turns off.
     */
    private final ComponentName icona = new ComponentName(app, "com.talvovik.home.pinLauncher");

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Dialogs come from either the platform or the support library, and each has its own
     * getButton, so the cast follows the actual class.
     */
    private static void clicca(int quale) {
        Dialog d = ShadowDialog.getLatestDialog();
        if (d instanceof AlertDialog) ((AlertDialog) d).getButton(quale).performClick();
        else ((android.support.v7.app.AlertDialog) d).getButton(quale).performClick();
        idle();
    }

    private static String titolo() {
        // Support-library dialogs keep their title in appcompat's alertTitle view, so this works
        // only on such dialogs.
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.support.v7.appcompat.R.id.alertTitle)).getText().toString();
    }

    // a later start: terms read, first-start dialogs done, all permissions granted
    private pin avvioSuccessivo() {
        sharedPreference_custom pref = new sharedPreference_custom(app);
        pref.saveData("first_run", "ok");
        pref.saveData("terminiaccettati", "yes");
        pref.saveData("d_ico_info", 2);
        pref.saveData("pin", "0000");
        pref.saveData("dialnumber", "1111");
        // With every permission granted, none of the first-launch request and explanation steps
        // should appear.
        shadowOf(app).grantPermissions(PERMESSI);
        pin activity = Robolectric.buildActivity(pin.class).setup().get();
        idle();
        return activity;
    }

    @Test
    public void primoAvvio() throws Exception {
        // Registers free space on the SD card, apparently so storage checks during the first
        // launch pass.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 50000, 50000);
        pin activity = Robolectric.buildActivity(pin.class).setup().get();
        idle();
        clicca(DialogInterface.BUTTON_POSITIVE); // terms
        assertEquals(app.getString(R.string.android_permission_security), titolo());
        clicca(DialogInterface.BUTTON_POSITIVE);

        // one request at a time; each refusal shows its own explanation, whose button asks again
        int[] codici = {2, 1, 3, 4};
        int[] spiegazioni = {R.string.permission_outgoingcalls_title_dialog, R.string.permission_sd_card_title_dialog,
                R.string.permission_get_account_title_dialog, R.string.permission_get_account_title_dialog};
        for (int i = 0; i < 4; i++) {
            String[] chiesti = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
            assertArrayEquals(new String[]{PERMESSI[i]}, chiesti);
            // The result is delivered directly, as the system would deliver it. A denial must
            // bring up that permission's explanation dialog.
            activity.onRequestPermissionsResult(codici[i], chiesti, new int[]{PackageManager.PERMISSION_DENIED});
            idle();
            assertEquals(app.getString(spiegazioni[i]), titolo());
            clicca(DialogInterface.BUTTON_POSITIVE);
            // The explanation's button must request the same single permission again, with the
            // same code.
            assertArrayEquals(chiesti, shadowOf(activity).getLastRequestedPermission().requestedPermissions);
            assertEquals(codici[i], shadowOf(activity).getLastRequestedPermission().requestCode);
            // Granted in the shadow before the granted result arrives, so later permission checks
            // agree with the callback.
            shadowOf(app).grantPermissions(PERMESSI[i]);
            activity.onRequestPermissionsResult(codici[i], chiesti, new int[]{PackageManager.PERMISSION_GRANTED});
            idle();
        }

        assertEquals(app.getString(R.string.dialog_info_icon), titolo());
        clicca(DialogInterface.BUTTON_POSITIVE);
        assertEquals(app.getString(R.string.dialog_restart_app), titolo());
        clicca(DialogInterface.BUTTON_POSITIVE);

        Intent dial = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // After setup, the screen dials the secret number stored by default and finishes.
        assertEquals("tel:1111", dial.getDataString());
        assertTrue(activity.isFinishing());
        assertEquals(app.getString(R.string.hint_default_dial_number), ShadowToast.getTextOfLatestToast());
        // The first launch already hides the launcher icon.
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, app.getPackageManager().getComponentEnabledSetting(icona));

        // three sample notes, each cover (and the first note's four photos) encrypted in the note's folder
        File l = new File(App_Constant.getIstance().get_path_Directory_img_note_main());
        database db = new database(app);
        db.open();
        Cursor c = db.getAllnote();
        assertEquals(3, c.getCount());
        // Polls up to 100 times, 100 ms apart, about 10 seconds, until seven non-empty files
        // exist: three covers plus four photos of the first note.
        for (int t = 0; t < 100 && fileCifrati(l) < 7; t++) { Thread.sleep(100); idle(); }
        while (c.moveToNext()) {
            // Each cover lives at <image dir>/<campo1>/<campo2>, the note's folder and the file
            // name taken from the note row.
            File copertina = new File(new File(l, c.getString(c.getColumnIndex("campo1"))), c.getString(c.getColumnIndex("campo2")));
            assertTrue(copertina.getPath(), copertina.length() > 0);
            FileInputStream in = new FileInputStream(copertina);
            // A plain JPEG starts with byte 0xFF, so any other first byte shows the cover is
            // stored encrypted.
            assertNotEquals("not a plain JPEG", 0xFF, in.read());
            in.close();
        }
        c.close();
        db.close();
        assertEquals(7, fileCifrati(l));
    }

    private static int fileCifrati(File l) {
        int n = 0;
        File[] note = l.listFiles();
        // Counts non-empty regular files one level inside each note folder. A missing image
        // directory gives 0.
        if (note != null) for (File nota : note) for (File f : nota.listFiles()) if (f.isFile() && f.length() > 0) n++;
        return n;
    }

    @Test
    public void rotazioneConIlDialogDeiPermessi_nonRimostraQuelloVecchio() {
        ActivityController<pin> controller = Robolectric.buildActivity(pin.class).setup();
        idle();
        clicca(DialogInterface.BUTTON_POSITIVE); // terms
        Dialog permessi = ShadowDialog.getLatestDialog();
        // Recreating while the permissions explanation is open must not bring back the old dialog.
        // The new instance should go straight to the first permission request.
        controller.recreate();
        idle();
        assertFalse(permessi.isShowing());
        assertArrayEquals(new String[]{pin.PROCESS_OUTGOING_CALLS}, shadowOf(controller.get()).getLastRequestedPermission().requestedPermissions);
    }

    @Test
    public void avvioRapido_svuotaIlTask() {
        new sharedPreference_custom(app).saveData("fast_start", "ok");
        pin activity = avvioSuccessivo();
        Intent main = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity_new.class.getName(), main.getComponent().getClassName());
        int svuota = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK;
        // Masked, because the intent may carry other flags too. Both new-task and clear-task must
        // be present.
        assertEquals(svuota, main.getFlags() & svuota);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void terminiNo_esce() {
        pin activity = Robolectric.buildActivity(pin.class).setup().get();
        idle();
        clicca(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(activity.isFinishing());
        // Refusing the terms stores "not_used", not "no".
        assertEquals("not_used", new sharedPreference_custom(app).loadDataString("terminiaccettati"));
    }

    @Test
    public void pinGiustoSbagliatoVuoto() {
        pin activity = avvioSuccessivo();
        EditText campo = (EditText) activity.findViewById(R.id.pin_valore1);
        campo.setText("1234");
        activity.findViewById(R.id.pin_bottone_ok).performClick();
        assertEquals(app.getString(R.string.pin_errato), ShadowToast.getTextOfLatestToast());
        campo.setText("");
        // The empty PIN goes through the second OK button and must also toast, which makes two
        // toasts in all, while nothing starts.
        activity.findViewById(R.id.pin_bottone_ok_dietro).performClick();
        assertEquals(2, ShadowToast.shownToastCount());
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(activity.isFinishing());

        campo.setText("0000");
        activity.findViewById(R.id.pin_bottone_ok).performClick();
        assertEquals(MainActivity_new.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void occhio_mostraENascondeIlPin() {
        pin activity = avvioSuccessivo();
        EditText campo = (EditText) activity.findViewById(R.id.pin_valore1);
        // the default PIN starts in clear
        assertTrue(campo.getTransformationMethod() instanceof HideReturnsTransformationMethod);
        activity.findViewById(R.id.ico_shows_password).performClick();
        assertTrue(campo.getTransformationMethod() instanceof PasswordTransformationMethod);
        activity.findViewById(R.id.ico_shows_password_cornice).performClick();
        assertTrue(campo.getTransformationMethod() instanceof HideReturnsTransformationMethod);
    }

    @Test
    public void compraPro_soloPerChiNonLaHa() {
        pin activity = avvioSuccessivo();
        View badge = activity.findViewById(R.id.tv_buy_pro_version);
        assertEquals(View.VISIBLE, badge.getVisibility());
        badge.performClick();
        org.robolectric.shadows.ShadowActivity.IntentForResult avviato = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(PurchaseProVesionActivity.class.getName(), avviato.intent.getComponent().getClassName());
        // Started for a result, with the purchase request code, so the pin screen can react when
        // the purchase screen returns.
        assertEquals(Navigator.REQUEST_ITEM_PURCHASE, avviato.requestCode);

        // Once the purchase is recorded, a new pin instance hides the badge as INVISIBLE, keeping
        // its space in the layout.
        new sharedPreference_custom(app).saveDataProVersionPurchased("ok");
        activity = Robolectric.buildActivity(pin.class).setup().get();
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.tv_buy_pro_version).getVisibility());
    }

    @Test
    public void stealth_riapplicatoAgliAvviSuccessivi() {
        PackageManager pm = app.getPackageManager();
        // Enables the icon first, so the next start has to disable it again on its own.
        pm.setComponentEnabledSetting(icona, PackageManager.COMPONENT_ENABLED_STATE_ENABLED, 0);
        avvioSuccessivo();
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, pm.getComponentEnabledSetting(icona));
        assertEquals("ok", new sharedPreference_custom(app).loadDataString("stealth"));

        // the PIN screen's link turns stealth off: the icon is back, and stays at the next start
        avvioSuccessivo().findViewById(R.id.tv_show_icon).performClick();
        assertEquals("no", new sharedPreference_custom(app).loadDataString("stealth"));
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, pm.getComponentEnabledSetting(icona));
        avvioSuccessivo();
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, pm.getComponentEnabledSetting(icona));
    }
}
