/*
 * Runs the app's main screen: a three-tab pager for notes, device files and encrypted files, a
 * navigation drawer, a button for adding notes, and ads for users without the pro version.
 * onCreate wires the toolbar, the drawer menu, the pager and the drawer header in one pass. A page
 * change resets the title and the button, ends the file tabs' action modes and refreshes any list
 * whose update flag was raised. On a fresh start an interstitial is requested when the app is not
 * pro and a network is up; its load or failure sets dopointerstizial, which a later onResume
 * checks before loading the banner. Back needs a second press within four seconds to leave.
 */
package com.talvovik.grafica;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.provider.ContactsContract;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.NavigationView;
import android.support.design.widget.TabLayout;
import android.support.graphics.drawable.VectorDrawableCompat;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import apps.util.AdrequestAdmobSingleton;
import apps.util.Log;
import apps.util.MenageAccount;
import apps.util.Toaster;
import apps.util.Utils;
import apps.util.sharedPreference_custom;

import com.talvovik.grafica.UI_Elements.List_Sd_card_files;
import com.talvovik.grafica.UI_Elements.List_encrypted_files;
import com.talvovik.grafica.UI_Elements.List_note_fragment;
import com.talvovik.grafica.UI_Elements.Nota_add_Activity;
import com.talvovik.secretdiary.free.R;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import utils.Navigator;

public class MainActivity_new extends AppCompatActivity {

    /**
     * Shown only while the notes tab is selected; menageFAB_button_visibility switches it on each
     * page change.
     */
    private FloatingActionButton fab;
    DrawerLayout drawer;
    NavigationView navigationView;
    ActionBar actionBar;
    TabLayout tabs;
    sharedPreference_custom sharedPreference_custom;
    /**
     * if true start pointerstizial
     */
    boolean dopointerstizial = false;
    /**
     * the database name where keep all attributes of files that are key , value
     */
    private static final String DATABASE_NAME_HIDE_FILES = "file";

    /**
     * Built in setupViewPager; onPageSelected, onBackPressed and clearCacheList_note_fragmet reach
     * the tab fragments through it by fixed index.
     */
    Adapter adapter = null;
    AdView adView;
    private static final String AD_UNIT_ID = "ca-app-pub-XXXXXXXXXXXXXXXX/NNNNNNNNNN";
    /**
     * Result code treated as a failed purchase in onActivityResult.
     */
    private int RESULT_NOT_CONNECTED = 2001;
    /**
     * When true, the encrypted-files list is refreshed and the flag cleared the next time any page
     * is selected.
     */
    public boolean update_list_encrypted_files = false;
    private InterstitialAd interstitialAd;
    /**
     * Armed by the first back press and cleared by the four-second timer, by a page change, by
     * onResume or by closing the drawer; only while it is true does back close the activity.
     */
    private boolean canExit = false;
    Utils utils;
    Context context1;
    Navigator navigate;
    Activity this_activity;

    /**
     * Static, so each new instance of the activity replaces the one every instance uses.
     */
    static Toaster toaster;

    FragmentManager fragmentManager;
    /**
     * Static, so the last reported tab survives a recreation of the activity; analytics fire only
     * when the selected page differs from it.
     */
    static int current_position = 0;
    /**
     * Request code passed to requestPermissions when the contacts permission is asked for in
     * settingNavHeader.
     */
    private static final int MY_PERMISSIONS_REQUEST_READ_CONTACTS = 565;

    //navigation header
    TextView tv_user_avatar;
    TextView tv_user_name;
    TextView tv_user_email;


