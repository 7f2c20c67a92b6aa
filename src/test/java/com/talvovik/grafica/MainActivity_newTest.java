/*
 * Robolectric tests for the main screen, reached the way a returning user reaches it: the launcher
 * intent opens the pin screen, the test types 0000 and presses OK, and the intent that screen
 * starts is used to build MainActivity_new. The @Before method grants permissions and writes the
 * "hide" preferences that the startup screens read. Each test then drives tabs, drawer, back key,
 * toolbar menu or activity results, and checks titles, visibilities, toasts and started intents.
 * Posted work is run by idling the main looper, or by the drawer loop in animazione, after each
 * step. The controller field keeps the built activity so a test can recreate, pause or resume it.
 */
package com.talvovik.grafica;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.ContactsContract;
import android.support.design.widget.NavigationView;
import android.support.design.widget.TabLayout;
import android.support.graphics.drawable.VectorDrawableCompat;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.talvovik.home.pin;
import com.talvovik.secretdiary.free.Configurazione;
import com.talvovik.secretdiary.free.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import apps.util.sharedPreference_custom;
import utils.Navigator;
import zensabex.PurchaseProVesionActivity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivity_newTest {

    private Application app;
    /**
     * Set by dalPin and kept so a test can call recreate, pause or resume on the same activity.
     * When dalPin runs twice in one test, as in intestazioneDrawer, it holds the second activity.
     */
    private ActivityController<MainActivity_new> controllo;

    // un utente che ha gia' accettato i termini e dato i permessi, con il PIN di partenza
    @Before
    public void utenteDiRitorno() {
        app = RuntimeEnvironment.getApplication();
        // These permissions are granted before any activity is built, so the screens start without
        // a runtime permission request; the Storage dialog tested in List_Sd_card_filesTest comes
        // from a start without these grants.
        shadowOf(app).grantPermissions(Manifest.permission.PROCESS_OUTGOING_CALLS,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.GET_ACCOUNTS);
        // Describes a user who has accepted the terms and is past the first run, with PIN 0000,
        // which dalPin types. commit() writes synchronously, so the activities built right after
        // this method see these values.
        app.getSharedPreferences("hide", 0).edit().putString("terminiaccettati", "yes")
                .putString("first_run", "ok").putInt("d_ico_info", 2).putString("stealth", "no")
                .putString("pin", "0000").putString("dialnumber", "1111").commit();
        // Reports external storage as mounted for the screens that read the SD card during these
        // tests.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    private void idle() {
        // Runs every task that is already due on the main looper without moving the clock forward.
        shadowOf(Looper.getMainLooper()).idle();
    }

    // il drawer si apre e si chiude con un'animazione, che avanza quando il drawer si ridisegna
    private void animazione(DrawerLayout drawer) {
        // Thirty steps of 20 ms move the clock forward 600 ms. Calling computeScroll after each
        // step advances the drawer's scroll, so the drawer reaches its final state and
        // isDrawerOpen reports it.
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            drawer.computeScroll();
        }
    }

    // launcher -> PIN 0000 -> OK: la schermata principale parte con l'intent che manda il PIN
    private MainActivity_new dalPin() {
        // The launcher intent resolves to the pin screen, so the flow starts at the same entry
        // point the home screen uses.
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        pin p = Robolectric.buildActivity(pin.class, launcher).setup().get();
        idle();
        ((EditText) p.findViewById(R.id.pin_valore1)).setText("0000");
        p.findViewById(R.id.pin_bottone_ok).performClick();
        // getNextStartedActivity consumes the intent that the pin screen started. The test reuses
        // that intent unchanged, so MainActivity_new receives any extras that the pin screen put
        // on it.
        Intent inviato = shadowOf(p).getNextStartedActivity();
        assertEquals(MainActivity_new.class.getName(), inviato.getComponent().getClassName());
        // setup() takes the activity through create, start and resume, so the toolbar, tabs and
        // drawer exist before any test reads them.
        controllo = Robolectric.buildActivity(MainActivity_new.class, inviato).setup();
        idle();
        return controllo.get();
    }

    /**
     * Returns the first ImageButton child of the toolbar, which is the navigation button that
     * opens the drawer. Returns null if the toolbar has no such child, in which case the caller's
     * performClick fails with an exception.
     */
    private static ImageButton bottoneMenu(Toolbar toolbar) {
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) return (ImageButton) toolbar.getChildAt(i);
        }
        return null;
    }

    @Test
    public void toolbarTabEBottoneAggiungi() {
        MainActivity_new main = dalPin();
        Toolbar toolbar = (Toolbar) main.findViewById(R.id.toolbar);
        assertEquals("Notes", toolbar.getTitle());
        // The navigation icon is expected to be inflated as a VectorDrawableCompat.
        assertTrue(toolbar.getNavigationIcon() instanceof VectorDrawableCompat);

        TabLayout tabs = (TabLayout) main.findViewById(R.id.tabs);
        View fab = main.findViewById(R.id.fab_add_nota);
        String[] titoli = {"Notes", "SD card", "Hidden files"};
        int[] fabVisibile = {View.VISIBLE, View.GONE, View.GONE};
        assertEquals(3, tabs.getTabCount());
        // Tab 0 starts selected, so the test visits 1, 2 and then 0, making every select() a real
        // change that ends back on Notes. For example, at i = 1 the tab and toolbar read "SD card"
        // and fabVisibile[1] expects the add button to be GONE.
        for (int i : new int[]{1, 2, 0}) {
            tabs.getTabAt(i).select();
            idle();
            assertEquals(titoli[i], tabs.getTabAt(i).getText());
            assertEquals(titoli[i], toolbar.getTitle());
            assertEquals(fabVisibile[i], fab.getVisibility());
        }

        // il bottone aggiungi apre la nuova nota; l'icona menu apre il drawer
        fab.performClick();
        // The target class is compared by its name as a string.
        assertEquals("com.talvovik.grafica.UI_Elements.Nota_add_Activity",
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        DrawerLayout drawer = (DrawerLayout) main.findViewById(R.id.drawer);
        bottoneMenu(toolbar).performClick();
        animazione(drawer);
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));
    }

    @Test
    public void indietro() {
        MainActivity_new main = dalPin();
        DrawerLayout drawer = (DrawerLayout) main.findViewById(R.id.drawer);
        // Clears earlier toasts, so the assertNull checks below see only what the back presses in
        // this test produce.
        ShadowToast.reset();

        // drawer aperto: lo chiude e basta
        drawer.openDrawer(GravityCompat.START);
        animazione(drawer);
        // While the drawer is open, back only closes the drawer. No toast follows and the activity
        // stays.
        main.onBackPressed();
        animazione(drawer);
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        assertNull(ShadowToast.getLatestToast());

        // ricerca aperta nel tab note: la chiude e basta
        Toolbar toolbar = (Toolbar) main.findViewById(R.id.toolbar);
        // The search item is expanded on the toolbar menu that the notes tab shows. Back must
        // collapse it before the exit prompt starts counting.
        toolbar.getMenu().findItem(R.id.item_search_nota).expandActionView();
        main.onBackPressed();
        assertFalse(toolbar.getMenu().findItem(R.id.item_search_nota).isActionViewExpanded());
        assertNull(ShadowToast.getLatestToast());

        // poi "premi ancora", che scade dopo 4 secondi
        main.onBackPressed();
        assertEquals("Press back again to exit", ShadowToast.getTextOfLatestToast());
        // Five seconds is past the four-second window, so the next back press starts a new prompt
        // and does not finish the activity. Only a second press inside the window finishes it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        ShadowToast.reset();
        main.onBackPressed();
        assertEquals("Press back again to exit", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void dopoLaRotazione_indietroChiudeLaRicercaDellaListaMostrata() {
        // The activity that dalPin returns is not used, because recreate() replaces it.
        // controllo.get() afterwards returns the new instance, whose toolbar menu this test
        // checks.
        dalPin();
        controllo.recreate();
        idle();
        MainActivity_new main = controllo.get();
        Toolbar toolbar = (Toolbar) main.findViewById(R.id.toolbar);
        toolbar.getMenu().findItem(R.id.item_search_nota).expandActionView();
        ShadowToast.reset();
        main.onBackPressed();
        assertFalse(toolbar.getMenu().findItem(R.id.item_search_nota).isActionViewExpanded());
        assertNull(ShadowToast.getLatestToast());
    }

    // il profilo del telefono, con il nome che il drawer mostra
    public static class Profilo extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        /**
         * Returns one row for any uri and arguments and uses the requested projection as its
         * columns. addRow requires exactly as many values as there are columns, so this provider
         * only answers a projection of four columns. The name is the second value and is read by
         * position.
         */
        @Override public Cursor query(Uri uri, String[] proiezione, String s, String[] a, String o) {
            MatrixCursor c = new MatrixCursor(proiezione);
            c.addRow(new Object[]{1, "Mario Rossi", "k", null});
            return c;
        }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues v) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    @Test
    public void intestazioneDrawer() {
        // Before the contacts permission is granted, the header shows the app name "Notekeeper",
        // its first letter "N" as the avatar, and this account's name as the email line.
        shadowOf(AccountManager.get(app)).addAccount(new Account("mario.rossi@gmail.com", "com.google"));
        View header = ((NavigationView) dalPin().findViewById(R.id.nav_view)).getHeaderView(0);
        assertEquals("N", ((TextView) header.findViewById(R.id.tv_avatar)).getText().toString());
        assertEquals("Notekeeper", ((TextView) header.findViewById(R.id.tv_user_account)).getText().toString());
        assertEquals("mario.rossi@gmail.com", ((TextView) header.findViewById(R.id.tv_email_user)).getText().toString());

        // con il permesso dei contatti, il nome del profilo e le sue iniziali
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS);
        // Registering Profilo under the contacts authority sends the activity's profile query to
        // it. The second dalPin builds a new activity that reads the profile name and shows the
        // initials of its two words, "MR".
        Robolectric.setupContentProvider(Profilo.class, ContactsContract.AUTHORITY);
        header = ((NavigationView) dalPin().findViewById(R.id.nav_view)).getHeaderView(0);
        assertEquals("MR", ((TextView) header.findViewById(R.id.tv_avatar)).getText().toString());
        assertEquals("Mario Rossi", ((TextView) header.findViewById(R.id.tv_user_account)).getText().toString());
    }

    @Test
    public void vociDrawer() {
        MainActivity_new main = dalPin();
        Menu menu = ((NavigationView) main.findViewById(R.id.nav_view)).getMenu();
        DrawerLayout drawer = (DrawerLayout) main.findViewById(R.id.drawer);
        int[] voci = {R.id.action_menu_settings, R.id.action_menu_privacy, R.id.action_menu_backup_recovery,
                R.id.action_menu_destroy};
        // The screens listed here line up by index with voci. Each pass opens the drawer, fires
        // one item, and checks that the item started its screen and closed the drawer.
        Class<?>[] schermate = {Configurazione.class, Privacy.class, Backup_recovery.class, Destroy_mySelf.class};
        Intent privacy = null;
        for (int i = 0; i < voci.length; i++) {
            drawer.openDrawer(GravityCompat.START);
            animazione(drawer);
            // performIdentifierAction calls the NavigationView's selection listener, as a tap on
            // the item would.
            menu.performIdentifierAction(voci[i], 0);
            animazione(drawer);
            Intent avviato = shadowOf(main).getNextStartedActivity();
            assertEquals(schermate[i].getName(), avviato.getComponent().getClassName());
            assertFalse(drawer.isDrawerOpen(GravityCompat.START));
            // Keeps the intent that the second item (privacy) started, so the test can build that
            // page at the end with the same intent.
            if (i == 1) privacy = avviato;
        }
        // altre app: la ricerca nello store (qui nessuno store la riceve, l'intent resta solo avviato)
        menu.performIdentifierAction(R.id.action_menu_more_apps, 0);
        Intent store = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market", store.getData().getScheme());
        assertEquals("search", store.getData().getHost());
        // senza un'app store sul telefono: un toast, e la schermata resta
        shadowOf(app).checkActivities(true);
        menu.performIdentifierAction(R.id.action_menu_more_apps, 0);
        assertEquals(app.getString(R.string.no_store_app), ShadowToast.getTextOfLatestToast());
        // Turned off again so that later starts in this test are recorded rather than rejected.
        shadowOf(app).checkActivities(false);

        // la pagina privacy mostra il suo testo
        Activity pagina = Robolectric.buildActivity(Privacy.class, privacy).setup().get();
        // The content frame's first child is the scroll container, and that container's first
        // child is the TextView whose text is compared.
        ViewGroup scroll = (ViewGroup) ((ViewGroup) pagina.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(app.getString(R.string.privacy_text), ((TextView) scroll.getChildAt(0)).getText().toString());
    }

    @Test
    public void versionePro_menuAcquistoERisultato() {
        MainActivity_new main = dalPin();
        Menu menu = ((Toolbar) main.findViewById(R.id.toolbar)).getMenu();
        ShadowActivity.IntentForResult inviato = null;
        // Both menu items are expected to start PurchaseProVesionActivity with
        // REQUEST_ITEM_PURCHASE. After the loop, inviato holds the intent from the pro-version
        // item.
        for (int voce : new int[]{R.id.action_restore_purchases, R.id.action_pro_version}) {
            assertTrue(menu.findItem(voce).isVisible());
            menu.performIdentifierAction(voce, 0);
            inviato = shadowOf(main).getNextStartedActivityForResult();
            assertEquals(Navigator.REQUEST_ITEM_PURCHASE, inviato.requestCode);
            assertEquals(PurchaseProVesionActivity.class.getName(), inviato.intent.getComponent().getClassName());
        }

        // l'acquisto passa dallo store finto: non pagato, e il risultato torna come toast di errore
        PurchaseProVesionActivity acquisto =
                Robolectric.buildActivity(PurchaseProVesionActivity.class, inviato.intent).setup().get();
        idle();
        // The purchase screen finishes on its own after setup and idle, leaving the result code
        // that is passed on below.
        assertTrue(acquisto.isFinishing());
        ShadowToast.reset();
        // Passes the purchase screen's own result code back to the main screen, with no data. The
        // main screen is expected to answer it with the failure toast.
        shadowOf(main).receiveResult(inviato.intent, shadowOf(acquisto).getResultCode(), null);
        assertEquals("Failed to purchase Item", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void codiciRisultatoAcquisto() {
        MainActivity_new main = dalPin();
        Intent acquisto = new Intent(main, PurchaseProVesionActivity.class);
        // The test traces three result codes: RESULT_OK and 7 both lead to "Item Purchased yet",
        // and 2001 leads to "Failed to purchase Item".
        int[] codici = {Activity.RESULT_OK, 7, 2001};
        String[] toast = {"Item Purchased yet", "Item Purchased yet", "Failed to purchase Item"};
        for (int i = 0; i < codici.length; i++) {
            // receiveResult matches a pending startActivityForResult by intent, so each code needs
            // its own request started first.
            main.startActivityForResult(acquisto, Navigator.REQUEST_ITEM_PURCHASE);
            shadowOf(main).receiveResult(acquisto, codici[i], null);
            assertEquals(toast[i], ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void utentePro_senzaVociAcquistoNePubblicita() {
        // Saved before dalPin so the activity reads the pro flag while it is created and hides
        // both purchase items and the banner.
        new sharedPreference_custom(app).saveDataProVersionPurchased("ok");
        MainActivity_new main = dalPin();
        Menu menu = ((Toolbar) main.findViewById(R.id.toolbar)).getMenu();
        assertFalse(menu.findItem(R.id.action_pro_version).isVisible());
        assertFalse(menu.findItem(R.id.action_restore_purchases).isVisible());
        assertFalse(main.isDopointerstizial());
        assertEquals(View.GONE, main.findViewById(R.id.adView).getVisibility());
    }

    @Test
    public void utenteFree_pubblicitaFallite() {
        MainActivity_new main = dalPin();
        // l'interstitial non arriva: la sua strada di errore alza il flag per il banner
        assertTrue(main.isDopointerstizial());
        View banner = main.findViewById(R.id.adView);
        // The banner is forced visible first, so the GONE check proves that the pause and resume
        // path hid it because the flag was set.
        banner.setVisibility(View.VISIBLE);
        controllo.pause().resume();
        idle();
        assertEquals(View.GONE, banner.getVisibility());
    }
}
