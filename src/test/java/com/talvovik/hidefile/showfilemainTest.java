/*
 * Hides a file through Hidefilemain's browser and then checks showfilemain, the screen that lists
 * and restores hidden files. A tapped row must restore the original bytes, delete the encrypted
 * copy and remove the row. When an account added after hiding changes the key, nothing may be
 * restored: the copy, the row and the list entry all stay.
 */
package com.talvovik.hidefile;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.widget.ListView;
import android.widget.TextView;

import com.talvovik.secretdiary.free.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;

import static com.talvovik.hidefile.HidefilemainTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class showfilemainTest {

    /**
     * The text itself says it is longer than one cipher block, so the byte-for-byte check covers
     * more than a single block.
     */
    private static final byte[] CONTENUTO = "a hidden file, longer than one block of the cipher\n".getBytes();

    /** Hides a file with the app's own browser, then opens the show screen. */
    private static ListView nascondiEMostra(File f) {
        nascondi(Robolectric.buildActivity(Hidefilemain.class).setup().get(), f);
        // A new showfilemain instance is built after hiding, so its list is filled from the
        // database as it now stands.
        return Robolectric.buildActivity(showfilemain.class).setup().get().findViewById(android.R.id.list);
    }

    @Test
    public void listsTheHiddenFileAndRestoresItByteForByte() throws Exception {
        File f = crea("Download/letter.txt", CONTENUTO);
        final ListView lv = nascondiEMostra(f);
        File criptato = nascosto();

        assertEquals(1, lv.getCount());
        // The row layout puts the file name in Hidefilemain_text1.
        TextView nome = lv.getAdapter().getView(0, null, lv).findViewById(R.id.Hidefilemain_text1);
        assertEquals("letter.txt", nome.getText().toString());

        tocca(lv, "letter.txt");
        // Restoring is finished when the list is empty and the progress dialog is closed.
        attendi(() -> lv.getCount() == 0 && !ShadowDialog.getLatestDialog().isShowing());
        // Byte-for-byte equality proves decryption reverses encryption exactly.
        assertArrayEquals(CONTENUTO, Files.readAllBytes(f.toPath()));
        assertFalse(criptato.exists());
        assertEquals(0, righe());
    }

    @Test
    public void withAnotherKeyNothingIsRestoredAndTheHiddenCopyStays() throws Exception {
        File f = crea("letter.txt", CONTENUTO);
        final ListView lv = nascondiEMostra(f);
        File criptato = nascosto();
        // the key is made from the first account: one added after hiding gives another key
        shadowOf(AccountManager.get(RuntimeEnvironment.getApplication())).addAccount(new Account("me@example.com", "com.google"));

        tocca(lv, "letter.txt");
        // Waits only for the dialog to close, since the list is expected to keep its row.
        attendi(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertFalse(f.exists());
        assertTrue(criptato.exists());
        assertEquals(1, righe());
        assertEquals(1, lv.getCount());
    }
}