    /**
     * The order matters: the toolbar must be the support action bar before actionBar is read, and
     * the pager must have its adapter before the tabs are bound to it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_new);

        context1 = this;
        this_activity = this;
        //setting Analitics
        utils = new Utils(this_activity);
        sharedPreference_custom = new sharedPreference_custom(this);
        navigate = new Navigator(this);
        toaster = new Toaster(this);

        adView = (AdView) findViewById(R.id.adView);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        navigationView = (NavigationView) findViewById(R.id.nav_view);
        drawer = (DrawerLayout) findViewById(R.id.drawer);
        actionBar = getSupportActionBar();

        if (null != actionBar) {
            // The tinted vector menu icon is used only from Lollipop on; older versions keep the
            // default up indicator.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                VectorDrawableCompat indicator =
                        VectorDrawableCompat.create(getResources(), R.drawable.ic_menu, getTheme());
                indicator.setTint(ResourcesCompat.getColor(getResources(), R.color.white, getTheme()));
                actionBar.setHomeAsUpIndicator(indicator);
            }
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        // Only a fresh start requests an interstitial; after a recreation the flag is set at once,
        // so the first onResume loads the banner without one.
        if (savedInstanceState == null) {
            checkProVersion();
        } else {
            setDopointerstizial(true);
        }

        ViewPager viewPager = (ViewPager) findViewById(R.id.viewpager);
        setupViewPager(viewPager);
        settingNavHeader();
        tabs = (TabLayout) findViewById(R.id.tabs);
        tabs.setupWithViewPager(viewPager);
        // Each drawer item opens its screen through Navigator and then reports a label to
        // analytics; an id with no case still sends the report.
        navigationView.setNavigationItemSelectedListener(
                new NavigationView.OnNavigationItemSelectedListener() {


                    @Override
                    public boolean onNavigationItemSelected(MenuItem menuItem) {
                        // set item as selected to persist highlight
                        menuItem.setChecked(true);
                        // Label for the analytics call below; it keeps its initial value when no
                        // case matches.
                        String tmp = "";
                        switch (menuItem.getItemId()) {

                            case R.id.action_menu_settings:
                                tmp = "Settings";
                                navigate.toSettingActivity();
                                break;
                            case R.id.action_menu_privacy:
                                navigate.toPrivacyActivity();
                                tmp = "Privacy page";
                                break;
                            case R.id.action_menu_backup_recovery:
                                navigate.toBackup_Recovery();
                                tmp = "Backup_recovery";
                                break;
                            case R.id.action_menu_destroy:
                                navigate.toDestroy_myself_activity();
                                tmp = "Destroy_myself_page";
                                break;
                            case R.id.action_menu_more_apps:
                                navigate.toTalvovikMarketSearch();
                                tmp = "More_apps page";
                                break;

                        }

                        utils.avviaAnonymusAnalitics(tmp, MainActivity_new.this);


                        // close drawer when item is tapped
                        menuItem.setChecked(false);
                        // The item is checked and then unchecked in the same call, and false is
                        // returned, so no drawer entry stays highlighted.
                        drawer.closeDrawers();

                        return false;
                    }
                });
        //init fab_add_nota Button
        fab = (FloatingActionButton) findViewById(R.id.fab_add_nota);
        // Opens the add-note screen from the button's own context and reports the action.
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Context context = view.getContext();
                Intent intent = new Intent(context, Nota_add_Activity.class);
                context.startActivity(intent);
                utils.avviaAnonymusAnalitics("New note", MainActivity_new.this);
            }
        });


    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Save UI state changes to the savedInstanceState.
        // This bundle will be passed to onCreate if the process is
        // killed and restarted.
        super.onSaveInstanceState(outState);

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 2012: purchase request code; 7: item already owned
        if (2012 == requestCode) {
            // Only request 2012 is handled; success and code 7 both give the success toast, while
            // RESULT_NOT_CONNECTED and every other code give the failure toast.
            if (Activity.RESULT_OK == resultCode) {
                dealWithSuccessfulPurchase();
            } else if (RESULT_NOT_CONNECTED == resultCode) {
                dealWithFailedPurchase();
            } else if (resultCode == 7) {
                dealWithSuccessfulPurchase();
            } else {
                dealWithFailedPurchase();
            }
        }
    }


    /**
     * Reports the outcome only, with a log line and a toast; it changes no stored state.
     */
    protected void dealWithSuccessfulPurchase() {
        Log.d("Item purchased");

        toaster.popToast("Item Purchased yet");
    }

    private void dealWithFailedPurchase() {
        // ouch. The purchase failed.
        Log.d("Item purchase failed");
        toaster.popToast("Failed to purchase Item");
    }

    /**
     * set title in action view
     *
     * @param nuovotitolo
     */
    public void setActionBarTitle(String nuovotitolo) {
        // A no-op when the activity has no support action bar.
        if (null != actionBar) {
            Log.d("supportActionBar.setTitle");
            actionBar.setDisplayShowTitleEnabled(true);
            actionBar.setTitle(nuovotitolo);
        }
    }

