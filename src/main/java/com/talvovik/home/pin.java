/*
 * Runs the unlock screen: it compares the typed PIN with the stored "pin" value and opens
 * MainActivity_new when they match. onCreate also drives a one-time setup chain kept in stored
 * values: a terms dialog, then on Android 6+ a loop of runtime permission requests, then two info
 * dialogs whose last button calls DialToEnter.hideIcon, seeds three sample notes and opens the
 * dialer on 1111. The permission loop passes between checkPermissions, grant_permission and
 * onRequestPermissionsResult, asking for one missing permission per round until none remain. The
 * latest dialog is kept in static fields so onPause and onResume can dismiss and re-show it, and
 * "d_ico_info" records whether the icon dialogs were completed.
 */
package com.talvovik.home;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.text.InputType;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import apps.util.Log;
import apps.util.MenageAccount;
import apps.util.MyCrypto;
import apps.util.Utils;

import com.talvovik.grafica.MainActivity_new;
import com.talvovik.hidefile.Hide_img_note;
import com.talvovik.secretdiary.free.R;
import com.talvovik.secretdiary.free.database;
import com.talvovik.secretdiary.free.nota;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;

import utils.Base_zensaBex;

/**
 * Relies on Base_zensaBex for the key-value helpers (loadDataString, loadDataint, saveData),
 * first-run and stealth flags, and navigate(), none of which are declared here.
 */
