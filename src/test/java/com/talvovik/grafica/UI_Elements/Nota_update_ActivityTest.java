/*
 * Robolectric tests of the note detail screen, covering reading a note and then editing and saving
 * it, deleting it, sharing it, setting a cover from the gallery, rotating with a confirmation
 * open, and taking a cover photo after a permission request and a process death. Each test starts
 * from the state that Note_prova.prepara builds: a fresh SD card, the storage permission, free
 * space and the media provider. fine closes every activity that apri started. Notes are written
 * straight into the app's database through inserisci, and then the screen is opened by id, the
 * same way a row of the notes list opens it.
 */
package com.talvovik.grafica.UI_Elements;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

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
import java.util.Date;

import utility_bitmap.ImageCache;

import static com.talvovik.grafica.UI_Elements.Note_prova.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class Nota_update_ActivityTest {

    /**
     * The note code is also read as the note's time in milliseconds (the date check below) and
     * names its folder under .systems/l/.
     */
    private static final String CODICE = "1500000000000";
    /**
     * The exact bytes of the red JPEG as written, compared with the decrypted, cached and shared
     * copies.
     */
    private byte[] rossa;
    /**
     * The name that the app's hide task gave red.jpg inside the note's folder; it is stored as the
     * note's cover.
     */
    private String copertina;

    @Before
    public void prepara() throws Exception {
        Note_prova.prepara();
        rossa = jpeg(sd("DCIM/red.jpg"), Color.RED, 0);
        copertina = nascondi(CODICE, sd("DCIM/red.jpg"));
    }

    @After
    public void fine() {
        chiudi();
    }

    // as a row of the notes list starts it
    private Nota_update_Activity apri(long id) {
        // Registers the controller with Note_prova, so fine destroys this activity after the test.
        return Note_prova.apri(Nota_update_Activity.class, new Intent(ctx(), Nota_update_Activity.class)
                .putExtra(Nota_update_Activity.EXTRA_ID_NOTA, id));
    }

    /**
     * Gives null for a view that is not VISIBLE, so a test can tell whether the read-only text or
     * the edit field is showing.
     */
    private static String testo(Nota_update_Activity a, int id) {
        View v = a.findViewById(id);
        return v.getVisibility() == View.VISIBLE ? ((TextView) v).getText().toString() : null;
    }

    /**
     * Gives null when the view has no drawable or one that is not a BitmapDrawable.
     */
    private static Bitmap immagine(ImageView v) {
        Drawable d = v.getDrawable();
        return d instanceof BitmapDrawable ? ((BitmapDrawable) d).getBitmap() : null;
    }

    @Test
    public void leggeLaNota_poiLaModificaESalva() throws Exception {
        // The stored text yields the title "Bank" and the body "pin 1234", as the next asserts
        // show.
        long id = inserisci("&az&Bank&az&pin 1234&az&", CODICE, copertina);
        final Nota_update_Activity a = apri(id);
        assertEquals("Bank", testo(a, R.id.nota_detail_titolo));
        assertEquals("pin 1234", testo(a, R.id.nota_detail_corpo_text_view));
        assertNull(testo(a, R.id.nota_detail_corpo));
        // The date line starts with the locale's short date of CODICE.
        assertTrue(testo(a, R.id.nota_detail_data).startsWith(DateFormat.getDateFormat(a).format(new Date(Long.parseLong(CODICE)))));
        final ImageView cover = a.findViewById(R.id.image);
        // The cover is decoded off the main thread, so the test polls until a bitmap is set.
        aspetta(() -> immagine(cover) != null);
        // the fetcher decodes the decrypted photo from its disk cache
        String cifrata = sd(".systems/l/" + CODICE + "/" + copertina).getPath();
        // The cache entry is keyed on the hash of the encrypted file's path, and its content must
        // equal the plain JPEG bytes.
        assertArrayEquals(rossa, leggi(new File(a.getCacheDir(), "thumbs/" + ImageCache.hashKeyForDisk(cifrata) + ".0")));

        // The pen button switches to edit mode, with the title in an edit field and the add-image
        // button shown.
        a.findViewById(R.id.fab_penna).performClick();
        idle();
        assertEquals("Bank", testo(a, R.id.nota_detail_titolo_edit_text));
        assertEquals(View.VISIBLE, a.findViewById(R.id.fab_add_image).getVisibility());
        ((EditText) a.findViewById(R.id.nota_detail_corpo)).setText("pin 9999");
        // Saving writes the new text to the row and turns the screen back to read mode.
        menu(a, R.id.item_update_note);
        assertTrue(ShadowToast.showedToast("Note updated"));
        assertEquals("&az&Bank&az&pin 9999&az&", riga(id)[0]);
        assertEquals("pin 9999", testo(a, R.id.nota_detail_corpo_text_view));
        assertNull(testo(a, R.id.nota_detail_corpo));
        // Saving also makes this file appear, possibly from background work, so it is polled for.
        aspetta(() -> sd(".systems/.b/androidreams").exists());
    }

    @Test
    public void cancellaLaNota_ancheSenzaCopertina() throws Exception {
        jpeg(sd("DCIM/green.jpg"), Color.GREEN, 0);
        // Runs once with a real cover and once with "0", the cover value of a note that has none.
        for (String cop : new String[] {copertina, "0"}) {
            // Hides a photo again on each pass, so the note's folder exists before the delete; the
            // delete is expected to remove the whole folder.
            nascondi(CODICE, sd("DCIM/green.jpg"));
            long id = inserisci("&az&Bank&az&pin 1234&az&", CODICE, cop);
            Nota_update_Activity a = apri(id);
            menu(a, R.id.item_delete_nota_singola);
            assertEquals("Delete it? This cannot be undone.", ((TextView) dialogo().findViewById(android.R.id.message)).getText().toString());
            dialogo().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            idle();
            assertTrue(ShadowToast.showedToast("Deleted"));
            assertNull(riga(id));
            assertFalse(sd(".systems/l/" + CODICE).exists());
            assertTrue(a.isFinishing());
        }
    }

    @Test
    public void condivide_testoEFotoDiCopertina_oSoloIlTesto() throws Exception {
        Nota_update_Activity a = apri(inserisci("&az&Bank&az&pin 1234&az&", CODICE, copertina));
        menu(a, R.id.item_share_nota_singola);
        // The share chooser is started asynchronously when there is a photo to decrypt.
        aspetta(() -> shadowOf(ctx()).peekNextStartedActivity() != null);
        Intent invio = shadowOf(ctx()).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // The text is the title, a colon, two spaces and the body.
        assertEquals("Bank:  pin 1234", invio.getStringExtra(Intent.EXTRA_TEXT));
        Uri foto = invio.getParcelableExtra(Intent.EXTRA_STREAM);
        // The cover is shared as a decrypted copy under .systems/.a, with its plain name.
        assertEquals(sd(".systems/.a/red.jpg").getPath(), foto.getPath());
        assertArrayEquals(rossa, leggi(new File(foto.getPath())));

        a = apri(inserisci("&az&Trip&az&New York&az&", "1600000000000", "0"));
        menu(a, R.id.item_share_nota_singola);
        // Without a cover, the chooser must already be started once the menu call has idled, and
        // only the body is sent.
        invio = shadowOf(ctx()).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("text/plain", invio.getType());
        assertEquals("New York", invio.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void copertinaDallaGalleria_lasciandoLOriginale_poiUnaImmagineSenzaPercorso() throws Exception {
        final Nota_update_Activity a = apri(inserisci("&az&Trip&az&&az&", "1600000000000", "0"));
        a.findViewById(R.id.fab_penna).performClick();
        idle();
        a.findViewById(R.id.fab_add_image).performClick();
        idle();
        // With the edit add-image menu open, the gallery is picked; request code 1 is the cover's
        // gallery request.
        scegli(R.string.menu_item_choose_from_library);
        scegliDaGalleria(a, 1, Uri.fromFile(sd("DCIM/red.jpg")));
        dialogo().getButton(DialogInterface.BUTTON_POSITIVE).performClick();   // leave it in the gallery
        // The static cover name stays "0" until the background hide finishes.
        aspetta(() -> !"0".equals(Nota_update_Activity.nome_file_copertina));
        String nome = Nota_update_Activity.nome_file_copertina;
        assertTrue(sd("DCIM/red.jpg").exists());
        assertArrayEquals(rossa, decripta(sd(".systems/l/1600000000000/" + nome)));
        assertTrue(sd(".systems/l/1600000000000/th/" + nome).exists());
        // Column 3 (campo2) of the row holds the cover's file name.
        assertEquals(nome, riga(Nota_update_Activity.idNota)[3]);
        assertNotNull(immagine((ImageView) a.findViewById(R.id.image)));

        // a picture the gallery gives without a path: only leaving it is offered
        final RecyclerView griglia = a.findViewById(R.id.my_recycler_view);
        // Before the pathless picture is added the grid has one entry; afterwards it must have
        // two.
        assertEquals(1, griglia.getAdapter().getItemCount());
        griglia.findViewHolderForAdapterPosition(0).itemView.performClick();
        idle();
        scegli(R.string.menu_item_choose_from_library);
        Uri senzaPercorso = Uri.parse("content://gallery/7");
        // Lets the content resolver open this URI, so the app can still read the bytes when there
        // is no file path.
        shadowOf(ctx().getContentResolver()).registerInputStream(senzaPercorso, new java.io.ByteArrayInputStream(rossa));
        scegliDaGalleria(a, 3, senzaPercorso);
        assertEquals("This photo can't be removed from the gallery", titolo(dialogo()));
        dialogo().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        aspetta(() -> griglia.getAdapter().getItemCount() == 2);
    }

    @Test
    public void ruota_conLaConfermaAperta() throws Exception {
        // The delete confirmation is left open while the activity is recreated.
        menu(apri(inserisci("&az&Bank&az&pin 1234&az&", CODICE, copertina)), R.id.item_delete_nota_singola);
        ruota();
        idle();
        nessunDialogoSuSchermoChiuso();
    }

    @Test
    public void copertinaDopoIlPermesso_eDopoLaMorteDelProcesso() throws Exception {
        final long id = inserisci("&az&Trip&az&&az&", "1600000000000", "0");
        Nota_update_Activity a = apri(id);
        a.findViewById(R.id.fab_penna).performClick();
        // The permission is denied first, then granted through the result, and the camera must be
        // started only after that.
        permesso(a, R.string.menu_item_take_photo);
        ShadowActivity.IntentForResult camera = shadowOf(a).getNextStartedActivityForResult();
        // Gallery picks here use request codes 1 and 3.
        assertEquals(0, camera.requestCode);   // the cover's camera, not the gallery's

        // the process dies while the camera is in front
        a = rinasce(Nota_update_Activity.class, () -> {
            Nota_update_Activity.file_image_nota = null;
            Nota_update_Activity.MENU_ITEM_TAKE_PHOTO = "Take Photo";
        });
        // Plays the camera by writing a blue JPEG to the output path the intent asked for.
        jpeg(new File(((Uri) camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()), Color.BLUE, 0);
        a.onActivityResult(camera.requestCode, Activity.RESULT_OK, new Intent());
        // Waits for the cover name to be set and for the progress dialog to close.
        aspetta(() -> !"0".equals(Nota_update_Activity.nome_file_copertina) && !ShadowDialog.getLatestDialog().isShowing());
        assertEquals(Nota_update_Activity.nome_file_copertina, riga(id)[3]);
        a.findViewById(R.id.fab_add_image).performClick();
        idle();
        scegli(R.string.menu_item_take_photo);
        // After the restore, taking a photo again must still start the camera.
        assertNotNull(shadowOf(a).getNextStartedActivityForResult());
    }
}
