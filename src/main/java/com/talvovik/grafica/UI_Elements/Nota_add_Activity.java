/*
 * Screen for writing a new diary note: a title, a body, an optional cover photo in a collapsing
 * app bar, and a grid of more photos kept under a folder named after the note's creation time. The
 * creation time in milliseconds becomes codice_nota, and inizializzaNota derives from it the note
 * folder, the cover path and the cover's th thumbnail path. fill lists that th folder for the grid
 * adapter. Photos come from the camera or a picker through onActivityResult and are handed to
 * Hide_img_note; ActivityDataReceiver picks up ACTION_INTENT broadcasts and routes them to the
 * refresh methods. Saving inserts a row the first time, while idNota is -1, and updates it
 * afterwards; most state, dialogs included, lives in static fields that onCreate resets or
 * restores first.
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
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import utility_bitmap.ImageCache;

/**
 * onCreate stores the current instance in this_activity and context1. Static helpers such as
 * add_image, cameraIntent and DialogAlertCancellaPhotoCopertina, and the nested adapter, reach the
 * screen only through those two fields.
 */
public class Nota_add_Activity extends AppCompatActivity {

    FloatingActionButton btn_penna;
    ImageView btn_add_image;
    CollapsingToolbarLayout collapsingToolbar;
    EditText nota_corpo;
    TextView nota_corpo_textview, nota_data;
    EditText nota_titolo_editText;
    TextView nota_titolo_textview;
    CoordinatorLayout detail_content;
    Utils utils;
    Menu menu_update;
    /**
     * Set in onCreate to the current instance; the static members and the nested adapter use it
     * because they have no activity of their own.
     */
    static Context context1;
    MyCrypto mycrypto;
    static Toaster toaster;

    /**
     * These are defaults only: onCreate replaces the three labels with localized strings. The menu
     * listeners match a chosen row by comparing its text with these values, so the string arrays
     * shown in the menus must hold the same texts.
     */
    static String MENU_ITEM_TAKE_PHOTO = "Take Photo";
    static String MENU_ITEM_CHOOSE_FROM_LIBRARY = "Choose from Library";
    static String MENU_ITEM_DELETE_PHOTO = "Delete Photo";
    private static final String IMAGE_CACHE_DIR = "thumbs";
    private static final String IMAGE_CACHE_DIR_CRYPT = "_images_update_c";
    /**
     * Free-version limit on files in a note folder. IsRaggiuntoLimiteMax compares
     * getNumFilesNascosti against it, so a count of five reaches the limit.
     */
    private static final int MaxNumerofilesVersioneProva = 5;
    /**
     * Full-size cover path: the note folder plus nome_file_copertina. inizializzaNota and both
     * cover refresh methods rebuild it, and the code checks whether this file exists to decide
     * whether a cover is present.
     */
    public static String path_file_copertina_photo_grande = "";
    /**
     * Cover thumbnail in the th subfolder next to the cover; the delete dialog removes it together
     * with the full-size file.
     */
    public static String path_file_copertina_photo_thumb = "";
    /**
     * Folder of the current note: the hidden image folder plus codice_nota. fill and
     * getNumFilesNascosti read it, so it must be set before either one runs.
     */
    public static String path_file_nota = "";

    /**
     * Creation time in milliseconds. It is the source of codice_nota and the value saved for a
     * restart after process death.
     */
    Long dataAttualeLong;
    Long datapubblicazioneNotalong;
    Calendar datapubblicazioneNota = Calendar.getInstance();
    /**
     * Last picture decoded from the camera or the picker, already scaled down to the screen
     * height.
     */
    static Bitmap bitmap_da_gallery = null;
    /**
     * Cover bitmap kept across activity recreation and shown again by onCreate and
     * refresch_copertina; null leaves the image view empty.
     */
    static Bitmap bitmap_copertina = null;
    /**
     * Output file handed to the camera. createImageFile sets it before capture and
     * onCaptureImageResult reads it afterwards, which is why it is also saved in the instance
     * state.
     */
    static File file_image_nota = null;
    /**
     * Creation time as a decimal string, for example "1500000000000". It names the note folder and
     * is passed to Hide_img_note and to the full-screen viewer.
     */
    public static String codice_nota = "0";
    /**
     * "0" means no cover. A new insert passes it, the delete dialog writes it back, and
     * refresch_copertina_da_set_copertina shows no toast for it.
     */
    public static String nome_file_copertina = "0";
    private static String directorynascosta_img_nota_main = "";
    private static String directorynascosta_img_nota_temporanea = "";
    private long screenWidth;
    private long screenHight;
    /**
     * Pixel side of a grid tile. onCreate computes it, and it reaches every bound tile through
     * parms.
     */
    static int columnWidth = 100;
    static int columnWidth_add_button = 100;
    static int margin = 10;

    /**
     * Database row id of the note, -1 until inserisciInDb stores a row. salvaNota,
     * refresch_gallery_nota and refresch_copertina branch on this value.
     */
    static Long idNota = (long) -1;
    /**
     * The menu or leave/remove dialog that is currently open. onPause dismisses it and onResume
     * shows it again while it is set, so every listener clears it when done.
     */
    static AlertDialog alert;
    static AlertDialog.Builder dialog_allertv7;
    /**
     * Progress dialog of the running task; onResume shows it again while the task is still
     * RUNNING.
     */
    private static ProgressDialog dialog;
    /**
     * Last AsyncTask started, either hiding an image or decrypting for sharing; only its status is
     * checked.
     */
    private static AsyncTask task;
    Calendar dataAttuale;
    public static Activity this_activity;
    static CardView card_view_note_gallery;
    public static final String ACTION_INTENT = "com.talvovik.broadcast_nota_update";
    /**
     * Set whenever the user focuses a text field or changes the photos. onDestroy turns it into
     * one refresh broadcast for the note list and then clears it.
     */
    static boolean nota_is_changed = false;
    static AppBarLayout appBarLayout = null;
    static ProgressBar progressbar = null;

    public static final String EXTRA_ID_NOTA = "com.talvovik.secretdiary.id_nota";
    public static final String EXTRA_POSITION = "position";
    private static final String BITMAP_GALLERY = "bitmap_gallery";
    private static final String DATA_ATTUALE_LONG = "data_attuale_long";
    private static final String NOME_FILE_COPERTINA = "nome_file_copertina";
    private static final String ID_NOTA = "id_nota";
    private static final String FILE_IMAGE_NOTA = "file_image_nota";
    /**
     * Pending choice from a photo menu and its request code. They are kept so
     * onRequestPermissionsResult can run the same choice after the storage permission is granted.
     */
    private static String userChoosenTask;
    private static int userChoosenRequest;
    /**
     * Request codes for startActivityForResult. onActivityResult sends the two camera codes to
     * onCaptureImageResult and the two picker codes to onSelectFromGalleryResult, with a flag that
     * says whether the image becomes the cover.
     */
    private static int REQUEST_CAMERA_FOR_COPERTINA = 0;
    private static int SELECT_FILE_FROM_GALLERY_FOR_COPERTINA = 1;
    private static int REQUEST_CAMERA_FOR_NOTE_GALLERY = 2;
    private static int SELECT_FILE_FROM_GALLERY_FOR_NOTE_GALLERY = 3;
    /**
     * Code of the storage permission request handled in onRequestPermissionsResult.
     */
    private static final int RC_HANDLE_STORAGE_PERM = 123;

