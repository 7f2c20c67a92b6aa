/*
 * Robolectric tests for the full-screen pager of a note's hidden images. Before each test, three
 * JPEGs of distinct colours are written under DCIM and hidden under a fixed code, and a note is
 * stored with the first image as its cover. The note's edit screen is then opened, and a click on
 * the first tile of its grid, which shows two tiles, gives the intent that opens
 * FullScreenViewActivity. Tests find pages by their decrypted label and work out each image's
 * position through chiaro, so they do not depend on the order of the pages. After each test,
 * chiudi runs.
 */
package com.talvovik.grafica.UI_Elements;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.talvovik.hidefile.Option;
import com.talvovik.secretdiary.free.R;
import com.talvovik.service.Countdown_service;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

import apps.util.sharedPreference_custom;
import utility_bitmap.ImageCache;

import static com.talvovik.grafica.UI_Elements.Note_prova.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FullScreenViewActivityTest {

    /**
     * The code under which the images are hidden. The hidden copies are looked up under
     * .systems/l/ followed by this code.
     */
    private static final String CODICE = "1500000000000";
    /**
     * The plain JPEG bytes for each name, compared later with decrypted cache entries and with
     * restored files.
     */
    private final Map<String, byte[]> foto = new HashMap<>();
    private long id;
    private FullScreenViewActivity fs;
    private FullScreenImageAdapter pagine;

    // a note with a red cover and two images, opened full screen from the first tile of its grid
    @Before
    public void prepara() throws Exception {
        Note_prova.prepara();
        int[] colori = {Color.RED, Color.GREEN, Color.BLUE};
        String[] nomi = {"red.jpg", "a.jpg", "b.jpg"};
        String[] cifrati = new String[3];
        for (int i = 0; i < 3; i++) {
            foto.put(nomi[i], jpeg(sd("DCIM/" + nomi[i]), colori[i], i == 1 ? 6 : 0));
            // Hides each JPEG and keeps the stored name that nascondi returns. Only cifrati[0],
            // the red image, is used, as the cover in the note row.
            cifrati[i] = nascondi(CODICE, sd("DCIM/" + nomi[i]));
        }
        // Keeps the row id so riga(id) can read the cover column back after "Set as cover".
        id = inserisci("&az&Bank&az&pin 1234&az&", CODICE, cifrati[0]);
        Nota_update_Activity nota = apri(Nota_update_Activity.class, new Intent(ctx(), Nota_update_Activity.class)
                .putExtra(Nota_update_Activity.EXTRA_ID_NOTA, id));
        RecyclerView griglia = nota.findViewById(R.id.my_recycler_view);
        assertEquals(2, griglia.getAdapter().getItemCount());
        griglia.findViewHolderForAdapterPosition(0).itemView.performClick();
        // The full-screen activity is built from the intent that the tile click started, so it
        // receives whatever the edit screen put on that intent.
        fs = apri(FullScreenViewActivity.class, shadowOf(nota).getNextStartedActivity());
        pagine = (FullScreenImageAdapter) fs.viewPager.getAdapter();
    }

    @After
    public void fine() {
        chiudi();
    }

    private static String chiaro(Option o) {
        // Decrypts the option's stored file name into the plain name that each page shows as its
        // label.
        return crypto().dencrypt_String(o.get_name_file_without_orientation_metada());
    }

    // the page that shows the image named nome
    private View pagina(String nome) {
        // Searches only the pages the pager currently has attached. A name with no attached page
        // ends in an AssertionError rather than null.
        ViewGroup pager = fs.viewPager;
        for (int i = 0; i < pager.getChildCount(); i++) {
            TextView etichetta = pager.getChildAt(i).findViewById(R.id.textView_fullScreen);
            if (nome.equals(etichetta.getText().toString())) return pager.getChildAt(i);
        }
        throw new AssertionError("no page " + nome);
    }

    private void clic(String nome, int bottone) {
        pagina(nome).findViewById(bottone).performClick();
        idle();
    }

    private void animazione() {
        // Moves the clock forward one second so the work that follows a delete or restore has run
        // before the page count is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void sfoglia_decifrate_poiCopertinaECancella() throws Exception {
        assertEquals(2, pagine.getCount());
        // Visits page 1 and then page 0. Each page must load a decoded bitmap and toggle its
        // button bar on two taps. Its disk-cache entry, named from hashKeyForDisk of the encrypted
        // file's path, must hold the original plain bytes.
        for (int i = 1; i >= 0; i--) {
            fs.viewPager.setCurrentItem(i);
            idle();
            final Option o = pagine.optionList.get(i);
            final ImageView img = pagina(chiaro(o)).findViewById(R.id.imgDisplay);
            aspetta(() -> img.getDrawable() instanceof BitmapDrawable);
            View bottoni = pagina(chiaro(o)).findViewById(R.id.rl1);
            img.performClick();   // a tap hides the buttons, another shows them
            assertEquals(View.INVISIBLE, bottoni.getVisibility());
            img.performClick();
            assertEquals(View.VISIBLE, bottoni.getVisibility());
            String cifrata = sd(".systems/l/" + CODICE + "/" + o.getName()).getPath();
            assertArrayEquals(foto.get(chiaro(o)), leggi(new File(fs.getCacheDir(), "images/" + ImageCache.hashKeyForDisk(cifrata) + ".0")));
        }

        // Finds b.jpg's stored name: if option 0 decrypts to b.jpg it is option 0, otherwise
        // option 1.
        String b = pagine.optionList.get(chiaro(pagine.optionList.get(0)).equals("b.jpg") ? 0 : 1).getName();
        clic("b.jpg", R.id.btn_set_copertina);
        // The fourth column of the note row holds the cover, which must now be b.jpg's stored
        // name.
        assertEquals(b, riga(id)[3]);
        assertTrue(ShadowToast.showedToast("Set as cover photo"));

        // a.jpg is whichever option is not b.jpg.
        String a = pagine.optionList.get(b.equals(pagine.optionList.get(0).getName()) ? 1 : 0).getName();
        clic("a.jpg", R.id.btnDelete);
        AlertDialog conferma = dialogoApp();
        assertEquals("Delete it? This cannot be undone.", shadowOf(conferma).getMessage().toString());
        conferma.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // Both the hidden file and its copy under th/ must be gone after the confirmed delete.
        assertFalse(sd(".systems/l/" + CODICE + "/" + a).exists() || sd(".systems/l/" + CODICE + "/th/" + a).exists());
        assertTrue(ShadowToast.showedToast("Deleted"));
        animazione();
        assertEquals(1, pagine.getCount());
        assertEquals(b, pagine.optionList.get(0).getName());
    }

    @Test
    public void ripristina_poiCondivideSoloPro() throws Exception {
        // a.jpg's stored name is found the same way, so the test can check afterwards that its
        // hidden copies are removed.
        String a = pagine.optionList.get(chiaro(pagine.optionList.get(0)).equals("a.jpg") ? 0 : 1).getName();
        clic("a.jpg", R.id.btnHideRecovery);
        aspetta(() -> ShadowToast.showedToast("Photo restored"));
        // Restoring writes the original bytes to note_img/a.jpg and deletes both hidden copies.
        // The dialog that follows ends with the note_img path.
        assertArrayEquals(foto.get("a.jpg"), leggi(sd("note_img/a.jpg")));
        assertFalse(sd(".systems/l/" + CODICE + "/" + a).exists() || sd(".systems/l/" + CODICE + "/th/" + a).exists());
        AlertDialog percorso = dialogoApp();
        assertTrue(shadowOf(percorso).getMessage().toString().endsWith(sd("note_img").getPath()));
        percorso.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        // The negative button of the path dialog stores "ok" under pst_button.
        assertEquals("ok", new sharedPreference_custom(ctx()).loadDataString("pst_button"));
        animazione();
        assertEquals(1, pagine.getCount());

        clic("b.jpg", R.id.btnShare);
        // A free user gets the "Pro version" dialog and no share intent is started. After the pro
        // flag is saved, the same button shares.
        assertEquals("Pro version", shadowOf(dialogoApp()).getTitle());
        assertNull(shadowOf(fs).getNextStartedActivity());

        new sharedPreference_custom(ctx()).saveDataProVersionPurchased("ok");
        clic("b.jpg", R.id.btnShare);
        aspetta(() -> shadowOf(fs).peekNextStartedActivity() != null);
        // The started intent is a chooser, and the send intent is carried inside it as
        // EXTRA_INTENT. Its stream points to a decrypted copy under .systems/.a holding the
        // original bytes.
        Intent invio = shadowOf(fs).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        Uri condivisa = invio.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals(sd(".systems/.a/b.jpg").getPath(), condivisa.getPath());
        assertArrayEquals(foto.get("b.jpg"), leggi(new File(condivisa.getPath())));

        // the decrypted copies are wiped a minute after the share
        assertEquals(Countdown_service.class.getName(), shadowOf(ctx()).getNextStartedService().getComponent().getClassName());
        // Sharing also starts Countdown_service. Running that service and moving the clock forward
        // 61 seconds, just past one minute, must leave .systems/.a empty.
        Robolectric.buildService(Countdown_service.class).create().startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertEquals(0, sd(".systems/.a").list().length);
    }

    @Test
    public void ruota_conIlPercorsoDellaFotoRipristinataAperto() throws Exception {
        clic("a.jpg", R.id.btnHideRecovery);
        aspetta(() -> ShadowToast.showedToast("Photo restored"));
        // The restore leaves the path dialog showing, so the rotation below happens while the
        // dialog is open.
        assertTrue(dialogoApp().isShowing());
        ruota();
        idle();
        nessunDialogoSuSchermoChiuso();
    }
}
