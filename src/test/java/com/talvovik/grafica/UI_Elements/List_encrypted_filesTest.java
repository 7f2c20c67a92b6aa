/*
 * Robolectric tests that drive the encrypted-files tab of MainActivity_new through its
 * RecyclerView. Fixtures are hidden with the statically imported Schede helpers and the activity
 * is started on tab index 2. Rows are then tapped, long-pressed or used through their menus, and
 * the assertions check both the listed names and the files on the SD card. The list and the
 * selection mode are read from the static fields List_encrypted_files.recyclerView and
 * mActionMode, so every check sees whichever instance set them last. Background work is awaited
 * with aspetta, which polls a condition, and idle, which drains the main looper. Decrypted copies
 * appear in .systems/.a under the SD root, and the tests expect Countdown_service to remove them
 * later.
 */
package com.talvovik.grafica.UI_Elements;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.talvovik.grafica.MainActivity_new;
import com.talvovik.secretdiary.free.R;
import com.talvovik.service.Countdown_service;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.time.Duration;
import java.util.Arrays;

import apps.util.sharedPreference_custom;

import static com.talvovik.grafica.UI_Elements.Schede.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class List_encrypted_filesTest {

    /** The listing starts above the SD card: enters it, then the folders given. */
    private static RecyclerView apri(String... cartelle) {
        // Reads the static list, so the tab must already be running before this is called.
        RecyclerView rv = List_encrypted_files.recyclerView;
        // The top level lists only the SD card's entry (see the first test), so that entry is
        // entered first. Then each folder is entered in order, so apri("Doc") ends inside Doc.
        tocca(rv, sd().getName());
        for (String c : cartelle) tocca(rv, c);
        return rv;
    }

    private static void azione(int id) {
        // Acts as a tap on a contextual action bar item. It needs a long press to have started the
        // selection first, or mActionMode is null.
        List_encrypted_files.mActionMode.getMenu().performIdentifierAction(id, 0);
        idle();
    }

    @Test
    public void elencaINascostiSottoLeLoroCartelle() throws Exception {
        // An empty prefix gives a listed file. The "t/" entry below holds a PNG for b.jpg and, as
        // the asserted names show, adds no row of its own.
        nascondi("", "a.txt", "a".getBytes());
        nascondi("", "Foto/b.jpg", "b".getBytes());
        nascondi("t/", "Foto/b.jpg", png());
        nascondi("", "Foto/Sub/c.txt", "c".getBytes());
        avvia(2);
        RecyclerView rv = List_encrypted_files.recyclerView;
        // Before anything is entered, the only row is the SD card itself.
        assertEquals(Arrays.asList(sd().getName()), nomi(rv));
        apri();
        // ".." comes first and folders come before files. Here the folder is Foto and the file is
        // a.txt.
        assertEquals(Arrays.asList("..", "Foto", "a.txt"), nomi(rv));
        tocca(rv, "Foto");
        // Sub shows up as a folder only because of the path Foto/Sub/c.txt; no folder was hidden
        // on its own.
        assertEquals(Arrays.asList("..", "Sub", "b.jpg"), nomi(rv));
        TextView titolo = (TextView) ((View) rv.getParent()).findViewById(R.id.Lista_contatti_barra_intestazione);
        // The header shows the path entered so far, joined with " > ".
        assertEquals(sd().getName() + " > Foto", titolo.getText().toString());
        final ImageView icona = (ImageView) riga(rv, "b.jpg").findViewById(R.id.Hidefilemain_icona_file);
        // The icon is filled in asynchronously from the "t/" PNG, so the test polls until it is a
        // BitmapDrawable.
        aspetta(() -> icona.getDrawable() instanceof BitmapDrawable);
        tocca(rv, "Sub");
        assertEquals(Arrays.asList("..", "c.txt"), nomi(rv));
        // Two steps up go from Sub to Foto and then back to the SD card's contents.
        tocca(rv, "..");
        tocca(rv, "..");
        assertEquals(Arrays.asList("..", "Foto", "a.txt"), nomi(rv));
        // Foto's row view showed c.txt before: its icon opens nothing
        assertFalse(riga(rv, "Foto").findViewById(R.id.Hidefilemain_icona_file).performClick());
    }

    @Test
    public void apreUnFileCheIlServiceCancellaDopo() throws Exception {
        File cifrato = nascondi("", "Doc/n.txt", "segreto".getBytes());
        final MainActivity_new a = avvia(2);
        // Tapping the icon, not the row, opens the file.
        tocca(apri("Doc"), "n.txt", R.id.Hidefilemain_icona_file);
        // Decryption does not run on the main thread, so this waits until an activity start is
        // recorded. peek leaves the start queued for getNextStartedActivity below.
        aspetta(() -> shadowOf(a).peekNextStartedActivity() != null);
        // The plaintext copy keeps the file name but drops its folder: Doc/n.txt becomes
        // .systems/.a/n.txt.
        File chiaro = new File(sd(), ".systems/.a/n.txt");
        Intent vedi = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, vedi.getAction());
        assertEquals(Uri.fromFile(chiaro), vedi.getData());
        assertEquals("segreto", leggi(chiaro));
        assertTrue(cifrato.exists());

        Intent servizio = shadowOf(a).getNextStartedService();
        assertEquals(Countdown_service.class.getName(), servizio.getComponent().getClassName());
        // Robolectric only records the service start, so the service is built and started here by
        // hand with the recorded intent.
        Robolectric.buildService(Countdown_service.class, servizio).create().startCommand(0, 1);
        // After 59 seconds the copy is still there and after 61 seconds it is gone, so the
        // deletion is timed between those two points on the main looper.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(59));
        assertTrue(chiaro.exists());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertFalse(chiaro.exists());
        assertTrue(cifrato.exists());
    }

    @Test
    public void ripristinaUnoOMolti() throws Exception {
        File cifrato = nascondi("", "a.txt", "a".getBytes());
        File miniatura = nascondi("t/", "a.txt", png());
        for (String p : new String[]{"b.txt", "m.txt", "z.txt", "Foto/c.txt", "Foto/e.txt", "Foto/Sub/d.txt", "Foto/Sub/f.txt"}) {
            nascondi("", p, p.getBytes());
        }
        final MainActivity_new a = avvia(2);
        RecyclerView rv = apri();
        // rbutton2 on a row restores only that file.
        tocca(rv, "a.txt", R.id.rbutton2);
        // Waits for the flag the activity sets so that the SD card tab refreshes.
        aspetta(() -> a.isUpdate_list_sd_card_files());
        idle();
        // The file is restored to the same relative path with its content, and both the encrypted
        // file and its thumbnail are removed.
        assertEquals("a", leggi(new File(sd(), "a.txt")));
        assertFalse(cifrato.exists());
        assertFalse(miniatura.exists());
        assertEquals(Arrays.asList("..", "Foto", "b.txt", "m.txt", "z.txt"), nomi(rv));
        // the SD tab, told to refresh, lists it
        ((TabLayout) a.findViewById(R.id.tabs)).getTabAt(1).select();
        idle();
        assertTrue(nomi(List_Sd_card_files.recyclerView).contains("a.txt"));
        ((TabLayout) a.findViewById(R.id.tabs)).getTabAt(2).select();
        idle();

        tocca(rv, "Foto");
        // A long press on a folder starts selection mode with that folder selected, and the tabs
        // are hidden while it lasts.
        riga(rv, "Sub").performLongClick();
        idle();
        assertEquals(View.GONE, a.findViewById(R.id.tabs).getVisibility());
        // In selection mode a tap adds c.txt to the selection instead of opening it.
        tocca(rv, "c.txt");
        azione(R.id.item_recovery);
        aspetta(() -> List_encrypted_files.mActionMode == null);
        // Restoring the Sub folder restores everything below it (d.txt, f.txt), along with the
        // selected c.txt. e.txt was not selected and stays hidden.
        for (String p : new String[]{"Foto/c.txt", "Foto/Sub/d.txt", "Foto/Sub/f.txt"}) {
            assertEquals(p, leggi(new File(sd(), p)));
            assertFalse(nascosto("", p).exists());
        }
        assertTrue(nascosto("", "Foto/e.txt").exists());
        // Sub disappears from the list once everything in it has been restored.
        assertEquals(Arrays.asList("..", "e.txt"), nomi(rv));
        assertEquals(View.VISIBLE, a.findViewById(R.id.tabs).getVisibility());
    }

    @Test
    public void eliminaUnoOMolti() throws Exception {
        File e = nascondi("", "e.txt", "e".getBytes());
        File miniatura = nascondi("t/", "e.txt", png());
        for (String p : new String[]{"b.txt", "m.txt", "z.txt", "Foto/c.txt", "Foto/g.txt", "Foto/Sub/d.txt", "Foto/Sub/h.txt"}) {
            nascondi("", p, p.getBytes());
        }
        avvia(2);
        RecyclerView rv = apri();
        // The delete item in the row's own menu handles a single file; the thumbnail goes together
        // with the file.
        menuRiga(rv, "e.txt", R.id.action_elimina_file);
        si();
        assertFalse(e.exists());
        assertFalse(miniatura.exists());
        assertEquals(Arrays.asList("..", "Foto", "b.txt", "m.txt", "z.txt"), nomi(rv));
        // a row below the one deleted deletes itself
        menuRiga(rv, "m.txt", R.id.action_elimina_file);
        si();
        assertFalse(nascosto("", "m.txt").exists());
        assertEquals(Arrays.asList("..", "Foto", "b.txt", "z.txt"), nomi(rv));

        tocca(rv, "Foto");
        riga(rv, "Sub").performLongClick();
        idle();
        // "3 selected" counts Sub, c.txt and g.txt. The ".." row cannot be selected.
        azione(R.id.item_select_all);
        assertEquals("3 selected", List_encrypted_files.mActionMode.getTitle());
        azione(R.id.item_delete);
        si();
        aspetta(() -> List_encrypted_files.mActionMode == null);
        for (String p : new String[]{"Foto/c.txt", "Foto/g.txt", "Foto/Sub/d.txt", "Foto/Sub/h.txt"}) {
            assertFalse(nascosto("", p).exists());
        }
        assertTrue(nascosto("", "b.txt").exists());
        // Inside Foto only ".." is left. b.txt at the top level shows that the deletion stayed
        // inside the selection.
        assertEquals(Arrays.asList(".."), nomi(rv));
    }

    @Test
    public void condivideERinominaSoloNellaVersionePro() throws Exception {
        File cifrato = nascondi("", "a.jpg", "a".getBytes());
        nascondi("t/", "a.jpg", png());
        final MainActivity_new a = avvia(2);
        RecyclerView rv = apri();
        // In the free version both share and rename only show the "Pro version" dialog: nothing is
        // started and the file is left untouched.
        for (int voce : new int[]{R.id.action_share_file, R.id.action_rinomina_file}) {
            menuRiga(rv, "a.jpg", voce);
            AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals("Pro version", shadowOf(d).getTitle());
            d.dismiss();
        }
        assertNull(shadowOf(a).getNextStartedActivity());
        assertTrue(cifrato.exists());

        // Saving "ok" as the purchase value switches the same menu items to the Pro behaviour.
        new sharedPreference_custom(a).saveDataProVersionPurchased("ok");
        menuRiga(rv, "a.jpg", R.id.action_share_file);
        aspetta(() -> shadowOf(a).peekNextStartedActivity() != null);
        File chiaro = new File(sd(), ".systems/.a/a.jpg");
        // Share starts a wrapper intent that holds the ACTION_SEND_MULTIPLE intent in
        // EXTRA_INTENT. Its stream is the decrypted copy in .systems/.a.
        Intent condividi = shadowOf(a).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, condividi.getAction());
        assertEquals(Arrays.asList(Uri.fromFile(chiaro)), condividi.getParcelableArrayListExtra(Intent.EXTRA_STREAM));
        assertEquals("a", leggi(chiaro));
        // Sharing starts the same countdown service as opening a file, so the shared copy is also
        // removed later.
        assertEquals(Countdown_service.class.getName(), shadowOf(a).getNextStartedService().getComponent().getClassName());

        menuRiga(rv, "a.jpg", R.id.action_rinomina_file);
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        ((TextView) d.findViewById(R.id.dialog_rinomina_nomefile)).setText("z.jpg");
        d.findViewById(R.id.btn_yes).performClick();
        idle();
        assertFalse(cifrato.exists());
        // Renaming keeps the content and moves the "t/" thumbnail to the new name as well.
        assertEquals("a", decifra(nascosto("", "z.jpg")));
        assertTrue(nascosto("t/", "z.jpg").exists());
        assertFalse(nascosto("t/", "a.jpg").exists());
        assertEquals(Arrays.asList("..", "z.jpg"), nomi(rv));
    }

    @Test
    public void annullaIlRipristino() throws Exception {
        // 40,000,000 zero bytes make the restore slow enough to be cancelled before it finishes.
        File cifrato = nascondi("", "g.bin", new byte[40000000]);
        final MainActivity_new a = avvia(2);
        annullaDopoUnaParte(() -> {
            tocca(apri(), "g.bin", R.id.rbutton2);
            si();
            return null;
        }, new File(sd(), "g.bin"));
        // The refresh flag is set even when the restore is cancelled. The partial output is gone
        // and the source keeps all of its bytes.
        aspetta(() -> a.isUpdate_list_sd_card_files());
        assertFalse(new File(sd(), "g.bin").exists());
        assertEquals(40000000, cifrato.length());
    }

    @Test
    public void annullaLApertura_cancellaSoloLaCopia() throws Exception {
        nascondi("", "g.bin", new byte[40000000]);
        // A plain file with the same name sits at the SD root. Cancelling the opening must delete
        // only the copy in .systems/.a, not this file.
        File mio = file("g.bin", "mio".getBytes());
        final File copia = new File(sd(), ".systems/.a/g.bin");
        avvia(2);
        annullaDopoUnaParte(() -> {
            tocca(apri(), "g.bin", R.id.Hidefilemain_icona_file);
            si();
            return null;
        }, copia);
        aspetta(() -> !copia.exists());
        assertEquals("mio", leggi(mio));
    }

    @Test
    public void siAggiornaSulBroadcast() throws Exception {
        nascondi("", "a.txt", "a".getBytes());
        MainActivity_new a = avvia(2);
        RecyclerView rv = apri();
        assertEquals(Arrays.asList("..", "a.txt"), nomi(rv));
        // Hidden after the list was built, so n.txt is not shown until a refresh.
        nascondi("", "n.txt", "n".getBytes());
        LocalBroadcastManager.getInstance(a).sendBroadcast(
                new Intent("com.talvovik.broadcast_list_encrypted_files").putExtra("comandi", "refresh"));
        idle();
        // A refresh goes back to the top level, where only the SD card entry is shown, so the test
        // has to enter it again.
        assertEquals(Arrays.asList(sd().getName()), nomi(rv));
        apri();
        assertEquals(Arrays.asList("..", "a.txt", "n.txt"), nomi(rv));
    }
}
