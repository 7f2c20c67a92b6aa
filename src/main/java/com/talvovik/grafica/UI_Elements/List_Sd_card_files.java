/*
 * Lists the folders and files of a storage directory in a RecyclerView and lets the user open,
 * rename, share or delete them, or pass them through a MyCrypto subclass into the
 * directorynascosta folder. Most state is static: fill rebuilds the Option rows for currentDir and
 * swaps them into the one shared adapter. The inner HideNext object holds the multi-selection that
 * row checkboxes, long clicks and the action mode menu edit. Each file is processed by
 * Hidefile_controller, an AsyncTask that drives the shared progress dialog, writes the output and
 * a preview, deletes the source and reports back to HideNext. onCreate must run before
 * onCreateView, because the helpers it creates are used by the views built there.
 */
package com.talvovik.grafica.UI_Elements;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.view.ActionMode;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.text.format.Formatter;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import apps.util.App_Constant;
import apps.util.Log;
import apps.util.MenageAccount;
import apps.util.MyCrypto;
import apps.util.MyDialog;
import apps.util.Sdcard;
import apps.util.Toaster;
import apps.util.Utils;
import apps.util.sharedPreference_custom;

import com.talvovik.grafica.MainActivity_new;
import com.talvovik.hidefile.HideShowNext;
import com.talvovik.hidefile.ImageFetcher_Crypted_images;
import com.talvovik.hidefile.Option;
import com.talvovik.secretdiary.free.R;
import com.talvovik.util.ListImageView;
import com.talvovik.util.dialogBuyProVersionHfile;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import utility_bitmap.ImageCache;
import utility_bitmap.LoadBitmap;

/**
 * Nearly every field is static so the static adapter, view holder and action mode callback can
 * reach them without a fragment reference. Each new onCreate and onCreateView overwrites them, so
 * they always describe the latest instance.
 */
public class List_Sd_card_files extends Fragment {
    static Toaster toaster;
    public static final String EXTRA_IMAGE = "extra_image";
    /**
     * The single adapter, created in fill_primo. fill assigns its items list directly, and the row
     * handlers read adapter.items instead of their own field.
     */
    static ContentAdapter adapter;
    static RecyclerView recyclerView;
    public static Sdcard sdutils;
    public static Utils utils;
    /**
     * Owns the list of selected Options; every select, deselect, reset and batch operation goes
     * through this object.
     */
    public static HideNext hideNextObject;
    private File sd;
    /**
     * Row list root: fill adds no ".." row when the shown folder equals this. onCreate ends by
     * setting it to sd, replacing the parent of external storage that it holds first.
     */
    private static File sdParent;
    /**
     * The folder on screen. Folder and ".." clicks update it, and onResume, aggiornaGui and the
     * HideNext callbacks refill from it, so navigation survives a pause.
     */
    private static File currentDir;
    public static Activity activity;
    private Context context1;
    private TextView norecord = null;
    private static TextView title = null;
    private static TextView pleasewait = null;
    private static EditText pleasewait_img = null;
    private static String directorynascosta = "";
    private static String directorynascosta_miniature = "";
    private String mntPath = "";
    private static String mntPathParent = "";
    private static final String IMAGE_CACHE_DIR = "images";
    /**
     * Thumbnail edge in dp. It sets the fetcher's decode size and the preview size LoadBitmap uses
     * in startoperazione.
     */
    private static float maxsizeTumb = 80;
    private static ImageFetcher_Crypted_images mImageFetcher_Crypted_images;
    /**
     * The most recently started Hidefile_controller. onResume and onDestroyActionMode check
     * whether it is still RUNNING before resetting anything.
     */
    private static AsyncTask task;
    private static final int REQUEST_WRITE_STORAGE = 1;
    /**
     * Shared progress dialog. Each Hidefile_controller replaces it, and onPause dismisses it so
     * that onResume can show it again while the task runs.
     */
    private static ProgressDialog dialog;
    private static sharedPreference_custom sharedPreference_custom;
    /**
     * Read in inizializza and read again in onClickHideFile. Only when it is false does
     * IsRaggiuntoLimiteMax count existing outputs.
     */
    private static boolean versionepro;
    /**
     * Output count at which IsRaggiuntoLimiteMax reports the limit while versionepro is false.
     */
    private static int MaxNumerofilesVersioneProva = 5;
    /**
     * Makes selectDeselectAll a toggle: false means the next call selects every file row, true
     * means it clears all rows.
     */
    static boolean isSelezionatoTutto = false;
    /**
     * Non-null only while the contextual bar is open. onBindViewHolder uses it to choose between
     * checkboxes and the per-row buttons.
     */
    static ActionMode mActionMode;
    public static boolean temp = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Keeps this fragment instance across configuration changes, so currentDir and the running
        // task stay valid when the activity is rebuilt.
        setRetainInstance(true);

        sharedPreference_custom = new sharedPreference_custom(getActivity());
        toaster = new Toaster(getActivity());

        // Requests storage permission before the directories are read below. The result callback
        // does nothing more, so the list reflects the outcome on the next onResume fill.
        checkPermission();

        context1 = getActivity();
        sdutils = new Sdcard();
        utils = new Utils(getActivity());

        // The File built from this parent is overwritten two lines down. mntPathParent itself
        // stays in use as the prefix that startoperazione strips from each source path.
        mntPathParent = Environment.getExternalStorageDirectory().getParent();
        sdParent = new File(mntPathParent);
        sd = App_Constant.getIstance().getSd();
        mntPath = sd.getAbsolutePath();
        sdParent = sd;
        directorynascosta = App_Constant.getIstance().get_path_Directory_nascosta();
        directorynascosta_miniature = App_Constant.getIstance().get_path_Directory_nascosta_miniature_files();
        currentDir = sd;
        // A failure here only shows a toast. Every later fetcher call is wrapped in try/catch, and
        // onBindViewHolder falls back to static icons when loading throws.
        try {
            ImageCache.ImageCacheParams cacheParams =
                    new ImageCache.ImageCacheParams(getActivity(), IMAGE_CACHE_DIR);
            // Gives the thumbnail memory cache a quarter of the memory the cache class works from.
            cacheParams.setMemCacheSizePercent(.25f);
            int maximagesize = Utils.convertDpToPixel(maxsizeTumb, context1);
            mImageFetcher_Crypted_images = new ImageFetcher_Crypted_images(getActivity(), maximagesize, true, false);
            mImageFetcher_Crypted_images.addImageCache(getActivity().getSupportFragmentManager(), cacheParams);
        } catch (Exception e) {
            e.printStackTrace();
            toaster.popBurntToast(getString(R.string.issue_with_cache_memory));
        }

