/*
 * Robolectric tests for the notes tab (List_note_fragment) inside MainActivity_new. Before each
 * test, primoAvvioEPin runs the first start on the pin screen, which creates three sample notes
 * and seven thumbnail images under .systems/l. Each test then calls entraConPin, which opens the
 * pin screen again and builds the main activity from the intent that screen started. Rows are read
 * by measuring and laying out the RecyclerView by hand, so a view holder exists for every
 * position. Extra notes are written straight through the database class, and the tests check
 * titles, covers, search filtering, opening a note, refresh broadcasts and clearing the thumbnail
 * cache.
 */
package com.talvovik.grafica.UI_Elements;

import android.Manifest;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import apps.util.App_Constant;

import com.talvovik.grafica.MainActivity_new;
import com.talvovik.home.pin;
import com.talvovik.secretdiary.free.R;
import com.talvovik.secretdiary.free.database;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class List_note_fragmentTest {

    /**
     * Titles of the three sample notes in the order the list shows them.
     */
    private static final List<String> ESEMPI = Arrays.asList("My secret vacation in New York", "With my love", "Bank Account");

    private Application app;
    /**
     * The controller is kept so a test can recreate the activity. After that, main has to be read
     * from the controller again.
     */
    private ActivityController<MainActivity_new> controller;
    private MainActivity_new main;

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Counts, recursively, the files whose parent folder is named "th". For example, a note folder
     * holding th/ with three files gives 3. A missing folder or a plain file lists as null and
     * counts 0.
     */
    private static int contaMiniature(File f) {
        int n = 0;
        File[] figli = f.listFiles();
        if (figli != null) {
            for (File c : figli) {
                n += c.isDirectory() ? contaMiniature(c) : (c.getParentFile().getName().equals("th") ? 1 : 0);
            }
        }
        return n;
    }

    /**
     * First start as the app does it (terms, permissions, the two stealth dialogs: the last one
     * seeds the three sample notes and their seven images), then the right PIN.
     */
    @Before
    public void primoAvvioEPin() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // App_Constant keeps the SD card path of the first test; each Robolectric test has its own
        Field istanza = App_Constant.class.getDeclaredField("istanza");
        istanza.setAccessible(true);
        istanza.set(null, null);
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.PROCESS_OUTGOING_CALLS, Manifest.permission.GET_ACCOUNTS, Manifest.permission.READ_CONTACTS);
        // free space on the SD card, which Hide_img_note checks before it writes the sample images
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
        // First start of the pin screen; setup() runs it through create, start and resume.
        Robolectric.buildActivity(pin.class).setup();
        idle();
        // The first dialog is a framework AlertDialog, so it is found through ShadowAlertDialog.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        for (int i = 0; i < 3; i++) {
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            idle();
        }
        File note = new File(Environment.getExternalStorageDirectory(), ".systems/l");
        // The sample images are written in the background. This polls every 100 ms, for at most
        // 100 tries (about 10 s), until all 7 thumbnails exist.
        for (int i = 0; i < 100 && contaMiniature(note) < 7; i++) {
            Thread.sleep(100);
        }
        // Delivers any main-thread callbacks the background work posted before the count is
        // checked.
        idle();
        assertEquals(7, contaMiniature(note));
    }

    private void entraConPin() throws Exception {
        // The first-start dialogs are already done, so this launch goes straight to the PIN
        // screen.
        pin schermo = Robolectric.buildActivity(pin.class).setup().get();
        idle();
        schermo.findViewById(R.id.pin_bottone_ok).performClick();
        // Built from the intent the pin screen started, so the main activity gets the same extras
        // as in the real flow.
        controller = Robolectric.buildActivity(MainActivity_new.class, shadowOf(schermo).getNextStartedActivity()).setup();
        main = controller.get();
        idle();
    }

    /**
     * The notes tab's own views (the encrypted files tab uses the same ids).
     */
    private View scheda() {
        for (android.support.v4.app.Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof List_note_fragment) return f.getView();
        }
        throw new AssertionError("no notes tab");
    }

    private RecyclerView lista() {
        return (RecyclerView) scheda().findViewById(R.id.NoteListView);
    }

    private List<String> titoli() {
        // Applies pending adapter updates first, such as those from a refresh broadcast.
        idle();
        RecyclerView rv = lista();
        // Without a layout, findViewHolderForAdapterPosition returns null for rows that were never
        // bound. 2000 px of height lets every row here be bound.
        rv.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 320, 2000);
        List<String> out = new ArrayList<String>();
        for (int i = 0; i < rv.getAdapter().getItemCount(); i++) {
            View riga = rv.findViewHolderForAdapterPosition(i).itemView;
            out.add(((TextView) riga.findViewById(R.id.riga_nota_titolo)).getText().toString());
        }
        return out;
    }

    private View riga(int position) {
        // Called only for its layout step, so that the holder at position exists.
        titoli();
        return lista().findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * Polls up to 100 times, every 100 ms, and relays out the rows on each pass. With righe = 3 it
     * returns true only once rows 0 to 2 all show a visible cover with a drawable.
     */
    private boolean copertineCaricate(int righe) throws Exception {
        for (int attesa = 0; attesa < 100; attesa++) {
            int caricate = 0;
            for (int i = 0; i < righe; i++) {
                ImageView copertina = (ImageView) riga(i).findViewById(R.id.riga_nota_copertina);
                if (copertina.getVisibility() == View.VISIBLE && copertina.getDrawable() != null) caricate++;
            }
            if (caricate == righe) return true;
            Thread.sleep(100);
        }
        return false;
    }

    private void inserisci(String titolo, String corpo, long data) {
        database db = new database(app);
        db.open();
        // The note text is stored as "&az&title&az&body&az&". Both date columns get the same
        // value, and the last value is "0".
        db.insertNota("&az&" + titolo + "&az&" + corpo + "&az&", String.valueOf(data), String.valueOf(data), "0");
        db.close();
    }

    @Test
    public void listaLeNoteDiEsempioEQuelleDelDatabase() throws Exception {
        // A date of 1000 ms is older than the sample notes, so this note is listed last.
        inserisci("Old shopping list", "milk, bread", 1000L);
        entraConPin();

        List<String> attesi = new ArrayList<String>(ESEMPI);
        attesi.add("Old shopping list");
        assertEquals(attesi, titoli());
        // Only the three sample notes have covers; the inserted note at row 3 hides its cover
        // view.
        assertTrue(copertineCaricate(3));
        View vecchia = riga(3);
        assertEquals(View.GONE, vecchia.findViewById(R.id.riga_nota_copertina).getVisibility());
        assertEquals("milk, bread", ((TextView) vecchia.findViewById(R.id.riga_nota_corpo)).getText().toString());
        assertTrue(((TextView) riga(2).findViewById(R.id.riga_nota_corpo)).getText().toString().startsWith("IBAN: XX29"));
        assertFalse(((TextView) riga(0).findViewById(R.id.riga_nota_data)).getText().toString().isEmpty());
        assertEquals(View.GONE, scheda().findViewById(R.id.no_record_found).getVisibility());
    }

    @Test
    public void laRicercaRestringeEAllargaEBackLaChiude() throws Exception {
        entraConPin();
        Toolbar toolbar = (Toolbar) main.findViewById(R.id.toolbar);
        // Expands the toolbar's search action; its text field is the SearchView's search_src_text.
        toolbar.findViewById(R.id.item_search_nota).performClick();
        idle();
        assertTrue(toolbar.getMenu().findItem(R.id.item_search_nota).isActionViewExpanded());
        EditText testo = (EditText) toolbar.findViewById(R.id.search_src_text);
        View vuoto = scheda().findViewById(R.id.no_record_found);

        // Search also matches the body and ignores case: "iban" finds only Bank Account.
        testo.setText("iban");
        assertEquals(Arrays.asList("Bank Account"), titoli());
        testo.setText("sample note");
        assertEquals(Arrays.asList("My secret vacation in New York", "With my love"), titoli());
        // With no match, the list is empty and no_record_found is shown.
        testo.setText("nothing like this");
        assertEquals(new ArrayList<String>(), titoli());
        assertEquals(View.VISIBLE, vuoto.getVisibility());

        // back closes the search (no exit hint) and the whole list comes back
        ShadowToast.reset();
        main.onBackPressed();
        idle();
        assertFalse(toolbar.getMenu().findItem(R.id.item_search_nota).isActionViewExpanded());
        assertEquals(0, ShadowToast.shownToastCount());
        assertEquals(ESEMPI, titoli());
        assertEquals(View.GONE, vuoto.getVisibility());
        // with nothing to close, back goes on to the exit logic
        main.onBackPressed();
        assertEquals(main.getString(R.string.press_back_again_to_exit), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void unTocco_apreLaNotaGiusta() throws Exception {
        entraConPin();
        database db = new database(app);
        db.open();
        android.database.Cursor c = db.getNOTA_filtrata("With my love", 3);
        assertTrue(c.moveToFirst());
        // Column 0 of the cursor is the note id that the opened screen must receive.
        long id = c.getLong(0);
        c.close();
        db.close();

        // Row 1 is "With my love", the note whose id was just looked up.
        riga(1).performClick();
        Intent aperta = shadowOf(main).getNextStartedActivity();
        assertEquals(Nota_update_Activity.class.getName(), aperta.getComponent().getClassName());
        assertEquals(Long.valueOf(id), aperta.getExtras().get(Nota_update_Activity.EXTRA_ID_NOTA));
    }

    @Test
    public void ilRefreshMostraLaNotaNuova() throws Exception {
        entraConPin();
        // as the note screen sends it (no position), and as the add screen and the imports do (position 0)
        inserisci("Added later", "from the note screen", System.currentTimeMillis() + 60000);
        Intent refresh = new Intent("com.talvovik.broadcast_list_note");
        refresh.putExtra("comandi", "refresh");
        LocalBroadcastManager.getInstance(app).sendBroadcast(refresh);
        assertEquals("Added later", titoli().get(0));
        inserisci("Imported", "from the backup", System.currentTimeMillis() + 120000);
        refresh.putExtra("position_on_list_note_fragment", 0);
        LocalBroadcastManager.getInstance(app).sendBroadcast(refresh);
        assertEquals(Arrays.asList("Imported", "Added later"), titoli().subList(0, 2));
        // 3 sample notes plus the 2 added here.
        assertEquals(5, titoli().size());
    }

    @Test
    public void cancellacacheSvuotaLaCacheDelleMiniature() throws Exception {
        entraConPin();
        assertTrue(copertineCaricate(3));
        // The cache keeps a "journal" file next to the thumbnails, so more than one entry means at
        // least one thumbnail is cached.
        File cache = new File(app.getCacheDir(), "_images_list_note");
        assertTrue(cache.list().length > 1);

        main.clearCacheList_note_fragmet();
        // Clearing removes the thumbnails but keeps the journal.
        assertEquals(Arrays.asList("journal"), Arrays.asList(cache.list()));

        // after a recreation the activity's calls reach the restored list on screen
        controller.recreate();
        main = controller.get();
        idle();
        // Both calls must reach the fragment of the recreated activity. The exit hint shows that
        // back found no open search to close.
        main.clearCacheList_note_fragmet();
        main.onBackPressed();
        assertEquals(main.getString(R.string.press_back_again_to_exit), ShadowToast.getTextOfLatestToast());
    }
}
