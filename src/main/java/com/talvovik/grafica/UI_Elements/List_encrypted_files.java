/*
 * Lists the files kept in the encrypted hidden directory as a browsable folder tree, and lets the
 * user restore, open, share, rename or delete them. Each listing decrypts every stored name into a
 * path under the storage parent and keeps the results in vfiles. fill2() then picks the rows that
 * sit in folderCorrente at level profondita, folders first. Navigation, selection and progress
 * live in static fields shared by the fragment, the adapter, the row holders, HideNext and the
 * show_file_controller task. Selected rows are queued in hideNextObject, which hands files one at
 * a time to show_file_controller. That task decrypts in the background, and its Cancel button
 * stops the copy loop between chunks.
 */
package com.talvovik.grafica.UI_Elements;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.view.ActionMode;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.text.format.Formatter;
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
import com.talvovik.hidefile.Vfile;
import com.talvovik.secretdiary.free.R;
import com.talvovik.service.Countdown_service;
import com.talvovik.util.ListImageView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import utility_bitmap.ImageCache;

public class List_encrypted_files extends Fragment {
    /**
     * Action the local receiver below listens for: a broadcast with this action and the extra
     * "comandi" set to "refresh" rebuilds the listing from its first folder.
     */
    public final static String ACTION_INTENT = "com.talvovik.broadcast_list_encrypted_files"; //INTENT utilizzato
    private static final String ARG_SECTION_NUMBER = "section_number";
    /**
     * Name passed to ImageCacheParams for this list's thumbnail cache.
     */
    private static final String IMAGE_CACHE_DIR = "_images_list_encrypt";
    /**
     * Static so that the static helpers, the adapter and the task can reach the host activity; it
     * is set in onCreateView, so none of them can use it before that has run.
     */
    public static Activity activity;
    public static String directorynascosta = "";
    public static String directorynascosta_miniature = "";
    public static String directorynascostaTemporanea = "";
    /**
     * Temporary-file URIs gathered by finished share tasks and sent together by
     * shareFiledaimageUris(); every share action clears it at its start.
     */
    static ArrayList<Uri> imageUris = new ArrayList<Uri>();
    /**
     * Toggle for the select-all action: false means the next press selects every File row, true
     * means it clears the selection.
     */
    static boolean isSelezionatoTutto = false;
    static Context context1;
    /**
     * Key string built in onCreate; mycrypto uses it for file names and MyCripto_ShowFile uses it
     * for file contents.
     */
    static String chiave = "";
    static MyCrypto mycrypto;
    static HideNext hideNextObject;
    static sharedPreference_custom sharedPreference_custom;
    static ImageFetcher_Crypted_images mImageFetcher;
    static Sdcard sdutils;
    static Toaster toaster;
    static ActionMode mActionMode;
    static ContentAdapter adapter;
    static RecyclerView recyclerView;
    /**
     * The last show_file_controller started; onResume and onDestroyActionMode check whether it is
     * still running.
     */
    private static AsyncTask task;
    private static Utils utils;
    private static File sd;
    private static File sdParent;
    /**
     * Index into a Vfile's split path that marks the level being listed. fill2() increments it
     * before filtering, so callers that want to stay at the same level lower it first. The first
     * listing ends at 3.
     */
    private static int profondita = 3;
    /**
     * Name and full path of the folder being listed. Both start at the parent of the external
     * storage directory and change when a folder row or the ".." row is clicked.
     */
    public static String folderCorrente = "";
    public static String PathfolderCorrente = "";
    /**
     * One entry per stored file, holding its decrypted path. It is rebuilt from disk on each
     * fill2() call, and the folder-expansion and parent-lookup helpers read it.
     */
    private static List<Vfile> vfiles = new ArrayList<Vfile>();
    private static TextView title = null;
    private static TextView norecord = null;
    private static TextView pleasewait = null;
    private static EditText pleasewait_img = null;
    /**
     * Progress dialog of the latest task. Each show_file_controller constructor replaces it,
     * onPause dismisses it, and onResume shows it again while the task runs.
     */
    private static ProgressDialog dialog; //dichiaro la progress barr
    ImageView bottone_rispristina_tutto;
    View rootView;
    /**
     * Thumbnail edge in dp; onCreate converts it to pixels for the image fetcher.
     */
    private float maxsizeTumb = 60;
    private String mntPath = "";
    private String mntPathParent = "";
    /**
     * Registered in onCreate and unregistered in onDestroy through LocalBroadcastManager, so it
     * only receives broadcasts sent inside the app.
     */
    private BroadcastReceiver ActivityDataReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, android.content.Intent intent) {
            // Get extra data included in the Intent
            if (ACTION_INTENT.equals(intent.getAction())) {
                // Only "refresh" has an action; any other value of "comandi" falls through the
                // switch.
                String choice = intent.getStringExtra("comandi");
                switch (choice) {
                    case "refresh": {
                        aggiornaGui();
                        break;
                    }
                }
            }
        }

    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The views go into static fields so that the static fill2() and the task can update them.
        // inizializza_elementi_ui must run after they are found, because it builds the adapter,
        // and building the adapter fills title and norecord.
        rootView = inflater.inflate(R.layout.fragment_list_encrypted_files, container, false);
        pleasewait = (TextView) rootView.findViewById(R.id.pleasewait);
        pleasewait_img = (EditText) rootView.findViewById(R.id.pleasewait_img);
        title = (TextView) rootView.findViewById(R.id.Lista_contatti_barra_intestazione);
        norecord = (TextView) rootView.findViewById(R.id.showfile_no_record_found);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.NoteListView);
        activity = getActivity();

        inizializza_elementi_ui();//inizializzo tutti gli objetti della View del framgents
        return rootView;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // profondita is stored one lower: a later fill2() call increments first, which brings this
        // value back to the current level.
        outState.putString("folderCorrente", folderCorrente);
        outState.putString("PathfolderCorrente", PathfolderCorrente);
        outState.putInt("profondita", profondita - 1);
    }

    /**
     * Finishing the mode runs onDestroyActionMode, which shows the tabs again and clears
     * mActionMode; with no mode open nothing happens.
     */
    public static void callsOnDestroyActionMode() {
        if (mActionMode != null) {
            mActionMode.finish();
        }
    }

    private void inizializza_elementi_ui() {
        //Inizializzo tutti gli elementi della view

        if (sdutils.sdPresente()) {
            // This decrement pairs with the increment inside fill2(), which runs when
            // fill2_primo() builds the adapter: the 3 set in onCreate becomes 2 here and 3 again
            // for the first listing.
            profondita--;
            fill2_primo();
        }else{
            // Without storage no adapter is set, so the list stays empty and only the message
            // shows.
            toaster.popBurntToast("No SD Card Detected");
            norecord.setVisibility(View.VISIBLE);
            norecord.setText("No SD Card Detected");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetainInstance(true); //se lo setto a true il framegnts non viene distrutto

        // These helpers go into static fields, so each new fragment instance replaces the ones
        // that every static method uses.
        utils = new Utils(getActivity());
        toaster = new Toaster(getActivity());
        sdutils = new Sdcard();
        context1 = getActivity();
        hideNextObject = new HideNext(getActivity(), getActivity());
        sharedPreference_custom = new sharedPreference_custom(getActivity());

        //registro il local broadcast
        IntentFilter filter = new IntentFilter(ACTION_INTENT);
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(ActivityDataReceiver, filter);
        //Inizializzo la cache dei thumbnails
        try {
            // Thumbnails get a quarter of the app's memory cache budget. A failure anywhere in
            // this block only logs and warns the user; onCreate goes on.
            ImageCache.ImageCacheParams cacheParams = new ImageCache.ImageCacheParams(getActivity(), IMAGE_CACHE_DIR);
            cacheParams.setMemCacheSizePercent(0.25f); // Setta la quantità di memoria in percentuale per i thumbnail 0.25  = 25%
            mImageFetcher = new ImageFetcher_Crypted_images(getActivity(), Utils.convertDpToPixel(maxsizeTumb, context1), true, true);
            mImageFetcher.setLoadingImage(R.drawable.file1);//lo chiamo prima di aggiungere l'image cache
            mImageFetcher.addImageCache(getActivity().getSupportFragmentManager(), cacheParams);//inserisco l'imag cache al fragment manager
        } catch (Exception e) {
            e.printStackTrace();
            toaster.popBurntToast("The app could not work well, error in cache memory - Please Reboot the Device !");
        }

        MenageAccount ma = new MenageAccount(getActivity());
        // mycrypto decrypts file names and show_file_controller decrypts file contents, both with
        // this same string.
        chiave = ma.getAccount() + "a";
        mycrypto = new MyCrypto(chiave);
        // sd is the external storage directory and sdParent is its parent. Decrypted names are
        // joined to sdParent, while recovered entries and the no_path and s_recovered folders go
        // under sd.
        mntPath = Environment.getExternalStorageDirectory().getAbsolutePath().toString();
        sd = new File(mntPath);
        mntPathParent = Environment.getExternalStorageDirectory().getParent().toString();
        sdParent = new File(mntPathParent);
        directorynascosta = App_Constant.getIstance().get_path_Directory_nascosta();
        directorynascosta_miniature = App_Constant.getIstance().get_path_Directory_nascosta_miniature_files();
        directorynascostaTemporanea = App_Constant.getIstance().get_path_Directory_Temp();
        // The first folder is sdParent's own name; fill2() compares folderCorrente against it to
        // decide whether a ".." row is needed.
        folderCorrente = sdParent.getName();
        PathfolderCorrente = mntPathParent;
        // Reset on every creation, because profondita is static and may still hold a deeper level
        // from an earlier instance.
        profondita = 3;

    }

    @Override
    public void onPause() {
        super.onPause();
        // Dismissing the dialog does not stop the task; onResume shows the dialog again if the
        // task is still running.
        if ((dialog != null) && (dialog.isShowing())) {
            dialog.dismiss();
        }
    }

    private static void refreshGallery(String pathFile) {
        // Asks the media scanner to index the restored file so that gallery and player apps see
        // it; the completion callback does nothing.
        MediaScannerConnection.scanFile(
                activity,
                new String[]{pathFile}, null,
                new MediaScannerConnection.OnScanCompletedListener() {
                    @Override
                    public void onScanCompleted(String path, Uri uri) {
                    }
                });
    }


    @Override
    public void onResume() {
        super.onResume();
        // A running task keeps its selection and its progress dialog. Otherwise processing is
        // switched back on, because a Cancel press leaves it off, and any leftover selection is
        // cleared.
        if ((task != null) && (task.getStatus() == AsyncTask.Status.RUNNING)) {
            if (dialog != null) {
                dialog.show();
            }
        } else {
            hideNextObject.setHidingShowingCanWork(true); //Setto l'oggetto per la gestione dei files ad essere usabile
            resetMultiselzioneVariabili();

        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        //eseguo l'unregister del local broadcast
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(ActivityDataReceiver);
        try {
            // A failure while closing the cache is only logged, so destruction goes on.
            mImageFetcher.closeCache();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * Returns the text after the last '/'. For "a/b/c.txt" that is "c.txt"; a path with no slash
     * comes back whole, because lastIndexOf gives -1 and substring(0) keeps everything.
     */
    private static String getNomeFromPath(String path) {
        int slash = path.lastIndexOf('/');
        String nome = path.substring(slash + 1);
        return nome;
    }

    /**
     * Appends one Vfile per entry of f to vfiles without clearing it, so callers clear vfiles
     * first; a missing directory adds nothing.
     */
    private static void iniziaizzalistafilegiacriptati2(File f) {

        //inizializzo la lista dei files criptati
        if (f.exists()) {
            // Every Vfile built here gets id "0" and no image bytes.
            byte[] BAvoid_null = null;
            String nome_file_criptato = "";
            String _path = "";
            String _nomefile = "";
            String id_num_c = "0";
            String[] alberopath;
            String file_size;
            nome_file_criptato = "";
            File ff;
            File[] contents = f.listFiles();    //mette in un array tutti i file presenti nella cartella
            for (int i = 0; i < contents.length; i++) {
                ff = contents[i];
                nome_file_criptato = ff.getName();
                // Entries with these names are skipped and never listed.
                if ((!(nome_file_criptato.equals("sys"))) && (!(nome_file_criptato.equals("t"))) && (!(nome_file_criptato.equals(".a"))) && (!(nome_file_criptato.equals("l"))) && (!(nome_file_criptato.equals(".b")))) {
                    try {
                        // The stored name decrypts to a path below sdParent. For example, with
                        // sdParent "/storage/emulated" and a decrypted name "0/DCIM/a.jpg", _path
                        // is "/storage/emulated/0/DCIM/a.jpg" and alberopath is ["", "storage",
                        // "emulated", "0", "DCIM", "a.jpg"]. Index 0 is empty because the path
                        // starts with '/'.
                        _path = sdParent + "/" + mycrypto.dencrypt_String(nome_file_criptato);
                        _nomefile = getNomeFromPath(_path);
                        alberopath = _path.split("/");
                        // The size is the encrypted file's length in bytes, kept as text.
                        file_size = (String.valueOf(ff.length()));
                    } catch (Exception e) {
                        e.printStackTrace();
                        // se il path non si ricostruisce, il file finisce in s_recovered
                        try {
                            _nomefile = mycrypto.dencrypt_String(nome_file_criptato);  //decripto il path e ottengo il nome del file originale
                        } catch (Exception e2) {
                            e2.printStackTrace();
                            // If the name cannot be decrypted either, the stored name is used as
                            // it is.
                            _nomefile = nome_file_criptato;
                        }

                        // Recovered entries are placed under sd/s_recovered, so they are listed
                        // inside that folder rather than where they came from.
                        _path = sd + "/s_recovered/" + _nomefile;
                        alberopath = _path.split("/");
                        file_size = (String.valueOf(ff.length()));
                    }
                    vfiles.add(new Vfile(_nomefile, _path, alberopath, id_num_c, file_size, nome_file_criptato, BAvoid_null));  //aggiungo tutto nell'arraylist
                }
            }
        }
    }

    /**
     * Rebuilds the rows for folderCorrente at level profondita+1 (it increments first), updates
     * the title and the empty-state text, and pushes the list into the adapter if one exists. It
     * also returns the list. That is how ContentAdapter's field initializer gets its first items,
     * since adapter has not yet been assigned the new instance while that initializer runs.
     */
    public static List<Option> fill2() {
        List<Option> dir = new ArrayList<Option>();
        List<Option> fls = new ArrayList<Option>();
        // trovaParentDirectory reads vfiles from the previous call, before they are rebuilt below.
        // "null" is its marker for no parent found and is shown as empty; on the very first call
        // vfiles is empty, so the marker is what comes back.
        String parentstring = trovaParentDirectory(folderCorrente);
        if (parentstring.equals("null")) {
            parentstring = "";
        }

        title.setText(parentstring + " > " + folderCorrente);

        try {
            dir.clear();
            fls.clear();
            vfiles.clear();
            iniziaizzalistafilegiacriptati2(new File(directorynascosta)); //inizializzo la lista di classe per cercare i file da nascondere nelle varie cartelle
            // This increment is why callers that stay on one level lower profondita first;
            // entering a folder calls fill2() without lowering it and so goes one level deeper.
            profondita++;

            // An empty store also replaces the title, and after the loop the row list is cleared,
            // so not even the ".." row is shown.
            if (vfiles.size() == 0) {
                title.setText("Current Dir: ... ");
                norecord.setVisibility(View.VISIBLE);
            } else {
                norecord.setVisibility(View.INVISIBLE);
            }
            for (int i = 0; i < vfiles.size(); i++) {


                // The code treats a result of 1 from getIfIsFolderOrFile as a folder at this level
                // and 2 as a file; any other value is skipped.
                if (vfiles.get(i).getIfFileIsInCurrentDirectory(folderCorrente, PathfolderCorrente)) {
                    int tipofile = vfiles.get(i).getIfIsFolderOrFile(profondita);

                    if (tipofile == 1) { //nel caso fosse una cartella
                        // A folder row takes the name at index profondita of the split path and
                        // the path at index profondita+1 of the recursive list. Every file inside
                        // one folder yields the same folder row, so names already in dir are
                        // skipped.
                        String nomefiletemp = vfiles.get(i).getAlberopath()[profondita];
                        String pathFoldertemp = vfiles.get(i).getAlberopath_ricorsivo()[profondita + 1];

                        if (!(Elementogiainserito(dir, nomefiletemp))) { //evito di inserirlo 2 volte nelle directory
                            dir.add(new Option(nomefiletemp, "Folder", pathFoldertemp, vfiles.get(i).getnome_file_criptato()));
                        }

                    } else

                    if (tipofile == 2) { //nel caso fosse un file
                        String[] tmp_Albero_path = vfiles.get(i).getAlberopath();
                        // A path too short for this level gets a placeholder name built from the
                        // loop index, for example "no_name_7" for the eighth entry.
                        String nomefiletemp = "no_name_" + i;

                        if (tmp_Albero_path.length > profondita) {
                            nomefiletemp = tmp_Albero_path[profondita];
                        }

                        String fileSize = vfiles.get(i).getFile_size();
                        Option ofile = new Option(nomefiletemp, "File", vfiles.get(i).getPathfile(), vfiles.get(i).getId(), vfiles.get(i).getnome_file_criptato(), vfiles.get(i).getbyteImage(), fileSize);
                        // Full locations of the encrypted file and of its thumbnail, both named by
                        // the stored encrypted name; the delete and rename actions use them.
                        ofile.setPath_file_criptato(directorynascosta + "/" + vfiles.get(i).getnome_file_criptato());
                        ofile.setPath_file_criptato_miniatura(directorynascosta_miniature + "/" + vfiles.get(i).getnome_file_criptato());

                        fls.add(ofile);

                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        // Folders and files are sorted separately with Option's natural ordering and then joined,
        // folders first.
        Collections.sort(dir);
        Collections.sort(fls);
        dir.addAll(fls);
        // At the top folder, whose name starts with sdParent's name, no ".." row is added;
        // everywhere else it goes first. Its path string is only a marker, since click handling
        // checks the type "Parent Directory".
        if (!folderCorrente.startsWith(sdParent.getName())) {
            dir.add(0, new Option("..", "Parent Directory", "getparentDirectory", "0"));
        }
        if (vfiles.size() == 0) {
            dir.clear();
        }
        // On the first call adapter is not yet set, and the returned list is used instead.
        if (adapter != null) {
            adapter.items = dir;
            adapter.notifyDataSetChanged();
        }
        return dir;

    }


    /**
     * Creating the adapter runs fill2() for the first listing. The fixed-size flag only states
     * that item changes do not resize the RecyclerView itself.
     */
    private static void fill2_primo() {
        adapter = new ContentAdapter();
        recyclerView.setAdapter(adapter);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
    }


    /*
    Scrive l'intera cartella passata nel parametro e tutte le sue sottocartelle nella la lista del oggetto per show o hide i file
    */
    private void fill_add_show(String directory_path) {
        // Collects as File options every stored entry whose recursive path at index profondita
        // equals directory_path, which takes in files in nested subfolders too. It hands them to
        // hideNextObject so they join the running batch. Any exception ends the scan, and the
        // files gathered so far are still passed on.
        List<Option> fls = new ArrayList<>();
        try {
            for (int i = 0; i < vfiles.size(); i++) {
                if (trovaFilediUnaCartella_rico(directory_path, profondita, vfiles.get(i).getAlberopath_ricorsivo())) {
                    //Qui sto nella cartella
                    String[] Alberopathtemp = vfiles.get(i).getAlberopath();
                    // The last path element is the file name.
                    String nomefiletemp = Alberopathtemp[Alberopathtemp.length - 1];
                    String pathfiletemp = vfiles.get(i).getPathfile();

                    if (!(Elementogiainserito(fls, pathfiletemp))) {
                        String fileSize = vfiles.get(i).getFile_size();
                        Option ofile = new Option(nomefiletemp, "File", pathfiletemp, vfiles.get(i).getId(), vfiles.get(i).getnome_file_criptato(), vfiles.get(i).getbyteImage(), fileSize);
                        ofile.setPath_file_criptato(directorynascosta + "/" + vfiles.get(i).getnome_file_criptato());
                        ofile.setPath_file_criptato_miniatura(directorynascosta_miniature + "/" + vfiles.get(i).getnome_file_criptato());
                        fls.add(ofile);
                    }

                }

            }
        } catch (Exception e) {
        }
        hideNextObject.addObjecToAdapter(fls); //passo all'oggetto l'arraylist dei file.
    }


    /**
     * Marks the current queue size as the batch total and starts the deletion in hideNextObject;
     * with nothing selected the toast appears before that call.
     */
    public static void onClickDeleteFileSelected() {
        int sizeFilesSelected = hideNextObject.getFilesForHidingShowingSize();
        if (sizeFilesSelected == 0) {
            toaster.popBurntToast(activity.getString(R.string.nessunFileSelezionato));
        }
        hideNextObject.setMAXNumerodifilesSelezionati();
        hideNextObject.startDeleteFilesSelected("show_activity");
    }

    /**
     * Restores every selected file to its original place. Processing is switched back on first,
     * because an earlier Cancel leaves it off and startHidingShowingFilesSelected does nothing
     * while it is off.
     */
    public static void onClickShow() {// cioe fai il show multiplo
        utils.avviaAnonymusAnalitics("Decripta_files_multipli", activity);
        int sizeFilesSelected = hideNextObject.getFilesForHidingShowingSize();
        hideNextObject.setHidingShowingCanWork(true);
        if (sizeFilesSelected == 0) {
            toaster.popBurntToast(activity.getString(R.string.nessunFileSelezionato));
        }
        hideNextObject.setMAXNumerodifilesSelezionati();
        hideNextObject.startHidingShowingFilesSelected("show");
    }

    /**
     * Opens the decrypted temporary copy, which startoperazione wrote to the temporary folder
     * under nomefile, with a viewer chosen by extension, then starts Countdown_service. The
     * extension is the text after the last dot, lowercased. For "photo.jpg" that is "jpg" and
     * "photo." remains, so a typed view intent is sent. For a name "jpg" with no dot, the whole
     * name is the extension and nothing remains, so the user picks a type in the Open As dialog.
     */
    private static void openFile(String path, String nomefile, String estensione) {
        String pathFileTemp = directorynascostaTemporanea + File.separator + nomefile;
        File filetemp = new File(pathFileTemp);

        try {
            String ext = filetemp.getName().substring(filetemp.getName().lastIndexOf(".") + 1).toLowerCase();
            if (filetemp.getName().replace(ext, "").length() != 0) {
                Intent intent = new Intent();
                intent.setAction(android.content.Intent.ACTION_VIEW);
                MimeTypeMap mime = MimeTypeMap.getSingleton();
                String type = mime.getMimeTypeFromExtension(ext.toLowerCase());
                intent.setDataAndType(Uri.fromFile(filetemp), type);
                activity.startActivity(intent);
            } else {
                dialog_OpenWith(filetemp);
            }

        } catch (Exception e) {
            // Any failure, such as no app for the MIME type, also falls back to the Open As
            // dialog.
            e.printStackTrace();
            dialog_OpenWith(filetemp);
        }

        //Avvio il service per far partire il countdown

        Intent starterviceIntent = new Intent(activity, Countdown_service.class);
        // The service starts after every open attempt, including one that only showed the Open As
        // dialog.
        activity.startService(starterviceIntent);

    }

    /**
     * Sends a view intent for the file with the given MIME pattern; when no app can handle it the
     * user gets a toast rather than a crash.
     */
    private static void openFileWith(File filetemp, String type) {
        Intent intent = new Intent();
        intent.setAction(android.content.Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(filetemp), type);
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            toaster.popBurntToast("I Can't open this File");
        }
    }

    private static void dialog_OpenWith(final File filetemp) {
        // The chosen index picks the MIME pattern: 0 image, 1 audio, 2 video, 3 text, 4 any type.
        final CharSequence[] items = {"Image", "Music", "Video", "Text", "Others"};
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle("Open As").setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int item) {
                        Log.d("ITEMS " + items[item]);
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
                }

        );
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Linear scan that returns true at the first option whose path equals path, and false for an
     * empty list.
     */
    private boolean Elementogiainserito_confrontoxpath(List<Option> vf, String path) {
        boolean ritorno = false;
        for (int i = 0; i < vf.size(); i++) {
            if (vf.get(i).getPath().equals(path)) {
                ritorno = true;
                break;
            } else {
                ritorno = false;
            }
        }
        return ritorno;
    }

    /**
     * Same scan, comparing option names; fill2() uses it so that each folder name appears once per
     * level.
     */
    private static boolean Elementogiainserito(List<Option> vf, String nomeElemento) {
        boolean ritorno = false;
        for (int i = 0; i < vf.size(); i++) {
            if (vf.get(i).getName().equals(nomeElemento)) {
                ritorno = true;
                break;
            } else {
                ritorno = false;
            }
        }
        return ritorno;
    }


    /**
     * Asks each Vfile in turn for the parent of a folder name and returns the first answer other
     * than "null". Each miss sets the result to sd's name. So when entries exist but none matches,
     * the result is sd's name, and when vfiles is empty it stays "null".
     */
    private static String trovaParentDirectory(String directorycorrente) {
        String parent = "null";
        for (int i = 0; i < vfiles.size(); i++) {
            parent = vfiles.get(i).TrovaParentDirectory(directorycorrente); //trovo il parent conoscendo il path del mio file
            if (!(parent.equals("null"))) {
                break;
            }
            parent = sd.getName();
        }

        return parent;
    }

    /**
     * Same search by folder path, through the recursive lookup; the int argument only tells the
     * two overloads apart.
     */
    private static String trovaParentDirectory(String pathdirectorycorrente, int a) {
        String parent = "null";
        for (int i = 0; i < vfiles.size(); i++) {
            parent = vfiles.get(i).TrovaParentDirectoryxPath_ricorsivo(pathdirectorycorrente); //trovo il parent conoscendo il path del mio file
            if (!(parent.equals("null"))) {
                break;
            }
            parent = sd.getName();
        }

        return parent;
    }

    /*
    In base al estensione del path file sta fuzione mi ritorna la stringa dell ultimo carattere dopo il punto.
     */
    public static String getestensione(String path) {
        // With no dot, lastIndexOf gives -1 and the whole string comes back: "notes" gives
        // "notes", while "a.tar.gz" gives "gz".
        int dot = path.lastIndexOf(".");
        String ext = path.substring(dot + 1);
        return ext;
    }

    /**
     * Maps an extension to a row icon by exact match, so callers pass it lowercased; anything not
     * listed, including an empty extension, gets the generic file icon.
     */
    private static int seticonaxTipo(String estensione) {
        int icona;

        if (estensione.equals("doc") || estensione.equals("docx")) {
            icona = R.drawable.doc;
        } else if (estensione.equals("ppt") || estensione.equals("pptx")) {
            icona = R.drawable.ppt;
        } else if (estensione.equals("xls") || estensione.equals("xlsx")) {
            icona = R.drawable.xls;
        } else if (estensione.equals("zip") || estensione.equals("rar")) {
            icona = R.drawable.rar;
        } else if (estensione.equals("mp3") || estensione.equals("wav")) {
            icona = R.drawable.mp3;
        } else if (estensione.equals("pdf")) {
            icona = R.drawable.pdf;
        } else if (estensione.equals("3gp") || estensione.equals("mp4") || estensione.equals("avi") || estensione.equals("flv") || estensione.equals("mpg") || estensione.equals("mov") || estensione.equals("wmv") || estensione.equals("swf")) {
            icona = R.drawable.vid1;
        } else if (estensione.equals("jpg") || estensione.equals("png") || estensione.equals("gif") || estensione.equals("jpeg") || estensione.equals("bmp") || estensione.equals("tif") || estensione.equals("tiff")) {
            icona = R.drawable.img;
        } else if (estensione.equals("txt") || estensione.equals("rtf")) {
            icona = R.drawable.txt;
        } else {
            icona = R.drawable.file1;
        }
        return icona;
    }



    /**
     * Toggles the row's selected flag and adds its option to, or removes it from, hideNextObject's
     * queue. It then updates the action mode: an empty queue ends it, one item shows the
     * single-item title, and more shows the count, for example "3 " followed by the item-selected
     * text. It relies on mActionMode being set.
     */
    public static void setmSelectMap(int position) {
        //inserisco la posizione nel Map
        Option o = adapter.items.get(position);
        if (o.isSelected() == false) {
            adapter.items.get(position).setSelected(true);
            hideNextObject.insertToListForHidingShowing(o);
        } else {
            adapter.items.get(position).setSelected(false);
            hideNextObject.removeFromListForHidingShowing(o);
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
     * The size text may carry a "File Size: " prefix, which is removed before parsing. Above
     * 5000000 bytes the user must confirm first; otherwise the selection is cleared and an open
     * task decrypts the file to the temporary folder. A size that does not parse ends in the error
     * toast.
     */
    private static void openFilebyButton_Show(Option o) {
        String size = o.getSize();
        try {
            long size1 = Long.valueOf(size.replace("File Size: ", ""));
            if (size1 > 5000000) {
                DialogFileTroppoGrande(o, "open", String.valueOf(size1));
            } else {
                resetMultiselzioneVariabili();
                task = new show_file_controller(activity, o.getId(), o.getPath(), o.getnome_filecriptato(), "open", o.getName(), o.getTipo(), String.valueOf(size1)).execute();
            }
        } catch (Exception e) {
            e.printStackTrace();
            toaster.popBurntToast(" ... Error ... ");
        }
    }

    /**
     * Restores one file to its original path. The selection is cleared and processing switched on
     * first, so the task sees zero queued files and its message shows no count. Files above the
     * same 5000000-byte limit ask for confirmation.
     */
    private static void recoveryFile_inShow(Option o) {
        utils.avviaAnonymusAnalitics("Decripta_file_singolo", activity);
        resetMultiselzioneVariabili();
        hideNextObject.setHidingShowingCanWork(true); //setto l'oggetto per il processing dei files a true cosi da poter lavorare
        String path = o.getPath();
        String nomefile = o.getName();
        String id = o.getId();
        String nome_file_criptato = o.getnome_filecriptato();
        String size = o.getSize();

        try {
            long size1 = Long.valueOf(size.replace("File Size: ", ""));
            if (size1 > 5000000) {
                DialogFileTroppoGrande(o, "show", String.valueOf(size1));
            } else {
                task = new show_file_controller(activity, id, path, nome_file_criptato, "show", nomefile, o.getTipo(), String.valueOf(size1)).execute();
            }
        } catch (Exception e) {
            e.printStackTrace();
            toaster.popBurntToast(" ... Error ... ");
        }
    }


    /**
     * Confirmation for files over the size limit. Yes starts the task with the given op: "show"
     * keeps the selection as it is, and any other op clears it before opening. No only closes the
     * dialog.
     */
    private static void DialogFileTroppoGrande(final Option o, final String op, final String size) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setMessage(activity.getString(R.string.filetroppogrande))
                .setCancelable(false)
                .setPositiveButton(activity.getString(R.string.yes), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        if (op.equals("show")) {
                            task = new show_file_controller(activity, o.getId(), o.getPath(), o.getnome_filecriptato(), "show", o.getName(), o.getTipo(), size).execute();
                        } else {
                            resetMultiselzioneVariabili();
                            task = new show_file_controller(activity, o.getId(), o.getPath(), o.getnome_filecriptato(), "open", o.getName(), o.getTipo(), size).execute();
                        }
                    }
                })
                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Same toggle as the select-all item of the contextual menu.
     */
    public void onClickSelectAll(View v) {
        selectDeselectAll();
    }

    /**
     * Clears the selection everywhere it is kept: the select-all flag, hideNextObject's queue, the
     * action mode and each row's selected flag. It does not notify the adapter; callers redraw the
     * rows themselves, or onDestroyActionMode does so when a mode was open.
     */
    public static void resetMultiselzioneVariabili() {
        isSelezionatoTutto = false;
        hideNextObject.initializeListForHidingShowing(); //inizializzo la lista con zero elementi
        callsOnDestroyActionMode(); //chiudo l' action mode
        deselezionatuttiitemAdapter();
    }

    /**
     * Selecting marks and queues only rows of type File, so folders and the ".." row stay
     * unselected, and rows already selected are not queued twice. Deselecting clears every row
     * flag and empties the queue. Afterwards the title shows the queue size and all rows are
     * redrawn. It relies on mActionMode being set.
     */
    private static void selectDeselectAll() {
        if (isSelezionatoTutto == false) {

            int size = adapter.items.size();
            for (int i = 0; i < size; i++) {
                Option o = adapter.items.get(i);
                if (o.getTipo().equals("File")) {
                    if (o.isSelected() == false) {
                        adapter.items.get(i).setSelected(true);
                        hideNextObject.insertToListForHidingShowing(o); //nella lista inserisco soltanto i file
                    }
                }
                // Set inside the loop, so with no rows the flag stays false.
                isSelezionatoTutto = true;
            }
        } else {
            int size = adapter.items.size();
            for (int i = 0; i < size; i++) {
                Option option = adapter.items.get(i);
                adapter.items.get(i).setSelected(false);

            }
            isSelezionatoTutto = false;
            hideNextObject.initializeListForHidingShowing();
        }

        mActionMode.setTitle(hideNextObject.getFilesForHidingShowingSize() + " " + activity.getString(R.string.item_selected));
        adapter.notifyDataSetChanged();
    }

    /**
     * True when the recursive path list has an element at index profondita and that element equals
     * nomeCartella. With profondita 3 and the list [a, b, c, d, e], "d" is checked; a list of
     * three elements gives false rather than an index error.
     */
    private boolean trovaFilediUnaCartella_rico(String nomeCartella, int profondita, String[] alberopathFile_ricorsivo) {
        return alberopathFile_ricorsivo.length > profondita
                && alberopathFile_ricorsivo[profondita].equals(nomeCartella);
    }

    private static void deselezionatuttiitemAdapter() {
        // Clears the flag on each row; any exception, such as adapter not yet being set, is only
        // logged.
        try {
            if (adapter.items != null) {
                int size = adapter.items.size();
                for (int i = 0; i < size; i++) {
                    adapter.items.get(i).setSelected(false);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sharing the selection needs the pro version. With it, a share task decrypts each selected
     * file to the temporary folder and its URI is collected in imageUris. Without it, the
     * selection is cleared, the unlock dialog is shown, and the current folder is listed again;
     * the decrement keeps fill2() on the same level.
     */
    public static void onClickShareFileSelected() {
        imageUris.clear();
        utils.avviaAnonymusAnalitics("Share_files_cript_multipli", activity);
        int sizeFilesSelected = hideNextObject.getFilesForHidingShowingSize();
        hideNextObject.setHidingShowingCanWork(true);
        if (sizeFilesSelected == 0) {
            toaster.popBurntToast(activity.getString(R.string.nessunFileSelezionato));
        }
        // This local instance shadows the static field of the same name.
        sharedPreference_custom sharedPreference_custom = new sharedPreference_custom(activity);
        if (sharedPreference_custom.isProVersion()) {
            hideNextObject.setMAXNumerodifilesSelezionati();
            hideNextObject.startHidingShowingFilesSelected("share");
        } else {
            resetMultiselzioneVariabili();
            utils.dialogUnlockProVersion(activity);
            profondita--;
            fill2();
        }
    }

    /**
     * Contextual mode for multi-selection, started by a long press. Its actions share, select or
     * clear all, delete, and restore the files queued in hideNextObject, and MainActivity_new's
     * tabs are hidden while it is open.
     */
    public static ActionMode.Callback actionMode_encrypted_files_menu = new ActionMode.Callback() {
        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            activity.getMenuInflater().inflate(R.menu.contextual_menu_showfile, menu);
            mActionMode = mode;
            ((MainActivity_new) activity).nascondiTabs();
            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            // Returning false tells the framework the menu needs no update.
            return false;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            boolean result = true;
            switch (item.getItemId()) {
                case R.id.item_share:
                    onClickShareFileSelected();
                    break;
                case R.id.item_select_all:
                    selectDeselectAll();
                    break;
                case R.id.item_delete:
                    onClickDeleteFileSelected();
                    break;
                case R.id.item_recovery:
                    onClickShow();
                    break;
                default:
                    // Unknown items return false so that the framework can handle them.
                    result = false;
                    break;
            }

            return result;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            ((MainActivity_new) activity).mostraTabs();
            // A running task is still working through the queued selection, so the queue is
            // cleared only when no task is running.
            if ((task == null) || (task.getStatus() != AsyncTask.Status.RUNNING)) {
                resetMultiselzioneVariabili();
            }
            mActionMode = null;
            adapter.notifyDataSetChanged();
        }
    };

    /**
     * Handles the "refresh" broadcast and rebuilds the list from disk.
     */
    public void aggiornaGui() {
        // Set to 2 so the fill2() call lists at depth 3, the same depth as the first listing, and
        // back at the first listing's folder.
        profondita = 2;//forzo sempre alla pofondita di 2
        folderCorrente = sdParent.getName();
        PathfolderCorrente = mntPathParent;
        fill2();
    }

    /**
     * Row views for riga_show_file. The field initializers look up the views; they run after the
     * superclass constructor has set itemView. Plain and long clicks on the whole row come to this
     * holder, while the icon, checkbox and buttons get their own listeners in onBindViewHolder.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        public ImageView icona_file = (ImageView) itemView.findViewById(R.id.Hidefilemain_icona_file);
        public TextView name = (TextView) itemView.findViewById(R.id.Hidefilemain_text1);
        public TextView description = (TextView) itemView.findViewById(R.id.Hidefilemain_text2);
        public ListImageView rbutton1 = (ListImageView) itemView.findViewById(R.id.rbutton1);
        public ListImageView rbutton2 = (ListImageView) itemView.findViewById(R.id.rbutton2);
        public RelativeLayout rl = (RelativeLayout) itemView.findViewById(R.id.relativeLayout_riga_hide_file);
        public CheckBox checkbox = (CheckBox) itemView.findViewById(R.id.checkBox);

        public ViewHolder(LayoutInflater inflater, ViewGroup parent) {
            super(inflater.inflate(R.layout.riga_show_file, parent, false));
            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
        }

        /**
         * With a selection open, clicking a row toggles it, except the ".." row, which goes up and
         * clears the selection. With no selection, a folder row enters the folder, the ".." row
         * goes up, and a file row leaves the list unchanged.
         */
        @Override
        public void onClick(View v) {
            //Qui gestisco il click
            int position = getAdapterPosition();
            // NO_POSITION comes when the row is being removed or its data changed and has not been
            // laid out again; such clicks are ignored.
            if (position != RecyclerView.NO_POSITION) {
                Option o = adapter.items.get(position);

                int selectCount = 0;
                if (hideNextObject != null) {
                    selectCount = hideNextObject.getFilesForHidingShowingSize();
                }

                if (selectCount != 0) {
                    if (!(o.getTipo().toString().trim().equals("Parent Directory"))) {
                        setmSelectMap(position);
                        adapter.notifyDataSetChanged();
                    } else {
                        //Se clicco su parent Directory setto le variabili come se sono ad una profondita
                        // ulteriore cosi il programma mi fa tornare indietro alla cartella giusta
                        folderCorrente = trovaParentDirectory(folderCorrente);
                        PathfolderCorrente = trovaParentDirectory(PathfolderCorrente, 0);
                        // Going up lowers profondita by two because fill2() adds one back: from 4
                        // it becomes 2, and fill2() lists at 3.
                        profondita = profondita - 2;
                        fill2();
                        resetMultiselzioneVariabili();
                    }
                } else {

                    if (o.getTipo().equalsIgnoreCase("folder")) {
                        // Entering a folder calls fill2() without lowering profondita, so the
                        // listing goes one level deeper, for example from 3 to 4.
                        folderCorrente = o.getName();
                        PathfolderCorrente = sdutils.getPathsenzaName(o.getPath());
                        fill2();
                        resetMultiselzioneVariabili();
                    } else {
                        if (o.getTipo().equalsIgnoreCase("parent directory")) {
                            folderCorrente = trovaParentDirectory(folderCorrente);
                            PathfolderCorrente = trovaParentDirectory(PathfolderCorrente, 0);
                            profondita = profondita - 2;
                            fill2();
                            resetMultiselzioneVariabili();
                        } else {
                            // A plain click on a file row only resets the select-all toggle; files
                            // open from the icon or from the popup menu.
                            isSelezionatoTutto = false;
                        }
                    }

                }
            }
        }

        @Override
        public boolean onLongClick(View v) {
            boolean ritorno = false;
            //per prima cosa parto iniziando l'action Mode
            if (mActionMode == null) {
                ((AppCompatActivity) activity).startSupportActionMode(actionMode_encrypted_files_menu);

                int position = getAdapterPosition();
                if (position != RecyclerView.NO_POSITION) {
                    Option o = adapter.items.get(position);
                    if (!(o.getTipo().toString().trim().equals("Parent Directory"))) {
                        setmSelectMap(position); //In qualsisi caso se il tipo e parent Directory non lo aggiungo alla lista dei selezionati
                        adapter.notifyDataSetChanged();
                    }
                    ritorno = true;
                }
            }
            return ritorno;
        }

    }

    public static class ContentAdapter extends RecyclerView.Adapter<ViewHolder> {
        /**
         * Filled by fill2() while the adapter is being constructed; later fill2() calls replace it
         * with each new listing.
         */
        private List<Option> items = fill2();

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ViewHolder(LayoutInflater.from(parent.getContext()), parent);
        }

        @Override
        public void onBindViewHolder(final ViewHolder holder, final int position) {
            // Reads through the static adapter, which is this same instance once fill2_primo has
            // assigned it.
            final Option o = adapter.items.get(position);
            final int posizione_temp = position;
            if (o != null) {
                if (position != RecyclerView.NO_POSITION) {

                    holder.name.setTextColor(activity.getResources().getColor(R.color.black));
                    holder.description.setTextColor(activity.getResources().getColor(R.color.black));

                    String tipo = o.getTipo().toString();
                    String size = o.getSize();

                    if ((!(tipo.equals("Folder"))) && (!(tipo.equals("Parent Directory")))) {

                        // Only file rows open from their icon.
                        holder.icona_file.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                openFilebyButton_Show(o);
                            }
                        });
                    } else {
                        // A row view that showed a file before keeps that file's listener.
                        holder.icona_file.setOnClickListener(null);
                        holder.icona_file.setClickable(false);
                    }

                    // Toggles the row's selection the same way a row click does while the mode is
                    // open.
                    holder.checkbox.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            setmSelectMap(position);
                            adapter.notifyDataSetChanged();
                        }
                    });

                    holder.rbutton1.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Popup with open, rename, share and delete actions for this file.
                            PopupMenu popup = new PopupMenu(activity, holder.rbutton1);
                            //inflating menu from xml resource
                            popup.getMenuInflater().inflate(R.menu.menu_riga_hide, popup.getMenu());
                            //adding click listener
                            popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                                @Override
                                public boolean onMenuItemClick(MenuItem item) {
                                    switch (item.getItemId()) {
                                        case R.id.action_open_file:
                                            openFilebyButton_Show(o);
                                            toaster.popBurntToast("open");
                                            break;
                                        case R.id.action_rinomina_file:
                                            // Rename needs the pro version; without it the unlock
                                            // dialog is shown.
                                            if (sharedPreference_custom.isProVersion()) {
                                                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                                                LayoutInflater inflater = activity.getLayoutInflater();
                                                View view = inflater.inflate(R.layout.dialog_rinomina, null);

                                                final EditText nomefile = (EditText) view.findViewById(R.id.dialog_rinomina_nomefile);
                                                nomefile.setText(o.getName());

                                                Button btnyes = (Button) view.findViewById(R.id.btn_yes);
                                                Button btnno = (Button) view.findViewById(R.id.btn_no);
                                                final AlertDialog alert = builder.create();
                                                alert.setView(view);
                                                alert.show();

                                                btnyes.setOnClickListener(new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View v) {
                                                        String newname = nomefile.getText().toString().trim();
                                                        // renamefile_criptato reports its outcome as
                                                        // strings. Element 0 is "true" on success or a
                                                        // failure code. Elements 1 to 3 hold the new
                                                        // encrypted path, the new encrypted name and the new
                                                        // plain path, as the setters below use them.
                                                        String[] renamesuccess = sdutils.renamefile_criptato(activity, o.getPath_file_criptato().trim(), o.getNome_filecriptato(), newname, o.getName(), o.getPath());
                                                        if (renamesuccess[0].equals("true")) {
                                                            alert.dismiss();
                                                            // The thumbnail is renamed after the file, from the
                                                            // old encrypted name to the new one in
                                                            // renamesuccess[2].
                                                            String[] renamesuccessminiatura = sdutils.renamefile_criptato_miniatura(activity, o.getNome_filecriptato(), renamesuccess[2]);
                                                            //controllare qualcosa di piu su sta cosa
                                                            if (renamesuccessminiatura[0] == "true") {
                                                                adapter.items.get(posizione_temp).setNome_filecriptato(renamesuccessminiatura[1]);
                                                            }
                                                            adapter.items.get(posizione_temp).setName(newname);
                                                            adapter.items.get(posizione_temp).setPath(renamesuccess[3]);
                                                            adapter.items.get(posizione_temp).setPath_file_criptato(renamesuccess[1]);
                                                            // This later call leaves renamesuccess[2] as the
                                                            // item's encrypted name, whatever the thumbnail
                                                            // rename returned.
                                                            adapter.items.get(posizione_temp).setNome_filecriptato(renamesuccess[2]);
                                                            adapter.notifyDataSetChanged();
                                                        } else {
                                                            // A clash with an existing name returns
                                                            // "false_samename" and shows no toast; the dialog
                                                            // stays open so another name can be entered.
                                                            if (!(renamesuccess[0].equals("false_samename"))) {
                                                                toaster.popBurntToast("Error !");
                                                            }
                                                        }
                                                    }
                                                });
                                                btnno.setOnClickListener(new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View v) {
                                                        // Cancel makes both row buttons visible again before
                                                        // closing.
                                                        holder.rbutton1.setVisibility(View.VISIBLE);
                                                        holder.rbutton2.setVisibility(View.VISIBLE);
                                                        alert.dismiss();

                                                    }
                                                });
                                            } else {
                                                utils.dialogUnlockProVersion(activity);
                                            }
                                            break;
                                        case R.id.action_share_file:
                                            //Azione da fare sul condivisso
                                            imageUris.clear();
                                            utils.avviaAnonymusAnalitics("Share_file_cript_singolo", activity);
                                            if (sharedPreference_custom.isProVersion()) {
                                                // The single file is queued and goes through the
                                                // same share path as a multi-selection. Processing
                                                // is switched on because an earlier Cancel may have
                                                // left it off.
                                                hideNextObject.insertToListForHidingShowing(o);
                                                hideNextObject.setHidingShowingCanWork(true);
                                                hideNextObject.setMAXNumerodifilesSelezionati();
                                                hideNextObject.startHidingShowingFilesSelected("share");
                                            } else {
                                                utils.dialogUnlockProVersion(activity);
                                            }
                                            break;
                                        case R.id.action_elimina_file:
                                            // After confirmation the encrypted file and its
                                            // thumbnail are deleted and the row is removed. vfiles
                                            // keeps the entry until the next fill2() call.
                                            new MyDialog(activity, null, activity.getString(R.string.dialog_elimina_nota_dalla_lista_note), activity.getString(R.string.yes), activity.getString(R.string.no)) {
                                                @Override
                                                public void positiveButton() {
                                                    sdutils.deleteFile(o.getPath_file_criptato());
                                                    sdutils.deleteFile(o.getPath_file_criptato_miniatura());
                                                    adapter.delete(position);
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

                    holder.rbutton2.setTag(o);
                    // The second row button restores the file to its original path.
                    holder.rbutton2.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            recoveryFile_inShow(o);
                        }
                    });

                    if (holder.name != null) {
                        String label = o.getName().toString();
                        // Names over 23 characters show their first 23 characters plus "...", so a
                        // 30-character name is shown as 26 characters.
                        holder.name.setText((label.length() > 23) ? label.substring(0, 23) + "..." : label);
                    }

                    if (holder.description != null) {
                        // Row views are reused, so every branch sets its own icon, visibility,
                        // text and colours; nothing is carried over from the row bound before.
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
                            if (o.isSelected() == true) {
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

                        } else {
                            if (tipo.equals("Parent Directory")) {
                                holder.icona_file.setImageResource(R.drawable.parent_folder_material);
                                holder.rbutton1.setVisibility(View.INVISIBLE);
                                holder.rbutton2.setVisibility(View.INVISIBLE);
                                holder.checkbox.setVisibility(View.GONE);
                                holder.description.setText(tipo);
                            } else {
                                //qui mettero solo files apro il file
                                if (mActionMode != null) {
                                    // While the contextual mode is open, file rows show a checkbox
                                    // in place of the two buttons.
                                    holder.checkbox.setVisibility(View.VISIBLE);
                                    holder.rbutton1.setVisibility(View.GONE);
                                    holder.rbutton2.setVisibility(View.GONE);
                                } else {
                                    holder.checkbox.setVisibility(View.GONE);
                                    holder.rbutton1.setVisibility(View.VISIBLE);
                                    holder.rbutton2.setVisibility(View.VISIBLE);
                                }

                                String estensione = getestensione(o.getName().toLowerCase());
                                // Images and videos show their stored thumbnail, loaded by
                                // mImageFetcher, when that file exists in the thumbnail folder;
                                // otherwise, or on any error, they show a type icon.
                                if (utils.isImageorVideo(estensione)) {
                                    try {
                                        File nn = new File(directorynascosta_miniature + File.separator + o.getNome_filecriptato());
                                        if (nn.exists()) {
                                            mImageFetcher.loadImage(nn, holder.icona_file, true);
                                        } else {
                                            holder.icona_file.setImageResource(seticonaxTipo(estensione));
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        holder.icona_file.setImageResource(R.drawable.img);
                                    }
                                } else {
                                    holder.icona_file.setImageResource(seticonaxTipo(estensione));
                                }



                                // The stored size is a plain byte count. Formatter turns it into
                                // short text with a unit, and text that does not parse is shown
                                // unchanged.
                                size = size.replace("File Size: ", "");
                                try {
                                    long value = Long.parseLong(size);
                                    size = Formatter.formatShortFileSize(activity, value);
                                } catch (Exception e) {
                                }
                                holder.description.setText("" + size);
                                if (o.isSelected() == true) {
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
            }
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        /**
         * Removes the row from the list and notifies the view. The rows below it are bound again,
         * since their listeners hold the position they were bound at.
         */
        public void delete(int position) { //removes the row
            items.remove(position);
            notifyItemRemoved(position);
            // With 10 rows and position 3 deleted, 9 remain and rows 3 to 8, six in all, are bound
            // again.
            notifyItemRangeChanged(position, items.size() - position);
        }
    }

    /**
     * Subclass of HideShowNext that supplies the fragment's side of the batch operations: starting
     * a task per file, expanding folders into their files, relisting after deletions and sending
     * shares. It is an inner class so that it can call the fragment's fill_add_show and
     * trovaFilediUnaCartella_rico.
     */
    public class HideNext extends HideShowNext {

        public HideNext(Context context, Activity activ) {
            super(context, activ);
        }

        @Override
        public void hideShowFilefromSelectedFiles(final Option o, String op) {
            try {
                String path = o.getPath();
                String nomefile = o.getName();
                String id = o.getId();
                String nome_file_criptato = o.getnome_filecriptato();
                long size1 = Long.valueOf(o.getSize().replace("File Size: ", ""));
                task = new show_file_controller(getActivity(), id, path, nome_file_criptato, op, nomefile, o.getTipo(), String.valueOf(size1)).execute();
            } catch (Exception e) {
                e.printStackTrace();
                toaster.popBurntToast(" ... Error ... ");
            }
        }

        @Override
        protected void notifyOfDeletedFile() {
            resetMultiselzioneVariabili();
            profondita = profondita - 1;
            fill2();
        }

        @Override
        protected void collectFilexShare(int posizione) {
            //Non mi serve
        }

        @Override
        protected void shareFiledaimageUris() {
            utils.sharePhoto(getActivity(), imageUris);
            // Create an Intent and start the countdown_service
            Intent starterviceIntent = new Intent(activity, Countdown_service.class);
            activity.startService(starterviceIntent);
        }

        @Override
        protected void popToastNessunFileSelezionato() {
            toaster.popBurntToast(getString(R.string.nessunFileSelezionato));
        }

        @Override
        protected void aggiornaListaFile() {
            callsOnDestroyActionMode();
            profondita = profondita - 1;
            fill2();
        }

        @Override
        public void startHidingShowingFilesSelected(String op) {
            Iterator<Option> it = filesForHidingShowing.iterator();
            if ((it.hasNext()) && (isHidingShowingCanWork())) {
                final Option o = it.next();
                // Removing the option before handling it means each option is processed once, even
                // when this call recurses.
                it.remove();
                if (o.getTipo().equals("Folder")) {
                    fill_add_show(sdutils.getPathsenzaName(o.getPath()));
                    startHidingShowingFilesSelected(op);
                } else if (o.getTipo().equals("File")) {
                    hideShowFilefromSelectedFiles(o, op);
                }
            }
        }


        /*
        Scrive l'intera cartella passata nel parametro e tutte le sue sottocartelle nella la lista del oggetto per delete il file
         */
        @Override
        protected void fill_add_deleteFile(String directory) {

            // Same collection as fill_add_show, feeding the delete batch: every stored entry whose
            // recursive path at the current level equals directory is added as a File option. An
            // exception ends the scan without a message.
            List<Option> fls = new ArrayList<>();
            try {
                for (int i = 0; i < vfiles.size(); i++) {
                    if (trovaFilediUnaCartella_rico(directory, profondita, vfiles.get(i).getAlberopath_ricorsivo())) {
                        //Qui sto nella cartella
                        String[] Alberopathtemp = vfiles.get(i).getAlberopath();
                        String nomefiletemp = Alberopathtemp[Alberopathtemp.length - 1];
                        String pathfiletemp = vfiles.get(i).getPathfile();

                        if (!(Elementogiainserito(fls, pathfiletemp))) {
                            String fileSize = vfiles.get(i).getFile_size();
                            Option ofile = new Option(nomefiletemp, "File", pathfiletemp, vfiles.get(i).getId(), vfiles.get(i).getnome_file_criptato(), vfiles.get(i).getbyteImage(), fileSize);

                            ofile.setPath_file_criptato(directorynascosta + "/" + vfiles.get(i).getnome_file_criptato());
                            ofile.setPath_file_criptato_miniatura(directorynascosta_miniature + "/" + vfiles.get(i).getnome_file_criptato());
                            fls.add(ofile);
                        }

                    }

                }
            } catch (Exception e) {
            }

            hideNextObject.addObjecToAdapter(fls); //passo all'oggetto l'arraylist dei file.
        }

        @Override
        protected void fill_add_ShareFile(String folder) {
            //Non mi serve in questo ciclo
        }
    }

    /**
     * Background task that decrypts one stored file. Op "show" restores it to its original path
     * and removes the encrypted copy; "open" and "share" copy it to the temporary folder. It shows
     * a horizontal progress dialog whose Cancel button turns processing off in hideNextObject, and
     * the copy loop checks that flag between chunks. Results come back through the buonfine and
     * error fields, since doInBackground always returns false.
     */
    public static class show_file_controller extends AsyncTask<Void, Integer, Boolean> {
        private Context context;
        private String nome_file = "";
        private String path = "";
        /**
         * True when the decrypt finished without being cancelled, or for a share whose temporary
         * copy already exists; onPostExecute opens or shares only then.
         */
        boolean buonfine = false;
        private String nome_filecriptato = "";
        private String op = "";
        private String estensione = "";
        private Sdcard sdcardUtils;
        private String file_size = "";
        /**
         * Set when free space is too low; the task then writes nothing and shows a toast.
         */
        private boolean error = false;

        /**
         * Queue size when the task was created, shown in the progress message for batches.
         */
        private int numerofilesSelezionati = 0;

        String msg1 = "";
        String msg2;
        String msg3;
        String msg4 = "";
        int numerofilesProcessati = 0;
        String messaggio = "";


        /**
         * Builds a new ProgressDialog into the static dialog field, replacing the one that onPause
         * and onResume manage.
         */
        public show_file_controller(Context context, String id, String path, String nome_file_criptato, String op, String nomeFile, String estensione, String file_size) {
            this.context = context;
            this.nome_file = nomeFile;
            this.path = path;
            this.nome_filecriptato = nome_file_criptato;
            this.op = op;
            this.estensione = estensione;
            this.file_size = file_size;
            this.numerofilesSelezionati = hideNextObject.getFilesForHidingShowingSize();
            sdcardUtils = new Sdcard();
            dialog = new ProgressDialog(context);
            this.msg1 = context.getString(R.string.unhiding);
            this.msg2 = context.getString(R.string.inprogress);
            this.msg3 = context.getString(R.string.opening);
            this.msg4 = context.getString(R.string.pleasewait);
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
            dialog.setProgress(progress[0]);
        }

        @Override
        protected void onPreExecute() {
            error = false;
            pleasewait.setVisibility(View.VISIBLE);
            pleasewait_img.setVisibility(View.VISIBLE);
            // Processing is switched on for this run; the Cancel button below switches it off
            // again.
            hideNextObject.setHidingShowingCanWork(true);
            dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            dialog.setProgress(0);
            dialog.setMax(100);

            // For a restore with 3 files queued, the message is the unhiding text, the file name,
            // the in-progress text and "(3)"; with none queued it ends in "..." instead.
            if (op.equals("show")) {
                if (numerofilesSelezionati == 0) {
                    messaggio = msg1 + " " + nome_file + " " + msg2 + "...";
                } else {
                    messaggio = msg1 + " " + nome_file + " " + msg2 + " (" + numerofilesSelezionati + ")";
                }
            } else if (op.equals("open")) {
                messaggio = msg3 + " " + nome_file + " " + msg2 + "...";
            } else if (op.equals("share")) {
                messaggio = msg4 + " " + nome_file + " ... (" + numerofilesSelezionati+")";
            }

            dialog.setButton(DialogInterface.BUTTON_NEGATIVE, activity.getString(R.string.cancel), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // Cancelling only clears the flag and closes the dialog. The background loop
                    // sees the flag at its next chunk and stops, and the partial output is then
                    // deleted.
                    hideNextObject.setHidingShowingCanWork(false);
                    dialog.dismiss();
                }
            });
            dialog.setMessage(messaggio);
            // Back presses do not close the dialog, so the Cancel button is the way to stop a run.
            dialog.setCancelable(false);
            dialog.show();
            buonfine = false;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            // thereIsSpacefor takes the size as text. With too little space nothing is written,
            // and error tells onPostExecute to warn the user.
            if (sdcardUtils.thereIsSpacefor(file_size)) {
                startoperazione(); //op può essere show o open o share se il file è condivisibile
            } else {
                error = true;
            }
            // This return value is not read; buonfine and error carry the result.
            return false;
        }

        @Override
        protected void onPostExecute(final Boolean success) {
            // The dialog may already have been dismissed by onPause or by Cancel.
            if ((dialog != null) && (dialog.isShowing())) {
                dialog.dismiss();
            }

            if (error) {
                toaster.popBurntToast(activity.getString(R.string.nofreespace));
            }

            // Open and share happen only when the decrypt ended well and the run was not cancelled.
            // Share only collects the temporary file's URI here, and shareFiledaimageUris() sends
            // the collected list.
            if (hideNextObject.isHidingShowingCanWork() && buonfine) {
                if (op.equals("open")) {
                    openFile(path.trim().toString(), nome_file, estensione);
                }

                if (op.equals("share")) {
                    imageUris.add(Uri.fromFile(new File(directorynascostaTemporanea + File.separator + nome_file)));
                }
            }
            pleasewait.setVisibility(View.GONE);
            pleasewait_img.setVisibility(View.GONE);
            // Tells hideNextObject this file is done, whatever the outcome.
            hideNextObject.notifyFinishHidingShowingfile(op);
            if (op.equals("show")) {
                ((MainActivity_new) activity).setUpdate_list_sd_card_files(true);
            }
        }

        /**
         * Runs on the background thread. It creates missing folders, writes the decrypted content
         * to the temporary folder for open and share or to the original path for show, and sets
         * buonfine. A successful restore deletes the encrypted copy, and only when that delete
         * succeeds also deletes its thumbnail and asks the media scanner to index the restored
         * file.
         */
        public boolean startoperazione() {
            try {


                // A share whose temporary copy already exists reuses it without decrypting again.
                if (op.equals("share")) {
                    File filedashare = new File(directorynascostaTemporanea + File.separator + nome_file);
                    if (filedashare.exists()) {
                        buonfine = true;
                        return true;
                    }
                }

                createDirIfNotExists(directorynascosta);//creo la cartella nel dispositivo se non esiste.
                MyCripto_ShowFile mcrypto = new MyCripto_ShowFile(chiave);
                String nome_file_criptato = nome_filecriptato;
                // Paths containing no_path or s_recovered get that folder created under sd.
                if (path.trim().toString().contains("no_path")) {
                    String p = sd + "/no_path";
                    createDirIfNotExists(p);
                } else {
                    if (path.trim().toString().contains("s_recovered")) {
                        String p = sd + "/s_recovered";
                        createDirIfNotExists(p);
                    }
                }

                //controllo se la cartella di destinazione esiste altrimenti la crea

                File fileDestinazione = new File(path.trim().toString());
                // The original folder is recreated if it is gone, whatever the op.
                File parent = fileDestinazione.getParentFile();
                if (!(parent.exists())) {//se la directory di destinazione non esiste
                    createDirIfNotExists(parent.getAbsolutePath());
                }

                if (op.equals("share") || op.equals("open")) {
                    // If either stream cannot be opened, FileNotFoundException goes to the first
                    // catch and buonfine stays false.
                    buonfine = mcrypto.decrypt(new FileInputStream(directorynascosta + "/" + nome_file_criptato), new FileOutputStream(directorynascostaTemporanea + File.separator + nome_file));
                } else {
                    buonfine = mcrypto.decrypt(new FileInputStream(directorynascosta + "/" + nome_file_criptato), new FileOutputStream(path.trim().toString()));
                }

                if (buonfine) {
                    if (op.equals("show")) {
                        // A failed delete leaves both copies in place and skips the thumbnail
                        // delete and the media scan.
                        if (!(new File(directorynascosta + "/" + nome_file_criptato).delete())) {
                            Log.d("La cancellazione non è andata a buon fine");
                        } else {
                            new File(directorynascosta_miniature + "/" + nome_file_criptato).delete();
                            //cancello la copia nascosta
                            refreshGallery(path.trim().toString());
                        }
                    }
                } else {
                    Log.d(" op non è andato a buon fine");
                    Log.d("processo annullato ");
                    // Removes what was written after a failed or cancelled decrypt: the temporary
                    // copy for open and share, the destination for show.
                    if (op.equals("share") || op.equals("open")) {
                        sdcardUtils.deleteFile(directorynascostaTemporanea + File.separator + nome_file);
                    } else {
                        sdcardUtils.deleteFile(fileDestinazione);
                    }
                }


            } catch (FileNotFoundException e) {
                Log.d("sono in eccezione file non trovato");
                e.printStackTrace();
            } catch (Exception e) {
                Log.d("sono in eccezione");
                e.printStackTrace();
            }
            return true;
        }

        /**
         * Text after the last dot, or the whole string when there is no dot; same result as
         * getestensione.
         */
        public String getipo(String path) {
            int dot = path.lastIndexOf(".");
            String ext = path.substring(dot + 1);
            return ext;
        }

        /**
         * Creates path together with any missing parents; returns false only when it did not exist
         * and mkdirs failed.
         */
        private boolean createDirIfNotExists(String path) {
            boolean ret = true;
            File file = new File(path);
            if (!file.exists()) {
                if (!file.mkdirs()) {
                    ret = false;
                }
            }
            return ret;
        }

        /**
         * MyCrypto subclass whose decrypt copies chunk by chunk, reports progress to the dialog
         * and stops as soon as processing is switched off.
         */
        private class MyCripto_ShowFile extends MyCrypto {
            public MyCripto_ShowFile(String Chiave) {
                super(Chiave);
            }

            /**
             * Reads the input into buf and writes cc(buf) limited to the bytes read, publishing
             * progress only when its value changes so the UI is not flooded. It returns true only
             * when the loop ends with processing still allowed; a cancel or an IOException gives
             * false. Both streams are closed in finally on every path.
             */
            @Override
            public boolean decrypt(InputStream in, OutputStream out) {
                int numRead = 0;
                boolean ritorno = true;
                try {
                    // For the file streams passed here, available() gives the bytes not yet read,
                    // which at this point is the whole file; it serves as the total for the
                    // progress value.
                    double sizeFile = in.available();
                    int progresspast = 0;
                    int progress = 0;
                    numRead = 0;
                    int i = 0;
                    while ((numRead = in.read(buf)) >= 0) {
                        if (hideNextObject.isHidingShowingCanWork()) {
                            out.write(cc(buf), 0, numRead);
                            i++;
                            // i counts chunks written; showProgressHidingFile turns it and the
                            // total into the value shown by the dialog.
                            progress = showProgressHidingFile(i, sizeFile);

                            if (progresspast != progress) {
                                publishProgress(progress);
                                progresspast = progress;
                            }
                        } else {
                            break;
                        }
                    }
                    // A cancelled run returns false, so startoperazione() takes its failure branch
                    // and deletes the file it wrote.
                    if (hideNextObject.isHidingShowingCanWork()) {
                        // out is closed here and again in finally; closing an already closed file
                        // stream has no effect.
                        out.close();
                        ritorno = true;
                    } else {
                        Log.d("else 1 ");
                        ritorno = false;
                    }

                } catch (IOException e) {
                    e.printStackTrace();
                    ritorno = false;
                } finally {
                    try {
                        in.close();
                        out.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                return ritorno;
            }
        }
    }

}