    /**
     * Checked state of the leave and remove rows in dialog_Leave_Remove_file_gallery. It lives on
     * the instance, so the last choice is preselected next time, and after any click exactly one
     * entry is true.
     */
    boolean selected_dialog_Leave_Remove_file_gallery[] = {true, false};
    /**
     * The single row, always checked, for picks whose underlying file cannot be reached.
     */
    boolean selected_dialog_Leave_Remove_file_gallery_noscelta[] = {true};
    /**
     * Loads and caches images for both the cover and the grid tiles. onPause pauses and flushes
     * it, and onDestroy closes it.
     */
    private static ImageFetcher_Crypted_images mImageFetcher;
    static AlertDialog alert_delete;
    static AlertDialog.Builder dialog_allertv7_delete;
    public static Sdcard sdcardUtils;
    static ImageView placePicutre;
    /**
     * Shared layout params: parms sizes tile pictures as columnWidth squares, and parms1 sizes the
     * smaller add button.
     */
    static RelativeLayout.LayoutParams parms;
    static RelativeLayout.LayoutParams parms1;
    static sharedPreference_custom sharedPreference_custom;
    /**
     * Key for MyCrypto and Hide_img_note: the account returned by MenageAccount with "a" appended,
     * so a different account gives a different key.
     */
    String chiave = "";
    private float maxsizeTumb = 60;
    /**
     * Static, so a later onResume does not register the receiver a second time; onDestroy
     * unregisters it and clears the flag.
     */
    private static boolean is_registred_broadcastreceiver = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail);
        final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);//show back button
        placePicutre = (ImageView) findViewById(R.id.image);
        // All the state here is static and outlives a single activity instance, but not the
        // process. A restored start takes back the saved values and puts back the cached cover
        // bitmap. A fresh start clears them all, so a new note inherits nothing from the last one.
        if (savedInstanceState != null) {
            dataAttualeLong = savedInstanceState.getLong(DATA_ATTUALE_LONG);
            nome_file_copertina = savedInstanceState.getString(NOME_FILE_COPERTINA);
            idNota = savedInstanceState.getLong(ID_NOTA, -1);
            file_image_nota = (File) savedInstanceState.getSerializable(FILE_IMAGE_NOTA);
            if (bitmap_copertina != null) {
                placePicutre.setImageBitmap(bitmap_copertina);
            }

        } else {
            dataAttuale = Calendar.getInstance();
            datapubblicazioneNota = Calendar.getInstance();
            dataAttualeLong = dataAttuale.getTimeInMillis();
            nome_file_copertina = "0";
            dialog_allertv7 = null;
            dialog_allertv7_delete = null;
            alert = null;
            alert_delete = null;
            bitmap_da_gallery = null;
            bitmap_copertina = null;
            idNota = (long) -1;
        }
        // The localized labels replace the defaults after the restore branch has run; the menu
        // listeners compare against these values.
        MENU_ITEM_TAKE_PHOTO = getString(R.string.menu_item_take_photo);
        MENU_ITEM_CHOOSE_FROM_LIBRARY = getString(R.string.menu_item_choose_from_library);
        MENU_ITEM_DELETE_PHOTO = getString(R.string.menu_item_delete_photo);

        // Must exist before any menu calls isProversion.
        sharedPreference_custom = new sharedPreference_custom(this);


        // A new note shows its creation time as its date.
        datapubblicazioneNotalong = dataAttualeLong;

        Log.d("AA On create Nota_update");

        // Static handles to this instance; every static helper below depends on them.
        this_activity = this;
        toaster = new Toaster(this_activity);

        context1 = this;
        utils = new Utils(this);
        chiave = new MenageAccount(this_activity).getAccount() + "a";
        mycrypto = new MyCrypto(chiave);
        sdcardUtils = new Sdcard();
        int[] screenWidth_Hight = utils.getScreenWidth_Height();
        screenWidth = screenWidth_Hight[0];
        screenHight = screenWidth_Hight[1];
        // Base folders for note images and for temporary files, taken from the app-wide constant
        // holder.
        directorynascosta_img_nota_main = App_Constant.getIstance().get_path_Directory_img_note_main();
        directorynascosta_img_nota_temporanea = App_Constant.getIstance().get_path_Directory_Temp();

        // If cache setup fails, only a toast is shown and the screen still opens; onPause,
        // onResume and onDestroy wrap their own fetcher calls in try blocks.
        try {

            ImageCache.ImageCacheParams cacheParams =
                    new ImageCache.ImageCacheParams(this_activity, IMAGE_CACHE_DIR);

            cacheParams.setMemCacheSizePercent(0.25f); // Set memory cache to 25% of app memory

            // The ImageFetcher takes care of loading images into our ImageView children asynchronously
            mImageFetcher = new ImageFetcher_Crypted_images(this_activity, (int) screenWidth, false, true);
            mImageFetcher.addImageCache(getSupportFragmentManager(), cacheParams);
        } catch (Exception e) {
            e.printStackTrace();
            toaster.popBurntToast(getString(R.string.issue_with_cache_memory));
        }

        int tilePadding = getResources().getDimensionPixelSize(R.dimen.spacing_grid);
        int width_miniatura = getResources().getDimensionPixelSize(R.dimen.width_thumb_grid_nota);

        float padding = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, tilePadding, getResources().getDisplayMetrics());
        /*grid */

        int numero_colonne = (int) (screenWidth / width_miniatura) + 1;
        // Worked example: a 1080 px screen and 300 px thumbnails give 1080/300 = 3, plus one, so 4
        // columns. With 8 px padding there are 5 gaps, 40 px in total, so columnWidth = (1080 -
        // 40) / 4 = 260.
        float totalPadding = (numero_colonne + 1) * padding;
        columnWidth = (int) ((screenWidth - totalPadding) / numero_colonne);
        // The add button takes 56% of a tile, 145 px for a 260 px tile, and margin (260 - 145) / 2
        // = 57 px centres it inside the tile.
        columnWidth_add_button = (int) (columnWidth * .56);
        parms = new RelativeLayout.LayoutParams(columnWidth, columnWidth);
        parms1 = new RelativeLayout.LayoutParams(columnWidth_add_button, columnWidth_add_button);
        margin = (columnWidth - columnWidth_add_button) / 2;

        btn_penna = (FloatingActionButton) findViewById(R.id.fab_penna);
        btn_add_image = (ImageView) findViewById(R.id.fab_add_image);
        nota_corpo = (EditText) findViewById(R.id.nota_detail_corpo);
        nota_corpo_textview = (TextView) findViewById(R.id.nota_detail_corpo_text_view);
        nota_titolo_editText = (EditText) findViewById(R.id.nota_detail_titolo_edit_text);
        nota_titolo_textview = (TextView) findViewById(R.id.nota_detail_titolo);
        nota_data = (TextView) findViewById(R.id.nota_detail_data);
        collapsingToolbar = (CollapsingToolbarLayout) findViewById(R.id.collapsing_toolbar);
        progressbar = (ProgressBar) findViewById(R.id.progressBar);
        appBarLayout = (AppBarLayout) findViewById(R.id.appbar);
        detail_content = (CoordinatorLayout) findViewById(R.id.detail_content);
        collapsingToolbar.setTitle(getString(R.string.nota));
        card_view_note_gallery = (CardView) findViewById(R.id.card_view_gallery);
        // Stays hidden until something shows it during a cover change.
        progressbar.setVisibility(View.GONE);

        btn_add_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                select_imagine_copertina();

            }
        });
        // Must run before the ContentAdapter is built: the adapter's items field calls fill, which
        // reads the path_file_nota set here.
        inizializzaNota();

        // Opens the full-size viewer on the cover alone, as a one-element list at position 0; if
        // there is no cover file, the tap does nothing.
        placePicutre.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                List<Option> optionList = new ArrayList<>();
                File file_copertina = new File(path_file_copertina_photo_grande);
                if (file_copertina.exists()) {
                    Option option_copertina = new Option(file_copertina.getName(),
                            "File", file_copertina.getAbsolutePath(), file_copertina.length() + "", file_copertina);
                    optionList.add(0, option_copertina);

                    Intent i = new Intent(context1, FullScreenViewActivity.class);
                    Bundle args = new Bundle();
                    args.putSerializable("optionList", (Serializable) optionList);
                    i.putExtra("BUNDLE", args);
                    i.putExtra("position", 0);
                    i.putExtra("codice_nota", codice_nota);
                    i.putExtra("nome_copertina", nome_file_copertina);
                    context1.startActivity(i);
                }


            }
        });

        // Grid of the note's photos, with one column more than whole thumbnails fit across the
        // screen.
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.my_recycler_view);
        adapter = new ContentAdapter(recyclerView.getContext());
        recyclerView.setAdapter(adapter);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new GridLayoutManager(recyclerView.getContext(), numero_colonne));
        try {
            // If adding the spacing fails, the error is printed and the grid works without gaps.
            ItemOffsetDecoration itemDecoration = new ItemOffsetDecoration(recyclerView.getContext(), R.dimen.spacing_grid);
            recyclerView.addItemDecoration(itemDecoration);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The grid scrolls as part of the NestedScrollView instead of scrolling on its own.
        recyclerView.setNestedScrollingEnabled(false);

        final NestedScrollView nestedScrollViewrollView = (NestedScrollView) findViewById(R.id.nestedscrollview);
        // Starts the scroll view positioned on the body text view.
        nestedScrollViewrollView.requestChildFocus(nota_corpo_textview, nota_corpo_textview);

        // Focusing the body marks the note as changed. It collapses the app bar when the scroll
        // view's top lies below the bar's total scroll range.
        nota_corpo.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    nota_is_changed = true;
                    try {
                        if (nestedScrollViewrollView.getY() > appBarLayout.getTotalScrollRange()) {
                            collapseToolbar();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });

        // Same rule for the title field.
        nota_titolo_editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    nota_is_changed = true;
                    try {
                        if (nestedScrollViewrollView.getY() > appBarLayout.getTotalScrollRange()) {
                            collapseToolbar();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });

    }

    /**
     * Animates the app bar offset from 0 to -900 px over 400 ms on a decelerating curve, moving
     * the bar through its behavior. If the layout params have no AppBarLayout.Behavior, nothing
     * happens.
     */
    public void collapseToolbar() {
        CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) appBarLayout.getLayoutParams();
        final AppBarLayout.Behavior behavior = (AppBarLayout.Behavior) params.getBehavior();
        if (behavior != null) {
            ValueAnimator valueAnimator = ValueAnimator.ofInt();
            valueAnimator.setInterpolator(new DecelerateInterpolator());
            valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    // Each frame moves the bar and requests a new layout so the change shows.
                    behavior.setTopAndBottomOffset((Integer) animation.getAnimatedValue());
                    appBarLayout.requestLayout();
                }
            });
            valueAnimator.setIntValues(0, -900);
            valueAnimator.setDuration(400);
            valueAnimator.start();
        }
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.menu_add_note, menu);

        // Keeps the inflated menu; item clicks arrive in onOptionsItemSelected.
        menu_update = menu;

        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return true; // Return true to display your menu
    }

    /**
     * Dialogs are kept in static fields. They are dismissed here and shown again from onResume
     * while the same objects are still set; onDestroy lets them go.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (dialog != null) {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
        }

        if (alert != null) {
            if (alert.isShowing()) {
                alert.dismiss();

            }

        }
        if (alert_delete != null) {
            if (alert_delete.isShowing()) {
                alert_delete.dismiss();
            }

        }
        // While the screen is hidden, the fetcher stops pending work early and writes its cache
        // out.
        try {
            mImageFetcher.setPauseWork(false);
            mImageFetcher.setExitTasksEarly(true);
            mImageFetcher.flushCache();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        super.onResume();


        // Registers only once across resumes. The receiver stays active while the screen is paused
        // and is removed only in onDestroy.
        if (!is_registred_broadcastreceiver) {
            IntentFilter filter = new IntentFilter(ACTION_INTENT);
            LocalBroadcastManager.getInstance(this_activity).
                    registerReceiver(ActivityDataReceiver, filter);
            is_registred_broadcastreceiver = true;
            Log.d("LocalBroadcastManager nuova registrazione");
        } else {
            Log.d("LocalBroadcastManager gia registrato");
        }


        try {
            // Undoes the early exit set in onPause.
            mImageFetcher.setExitTasksEarly(false);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A task that outlived a recreation gets its progress dialog shown again.
        if (task != null) {
            if (task.getStatus() == AsyncTask.Status.RUNNING) {
                Log.d("task is running");
                if (dialog != null) {
                    dialog.show();
                }

            }

        }
        if (alert != null) {
            alert.show();
        }
        if (alert_delete != null) {
            alert_delete.show();
        }

        // Always switches to edit mode, because a new note has nothing to show read-only.
        draw_interface();
    }

    // Define the receiver
    private BroadcastReceiver ActivityDataReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // An intent may carry any of the three extras, and each one present is handled, in
            // this order: gallery refresh, new cover, then cover chosen elsewhere.
            if (ACTION_INTENT.equals(intent.getAction())) {
                // This local variable shadows the static field; the value is passed on and
                // refresch_copertina stores it.
                String nome_file_copertina = intent.getStringExtra("nome_file");
                String comando_refresh_gallery_nota = intent.getStringExtra("refresh_gallery_nota");
                String set_copertina_nome_file = intent.getStringExtra("set_copertina_nome_file_");
                Log.d("id_nota " + idNota + "codice nota " + codice_nota);

                if (comando_refresh_gallery_nota != null) {
                    Log.d(" BroadcastReceiver comando_refresh_gallery_nota NOTA ADD");
                    refresch_gallery_nota();
                }
                if (nome_file_copertina != null) {
                    Log.d(" BroadcastReceiver refresch_copertina NOTA ADD" + nome_file_copertina);
                    refresch_copertina(nome_file_copertina);
                }
                if (set_copertina_nome_file != null) {
                    Log.d(" BroadcastReceiver set_copertina_nome_file_ NOTA UPDATE" + set_copertina_nome_file);
                    refresch_copertina_da_set_copertina(set_copertina_nome_file);
                }
            }
        }


    };


    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d("AA onDestroy nota update");


        // Runs before the receiver is unregistered, and sends nothing unless nota_is_changed is
        // set.
        send_Refresh_command_to_listnote_fragment();
        if (is_registred_broadcastreceiver) {
            LocalBroadcastManager.getInstance(this_activity).unregisterReceiver(ActivityDataReceiver);
            is_registred_broadcastreceiver = false;
            Log.d("LocalBroadcastManager unregistration");
        }
        try {
            // Releases the image cache opened in onCreate.
            mImageFetcher.closeCache();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The dialogs belong to this window: a screen made again after a rotation must not show
        // them.
        dialog = null;
        alert = null;
        alert_delete = null;

    }

    /**
     * The creation time, the cover name, the row id and the camera's photo file survive process
     * death. The creation time is enough to rebuild codice_nota and all note paths.
     */
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        // Save UI state changes to the savedInstanceState.
        // This bundle will be passed to onCreate if the process is
        // killed and restarted.
        savedInstanceState.putLong(DATA_ATTUALE_LONG, dataAttualeLong);
        savedInstanceState.putString(NOME_FILE_COPERTINA, nome_file_copertina);
        savedInstanceState.putLong(ID_NOTA, idNota);
        savedInstanceState.putSerializable(FILE_IMAGE_NOTA, file_image_nota);
        super.onSaveInstanceState(savedInstanceState);
    }

    /**
     * Shows the editable fields and the add-image button, and hides the read-only views and the
     * pen button.
     */
    private void draw_interface() {
        //modifica titolo
        nota_titolo_textview.setVisibility(View.GONE);
        nota_titolo_editText.setVisibility(View.VISIBLE);

        //modifica corpo della nota
        nota_corpo_textview.setVisibility(View.GONE);
        nota_corpo.setVisibility(View.VISIBLE);
        btn_penna.animate();
        btn_penna.setVisibility(View.GONE);
        btn_add_image.setVisibility(View.VISIBLE);

    }

    /**
     * Derives every note path from the creation time. Example: time 1500000000000 with cover name
     * "0" gives note folder main/1500000000000, cover main/1500000000000/0 and thumbnail
     * main/1500000000000/th/0, where main is the hidden image folder.
     */
    private void inizializzaNota() {
        try {


            codice_nota = dataAttualeLong.toString();
            path_file_nota = directorynascosta_img_nota_main + File.separator + codice_nota;
            path_file_copertina_photo_grande = path_file_nota + File.separator + nome_file_copertina;
            path_file_copertina_photo_thumb = path_file_nota + File.separator + "th" + File.separator + nome_file_copertina;

            nota_data.setText(costruiscidata(datapubblicazioneNotalong));

        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    /**
     * Builds the label as the locale's short date, two spaces, then the hour and a zero-padded
     * minute. 14:05 gives "  14:05" after the date, and 9:07 keeps the hour unpadded as "9:07".
     * Any failure returns "error". The method also moves datapubblicazioneNota to the given time.
     */
    private String costruiscidata(Long dataLong) {
        String data = "error";
        try {

            datapubblicazioneNota.setTimeInMillis(dataLong);
            String t = DateFormat.getDateFormat(context1).format((new Date(dataLong)));
            int minuto = datapubblicazioneNota.get(Calendar.MINUTE);
            String minutostring = minuto + "";
            // Only the minute is padded, so 7 becomes "07".
            if (minuto < 10) {
                minutostring = "0" + minuto;
            }

            data = t + "  " + datapubblicazioneNota.get(Calendar.HOUR_OF_DAY) + ":" + minutostring;

        } catch (Exception e) {
            e.printStackTrace();
        }
        return data;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean b = true;
        Log.d("onOptionsItemSelected item " + item.getItemId());
        switch (item.getItemId()) {
            // Back closes the screen without saving.
            case android.R.id.home: {
                Log.d("onOptionsItemSelected add_note home select finish() ");
                finish();
                break;
            }
            // Starts the share, then saves and closes at once; the task started by shareNota is
            // not awaited.
            case R.id.item_share_nota_singola:
                new Utils(context1).avviaAnonymusAnalitics(
                        "Share new note", this);
                shareNota();
                salvaNota();
                finish();
                break;

            // The save item stores the note and closes the screen.
            case R.id.item_add_note:
                salvaNota();
                finish();
                break;

            default:

                // Returning false lets the framework handle items not listed here.
                b = false;
                break;
        }
        return b;
    }

    /**
     * -1 means no row exists yet, so the first save inserts and later saves update that same row.
     */
    private void salvaNota() {
        if (idNota == (long) -1) {
            inserisciInDb();
        } else {
            aggiornaNota();
        }
    }

    /**
     * Writes the current title and body into the existing row. An empty body becomes the localized
     * word for note, while the title may stay empty. The read-only views and the date label are
     * then refreshed, and the whole table is exported with the automatic option.
     */
    private void aggiornaNota() {
        try {
            String notaTemp = nota_corpo.getText().toString().trim();
            String notaTitolo_temp = nota_titolo_editText.getText().toString().trim();
            if (notaTemp.equals("")) {
                notaTemp = getString(R.string.nota);
            }
            nota nota_t = new nota(context1);
            // Only the row's date moves to now; codice_nota, which names the photo folder, is
            // passed unchanged.
            dataAttuale = Calendar.getInstance();
            dataAttualeLong = dataAttuale.getTimeInMillis();
            database db = new database(context1);
            db.open();
            db.updateNota(idNota, nota_t.setCorpo_notaPerDatabase(notaTitolo_temp, notaTemp), dataAttualeLong.toString(), codice_nota);
            db.close();
            nota_corpo_textview.setText(notaTemp);
            nota_titolo_textview.setText(notaTitolo_temp);
            nota_data.setText(costruiscidata(dataAttualeLong));
            Toast.makeText(context1, context1.getString(R.string.aggiornato_con_successo), Toast.LENGTH_SHORT).show();

            new exportImportTableDatabase(null, context1).exportData("automatic");
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(context1, "error", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Clears temporary files first. If the cover file exists, it shares the decrypted cover
     * together with the text; otherwise it shares the trimmed body alone.
     */
    private void shareNota() {

        this.utils.cancellaTempFiles(context1);


        // get name file copertina
        File nn = new File(path_file_copertina_photo_grande);
        if (nn.exists()) {
            dialog = new ProgressDialog(context1);
            // The task receives both the stored cover name and the name that utils strips of its
            // orientation part. Its progress dialog goes into the static dialog so onResume can
            // show it again.
            task = new MyShowVideoShare(dialog, context1, nome_file_copertina, utils.get_name_file_without_orientation_metada(nome_file_copertina), codice_nota).execute();
        } else {
            String notaTemp = nota_corpo.getText().toString().trim();
            this.utils.shareTesto(notaTemp);
        }

    }

    private void nascondoTastiera() {
        InputMethodManager imm = (InputMethodManager) context1.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(nota_titolo_editText.getWindowToken(), 0);
        imm.hideSoftInputFromWindow(nota_corpo.getWindowToken(), 0);

    }

    /**
     * Inserts the note and keeps the returned row id in idNota. The creation time is passed twice,
     * and "0", the no-cover value, comes last. An empty body is stored as the localized word for
     * note. If the insert throws, idNota keeps its old value and an error toast appears.
     */
    private void inserisciInDb() {

        try {

            String notaTemp = nota_corpo.getText().toString().trim();
            String notaTitolo_temp = nota_titolo_editText.getText().toString().trim();
            nota nota_t = new nota(context1);

            if (notaTemp.equals("")) {
                notaTemp = getString(R.string.nota);
            }
            database db = new database(context1);
            db.open();
            idNota = db.insertNota(nota_t.setCorpo_notaPerDatabase(notaTitolo_temp, notaTemp), dataAttualeLong.toString(), dataAttualeLong.toString(), "0");
            db.close();
            Toast.makeText(context1, context1.getString(R.string.inserito_con_successo), Toast.LENGTH_SHORT).show();

            new exportImportTableDatabase(null, context1).exportData("automatic");
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(context1, "error", Toast.LENGTH_LONG).show();
        }


    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Log.d("GG onRequestPermissionsResult " + requestCode);
        switch (requestCode) {
            case RC_HANDLE_STORAGE_PERM: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    // The choice goes where it was made for (cover or note gallery), past the
                    // same free-version limit as the menu.
                    if (IsRaggiuntoLimiteMax() && !isProversion()) {
                        new dialogBuyProVersionHfile(this_activity).opendialogBuyMaxLimit(this_activity);
                    } else if (userChoosenTask.equals(MENU_ITEM_TAKE_PHOTO)) {
                        // userChoosenRequest tells whether the photo is meant for the cover or for
                        // the gallery.
                        cameraIntent(userChoosenRequest);

                    } else if (userChoosenTask.equals(MENU_ITEM_CHOOSE_FROM_LIBRARY)) {
                        galleryIntent(userChoosenRequest);
                    }
                } else {
                    // Nothing is launched; the stored choice stays until the next pick from a
                    // menu.
                    toaster.popToast(getString(R.string.permission_sd_card_is_requested));
                }
                return;
            }
        }
    }

    /**
     * Shows the cover menu, using the full arrays when a cover file exists and the _ridotto arrays
     * otherwise. Each row takes its text and icon from a parallel pair of resources. The chosen
     * row is matched by its text, checked against the free-version limit, and then leads to the
     * camera, the picker or the delete dialog.
     */
    private void select_imagine_copertina() {
        Resources resources = getResources();

        final String[] items;
        final TypedArray icon_items;
        final int lengh;

        final File n = new File(path_file_copertina_photo_grande);
        if (n.exists()) {
            items = resources.getStringArray(R.array.menu_set_image_copertina_nota_string);
            icon_items = resources.obtainTypedArray(R.array.menu_set_image_copertina_nota_icon);
            lengh = items.length;
        } else {
            items = resources.getStringArray(R.array.menu_set_image_copertina_nota_string_ridotto);
            icon_items = resources.obtainTypedArray(R.array.menu_set_image_copertina_nota_icon_ridotto);
            lengh = items.length;
        }

        final int finalLengh = lengh;

        ListAdapter adapter = new ArrayAdapter<String>(
                this_activity,                 // context
                R.layout.riga_allertdialog_gallery,       // resID for each View
                items) {
            ViewHolder holder;
            Drawable icon;

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                LayoutInflater inflater = (LayoutInflater)
                        this_activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

                if (convertView == null) {
                    convertView = inflater.inflate(R.layout.riga_allertdialog_gallery, null);
                    holder = new ViewHolder();
                    holder.icon = (ImageView) convertView.findViewById(R.id.icon);
                    holder.title = (TextView) convertView.findViewById(R.id.title);
                    convertView.setTag(holder);
                } else {
                    holder = (ViewHolder) convertView.getTag();
                }

                // Positions are always below the item count, so the modulo leaves them unchanged.
                holder.title.setText(items[position % finalLengh]);
                holder.icon.setImageDrawable(icon_items.getDrawable(position % finalLengh));
                return convertView;
            }

            class ViewHolder {
                ImageView icon;
                TextView title;
            }
        };

        dialog_allertv7 = new AlertDialog.Builder(this);

        dialog_allertv7.setTitle(getString(R.string.add_photo));
        dialog_allertv7.setAdapter(adapter, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int item) {

                        // The choice is stored before the permission result is checked. When
                        // checkPermission returns false nothing is launched here, and
                        // onRequestPermissionsResult can run the stored choice later.
                        boolean result = Utils.checkPermission(this_activity);

                        if (items[item].equals(MENU_ITEM_TAKE_PHOTO)) {
                            userChoosenTask = MENU_ITEM_TAKE_PHOTO;
                            userChoosenRequest = REQUEST_CAMERA_FOR_COPERTINA;
                            if (result) {
                                // A free version at the file limit gets the buy dialog instead of
                                // the camera.
                                if (IsRaggiuntoLimiteMax() && !isProversion()) {
                                    new dialogBuyProVersionHfile(this_activity).opendialogBuyMaxLimit(this_activity);
                                } else {
                                    nota_is_changed = true;
                                    cameraIntent(REQUEST_CAMERA_FOR_COPERTINA);
                                }
                                if (alert != null) {
                                    if (alert.isShowing()) {
                                        alert.dismiss();

                                    }
                                }
                                alert = null;
                            }

                        } else if (items[item].equals(MENU_ITEM_CHOOSE_FROM_LIBRARY)) {
                            userChoosenTask = MENU_ITEM_CHOOSE_FROM_LIBRARY;
                            userChoosenRequest = SELECT_FILE_FROM_GALLERY_FOR_COPERTINA;
                            if (result) {
                                if (IsRaggiuntoLimiteMax() && !isProversion()) {
                                    new dialogBuyProVersionHfile(this_activity).opendialogBuyMaxLimit(this_activity);
                                } else {
                                    nota_is_changed = true;
                                    galleryIntent(SELECT_FILE_FROM_GALLERY_FOR_COPERTINA);
                                }
                                if (alert != null) {
                                    if (alert.isShowing()) {
                                        alert.dismiss();

                                    }
                                }
                                alert = null;
                            }

                        } else if (items[item].equals("Cancel")) {
                            dialog.dismiss();
                            if (alert != null) {
                                if (alert.isShowing()) {
                                    alert.dismiss();

                                }
                            }
                            alert = null;
                        } else if (items[item].equals(MENU_ITEM_DELETE_PHOTO)) {
                            Log.d("elimina foto copertina");
                            DialogAlertCancellaPhotoCopertina();
                            dialog.dismiss();
                            if (alert != null) {
                                if (alert.isShowing()) {
                                    alert.dismiss();

                                }
                            }
                            alert = null;
                        }
                        // Every branch ends by closing the menu and clearing alert, so onResume
                        // does not show it again.
                        dialog.dismiss();
                        alert = null;
                    }
                }

        );


        // Kept in alert so onPause and onResume can hide and reshow it.
        alert = dialog_allertv7.create();
        alert.show();

    }

    /**
     * Menu for adding a photo to the note gallery, opened from the add tile. The limit is checked
     * before the menu appears, so a free version at the limit sees only the buy dialog. It always
     * uses the reduced arrays and the gallery request codes, so a photo added here does not become
     * the cover.
     */
    private static void add_image() {

        if (IsRaggiuntoLimiteMax() && !isProversion()) {
            new dialogBuyProVersionHfile(this_activity).opendialogBuyMaxLimit(this_activity);
        } else {

            Resources resources = this_activity.getResources();
            final String[] items = resources.getStringArray(R.array.menu_set_image_copertina_nota_string_ridotto);
            final TypedArray icon_items = resources.obtainTypedArray(R.array.menu_set_image_copertina_nota_icon_ridotto);
            final int lengh = items.length;
            final int finalLengh = lengh;


            ListAdapter adapter = new ArrayAdapter<String>(
                    this_activity,                 // context
                    R.layout.riga_allertdialog_gallery,       // resID for each View
                    items) {
                Drawable icon;
                ViewHolder holder;


                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    LayoutInflater inflater = (LayoutInflater)
                            this_activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

                    if (convertView == null) {
                        convertView = inflater.inflate(R.layout.riga_allertdialog_gallery, null);
                        holder = new ViewHolder();

                        // Do some initialization
                        holder.icon = (ImageView) convertView.findViewById(R.id.icon);
                        holder.title = (TextView) convertView.findViewById(R.id.title);

                        convertView.setTag(holder);
                    } else {
                        // view already defined, retrieve view holder
                        holder = (ViewHolder) convertView.getTag();
                    }


                    icon = resources.getDrawable(R.drawable.penna);

                    holder.title.setText(items[position % finalLengh]);
                    holder.icon.setImageDrawable(icon_items.getDrawable(position % finalLengh));
                    return convertView;
                }

                class ViewHolder {
                    ImageView icon;
                    TextView title;
                }
            };


            dialog_allertv7 = new AlertDialog.Builder(this_activity);

            dialog_allertv7.setTitle(this_activity.getString(R.string.add_photo));
            dialog_allertv7.setAdapter(adapter, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int item) {

                            boolean result = Utils.checkPermission(this_activity);

                            if (items[item].equals(MENU_ITEM_TAKE_PHOTO)) {
                                userChoosenTask = MENU_ITEM_TAKE_PHOTO;
                                // With the gallery request code, the result is hidden without
                                // becoming the cover.
                                userChoosenRequest = REQUEST_CAMERA_FOR_NOTE_GALLERY;
                                if (result) {
                                    nota_is_changed = true;
                                    cameraIntent(REQUEST_CAMERA_FOR_NOTE_GALLERY);
                                    if (alert != null) {
                                        if (alert.isShowing()) {
                                            alert.dismiss();
                                        }
                                    }
                                    alert = null;
                                }

                            } else if (items[item].equals(MENU_ITEM_CHOOSE_FROM_LIBRARY)) {
                                userChoosenTask = MENU_ITEM_CHOOSE_FROM_LIBRARY;
                                userChoosenRequest = SELECT_FILE_FROM_GALLERY_FOR_NOTE_GALLERY;
                                if (result) {
                                    nota_is_changed = true;
                                    galleryIntent(SELECT_FILE_FROM_GALLERY_FOR_NOTE_GALLERY);
                                    if (alert != null) {
                                        if (alert.isShowing()) {
                                            alert.dismiss();

                                        }
                                    }
                                    alert = null;
                                }

                            } else if (items[item].equals("Cancel")) {
                                dialog.dismiss();
                                if (alert != null) {
                                    if (alert.isShowing()) {
                                        alert.dismiss();

                                    }
                                }
                                alert = null;
                            } else if (items[item].equals(MENU_ITEM_DELETE_PHOTO)) {
                                Log.d("elimina foto copertina");
                                DialogAlertCancellaPhotoCopertina();
                                dialog.dismiss();
                                if (alert != null) {
                                    if (alert.isShowing()) {
                                        alert.dismiss();

                                    }
                                }
                                alert = null;
                            }
                            dialog.dismiss();
                            alert = null;
                        }
                    }

            );


            alert = dialog_allertv7.create();
            alert.show();
        }
    }

    /**
     * Opens a chooser for any image with GET_CONTENT. Only the cover code gives the cover request;
     * any other tipo uses the gallery code. Each branch logs its own analytics event.
     */
    private static void galleryIntent(int tipo) {
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        if (tipo == SELECT_FILE_FROM_GALLERY_FOR_COPERTINA) {
            new Utils(this_activity).avviaAnonymusAnalitics(
                    "Add_img_copertina_nota", this_activity);

            this_activity.startActivityForResult(Intent.createChooser(intent, this_activity.getString(R.string.select_file)), SELECT_FILE_FROM_GALLERY_FOR_COPERTINA);

        } else {
            new Utils(this_activity).avviaAnonymusAnalitics(
                    "Add_img_gallery_nota", this_activity);

            this_activity.startActivityForResult(Intent.createChooser(intent, this_activity.getString(R.string.select_file)), SELECT_FILE_FROM_GALLERY_FOR_NOTE_GALLERY);
        }
    }

    /**
     * Tells the camera app to write its picture to a new file and starts it with the cover or
     * gallery request code; any tipo other than the cover code counts as gallery.
     * onCaptureImageResult reads that file rather than the returned intent.
     */
    private static void cameraIntent(int tipo) {
        Log.d("GG cameraIntent " + tipo);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // createImageFile also sets file_image_nota, which onCaptureImageResult reads when the
        // camera returns.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(createImageFile()));

        if (tipo == REQUEST_CAMERA_FOR_COPERTINA)
            {
            new Utils(this_activity).avviaAnonymusAnalitics(
                    "Add_img_copertina_nota", this_activity);
            Log.d("GG startActivityForResult 0 " + REQUEST_CAMERA_FOR_COPERTINA);
            this_activity.startActivityForResult(intent, REQUEST_CAMERA_FOR_COPERTINA);
        } else {
            new Utils(this_activity).avviaAnonymusAnalitics(
                    "Add_img_gallery_nota", this_activity);
            Log.d("GG startActivityForResult 2 " + REQUEST_CAMERA_FOR_NOTE_GALLERY);
            this_activity.startActivityForResult(intent, REQUEST_CAMERA_FOR_NOTE_GALLERY);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d("GG requestCode onActivityResult " + requestCode);
        // Cancelled or failed picks are ignored. The flag passed on is true for the two cover
        // codes and false for the two gallery codes.
        if (resultCode == this_activity.RESULT_OK) {

            if (requestCode == SELECT_FILE_FROM_GALLERY_FOR_COPERTINA) {
                onSelectFromGalleryResult(data, true);

            } else if (requestCode == REQUEST_CAMERA_FOR_COPERTINA) {
                onCaptureImageResult(data, true);

            } else if (requestCode == SELECT_FILE_FROM_GALLERY_FOR_NOTE_GALLERY) {
                onSelectFromGalleryResult(data, false);

            } else if (requestCode == REQUEST_CAMERA_FOR_NOTE_GALLERY) {
                onCaptureImageResult(data, false);

            }
        }
    }


    /**
     * Names the file by the current time, for example IMG_1500000000000.jpg, inside the temporary
     * folder. It creates the note folder and the temporary folder if needed, and stores the file
     * in file_image_nota before returning it.
     */
    private static File createImageFile() {
        long time_stamp = System.currentTimeMillis();
        String nome_file_photo = "IMG_" + time_stamp + ".jpg";

        sdcardUtils.createDirIfNotExists(directorynascosta_img_nota_main + File.separator + codice_nota);
        sdcardUtils.createDirIfNotExists(directorynascosta_img_nota_temporanea);


        file_image_nota = new File(directorynascosta_img_nota_temporanea, nome_file_photo);
        return file_image_nota;

    }

    /**
     * Works only if the camera actually wrote the file. The picture is decoded at the screen
     * height and kept as the cover bitmap when it is for the cover. The file then goes to
     * Hide_img_note with true, the value the gallery dialog passes for its remove choice. A
     * failure is only printed.
     */
    private void onCaptureImageResult(Intent data, boolean is_refresh_copertina) {

        if (file_image_nota.exists()) {
            try {

                bitmap_da_gallery = this.utils.getPic(file_image_nota.getAbsolutePath(), (int) screenHight);
                if (is_refresh_copertina) {
                    bitmap_copertina = bitmap_da_gallery;
                }
                dialog = new ProgressDialog(this_activity);
                task = new Hide_img_note(context1, codice_nota, file_image_nota, dialog, chiave, true, is_refresh_copertina).execute();


            } catch (Exception e) {
                e.printStackTrace();


            }

        }
    }

    /**
     * Decodes the picked image and scales it down to the screen height. If the URI resolves to a
     * file path, the user chooses whether the original stays. If it does not, only the bitmap and
     * a name go on, the name coming from the URI or else from the current time.
     */
    private void onSelectFromGalleryResult(Intent data, boolean is_refresh_copertina) {
        if (data != null) {
            try {
                bitmap_da_gallery = MediaStore.Images.Media.getBitmap(getApplicationContext().getContentResolver(), data.getData());
                // A null decode stops here, before any dialog or task starts.
                if (bitmap_da_gallery == null) {
                    Log.d("bitmap_da_gallery == null return");
                    return;
                }
                bitmap_da_gallery = this.utils.bitmapScaleDown(bitmap_da_gallery, screenHight, false);
                if (is_refresh_copertina) {
                    bitmap_copertina = bitmap_da_gallery;
                }
                Uri selectedImage = data.getData();
                String filepaht = Utils.getPath_fromUri(getApplicationContext(), selectedImage);
                dialog = new ProgressDialog(this_activity);
                if (filepaht != null) {
                    File nn = new File(filepaht);

                    dialog_Leave_Remove_file_gallery(nn, dialog, is_refresh_copertina);
                } else {

                    String nome_file_photo = utils.getNameFileFromURI(getApplicationContext(), selectedImage);

                    if (nome_file_photo == null) {
                        long time_stamp = System.currentTimeMillis();
                        // For example "1500000000000" when the provider gives no display name.
                        nome_file_photo = "" + time_stamp;
                    }

                    dialog_Leave_file_gallery(bitmap_da_gallery, nome_file_photo, dialog, is_refresh_copertina);
                }

            } catch (Exception e) {
                e.printStackTrace();

            }
        }
    }

    /**
     * Inserts the note first if it has no row yet, then reloads the grid from the th folder.
     */
    private void refresch_gallery_nota() {
        if (idNota == (long) -1) {
            inserisciInDb();
        }
        fill();
        Log.d("refresh gallery id_nota " + idNota + " codice " + codice_nota);
    }

    /**
     * Handles a photo chosen as cover elsewhere. It rebuilds both cover paths from the new name
     * and stores the name in the row. It then shows the image through the fetcher and expands the
     * app bar, or clears and collapses it when the file is missing. fill then lists the former
     * cover as a normal tile and leaves out the new one.
     */
    private void refresch_copertina_da_set_copertina(String nome_file_copertina) {

        Log.d("refresh copertina " + nome_file_copertina);
        nota_is_changed = true;
        // The parameter shadows the static field, so the assignment names the class.
        Nota_add_Activity.nome_file_copertina = nome_file_copertina;
        path_file_copertina_photo_grande = directorynascosta_img_nota_main + File.separator + codice_nota + File.separator + nome_file_copertina;
        path_file_copertina_photo_thumb = directorynascosta_img_nota_main + File.separator + codice_nota + File.separator + "th" + File.separator + nome_file_copertina;

        try {
            database db = new database(this_activity);
            db.open();
            db.update_nota_Nome_file_copertina(idNota, nome_file_copertina);
            db.close();


        } catch (Exception e) {
            e.printStackTrace();

        }

        // get name file copertina
        File nn = new File(path_file_copertina_photo_grande);
        if (nn.exists()) {

            appBarLayout.setExpanded(true);
            mImageFetcher.setExitTasksEarly(false);
            mImageFetcher.loadImage(nn.getAbsolutePath(), placePicutre, false);
        } else {
            progressbar.setVisibility(View.GONE);
            appBarLayout.setExpanded(false);
            bitmap_copertina = null;
            placePicutre.setImageBitmap(bitmap_copertina);

        }
        fill();
        // "0" means the cover was cleared, so no toast is shown.
        if (!nome_file_copertina.equals("0")) {
            Toast.makeText(context1, context1.getString(R.string.marked_as_main_photo), Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Handles a newly hidden cover. It stores the name and paths and inserts the note first if
     * needed, so the update below has a row id. It writes the cover name and shows the bitmap
     * decoded earlier instead of loading the file through the fetcher.
     */
    private void refresch_copertina(String nome_file_copertina) {

        Log.d("refresh copertina " + nome_file_copertina);
        nota_is_changed = true;
        Nota_add_Activity.nome_file_copertina = nome_file_copertina;
        path_file_copertina_photo_grande = directorynascosta_img_nota_main + File.separator + codice_nota + File.separator + nome_file_copertina;
        path_file_copertina_photo_thumb = directorynascosta_img_nota_main + File.separator + codice_nota + File.separator + "th" + File.separator + nome_file_copertina;
        // Inserting comes before the update: while idNota is still -1, the cover name has no row
        // to go into.
        if (idNota == (long) -1) {
            inserisciInDb();
        }

        try {
            database db = new database(this_activity);
            db.open();
            db.update_nota_Nome_file_copertina(idNota, nome_file_copertina);
            db.close();


        } catch (Exception e) {
            e.printStackTrace();

        }
        if (bitmap_copertina != null) {
            placePicutre.setImageBitmap(bitmap_copertina);
        }
        fill();
        Log.d("refresh copertina id_nota " + idNota + " codice " + codice_nota);
    }


    /**
     * Asks whether the original file stays in the device gallery. The two checkboxes behave as
     * radio buttons: a click forces the clicked row on and the other row off, in both the list and
     * the array. Yes starts Hide_img_note with false for leave or true for remove; No starts
     * nothing.
     */
    private void dialog_Leave_Remove_file_gallery(final File nn, final ProgressDialog pr, final boolean is_refresh_copertina) {

        String[] fileList = {getString(R.string.leave_photo_in_gallery), getString(R.string.delete_photo_by_gallery)};
        dialog_allertv7 = new AlertDialog.Builder(this);
        dialog_allertv7.setTitle(getString(R.string.warning))

                .setMultiChoiceItems(fileList, selected_dialog_Leave_Remove_file_gallery, new DialogInterface.OnMultiChoiceClickListener() {

                    public void onClick(DialogInterface dialog, int position, boolean isChecked) {

                        selected_dialog_Leave_Remove_file_gallery[position] = isChecked;
                        switch (position) {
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
                })
                .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        if (alert != null) {
                            if (alert.isShowing()) {
                                alert.dismiss();

                            }
                        }
                        alert = null;
                    }
                }).setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {

                        // Only one entry can be true, so only one task starts.
                        if (selected_dialog_Leave_Remove_file_gallery[0]) {
                            Log.d("leave foto");
                            task = new Hide_img_note(context1, codice_nota, nn, pr, chiave, false, is_refresh_copertina).execute();

                        } else if (selected_dialog_Leave_Remove_file_gallery[1]) {
                            Log.d("remove foto");
                            task = new Hide_img_note(context1, codice_nota, nn, pr, chiave, true, is_refresh_copertina).execute();

                        }
                        dialog.dismiss();
                        if (Nota_add_Activity.alert != null) {
                            if (Nota_add_Activity.alert.isShowing()) {
                                Nota_add_Activity.alert.dismiss();

                            }
                        }
                        Nota_add_Activity.alert = null;

                    }

                });

        alert = dialog_allertv7.create();

        alert.show();


    }

    /**
     * Variant for picks with no reachable file. Its single row stays checked whatever is clicked,
     * so leaving the original is the only choice. Yes hands the decoded bitmap and its name to the
     * bitmap form of Hide_img_note.
     */
    private void dialog_Leave_file_gallery(final Bitmap bm, final String nome_file_copertina, final ProgressDialog pr, final boolean is_refresh_copertina) {
        String[] fileList = {getString(R.string.leave_photo_in_gallery)};
        dialog_allertv7 = new AlertDialog.Builder(this);
        dialog_allertv7.setTitle(getString(R.string.warning_cant_remove_photo_by_gallery))
                .setMultiChoiceItems(fileList, selected_dialog_Leave_Remove_file_gallery_noscelta, new DialogInterface.OnMultiChoiceClickListener() {
                    public void onClick(DialogInterface dialog, int position, boolean isChecked) {
                        selected_dialog_Leave_Remove_file_gallery_noscelta[position] = true;
                        ((AlertDialog) dialog).getListView().setItemChecked(0, true);
                    }
                })
                .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        if (alert != null) {
                            if (alert.isShowing()) {
                                alert.dismiss();

                            }
                        }
                        alert = null;
                    }
                }).setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.dismiss();

                        task = new Hide_img_note(context1, codice_nota, nome_file_copertina, bm, pr, chiave, is_refresh_copertina).execute();

                        dialog.dismiss();
                        if (Nota_add_Activity.alert != null) {
                            if (Nota_add_Activity.alert.isShowing()) {
                                Nota_add_Activity.alert.dismiss();

                            }
                        }
                        Nota_add_Activity.alert = null;

                    }

                });

        alert = dialog_allertv7.create();

        alert.show();

    }


    /**
     * Confirmation for removing the cover; tapping outside cannot dismiss it. Yes writes "0" as
     * the cover name and deletes the full-size and thumbnail files when the full-size one exists.
     * It then clears the bitmap and collapses the app bar, and if the file is missing it shows the
     * nothing-deleted toast. Both buttons clear alert_delete so onResume does not show it again.
     */
    private static void DialogAlertCancellaPhotoCopertina() {
        dialog_allertv7_delete = new AlertDialog.Builder(context1);
        dialog_allertv7_delete.setMessage(this_activity.getString(R.string.dialog_elimina_nota_dalla_lista_note))
                .setCancelable(false)
                .setPositiveButton(context1.getString(R.string.yes), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        nota_is_changed = true;
                        try {
                            database db = new database(context1);
                            db.open();
                            // The row is reset even when no file is found.
                            db.update_nota_Nome_file_copertina(idNota, "0");
                            db.close();


                        } catch (Exception e) {
                            e.printStackTrace();

                        }

                        // get name file copertina
                        File n = new File(path_file_copertina_photo_grande);

                        if (n.exists()) {
                            sdcardUtils.deleteFile(path_file_copertina_photo_grande);
                            sdcardUtils.deleteFile(path_file_copertina_photo_thumb);


                            Toast.makeText(context1, context1.getString(R.string.cancellato_con_successo), Toast.LENGTH_SHORT).show();
                            try {

                                bitmap_copertina = null;

                                placePicutre.setImageBitmap(bitmap_copertina);
                                progressbar.setVisibility(View.GONE);
                                appBarLayout.setExpanded(false);

                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        } else {
                            Toast.makeText(context1, context1.getString(R.string.no_file_deleted), Toast.LENGTH_LONG).show();
                        }


                        if (Nota_add_Activity.alert_delete != null) {
                            if (Nota_add_Activity.alert_delete.isShowing()) {
                                Nota_add_Activity.alert_delete.dismiss();

                            }
                        }
                        Nota_add_Activity.alert_delete = null;

                    }

                })
                .setNegativeButton(this_activity.getString(R.string.no), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                        if (Nota_add_Activity.alert_delete != null) {
                            if (Nota_add_Activity.alert_delete.isShowing()) {
                                Nota_add_Activity.alert_delete.dismiss();
                            }

                        }
                        Nota_add_Activity.alert_delete = null;
                    }

                });

        alert_delete = dialog_allertv7_delete.create();

        alert_delete.show();

    }

    static ContentAdapter adapter;

    /**
     * Rebuilds the grid list from the note's th folder, skipping the current cover, sorting by
     * Option's natural order and putting the add-button entry first. Example: th with a.jpg, b.jpg
     * and cover c.jpg gives the add button, then a.jpg and b.jpg in sorted order. With no th
     * folder, the list is only the add button. If the adapter exists, its items are replaced and
     * it redraws; the list is returned either way.
     */
    public static List<Option> fill() {
        List<Option> fls = new ArrayList<Option>();
        try {
            File f = new File(path_file_nota + File.separator + "th");
            if (f.exists()) {
                // listFiles can return null; the loop then throws, and the catch keeps whatever
                // entries were already added.
                File[] dirs = f.listFiles();

                for (File ff : dirs) {
                    if (ff.getName().equals(nome_file_copertina)) {
                        continue;
                    } else {
                        fls.add(new Option(ff.getName(), "File", ff.getCanonicalPath(), ff.length() + "", ff));
                    }

                }

            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        Collections.sort(fls);
        // Added after sorting, so it stays at index 0; the tile click handler recognizes it by the
        // type add_button.
        Option Option_add_button = new Option("button", "add_button", "", null);
        fls.add(0, Option_add_button);
        if (adapter != null) {
            adapter.items = fls;
            adapter.notifyDataSetChanged();
        }
        return fls;

    }

    /**
     * Sends one refresh for position 0 to the note list, and only when something changed. The flag
     * is cleared first, so repeated calls send nothing more.
     */
    public void send_Refresh_command_to_listnote_fragment() {
        if (nota_is_changed) {
            nota_is_changed = false;
            Intent intent = new Intent("com.talvovik.broadcast_list_note");
            intent.putExtra("comandi", "refresh");
            intent.putExtra("position_on_list_note_fragment", 0);
            LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        }
    }

    /**
     * Decrypt-and-share task. Show_img_note does the work; this subclass shows the progress dialog
     * before the work starts and shares the result after it ends.
     */
    public class MyShowVideoShare extends Show_img_note {

        MyShowVideoShare(ProgressDialog dialog, Context context, String nome_file_criptato, String nome_file_criptato_without_orientation_metadata, String codice_nota) {
            super(dialog, context, nome_file_criptato, nome_file_criptato_without_orientation_metadata, null, codice_nota, true);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // dialog5 is inherited from Show_img_note.
            dialog5.show();

        }

        @Override
        protected void onPostExecute(String nomeFileCriptato) {
            super.onPostExecute(nomeFileCriptato);

            // The returned name is resolved in the inherited temp folder and copied to
            // sNomeFileChiaro plus ".jpg", so the shared file has a plain image name.
            String pathFilecriptato_in_chiaro = directorynascosta_temp + File.separator + nomeFileCriptato;

            // change name file
            String pathFiledaCondividere = directorynascosta_temp + File.separator + sNomeFileChiaro + ".jpg";
            sdcardUtils.copyFile(pathFilecriptato_in_chiaro, pathFiledaCondividere);
            String titolo = nota_titolo_textview.getText().toString().trim();
            String corpo = nota_corpo.getText().toString().trim();
            // The text joins title and body with a colon and two spaces, for example "Trip:  We
            // left early". If one part is empty, only the other is sent; if both are empty, a
            // single space is sent.
            String notaTemp = titolo + ":  " + corpo;
            if (titolo.isEmpty() && corpo.isEmpty()) {
                notaTemp = " ";
            } else if (titolo.isEmpty()) {
                notaTemp = corpo;
            } else if (corpo.isEmpty()) {
                notaTemp = titolo;
            }

            utils.sharePhoto_and_text(this_activity, pathFiledaCondividere, notaTemp);


        }
    }

    /**
     * Creates ViewHolder to display each items for the gridView
     * on the RecyclerView
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        FloatingActionButton add_button;
        ImageView picture_shadow;
        ImageView picture;
        TextView name;


        /**
         * Inflates one tile holding both an add button and a picture; onBindViewHolder shows one
         * of them and hides the other.
         */
        ViewHolder(LayoutInflater inflater, ViewGroup parent) {
            super(inflater.inflate(R.layout.item_grid_view, parent, false));
            add_button = (FloatingActionButton) itemView.findViewById(R.id.add_button);
            picture_shadow = (ImageView) itemView.findViewById(R.id.tile_picture_shadow);
            picture = (ImageView) itemView.findViewById(R.id.tile_picture);
            name = (TextView) itemView.findViewById(R.id.tile_title);


            // A click reads its current position from the shared adapter list. The add-button
            // entry opens add_image. Any other entry opens the full-screen viewer on the whole
            // list, add button included, at the same index.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Context context = v.getContext();

                    List<Option> optionList = adapter.items;
                    if (optionList.get(getAdapterPosition()).getTipo().equals("add_button")) {
                        add_image();
                    } else {
                        Intent i = new Intent(context, FullScreenViewActivity.class);
                        Bundle args = new Bundle();
                        args.putSerializable("optionList", (Serializable) optionList);
                        i.putExtra("BUNDLE", args);
                        i.putExtra("position", getAdapterPosition());
                        i.putExtra("codice_nota", codice_nota);
                        i.putExtra("nome_copertina", nome_file_copertina);
                        context.startActivity(i);
                    }

                }
            });
        }

    }

    /**
     * Adapter that populates the RecyclerView with the note's gallery thumbnails,
     * using fill() to get the data
     */
    public static class ContentAdapter extends RecyclerView.Adapter<ViewHolder> {
        /**
         * addButton_add_photo and removeButton_add_photo insert and remove this one instance.
         */
        private static Option Option_add_button = new Option("button", "add_button", "", null);
        /**
         * Filled at construction, which needs path_file_nota to be set already; fill later
         * replaces this list.
         */
        private List<Option> items = fill();

        public void addButton_add_photo() {
            items.add(0, Option_add_button);
            notifyDataSetChanged();
        }

        public void removeButton_add_photo() {

            items.remove(Option_add_button);
            notifyDataSetChanged();
        }


        /**
         * The context argument is not used.
         */
        public ContentAdapter(Context context) {

        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ViewHolder(LayoutInflater.from(parent.getContext()), parent);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {


            // The shared params are changed and reused for every tile, so every add button gets
            // the same margins, such as 57 px left and top for a 260 px tile.
            parms1.setMargins(margin, margin, 0, 0);
            holder.add_button.setLayoutParams(parms1);
            holder.add_button.setScaleType(ImageView.ScaleType.FIT_CENTER);
            holder.picture.setLayoutParams(parms);
            holder.picture.setScaleType(ImageView.ScaleType.CENTER_CROP);
            Resources resources = context1.getResources();
            // Reads the list of the static adapter, which is this adapter, since onCreate stores
            // it there.
            Option o = adapter.items.get(position);


            if (o != null) {
                if (position != -1) {
                    if (o.getTipo().equals("add_button")) {
                        holder.add_button.setVisibility(View.VISIBLE);
                        holder.picture.setVisibility(View.INVISIBLE);


                    } else {

                        holder.picture.setVisibility(View.VISIBLE);
                        holder.add_button.setVisibility(View.INVISIBLE);
                        // Loads the thumbnail path through the shared fetcher, which caches it.
                        mImageFetcher.loadImage(o.getPath(), holder.picture, false);

                    }

                }
            }

        }


        @Override
        public int getItemCount() {
            return items.size();
        }
    }


    /**
     * RecyclerView item decoration - give equal margin around grid item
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
            // Every side gets the same offset, so tiles sit two offsets apart and one offset from
            // the grid edge: with 8 px, that is 16 px between tiles and 8 px at the edges.
            outRect.set(mItemOffset, mItemOffset, mItemOffset, mItemOffset);
        }
    }


    /**
     * True only for the free version once the note folder count reaches
     * MaxNumerofilesVersioneProva. A count of -1 from a failed listing never reaches it.
     */
    public static boolean IsRaggiuntoLimiteMax() {
        boolean limite_raggiunto = false;
        if (!isProversion()) {
            int numero_files_nascosti = getNumFilesNascosti();
            if (numero_files_nascosti >= MaxNumerofilesVersioneProva) {
                limite_raggiunto = true;
            }
        }


        return limite_raggiunto;
    }


    /**
     * Counts the entries in the note folder minus one. A missing folder counts as zero, and a
     * failed listing gives -1. Example: the th folder plus five photos is six entries, giving 5,
     * which reaches the limit of 5.
     */
    private static int getNumFilesNascosti() {
        int numeroFiles = -1;
        try {
            File dir = new File(path_file_nota);
            if (!dir.exists()) {
                numeroFiles = 0;
            } else {
                String[] files = dir.list();
                if (files != null) {
                    numeroFiles = files.length - 1;
                }

            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return numeroFiles;
    }

    /**
     * Reads the pro flag from the custom preferences created in onCreate, so it must not run
     * before onCreate has set them.
     */
    public static boolean isProversion() {
        boolean proversion = sharedPreference_custom.isProVersion();
        return proversion;
    }

}
