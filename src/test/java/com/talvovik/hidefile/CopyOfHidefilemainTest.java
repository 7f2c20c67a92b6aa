/*
 * Runs the shared browsing scenarios from HidefilemainTest against CopyOfHidefilemain. It checks
 * that a tapped file is hidden and recorded exactly as in Hidefilemain, but with no banner
 * anywhere in the window. It also checks that a long press, a file that has vanished and '..'
 * behave the same way.
 */
package com.talvovik.hidefile;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import static com.talvovik.hidefile.HidefilemainTest.*;
import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class CopyOfHidefilemainTest {

    @Test
    public void hidesATappedFileLikeHidefilemainWithoutTheBanner() throws Exception {
        byte[] contenuto = "old notes\n".getBytes("UTF-8");
        File f = crea("Notes/old.txt", contenuto);
        CopyOfHidefilemain browser = Robolectric.buildActivity(CopyOfHidefilemain.class).setup().get();
        // haBanner walks the whole view tree from the decor view, so no AdView may sit at any
        // depth.
        assertFalse(haBanner(browser.getWindow().getDecorView()));

        nascondi(browser, f);
        verificaNascosto(f, contenuto);
        // One database row for the one hidden file; righe() counts every row in the file table.
        assertEquals(1, righe());
    }

    @Test
    public void longPressOpensAMissingFileLeavesNoRowUpStopsAtTheRoot() throws Exception {
        crea("a.txt", new byte[] {1, 2, 3});
        apreSenzaNascondere(Robolectric.buildActivity(CopyOfHidefilemain.class).setup().get());
    }
}
