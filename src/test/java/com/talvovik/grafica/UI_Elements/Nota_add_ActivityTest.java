/*
 * Robolectric tests for Nota_add_Activity, the screen that creates a note. The Note_prova helpers
 * (statically imported) prepare the environment before each test and close it afterwards. The
 * tests save notes from the menu, set and delete a cover from the camera, add gallery images, hit
 * the free version's image limit, and survive rotation and process death. Results are read from
 * Nota_add_Activity's static fields (codice_nota, idNota, nome_file_copertina), from the database
 * row returned by riga, and from the encrypted files under .systems/l/<codice_nota>, whose
 * thumbnails sit in a th subfolder and are decrypted with crypto(). Background tasks are awaited
 * by polling with aspetta.
 */
package com.talvovik.grafica.UI_Elements;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.ImageView;

import com.talvovik.hidefile.Hide_img_note;
import com.talvovik.secretdiary.free.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import apps.util.MenageAccount;
import apps.util.sharedPreference_custom;

import static com.talvovik.grafica.UI_Elements.Note_prova.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class Nota_add_ActivityTest {

    @Before
    public void prepara() throws Exception {
        Note_prova.prepara();
    }

    @After
    public void fine() {
        chiudi();
    }

    // as the main screen's add button starts it
    private Nota_add_Activity apri() {
        return Note_prova.apri(Nota_add_Activity.class, new Intent(ctx(), Nota_add_Activity.class));
    }

    private List<String> backup() throws Exception {
        // Each saved note adds one encrypted line to this backup file: the count goes 1, then 2.
        return Files.readAllLines(sd(".systems/.b/androidreams").toPath());
    }

    @Test
    public void salva_laRigaEIlBackup_corpoVuotoDiventaNota() throws Exception {
        Nota_add_Activity a = apri();
        ((EditText) a.findViewById(R.id.nota_detail_titolo_edit_text)).setText("Bank");
        ((EditText) a.findViewById(R.id.nota_detail_corpo)).setText(" pin 1234 ");
        menu(a, R.id.item_add_note);
        assertTrue(ShadowToast.showedToast("Note saved"));
        assertTrue(a.isFinishing());
        String codice = Nota_add_Activity.codice_nota;
        // codice_nota fills both date columns, and "0" in the last column means no cover.
        assertArrayEquals(new String[] {"&az&Bank&az&pin 1234&az&", codice, codice, "0"}, riga(Nota_add_Activity.idNota));
        // The backup is written in the background, so the test polls until the file exists and has
        // one line.
        aspetta(() -> sd(".systems/.b/androidreams").exists() && backup().size() == 1);
        assertTrue(crypto().dencrypt_String(backup().get(0)).contains("&az&Bank&az&pin 1234&az&"));

        chiudi();
        // A second, fresh screen. Its empty body is saved as "Note".
        a = apri();
        ((EditText) a.findViewById(R.id.nota_detail_titolo_edit_text)).setText("Trip");
        menu(a, R.id.item_add_note);
        assertEquals("&az&Trip&az&Note&az&", riga(Nota_add_Activity.idNota)[0]);
        aspetta(() -> backup().size() == 2);
    }

    @Test
    public void copertinaDallaFotocamera_poiCancellata() throws Exception {
        final Nota_add_Activity a = apri();
        a.findViewById(R.id.fab_add_image).performClick();
        idle();
        scegli(R.string.menu_item_take_photo);
        byte[] foto = scatta(a, 0, Color.RED);
        // The cover name stays "0" until the photo has been encrypted and saved.
        aspetta(() -> !"0".equals(Nota_add_Activity.nome_file_copertina));

        String nome = Nota_add_Activity.nome_file_copertina;
        File cartella = sd(".systems/l/" + Nota_add_Activity.codice_nota);
        File cifrato = new File(cartella, nome), miniatura = new File(cartella, "th/" + nome);
        // The stored bytes differ from the photo but decrypt back to it exactly.
        assertFalse(Arrays.equals(foto, leggi(cifrato)));
        assertArrayEquals(foto, decripta(cifrato));
        assertTrue(nome.startsWith("&azm&6&azm&"));   // the photo's orientation, kept in the name
        // The prefix "&azm&6&azm&" is 5 + 1 + 5 = 11 characters. What follows it is the encrypted
        // original name, shaped like IMG_<digits>.jpg.
        assertTrue(crypto().dencrypt_String(nome.substring(11)).matches("IMG_\\d+\\.jpg"));
        byte[] th = decripta(miniatura);
        // The thumbnail is stored 40 px wide; the cover preview shown below is 30 px tall.
        assertEquals(40, BitmapFactory.decodeByteArray(th, 0, th.length).getWidth());
        // No plaintext copy is left in .systems/.a once the photo is saved.
        assertEquals(0, sd(".systems/.a").list().length);
        assertEquals(nome, riga(Nota_add_Activity.idNota)[3]);
        ImageView copertina = a.findViewById(R.id.image);
        assertEquals(30, ((BitmapDrawable) copertina.getDrawable()).getBitmap().getHeight());

        a.findViewById(R.id.fab_add_image).performClick();
        idle();
        scegli(R.string.menu_item_delete_photo);
        // Confirms the deletion. The files, the database column and the preview bitmap are all
        // cleared.
        dialogo().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(ShadowToast.showedToast("Deleted"));
        assertFalse(cifrato.exists() || miniatura.exists());
        assertEquals("0", riga(Nota_add_Activity.idNota)[3]);
        assertNull(((BitmapDrawable) copertina.getDrawable()).getBitmap());
    }

    @Test
    public void immaginiDallaGalleria_finoAlLimiteDellaVersioneFree() throws Exception {
        final Nota_add_Activity a = apri();
        final RecyclerView griglia = a.findViewById(R.id.my_recycler_view);
        // The grid starts with a single item, and tapping it opens the add-image menu.
        assertEquals(1, griglia.getAdapter().getItemCount());
        griglia.findViewHolderForAdapterPosition(0).itemView.performClick();
        idle();
        scegli(R.string.menu_item_choose_from_library);
        File spiaggia = sd("DCIM/beach.jpg");
        byte[] foto = jpeg(spiaggia, Color.GREEN, 0);
        scegliDaGalleria(a, 3, android.net.Uri.fromFile(spiaggia));
        // Picks the option that also removes the original picture, which is why beach.jpg no
        // longer exists afterwards.
        dialogo().getListView().performItemClick(null, 1, 1);   // remove it from the gallery
        dialogo().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        aspetta(() -> griglia.getAdapter().getItemCount() == 2);

        assertFalse(spiaggia.exists());
        File cartella = sd(".systems/l/" + Nota_add_Activity.codice_nota);
        String nome = new File(cartella, "th").list()[0];
        // The orientation prefix, "&azm&" digits "&azm&", is stripped before the name is
        // decrypted.
        assertEquals("beach.jpg", crypto().dencrypt_String(nome.replaceAll("^&azm&\\d+&azm&", "")));
        assertArrayEquals(foto, decripta(new File(cartella, nome)));
        // Gallery images do not set a cover: the row keeps an empty title, the body "Note" and
        // cover "0".
        assertArrayEquals(new String[] {"&az&&az&Note&az&", Nota_add_Activity.codice_nota, Nota_add_Activity.codice_nota, "0"},
                riga(Nota_add_Activity.idNota));

        // five images in the note: the free version stops here
        for (int i = 2; i <= 5; i++) assertTrue(new File(cartella, "x" + i).createNewFile());
        griglia.findViewHolderForAdapterPosition(0).itemView.performClick();
        idle();
        // At the limit, the picker is not started: there is a toast and a "Pro version" dialog
        // instead.
        assertTrue(ShadowToast.showedToast("You have reached the limit of the free version"));
        assertEquals("Pro version", shadowOf(dialogoApp()).getTitle());
        assertNull(shadowOf(a).getNextStartedActivityForResult());

        // With the purchase saved, the same tap opens the menu again and a second image is added.
        new sharedPreference_custom(a).saveDataProVersionPurchased("ok");
        griglia.findViewHolderForAdapterPosition(0).itemView.performClick();
        idle();
        scegli(R.string.menu_item_take_photo);
        scatta(a, 2, Color.BLUE);
        // its task done, so that no running task carries into the next test's screen
        aspetta(() -> new File(cartella, "th").list().length == 2 && !ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void immagineGiaNascosta_restaNellaNota() throws Exception {
        // The key passed to Hide_img_note is the account from MenageAccount with "a" appended.
        String chiave = new MenageAccount(ctx()).getAccount() + "a";
        // The hidden copy in note folder 77 is named with the encrypted form of "beach.jpg".
        File copia = new File(sd(".systems/l/77"), crypto().encrypt_String("beach.jpg"));
        // the same gallery picture (one with no file path) added twice to a note
        for (int i = 0; i < 2; i++) esegui(new Hide_img_note(ctx(), "77", "beach.jpg", Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888), null, chiave, false));
        // Adding the same picture a second time leaves the existing copy in place.
        assertTrue(copia.exists());
        // a picked file that is no longer there: nothing is hidden and the note keeps its images
        esegui(new Hide_img_note(ctx(), "77", sd("DCIM/gone.jpg"), null, chiave, true, false));
        assertTrue(copia.exists());
    }

    private static void esegui(Hide_img_note t) throws Exception {
        // Runs the task for real, then polls until its status becomes FINISHED.
        t.execute();
        aspetta(() -> t.getStatus() == AsyncTask.Status.FINISHED);
    }

    @Test
    public void ruota_conIlMenuDellaFotoAperto() throws Exception {
        apri().findViewById(R.id.fab_add_image).performClick();
        idle();
        // Rotates while the photo menu dialog is open.
        ruota();
        idle();
        nessunDialogoSuSchermoChiuso();
    }

    @Test
    public void copertinaDopoIlPermesso_poiDopoLaMorteDelProcesso() throws Exception {
        Nota_add_Activity a = apri();
        permesso(a, R.string.menu_item_take_photo);
        scatta(a, 0, Color.RED);   // the cover's camera, not the gallery's
        aspetta(() -> !"0".equals(Nota_add_Activity.nome_file_copertina) && !ShadowDialog.getLatestDialog().isShowing());
        final long id = Nota_add_Activity.idNota;
        final String prima = Nota_add_Activity.nome_file_copertina;
        assertEquals(prima, riga(id)[3]);

        // a new cover photo: the process dies while the camera is in front
        a.findViewById(R.id.fab_add_image).performClick();
        idle();
        scegli(R.string.menu_item_take_photo);
        // Kept before the process dies; its request code and EXTRA_OUTPUT path are used by the new
        // instance.
        ShadowActivity.IntentForResult camera = shadowOf(a).getNextStartedActivityForResult();
        // The lambda resets the static fields to what a new process would start with, so the
        // recreated screen cannot rely on them.
        a = rinasce(Nota_add_Activity.class, () -> {
            Nota_add_Activity.file_image_nota = null;
            Nota_add_Activity.idNota = -1L;
            Nota_add_Activity.MENU_ITEM_TAKE_PHOTO = "Take Photo";
        });
        // Writes a JPEG to the EXTRA_OUTPUT path, as the camera app would, before the result is
        // delivered.
        jpeg(new File(((Uri) camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()), Color.BLUE, 0);
        // The result is delivered to the new instance with the original request code.
        a.onActivityResult(camera.requestCode, Activity.RESULT_OK, new Intent());
        aspetta(() -> !prima.equals(Nota_add_Activity.nome_file_copertina) && !ShadowDialog.getLatestDialog().isShowing());
        assertEquals(id, (long) Nota_add_Activity.idNota);   // the same row, no second one
        assertEquals(Nota_add_Activity.nome_file_copertina, riga(id)[3]);
        a.findViewById(R.id.fab_add_image).performClick();
        idle();
        scegli(R.string.menu_item_take_photo);
        // After the restore, the camera can still be started from the menu.
        assertNotNull(shadowOf(a).getNextStartedActivityForResult());

        // five images in the note: the free version stops here, after the permission too
        for (int i = 1; i <= 3; i++) assertTrue(sd(".systems/l/" + Nota_add_Activity.codice_nota + "/x" + i).createNewFile());
        // After the permission path too, the limit leads to the "Pro version" dialog and no picker
        // is started.
        permesso(a, R.string.menu_item_choose_from_library);
        assertEquals("Pro version", shadowOf(dialogoApp()).getTitle());
        assertNull(shadowOf(a).getNextStartedActivityForResult());
    }
}