        // Key text for MyCripto_hidefile in startoperazione: the account string from MenageAccount
        // with "a" appended.
        chiave = new MenageAccount(getActivity()).getAccount() + "a";
        // HideNext is an inner class, so it is built here, once this fragment has an activity it
        // can capture.
        hideNextObject = new HideNext(getActivity(), getActivity());
    }

    @Override
    public void onPause() {
        super.onPause();
        // Dismisses the dialog while paused. The task keeps running, and onResume shows the same
        // dialog again if it has not finished.
        if (dialog != null) {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
        }
        // Stops the thumbnail fetcher's pending work and writes its cache out. onResume turns
        // early exit off again.
        try {
            mImageFetcher_Crypted_images.setPauseWork(false);
            mImageFetcher_Crypted_images.setExitTasksEarly(true);
            mImageFetcher_Crypted_images.flushCache();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            mImageFetcher_Crypted_images.setExitTasksEarly(false);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // While a task runs, only its dialog comes back, and the selection it is consuming is left
        // alone. Otherwise the selection is cleared and currentDir is listed again to pick up
        // changes made elsewhere.
        if (task != null && task.getStatus() == AsyncTask.Status.RUNNING) {
            if (dialog != null) {
                dialog.show();
            }
        } else {
            hideNextObject.setHidingShowingCanWork(true);
            hideNextObject.initializeListForHidingShowing();
            fill(currentDir);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            // Closes the thumbnail cache opened in onCreate.
            mImageFetcher_Crypted_images.closeCache();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    View rootView;

    /**
     * Stores the views in static fields for the static helpers, then inizializza builds the
     * adapter. The list stays empty if no storage card is detected.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_list_sd_card, container, false);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.hide_file_NoteListView);
        activity = getActivity();
        title = (TextView) rootView.findViewById(R.id.Lista_contatti_barra_intestazione);
        norecord = (TextView) rootView.findViewById(R.id.no_record_found);
        pleasewait = (TextView) rootView.findViewById(R.id.pleasewait);
        pleasewait_img = (EditText) rootView.findViewById(R.id.pleasewait_img);
        inizializza();
        return rootView;
    }

    /**
     * Toggles one row's selected flag and mirrors it in HideNext's list, then titles the action
     * mode from HideNext's count. Example: a second selected row gives "2 " plus item_selected. A
     * count of zero finishes the mode, which runs onDestroyActionMode. mActionMode must be
     * non-null when this is called.
     */
    public static void setmSelectMap(int position) {

        Option option = adapter.items.get(position);
        if (!option.isSelected()) {
            adapter.items.get(position).setSelected(true);
            hideNextObject.insertToListForHidingShowing(option);
        } else {
            adapter.items.get(position).setSelected(false);
            hideNextObject.removeFromListForHidingShowing(option);
        }

        int selectCount = hideNextObject.getFilesForHidingShowingSize();
        if (selectCount == 0) {
            mActionMode.finish();
        } else if (selectCount == 1) {
            mActionMode.setTitle(activity.getString(R.string.oneitemselected));
        } else {
            mActionMode.setTitle(selectCount + " " + activity.getString(R.string.item_selected));
        }
    }

    /**
     * Builds the rows for f. Names starting with "." are skipped; folders and files are sorted
     * separately with Option's ordering, and folders come first. If listFiles returns null, the
     * for-each throws inside the try, so the folder shows only its ".." row.
     */
    public static List<Option> fill(File f) {
        File[] dirs = f.listFiles();
        title.setText(f.getParentFile().getName() + " > " + f.getName());
        List<Option> dir = new ArrayList<Option>();
        List<Option> fls = new ArrayList<Option>();
        try {
            for (File ff : dirs) {
                if (ff.getName().startsWith(".")) {

                } else {
                    if (ff.isDirectory())
                        dir.add(new Option(ff.getName(), "Folder", ff.getCanonicalPath(), "0"));
                    else {
                        fls.add(new Option(ff.getName(), "File", ff.getCanonicalPath(), "0", "" + ff.length()));
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        Collections.sort(dir);
        Collections.sort(fls);
        dir.addAll(fls);
        // Example: inside sd/DCIM the list starts with a ".." row whose path is sd. At sd itself
        // the equality holds and no such row is added.
        if (!f.equals(sdParent))
            dir.add(0, new Option("..", "Parent Directory", f.getParent(), "0"));

        // adapter is still null during the first call, made from ContentAdapter's constructor,
        // which stores the returned list instead.
        if (adapter != null) {
            adapter.items = dir;
            adapter.notifyDataSetChanged();
        }

        return dir;
    }

    /**
     * The ContentAdapter constructor runs fill on f, so the first listing and the adapter are
     * created together here.
     */
    private static void fill_primo(File f) {
        adapter = new ContentAdapter(recyclerView.getContext(), f);
        recyclerView.setAdapter(adapter);

        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
    }

    /**
     * Hands the current selection to HideNext's delete flow. When nothing is selected, the toast
     * is shown and the call still continues into HideNext.
     */
    public static void onClickDeleteFileSelected() {
        int sizeFilesSelected = hideNextObject.getFilesForHidingShowingSize();
        if (sizeFilesSelected == 0) {
            toaster.popBurntToast(activity.getString(R.string.nessunFileSelezionato));
        }
        hideNextObject.setMAXNumerodifilesSelezionati();
        hideNextObject.startDeleteFilesSelected("hide_activity");
    }

    /**
     * Selecting marks only rows of type "File", so folders and ".." never join a select-all.
     * Deselecting clears the flag on every row and resets HideNext's list. The title then shows
     * HideNext's count, e.g. "3 " plus item_selected.
     */
    private static void selectDeselectAll() {
        if (!isSelezionatoTutto) {
            int size = adapter.items.size();
            Option option;
            for (int i = 0; i < size; i++) {
                option = adapter.items.get(i);
                if ((option.getTipo()).equals("File")) {
                    if (!option.isSelected()) {
                        adapter.items.get(i).setSelected(true);
                        hideNextObject.insertToListForHidingShowing(option);
                    }
                }
                isSelezionatoTutto = true;
            }
        } else {
            int size = adapter.items.size();
            Option option;
            for (int i = 0; i < size; i++) {
                option = adapter.items.get(i);
                adapter.items.get(i).setSelected(false);
            }
            isSelezionatoTutto = false;
            hideNextObject.initializeListForHidingShowing();
        }
        mActionMode.setTitle(hideNextObject.getFilesForHidingShowingSize() + " " + activity.getString(R.string.item_selected));
        adapter.notifyDataSetChanged();
    }

    /**
     * Same pattern as delete: logs an analytics event, then passes the selection to HideNext's
     * share flow.
     */
    public static void onClickShareFileSelected() {
        utils.avviaAnonymusAnalitics("Share_files_sd_card_multipli", activity);
        int sizeFilesSelected = hideNextObject.getFilesForHidingShowingSize();
        if (sizeFilesSelected == 0) {
            toaster.popBurntToast(activity.getString(R.string.nessunFileSelezionato));
        }
        hideNextObject.setMAXNumerodifilesSelezionati();
        hideNextObject.startShareFilesSelected();
    }

    public static void onClickHide() {
        utils.avviaAnonymusAnalitics("Cripta_files_multipli", activity);
        int sizeFilesSelected = hideNextObject.getFilesForHidingShowingSize();
        // Re-enables the work flag before starting, because the progress dialog's Cancel button
        // and the limit check leave it false.
        hideNextObject.setHidingShowingCanWork(true);
        if (sizeFilesSelected == 0) {
            toaster.popBurntToast(activity.getString(R.string.nessunFileSelezionato));
        }
        hideNextObject.setMAXNumerodifilesSelezionati();
        // Calls the HideNext override below, which takes one selected item at a time.
        hideNextObject.startHidingShowingFilesSelected("hide");
    }

    /**
     * Maps a file extension to its row icon, ignoring case; unknown extensions get file1. Example:
     * "DOCX" becomes "docx" and returns R.drawable.doc, while "mkv" falls through to file1.
     */
    public static int seticonaxTipo(String estensione) {
        int icona = R.drawable.file1;
        estensione = estensione.toLowerCase();
        if (estensione.equals("doc") || estensione.equals("docx"))
            icona = R.drawable.doc;
        else if (estensione.equals("ppt") || estensione.equals("pptx"))
            icona = R.drawable.ppt;
        else if (estensione.equals("xls") || estensione.equals("xlsx"))
            icona = R.drawable.xls;
        else if (estensione.equals("zip") || estensione.equals("rar"))
            icona = R.drawable.rar;
        else if (estensione.equals("mp3") || estensione.equals("wav"))
            icona = R.drawable.mp3;
        else if (estensione.equals("pdf"))
            icona = R.drawable.pdf;
        else if (estensione.equals("3gp") || estensione.equals("mp4") ||
                estensione.equals("avi") || estensione.equals("flv") || estensione.equals("mpg")
                || estensione.equals("mov") || estensione.equals("wmv") || estensione.equals("swf"))
            icona = R.drawable.vid1;
        else if (estensione.equals("jpg") || estensione.equals("png") || estensione.equals("gif")
                || estensione.equals("jpeg") || estensione.equals("bmp") || estensione.equals("tif") ||
                estensione.equals("tiff"))
            icona = R.drawable.img;
        else if (estensione.equals("txt") || estensione.equals("rtf"))
            icona = R.drawable.txt;
        return icona;
    }

    private void checkPermission() {
        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            // On a first request, or after the user chose never to be asked again, the system
            // prompt is raised directly. Otherwise the MyDialog explanation comes first.
            if (!ActivityCompat.shouldShowRequestPermissionRationale(getActivity(),
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                ActivityCompat.requestPermissions(getActivity(),
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        REQUEST_WRITE_STORAGE);
            } else {
                // Refused once before: says why, and asks again on Grant.
                new MyDialog(getActivity(), getString(R.string.permission_sd_card_title_dialog),
                        getString(R.string.permission_sd_card_explanation), getString(R.string.grant), getString(R.string.no)) {
                    @Override
                    public void positiveButton() {
                        ActivityCompat.requestPermissions(getActivity(),
                                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                REQUEST_WRITE_STORAGE);
                    }

                    @Override
                    public void negativeButton() {
                    }
                };
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        // Only REQUEST_WRITE_STORAGE is handled, and neither outcome triggers any further work
        // here.
        switch (requestCode) {
            case REQUEST_WRITE_STORAGE: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                }
                return;
            }
        }
    }

    /**
     * px = dp × densityDpi / 160, truncated toward zero. Example: 80 dp at 480 dpi is 80 × 3 = 240
     * px, and at 240 dpi it is 120 px.
     */
    public static int convertDpToPixel(float dp, Context context) {
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        float px = dp * (metrics.densityDpi / 160f);
        return (int) px;
    }

    /**
     * Opens a file with ACTION_VIEW and a MIME type guessed from its extension. If the name has no
     * dot, lastIndexOf gives -1, so ext is the whole name, removing it leaves an empty string, and
     * the "Open as" chooser appears instead.
     */
    private static void openFilebyPath(String path) {
        final File filetemp = new File(path);

        try {
            String ext = filetemp.getName().substring(filetemp.getName().lastIndexOf(
                    ".") + 1);
            // Example: "a.pdf" gives ext "pdf" and leaves "a.", so an intent of type
            // application/pdf is sent. "notes" leaves "" and goes to dialog_OpenWith.
            if (filetemp.getName().replace(ext, "").length() != 0) {
                Intent intent = new Intent();
                intent.setAction(android.content.Intent.ACTION_VIEW);
                MimeTypeMap mime = MimeTypeMap.getSingleton();
                String type = mime.getMimeTypeFromExtension(
                        ext.toLowerCase());
                intent.setDataAndType(Uri.fromFile(filetemp), type);

                activity.startActivity(intent);
            } else {
                dialog_OpenWith(filetemp);
            }
        } catch (Exception e) {
            e.printStackTrace();
            toaster.popBurntToast("I Can't open this File");
            dialog_OpenWith(filetemp);
        }
    }

    private static void dialog_OpenWith(final File filetemp) {
        CharSequence choice[] = new CharSequence[]{"Image", "Music", "Video", "Text",
                "Others"};

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(activity.getString(R.string.openas))
                .setItems(choice, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int item) {
                        switch (item) {
                            case 0:
                                openFileWith(filetemp, "image/*");
                                break;
                            case 1:
                                openFileWith(filetemp, "audio/*");
                                break;
                            case 2:
                                openFileWith(filetemp, "video/*");
                                break;
                            case 3:
                                openFileWith(filetemp, "text/*");
                                break;
                            case 4:
                                openFileWith(filetemp, "*/*");
                                break;
                        }

                    }
                });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Sends ACTION_VIEW with the chosen wildcard MIME type. If no installed app handles it, only a
     * toast appears.
     */
    private static void openFileWith(File filetemp, String s) {
        Intent intent = new Intent();
        intent.setAction(android.content.Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(filetemp), s);
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            toaster.popBurntToast("I Can't open this File");
        }
    }

    /**
     * Returns the text after the last dot, or the whole string when there is no dot. Example:
     * "img_01.jpg" gives "jpg".
     */
    public static String getestensione(String imagePath) {
        int dot = imagePath.lastIndexOf(".");
        return imagePath.substring(dot + 1);
    }

    /**
     * Both output folders are created before the first listing, because startoperazione writes
     * into them. Without a storage card, no adapter is built and only the message is shown.
     */
    private void inizializza() {
        versionepro = sharedPreference_custom.isProVersion();
        if (sdutils.sdPresente()) {
            sdutils.createDirIfNotExists(directorynascosta);
            sdutils.createDirIfNotExists(directorynascosta_miniature);
            fill_primo(currentDir);
        } else {
            toaster.popBurntToast("No SD Card Detected");
            norecord.setVisibility(View.VISIBLE);
            norecord.setText("No SD Card Detected");
        }
    }

    /**
     * Only applies when versionepro is false. Example: 9 entries in directorynascosta count as 9 −
     * 4 = 5, which reaches the limit of 5. 8 entries give 4, which does not, and an unreadable
     * folder gives -1.
     */
    public static boolean IsRaggiuntoLimiteMax() {
        int numero_files_nascosti = 0;
        boolean raggiuntolimite = false;
        if (!versionepro) {
            numero_files_nascosti = getNumFilesNascosti();
            if (numero_files_nascosti >= MaxNumerofilesVersioneProva) {
                raggiuntolimite = true;
            }
        }
        return raggiuntolimite;
    }

    /**
     * Returns the directory's entry count minus four, or -1 when list() returns null or throws.
     */
    private static int getNumFilesNascosti() {
        String files[] = null;
        int numeroFiles = -1;
        try {
            File encryptfolder = new File(directorynascosta);
            files = encryptfolder.list();
            //controllo che il file folder non e' nullo
            if (files != null) {
                numeroFiles = files.length;
                numeroFiles = numeroFiles - 4;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return numeroFiles;
    }

    /**
     * HideShowNext subclass that ties the selection flows to this fragment: it starts
     * Hidefile_controller per file, refreshes the list after deletes and batches, and removes
     * folders emptied by a batch. The share and delete fill hooks are left empty here.
     */
    public class HideNext extends HideShowNext {
        /**
         * Folders expanded during startHidingShowingFilesSelected. aggiornaListaFile checks them
         * afterwards and deletes any left empty.
         */
        private List<Option> listaFolderIncontrate = new ArrayList<Option>();

        public HideNext(Context context, Activity act) {
            super(context, act);
        }

        @Override
        protected void fill_add_ShareFile(String folderPath) {
        }

        @Override
        protected void fill_add_deleteFile(String folderName) {
        }

        @Override
        protected void shareFiledaimageUris() {
        }

        @Override
        protected void collectFilexShare(int i) {
        }

        /**
         * op is not read. The limit is checked for each file, so a batch stops at the first file
         * that would pass the trial limit: the work flag is dropped, the selection is cleared, the
         * purchase dialog opens, and the flag is restored.
         */
        @Override
        public void hideShowFilefromSelectedFiles(Option o, String op) {
            if (IsRaggiuntoLimiteMax() && !versionepro) {
                hideNextObject.setHidingShowingCanWork(false);
                resetMultiselzioneVariabili();
                new dialogBuyProVersionHfile(activity).opendialogBuyMaxLimit(activity);
                fill(currentDir);
                hideNextObject.setHidingShowingCanWork(true);
            } else {
                try {
                    String path = o.getPath();
                    String nomefile = o.getName();
                    String size_s = o.getSize();
                    // Starts the background task for this one file. Its onPostExecute reports back
                    // through notifyFinishHidingShowingfile.
                    Hidefile_controller myasynctask =
                            new Hidefile_controller(List_Sd_card_files.this.getActivity(), nomefile, path, size_s);
                    task = myasynctask.execute();
                } catch (Exception e) {
                    toaster.popBurntToast(" ... Error ... ");
                }
            }

        }

        /**
         * Called after HideShowNext's delete flow; clears every selection trace before listing the
         * folder again.
         */
        @Override
        protected void notifyOfDeletedFile() {
            resetMultiselzioneVariabili();
            fill(currentDir);
        }

        @Override
        protected void popToastNessunFileSelezionato() {
            toaster.popBurntToast(List_Sd_card_files.this.getString(R.string.nessunFileSelezionato));
        }

        /**
         * Deletes emptied folders first and ends the action mode before refilling, so the new
         * listing no longer shows the removed folders.
         */
        @Override
        protected void aggiornaListaFile() {
            Log.d("aggiornaListaFile");
            cancellaCartelleSeVuote();
            callsOnDestroyActionMode();
            fill(currentDir);
        }

        /**
         * Walks the recorded folders from the last added to the first, checking each one that
         * still exists.
         */
        private void cancellaCartelleSeVuote() {
            Option option;
            File folder;
            try {
                for (int i = listaFolderIncontrate.size() - 1; i >= 0; i--) {
                    option = listaFolderIncontrate.get(i);
                    folder = new File(option.getPath());
                    if (folder.exists())
                        controlloFilexCancellazione(folder);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Recurses into subfolders and stops at the first regular file other than ".thumbnails",
         * which keeps the folder. After the recursion it lists again and deletes the folder if it
         * is empty or holds only ".thumbnails". It returns true only when the folder was empty at
         * the first listing. A null listing throws inside the try and returns false.
         */
        private boolean controlloFilexCancellazione(File ff) {
            boolean cancellatofile = false;
            try {
                File[] listaFile = ff.listFiles();
                if (listaFile.length > 0) {
                    for (int i = 0; i < listaFile.length; i++) {
                        if (listaFile[i].getName().equals(".thumbnails")) {
                            continue;
                        } else {
                            if (listaFile[i].isDirectory()) {
                                controlloFilexCancellazione(listaFile[i]);
                            } else {
                                return cancellatofile;
                            }
                        }
                    }
                    // The listing is taken again because the recursive calls above may have
                    // deleted subfolders.
                    listaFile = ff.listFiles();
                    if (listaFile.length == 0 || (listaFile.length == 1 && listaFile[0].getName().equals(".thumbnails"))) {
                        sdutils.deleteFile(ff);
                    }
                } else {
                    sdutils.deleteFile(ff);
                    cancellatofile = true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return cancellatofile;
        }

        /**
         * Takes and removes the first selected item. A folder has its contents added through
         * fill_add, the next item is taken at once, and the folder is recorded for cleanup. A file
         * starts its own task, and nothing more runs in this call. Once the work flag is false,
         * nothing is taken.
         */
        @Override
        public void startHidingShowingFilesSelected(String op) {
            Iterator<Option> files = filesForHidingShowing.iterator();
            if (files.hasNext() && isHidingShowingCanWork()) {
                Option o = files.next();
                files.remove();
                if (o.getTipo() == "Folder") {
                    fill_add(o.getPath());
                    startHidingShowingFilesSelected(op);
                    listaFolderIncontrate.add(o);
                } else if (o.getTipo() == "File") {
                    hideShowFilefromSelectedFiles(o, op);
                }
            }
        }
    }

    /**
     * Row data is the Option list built by fill. fill later replaces items on this same object,
     * and each row handler refers to it through the static adapter field.
     */
    public static class ContentAdapter extends RecyclerView.Adapter<ViewHolder> {
        private List<Option> items;
        private Context context1;

        public ContentAdapter(Context activity, File f) {
            super();
            this.items = List_Sd_card_files.fill(f);
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ViewHolder(LayoutInflater.from(parent.getContext()), parent);
        }

        @Override
        public void onBindViewHolder(final ViewHolder holder, final int posizione) {
            // Reads through the static field, which fill_primo set to this adapter, so the list is
            // the same one getItemCount uses.
            final Option option = adapter.items.get(posizione);
            if (option != null && posizione != RecyclerView.NO_POSITION) {
                holder.name.setTextColor(activity.getResources().getColor(R.color.black));
                holder.description.setTextColor(activity.getResources().getColor(R.color.black));

                String tipo = (option.getTipo()).toString().trim();
                String size = option.getSize();
                // Listeners are rebuilt on every bind and capture this position. After a delete,
                // the whole list is rebound so that rows below get their new positions.
                final int posizione_temp = posizione;
                // Only file rows open on an icon tap, and not while the action mode is open.
                if (!tipo.equals("Folder") && !tipo.equals("Parent Directory")) {
                    holder.icona_file.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (mActionMode == null) {
                                openFilebyPath(option.getPath());
                            }
                        }
                    });
                } else {
                    // A row view that showed a file before keeps that file's listener.
                    holder.icona_file.setOnClickListener(null);
                    holder.icona_file.setClickable(false);
                }

                // A checkbox tap toggles this row's selection; the full rebind repaints colours
                // and checkbox states.
                holder.checkbox.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        setmSelectMap(posizione);
                        adapter.notifyDataSetChanged();
                    }
                });

                holder.rbutton1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Opening the per-row menu first clears any multi-selection and ends the
                        // action mode.
                        resetMultiselzioneVariabili();
                        PopupMenu popup;
                        popup = new PopupMenu(activity, holder.rbutton1);
                        popup.getMenuInflater().inflate(R.menu.menu_riga_hide, popup.getMenu());
                        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                            @Override
                            public boolean onMenuItemClick(MenuItem item) {
                                switch (item.getItemId()) {
                                    case R.id.action_open_file:
                                        openFilebyPath(option.getPath());
                                        break;
                                    case R.id.action_rinomina_file:
                                        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                                        View view = activity.getLayoutInflater().inflate(
                                                R.layout.dialog_rinomina, null);

                                        final EditText nomefile = (EditText) view.findViewById(R.id.dialog_rinomina_nomefile);
                                        nomefile.setText(option.getName());
                                        Button btnyes = (Button) view.findViewById(R.id.btn_yes);
                                        Button btnno = (Button) view.findViewById(R.id.btn_no);
                                        final AlertDialog alert = builder.create();
                                        alert.setView(view);
                                        alert.show();

                                        btnyes.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                // renamefile returns a status in [0] and the new
                                                // path in [1]. On "true" the Option is updated in
                                                // place. "false_samename" leaves the dialog open
                                                // without a toast, and any other status shows "Error
                                                // !".
                                                String newname = nomefile.getText().toString().trim();
                                                String[] renamesuccess = sdutils.renamefile(activity, option.getPath().trim(),
                                                        option.getName(), newname);
                                                if (renamesuccess[0].equals("true")) {
                                                    alert.dismiss();
                                                    adapter.items.get(posizione_temp).setName(newname);
                                                    adapter.items.get(posizione_temp).setPath(renamesuccess[1]);
                                                    adapter.notifyDataSetChanged();
                                                } else if (!renamesuccess[0].equals("false_samename")) {
                                                    toaster.popBurntToast("Error !");
                                                }
                                            }
                                        });

                                        btnno.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                // Restores the row's buttons on cancel, since they
                                                // may have been hidden while another operation
                                                // started.
                                                holder.rbutton1.setVisibility(View.VISIBLE);
                                                holder.rbutton2.setVisibility(View.VISIBLE);
                                                alert.dismiss();
                                            }
                                        });
                                        break;
                                    case R.id.action_share_file:
                                        utils.avviaAnonymusAnalitics("Share_file_sd_card_singolo", activity);
                                        utils.sharePhoto(activity, option.getPath());
                                        break;
                                    case R.id.action_elimina_file:
                                        new MyDialog(activity, null, activity.getString(R.string.dialog_elimina_nota_dalla_lista_note),
                                                activity.getString(R.string.yes), activity.getString(R.string.no)) {
                                            @Override
                                            public void positiveButton() {
                                                // Deletes the file by path, then drops the row. The
                                                // full notify rebinds every row so the captured
                                                // positions shift with the removal.
                                                sdutils.deleteFile(option.getPath());
                                                adapter.delete(posizione);
                                                adapter.notifyItemRemoved(posizione);
                                                adapter.notifyDataSetChanged();
                                            }

                                            @Override
                                            public void negativeButton() {
                                            }
                                        };
                                        break;
                                }
                                return true;
                            }
                        });

                        popup.show();
                    }
                });

                // Both buttons are hidden as processing starts. DialogFileTroppoGrande's No button
                // or the next bind makes them visible again.
                holder.rbutton2.setTag(option);
                holder.rbutton2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        holder.rbutton1.setVisibility(View.INVISIBLE);
                        holder.rbutton2.setVisibility(View.INVISIBLE);
                        onClickHideFile(option, holder.rbutton1, holder.rbutton2);
                    }
                });
                if (holder.name != null) {
                    String label = (option.getName()).toString();
                    // Names longer than 23 characters are cut to 23 plus "...". Example: a
                    // 30-character name is shown as 26 characters.
                    holder.name.setText(label.length() > 23 ? label.substring(0, 23) + "..." : label);
                }
                if (holder.description != null) {
                    // Folder rows show a checkbox only during the action mode. Both side buttons
                    // stay invisible, and the selected flag sets the row colours.
                    if (tipo.equals("Folder")) {
                        holder.icona_file.setImageResource(R.drawable.folder_material);
                        if (mActionMode != null) {
                            holder.checkbox.setVisibility(View.VISIBLE);
                        } else {
                            holder.checkbox.setVisibility(View.GONE);
                        }
                        holder.rbutton1.setVisibility(View.INVISIBLE);
                        holder.rbutton2.setVisibility(View.INVISIBLE);
                        holder.description.setText(tipo);
                        if (option.isSelected()) {
                            holder.rl.setBackgroundColor(activity.getResources().getColor(R.color.color_sfondorigoselezionato_material));
                            holder.name.setTextColor(activity.getResources().getColor(R.color.color_testoselezionato_material));
                            holder.description.setTextColor(activity.getResources().getColor(R.color.color_testoselezionato_material));
                            holder.checkbox.setChecked(true);
                        } else {
                            holder.rl.setBackgroundColor(activity.getResources().getColor(R.color.white));
                            holder.name.setTextColor(activity.getResources().getColor(R.color.colorText_material));
                            holder.description.setTextColor(activity.getResources().getColor(R.color.colorText_material));
                            holder.checkbox.setChecked(false);
                        }
                    } else if (tipo.equals("Parent Directory")) {
                        holder.icona_file.setImageResource(R.drawable.parent_folder_material);
                        holder.checkbox.setVisibility(View.GONE);
                        holder.rbutton1.setVisibility(View.INVISIBLE);
                        holder.rbutton2.setVisibility(View.INVISIBLE);
                        holder.description.setText(tipo);
                    } else {
                        // File rows swap between checkbox and buttons depending on whether the
                        // action mode is open.
                        if (mActionMode != null) {
                            holder.checkbox.setVisibility(View.VISIBLE);
                            holder.rbutton1.setVisibility(View.GONE);
                            holder.rbutton2.setVisibility(View.GONE);
                        } else {
                            holder.checkbox.setVisibility(View.GONE);
                            holder.rbutton1.setVisibility(View.VISIBLE);
                            holder.rbutton2.setVisibility(View.VISIBLE);
                        }

                        String estensione = getestensione(option.getName().toLowerCase());
                        // Image and video rows get a thumbnail loaded in the background from the
                        // file path. If starting that load throws, a static icon for the type is
                        // used.
                        if (utils.isImageorVideo(estensione)) {
                            try {
                                mImageFetcher_Crypted_images.loadImage(option.getPath(), holder.icona_file, true);
                            } catch (Exception e) {
                                e.printStackTrace();

                                if (utils.isVideo(estensione)) {
                                    holder.icona_file.setImageResource(R.drawable.vid1);
                                } else if (utils.isImage(estensione)) {
                                    holder.icona_file.setImageResource(R.drawable.img);
                                } else {
                                    holder.icona_file.setImageResource(R.drawable.file1);
                                }
                            }
                        } else {
                            holder.icona_file.setImageResource(seticonaxTipo(estensione));
                        }
                        // A numeric size string becomes a short readable size. If parsing fails,
                        // the raw string is shown unchanged.
                        try {
                            size = Formatter.formatShortFileSize(activity, Long.parseLong(size));
                        } catch (Exception e) {
                        }
                        holder.description.setText("" + size);

                        if (option.isSelected()) {
                            holder.rl.setBackgroundColor(activity.getResources().getColor(R.color.color_sfondorigoselezionato_material));
                            holder.name.setTextColor(activity.getResources().getColor(R.color.color_testoselezionato_material));
                            holder.description.setTextColor(activity.getResources().getColor(R.color.color_testoselezionato_material));
                            holder.checkbox.setChecked(true);
                        } else {
                            holder.checkbox.setChecked(false);
                            holder.rl.setBackgroundColor(activity.getResources().getColor(R.color.white));
                            holder.name.setTextColor(activity.getResources().getColor(R.color.colorText_material));
                            holder.description.setTextColor(activity.getResources().getColor(R.color.colorText_material));
                        }
                    }
                }
            }
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        /**
         * Removes the row from the backing list and notifies that one position.
         */
        public void delete(int position) {
            items.remove(position);
            notifyItemRemoved(position);
        }
    }

    /**
     * Each row view is wired once here. The click handlers look up the current position at tap
     * time, so they stay valid after inserts and removals.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder
            implements View.OnClickListener, View.OnLongClickListener {
        public ImageView icona_file;
        public TextView name;
        public TextView description;
        public ListImageView rbutton1;
        public ListImageView rbutton2;
        public RelativeLayout rl;
        public CheckBox checkbox;

        public ViewHolder(LayoutInflater inflater, ViewGroup container) {
            super(inflater.inflate(
                    R.layout.riga_hide_file, container, false));
            icona_file = (ImageView) itemView.findViewById(R.id.Hidefilemain_icona_file);
            name = (TextView) itemView.findViewById(R.id.Hidefilemain_text1);
            description = (TextView) itemView.findViewById(R.id.Hidefilemain_text2);
            rbutton1 = (ListImageView) itemView.findViewById(R.id.rbutton1);
            rbutton2 = (ListImageView) itemView.findViewById(R.id.rbutton2);
            rl = (RelativeLayout) itemView.findViewById(R.id.relativeLayout_riga_hide_file);
            checkbox = (CheckBox) itemView.findViewById(R.id.checkBox);
            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
        }

        @Override
        public void onClick(View v) {
            int position = getAdapterPosition();
            // NO_POSITION occurs while a row is being removed or rebound, so such taps are
            // ignored.
            if (position != RecyclerView.NO_POSITION) {
                final Option option = adapter.items.get(position);
                int selectCount = 0;
                if (hideNextObject != null) {
                    selectCount = hideNextObject.getFilesForHidingShowingSize();
                }
                // While anything is selected, a tap toggles that row's selection. A ".." tap
                // instead goes up a level and drops the whole selection.
                if (selectCount != 0) {
                    String tipo = (option.getTipo()).toString().trim();
                    if (tipo.equals("Parent Directory")) {
                        currentDir = new File(option.getPath());
                        resetMultiselzioneVariabili();
                        fill(currentDir);
                    } else {
                        setmSelectMap(position);
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    // With nothing selected, folder and ".." rows navigate (type checked ignoring
                    // case), and a file tap only clears isSelezionatoTutto. Files open from the
                    // icon or the menu instead.
                    if ((option.getTipo()).equalsIgnoreCase("Folder") || (option.getTipo()).equalsIgnoreCase("Parent Directory")) {
                        currentDir = new File(option.getPath());
                        resetMultiselzioneVariabili();
                        fill(currentDir);
                    } else {
                        isSelezionatoTutto = false;
                    }
                }
            }
        }

        @Override
        public boolean onLongClick(View v) {
            // setmSelectMap needs mActionMode, which onCreateActionMode assigns while
            // startSupportActionMode runs. A long press on ".." opens the mode without selecting
            // anything.
            if (mActionMode == null) {
                ((AppCompatActivity) activity).startSupportActionMode(actionMode_hide_files_menu);
                int position = getAdapterPosition();
                if (position != RecyclerView.NO_POSITION) {
                    final Option option = adapter.items.get(position);
                    String tipo = (option.getTipo()).toString().trim();
                    if (!tipo.equals("Parent Directory")) {
                        setmSelectMap(position);
                        adapter.notifyDataSetChanged();
                    }
                    return true;
                }
            }
            return false;
        }
    }

    /**
     * Shared contextual bar for multi-selection. It hides the host's tabs while open, routes the
     * four menu items to the static handlers, and on close either keeps the selection for a
     * running task or resets it.
     */
    public static ActionMode.Callback actionMode_hide_files_menu = new ActionMode.Callback() {
        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            activity.getMenuInflater().inflate(R.menu.contextual_menu_hidefile, menu);
            // Later calls use this stored mode to set titles and finish the bar. The casts below
            // need the host activity to be a MainActivity_new.
            mActionMode = mode;
            ((MainActivity_new) activity).nascondiTabs();
            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            // Returning false tells the framework the menu was not changed.
            return false;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            switch (item.getItemId()) {
                case R.id.item_select_all:
                    selectDeselectAll();
                    return true;
                case R.id.item_hide_menu:
                    onClickHide();
                    return true;
                case R.id.item_delete:
                    onClickDeleteFileSelected();
                    return true;
                case R.id.item_share:
                    onClickShareFileSelected();
                    return true;
            }
            return false;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            ((MainActivity_new) activity).mostraTabs();
            // A running task is still consuming HideNext's list, so the selection is reset only
            // when no task runs.
            if (task != null && task.getStatus() == AsyncTask.Status.RUNNING) {
            } else {
                resetMultiselzioneVariabili();
            }
            mActionMode = null;
            // Rebinding after mActionMode becomes null hides the checkboxes and brings back each
            // file row's buttons.
            adapter.notifyDataSetChanged();
        }
    };

    /**
     * finish() leads to onDestroyActionMode, which clears mActionMode; with no open mode this does
     * nothing.
     */
    public static void callsOnDestroyActionMode() {
        if (mActionMode != null) {
            mActionMode.finish();
        }
    }

    /**
     * Counts the adapter rows whose selected flag is set.
     */
    private static int contaElementiSelezionati_forTesting() {
        int size = adapter.items.size();
        int numeroItemSelezionati = 0;
        Option option;
        for (int i = 0; i < size; i++) {
            option = adapter.items.get(i);
            if ((option.isSelected())) {
                numeroItemSelezionati = numeroItemSelezionati + 1;
            }
        }
        return numeroItemSelezionati;
    }

    /**
     * Clears the selected flag on every row without notifying the adapter. Callers rely on a later
     * fill or the action mode's close to repaint.
     */
    private static void deselezionatuttiitemAdapter() {
        int size = adapter.items.size();
        Option option;
        for (int i = 0; i < size; i++) {
            option = adapter.items.get(i);
            adapter.items.get(i).setSelected(false);
        }
    }

    /**
     * Clears select-all, HideNext's list, the action mode and the row flags, in that order,
     * leaving no selection anywhere.
     */
    public static void resetMultiselzioneVariabili() {
        isSelezionatoTutto = false;
        hideNextObject.initializeListForHidingShowing();
        callsOnDestroyActionMode();
        deselezionatuttiitemAdapter();
    }

    /**
     * Set in onCreate and read when startoperazione builds MyCripto_hidefile.
     */
    static String chiave = "";

    /**
     * Single-file entry from a row button. It clears any multi-selection, refreshes versionepro,
     * and applies the trial limit before starting. Files over 5,000,000 bytes ask for confirmation
     * first. Example: 4,800,000 starts at once, 6,000,000 opens the dialog. A size that will not
     * parse shows only the error toast.
     */
    private static void onClickHideFile(final Option option, final View button1, final View button2) {
        utils.avviaAnonymusAnalitics("Cripta_file_singolo", activity);
        resetMultiselzioneVariabili();
        versionepro = sharedPreference_custom.isProVersion();
        hideNextObject.setHidingShowingCanWork(true);
        if (IsRaggiuntoLimiteMax() && !versionepro) {
            hideNextObject.setHidingShowingCanWork(false);
            resetMultiselzioneVariabili();
            new dialogBuyProVersionHfile(activity).opendialogBuyMaxLimit(activity);
            fill(currentDir);
            hideNextObject.setHidingShowingCanWork(true);
        } else {
            String path = option.getPath();
            String nomefile = option.getName();
            String size_s = option.getSize();
            try {
                long filesize = Long.valueOf(size_s);
                if (filesize > 5000000) {
                    DialogFileTroppoGrande(option, button1, button2);
                } else {
                    Hidefile_controller myasynctask = new Hidefile_controller(activity, nomefile, path, size_s);
                    task = myasynctask.execute();
                }
            } catch (Exception e) {
                toaster.popBurntToast(" ... Error ... ");
            }
        }
    }

    /**
     * Non-cancelable confirmation for large files. Yes starts the task, and No restores the two
     * row buttons hidden when the action began.
     */
    private static void DialogFileTroppoGrande(final Option option, final View button1, final View button2) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setMessage(activity.getString(R.string.filetroppogrande))
                .setCancelable(false)
                .setPositiveButton(activity.getString(R.string.yes), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        String path = option.getPath();
                        String nomefile = option.getName();
                        String size_s = option.getSize();
                        Hidefile_controller myasynctask = new Hidefile_controller(activity, nomefile, path, size_s);
                        task = myasynctask.execute();
                    }
                })
                .setNegativeButton(activity.getString(R.string.no), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        button1.setVisibility(View.VISIBLE);
                        button2.setVisibility(View.VISIBLE);
                        dialog.cancel();
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Runs one file through the MyCripto_hidefile pass off the UI thread. The progress dialog is
     * driven from the chunk loop, the user can cancel through the shared work flag, and completion
     * is reported to HideNext and MainActivity_new.
     */
    public static class Hidefile_controller extends AsyncTask<Void, Integer, Boolean> {

        private Context context;
        private Sdcard sdcardUtils;
        private File sd = Environment.getExternalStorageDirectory().getAbsoluteFile();
        private String nome_file = "";
        private String file_size = "";
        private String path = "";
        private int numerofilesSelezionati = 0;
        String msg1 = "";
        String msg2 = "";
        int i = 1;
        int numerofilesProcessati = 0;
        String messaggio = "";

        /**
         * Must be built on the UI thread because it creates the shared ProgressDialog. It also
         * records the current selection size for the progress message.
         */
        public Hidefile_controller(Context context, String nome_file, String path, String file_size) {
            this.context = context;
            this.nome_file = nome_file;
            this.path = path;
            this.file_size = file_size;
            dialog = new ProgressDialog(activity);
            sdcardUtils = new Sdcard();
            numerofilesSelezionati = hideNextObject.getFilesForHidingShowingSize();
            context_ripr = activity;
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
            // Called with the values published in MyCripto_hidefile.encrypt, which change only
            // when the percentage changes.
            dialog.setProgress(progress[0]);
        }

        Context context_ripr;

        @Override
        protected void onPreExecute() {
            error = false;
            pleasewait.setVisibility(View.VISIBLE);
            pleasewait_img.setVisibility(View.VISIBLE);
            msg1 = context.getString(R.string.hiding);
            msg2 = context.getString(R.string.inprogress);
            hideNextObject.setHidingShowingCanWork(true);
            dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            dialog.setProgress(0);
            dialog.setMax(100);
            // Example: with 3 files selected, the message is hiding, the file name, inprogress,
            // then "(3)". With none selected it ends in "..." instead.
            if (numerofilesSelezionati == 0) {
                messaggio = msg1 + " " + nome_file + " " + msg2 + "...";
            } else {
                messaggio = msg1 + " " + nome_file + " " + msg2 + " " + "(" + numerofilesSelezionati + ")";
            }
            dialog.setMessage(messaggio);
            dialog.setCancelable(false);
            // Cancel only clears the work flag. The encrypt loop checks it before each chunk,
            // stops, and startoperazione then deletes the partial output.
            dialog.setButton(DialogInterface.BUTTON_NEGATIVE, context_ripr.getString(R.string.cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    hideNextObject.setHidingShowingCanWork(false);
                    dialog.dismiss();
                }
            });
            dialog.show();
        }

        private boolean error = false;

        @Override
        protected Boolean doInBackground(Void... params) {
            // The result is always false and is never read; failure to find space is passed to
            // onPostExecute through error.
            if (sdcardUtils.thereIsSpacefor(file_size)) {
                startoperazione();
            } else {
                error = true;
            }

            return false;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // The hide-specific UI is cleared before HideNext is notified. With no space, the work
            // flag is dropped so no more files are started.
            if (dialog != null) {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
            }

            pleasewait.setVisibility(View.GONE);
            pleasewait_img.setVisibility(View.GONE);
            if (error) {
                toaster.popBurntToast(activity.getString(R.string.nofreespace));
                hideNextObject.setHidingShowingCanWork(false);
            }
            hideNextObject.notifyFinishHidingShowingfile("hide");
            ((MainActivity_new) activity).setUpdate_list_encrypted_files(true);
        }

        /**
         * The output name is the source path with mntPathParent plus "/" removed, then passed
         * through encrypt_String. Example: with mntPathParent "/storage/emulated",
         * "/storage/emulated/0/DCIM/a.jpg" becomes "0/DCIM/a.jpg" first. It always returns true,
         * because failures are handled inside.
         */
        public boolean startoperazione() {
            boolean buonfine;
            Bitmap bitmap;
            ByteArrayOutputStream bos;
            byte[] bitmapdata;
            InputStream is;
            try {
                MyCripto_hidefile mycrypto = new MyCripto_hidefile(chiave);
                String newnomefiledacriptare = path.replace(mntPathParent + "/", "");
                newnomefiledacriptare = mycrypto.encrypt_String(newnomefiledacriptare);
                buonfine = mycrypto.encrypt(new FileInputStream(path), new FileOutputStream(directorynascosta + "/" + newnomefiledacriptare));
                if (buonfine) {
                    String tipo_file = getipo(path);
                    // Previews share the output's name under directorynascosta_miniature. Images
                    // are decoded at maxsizeTumb and saved as JPEG at quality 60 before the same
                    // pass. An error here reaches the outer catch, so the source file is not
                    // deleted.
                    if (utils.isImage(tipo_file)) {//image
                        LoadBitmap lb = new LoadBitmap(maxsizeTumb, context);
                        bitmap = lb.decodeFile(path);
                        bos = new ByteArrayOutputStream();
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 60, bos);
                        //create a byte array from ByteArrayOutputStream
                        bitmapdata = bos.toByteArray();
                        is = new ByteArrayInputStream(bitmapdata);
                        sdutils.createDirIfNotExists(directorynascosta_miniature);
                        mycrypto.encrypt(is, new FileOutputStream(directorynascosta_miniature + "/" + newnomefiledacriptare));
                    } else if (utils.isVideo(tipo_file)) {//video
                        // Video previews come from a system frame grab. If that fails, for example
                        // with a null bitmap, the error is caught and the video is kept without a
                        // preview.
                        try {
                            bitmap = ThumbnailUtils.createVideoThumbnail(path, MediaStore.Images.Thumbnails.FULL_SCREEN_KIND);
                            bos = new ByteArrayOutputStream();
                            bitmap.compress(Bitmap.CompressFormat.JPEG, 60, bos);
                            //create a byte array from ByteArrayOutputStream
                            bitmapdata = bos.toByteArray();
                            is = new ByteArrayInputStream(bitmapdata);
                            sdutils.createDirIfNotExists(directorynascosta_miniature);
                            mycrypto.encrypt(is, new FileOutputStream(directorynascosta_miniature + "/" + newnomefiledacriptare));
                        } catch (Exception je) {
                            je.printStackTrace();
                        }
                    }
                    // The source is deleted only after a successful write, and the media index is
                    // told to rescan that path.
                    File f = new File(path);
                    if (f.delete()) {
                        refreshGallery(path);
                    }
                } else {
                    // A false result, from cancel or an I/O error, leaves a partial output, which
                    // is deleted so only complete files remain.
                    sdcardUtils.deleteFile(directorynascosta + "/" + newnomefiledacriptare);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return true;
        }

        /**
         * Same rule as getestensione: the text after the last dot, or the whole path if there is
         * none.
         */
        private String getipo(String path) {
            int dot = path.lastIndexOf(".");
            return path.substring(dot + 1);
        }

        private class MyCripto_hidefile extends MyCrypto {
            public MyCripto_hidefile(String Chiave) {
                super(Chiave);
            }

            @Override
            public boolean encrypt(InputStream in, OutputStream out) {
                try {
                    // available() on the input gives the total used for progress; for the
                    // in-memory preview streams it is the array length.
                    double sizeFile = in.available();
                    int numRead = 0;
                    int progresspast = 0;
                    int i = 0;
                    // Each read fills the inherited buf, cc(buf) is written for the first numRead
                    // bytes, and the work flag is checked before every chunk so Cancel takes
                    // effect at the next read.
                    while ((numRead = in.read(buf)) >= 0 && hideNextObject.isHidingShowingCanWork()) {
                        out.write(cc(buf), 0, numRead);
                        i++;
                        int progress = showProgressHidingFile(i, sizeFile);
                        if (progresspast != progress) {
                            Hidefile_controller.this.publishProgress(progress);
                            progresspast = progress;
                        }
                    }
                    // A cancelled pass returns false so the caller deletes the output; both
                    // streams are still closed in finally.
                    if (hideNextObject.isHidingShowingCanWork()) {
                        out.close();
                    } else {
                        Log.d("else 1 ");
                        return false;
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    return false;
                } catch (Exception e) {
                    e.printStackTrace();
                    return false;
                } finally {
                    try {
                        in.close();
                        out.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                return true;
            }
        }
    }

    /**
     * Asks the media scanner to re-check a path after its file was deleted, so galleries drop the
     * entry. The completion callback does nothing.
     */
    private static void refreshGallery(String file_path) {
        MediaScannerConnection.scanFile(activity, new String[]{file_path}, null,
                new MediaScannerConnection.OnScanCompletedListener() {
                    public void onScanCompleted(String path, Uri uri) {
                    }
                });
    }

    /**
     * Public refresh that lists currentDir again in the shared adapter.
     */
    public void aggiornaGui() {
        fill(currentDir);
    }


}
