/*
 * Drives the main screen as a free user who already has nine files in the hidden folder, and
 * checks that hiding one more is refused. The order of the setup matters: storage permissions are
 * granted and external storage is marked mounted before any file is created and before the
 * activity is built. After the second tab is selected, the test finds the list row for segreto.txt
 * and clicks that row's button. It then expects a limit toast, followed by a dialog whose positive
 * button starts the purchase activity for result. Finally it checks that the file is still where
 * it was.
 */
package com.talvovik.util;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.talvovik.grafica.MainActivity_new;
import com.talvovik.secretdiary.free.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import apps.util.App_Constant;
import utils.Navigator;
import zensabex.PurchaseProVesionActivity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class dialogBuyProVersionHfileTest {

    // utente free al limite dei file nascosti: nascondere un altro file porta al dialog della versione pro
    @Test
    public void limiteFileNascosti() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File nascosti = new File(App_Constant.getIstance().get_path_Directory_nascosta());
        // Creates nine empty files named 00 to 08 in the hidden folder, which puts the user at the
        // free-version limit the test expects.
        for (int i = 0; i < 9; i++) new File(nascosti, "0" + i).createNewFile();
        File segreto = new File(App_Constant.getIstance().getSd(), "segreto.txt");
        segreto.createNewFile();

        MainActivity_new main = Robolectric.buildActivity(MainActivity_new.class,
                new Intent(RuntimeEnvironment.getApplication(), MainActivity_new.class)).setup().get();
        ((TabLayout) main.findViewById(R.id.tabs)).getTabAt(1).select();
        // Idling runs any main-looper work left pending by the tab change before the list's rows
        // are read.
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView lista = (RecyclerView) main.findViewById(R.id.hide_file_NoteListView);
        View riga = null;
        // Only rows that are currently attached to the RecyclerView are searched. If none of them
        // shows segreto.txt, riga stays null and the click below throws a NullPointerException.
        for (int i = 0; i < lista.getChildCount(); i++) {
            TextView nome = (TextView) lista.getChildAt(i).findViewById(R.id.Hidefilemain_text1);
            if ("segreto.txt".equals(nome.getText().toString())) riga = lista.getChildAt(i);
        }
        riga.findViewById(R.id.rbutton2).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("You have reached the limit of the free version", ShadowToast.getTextOfLatestToast());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        // The positive button is what must lead to the purchase screen, started for result with
        // Navigator.REQUEST_ITEM_PURCHASE.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.IntentForResult acquisto = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(PurchaseProVesionActivity.class.getName(), acquisto.intent.getComponent().getClassName());
        assertEquals(Navigator.REQUEST_ITEM_PURCHASE, acquisto.requestCode);
        // il file resta dov'era, in chiaro
        assertTrue(segreto.exists());
    }
}