    /**
     * Tab order is fixed as notes, device files, encrypted files; the casts in onPageSelected,
     * onBackPressed and clearCacheList_note_fragmet rely on indexes 0, 1 and 2.
     */
    private void setupViewPager(ViewPager viewPager) {
        // With three pages a limit of 2 keeps every page alive from any position, so the fragments
        // fetched by index stay attached.
        viewPager.setOffscreenPageLimit(2);
        fragmentManager = getSupportFragmentManager();
        adapter = new Adapter(fragmentManager);
        adapter.addFragment(new List_note_fragment(), getString(R.string.title_list_note));
        adapter.addFragment(new List_Sd_card_files(), getString(R.string.title_list_sd_card));
        adapter.addFragment(new List_encrypted_files(), getString(R.string.title_list_encrypted_files));

        viewPager.setAdapter(adapter);
        // onPageSelected does not fire for the initial page, so the first title is set here.
        setActionBarTitle(adapter.getPageTitle(0).toString());

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Title, button visibility and the exit state follow the newly selected page.
                setActionBarTitle(adapter.getPageTitle(position).toString());
                menageFAB_button_visibility(adapter, position);
                // A half-finished double back press is dropped when the user swipes.
                canExit = false;
                // Action modes on both file tabs are ended on every page change, whichever page
                // was left.
                List_Sd_card_files item1 = ((List_Sd_card_files) adapter.getItem(1));
                item1.callsOnDestroyActionMode();
                List_encrypted_files item2 = ((List_encrypted_files) adapter.getItem(2));
                item2.callsOnDestroyActionMode();
                //refresh gui
                if (isUpdate_list_encrypted_files()) {
                    // The flag is cleared before the refresh; an update raised during aggiornaGui
                    // stays pending for the next change.
                    setUpdate_list_encrypted_files(false);
                    ((List_encrypted_files) adapter.getItem(2)).aggiornaGui();
                }
                if (isUpdate_list_sd_card_files()) {
                    ((List_Sd_card_files) adapter.getItem(1)).aggiornaGui();
                    setUpdate_list_sd_card_files(false);

                }
                // For example, swiping from notes to encrypted files reports "Encrypted files"
                // once and stores 2; selecting page 2 again reports nothing.
                if (current_position != position) {
                    if (position == 0) {
                        utils.avviaAnonymusAnalitics("My notes", this_activity);
                    } else if (position == 1) {
                        utils.avviaAnonymusAnalitics("My files", this_activity);
                    } else if (position == 2) {
                        utils.avviaAnonymusAnalitics("Encrypted files", this_activity);
                    }
                    current_position = position;

                }
            }


            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Returning to the screen always disarms the pending exit.
        canExit = false;
        // Decides on every resume whether the banner is shown, so a change to the pro flag or the
        // network takes effect here.
        checkProVersion_resume();
    }

    @Override
    public void onPause() {
        // The banner is paused before the activity's own pause and destroyed before its destroy.
        adView.pause();
        super.onPause();
    }

    @Override
    public void onDestroy() {
        adView.destroy();
        super.onDestroy();

    }

    private void menageFAB_button_visibility(Adapter adapter, int position) {
        // Compares class names, so only a List_note_fragment page shows the button; any other page
        // hides it.
        if (adapter.getItem(position).getClass().getName().equals(List_note_fragment.class.getName())) {
            fab.setVisibility(View.VISIBLE);
        } else {
            fab.setVisibility(View.GONE);
        }

    }


    /**
     * Pager adapter holding the main tabs
     */
    static class Adapter extends FragmentPagerAdapter {
        /**
         * Both lists are filled together by addFragment, so index i of one matches index i of the
         * other.
         */
        private final List<Fragment> mFragmentList = new ArrayList<>();
        private final List<String> mFragmentTitleList = new ArrayList<>();

        public Adapter(FragmentManager manager) {
            super(manager);
        }

        @Override
        public Fragment getItem(int position) {
            return mFragmentList.get(position);
        }

        // after a recreation the pager shows the fragments restored by the manager, not those
        // from getItem: the list keeps the shown ones, which the activity's calls must reach
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Fragment fragment = (Fragment) super.instantiateItem(container, position);
            mFragmentList.set(position, fragment);
            return fragment;
        }

        @Override
        public int getCount() {
            // The count is the number of added fragments; adding must finish before setAdapter is
            // called.
            return mFragmentList.size();
        }

        /**
         * Appends in call order; the position of a fragment is its insertion index.
         */
        public void addFragment(Fragment fragment, String title) {
            mFragmentList.add(fragment);
            mFragmentTitleList.add(title);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mFragmentTitleList.get(position);
        }
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu, menu);
        // Pro users get neither the upgrade nor the restore item; both lead to the same purchase
        // screen otherwise.
        if (sharedPreference_custom.isProVersion()) {
            MenuItem verpro = menu.findItem(R.id.action_pro_version);
            verpro.setVisible(false);
            MenuItem verrestore = menu.findItem(R.id.action_restore_purchases);
            verrestore.setVisible(false);

        }
        return true;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        // Consumed without doing anything.
        if (id == R.id.action_settings) {
            return true;
        } else if (id == android.R.id.home) {
            // Opens the drawer but does not return, so the home click also goes on to the
            // superclass handler.
            drawer.openDrawer(Gravity.START);
        } else if (id == R.id.action_pro_version) {
            navigate.toPurchaseProVesionActivity();
            return true;
        } else if (id == R.id.action_restore_purchases) {
            navigate.toPurchaseProVesionActivity();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }


    /**
     * Shows the tab strip; nascondiTabs below hides it.
     */
    public void mostraTabs() {
        tabs.setVisibility(View.VISIBLE);
    }

    public void nascondiTabs() {
        tabs.setVisibility(View.GONE);

    }


    /**
     * Read and cleared by onPageSelected, which refreshes the device-files list when it is true.
     */
    public boolean isUpdate_list_sd_card_files() {
        return update_list_sd_card_files;
    }

    public void setUpdate_list_sd_card_files(boolean update_list_sd_card_files) {
        this.update_list_sd_card_files = update_list_sd_card_files;
    }

    /**
     * Same role as update_list_encrypted_files, for the device-files tab.
     */
    public boolean update_list_sd_card_files = false;

    public boolean isUpdate_list_encrypted_files() {
        return update_list_encrypted_files;
    }

    public void setUpdate_list_encrypted_files(boolean update_list_encrypted_files) {
        this.update_list_encrypted_files = update_list_encrypted_files;
    }

    /**
     * Fills the drawer header: the account name goes to both text lines, then the device owner's
     * profile name, if it can be read, replaces the name and yields the avatar initials.
     */
    private void settingNavHeader() {
        View header = navigationView.getHeaderView(0);

        String username = new MenageAccount(this).getAccount();
        // The email line shows the account string with surrounding whitespace removed.
        String usergmail = username.trim();

        tv_user_avatar = (TextView) header.findViewById(R.id.tv_avatar);
        tv_user_name  = (TextView)header.findViewById(R.id.tv_user_account);
        tv_user_email = (TextView)header.findViewById(R.id.tv_email_user);

        tv_user_name.setText(username);
        tv_user_email.setText(usergmail);
        // Default shown when the contacts permission is missing, the profile has no row, its name
        // is null or empty, or the lookup throws.
        String displayname="Notekeeper";
        String[] mProjection = new String[]{
                ContactsContract.Profile._ID,
                ContactsContract.Profile.DISPLAY_NAME_PRIMARY,
                ContactsContract.Profile.LOOKUP_KEY,
                ContactsContract.Profile.PHOTO_THUMBNAIL_URI
        };
        try {

            // Without the permission no lookup runs in this call; the request is made only when no
            // rationale is to be shown, and the header keeps the default name.
            if (ContextCompat.checkSelfPermission(this_activity, android.Manifest.permission.READ_CONTACTS)
                    != PackageManager.PERMISSION_GRANTED) {

                if (!ActivityCompat.shouldShowRequestPermissionRationale(this_activity,
                        android.Manifest.permission.READ_CONTACTS)) {
                    //No explanation needed, we can request the permission.
                    ActivityCompat.requestPermissions(this_activity,
                            new String[]{android.Manifest.permission.READ_CONTACTS},
                            MY_PERMISSIONS_REQUEST_READ_CONTACTS);
                    // MY_PERMISSIONS_REQUEST_READ_CONTACTS is an
                    // app-defined int constant. The callback method gets the
                    // result of the request.
                }

            } else {
                //recesso il contact
                ContentResolver mContentResolver = context1.getContentResolver();
                // Only the first profile row is read, and only its primary display name.
                Cursor mProfileCursor = mContentResolver.query(ContactsContract.Profile.CONTENT_URI, mProjection, null, null, null);

                if (mProfileCursor.moveToFirst()) {
                    displayname = mProfileCursor.getString(mProfileCursor.getColumnIndex(ContactsContract.Profile.DISPLAY_NAME_PRIMARY));
                }
                mProfileCursor.close();

            }
        } catch (Exception e) {
            // Any failure in the lookup is logged and the default name is kept.
            e.printStackTrace();
        }

        String user_avatar="";
        // The profile column can be null, so the default is restored before isEmpty is called.
        if(null==displayname){
            displayname="Notekeeper";
        }

            // An empty name gets no initials, so the avatar text stays empty while the name falls
            // back to the default.
            if (!displayname.isEmpty()) {
                // keep the first character of each word as avatar initials
                String[] displaname_splittato = displayname.split("(?<=[\\S])[\\S]+");
                // For "Ann Lee" the pattern matches "nn" and "ee", the rest of each word after its
                // first character, so the split gives "A" and " L"; trimming and joining gives
                // "AL". A one-letter name such as "X" has no match and stays "X".
                for (String s : displaname_splittato) {
                    user_avatar = user_avatar + s.trim();
                }
            }else{
                displayname="Notekeeper";
            }

        tv_user_avatar.setText(user_avatar);
        tv_user_name.setText(displayname);


    }

    /**
     * An open drawer takes the back press first; otherwise the notes fragment is asked, and only
     * when it returns true does the double-press exit logic run.
     */
    @Override
    public void onBackPressed() {
        // close drawer
        if (drawer.isDrawerOpen(Gravity.LEFT)) {
            canExit = false;
            drawer.closeDrawers();

        } else {
            //get the list note fragment
            List_note_fragment fragmentonscreen = (List_note_fragment) adapter.getItem(0);
            // When this returns false the press is taken by the notes fragment and the exit state
            // is not touched.
            if (fragmentonscreen.close_search_view_onBackPressed()) {
                if (!canExit) {
                    toaster.popToast(getString(R.string.press_back_again_to_exit));
                    // Armed before the timer starts; a second press within four seconds falls to
                    // the else branch and closes the activity.
                    canExit = true;
                    try {
                        // Ticks once a second but acts only on finish, after four seconds, by
                        // disarming the exit.
                        new CountDownTimer(4000, 1000) {
                            @Override
                            public void onTick(long millisUntilFinished) {

                            }

                            @Override
                            public void onFinish() {
                                canExit = false;
                                Log.d("countdown callback finito");
                            }
                        }.start();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    // Reached only on a second press while canExit is still true.
                    super.onBackPressed();
                }

            }
        }
    }

    /**
     * Method that will clean cache about List_note_fragmet
     */
    public void clearCacheList_note_fragmet() {
        // Always works on tab 0, whichever tab is on screen.
        List_note_fragment fragmentonscreen = (List_note_fragment) adapter.getItem(0);
        fragmentonscreen.cancellacache();
    }

    /**
     * @return true if we are connesso to internet
     */

    public boolean isConnectedToNetwok() {
        ConnectivityManager connMgr = (ConnectivityManager)
                this.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network this is null, which counts as not connected.
        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
        return (networkInfo != null && networkInfo.isConnected());
    }

    /**
     * start admob if isn't pro version and there's active internet
     */
    private void checkProVersion() {
        // Called only from onCreate on a fresh start; when pro or offline no interstitial is
        // requested and dopointerstizial stays false.
        if (!isProversion() && isConnectedToNetwok()) {
            avviaInterstitial();

        }

    }

    /**
     * Called from onResume only after dopointerstizial is set; the banner is shown when an ad
     * loads and hidden when loading fails.
     */
    private void insertAdmob() {
        Log.d("admob insertAdmob");
        // The request comes from a shared instance rather than being built here as in
        // avviaInterstitial.
        AdRequest adRequest = AdrequestAdmobSingleton.getistanza().getAdRequest();
        adView.loadAd(adRequest);
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                Log.d("admob adView onAdLoaded");
                adView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAdFailedToLoad(int errorcode) {

                Log.d("admob adView onAdFailedToLoad " + errorcode);
                adView.setVisibility(View.GONE);
            }
        });
    }

    private void RemoveAdmob() {
        Log.d("admob RemoveAdmob");
        // The view is looked up again, so the null check covers a layout without the banner.
        adView = (AdView) findViewById(R.id.adView);
        if (null != adView) {
            adView.setVisibility(View.GONE);
        }
    }

    /**
     * Synchronized because the flag is written from ad callbacks and read in onResume.
     */
    public synchronized boolean isDopointerstizial() {
        return dopointerstizial;
    }

    public synchronized void setDopointerstizial(boolean dopointerstizial) {
        this.dopointerstizial = dopointerstizial;
    }

    /**
     * For a non-pro user online the banner is resumed on every resume but loaded only once
     * dopointerstizial is true; after a fresh start that happens on a later resume, after the
     * interstitial has loaded or failed. Pro or offline hides the banner.
     */
    private void checkProVersion_resume() {
        if (!isProversion() && isConnectedToNetwok()) {
            if (null != adView) {
                Log.d("admob on resume - adView != null");
                adView.resume();
                // False on the first resume after a fresh start, since the interstitial request
                // started in onCreate has not reported back yet.
                if (isDopointerstizial()) {
                    insertAdmob();
                }
            }
        } else {
            RemoveAdmob();
        }
    }

    /**
     * A new interstitial is created for each call; whether it loads or fails, its callback enables
     * the banner for later resumes.
     */
    private void avviaInterstitial() {
        // Create the InterstitialAd and set the adUnitId.
        interstitialAd = new InterstitialAd(MainActivity_new.this);

        interstitialAd.setAdUnitId(AD_UNIT_ID);
        // Create ad listener
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {

                Log.d("onAdLoaded interstitialAd");

                // Show Interstitial Ad
                if (interstitialAd.isLoaded()) {
                    // Shown as soon as it loads, so the interstitial appears without any user
                    // action.
                    interstitialAd.show();
                } else {
                    Log.d("Interstitial ad was not ready to be shown.");
                }
                // Set after showing, so the banner is loaded on the next resume.
                setDopointerstizial(true);
            }

            @Override
            public void onAdClosed() {
                super.onAdClosed();
                Log.d("interstizial onAdClosed ");
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                String message = String.format("onAdFailedToLoad (%s)", getErrorReason(errorCode));
                Log.d("onAdFailedToLoad " + message);
                // A failed load also enables the banner, so a missing interstitial does not block
                // it.
                setDopointerstizial(true);
            }
        });

        // Built here with default settings rather than taken from the shared request used for the
        // banner.
        AdRequest.Builder builder = new AdRequest.Builder();
        AdRequest adRequest = builder.build();
        interstitialAd.loadAd(adRequest);
    }

    /**
     * Maps the four known load error codes to labels; any other code gives an empty string.
     */
    private String getErrorReason(int errorCode) {
        String errorReason = "";
        switch (errorCode) {
            case AdRequest.ERROR_CODE_INTERNAL_ERROR:
                errorReason = "Internal error";
                break;
            case AdRequest.ERROR_CODE_INVALID_REQUEST:
                errorReason = "Invalid request";
                break;
            case AdRequest.ERROR_CODE_NETWORK_ERROR:
                errorReason = "Network Error";
                break;
            case AdRequest.ERROR_CODE_NO_FILL:
                errorReason = "No fill";
                break;
        }
        return errorReason;
    }

    /**
     * return true if there is local database with name of value DATABASE_NAME_HIDE_FILES
     *
     * @return
     */
    private boolean databaseExist() {
        // Starts as true and turns false only when the database file is missing.
        boolean databaseExist = true;
        // Resolves the app's private database path for the name; the file may not exist yet.
        File dbFile = getApplicationContext().getDatabasePath(DATABASE_NAME_HIDE_FILES);

        if (!dbFile.exists()) {
            Log.d("Database Not Found");
            databaseExist = false;
        } else {
            Log.d("Database Found");
        }
        return databaseExist;
    }

    /**
     * Reads the pro flag from the custom preferences on each call, so the menu and the ad checks
     * see its current value.
     */
    public boolean isProversion() {
        return sharedPreference_custom.isProVersion();
    }

}