@SuppressWarnings({"FieldCanBeLocal", "ResultOfMethodCallIgnored", "ResultOfObjectAllocationIgnored"})
    public class pin extends Base_zensaBex {

    // Its plain or masked display is switched by changing the transformation method, not the input
    // type, so the typed text is kept when toggling.
    EditText pin1;                                                              //field del pin
    Context context1;
    // Both views submit the PIN through the same controllovaliditapin call.
    TextView bottoneok, bottoneok_dietro;
    ImageView ico_shows_password;
    // A frame around the eye icon; tapping it runs the same toggle as the icon itself.
    TextView ico_shows_password_cornice;

    // Values written under "d_ico_info": 1 means the icon info dialogs are still pending and 2
    // means dialog_restart_the_app has completed them; checkPermissions picks its branch from
    // these.
    final static int DIALOG_INFO_ICO_NON_VISUALIZZATO = 1;                       // se entra nel dialog a me è nascosto
    final static int DIALOG_INFO_ICO_VISUALIZZATO = 2;                           // se entra nel dialog è visualizzato
    // Static, so it is shared by every instance in the process, but checkTermini_accettati
    // recomputes it at the start of each onCreate.
    static boolean terminiLetti = false;
    // Only the most recently built dialog is tracked: each dialog method overwrites this field, so
    // onResume and onPause act on that one alone.
    static AlertDialog alert;                                                // dialog per problemi relativi all'icona
    // ed il tasto per la procedura di avvio
    static android.support.v7.app.AlertDialog.Builder dialog_allertv7;
    private TextView img_pro_version;

    int is_shown_dialog_ico = -1;

    // True means the PIN is shown in clear text; the eye listeners flip it after each toggle and
    // menageHints sets the starting state.
    boolean isPinVisible = false;

    // Android permission names as plain strings, matched with equals() against the entries of
    // listPermissionsNeeded in grant_permission.
    static final String PROCESS_OUTGOING_CALLS = "android.permission.PROCESS_OUTGOING_CALLS";
    static final String WRITE_EXTERNAL_STORAGE = "android.permission.WRITE_EXTERNAL_STORAGE";
    static final String GET_ACCOUNTS = "android.permission.GET_ACCOUNTS";
    static final String READ_CONTACTS = "android.permission.READ_CONTACTS";

    // Request codes routed by onRequestPermissionsResult; they must stay distinct or one
    // permission's result would be handled as another's.
    private static final int REQUEST_PROCESS_OUTGOING_CALLS = 2;
    private static final int REQUEST_WRITE_STORAGE = 1;
    private static final int REQUEST_GET_ACCOUNTS = 3;
    private static final int REQUEST_READ_CONTACTS = 4;

    // The order of this array is the order permissions are asked for, because grant_permission
    // only requests the first missing entry.
    String[] permissions= new String[] {
            PROCESS_OUTGOING_CALLS,
            WRITE_EXTERNAL_STORAGE,
            GET_ACCOUNTS,
            READ_CONTACTS
    };

    // Filled by checkPermissions with the permissions not yet granted; it is cleared at the start
    // of each pass, so it never holds stale entries.
    List<String> listPermissionsNeeded = new ArrayList<>();

    // The views must be looked up before costruisciBottone and menageHints use them, and
    // checkFast_start comes last because it can finish the activity after all the setup has run.
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.pin);
        context1 = this;

        // A fresh launch drops any dialog references left in the static fields by an earlier
        // instance in the same process.
        if (savedInstanceState == null) {
            dialog_allertv7 = null;
            alert = null;
        }

        pin1 = (EditText) findViewById(R.id.pin_valore1);
        ico_shows_password = (ImageView) findViewById(R.id.ico_shows_password);
        ico_shows_password_cornice = (TextView) findViewById(R.id.ico_shows_password_cornice);
        bottoneok = (TextView) findViewById(R.id.pin_bottone_ok);
        bottoneok_dietro = (TextView) findViewById(R.id.pin_bottone_ok_dietro);

        checkTermini_accettati();
        // Runs before checkPrimoAvvio, so isFirstRunning still reports the first run here; it
        // marks the icon dialogs as pending so a later checkPermissions shows dialog_info_icon.
        if (!terminiLetti && isFirstRunning()) {
            saveData("d_ico_info", DIALOG_INFO_ICO_NON_VISUALIZZATO);
        }

        // With terms already accepted the permission flow starts at once; otherwise the terms
        // dialog's Yes button starts the same flow.
        if (terminiLetti) {
            Log.d("if termini accettati");
            checkPermissions();
        } else DialogAlertAccettazioneTermini();

        // controlla se è al primo avvio di installazione
        checkPrimoAvvio();

        costruisciBottone();
        menageHints();
        checkProVersion();
        checkFast_start();
    }

    @Override
    protected void onResume() {
        // Re-shows the tracked dialog when the activity returns to the front, pairing with the
        // dismiss in onPause so a dialog is only attached while the activity is visible.
        super.onResume();
        // controllo se è in stato di pausa non ho problemi di window leaks
        if (alert != null) alert.show();
    }

    @Override
    public void onPause() {
        // Dismissing but not clearing alert lets onResume show the same dialog again.
        super.onPause();

        // controllo se è in stato di resume
        if (alert != null && alert.isShowing()) alert.dismiss();
    }

    @Override
    protected void onDestroy() {
        // Clearing the static fields stops them from holding dialogs built on this destroyed
        // activity.
        super.onDestroy();
        // il dialog statico è legato a questa activity: quella ricreata (rotazione) rifà il suo in onCreate
        alert = null;
        dialog_allertv7 = null;
    }

    // Both values are trimmed before the equals check; for example a stored "1234 " matches a
    // typed " 1234". On a match the activity finishes after starting MainActivity_new, so Back
    // does not return to the PIN screen.
    private void controllovaliditapin() {
        String pintemp = pin1.getText().toString().trim();
        String pindb = (this.loadDataString("pin")).trim();

        if (pindb.equals(pintemp)) {
            Intent startActivity = new Intent();
            startActivity.setClass(this, MainActivity_new.class);
            startActivity(startActivity);
            finish();
        } else {
            Toast.makeText(this, getString(R.string.pin_errato), Toast.LENGTH_LONG).show();
        }
    }


    // Attaches click handling: both OK views submit, and the eye icon and its frame run identical
    // visibility toggles.
    private void costruisciBottone() {

        bottoneok_dietro.setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View v) {
                        controllovaliditapin();
                    }
                }
        );

        bottoneok.setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View v) {
                        controllovaliditapin();
                    }
                }
        );

        ico_shows_password.setOnClickListener(
                // view mostra password icona
                new View.OnClickListener() {


                    public void onClick(View v) {
                        // When the PIN is hidden it is shown in clear and the icon switches to the
                        // "visibility off" image; otherwise it is masked again and the plain eye
                        // returns.
                        if (!isPinVisible) {
                            pin1.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                            ico_shows_password.setImageDrawable(getResources().getDrawable(R.drawable.ic_visibility_off_white_48dp));
                        } else {
                            pin1.setTransformationMethod(PasswordTransformationMethod.getInstance());
                            ico_shows_password.setImageDrawable(getResources().getDrawable(R.drawable.ic_visibility_white_48dp));
                        }

                        isPinVisible = !isPinVisible;
                    }
                }
        );

        ico_shows_password_cornice.setOnClickListener(
            // view mostra password cornice
            new View.OnClickListener() {

                public void onClick(View v) {
                    if (!isPinVisible) {
                        pin1.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                        ico_shows_password.setImageDrawable(getResources().getDrawable(R.drawable.ic_visibility_off_white_48dp));
                    } else {
                        pin1.setTransformationMethod(PasswordTransformationMethod.getInstance());
                        ico_shows_password.setImageDrawable(getResources().getDrawable(R.drawable.ic_visibility_white_48dp));
                    }
                    isPinVisible = !isPinVisible;
                }
            }
        );


    }

    // Reports a first-install analytics event only while isFirstRunning is true; setFirstRun is
    // called before the report.
    private void checkPrimoAvvio() {
        if (isFirstRunning()) {
            setFirstRun();
            Utils utils = new Utils(this);
            utils.avviaAnonymusAnalitics("prima installazione", this);
        }
    }

    // Creates three sample notes with their cover and photo images, encrypted with a key built
    // from the account name plus "a". Every image is handed to a Hide_img_note started with
    // execute(), keyed by the owning note's code, and the three notes are written to the database
    // at the end.
    private boolean popoloDB() {
        Log.d("popoloDB ");

        String nome_copertina_nota1, nome_copertina_nota2;
        String nome_copertina_nota4, nome_photo1, nome_photo2, nome_photo3, nome_photo4, dial;
        String nomeFile_criptato_copertina_nota1, nomeFile_criptato_copertina_nota2, nomeFile_criptato_copertina_nota4;
        MenageAccount menageAccount;
        String codice_nota_1, dataAttualeString1, dataAttualeString2, dataAttualeString3, dataAttualeString4, codice_nota_2, codice_nota_4;
        String notaTitolo_temp_1, notaTemp_1, notaTitolo_temp_2, notaTemp_2, notaTitolo_temp_4, notaTemp_4;
        Bitmap bmp_copertina_nota_1, bmp_copertina_nota_2, bmp_copertina_nota_4, bmp_photo1, bmp_photo2, bmp_photo3, bmp_photo4;
        nota nota_t;

        menageAccount = new MenageAccount(this);
        // The key is the account name with "a" appended, and the same key is given to every
        // Hide_img_note below.
        chiave = menageAccount.getAccount() + "a";
        mycrypto = new MyCrypto(chiave);
        Calendar dataAttuale = Calendar.getInstance();
        // All values derive from one time reading so they stay distinct; with a reading of 1000
        // the strings are "1000", "1001", "1002" and "1003", and note 1 gets code "1003", note 2
        // "1002" and the third note "1001".
        dataAttualeString4 = String.valueOf(dataAttuale.getTimeInMillis());
        dataAttualeString3 = String.valueOf(dataAttuale.getTimeInMillis() + 1);
        dataAttualeString2 = String.valueOf(dataAttuale.getTimeInMillis() + 2);
        dataAttualeString1 = String.valueOf(dataAttuale.getTimeInMillis() + 3);

        codice_nota_1 = dataAttualeString1;
        codice_nota_2 = dataAttualeString2;
        codice_nota_4 = dataAttualeString3;

        // When no dial number was ever stored, the PIN becomes "0000" and the dial number "1111",
        // the same pair menageHints checks to prefill the PIN.
        dial = loadDataString("dialnumber");
        if (dial.equals("not_used")) {
            saveData("pin", "0000");
            saveData("dialnumber", "1111");
        }

        /**************************************************
         *  Popolo il db con le note di esempio
         ****************************************************/

        nota_t = new nota(context1);

        //aggiungo la copertina atk al notbook
        bmp_copertina_nota_1 = BitmapFactory.decodeResource(context1.getResources(), R.drawable.img1);
        // Only the encrypted cover names are kept, because they go into the note rows as cover
        // file names.
        nome_copertina_nota1 = "IMG_NY_001.jpg";
        nomeFile_criptato_copertina_nota1 = mycrypto.encrypt_String(nome_copertina_nota1);
        bmp_photo1 = BitmapFactory.decodeResource(context1.getResources(), R.drawable.img2);
        nome_photo1 = "IMG_NY_002.jpg";
        mycrypto.encrypt_String(nome_photo1);
        bmp_photo2 = BitmapFactory.decodeResource(context1.getResources(), R.drawable.img3);
        nome_photo2 = "IMG_NY_003.jpg";
        mycrypto.encrypt_String(nome_photo2);
        bmp_photo3 = BitmapFactory.decodeResource(context1.getResources(), R.drawable.img4);
        nome_photo3 = "IMG_NY_004.jpg";
        mycrypto.encrypt_String(nome_photo3);
        bmp_photo4 = BitmapFactory.decodeResource(context1.getResources(), R.drawable.img5);
        nome_photo4 = "IMG_NY_005.jpg";
        mycrypto.encrypt_String(nome_photo4);
        // The cover and all four photos are passed with codice_nota_1, which ties every image to
        // the first note.
        Hide_img_note hide_img_note_copertina = new Hide_img_note(context1, codice_nota_1, nome_copertina_nota1, bmp_copertina_nota_1, null, chiave, false);
        hide_img_note_copertina.execute();
        Hide_img_note hide_img_note1 = new Hide_img_note(context1, codice_nota_1, nome_photo1, bmp_photo1, null, chiave, false);
        hide_img_note1.execute();
        Hide_img_note hide_img_note2 = new Hide_img_note(context1, codice_nota_1, nome_photo2, bmp_photo2, null, chiave, false);
        hide_img_note2.execute();
        Hide_img_note hide_img_note3 = new Hide_img_note(context1, codice_nota_1, nome_photo3, bmp_photo3, null, chiave, false);
        hide_img_note3.execute();
        Hide_img_note hide_img_note4 = new Hide_img_note(context1, codice_nota_1, nome_photo4, bmp_photo4, null, chiave, false);
        hide_img_note4.execute();

        notaTitolo_temp_1 = getString(R.string.my_secret_vacation_ny);
        notaTemp_1 = getString(R.string.segreto1);

        bmp_copertina_nota_2 = BitmapFactory.decodeResource(context1.getResources(), R.drawable.leone);
        nome_copertina_nota2 = "sunset.jpg";
        nomeFile_criptato_copertina_nota2 = mycrypto.encrypt_String(nome_copertina_nota2);
        Hide_img_note hide_img_note_copertina2 = new Hide_img_note(context1, codice_nota_2, nome_copertina_nota2, bmp_copertina_nota_2, null, chiave, false);
        hide_img_note_copertina2.execute();
        notaTitolo_temp_2 = getString(R.string.with_my_love);
        notaTemp_2 = getString(R.string.segreto1);

        bmp_copertina_nota_4 = BitmapFactory.decodeResource(context1.getResources(), R.drawable.credit5);
        nome_copertina_nota4 = "credit_card.jpg";
        nomeFile_criptato_copertina_nota4 = mycrypto.encrypt_String(nome_copertina_nota4);
        Hide_img_note hide_img_note_copertina4 = new Hide_img_note(context1, codice_nota_4, nome_copertina_nota4, bmp_copertina_nota_4, null, chiave, false);
        hide_img_note_copertina4.execute();
        notaTitolo_temp_4 = "Bank Account";
        notaTemp_4 = "IBAN: XX29 NWBK 6016 1331 1234 56 \nPin code: 65738 \nWeb Banking: \nuser: 12345\npassword: xc456t ";

        // Each insert stores the body built from title and text, a date string, the note code and
        // the encrypted cover name; the database is closed after the three inserts.
        database db = new database(this);
        db.open();
        db.insertNota(nota_t.setCorpo_notaPerDatabase(notaTitolo_temp_1, notaTemp_1), dataAttualeString1, codice_nota_1, nomeFile_criptato_copertina_nota1);
        db.insertNota(nota_t.setCorpo_notaPerDatabase(notaTitolo_temp_2, notaTemp_2), dataAttualeString2, codice_nota_2, nomeFile_criptato_copertina_nota2);
        db.insertNota(nota_t.setCorpo_notaPerDatabase(notaTitolo_temp_4, notaTemp_4), dataAttualeString4, codice_nota_4, nomeFile_criptato_copertina_nota4);
        db.close();
        // Always returns true; dialog_restart_the_app does not read the result.
        return true;

    }

    // Public with a single View parameter, the signature an XML onClick attribute needs; it turns
    // the stealth setting off through the base class.
    public void onClickSetEnable(@SuppressWarnings("UnusedParameters") View v) {
        setStealth_Not_Active();
    }

    //--disable the icon for start the application
    public void SetDisable() {
        // Called from dialog_restart_the_app just before the sample notes are created.
        DialToEnter.hideIcon(this);
    }

    // When the PIN and dial number still hold the defaults "0000" and "1111", the field is
    // prefilled with "0000" and shown in clear, then the eye icon is set to match isPinVisible.
    private void menageHints() {
        String pin, dialnumber;

        pin = loadDataString("pin");
        dialnumber = loadDataString("dialnumber");

        if (pin.equals("0000") && dialnumber.equals("1111")) {
            isPinVisible = true;
            pin1.setText("0000");
            // Plain text input makes the prefilled default readable alongside the clear-text
            // transformation below.
            pin1.setInputType(InputType.TYPE_CLASS_TEXT);

        }

        if (isPinVisible) {
            pin1.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            ico_shows_password.setImageDrawable(getResources().getDrawable(R.drawable.ic_visibility_off_white_48dp));
        } else {
            pin1.setTransformationMethod(PasswordTransformationMethod.getInstance());
            ico_shows_password.setImageDrawable(getResources().getDrawable(R.drawable.ic_visibility_white_48dp));
        }


    }

    // A stored value of "not_used" is handled the same as "no"; any other value, such as the "yes"
    // saved by the terms dialog, counts as accepted.
    private void checkTermini_accettati() {
        String terminiaccettati = loadDataString("terminiaccettati");

        if (terminiaccettati.equals("not_used") || terminiaccettati.equals("no")) {
            terminiLetti = false;
        } else terminiLetti = true;

    }

    // Shows a non-cancelable terms dialog: Yes stores "yes" and continues to permissions or the
    // icon info, No closes the activity.
    private void DialogAlertAccettazioneTermini() {
        Log.d("DialogAlertAccettazioneTermini");
        if (!terminiLetti) {
            // Built with the platform AlertDialog and kept in a local variable that shadows the
            // static alert, so onPause and onResume neither dismiss nor re-show this dialog.
            android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this);
            builder.setMessage(getString(R.string.accettazioneterminihfile))
                    .setCancelable(false)
                    .setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                        public void onClick(@SuppressWarnings("UnusedParameters") DialogInterface dialog, @SuppressWarnings("UnusedParameters") int id) {

                            saveData("terminiaccettati", "yes");

                            // Android 6+ needs runtime permissions first; on older versions
                            // permissions are granted at install, so the flow goes straight to the
                            // icon info dialog.
                            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                                dialog_permissions();
                            } else {
                                dialog_info_icon();
                            }

                        }
                    })

                    .setNegativeButton("No", new DialogInterface.OnClickListener() {

                        public void onClick(DialogInterface dialog, @SuppressWarnings("UnusedParameters") int id) {
                            dialog.cancel();
                            // Nothing is saved on No, so the terms dialog appears again on the
                            // next launch.
                            finish();/*esco dall'app*/
                        }
                    });
            android.app.AlertDialog alert = builder.create();
            alert.show();
        } else {
            // With terms already read, the icon is hidden again whenever the stealth flag is
            // active.
            if (isStealthActive()) {
                //i termini sono stati letti
                // posso settare il profilo
                DialToEnter.hideIcon(this);
            }

        } // fine check termini accettati
    }

    // The buy link is only clickable for non-pro users; for pro users it is made invisible but
    // still takes up its layout space.
    private void checkProVersion() {

        img_pro_version = (TextView) findViewById(R.id.tv_buy_pro_version);

        if (isProVersion()) img_pro_version.setVisibility(View.INVISIBLE);
        else {
            img_pro_version.setVisibility(View.VISIBLE);
            img_pro_version.setOnClickListener(
                    new View.OnClickListener() {
                        public void onClick(View v) {
                            navigate().toPurchaseProVesionActivity();
                        }
                    }
            );
        }
    }

    // When "fast_start" is "ok" the PIN screen is skipped: the main activity is opened and this
    // one finishes at the end of onCreate. An unset value falls back to "no".
    private void checkFast_start() {
        String fast_start = loadDataString("fast_start");

        if (fast_start.equals("not_used")) fast_start = "no";

        if (fast_start.equals("ok")) {
            navigate().toMainActivity_new();
            finish();
        }
    }

    // First of the two icon dialogs; it cannot be cancelled, so Continue is the only way forward,
    // leading to dialog_restart_the_app.
    private void dialog_info_icon() {
        dialog_allertv7 = new android.support.v7.app.AlertDialog.Builder(this);
        dialog_allertv7.setTitle(getString(R.string.dialog_info_icon));

        dialog_allertv7.setCancelable(false);
        // passo il layout custom al dialog
        LayoutInflater inflater = this.getLayoutInflater();
        //noinspection ConstantConditions
        dialog_allertv7.setView(inflater.inflate(R.layout.dialog_info_nascondi_icona, null))
                .setPositiveButton(R.string.continue_text, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog_restart_the_app();
                    }
                });
        alert = dialog_allertv7.create();
        alert.show();
    }

    // Its button runs the final setup in order: hide the icon, seed the sample notes, mark
    // "d_ico_info" as 2 so the info dialogs are not shown again, open the dialer prefilled with
    // 1111, show a hint on Lollipop and later, then finish.
    private void dialog_restart_the_app() {

        dialog_allertv7 = new android.support.v7.app.AlertDialog.Builder(this);
        dialog_allertv7.setTitle(getString(R.string.dialog_restart_app));
        dialog_allertv7.setCancelable(false);
        // passo il layout custom al dialog
        LayoutInflater inflater = this.getLayoutInflater();
        //noinspection ConstantConditions
        dialog_allertv7.setView(inflater.inflate(R.layout.dialog_info_nascondi_icona_2, null))
            .setPositiveButton(R.string.reboot_and_dial, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    // disable the icon
                    SetDisable();
                    // popolo il database
                    // genero le note di esempio
                    popoloDB();
                    saveData("d_ico_info", DIALOG_INFO_ICO_VISUALIZZATO);
                    // ACTION_DIAL only opens the dialer with the number filled in and places no
                    // call; the new-task flag starts it in its own task because this activity
                    // finishes right after.
                    Intent callIntent = new Intent(Intent.ACTION_DIAL);
                    callIntent.setData(Uri.parse("tel:" + Uri.encode("1111")));
                    callIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(callIntent);
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                        String msg = getString(R.string.hint_default_dial_number);
                        popBurntToast(msg);
                    }
                    finish();
                }
            });

        alert = dialog_allertv7.create();
        alert.show();
    }



    /* permessi in runtime (Android 6+) ********************************************************************************************
   **************************************************************************************************************************/
    public boolean checkPermissions() {
        // Lists the missing permissions on Android 6+ and requests the first one through
        // grant_permission, returning false when any is missing. Whether or not permissions are
        // missing, it then either opens the icon info dialog or re-applies stealth, based on
        // "d_ico_info". Each granted result calls it again, so it runs once per permission until
        // the list is empty.
        Log.d("checkPermissions");
        boolean p_2 = true;
        // Read once, before any branch, so both the Android 6+ and older paths decide from the
        // same stored state.
        final int dialogInfoState = loadDataint("d_ico_info");

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {

            listPermissionsNeeded.clear();


            for (String p : permissions) {
                int result = ContextCompat.checkSelfPermission(this, p);
                if (result != PackageManager.PERMISSION_GRANTED) {
                    listPermissionsNeeded.add(p);
                    Log.d("Permission " + p);
                }
            }


            // Only the first missing permission is requested now; the others wait for the next
            // round started from onRequestPermissionsResult.
            if (!listPermissionsNeeded.isEmpty()) {
                grant_permission();
                p_2 = false;
            }

            Log.d("Permissions granted " + p_2);
            // The info dialog needs all permissions granted and a pending state of 1. For example,
            // with everything granted and "d_ico_info" at 1 it opens; with one permission missing
            // it waits for a later round.
            if (p_2 && dialogInfoState == DIALOG_INFO_ICO_NON_VISUALIZZATO) {
                dialog_info_icon();
            } else if (
                    (dialogInfoState == DIALOG_INFO_ICO_VISUALIZZATO || dialogInfoState == -1) &&
                            isStealthActive()) {
                setStealth_Active();
            }


        } else {
            // Build.VERSION.SDK_INT < 23

            if (p_2 && dialogInfoState == DIALOG_INFO_ICO_NON_VISUALIZZATO) {
                dialog_info_icon();
            } else if (
                    (dialogInfoState == DIALOG_INFO_ICO_VISUALIZZATO || dialogInfoState == -1) &&
                            isStealthActive()) {
                setStealth_Active();
            }

        }
        // True on pre-6 devices and when nothing was missing.
        return p_2;
    }

    // richiede solo il primo permesso mancante; gli altri vengono richiesti al ritorno del risultato
    private void grant_permission() {
        // Takes only the head of listPermissionsNeeded. For example, if only storage and contacts
        // are missing the list is [WRITE_EXTERNAL_STORAGE, READ_CONTACTS], so storage is handled
        // now and contacts in a later round; an empty list does nothing.
        String permission_string;
        Log.d("Permission called grant_permission() " + listPermissionsNeeded.size());
        Iterator<String> iterator = listPermissionsNeeded.iterator();
        if (iterator.hasNext()) {
            permission_string = iterator.next();
            if (permission_string.equals(PROCESS_OUTGOING_CALLS)) {
                // The system reports a rationale is needed after an earlier denial, so an
                // explanation dialog is shown first and its Grant button makes the request.
                if (ActivityCompat.shouldShowRequestPermissionRationale(this, PROCESS_OUTGOING_CALLS)) {
                    Log.d("permission PROCESS_OUTGOING_CALLS permesso negato");
                    dialog_permission_outgoingCalls();
                } else {
                    ActivityCompat.requestPermissions(this, new String[]{PROCESS_OUTGOING_CALLS}, REQUEST_PROCESS_OUTGOING_CALLS);
                    Log.d("permission PROCESS_OUTGOING_CALLS prima richiesta");

                }

            }
            else if (permission_string.equals(WRITE_EXTERNAL_STORAGE)) {
                if (ActivityCompat.shouldShowRequestPermissionRationale(this, WRITE_EXTERNAL_STORAGE)) {
                    dialog_permission_write_sd_card();
                    Log.d("permission WRITE_EXTERNAL_STORAGE permesso negato");
                } else {
                    ActivityCompat.requestPermissions(this, new String[]{WRITE_EXTERNAL_STORAGE}, REQUEST_WRITE_STORAGE);
                    Log.d("permission WRITE_EXTERNAL_STORAGE prima richiesta");
                }

            }
            else if (permission_string.equals(GET_ACCOUNTS)) {

                if (ActivityCompat.shouldShowRequestPermissionRationale(this, GET_ACCOUNTS)) {
                    Log.d("permission GET_ACCOUNTS permesso negato");
                    // GET_ACCOUNTS and READ_CONTACTS share one explanation dialog, which takes the
                    // permission and request code to use.
                    dialog_permission_get_account(GET_ACCOUNTS, REQUEST_GET_ACCOUNTS);
                } else {
                    ActivityCompat.requestPermissions(this, new String[]{GET_ACCOUNTS}, REQUEST_GET_ACCOUNTS);
                    Log.d("permission GET_ACCOUNTS prima richiesta");
                }
            }  else if (permission_string.equals(READ_CONTACTS)) {
               if (ActivityCompat.shouldShowRequestPermissionRationale(this,READ_CONTACTS)) {
                    Log.d("permission READ_CONTACTS permesso negato");
                    dialog_permission_get_account(READ_CONTACTS, REQUEST_READ_CONTACTS);
                } else {
                    ActivityCompat.requestPermissions(this, new String[]{READ_CONTACTS}, REQUEST_READ_CONTACTS);
                    Log.d("permission READ_CONTACTS prima richiesta");
                }
            }
        }

    }



    // Each request asks for one permission, so only grantResults[0] is checked. A grant calls
    // checkPermissions to move on to the next missing permission; a denial or an empty result
    // reopens that permission's explanation dialog, so the flow does not advance until it is
    // granted.
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case REQUEST_WRITE_STORAGE: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    checkPermissions();
                    Log.d("permission Write sd card ok !");
                } else {
                    Log.d("permission Write sd card no !");
                    dialog_permission_write_sd_card();
                }

                break;
            }
            case REQUEST_PROCESS_OUTGOING_CALLS: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Log.d("permission outgoing_calls ok !");
                    checkPermissions();
                } else {
                    Log.d("permission outgoing_calls no !");
                    dialog_permission_outgoingCalls();

                }

                break;
            }
            case REQUEST_GET_ACCOUNTS: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Log.d("permission GET_ACCOUNTS ok !");
                    checkPermissions();
                } else {
                    Log.d("permission GET_ACCOUNTS no !");
                    dialog_permission_get_account(GET_ACCOUNTS, REQUEST_GET_ACCOUNTS);

                }

                break;
            }
            case REQUEST_READ_CONTACTS: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Log.d("permission READ_CONTACTS ok !");
                    checkPermissions();
                } else {
                    Log.d("permission READ_CONTACTS no !");
                    dialog_permission_get_account(READ_CONTACTS, REQUEST_READ_CONTACTS);

                }

                break;
            }
        }


    }

    // Explains the outgoing-call permission in a dialog that cannot be cancelled; Grant sends the
    // request again under REQUEST_PROCESS_OUTGOING_CALLS.
    private void dialog_permission_outgoingCalls() {

        dialog_allertv7 = new android.support.v7.app.AlertDialog.Builder(this);
        dialog_allertv7.setTitle(getString(R.string.permission_outgoingcalls_title_dialog));
        dialog_allertv7.setIcon(R.drawable.ic_security_scudo_black_48dp);
        dialog_allertv7.setCancelable(false);
        // passo il layout custom al dialog
        LayoutInflater inflater = this.getLayoutInflater();
        //noinspection ConstantConditions
        dialog_allertv7.setView(inflater.inflate(R.layout.dialog_grant_permission_outgoingcalls, null))
                .setPositiveButton(getString(R.string.grant), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        ActivityCompat.requestPermissions(pin.this, new String[]{PROCESS_OUTGOING_CALLS}, REQUEST_PROCESS_OUTGOING_CALLS);
                        Log.d("permission PROCESS_OUTGOING_CALLS dialog richiesta");
                        // Clearing the static alert after dismissing keeps onResume from
                        // re-showing this dialog when the permission prompt returns focus.
                        if (alert != null && alert.isShowing()) {
                            alert.dismiss();
                            alert = null;
                        }
                    }
                });
        alert = dialog_allertv7.create();
        alert.show();
    }


    // Shared explanation dialog for GET_ACCOUNTS and READ_CONTACTS; the final parameters let the
    // Grant listener request whichever permission and code it was built with.
    private void dialog_permission_get_account(final String permesso, final int codice) {

        dialog_allertv7 = new android.support.v7.app.AlertDialog.Builder(this);
        dialog_allertv7.setTitle(getString(R.string.permission_get_account_title_dialog));
        dialog_allertv7.setIcon(R.drawable.ic_security_scudo_black_48dp);
        dialog_allertv7.setCancelable(false);
        // passo il layout custom al dialog
        LayoutInflater inflater = this.getLayoutInflater();
        //noinspection ConstantConditions
        dialog_allertv7.setView(inflater.inflate(R.layout.dialog_grant_permission_get_contact, null))
                .setPositiveButton(getString(R.string.grant), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        ActivityCompat.requestPermissions(pin.this, new String[]{permesso}, codice);
                        Log.d("permission " + permesso + " dialog richiesta");
                        if (alert != null && alert.isShowing()) {
                            alert.dismiss();
                            alert = null;
                        }
                    }
                });
        alert = dialog_allertv7.create();
        alert.show();
    }

    // Same pattern as the other explanation dialogs, for WRITE_EXTERNAL_STORAGE under
    // REQUEST_WRITE_STORAGE.
    private void dialog_permission_write_sd_card() {

        dialog_allertv7 = new android.support.v7.app.AlertDialog.Builder(this);
        dialog_allertv7.setTitle(getString(R.string.permission_sd_card_title_dialog));
        dialog_allertv7.setIcon(R.drawable.ic_security_scudo_black_48dp);
        dialog_allertv7.setCancelable(false);

        // passo il layout custom al dialog
        LayoutInflater inflater = this.getLayoutInflater();
        //noinspection ConstantConditions
        dialog_allertv7.setView(inflater.inflate(R.layout.dialog_grant_permission_sd_card, null))
                .setPositiveButton(getString(R.string.grant), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        ActivityCompat.requestPermissions(pin.this, new String[]{WRITE_EXTERNAL_STORAGE}, REQUEST_WRITE_STORAGE);
                        Log.d("permission WRITE_EXTERNAL_STORAGE dialog richiesta");
                        if (alert != null && alert.isShowing()) {
                            alert.dismiss();
                            alert = null;
                        }
                    }
                });
        alert = dialog_allertv7.create();
        alert.show();
    }

    // First permission dialog after the terms are accepted on Android 6+; Grant dismisses and
    // clears it before checkPermissions starts the request loop.
    private void dialog_permissions() {
        dialog_allertv7 = new android.support.v7.app.AlertDialog.Builder(this);
        dialog_allertv7.setTitle(getString(R.string.android_permission_security));
        dialog_allertv7.setIcon(R.drawable.ic_security_scudo_black_48dp);

        dialog_allertv7.setCancelable(false);
        // passo il layout custom al dialog
        LayoutInflater inflater = this.getLayoutInflater();
        //noinspection ConstantConditions
        dialog_allertv7.setView(inflater.inflate(R.layout.dialog_grant_permissions, null))
                .setPositiveButton(getString(R.string.grant), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        Log.d("permission dialog permission");
                        if (alert != null && alert.isShowing()) {
                            alert.dismiss();
                            alert = null;
                        }

                        // Called after the dismiss so a dialog opened by checkPermissions becomes
                        // the new tracked alert and is not cleared here.
                        checkPermissions();
                    }
                });
        alert = dialog_allertv7.create();
        alert.show();
    }

    /**
     * Copia il contenuto dello stream in nello stream out
     */

    private void copyFile(InputStream in, OutputStream out) throws IOException {
        // Copies in chunks of up to 1024 bytes until read() returns -1, writing only the bytes
        // actually read each time; neither stream is closed here, so the caller keeps ownership of
        // both.
        byte[] buffer = new byte[1024];
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }

    }
  }
