/*
 * Robolectric tests for the SD-card tab of the main screen, reached through the static
 * recyclerView and mActionMode of List_Sd_card_files. Each test writes files with the Schede
 * helpers, opens the main activity on tab 1 through avvia, and drives the list by tapping rows,
 * row buttons, row menus and the multi-select action mode. Assertions check the files on disk, the
 * hidden copies that nascosto points to, toasts, dialogs and started intents. Hide, share and
 * delete results are awaited with aspetta conditions before the test reads them. Some tests
 * pre-create folders under .systems so the free version's hide limit is reached.
 */
package com.talvovik.grafica.UI_Elements;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.talvovik.grafica.MainActivity_new;
import com.talvovik.secretdiary.free.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.Arrays;

import apps.util.sharedPreference_custom;

import static com.talvovik.grafica.UI_Elements.Schede.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class List_Sd_card_filesTest {

    private static void azione(int id) {
        // Requires an active action mode, started by a long click on a row, because mActionMode is
        // used without a null check.
        List_Sd_card_files.mActionMode.getMenu().performIdentifierAction(id, 0);
        idle();
    }

    private static File grande(String percorso, long byte_) throws Exception {
        File f = file(percorso, new byte[0]);
        // setLength makes the file byte_ long without writing its contents, so tests get files of
        // 5,000,001 or 40,000,000 bytes cheaply.
        RandomAccessFile r = new RandomAccessFile(f, "rw");
        r.setLength(byte_);
        r.close();
        return f;
    }

    @Test
    public void sfogliaLaSdCard() throws Exception {
        file("b.txt", "b".getBytes());
        file("Foto.png", png());
        file(".segreto", "x".getBytes());
        // a folder whose name starts with the SD card's has its way back up too
        String zeta = sd().getName() + "-Zeta";
        new File(sd(), zeta + "/dentro").mkdirs();
        new File(sd(), "alpha").mkdirs();
        avvia(1);
        RecyclerView rv = List_Sd_card_files.recyclerView;
        // The expected order puts the two folders before the files, puts b.txt before Foto.png
        // regardless of case, and leaves out the dot file .segreto.
        assertEquals(Arrays.asList("alpha", zeta, "b.txt", "Foto.png"), nomi(rv));
        final ImageView icona = (ImageView) riga(rv, "Foto.png").findViewById(R.id.Hidefilemain_icona_file);
        aspetta(() -> icona.getDrawable() instanceof BitmapDrawable);

        tocca(rv, zeta);
        // Inside a folder the first row is "..". Tapping it returns to the root listing, even for
        // a folder whose name begins with the SD card's own name.
        assertEquals(Arrays.asList("..", "dentro"), nomi(rv));
        TextView titolo = (TextView) ((View) rv.getParent()).findViewById(R.id.Lista_contatti_barra_intestazione);
        // The header shows the path from the SD card's name, with " > " before each folder.
        assertEquals(sd().getName() + " > " + zeta, titolo.getText().toString());
        tocca(rv, "..");
        assertEquals(Arrays.asList("alpha", zeta, "b.txt", "Foto.png"), nomi(rv));
    }

    @Test
    public void apreRinominaCondivideEliminaDalMenuDellaRiga() throws Exception {
        File a_txt = file("a.txt", "aa".getBytes());
        file("b.txt", "bb".getBytes());
        file("nota", "n".getBytes());
        MainActivity_new a = avvia(1);
        RecyclerView rv = List_Sd_card_files.recyclerView;

        menuRiga(rv, "a.txt", R.id.action_open_file);
        Intent apri = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, apri.getAction());
        assertEquals(Uri.fromFile(a_txt), apri.getData());
        assertEquals("text/plain", apri.getType());
        // a name with no extension asks the type; with no app for it a toast says so
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        menuRiga(rv, "nota", R.id.action_open_file);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(3);
        assertEquals("I Can't open this File", ShadowToast.getTextOfLatestToast());
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(false);

        menuRiga(rv, "a.txt", R.id.action_share_file);
        // Sharing starts a chooser, and the ACTION_SEND intent is carried inside it as
        // EXTRA_INTENT.
        Intent condividi = shadowOf(a).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, condividi.getAction());
        assertEquals(Uri.fromFile(a_txt), condividi.getParcelableExtra(Intent.EXTRA_STREAM));

        menuRiga(rv, "a.txt", R.id.action_rinomina_file);
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        ((TextView) d.findViewById(R.id.dialog_rinomina_nomefile)).setText("b.txt");
        d.findViewById(R.id.btn_yes).performClick();
        idle();
        // Renaming to a name that already exists is refused with a toast, leaves both files
        // unchanged and keeps the dialog open for another try.
        assertEquals("Name in use ! ", ShadowToast.getTextOfLatestToast());
        assertEquals("aa", leggi(a_txt));
        assertEquals("bb", leggi(new File(sd(), "b.txt")));
        ((TextView) d.findViewById(R.id.dialog_rinomina_nomefile)).setText("c.txt");
        d.findViewById(R.id.btn_yes).performClick();
        idle();
        assertFalse(d.isShowing());
        assertFalse(a_txt.exists());
        assertEquals("aa", leggi(new File(sd(), "c.txt")));

        menuRiga(rv, "c.txt", R.id.action_elimina_file);
        // Delete asks for confirmation first. si() answers it, after which the row disappears from
        // the list.
        si();
        assertFalse(new File(sd(), "c.txt").exists());
        assertEquals(Arrays.asList("b.txt", "nota"), nomi(rv));
    }

    @Test
    public void nascondeUnFile() throws Exception {
        byte[] foto = png();
        final File originale = file("Foto/a.png", foto);
        final MainActivity_new a = avvia(1);
        RecyclerView rv = List_Sd_card_files.recyclerView;
        tocca(rv, "Foto");
        // rbutton2 is the row's hide button. The test then waits until the activity sets
        // update_list_encrypted_files.
        tocca(rv, "a.png", R.id.rbutton2);
        aspetta(() -> a.update_list_encrypted_files);
        idle();
        assertFalse(originale.exists());
        // Comparing through ISO-8859-1, which maps each byte to one character, checks that
        // decrypting the hidden copy gives back the original PNG bytes.
        assertEquals(new String(foto, "ISO-8859-1"), decifra(nascosto("", "Foto/a.png")));
        assertTrue(nascosto("t/", "Foto/a.png").length() > 0);
        assertEquals(Arrays.asList(".."), nomi(rv));

        // the encrypted tab, told to refresh, lists it under its folders
        ((TabLayout) a.findViewById(R.id.tabs)).getTabAt(2).select();
        idle();
        // Selecting tab 2 consumes the refresh flag. The encrypted list then shows the hidden file
        // under the SD card's name and then Foto.
        assertFalse(a.update_list_encrypted_files);
        RecyclerView cifrati = List_encrypted_files.recyclerView;
        tocca(cifrati, sd().getName());
        tocca(cifrati, "Foto");
        assertEquals(Arrays.asList("..", "a.png"), nomi(cifrati));
    }

    @Test
    public void limiteDellaVersioneFreeEFileGrandi() throws Exception {
        final File c = file("c.txt", "c".getBytes());
        final File g = grande("g.bin", 5000001);
        // With .systems/1 to 5 present, the count of hidden entries is already five, so hiding
        // c.txt is refused. In cartellaFermataDalLimite, folders 1 to 3 plus two hidden files
        // reach the same five.
        for (String nome : new String[]{"l", ".b", "1", "2", "3", "4", "5"}) new File(sd(), ".systems/" + nome).mkdirs();
        MainActivity_new a = avvia(1);
        RecyclerView rv = List_Sd_card_files.recyclerView;

        // five files hidden (besides t, .a, l and .b): a free user is offered the pro version
        tocca(rv, "c.txt", R.id.rbutton2);
        assertEquals("You have reached the limit of the free version", ShadowToast.getTextOfLatestToast());
        assertEquals("Pro version", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
        assertTrue(c.exists());
        assertFalse(nascosto("", "c.txt").exists());

        // Once the pro flag is saved, the same hide goes through, and the hidden copy decrypts to
        // the original "c".
        new sharedPreference_custom(a).saveDataProVersionPurchased("ok");
        tocca(rv, "c.txt", R.id.rbutton2);
        aspetta(() -> !c.exists());
        assertEquals("c", decifra(nascosto("", "c.txt")));

        // over 5 MB it asks first
        tocca(rv, "g.bin", R.id.rbutton2);
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(a.getString(R.string.filetroppogrande), shadowOf(d).getMessage());
        d.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertTrue(g.exists());
        assertFalse(nascosto("", "g.bin").exists());
        assertEquals(View.VISIBLE, riga(rv, "g.bin").findViewById(R.id.rbutton2).getVisibility());
        tocca(rv, "g.bin", R.id.rbutton2);
        si();
        aspetta(() -> !g.exists());
        // After the confirmed hide, the hidden copy has the same length as the original.
        assertEquals(5000001, nascosto("", "g.bin").length());
        idle();
    }

    @Test
    public void selezioneMultipla() throws Exception {
        file("Cartella/x.txt", "x".getBytes());
        file("Cartella/sub/y.txt", "y".getBytes());
        file("b.txt", "b".getBytes());
        final File d = file("Via/d.txt", "d".getBytes());
        final File c = file("c.txt", "c".getBytes());
        final MainActivity_new a = avvia(1);
        final RecyclerView rv = List_Sd_card_files.recyclerView;
        View tabs = a.findViewById(R.id.tabs);

        // select all takes the files; again, it leaves nothing selected
        riga(rv, "Via").performLongClick();
        // The long click on Via starts the action mode, which hides the tabs until the mode ends.
        idle();
        assertEquals(View.GONE, tabs.getVisibility());
        azione(R.id.item_select_all);
        // The long-clicked Via and the two root files make the 3. A second select all clears the
        // selection, so hiding reports "No file selected" and changes nothing.
        assertEquals("3 selected", List_Sd_card_files.mActionMode.getTitle());
        azione(R.id.item_select_all);
        azione(R.id.item_hide_menu);
        assertEquals("No file selected", ShadowToast.getTextOfLatestToast());
        assertTrue(new File(sd(), "b.txt").exists());
        List_Sd_card_files.mActionMode.finish();
        idle();
        assertEquals(View.VISIBLE, tabs.getVisibility());

        // hide a folder and a file
        riga(rv, "Cartella").performLongClick();
        idle();
        tocca(rv, "b.txt");
        assertEquals("2 selected", List_Sd_card_files.mActionMode.getTitle());
        // Hiding a selected folder hides every file under it, sub-folders included, removes the
        // folder itself, and ends the action mode.
        azione(R.id.item_hide_menu);
        aspetta(() -> List_Sd_card_files.mActionMode == null);
        assertEquals("x", decifra(nascosto("", "Cartella/x.txt")));
        assertEquals("y", decifra(nascosto("", "Cartella/sub/y.txt")));
        assertEquals("b", decifra(nascosto("", "b.txt")));
        assertFalse(new File(sd(), "Cartella").exists());
        assertEquals(Arrays.asList("Via", "c.txt"), nomi(rv));
        assertEquals(View.VISIBLE, tabs.getVisibility());

        // share, then delete, a folder and a file
        riga(rv, "Via").performLongClick();
        idle();
        tocca(rv, "c.txt");
        azione(R.id.item_share);
        aspetta(() -> shadowOf(a).peekNextStartedActivity() != null);
        Intent condividi = shadowOf(a).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, condividi.getAction());
        // A selected folder is shared as its files. The stream list holds Via/d.txt followed by
        // c.txt, in the order of the rows.
        assertEquals(Arrays.asList(Uri.fromFile(d), Uri.fromFile(c)), condividi.getParcelableArrayListExtra(Intent.EXTRA_STREAM));
        azione(R.id.item_delete);
        si();
        aspetta(() -> List_Sd_card_files.mActionMode == null);
        assertFalse(c.exists());
        assertFalse(new File(sd(), "Via").exists());
        assertEquals(View.VISIBLE, tabs.getVisibility());
    }

    @Test
    public void cartellaFermataDalLimite_tieneIFileNonNascosti() throws Exception {
        file("DCIM/Camera/a.txt", "a".getBytes());
        File b = file("DCIM/Camera/b.txt", "b".getBytes());
        file("DCIM/.thumbnails/t.jpg", "t".getBytes());
        file("Via/x.txt", "x".getBytes());
        file("Via/.thumbnails/t.jpg", "t".getBytes());
        file("c.txt", "c".getBytes());
        for (String nome : new String[]{"l", ".b", "1", "2", "3"}) new File(sd(), ".systems/" + nome).mkdirs();
        MainActivity_new a = avvia(1);
        RecyclerView rv = List_Sd_card_files.recyclerView;

        // two files hidden, then the free version's limit stops the folders' hide
        riga(rv, "DCIM").performLongClick();
        idle();
        tocca(rv, "Via");
        azione(R.id.item_hide_menu);
        // Two files, including Via/x.txt, are hidden before the limit stops the hide of the
        // folders.
        aspetta(() -> "You have reached the limit of the free version".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("x", decifra(nascosto("", "Via/x.txt")));

        // the next hide removes the folder whose files were all hidden, and keeps the other
        new sharedPreference_custom(a).saveDataProVersionPurchased("ok");
        // With the pro flag saved, hiding c.txt also removes Via, whose files were all hidden. The
        // DCIM file that was not hidden keeps its contents.
        tocca(rv, "c.txt", R.id.rbutton2);
        aspetta(() -> !new File(sd(), "Via").exists());
        assertEquals("b", leggi(b));
    }

    @Test
    public void permessoRifiutatoUnaVolta_loChiedeDiNuovo() throws Exception {
        String permesso = Manifest.permission.WRITE_EXTERNAL_STORAGE;
        // The activity is built directly rather than through avvia, and the rationale flag is set.
        // On start it shows the "Storage" dialog, and answering yes requests write access to
        // storage.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setShouldShowRequestPermissionRationale(permesso, true);
        MainActivity_new a = Robolectric.buildActivity(MainActivity_new.class).setup().get();
        idle();
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Storage", shadowOf(d).getTitle());
        si();
        assertArrayEquals(new String[]{permesso}, shadowOf(a).getLastRequestedPermission().requestedPermissions);
    }

    @Test
    public void annullaIlNascondi() throws Exception {
        final File g = grande("g.bin", 40000000);
        final MainActivity_new a = avvia(1);
        // The lambda starts hiding the 40,000,000-byte file and confirms the size question.
        // annullaDopoUnaParte receives it together with the hidden copy's path.
        annullaDopoUnaParte(() -> {
            tocca(List_Sd_card_files.recyclerView, "g.bin", R.id.rbutton2);
            si();
            return null;
        }, nascosto("", "g.bin"));
        aspetta(() -> a.update_list_encrypted_files);
        // After the cancel, the original keeps its full length and no hidden copy remains.
        assertEquals(40000000, g.length());
        assertFalse(nascosto("", "g.bin").exists());
    }
}
