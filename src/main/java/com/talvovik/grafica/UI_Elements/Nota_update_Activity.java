/*
 * Shows one stored note, loaded from the database by its row id, with its title, body, date, a
 * cover image in a collapsing app bar and a grid of image thumbnails kept in a folder for that
 * note. The pen button switches between read mode (text views) and edit mode (edit texts plus an
 * add-photo tile in the grid), and the done menu item writes title and body back with a new
 * timestamp. Photos from the camera or a picker are handed to Hide_img_note tasks, and local
 * broadcasts then refresh the cover or the grid. Most state sits in static fields (paths, note
 * code, dialogs, adapter, fetcher) so static helpers and the nested grid classes can reach it.
 * getNota must run before the adapter is built, because fill reads the paths that getNota sets.
 */
package com.talvovik.grafica.UI_Elements;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.DimenRes;
import android.support.annotation.NonNull;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.format.DateFormat;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import apps.util.App_Constant;
import apps.util.Log;
import apps.util.MenageAccount;
import apps.util.MyCrypto;
import apps.util.Sdcard;
import apps.util.Toaster;
import apps.util.Utils;
import apps.util.sharedPreference_custom;

import com.talvovik.exportdatabase.exportImportTableDatabase;
import com.talvovik.hidefile.Hide_img_note;
import com.talvovik.hidefile.ImageFetcher_Crypted_images;
import com.talvovik.hidefile.Option;
import com.talvovik.hidefile.Show_img_note;
import com.talvovik.secretdiary.free.R;
import com.talvovik.secretdiary.free.database;
import com.talvovik.secretdiary.free.nota;
import com.talvovik.util.dialogBuyProVersionHfile;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import utility_bitmap.ImageCache;

public class Nota_update_Activity extends AppCompatActivity{

    /**
     * Intent extra holding the database row id of the note to show; onCreate reads it with a
     * default of 0 when it is absent.
     */
    public final static String EXTRA_ID_NOTA = "com.talvovik.secretdiary.id_nota";

    /**
     * Static handle to the running instance, used by the static helpers (add_image, cameraIntent,
     * galleryIntent, the cover delete dialog) to start activities and read resources; each
     * onCreate overwrites it.
     */
    public static Activity this_activity;

    FloatingActionButton btn_penna;
    ImageView btn_add_image;
    EditText nota_corpo;
    TextView nota_corpo_textview;
    EditText nota_titolo_editText;
    TextView nota_titolo_textview;
    TextView nota_data;
    Utils utils;
    /**
     * Row id of the note on screen, static so the static cover delete dialog can update the same
     * row.
     */
    static Long idNota;

    CoordinatorLayout detail_content;
    Toolbar toolbar;
    CollapsingToolbarLayout collapsingToolbar;
    /**
     * These three views are static because the static cover delete dialog hides the spinner,
     * clears the picture and collapses the app bar.
     */
    static ProgressBar progressbar;
    static ImageView placePicutre;
    static AppBarLayout appBarLayout;
    View rootView;

    //Nota
    Calendar dataAttuale;
    /**
     * Scratch calendar for costruiscidata, which sets its time before every read; onCreate
     * replaces it with a fresh instance.
     */
    Calendar datapubblicazioneNota = Calendar.getInstance();
    /**
     * Time written by aggiornaNota as the note's date; it comes from dataAttuale, which is taken
     * once in onCreate, so every save made in one screen instance writes that same time.
     */
    Long dataAttualeLong;
    /**
     * Publication time read from column 2 of the note row; it also becomes the note code when the
     * row holds none.
     */
    Long datapubblicazioneNotalong;


    /**
     * Key built from the account string plus a one-letter suffix; every Hide_img_note task started
     * here receives it.
     */
    String chiave="";
    boolean possocancellare = false;
    /**
     * Checked state of the two-item leave/remove dialog; it starts on the first item, and as an
     * instance field the last choice is kept for later dialogs in the same screen.
     */
    boolean[] selected_dialog_Leave_Remove_file_gallery = {true, false};
    /**
     * State of the single-item dialog, whose listener forces the one item to stay checked.
     */
    boolean[] selected_dialog_Leave_Remove_file_gallery_noscelta = {true};

    //Toaster
    static Toaster toaster;

    /**
     * File helpers for creating folders, copying and deleting; static so static methods can use
     * it.
     */
    public static Sdcard sdcardUtils;

    /**
     * Progress dialog shared by the share task and the hide tasks; onResume shows it again while
     * the task in task is still running.
     */
    private static ProgressDialog dialog;
    /**
     * alert holds whichever chooser is open (photo menu or leave/remove dialog) and alert_delete
     * the open delete confirmation; opening a new one replaces the field, so at most one of each
     * is remembered.
     */
    static AlertDialog alert;
    static AlertDialog.Builder dialog_allertv7;
    static AlertDialog  alert_delete;
    static AlertDialog.Builder dialog_allertv7_delete;


    /**
     * The menu label and request code of the last photo choice, stored so
     * onRequestPermissionsResult can replay that choice once storage access is granted.
     */
    private static String userChoosenTask;
    private static int userChoosenRequest;

    /**
     * Free-version limit: IsRaggiuntoLimiteMax reports the limit reached once getNumFilesNascosti
     * returns 5 or more.
     */
    private static int MaxNumerofilesVersioneProva = 5;

    /**
     * Default labels, replaced in onCreate by the localized strings; the menu listeners match them
     * against array items with equals.
     */
    static String MENU_ITEM_TAKE_PHOTO="Take Photo";
    static String MENU_ITEM_CHOOSE_FROM_LIBRARY="Choose from Library";
    static String MENU_ITEM_DELETE_PHOTO="Delete Photo";


    /**
     * Paths set in getNota and in the two cover refresh methods. For code 1500 and cover IMG_1.jpg
     * they are main/1500, main/1500/IMG_1.jpg and main/1500/th/IMG_1.jpg.
     */
    public static String path_file_copertina_photo_grande="";
    public static String path_file_copertina_photo_thumb="";
    public static String path_file_nota="";

    /**
     * Same object as this_activity, kept as a Context for database, toast and dialog calls from
     * static code.
     */
    static Context context1;
    /**
     * Last bitmap decoded from the camera or a picker; refresch_copertina shows it as the cover
     * without reading the file again, and setting it to null clears the cover view.
     */
    static Bitmap bitmap_da_gallery=null;


    /**
     * Codes 0 and 1 target the cover and 2 and 3 the note gallery; onActivityResult routes on them
     * and passes true or false as is_refresh_copertina.
     */
    private static int REQUEST_CAMERA_FOR_COPERTINA = 0, SELECT_FILE_FROM_GALLERY_FOR_COPERTINA = 1,REQUEST_CAMERA_FOR_NOTE_GALLERY = 2, SELECT_FILE_FROM_GALLERY_FOR_NOTE_GALLERY = 3;

    /**
     * Request code that onRequestPermissionsResult handles; results with any other code are
     * ignored.
     */
    private static final int RC_HANDLE_STORAGE_PERM=123;

    /**
     * Name of the thumbnail cache folder given to ImageCacheParams.
     */
    private static final String IMAGE_CACHE_DIR = "thumbs";
    private static final String IMAGE_CACHE_DIR_CRYPT = "_images_update_c";
    /**
     * Static so ContentAdapter, which is a static class, can load thumbnails with it.
     */
    private static ImageFetcher_Crypted_images mImageFetcher;
    /**
     * Last AsyncTask started (share or hide); onResume only checks whether it is RUNNING.
     */
    private static AsyncTask task;
    /**
     * Static guard so the receiver is registered once in onResume and unregistered once in
     * onDestroy, even though onResume runs many times.
     */
    private static boolean is_registred_broadcastreceiver=false;

    /**
     * Camera output file made by createImageFile before the camera starts; onCaptureImageResult
     * reads it, which is why onSaveInstanceState keeps it.
     */
    static File file_image_nota=null;
    /**
     * Folder name of the note's images. A row value of "0" means none was set, and getNota then
     * replaces it with the publication time.
     */
    public static String codice_nota ="0";
    /**
     * Cover file name from column campo2; "0" stands for no cover, and the cover delete dialog
     * writes "0".
     */
    public static String nome_file_copertina ="0";

    /**
     * parms is a columnWidth square for thumbnails and parms1 the smaller square for the add
     * button; onBindViewHolder gives the same two objects to every cell.
     */
    static RelativeLayout.LayoutParams parms;
    static RelativeLayout.LayoutParams parms1;
    /**
     * Width sizes the fetcher and the grid columns; height bounds the decoded camera and picker
     * bitmaps.
     */
    private long screenWidth,screenHight;
    private static final String IS_UPDATE_MODE = "is_update_mode";
    private static final String FILE_IMAGE_NOTA = "file_image_nota";
    /**
     * True while editing; static so fill knows whether to put the add tile back after reloading.
     */
    public static boolean is_update_mode=false;

    /**
     * Main folder that holds one subfolder per note code, and the temporary folder for camera
     * shots before they are handed to a hide task.
     */
    private static String directorynascosta_img_nota_main = "";
    private static String directorynascosta_img_nota_temporanea="";

    /**
     * Local broadcast action handled by ActivityDataReceiver, with optional extras nome_file,
     * refresh_gallery_nota and set_copertina_nome_file_.
     */
    public static final String ACTION_INTENT = "com.talvovik.broadcast_nota_update";
    /**
     * Extra key for the index of the first image shown by FullScreenViewActivity.
     */
    public static final String EXTRA_POSITION = "position";
    /**
     * Defaults only; onCreate computes all three from the screen width before the grid binds any
     * cell.
     */
    static int columnWidth=100;
    static int columnWidth_add_button=100;
    static int margin=10;

    /**
     * Set by anything that may change the note or its images; onDestroy sends a list refresh only
     * when it is true, then clears it.
     */
    static boolean nota_is_changed=false;
    /**
     * The done item is visible only in edit mode; onCreateOptionsMenu sets that each time the menu
     * is rebuilt.
     */
    Menu menu_update;
    MenuItem done;


    /**
     * Preference store that isProversion reads the pro flag from.
     */
    static sharedPreference_custom sharedPreference_custom;


    /**
     * Card around the grid; fill and changeModality_update_note hide it when it would be empty.
     */
    static CardView card_view_note_gallery;

    MyCrypto mycrypto;
    private float maxsizeTumb=60;

    /**
     * Builds the screen in a fixed order: mode and labels, key and helpers, image cache, grid
     * sizes, views and listeners, then the note itself, and only then the grid adapter, whose
     * first fill needs the note's paths.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail);

        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);

        // The static dialog references die with the screen (onDestroy). A fresh start clears
        // them, so nothing from a previous instance reappears. The menu labels are loaded on every
        // start. The dialog listeners compare them with the text of the menu array resources, so
        // the two must match exactly.
        if(savedInstanceState!=null){
            is_update_mode=savedInstanceState.getBoolean(IS_UPDATE_MODE);
            file_image_nota=(File) savedInstanceState.getSerializable(FILE_IMAGE_NOTA);
            Log.d("savedInstanceState != null");

        }else {
            is_update_mode=false;
            dialog_allertv7=null;
            dialog_allertv7_delete=null;
            alert=null;
            alert_delete=null;

            Log.d("savedInstanceState == null");

        }
        MENU_ITEM_TAKE_PHOTO=getString(R.string.menu_item_take_photo);
        MENU_ITEM_CHOOSE_FROM_LIBRARY=getString(R.string.menu_item_choose_from_library);
        MENU_ITEM_DELETE_PHOTO=getString(R.string.menu_item_delete_photo);

        sharedPreference_custom = new sharedPreference_custom(this);



        Log.d("AA On create Nota_update");
        this_activity=this;
        toaster=new Toaster(this_activity);
        context1=this;

        utils = new Utils(this);

        // Without the extra the id is 0.
        idNota = getIntent().getLongExtra(EXTRA_ID_NOTA, 0);
        chiave = new MenageAccount(this_activity).getAccount()+"a";
        mycrypto=new MyCrypto(chiave);
        sdcardUtils=new Sdcard();

        // Index 0 is the width and index 1 the height.
        int [] screenWidth_Hight=utils.getScreenWidth_Height();

        screenWidth = screenWidth_Hight[0];
        screenHight= screenWidth_Hight[1];


        directorynascosta_img_nota_main = App_Constant.getIstance()
                .get_path_Directory_img_note_main();
        directorynascosta_img_nota_temporanea = App_Constant.getIstance()
                .get_path_Directory_Temp();


        // A cache setup failure is only reported; the lifecycle methods wrap their fetcher calls
        // in try blocks.
        try {
            ImageCache.ImageCacheParams cacheParams = new ImageCache.ImageCacheParams(this_activity,
                    IMAGE_CACHE_DIR);
            cacheParams.setMemCacheSizePercent(0.25f); // Set memory cache to 25% of app memory
            // Images are requested at the screen width.
            mImageFetcher = new ImageFetcher_Crypted_images(this_activity, (int)screenWidth, false, true);
            mImageFetcher.addImageCache(getSupportFragmentManager(), cacheParams);
        } catch (Exception e) {
            e.printStackTrace();
            toaster.popBurntToast(getString(R.string.issue_with_cache_memory));
        }


        // Takes the pixel size of spacing_grid and converts that number again as a dp value with
        // the display metrics.
        float padding = TypedValue
                .applyDimension(
                        TypedValue.COMPLEX_UNIT_DIP,
                        getResources()
                                .getDimensionPixelSize(
                                        R.dimen.spacing_grid),
                        getResources().getDisplayMetrics());

        int width_miniatura=getResources().getDimensionPixelSize(R.dimen.width_thumb_grid_nota);
        // One more column than fits whole. Screen 1080 and thumb 300 give 1080/300 = 3, plus 1, so
        // 4 columns.
        int numero_colonne=((int)(screenWidth/width_miniatura)+1);

        // Width left after the column gaps, split across the columns. With 4 columns and padding
        // 24: (1080 - 5*24)/4 = 240.
        columnWidth = (int) ((screenWidth - ((numero_colonne + 1) * padding))
                / numero_colonne);
        // The add button is 56 percent of a cell: 240*0.56 = 134.4, cast to 134.
        columnWidth_add_button=  (int)(columnWidth*0.56);
        parms = new RelativeLayout.LayoutParams(columnWidth,
                columnWidth);
        parms1 = new RelativeLayout.LayoutParams(columnWidth_add_button,
                columnWidth_add_button);

        // Half the leftover space, used as left and top margin so the button sits centred in its
        // cell: (240-134)/2 = 53.
        margin = (columnWidth-columnWidth_add_button)/2;



         dataAttuale = Calendar.getInstance();
        datapubblicazioneNota = Calendar.getInstance();
        btn_penna= (FloatingActionButton) findViewById(R.id.fab_penna);
        btn_add_image= (ImageView) findViewById(R.id.fab_add_image);
        nota_corpo = (EditText) findViewById(R.id.nota_detail_corpo);
        nota_corpo_textview=(TextView)findViewById(R.id.nota_detail_corpo_text_view);
        nota_titolo_editText= (EditText) findViewById(R.id.nota_detail_titolo_edit_text);
        nota_titolo_textview=(TextView) findViewById(R.id.nota_detail_titolo);
        nota_data = (TextView) findViewById(R.id.nota_detail_data);
        collapsingToolbar = (CollapsingToolbarLayout)findViewById(R.id.collapsing_toolbar);
        progressbar = (ProgressBar) findViewById(R.id.progressBar);
        placePicutre = (ImageView) findViewById(R.id.image);


        appBarLayout = (AppBarLayout) findViewById(R.id.appbar);
        detail_content =(CoordinatorLayout) findViewById(R.id.detail_content);

        collapsingToolbar.setTitle(getString(R.string.nota));


        card_view_note_gallery=(CardView) findViewById(R.id.card_view_gallery);



        btn_penna.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                changeModality_update_note();
            }
        });

        btn_add_image.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                select_imagine_copertina();
            }
        });

        // Sets codice_nota, nome_file_copertina and the three paths that fill and the cover click
        // listener read.
        getNota();

        // Opens the full-screen viewer with a one-item list holding only the cover; if the cover
        // file is missing the tap does nothing.
        placePicutre.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                List<Option> optionList = new ArrayList<>();

                final File file_copertina = new File(path_file_copertina_photo_grande);

                if (file_copertina.exists()) {

                    Option option_copertina = new Option(
                            file_copertina.getName(), "File",
                            file_copertina.getAbsolutePath(), "" + file_copertina.length(),
                            file_copertina);

                    optionList.add(0, option_copertina);

                    Intent i = new Intent(context1, FullScreenViewActivity.class);
                    Bundle args = new Bundle();
                    args.putSerializable("optionList", (Serializable) optionList);
                    i.putExtra("BUNDLE", args);
                    i.putExtra(EXTRA_POSITION, 0);
                    i.putExtra("codice_nota", codice_nota);
                    i.putExtra("nome_copertina", nome_file_copertina);
                    context1.startActivity(i);
                }

            }
        });



        RecyclerView recyclerView;

        recyclerView = (RecyclerView) findViewById(R.id.my_recycler_view);
        // The constructor runs fill, which also sets the card's visibility, so the card view must
        // already be found.
        adapter = new ContentAdapter(recyclerView.getContext());

        recyclerView.setAdapter(adapter);
        recyclerView.setHasFixedSize(true);

       // The same column count used to size the cells.
       recyclerView.setLayoutManager(new GridLayoutManager(recyclerView.getContext(),numero_colonne));
        try {
            // Each cell gets the spacing_grid offset on all four sides.
            ItemOffsetDecoration itemDecoration = new ItemOffsetDecoration(recyclerView.getContext(), R.dimen.spacing_grid);
            recyclerView.addItemDecoration(itemDecoration);
        }catch (Exception e){
            e.printStackTrace();
        }

        // The grid does not scroll by itself; it moves with the NestedScrollView around it.
        recyclerView.setNestedScrollingEnabled(false);

        final NestedScrollView nestedScrollViewrollView = (NestedScrollView) findViewById(R.id.nestedscrollview);
        // Asks the scroll view to bring the body text view into view when the screen opens.
        nestedScrollViewrollView.requestChildFocus(nota_corpo_textview,nota_corpo_textview);
        // Focusing a field marks the note as changed, so leaving the screen refreshes the list
        // even if nothing was typed.
        nota_corpo.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(hasFocus){
                    nota_is_changed=true;
                    //E' stato cambiato il focus all' edittext con il corpo
                    //se il corpo della nota e sotto lo scroll chiudo la toolbar
                    try {
                        // When the scroll view starts lower than the app bar's scroll range, the
                        // bar is collapsed so the focused field is not pushed under it.
                        if (nestedScrollViewrollView.getY()>appBarLayout.getTotalScrollRange()) {
                            collapseToolbar();
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            }
        });


        nota_titolo_editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(hasFocus){
                    nota_is_changed=true;
                    //E' stato cambiato il focus all' edittext con il titolo
                    //se il contenuto della nota e sotto lo scroll chiudo la toolbar
                    try {
                        if (nestedScrollViewrollView.getY()>appBarLayout.getTotalScrollRange()) {
                            collapseToolbar();
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            }
        });


    }//onCreate



    /**
     * Animates the app bar behavior's offset from 0 to -900 px over 400 ms with deceleration,
     * asking for a layout on every frame; with no behavior attached nothing happens.
     */
    public void collapseToolbar() {

        CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) appBarLayout.getLayoutParams();
        final AppBarLayout.Behavior  behavior = (AppBarLayout.Behavior) params.getBehavior();
        if (behavior != null) {
            ValueAnimator valueAnimator = ValueAnimator.ofInt();
            valueAnimator.setInterpolator(new DecelerateInterpolator());
            valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    behavior.setTopAndBottomOffset((Integer) animation.getAnimatedValue());
                    appBarLayout.requestLayout();
                }
            });
            valueAnimator.setIntValues(0, -900);
            valueAnimator.setDuration(400);
            valueAnimator.start();
        }
    }




    /**
     * Rebuilt after every invalidateOptionsMenu call in changeModality_update_note, so the done
     * item tracks is_update_mode.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_update_note, menu);
        menu_update=menu;
        done = menu.findItem(R.id.item_update_note);
        if(is_update_mode) {
            done.setVisible(true);
        }else{
            done.setVisible(false);
        }
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return true;
    }


    @Override
    public void onPause() {
        super.onPause();

        Log.d("AA onPAuse nota update ... is_update_mode "+is_update_mode);

        // Dialogs are dismissed but their static references are kept, so onResume can show them
        // again; onDestroy lets them go.
        if (dialog!=null && dialog.isShowing()) {
            dialog.dismiss();

        }

        if(alert!=null && alert.isShowing()){
            alert.dismiss();
        }

        if(alert_delete!=null && alert_delete.isShowing()){
            alert_delete.dismiss();
        }

        // Stops pending image loads and writes the cache out; onResume turns loading back on with
        // setExitTasksEarly(false).
        try {
            mImageFetcher.setPauseWork(false);
            mImageFetcher.setExitTasksEarly(true);
            mImageFetcher.flushCache();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        Log.d("onStop Nota_update_activity");
    }

    /**
     * Registers the receiver once, turns image loading back on, shows again any dialog that
     * onPause dismissed, and reapplies the mode to the views.
     */
    @Override
    public void onResume() {
        super.onResume();

        if(is_registred_broadcastreceiver==false) {
            IntentFilter filter = new IntentFilter(ACTION_INTENT);
            LocalBroadcastManager.getInstance(this_activity).registerReceiver(ActivityDataReceiver, filter);
            is_registred_broadcastreceiver=true;
            Log.d("LocalBroadcastManager nuova registrazione");
        }else{
            Log.d("LocalBroadcastManager gia registrato");
        }


        Log.d("AA onResume nota update is_update_mode "+is_update_mode);

        try {
            mImageFetcher.setExitTasksEarly(false);
        }catch (Exception e){
            e.printStackTrace();
        }


            //Task IsRunning ??
            if (task != null) {
                // The progress dialog comes back only while the task is running; a finished task
                // leaves it hidden.
                if (task.getStatus() == AsyncTask.Status.RUNNING) {
                    Log.d("task is running");
                    if(dialog!=null){
                        dialog.show();
                    }
                }
            }


        if(alert!=null){
            alert.show();
        }

        if(alert_delete!=null){
            alert_delete.show();
        }





        // Needed after recreation, when is_update_mode was restored from the saved state but the
        // views show their layout defaults.
        draw_interface();
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d("AA onDestroy nota update possoncellare");

        // Runs before the receiver and cache are released, and sends something only when
        // nota_is_changed is set.
        send_Refresh_command_to_listnote_fragment();
        if(is_registred_broadcastreceiver){
            LocalBroadcastManager.getInstance(this_activity).unregisterReceiver(ActivityDataReceiver);
            is_registred_broadcastreceiver=false;
            Log.d("LocalBroadcastManager unregistration");
        }

        try {
            mImageFetcher.closeCache();
        }catch (Exception e){
            e.printStackTrace();
        }
        // The dialogs belong to this window: a screen made again after a rotation must not show
        // them.
        dialog=null;
        alert=null;
        alert_delete=null;
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        // Only the mode and the camera's photo file survive recreation. Everything else is
        // reloaded or held in static fields.
        savedInstanceState.putBoolean(IS_UPDATE_MODE,is_update_mode);
        savedInstanceState.putSerializable(FILE_IMAGE_NOTA,file_image_nota);
        super.onSaveInstanceState(savedInstanceState);
    }

    /**
     * Applies the current mode to the text and button views without animating and without changing
     * the mode; the grid's add tile is left to fill.
     */
    private void draw_interface(){
        if(is_update_mode){
            nota_titolo_textview.setVisibility(View.GONE);
            nota_titolo_editText.setVisibility(View.VISIBLE);
            nota_corpo_textview.setVisibility(View.GONE);
            nota_corpo.setVisibility(View.VISIBLE);
            btn_penna.animate();
            btn_penna.setVisibility(View.GONE);
            btn_add_image.setVisibility(View.VISIBLE);
        }else{
            nota_corpo_textview.setVisibility(View.VISIBLE);
            nota_corpo.setVisibility(View.GONE);
            nota_titolo_textview.setVisibility(View.VISIBLE);
            nota_titolo_editText.setVisibility(View.GONE);
            btn_penna.setVisibility(View.VISIBLE);
            btn_add_image.setVisibility(View.GONE);

        }
    }

    /**
     * The branches test the old mode and show the views of the other one, then the flag flips and
     * the menu is rebuilt, so the done item appears in edit mode and disappears in read mode.
     */
    private void changeModality_update_note(){
        if(is_update_mode){
            //Modalita lettura
            //I fab appaiono/scompaiono fisicamente
            nota_corpo_textview.setVisibility(View.VISIBLE);
            nota_corpo.setVisibility(View.GONE);
            nota_titolo_textview.setVisibility(View.VISIBLE);
            nota_titolo_editText.setVisibility(View.GONE);
            btn_penna.setVisibility(View.VISIBLE);
            btn_add_image.setVisibility(View.GONE);


            if(adapter!=null){
                adapter.removeButton_add_photo();
                // After the add tile is removed, the card stays only if thumbnails remain.
                if(adapter.getItemCount()>0){
                    card_view_note_gallery.setVisibility(View.VISIBLE);
                }else{
                    card_view_note_gallery.setVisibility(View.INVISIBLE);
                }
            }
            Animation show_fab_1 = AnimationUtils.loadAnimation(getApplication(), R.anim.fab1_show);
            btn_penna.startAnimation(show_fab_1);

        }else{
            //Modalita scrittura
            //I fab appaiono/scompaiono fisicamente
            nota_titolo_textview.setVisibility(View.GONE);
            // Edit mode: the title and body edit texts replace the text views.
            nota_titolo_editText.setVisibility(View.VISIBLE);
            nota_corpo_textview.setVisibility(View.GONE);
            nota_corpo.setVisibility(View.VISIBLE);
            btn_penna.animate();
            btn_penna.setVisibility(View.GONE);
            btn_add_image.setVisibility(View.VISIBLE);


            if(adapter!=null){
                adapter.addButton_add_photo();
                // In edit mode the card is always shown, since the add tile alone is one item.
                card_view_note_gallery.setVisibility(View.VISIBLE);
            }


            Animation hide_fab_1 = AnimationUtils.loadAnimation(getApplication(), R.anim.fab1_hide);
            btn_penna.startAnimation(hide_fab_1);
        }

        // Must come after the branch, which reads the old value.
        is_update_mode=!is_update_mode;

        invalidateOptionsMenu();


    }


    /**
     * Reads the row for idNota: column 1 holds title and body combined, column 2 the publication
     * time, campo1 the folder code and campo2 the cover name. It fills both views of each field,
     * derives the paths and shows or hides the cover. Any exception is printed and the views keep
     * what they had.
     */
    private void getNota() {
        try {
            database db = new database(context1);
            db.open();
            Cursor c = db.getNOTA(idNota);
            c.moveToFirst();
            datapubblicazioneNotalong=c.getLong(2);
            final String corpo_nota_db=c.getString(1);

            codice_nota= c.getString(c.getColumnIndex("campo1"));
            nome_file_copertina= c.getString(c.getColumnIndex("campo2"));

            // A row without a folder code gets its publication time as the code, which is also
            // written back. Time 1500000000000 gives folder main/1500000000000.
            if(codice_nota.equals("0")){
                codice_nota=datapubblicazioneNotalong.toString();
                try {
                    db.updateCodiceNota(idNota,codice_nota);
                }catch (Exception e ){
                    e.printStackTrace();
                }
            }

            nota nota_t= new nota(context1);

            // The nota helper splits the stored text; the same text feeds both the read view and
            // the edit box.
            String corpo_nota =nota_t.getCorpo_notafromTitolo_CorpoNota(corpo_nota_db);

            nota_corpo_textview.setText(corpo_nota);
            nota_corpo.setText(corpo_nota);

            String titolo_temp=nota_t.getTitolofromCorpoNota(corpo_nota_db);

            nota_titolo_textview.setText(titolo_temp);
            nota_titolo_editText.setText(titolo_temp);


            path_file_nota=directorynascosta_img_nota_main+File.separator+codice_nota;
            path_file_copertina_photo_grande=path_file_nota+File.separator+nome_file_copertina;
            path_file_copertina_photo_thumb=path_file_nota+File.separator+"th"+File.separator+nome_file_copertina;

            // With a cover file the bar opens and the fetcher loads it; without one the spinner is
            // hidden and the bar collapses.
            File nn = new File(path_file_copertina_photo_grande);
                if (nn.exists()) {
                    appBarLayout.setExpanded(true);

                    mImageFetcher.loadImage(nn.getAbsolutePath(), placePicutre, false);
                } else {
                    progressbar.setVisibility(View.GONE);
                    appBarLayout.setExpanded(false);
                }


            c.close();
            db.close();
            nota_data.setText(costruiscidata(datapubblicazioneNotalong));

        } catch (Exception e) {
            e.printStackTrace();

        }
    }


    /**
     * Formats a time as the locale's short date, two spaces, the hour, a colon and the minute
     * padded to two digits; hour 9 and minute 7 give "9:07" after the date. Returns "error" if
     * formatting throws.
     */
    private String costruiscidata(Long dataLong) {
        String data = "error";

        try {
            datapubblicazioneNota.setTimeInMillis(dataLong);

            String t = DateFormat.getDateFormat(context1).format(new Date(dataLong));

            int minuto= datapubblicazioneNota.get(Calendar.MINUTE);
            String minutostring=minuto+"";
            if(minuto<10)minutostring= "0"+ minuto;

            data = t + "  " +  datapubblicazioneNota.get(Calendar.HOUR_OF_DAY)+ ":"+ minutostring;

            } catch (Exception e) {
            e.printStackTrace();
        }

        return data;
    }

    /**
     * Home closes the screen, share and delete open their flows, and done saves then returns to
     * read mode; any other item returns false so the framework can handle it.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean risposta = true;

        Log.d("onOptionsItemSelected item "+item.getItemId());
        switch (item.getItemId()) {
            case android.R.id.home:
                Log.d("onOptionsItemSelected update home select finish() ");
                finish();
                break;

            case R.id.item_share_nota_singola:
                utils.avviaAnonymusAnalitics("Share update note",this);
                shareNota();
                break;


            case R.id.item_delete_nota_singola:
                DialogAlertCancellaNota();
                break;

            case R.id.item_update_note:
                // Saving first copies the edited text into the text views, which the toggle then
                // shows.
                aggiornaNota();
                changeModality_update_note();
                nascondoTastiera();
                break;

            default:
                risposta = false;
                break;
        }
        return risposta;
    }

    /**
     * Clears the temporary files first. With a cover file, a Show_img_note task prepares the image
     * and shares it with the text; without one only the body text from the edit box is shared, not
     * the title.
     */
    private void shareNota(){
        utils.cancellaTempFiles(context1);
        File nn = new File(path_file_copertina_photo_grande);
        if (nn.exists()) {
            dialog = new ProgressDialog(context1);
            task = new MyShowVideoShare(dialog, context1, nome_file_copertina, utils.get_name_file_without_orientation_metada(nome_file_copertina),codice_nota)
                    .execute();
        }else{
            final String notaTemp = nota_corpo.getText().toString().trim();
            utils.shareTesto(notaTemp);
        }
    }




    /**
     * Share task: the superclass prepares the image, and onPostExecute copies the result under a
     * name ending in .jpg and shares it with the note text.
     */
    public class MyShowVideoShare extends Show_img_note {
        MyShowVideoShare(ProgressDialog dialog,Context context,String nome_file_criptato,String nome_file_criptato_without_orientation_metadata,String codice_nota) {
            super(dialog,context,nome_file_criptato,nome_file_criptato_without_orientation_metadata,null,codice_nota,true);

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // dialog5 is the progress dialog kept by Show_img_note, shown while the image is being
            // prepared.
            dialog5.show();

        }

        @Override
        protected void onPostExecute(String nomeFileCriptato) {
            super.onPostExecute(nomeFileCriptato);
            String pathFiledaCondividere="";
            // directorynascosta_temp and sNomeFileChiaro are fields inherited from Show_img_note.
            String pathFilecriptato_in_chiaro=directorynascosta_temp+ File.separator+nomeFileCriptato;

            // Makes sure the shared copy ends in .jpg: "IMG_1" becomes "IMG_1.jpg", while
            // "photo.JPG" matches after lowercasing and keeps its name.
            if(sNomeFileChiaro.toLowerCase().contains(".jpg")){
                pathFiledaCondividere=directorynascosta_temp+ File.separator+sNomeFileChiaro;
            }else{
                pathFiledaCondividere=directorynascosta_temp+ File.separator+sNomeFileChiaro+".jpg";
            }
            sdcardUtils.copyFile(pathFilecriptato_in_chiaro ,pathFiledaCondividere );


            // The title comes from the text view, which holds the last saved title, and the body
            // from the edit box.
            final String titolo =nota_titolo_textview.getText().toString().trim();
            final String corpo = nota_corpo.getText().toString().trim();
            String notaTemp =titolo+":  "+corpo;
            // Both empty gives a single space; one empty gives the other alone; otherwise "title:
            // body".
            if(titolo.isEmpty()&&corpo.isEmpty()){
                notaTemp=" ";
            }else{
                if(titolo.isEmpty()){
                    notaTemp=corpo;
                }else{
                    if(corpo.isEmpty()){
                        notaTemp=titolo;
                    }
                }
            }



            utils.sharePhoto_and_text(this_activity,pathFiledaCondividere,notaTemp);

        }

    }


    /**
     * Hides the keyboard for both edit fields, since either may have opened it.
     */
    private void nascondoTastiera(){
        InputMethodManager imm = (InputMethodManager) context1.getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(nota_titolo_editText.getWindowToken(), 0);
        imm.hideSoftInputFromWindow(nota_corpo.getWindowToken(), 0);
    }


    /**
     * Combines title and body through nota.setCorpo_notaPerDatabase, writes them with
     * dataAttualeLong as a string and the current folder code, then updates the read views and the
     * date and runs the automatic export. On any exception only an "error" toast is shown.
     */
    private void aggiornaNota() {

        try {
            final String notaTemp = nota_corpo.getText().toString().trim();
            final String notaTitolo_temp = nota_titolo_editText.getText().toString().trim();

                    nota nota_t= new nota(context1);
                    dataAttualeLong = dataAttuale.getTimeInMillis();
                    database db = new database(context1);
                    db.open();
                    db.updateNota(idNota, nota_t.setCorpo_notaPerDatabase(notaTitolo_temp,notaTemp), dataAttualeLong.toString(),codice_nota);
                    db.close();
                    nota_corpo_textview.setText(notaTemp);
                    nota_titolo_textview.setText(notaTitolo_temp);
                    nota_data.setText(costruiscidata(dataAttualeLong));
                    Toast.makeText(context1, context1.getString(R.string.aggiornato_con_successo), Toast.LENGTH_SHORT).show();

                    //export automatico
                    new exportImportTableDatabase(null, context1).exportData("automatic");



        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(context1, "error", Toast.LENGTH_SHORT).show();

        }
    }

    /**
     * The row is deleted first, then the note folder with all its images.
     */
    private void DialogAlertCancellaNota() {

        // On yes the note is marked as changed, so the finish at the end leads to onDestroy
        // telling the list to refresh.
        dialog_allertv7_delete = new AlertDialog.Builder(context1);

        dialog_allertv7_delete.setMessage(getString(R.string.dialog_elimina_nota_dalla_lista_note)).setCancelable(false)
                .setPositiveButton(context1.getString(R.string.yes), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        nota_is_changed=true;


                        try {
                            database db = new database((context1));
                            db.open();
                            db.deleteNOTA(idNota);
                            db.close();

                        } catch (Exception rtt) {
                            rtt.printStackTrace();
                        }
                        //cancella la directory con i file della nota
                        File n = new File(path_file_nota);
                        // path_file_nota is the same folder as the one deleted, so it is deleted
                        // only if it exists.
                        if(n.exists()){
                            sdcardUtils.deleteFile(directorynascosta_img_nota_main+ File.separator+codice_nota);
                        }

                        Toast.makeText(context1, context1.getString(R.string.cancellato_con_successo), Toast.LENGTH_SHORT).show();
                        //export automatico
                        new exportImportTableDatabase(null, context1).exportData("automatic");

                        if(alert_delete!=null&&alert_delete.isShowing()){
                            alert_delete.dismiss();
                        }
                        // Cleared so onResume does not show a dialog that has already been
                        // answered.
                        alert_delete=null;
                        finish();

                    }

                })
                .setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                        if(alert_delete!=null&&alert_delete.isShowing()){
                            alert_delete.dismiss();
                        }
                        alert_delete=null;
                    }
                });

        alert_delete = dialog_allertv7_delete.create();

        alert_delete.show();

    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        Log.d("GG onRequestPermissionsResult "+requestCode);

        switch (requestCode) {
            case RC_HANDLE_STORAGE_PERM:
                // The re-run uses the request code of the menu choice, so it goes to the cover or
                // to the note gallery as chosen, past the same free-version limit as the menu.
                // userChoosenTask must match one of the MENU_ITEM_* labels, or nothing starts.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // The free-version check runs again at replay time because the count may have
                    // changed since the menu was used.
                    if(IsRaggiuntoLimiteMax() && !isProversion())
                        new dialogBuyProVersionHfile(this_activity).opendialogBuyMaxLimit(this_activity);
                    else if (userChoosenTask.equals(MENU_ITEM_TAKE_PHOTO))
                        cameraIntent(userChoosenRequest);
                    else if (userChoosenTask.equals(MENU_ITEM_CHOOSE_FROM_LIBRARY))
                        galleryIntent(userChoosenRequest);
                } else {
                    // On denial only a toast appears; the stored choice stays until a new menu
                    // choice replaces it.
                    toaster.popToast(getString(R.string.permission_sd_card_is_requested));
                }
                break;
        }
    }


    /**
     * Builds the cover menu from the full arrays when a cover file exists, otherwise from the
     * reduced ones; labels and icons pair up by index. A choice is acted on only when
     * Utils.checkPermission returns true, and it is also stored for onRequestPermissionsResult.
     */
    private void select_imagine_copertina() {


        Resources resources = getResources();
        final String[] items;
        TypedArray icon_items;

        int lengh = 0;
        final File n = new File(path_file_copertina_photo_grande);
        if (n.exists()) {
            items = resources
                    .getStringArray(R.array.menu_set_image_copertina_nota_string);
            icon_items = resources
                    .obtainTypedArray(R.array.menu_set_image_copertina_nota_icon);

            lengh = items.length;

        } else {
            items = resources
                    .getStringArray(R.array.menu_set_image_copertina_nota_string_ridotto);
            icon_items = resources
                    .obtainTypedArray(R.array.menu_set_image_copertina_nota_icon_ridotto);

            lengh = items.length;
        }
        final int finalLengh = lengh;
        final String[] ss=items;
        final TypedArray array=icon_items;


        ListAdapter adapter = new ArrayAdapter<String>(this_activity,
                R.layout.riga_allertdialog_gallery, items) {
            Drawable icon;
            ViewHolder holder;

            class ViewHolder {
                ImageView icon;
                TextView title;
            }



            public View getView(int position, View convertView, ViewGroup parent) {
                LayoutInflater inflater = (LayoutInflater) this_activity
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                if (convertView == null) {
                    convertView = inflater.inflate(
                            R.layout.riga_allertdialog_gallery, null);

                    holder = new ViewHolder();
                    holder.icon = (ImageView) convertView
                            .findViewById(R.id.icon);
                    holder.title = (TextView) convertView
                            .findViewById(R.id.title);
                    convertView.setTag(holder);
                } else {
                    // view already defined, retrieve view holder
                    holder = (ViewHolder) convertView.getTag();
                }


                icon = getResources().getDrawable(R.drawable.penna);
                // position%finalLengh gives each row its own index as long as positions stay below
                // the array length.
                holder.title.setText(ss[position%finalLengh]);


                holder.icon.setImageDrawable(array.getDrawable(position%finalLengh));

                return convertView;
            }
        };

        dialog_allertv7 = new AlertDialog.Builder(this);
        dialog_allertv7.setTitle(getString(R.string.add_photo));

        dialog_allertv7.setAdapter(adapter,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int item) {
                        // Do something with the selection
                        boolean result = Utils.checkPermission(this_activity);
                        // Labels are matched by text, so the string arrays must contain the same
                        // strings that onCreate loads into the MENU_ITEM_* fields.
                        if (ss[item].equals(MENU_ITEM_TAKE_PHOTO)) {
                            userChoosenTask = MENU_ITEM_TAKE_PHOTO;
                            userChoosenRequest = REQUEST_CAMERA_FOR_COPERTINA;
                            if (result) {
                                // In the free version the limit blocks both camera and picker;
                                // nota_is_changed is set only when an intent actually starts.
                                if(IsRaggiuntoLimiteMax() && !isProversion()){
                                    new dialogBuyProVersionHfile(this_activity).opendialogBuyMaxLimit(this_activity);
                                }else{
                                    cameraIntent(REQUEST_CAMERA_FOR_COPERTINA);
                                    nota_is_changed = true;
                                }
                                if(alert!=null&&alert.isShowing()){
                                    alert.dismiss();
                                }
                                alert=null;
                            }
                        } else if (ss[item]
                                .equals(MENU_ITEM_CHOOSE_FROM_LIBRARY)) {
                            userChoosenTask = MENU_ITEM_CHOOSE_FROM_LIBRARY;
                            userChoosenRequest = SELECT_FILE_FROM_GALLERY_FOR_COPERTINA;
                            if (result) {
                                if(IsRaggiuntoLimiteMax() && !isProversion()){
                                    new dialogBuyProVersionHfile(this_activity).opendialogBuyMaxLimit(this_activity);
                                }else{
                                    nota_is_changed = true;
                                    galleryIntent(SELECT_FILE_FROM_GALLERY_FOR_COPERTINA);
                                }
                                if(alert!=null&&alert.isShowing()){
                                    alert.dismiss();
                                }
                                alert=null;
                            }
                        } else if(ss[item].equals("Cancel")){
                            dialog.dismiss();
                            if(alert!=null&&alert.isShowing()){
                                alert.dismiss();
                            }
                            alert=null;
                        }else if(ss[item].equals(MENU_ITEM_DELETE_PHOTO)){
                            Log.d("elimina foto copertina");
                            DialogAlertCancellaPhotoCopertina();
                            dialog.dismiss();
                            if(alert!=null&&alert.isShowing()){
                                alert.dismiss();
                            }
                            alert=null;
                        }
                        // Every branch ends by dismissing and dropping the chooser, so onResume
                        // never shows it again.
                        dialog.dismiss();
                        alert=null;
                    }
                });
        alert = dialog_allertv7.create();
        alert.show();
    }

    /**
     * Menu for adding a photo to the note's grid, opened from the add tile. Unlike the cover menu
     * it checks the free-version limit before the menu opens, always uses the reduced arrays and
     * requests codes 2 and 3.
     */
    private static void add_image() {
        if(IsRaggiuntoLimiteMax()&& !isProversion()){
            new dialogBuyProVersionHfile(this_activity).opendialogBuyMaxLimit(this_activity);
        }else{
            final Resources resources= this_activity.getResources();
            final String[] items = resources
                    .getStringArray(R.array.menu_set_image_copertina_nota_string_ridotto);
            final TypedArray icon_items = resources
                    .obtainTypedArray(R.array.menu_set_image_copertina_nota_icon_ridotto);

            int lengh1 = items.length;
            final int finalLengh = lengh1;


            ListAdapter adapter = new ArrayAdapter<String>(this_activity,
                    R.layout.riga_allertdialog_gallery, items) {
                Drawable icon;
                ViewHolder holder;

                class ViewHolder {
                    ImageView icon;
                    TextView title;
                }



                public View getView(int position, View convertView, ViewGroup parent) {
                    LayoutInflater inflater = (LayoutInflater) this_activity
                            .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    if (convertView == null) {
                        convertView = inflater.inflate(
                                R.layout.riga_allertdialog_gallery, null);

                        holder = new ViewHolder();
                        holder.icon = (ImageView) convertView
                                .findViewById(R.id.icon);
                        holder.title = (TextView) convertView
                                .findViewById(R.id.title);
                        convertView.setTag(holder);
                    } else {
                        // view already defined, retrieve view holder
                        holder = (ViewHolder) convertView.getTag();
                    }


                    icon = resources.getDrawable(R.drawable.penna);
                    holder.title.setText(items[position%finalLengh]);


                    holder.icon.setImageDrawable(icon_items.getDrawable(position%finalLengh));

                    return convertView;
                }
            };

            dialog_allertv7 = new AlertDialog.Builder(this_activity);
            dialog_allertv7.setTitle(this_activity.getString(R.string.add_photo));

            dialog_allertv7.setAdapter(adapter,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int item) {
                            // Do something with the selection
                            boolean result = Utils.checkPermission(this_activity);
                            // Same label matching as the cover menu, but the results are routed to
                            // the note gallery.
                            if (items[item].equals(MENU_ITEM_TAKE_PHOTO)) {
                                userChoosenTask = MENU_ITEM_TAKE_PHOTO;
                                userChoosenRequest = REQUEST_CAMERA_FOR_NOTE_GALLERY;
                                if (result) {

                                    nota_is_changed = true;
                                    cameraIntent(REQUEST_CAMERA_FOR_NOTE_GALLERY);
                                    if(alert!=null&&alert.isShowing()){
                                        alert.dismiss();
                                    }
                                    alert=null;
                                }
                            } else if (items[item]
                                    .equals(MENU_ITEM_CHOOSE_FROM_LIBRARY)) {
                                userChoosenTask = MENU_ITEM_CHOOSE_FROM_LIBRARY;
                                userChoosenRequest = SELECT_FILE_FROM_GALLERY_FOR_NOTE_GALLERY;
                                if (result) {

                                    nota_is_changed = true;
                                    galleryIntent(SELECT_FILE_FROM_GALLERY_FOR_NOTE_GALLERY);
                                    if(alert!=null&&alert.isShowing()){
                                        alert.dismiss();
                                    }
                                    alert=null;
                                }
                            } else if(items[item].equals("Cancel")){
                                dialog.dismiss();
                                if(alert!=null&&alert.isShowing()){
                                    alert.dismiss();
                                }
                                alert=null;
                            }else if(items[item].equals(MENU_ITEM_DELETE_PHOTO)){
                                Log.d("elimina foto copertina");
                                DialogAlertCancellaPhotoCopertina();
                                dialog.dismiss();
                                if(alert!=null&&alert.isShowing()){
                                    alert.dismiss();
                                }
                                alert=null;
                            }
                            dialog.dismiss();
                            alert=null;
                        }
                    });
            alert = dialog_allertv7.create();
            alert.show();
        }
    }

    /**
     * Opens a chooser for any image type. The cover code sends the result back as the cover
     * request; any other value goes to the note gallery.
     */
    private static void galleryIntent(int tipo) {

        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        if(tipo==SELECT_FILE_FROM_GALLERY_FOR_COPERTINA){
            new Utils(this_activity).avviaAnonymusAnalitics("Add_img_copertina_nota",this_activity);
            this_activity.startActivityForResult(Intent.createChooser(intent,
                    this_activity.getString (R.string.select_file)), SELECT_FILE_FROM_GALLERY_FOR_COPERTINA);
        }else{
            new Utils(this_activity).avviaAnonymusAnalitics("Add_img_gallery_nota",this_activity);
            this_activity.startActivityForResult(Intent.createChooser(intent,
                    this_activity.getString (R.string.select_file)), SELECT_FILE_FROM_GALLERY_FOR_NOTE_GALLERY);
        }

    }

    /**
     * The camera writes to a new temporary file from createImageFile. Code 0 returns as the cover
     * request and any other value as the note gallery request.
     */
    private static void cameraIntent(int tipo) {
        Log.d("GG cameraIntent "+ tipo );
        final Intent intent = new Intent(
                MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(
                MediaStore.EXTRA_OUTPUT,
                Uri.fromFile(createImageFile()));
        if(tipo==REQUEST_CAMERA_FOR_COPERTINA){
            new Utils(this_activity).avviaAnonymusAnalitics("Add_img_copertina_nota",this_activity);
            Log.d("GG startActivityForResult 0 "+ REQUEST_CAMERA_FOR_COPERTINA );
            this_activity.startActivityForResult(intent, REQUEST_CAMERA_FOR_COPERTINA);
        }
        else{
            new Utils(this_activity).avviaAnonymusAnalitics("Add_img_gallery_nota",this_activity);
            Log.d("GG startActivityForResult 2 "+ REQUEST_CAMERA_FOR_NOTE_GALLERY );
            this_activity.startActivityForResult(intent, REQUEST_CAMERA_FOR_NOTE_GALLERY);
        }

    }


    /**
     * Only RESULT_OK is handled; a cancelled camera or picker does nothing here.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d("GG requestCode onActivityResult "+ requestCode );
        if (resultCode == Activity.RESULT_OK) {

            // The request code decides the handler and whether the new image becomes the cover
            // (true) or goes into the gallery (false).
            if (requestCode == SELECT_FILE_FROM_GALLERY_FOR_COPERTINA)
                onSelectFromGalleryResult(data,true);
            else if (requestCode == REQUEST_CAMERA_FOR_COPERTINA)
                onCaptureImageResult(data,true );
            else if (requestCode == SELECT_FILE_FROM_GALLERY_FOR_NOTE_GALLERY)
                onSelectFromGalleryResult(data,false);
            else if (requestCode == REQUEST_CAMERA_FOR_NOTE_GALLERY)
                onCaptureImageResult(data,false );
        }
    }

    /**
     * Makes sure the note folder and the temporary folder exist and returns a temporary file named
     * IMG_ plus the current millis, such as IMG_1500000000000.jpg, also kept in file_image_nota.
     */
    private static File createImageFile()
    {
        long time_stamp = System.currentTimeMillis();

        final String nome_file_photo = "IMG_"
                + time_stamp + ".jpg";


        sdcardUtils.createDirIfNotExists(directorynascosta_img_nota_main + File.separator + codice_nota);
        sdcardUtils.createDirIfNotExists(directorynascosta_img_nota_temporanea);

        file_image_nota = new File(directorynascosta_img_nota_temporanea,nome_file_photo);


        return file_image_nota;
    }


    /**
     * Ignores data, because the photo went to file_image_nota through EXTRA_OUTPUT. A preview
     * bounded by screen height is kept for refresch_copertina, and the file goes to Hide_img_note
     * with the same true flag the remove choice of the leave/remove dialog passes.
     */
    private void onCaptureImageResult(Intent data, boolean is_refresh_copertina) {

        if(file_image_nota.exists()){

            try {
                bitmap_da_gallery = utils.getPic(file_image_nota.getAbsolutePath(),(int)screenHight);


                dialog = new ProgressDialog(this);

                task = new Hide_img_note(context1, codice_nota, file_image_nota,dialog,chiave,true,is_refresh_copertina).execute();

            }catch (Exception e){
                e.printStackTrace();
            }

        }

    }

    /**
     * Decodes and scales the picked image, then tries to resolve a file path. With a path the user
     * may choose to leave or remove the original; without one only leaving is offered, and the
     * bitmap is passed under the content's display name or a timestamp.
     */
    private void onSelectFromGalleryResult(Intent data, boolean is_refresh_copertina) {
        if (data != null) {
            try {
                bitmap_da_gallery = MediaStore.Images.Media.getBitmap(
                        getApplicationContext().getContentResolver(), data.getData());

                if(bitmap_da_gallery==null){
                    Log.d("bitmap_da_gallery == null return");
                }else {

                    // The stored preview is bounded by screen height, as for camera shots.
                    bitmap_da_gallery = utils.bitmapScaleDown(bitmap_da_gallery, screenHight, false);

                    Uri selectedImage = data.getData();

                    // MEDIA GALLERY
                    String filepaht = utils.getPath_fromUri(getApplicationContext(), selectedImage);
                    // Made before the dialog so the hide task started by the dialog's yes button
                    // can show it.
                    dialog = new ProgressDialog(this);
                    if (filepaht != null) {
                        // posso tentare di cancellare il file dalla gallery
                        File nn = new File(filepaht);
                        // A real file can be handed over to Hide_img_note, so removing it is
                        // offered.
                        dialog_Leave_Remove_file_gallery(nn, dialog, is_refresh_copertina);
                    } else {
                        final String nomeFile = utils.getNameFileFromURI(getApplicationContext(), selectedImage);
                        if (nomeFile != null) {
                            dialog_Leave_file_gallery(bitmap_da_gallery, nomeFile, dialog,is_refresh_copertina);
                        } else {
                            long time_stamp = Calendar.getInstance().getTimeInMillis();
                            // With no name either, the current millis become the file name, such
                            // as "1500000000000".
                            dialog_Leave_file_gallery(bitmap_da_gallery, time_stamp + "", dialog, is_refresh_copertina);
                        }
                    }

                }

            } catch (IOException ioe) {
                ioe.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }


    /**
     * broadcast receiver
     */
    private BroadcastReceiver ActivityDataReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context pContext, Intent pIntent) {

            // The three extras are independent: one intent can refresh the grid, set the cover and
            // set a chosen cover, handled in that order.
            if (ACTION_INTENT.equals(pIntent.getAction())) {
                // This local shadows the static field of the same name; the refresh methods assign
                // the static one.
                String  nome_file_copertina = pIntent.getStringExtra("nome_file");
                String comando_refresh_gallery_nota = pIntent.getStringExtra("refresh_gallery_nota");
                String set_copertina_nome_file = pIntent.getStringExtra("set_copertina_nome_file_");

                if (comando_refresh_gallery_nota != null) {
                    Log.d( " BroadcastReceiver comando_refresh_gallery_nota NOTA UPDATE");
                    refresch_gallery_nota();
                }

                if (nome_file_copertina != null) {
                    Log.d( " BroadcastReceiver refresch_copertina NOTA UPDATE" +nome_file_copertina);
                    refresch_copertina(nome_file_copertina);
                }

                if (set_copertina_nome_file != null) {
                    Log.d( " BroadcastReceiver set_copertina_nome_file_ NOTA UPDATE" +set_copertina_nome_file);
                    refresch_copertina_da_set_copertina(set_copertina_nome_file);
                }

            }
        }
    };


    /**
     * Reloads the grid from the note's th folder.
     */
    private void refresch_gallery_nota(){
        fill();
    }


    /**
     * Used when a grid image is chosen as cover: rebuilds the cover paths, stores the name in the
     * row, loads the file or clears the cover, and refills the grid, which now leaves out the new
     * cover.
     */
    private void refresch_copertina_da_set_copertina(String nome_file_copertina ){
        Log.d("refresh copertina "+nome_file_copertina);
        nota_is_changed=true;
        Nota_update_Activity.nome_file_copertina=nome_file_copertina;
        path_file_copertina_photo_grande=directorynascosta_img_nota_main + File.separator + codice_nota
                + File.separator + nome_file_copertina;
        path_file_copertina_photo_thumb=directorynascosta_img_nota_main + File.separator + codice_nota
                + File.separator + "th" + File.separator + nome_file_copertina;

        try{
            database db = new database(this_activity);
            db.open();
            db.update_nota_Nome_file_copertina(idNota, nome_file_copertina);
            db.close();
        }catch(Exception exc){
            exc.printStackTrace();
        }

        File nn = new File(path_file_copertina_photo_grande);
        if (nn.exists()) {
            appBarLayout.setExpanded(true);

            // Loading is turned back on first, in case onPause stopped it.
            mImageFetcher.setExitTasksEarly(false);
            mImageFetcher.loadImage(nn.getAbsolutePath(), placePicutre, false);

        } else {
            progressbar.setVisibility(View.GONE);
            appBarLayout.setExpanded(false);
            bitmap_da_gallery=null;
            placePicutre.setImageBitmap(bitmap_da_gallery);

        }



        fill();

        // "0" means the cover was removed, so no toast.
        if(!nome_file_copertina.equals("0"))
            Toast.makeText(context1, context1.getString(R.string.marked_as_main_photo),Toast.LENGTH_SHORT).show();

    }


    /**
     * Used after a hide task sets the cover: the same path and database update, but the view shows
     * the bitmap already decoded by the capture or pick handler instead of loading the file.
     */
    private void refresch_copertina(String nome_file_copertina ){
        Log.d("refresh copertina "+nome_file_copertina);
        nota_is_changed=true;
        Nota_update_Activity.nome_file_copertina=nome_file_copertina;
        path_file_copertina_photo_grande=directorynascosta_img_nota_main + File.separator + codice_nota
                + File.separator + nome_file_copertina;
        path_file_copertina_photo_thumb=directorynascosta_img_nota_main + File.separator + codice_nota
                + File.separator + "th" + File.separator + nome_file_copertina;

        try{
            database db = new database(this_activity);
            db.open();
            db.update_nota_Nome_file_copertina(idNota, nome_file_copertina);
            db.close();
        }catch(Exception exc){
            exc.printStackTrace();
        }

        if(bitmap_da_gallery!=null) {
            placePicutre.setImageBitmap(bitmap_da_gallery);
        }


        fill();

    }


    /**
     * Tells the note list, via a local broadcast with comandi=refresh, to reload. Clearing the
     * flag first means a second call sends nothing until something changes again.
     */
    public void send_Refresh_command_to_listnote_fragment(){
        if(nota_is_changed){
            Log.d("send_Refresh_command_to_listnote_fragment");
            nota_is_changed=false;
            Intent intent = new Intent("com.talvovik.broadcast_list_note");
            intent.putExtra("comandi","refresh");
            LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        }
    }


    /**
     * Two choices that act like radio buttons: tapping either one checks it and unchecks the other
     * in both the list and the array, so exactly one is true. Yes starts Hide_img_note with false
     * to leave the original or true to remove it; no starts nothing.
     */
    private void dialog_Leave_Remove_file_gallery(final File nn, final ProgressDialog pr, final boolean is_refresh_copertina) {
        Log.d("dialog_Leave_Remove_file_gallery");

        final String[] fileList = {
                    getString(R.string.leave_photo_in_gallery),
                    getString(R.string.delete_photo_by_gallery)};


        dialog_allertv7 = new AlertDialog.Builder(this);
        dialog_allertv7.setTitle(getString(R.string.warning))
                .setMultiChoiceItems(fileList, selected_dialog_Leave_Remove_file_gallery, new DialogInterface.OnMultiChoiceClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int position,
                                        boolean isChecked) {
                        selected_dialog_Leave_Remove_file_gallery[position] = isChecked;
                        switch (position) {

                            // Tapping the checked item would uncheck it, so each case checks its
                            // own item again after storing the tap.
                            case 0:
                                ((AlertDialog) dialog).getListView().setItemChecked(1, false);
                                ((AlertDialog) dialog).getListView().setItemChecked(0, true);
                                selected_dialog_Leave_Remove_file_gallery[1] = false;
                                selected_dialog_Leave_Remove_file_gallery[0] = true;
                                break;
                            case 1:
                                ((AlertDialog) dialog).getListView().setItemChecked(1, true);
                                ((AlertDialog) dialog).getListView().setItemChecked(0, false);
                                selected_dialog_Leave_Remove_file_gallery[0] = false;
                                selected_dialog_Leave_Remove_file_gallery[1] = true;
                                break;
                        }
                    }
                }).setNegativeButton(android.R.string.no,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();

                        if(alert!=null&&alert.isShowing()){
                            alert.dismiss();
                        }
                        alert=null;
                    }

                }).setPositiveButton(android.R.string.yes,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        if (selected_dialog_Leave_Remove_file_gallery[0]) {
                            //Leave photo in Gallery
                            Log.d("leave foto");

                            task= new Hide_img_note(context1,codice_nota,nn,pr,chiave,false,is_refresh_copertina).execute();


                        } else if (selected_dialog_Leave_Remove_file_gallery[1]) {
                            //Remove photo from Gallery
                            Log.d("remove foto");

                            task=new Hide_img_note(context1,codice_nota,nn,pr,chiave,true,is_refresh_copertina).execute();
                        }
                        dialog.dismiss();

                        if(alert!=null&&alert.isShowing()){
                            alert.dismiss();
                        }
                        alert=null;
                    }
                });


        alert = dialog_allertv7.create();
        alert.show();
    }


    /**
     * Single locked choice: the image cannot be removed from its source, so yes always hands the
     * decoded bitmap and a file name to Hide_img_note.
     */
    private void dialog_Leave_file_gallery(final Bitmap bm, final String nome_file_copertina, final ProgressDialog pr, final boolean is_refresh_copertina) {
        final String[] fileList = {
                getString(
                        R.string.leave_photo_in_gallery)};


        Log.d("dialog_Leave_file_gallery");
        dialog_allertv7 = new AlertDialog.Builder(this)
                .setTitle(getString(R.string.warning_cant_remove_photo_by_gallery))
                .setMultiChoiceItems(fileList, selected_dialog_Leave_Remove_file_gallery_noscelta, new DialogInterface.OnMultiChoiceClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int position,
                                        boolean isChecked) {
                        // The one item is forced back to checked whatever the tap did.
                        selected_dialog_Leave_Remove_file_gallery_noscelta[position] = true;
                        ((AlertDialog) dialog).getListView().setItemChecked(0, true);

                    }
                }).setNegativeButton(android.R.string.no,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        if(alert!=null&&alert.isShowing()){
                            alert.dismiss();
                        }
                        alert=null;
                    }

                }).setPositiveButton(android.R.string.yes,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.dismiss();


                        task=new Hide_img_note( context1,codice_nota, nome_file_copertina,bm,pr,chiave,is_refresh_copertina).execute();


                        dialog.dismiss();
                        if(alert!=null&&alert.isShowing()){
                            alert.dismiss();
                        }
                        alert=null;
                    }

                });
        alert = dialog_allertv7.create();
        alert.show();


    }

    /**
     * Sets the row's cover name to "0" first, then deletes the full image and its thumbnail if the
     * full one exists and clears the cover view. The row is updated even when no file is found.
     */
    private static void DialogAlertCancellaPhotoCopertina() {
        Log.d("DialogAlertCancellaPhotoCopertina");
        dialog_allertv7_delete = new AlertDialog.Builder(context1);

        dialog_allertv7_delete.setMessage(this_activity.getString(R.string.dialog_elimina_nota_dalla_lista_note)).setCancelable(false)
                .setPositiveButton(context1.getString(R.string.yes), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        nota_is_changed=true;

                        //aggiorno il  database nome nota copertina 0
                        try {
                            database db = new database((context1));
                            db.open();
                            db.update_nota_Nome_file_copertina(idNota,"0");
                            db.close();

                        } catch (Exception rtt) {
                            rtt.printStackTrace();
                        }

                        File n = new File(path_file_copertina_photo_grande);
                        if(n.exists()){
                            // The thumbnail path follows the same name in the th subfolder, so
                            // both go together.
                            sdcardUtils.deleteFile(path_file_copertina_photo_grande);
                            sdcardUtils.deleteFile(path_file_copertina_photo_thumb);

                            Toast.makeText(context1, context1.getString(R.string.cancellato_con_successo), Toast.LENGTH_SHORT).show();

                            try {
                                bitmap_da_gallery=null;
                                placePicutre.setImageBitmap(bitmap_da_gallery);
                                progressbar.setVisibility(View.GONE);
                                appBarLayout.setExpanded(false);
                            }catch (Exception e){
                                e.printStackTrace();


                            }


                        }else{
                            Toast.makeText(context1, context1.getString(R.string.no_file_deleted), Toast.LENGTH_SHORT).show();
                        }

                        if(alert_delete!=null&&alert_delete.isShowing()){
                            alert_delete.dismiss();
                        }
                        alert_delete=null;

                    }

                })
                .setNegativeButton(this_activity.getString(R.string.no), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                        if(alert_delete!=null&&alert_delete.isShowing()){
                            alert_delete.dismiss();
                        }
                        alert_delete=null;
                    }
                });

        alert_delete = dialog_allertv7_delete.create();

        alert_delete.show();

    }


    /**
     * A grid cell holding both an add button and a picture; onBindViewHolder shows one of them. A
     * tap on the add tile opens add_image, and any other tap opens the viewer with the adapter's
     * whole list and the tapped position.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        FloatingActionButton add_button;
        ImageView picture_shadow;
        ImageView picture;
        public TextView name;

        ViewHolder(LayoutInflater inflater, ViewGroup parent) {
            super(inflater.inflate(R.layout.item_grid_view, parent, false));
            add_button = (FloatingActionButton) itemView.findViewById(R.id.add_button);
            picture_shadow = (ImageView) itemView.findViewById(R.id.tile_picture_shadow);
            picture = (ImageView) itemView.findViewById(R.id.tile_picture);
            name = (TextView) itemView.findViewById(R.id.tile_title);


            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Context context = v.getContext();
                    final List<Option> optionList = adapter.items;
                    // In edit mode the add tile sits at index 0, so the list and position sent to
                    // the viewer include it.
                    if(optionList.get(getAdapterPosition()).getTipo().equals("add_button")){
                        add_image();

                    }else {
                        Intent i = new Intent(context, FullScreenViewActivity.class);
                        Bundle args = new Bundle();
                        args.putSerializable("optionList",(Serializable)optionList);
                        i.putExtra("BUNDLE",args);
                        i.putExtra(EXTRA_POSITION, getAdapterPosition());
                        i.putExtra("codice_nota", codice_nota);
                        i.putExtra("nome_copertina", nome_file_copertina);
                        context.startActivity(i);
                    }
                }
            });
        }
    }


    /**
     * Static so the static fill and the static ViewHolder can reach the list of the grid on
     * screen.
     */
    static ContentAdapter adapter;


    /**
     * Lists the files in the note's th folder, leaves out the cover, sorts them by Option's order,
     * and, when an adapter exists, makes this list its items and adds or removes the add tile by
     * mode. Called from the adapter constructor it also returns the list to be used.
     */
    public static List<Option> fill() {
        List<Option> fls = new ArrayList<Option>();

        try {
            File f = new File(path_file_nota + File.separator + "th");

            if (f.exists()) {
                File[] dirs = f.listFiles();
                // If the folder cannot be listed the exception is caught and the list stays as
                // built so far.
                for (final File ff : dirs) {

                    // The cover shows only in the app bar, never in the grid.
                    if(!ff.getName().equals(nome_file_copertina))
                        fls.add(new Option(ff.getName(), "File", ff.getCanonicalPath(), "" + ff.length(),ff));

                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        Collections.sort(fls);
        if(adapter!=null) {
            adapter.items = fls;
            if (is_update_mode) {
                adapter.addButton_add_photo();

            } else {
                adapter.removeButton_add_photo();
            }
        }

        // fls is the same list object as the adapter's items, so after the tile is added it
        // counts: edit mode with no images gives size 1 and a visible card.
        if(fls.size()!=0){
            card_view_note_gallery.setVisibility(View.VISIBLE);
        }else{
            card_view_note_gallery.setVisibility(View.INVISIBLE);
        }
        return fls;
    }


    public static class ContentAdapter extends RecyclerView.Adapter<ViewHolder> {

        private List<Option> items;
        /**
         * One shared tile object; adding inserts it and removing drops it through List.remove,
         * which matches by equals.
         */
        private static  Option Option_add_button=new Option("button", "add_button", "", null);

        public void addButton_add_photo() {
            // Inserted at index 0 so the tile is always the first cell.
            items.add(0,Option_add_button);
            notifyDataSetChanged();
        }

        public void removeButton_add_photo() {
            items.remove(Option_add_button);
            notifyDataSetChanged();
        }

        /**
         * The item list starts as whatever fill returns.
         */
        public ContentAdapter(Context context) {
            items = fill();
        }


        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ViewHolder(LayoutInflater.from(parent.getContext()), parent);
        }

        /**
         * Every cell shares the same two LayoutParams objects; the margins centre the add button.
         * The tile shows only the button, and any other item shows the picture loaded from its
         * thumbnail path.
         */
        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {

            parms1.setMargins(margin ,margin, 0, 0);
            holder.add_button.setLayoutParams(parms1);
            holder.add_button.setScaleType(ImageView.ScaleType.FIT_CENTER);

            holder.picture.setLayoutParams(parms);
            holder.picture.setScaleType(ImageView.ScaleType.CENTER_CROP);

            Resources res = context1.getResources();
            Option o = adapter.items.get(position);

            if (o == null || position == -1) {

            } else {

                if(o.getTipo().equals("add_button")){
                    holder.add_button.setVisibility(View.VISIBLE);
                    holder.picture.setVisibility(View.INVISIBLE);
                }else{
                    holder.picture.setVisibility(View.VISIBLE);
                    holder.add_button.setVisibility(View.INVISIBLE);
                    mImageFetcher.loadImage(o.getPath(), holder.picture, false);
                }

            }
        }



        @Override
        public int getItemCount() {

            return items.size();
        }

    }




    /**
     * Puts the same offset on all four sides of every cell, so neighbouring cells are two offsets
     * apart.
     */
    public class ItemOffsetDecoration extends RecyclerView.ItemDecoration {

        private int mItemOffset;

        public ItemOffsetDecoration(int itemOffset) {
            mItemOffset = itemOffset;
        }

        public ItemOffsetDecoration(@NonNull Context context, @DimenRes int itemOffsetId) {
            this(context.getResources().getDimensionPixelSize(itemOffsetId));
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            super.getItemOffsets(outRect, view, parent, state);
            outRect.set(mItemOffset, mItemOffset, mItemOffset, mItemOffset);
        }
    }

    /**
     * Always false for the pro version; otherwise true once the note folder holds at least
     * MaxNumerofilesVersioneProva counted files.
     */
    public static boolean IsRaggiuntoLimiteMax(){
        boolean risposta=false;
        if(!isProversion()){
            int numero_files_nascosti= getNumFilesNascosti();
            if(numero_files_nascosti>=MaxNumerofilesVersioneProva)risposta=true;
        }

        return risposta;

    }

    /**
     * No folder counts as 0. Otherwise the number of entries minus one, so a folder with the th
     * subfolder and 5 images gives 6 - 1 = 5, enough to reach the limit. If listing returns null
     * or throws, the result stays -1.
     */
    private static int getNumFilesNascosti(){
        int numeroFiles=-1;
        try{
            File dir = new File(Nota_update_Activity.path_file_nota);
            // See if the directory exists
            if(!dir.exists()) {
                numeroFiles=0;
            }else {
                String[] files = dir.list();

                // See if there are files
                if (files != null)
                    numeroFiles=files.length-1;
            }
        }catch(Exception e){
            e.printStackTrace();
        }

        return numeroFiles;

    }


    /**
     * Reads the pro flag from the preference store each time and logs it.
     */
    public static boolean isProversion(){
        boolean proversion=sharedPreference_custom.isProVersion();
        Log.d("is Pro Version "+proversion);
        return proversion;
    }




}
