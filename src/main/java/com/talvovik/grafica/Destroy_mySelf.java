/*
 * Runs the screen's four destructive actions (erase everything, erase notes and files, erase the
 * local backup, erase the cloud backup) behind a confirmation dialog and a progress dialog. A
 * click on an icon or label opens dialog_info_destroy; its positive button, for pro users only,
 * calls dialog_info_destroy_checking_list, which inflates the progress view, builds the static
 * MyHandler on it and starts asyncRequest_delete. The task deletes on a background thread and
 * posts string commands through notifyMessage, and the handler turns each command into a
 * spinner-to-tick change on the main thread. Cloud deletion continues through GoogleApiClient
 * callbacks: find the backup folder, list its children, trash them one at a time, trash the folder
 * and, for erase everything, launch the system uninstall screen, whose result comes back in
 * onActivityResult. The static alert, handler, flag and file counter tie these callbacks together
 * across threads and activity instances.
 */
package com.talvovik.grafica;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import apps.util.App_Constant;
import apps.util.Log;
import apps.util.Sdcard;
import apps.util.Toaster;
import apps.util.Utils;
import apps.util.sharedPreference_custom;

import com.talvovik.exportdatabase.GdriveBaseActivity;
import com.talvovik.secretdiary.free.R;
import com.talvovik.secretdiary.free.database;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.drive.Drive;
import com.google.android.gms.drive.DriveApi;
import com.google.android.gms.drive.DriveFolder;
import com.google.android.gms.drive.DriveId;
import com.google.android.gms.drive.DriveResource;
import com.google.android.gms.drive.Metadata;
import com.google.android.gms.drive.query.Filters;
import com.google.android.gms.drive.query.Query;
import com.google.android.gms.drive.query.SearchableField;
import com.google.android.gms.drive.widget.DataBufferAdapter;

import java.util.Iterator;

public class Destroy_mySelf extends GdriveBaseActivity {
    Context context1;
    /**
     * Last deletion task started; the cancel buttons of both dialogs check it and cancel it only
     * while it is still running.
     */
    AsyncTask task;

    /**
     * True when erase everything started the run, false for the cloud-only run; the Drive
     * callbacks read it to decide whether the uninstall screen follows the cloud deletion.
     */
    static boolean is_coming_from_destroy_all = false;

    /**
     * Countdown of Drive files still to trash, shared by the list callback,
     * eliminaFileBackupsugdrive and the file trash callback; it doubles as the adapter index of
     * the next file.
     */
    private static int num_files_to_delete=0;

    /**
     * Title of the Drive folder whose contents and folder are trashed; the query and the loop both
     * match on it.
     */
    private final String nomecartellaBackup="Talvovik";
    String app_pkg_name = "com.talvovik.secretdiary.free"; // Package name of the app to uninstall

    /**
     * Command strings carried by notifyMessage and matched by MyHandler.handleMessage; the four
     * DESTROY_ values also pick the dialog layout, the handler's views and the task's branch.
     */
    private final static String END_TASK ="end";
    private final static String DESTROY_ALL ="destroy_all";
    private final static String DESTROY_DATA ="destroy_data";
    private final static String DESTROY_BACKUP_SD_CARD ="destroy_sd_card";
    private final static String DESTROY_BACKUP_CLOUD ="destroy_cloud";
    private final static String INIZIALIZZA_PROGRESS_BAR_DESTROY_ALL ="inizializza_progress_bar_destroy_all";
    private final static String INIZIALIZZA_PROGRESS_BAR_DESTROY_DATA ="inizializza_progress_bar_destroy_data";
    private final static String INIZIALIZZA_PROGRESS_BAR_DESTROY_BACKUP_SD_CARD ="inizializza_progress_bar_destroy_backup_sd_card";
    private final static String INIZIALIZZA_PROGRESS_BAR_DESTROY_BACKUP_CLOUD ="inizializza_progress_bar_destroy_backup_cloud";
    private final static String DELETE_NOTES ="delete_notes";
    private final static String DELETE_FILES  ="delete_files";
    private final static String DELETE_FILE_GDRIVE ="delete_file_gdrive";
    private final static String DELETE_BACKUP_SDCARD  ="delete_backup_sdcard";
    private final static String DELETE_BACKUP_CLOUD  ="delete_backup_cloud";
    private final static String UNISTALL_APP ="unistall_app";
    private final static String UNISTALL_APP_CANCELLED ="unistall_app_cancelled";
    private final static String ERROR_NOT_CONNECTED ="error_not_connected";
    private final static String CANCEL_DELETE_GDRIVE_FROM_DELETE_BACKUP ="cancel_delete_gdrive_from_delete_backup";
    private final static String CANCEL_DELETE_GDRIVE_FROM_DESTROY_ALL ="cancel_delete_gdrive_from_destroy_all";

    /**
     * Static, so the builder outlives the activity instance; each dialog method replaces it with a
     * new builder.
     */
    static AlertDialog.Builder dialog_allertv7;
    /**
     * The dialog currently on screen, first the confirmation and then the progress dialog;
     * onResume and the uninstall result show it again, and END_TASK or a button sets it to null so
     * nothing is restored.
     */
    static android.support.v7.app.AlertDialog alert;

    /**
     * Static handler bound to the current progress view; notifyMessage needs it assigned by
     * dialog_info_destroy_checking_list before the first command is sent.
     */
    private static Handler handler;

    sharedPreference_custom sharedPreference_custom;
    Activity _activity;

    Utils utils;

    /**
     * Backup folder handle set by getListfilesBackup and later trashed by
     * elimina_Folder_Backup_su_Gdrive, so listing must happen before the folder trash.
     */
    DriveFolder folder;
    /**
     * Drive id of the first root-level match of nomecartellaBackup, filled in by metadataCallback.
     */
    private DriveId mFolderDriveId;

    /**
     * Request code for the uninstall screen; onActivityResult compares against it to tell that
     * result from a Drive resolution result.
     */
    int UNINSTALL_REQUEST_CODE=88;

    /**
     * Holds the metadata of the backup folder's children; eliminaFileBackupsugdrive reads entries
     * from it by index.
     */
    ResultsAdapter mResultsAdapter;

    @Override
    @SuppressLint("NewApi")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.destroy_my_self);

        // Clears the inherited autoconnect flag; in this class the Drive client is connected only
        // from connectToGoogleDriveApi, after a cloud deletion has started.
        autoconnect =false;
        context1 = this;
        _activity=this;
        // A dialog left by an earlier instance (as before a rotation) belongs to that instance's
        // window, so onResume must not show it here.
        alert=null;

        utils = new Utils(_activity);
        sharedPreference_custom = new sharedPreference_custom(this);

        // Wires the click listeners; the views must exist, so this follows setContentView.
        inizializza();

        //colorazione status bar high version
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Status bar colouring needs API 21; the system bar backgrounds flag must be set and
            // the translucent flag cleared for setStatusBarColor to take effect.
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(getResources().getColor(R.color.colorPrimaryDark));
        }
    }

    public void onClickTornaIndietro(View v){
        finish();
    }

    /**
     * Binds each of the four actions to both its icon and its label, so either one opens the same
     * confirmation dialog.
     */
    private void inizializza(){
        ImageView btn_destroy_all=(ImageView)findViewById(R.id.bt_backup_cloud);
        btn_destroy_all.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag is set before the dialog because the Drive callbacks, which run much
                // later, read it to decide on the uninstall step.
                is_coming_from_destroy_all =true;
                dialog_info_destroy(DESTROY_ALL);
            }
        });

        TextView tv_destroy_destroy_all=(TextView)findViewById(R.id.tv_destroy_all_sotto_icona);
        tv_destroy_destroy_all.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                is_coming_from_destroy_all =true;
                dialog_info_destroy(DESTROY_ALL);
            }
        });

        ImageView btn_destroy_data=(ImageView)findViewById(R.id.bt_destroy_files);
        btn_destroy_data.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog_info_destroy(DESTROY_DATA);
            }
        });

        TextView tv_destroy_destroy_data=(TextView)findViewById(R.id.tv_destray_data);
        tv_destroy_destroy_data.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog_info_destroy(DESTROY_DATA);
            }
        });

        ImageView btn_destroy_Backup_sd_card=(ImageView)findViewById(R.id.bt_recovery_local_backup);
        btn_destroy_Backup_sd_card.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog_info_destroy(DESTROY_BACKUP_SD_CARD);
            }
        });

        TextView tv_destroy_Backup_SD_CARD=(TextView)findViewById(R.id.tv_backup_sd_card);
        tv_destroy_Backup_SD_CARD.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog_info_destroy(DESTROY_BACKUP_SD_CARD);
            }
        });

        ImageView btn_destroy_Backup_Cloud=(ImageView)findViewById(R.id.bt_recovery_cloud_backup);
        btn_destroy_Backup_Cloud.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog_info_destroy(DESTROY_BACKUP_CLOUD);
            }
        });

        TextView tv_destroy_Backup_Cloud=(TextView)findViewById(R.id.tv_backup_cloud);
        tv_destroy_Backup_Cloud.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog_info_destroy(DESTROY_BACKUP_CLOUD);
            }
        });
    }
    /**
     * Opens the system uninstall screen for app_pkg_name; the outcome arrives in onActivityResult
     * under UNINSTALL_REQUEST_CODE.
     */
    private void unistallaApp(){
        Log.d( "unistallaApp metod called");
        Intent intent = new Intent(Intent.ACTION_UNINSTALL_PACKAGE);
        intent.setData(Uri.parse("package:"+app_pkg_name));
        // Without this extra the uninstall screen returns no result code, and the RESULT_OK and
        // RESULT_CANCELED branches would not be reached.
        intent.putExtra(Intent.EXTRA_RETURN_RESULT, true);
        startActivityForResult(intent,UNINSTALL_REQUEST_CODE);
    }
    
    @Override
    public void onResume() {
        Log.d("onResume Destroy_mySelf");
        super.onResume();
        // The static alert survives onPause, where it is dismissed. It is shown again here, for
        // example on return from the uninstall screen. A null alert means the job ended or was
        // cancelled, or the screen was created again, so nothing is restored.
        if(alert!=null){
            alert.show();
        }

    }

    @Override
    public void onPause() {
        super.onPause();
        Log.d("onPause Destroy_mySelf");
       // Only dismisses; the reference is kept so onResume can show the same dialog and its
       // progress view again.
       if(null!=alert) {
           if (alert.isShowing()) {
               alert.dismiss();
           }
       }
    }

    // Uninstall result
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d("onActivityResult: requestCode " + requestCode + "  result code " + resultCode);
        // OK posts UNISTALL_APP for the final tick, cancel shows the progress dialog again and
        // marks error icons, and the failure code is only logged.
        if (requestCode == UNINSTALL_REQUEST_CODE) {
            if (resultCode == RESULT_OK) {
                Log.d("onActivityResult: user accepted the (uninstall");
                notifyMessage(UNISTALL_APP);
            } else if (resultCode == RESULT_CANCELED) {
                Log.d("onActivityResult: user canceled the (uninstall");
                if(alert!=null){
                    alert.show();
                }
                notifyMessage(UNISTALL_APP_CANCELLED);
            } else if (resultCode == RESULT_FIRST_USER) {
                Log.d("onActivityResult: failed to (uninstall");
            }
        }
        else if (requestCode == REQUEST_CODE_RESOLUTION) {
            if (resultCode == RESULT_CANCELED) {
              if(alert!=null){
                  alert.show();
              }
                notifyMessage(UNISTALL_APP_CANCELLED);
            }
        }

    }

    public void onClickVaiHome(View argo){
        finish();
    }

    /**
     * Wraps the command in a Bundle under "refresh" and queues it; handleMessage runs later on the
     * looper the handler was created on, the main thread here, so background code can update the
     * dialog views through it.
     */
    private void notifyMessage(String str){
        Message msg= handler.obtainMessage();
        Bundle b = new Bundle();
        // String concatenation turns a null command into "null", which matches no branch in
        // handleMessage.
        b.putString("refresh", ""+str);
        msg.setData(b);
        handler.sendMessage(msg);
    }

    /**
     * Starts the cloud step only when a connected network is reported; the deletion then goes on
     * in onConnected once the client connects.
     */
    public void toDelete_gdrive(String tipo){

        ConnectivityManager connMgr = (ConnectivityManager)
                context1.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
        if (networkInfo != null && networkInfo.isConnected()) {

            connectToGoogleDriveApi();
            Log.d( "toDelete_gdrive is internet connected");

        } else {
          Log.d( "toDelete_gdrive is internet not connected");
            // Offline, the tipo argument picks the error command for the dialog on screen; any
            // other value posts nothing and leaves its spinner running.
            if(tipo.equals(CANCEL_DELETE_GDRIVE_FROM_DELETE_BACKUP)) {
                notifyMessage(CANCEL_DELETE_GDRIVE_FROM_DELETE_BACKUP);
            }else if(tipo.equals(CANCEL_DELETE_GDRIVE_FROM_DESTROY_ALL)){
                notifyMessage(CANCEL_DELETE_GDRIVE_FROM_DESTROY_ALL);
            }

        }
    }

    @Override
    protected void onStop(){
        super.onStop();
        Log.d("onStop destroy");
        // Empties the adapter, including the metadata buffer appended in
        // metadataCallback_LIST_files, when the screen is no longer visible.
        if(mResultsAdapter!=null){
            mResultsAdapter.clear();
        }
    }

    /**
     * Used only as an indexed store of the folder's children; nothing here attaches it to a view,
     * so the row layout only satisfies the constructor.
     */
    public class ResultsAdapter extends DataBufferAdapter<Metadata> {

        Context context1;

        public ResultsAdapter(Context context) {
            super(context, R.layout.riga_googledrive_import);
            context1=context;
        }

    }
    /**
     * Runs the deletion steps for one action off the main thread, posting a command after each
     * step so the dialog ticks it; for the cloud part it only starts the Drive flow, which
     * finishes in the callbacks.
     */
    public class asyncRequest_delete extends AsyncTask<Void, Integer, Boolean> {
        String tipo_destroy="";

        public asyncRequest_delete(String tipo){
            tipo_destroy=tipo;
        }

        @Override
        protected Boolean doInBackground(Void... params) {

            // cancel(true) interrupts this thread, so a pending Thread.sleep throws
            // InterruptedException, which lands here and ends the remaining steps.
            try {

                Sdcard sdcard=new Sdcard();
                // Erase everything: notes and their images, the local backups and the hidden
                // directory, then the Drive backup; the uninstall tick is set by the Drive
                // callbacks, not here.
                if(tipo_destroy.equals(DESTROY_ALL)){
                    Thread.sleep(200);

                    notifyMessage(DELETE_NOTES);
                    deletenote();
                    Thread.sleep(200);
                    sdcard.deleteFile(App_Constant.getIstance().get_Directory_img_note_main());

                    notifyMessage(DELETE_FILES);
                    send_Refresh_command_to_listnote_fragment();
                    Thread.sleep(200);
                    sdcard.deleteFile(App_Constant.getIstance().get_Folder_of_LocalBackup());
                    sdcard.deleteFile(App_Constant.getIstance().getPath_old_LocalBackup());
                    notifyMessage(DELETE_BACKUP_SDCARD);
                    Thread.sleep(200);
                    sdcard.deleteFile(App_Constant.getIstance().get_path_Directory_nascosta());

                    // Set again here because the cloud-only branch below clears it and the Drive
                    // callbacks read it later.
                    is_coming_from_destroy_all =true;
                    send_Refresh_command_to_encrypted_files();
                    // Hands over to toDelete_gdrive; if offline, the destroy-all error command
                    // marks both the cloud and the uninstall steps as failed.
                    toDelete_gdrive(CANCEL_DELETE_GDRIVE_FROM_DESTROY_ALL);

                }else if(tipo_destroy.equals(DESTROY_DATA)){

                    Thread.sleep(200);
                    sdcard.deleteFile(App_Constant.getIstance().get_Directory_img_note_main());
                    deletenote();
                    send_Refresh_command_to_listnote_fragment();
                    notifyMessage(DELETE_NOTES);
                    Thread.sleep(200);
                    sdcard.delete_Only_File_in_Folder(App_Constant.getIstance().get_path_Directory_nascosta());
                    sdcard.deleteFile(App_Constant.getIstance().get_path_Directory_nascosta_miniature_files());
                    send_Refresh_command_to_encrypted_files();


                    notifyMessage(DELETE_FILES);

                }else if(tipo_destroy.equals(DESTROY_BACKUP_SD_CARD)){
                    // The SD card branch deletes both the current and the old local backup
                    // locations before ticking.
                    Thread.sleep(1000);
                    sdcard.deleteFile(App_Constant.getIstance().get_Folder_of_LocalBackup());
                    sdcard.deleteFile(App_Constant.getIstance().getPath_old_LocalBackup());
                    notifyMessage(DELETE_BACKUP_SDCARD);
                }else if(tipo_destroy.equals(DESTROY_BACKUP_CLOUD)){
                    Thread.sleep(1000);

                    // A cloud-only run must not lead to the uninstall screen, so the shared flag
                    // is cleared before the Drive flow starts.
                    is_coming_from_destroy_all =false;

                    toDelete_gdrive(CANCEL_DELETE_GDRIVE_FROM_DELETE_BACKUP);
                }
            }catch (Exception e){
                e.printStackTrace();
            }
            // The return value is not read, and there is no onPostExecute; all progress reaches
            // the dialog through the handler.
            return false;
        }
    }

    @Override
    public void onConnected(Bundle connectionHint) {
        super.onConnected(connectionHint);
        Log.d("on Connect  Gdrive  Destroy_mySelf");

        Query query = new Query.Builder()
                .addFilter(Filters.eq(SearchableField.TITLE, "Talvovik"))
                .build();
        Drive.DriveApi.query(getGoogleApiClient(), query)
                .setResultCallback(metadataCallback);

    }

    /**
     * Finds the backup folder among the matches: if found it goes on to list its children, if not
     * the cloud step counts as done and, for erase everything, the uninstall screen opens
     * directly.
     */
    private final ResultCallback<DriveApi.MetadataBufferResult> metadataCallback = new
            ResultCallback<DriveApi.MetadataBufferResult>() {
                @Override
                public void onResult(DriveApi.MetadataBufferResult result) {
                    // On failure only a message is shown; the cloud spinner keeps running because
                    // no command is posted.
                    if (!result.getStatus().isSuccess()) {
                        showMessage("Problem while retrieving results");
                        return;
                    }else{
                        Log.d("ResultCallback ");
                        Metadata element;
                        boolean trovataCartellabackup=false;

                        Iterator<Metadata> itr =result.getMetadataBuffer().iterator();

                        // Stops at the first exact title match; trim has no effect on the constant
                        // title, and any later duplicates are ignored.
                        while (itr.hasNext()) {
                            element= itr.next();
                            if(element.getTitle().equals(nomecartellaBackup.trim())){
                                mFolderDriveId = element.getDriveId();
                                trovataCartellabackup=true;
                                break;
                            }
                        }
                        // The buffer is released once the DriveId is copied out; the id stays
                        // usable without it.
                        result.getMetadataBuffer().release();
                        if(trovataCartellabackup){
                            Log.d("folder esistente");
                            getListfilesBackup();
                        }else{
                            Log.d("folder non esistente");
                            notifyMessage(DELETE_BACKUP_CLOUD);
                            if (is_coming_from_destroy_all) {
                                unistallaApp();
                            }
                        }
                    }
                } };

    /**
     * Creates a fresh adapter, keeps the folder handle for the later folder trash, and asks only
     * for children not already in the trash.
     */
    private void getListfilesBackup(){
        mResultsAdapter = new ResultsAdapter(this);
        folder = Drive.DriveApi.getFolder(getGoogleApiClient(), mFolderDriveId);

        Query query = new Query.Builder()
                .addFilter(Filters.eq(SearchableField.TRASHED, false))
                .build();

        folder.queryChildren(getGoogleApiClient(), query)
                .setResultCallback(metadataCallback_LIST_files);
    }


    /**
     * Fills the adapter with the children and starts the countdown: with no children the folder is
     * trashed at once, otherwise DELETE_FILE_GDRIVE sends the first trash step through the
     * handler.
     */
    private final ResultCallback<DriveApi.MetadataBufferResult> metadataCallback_LIST_files = new
            ResultCallback<DriveApi.MetadataBufferResult>() {
                @Override
                public void onResult(DriveApi.MetadataBufferResult result) {
                    if (!result.getStatus().isSuccess()) {
                        showMessage("Problem while retrieving files");
                        return;
                    }
                    // Clearing first means a second listing does not add to an earlier one, so the
                    // count equals this listing only.
                    if (mResultsAdapter != null) {
                        mResultsAdapter.clear();
                    }
                    num_files_to_delete = 0;
                    // The adapter takes this buffer, so it is not released here; clear in onStop
                    // releases it.
                    mResultsAdapter.append(result.getMetadataBuffer());
                    num_files_to_delete =mResultsAdapter.getCount();
                    if(num_files_to_delete==0){
                        Log.d("nessun file su Gdrive trovato");
                        elimina_Folder_Backup_su_Gdrive();
                    }else{
                        Log.d("files su Gdrive trovati " +mResultsAdapter.getCount());
                        notifyMessage(DELETE_FILE_GDRIVE);
                    }
                    // Shown after both outcomes, before any trash request completes.
                    showMessage("Request Ok !");
                }
            };

    /**
     * Decrements the counter, then trashes the file at that index, walking from the last entry
     * down; with 3 files the calls trash index 2, then 1, then 0, and the fourth call sees -1 and
     * trashes the folder instead.
     */
    public void eliminaFileBackupsugdrive() {
        num_files_to_delete = num_files_to_delete - 1;

        Log.d("ELimina File BackupsuGdrive " + num_files_to_delete);
        if (num_files_to_delete >= 0) {
            Log.d("cancello file Gdrive in posizione " +num_files_to_delete);

            Metadata metadata = mResultsAdapter.getItem(num_files_to_delete);
            DriveResource driveResource = Drive.DriveApi.getFile(getGoogleApiClient(), metadata.getDriveId());

            // A file that cannot be trashed is only logged and posts nothing, so the countdown
            // stops there and the folder is not trashed.
            if (metadata.isTrashable()) {
                Log.d("driveResource.trash");
                    driveResource.trash(getGoogleApiClient()).setResultCallback(trashStatusCallback_files);
            } else {
                Log.d("trashable_error");
            }
        } else {
            Log.d("nessun file gdrive da cancellare Operazione completata");
            elimina_Folder_Backup_su_Gdrive();
        }
    }

    /**
     * After each file trash: failure shows a toast and ends the chain; success posts
     * DELETE_FILE_GDRIVE so the handler runs the next eliminaFileBackupsugdrive call.
     */
    private final ResultCallback<com.google.android.gms.common.api.Status> trashStatusCallback_files
            = new ResultCallback<com.google.android.gms.common.api.Status>() {
        @Override
        public void onResult(com.google.android.gms.common.api.Status status) {
            if (!status.isSuccess()) {
                Log.d("unable_to_trash_error "+status.getStatusMessage());
                Toast.makeText(getBaseContext(), "unable_to_trash_error ", Toast.LENGTH_SHORT).show();
                return;
            }
            Log.d("la cancellazione e' andata a buon fine "+num_files_to_delete);
            // After the last file the counter is 0, so one more command is posted, and that call
            // takes the counter to -1 and trashes the folder.
            if(num_files_to_delete>=0){
                notifyMessage(DELETE_FILE_GDRIVE);
            }

        }
    };

    /**
     * Trashes the folder stored by getListfilesBackup; the result arrives in
     * trashStatusCallback_folder, and a thrown exception is only printed, leaving the cloud
     * spinner running.
     */
    public void elimina_Folder_Backup_su_Gdrive(){
        try{
            Log.d("Folder.trash");
            folder.trash(getGoogleApiClient()).setResultCallback(trashStatusCallback_folder);
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    /**
     * On success, ticks the cloud step and, for erase everything, opens the uninstall screen as
     * the final step.
     */
    private final ResultCallback<com.google.android.gms.common.api.Status> trashStatusCallback_folder
            = new ResultCallback<com.google.android.gms.common.api.Status>() {
        @Override
        public void onResult(com.google.android.gms.common.api.Status status) {
            // Folder trash failed. In destroy all the uninstall step is marked done; END_TASK
            // closes the dialog, without requesting an uninstall.
            if (!status.isSuccess()) {
                Log.d("unable_to_trash_error "+status.getStatusMessage());
                Toast.makeText(getBaseContext(), "unable_to_trash_error ", Toast.LENGTH_SHORT).show();
                if (is_coming_from_destroy_all) notifyMessage(UNISTALL_APP);
                notifyMessage(END_TASK);
                return;
            }
            Log.d("la cancellazione e' andata a buon fine "+num_files_to_delete);
            notifyMessage(DELETE_BACKUP_CLOUD);//backup folder on gdrive trashed

            if (is_coming_from_destroy_all) {
                unistallaApp();
            }
        }
    };


    /**
     * Opens the app database, deletes every note and closes it; any exception is printed and the
     * task goes on with its next step.
     */
    private void deletenote(){
        try {
            database db = new database(context1);
            db.open();
            db.deleteAllNOTe();
            db.close();
        }catch (Exception e){e.printStackTrace();}
    }

    /**
     * Applies posted commands to the progress dialog's views; one instance exists per progress
     * dialog, bound to that dialog's inflated view.
     */
    private class MyHandler extends Handler {

        ImageView icona_notes_tick;
        ImageView icona_files_tick;
        ImageView icona_backup_sd_card_tick;
        ImageView icona_backup_cloud_tick;
        ImageView icona_backup_play;
        ProgressBar progressBar_notes_tick;
        ProgressBar progressBar_files_tick;
        ProgressBar progressBar_backup_sd_card_tick;
        ProgressBar progressBar_backup_cloud_tick;
        ProgressBar progressBar_backup_play;
        View v;

        /**
         * Looks up only the spinners and ticks of the chosen section; the others stay null, so it
         * expects only commands that belong to that section.
         */
        public MyHandler(View view, String tipo ){
            v=view;

            if(tipo.equals(DESTROY_DATA)){
                icona_files_tick=(ImageView)view.findViewById(R.id.icona_files_tick);
                icona_notes_tick=(ImageView)view.findViewById(R.id.icona_notes_tick);
                progressBar_files_tick=(ProgressBar)view.findViewById(R.id.progressBar_files);
                progressBar_notes_tick=(ProgressBar)view.findViewById(R.id.progressBar_notes);
            }else if(tipo.equals(DESTROY_ALL)){

                icona_files_tick=(ImageView)view.findViewById(R.id.icona_files_tick);
                icona_notes_tick=(ImageView)view.findViewById(R.id.icona_notes_tick);
                progressBar_files_tick=(ProgressBar)view.findViewById(R.id.progressBar_files);
                progressBar_notes_tick=(ProgressBar)view.findViewById(R.id.progressBar_notes);

                icona_backup_sd_card_tick=(ImageView)view.findViewById(R.id.icona_backup_sd_card_tick);
                icona_backup_cloud_tick=(ImageView)view.findViewById(R.id.icona_backup_cloud_tick);
                icona_backup_play=(ImageView)view.findViewById(R.id.icona_backup_play);

                progressBar_backup_sd_card_tick=(ProgressBar)view.findViewById(R.id.progressBar_sd_card);
                progressBar_backup_cloud_tick=(ProgressBar)view.findViewById(R.id.progressBar_cloud);
                progressBar_backup_play=(ProgressBar)view.findViewById(R.id.progressBar_play);

            }else if(tipo.equals(DESTROY_BACKUP_SD_CARD)) {
                icona_backup_sd_card_tick=(ImageView)view.findViewById(R.id.icona_backup_sd_card_tick);
                progressBar_backup_sd_card_tick=(ProgressBar)view.findViewById(R.id.progressBar_sd_card);
            }else if(tipo.equals(DESTROY_BACKUP_CLOUD)) {
                icona_backup_cloud_tick=(ImageView)view.findViewById(R.id.icona_backup_cloud_tick);
                progressBar_backup_cloud_tick=(ProgressBar)view.findViewById(R.id.progressBar_cloud);
            }
        }

        /**
         * Reads the command from the "refresh" key; a message without it is ignored, and a command
         * matching no branch changes nothing.
         */
        @Override
        public void handleMessage(Message msg) {

            Bundle bundle = msg.getData();

            if(bundle.containsKey("refresh")){
                String b= bundle.getString("refresh");

                Log.d("notify command received "+b);
                // Ends the run for the dialog: dismisses it and drops the reference so onResume
                // does not show it again.
                if(b.equals(END_TASK)){
                    if(alert!=null){
                        if(alert.isShowing()){
                            alert.dismiss();
                        }
                    }
                    alert=null;
                }else if(b.equals(ERROR_NOT_CONNECTED)){

                    Toaster t =new Toaster(_activity);
                    t.popToast(_activity.getString(R.string.device_not_connected));
                    t.popToast(_activity.getString(R.string.connectionfailed));
                    t.popToast(_activity.getString(R.string.try_again));

                }else if(b.equals(INIZIALIZZA_PROGRESS_BAR_DESTROY_DATA)){
                    progressBar_files_tick.setVisibility(View.VISIBLE);
                    progressBar_notes_tick.setVisibility(View.VISIBLE);
                }else if(b.equals(INIZIALIZZA_PROGRESS_BAR_DESTROY_ALL)){
                    progressBar_files_tick.setVisibility(View.VISIBLE);
                    progressBar_notes_tick.setVisibility(View.VISIBLE);
                    progressBar_backup_sd_card_tick.setVisibility(View.VISIBLE);
                    progressBar_backup_cloud_tick.setVisibility(View.VISIBLE);
                    progressBar_backup_play.setVisibility(View.VISIBLE);
                }else if(b.equals(INIZIALIZZA_PROGRESS_BAR_DESTROY_BACKUP_SD_CARD)){
                    progressBar_backup_sd_card_tick.setVisibility(View.VISIBLE);
                }else if(b.equals(INIZIALIZZA_PROGRESS_BAR_DESTROY_BACKUP_CLOUD)) {
                    progressBar_backup_cloud_tick.setVisibility(View.VISIBLE);
                }else if(b.equals(DELETE_FILES)){
                    progressBar_files_tick.setVisibility(View.INVISIBLE);
                    icona_files_tick.setVisibility(View.VISIBLE);
                }else if(b.equals(DELETE_NOTES)){
                    progressBar_notes_tick.setVisibility(View.INVISIBLE);
                    icona_notes_tick.setVisibility(View.VISIBLE);
                }else if(b.equals(DELETE_BACKUP_SDCARD)){
                    progressBar_backup_sd_card_tick.setVisibility(View.INVISIBLE);
                    icona_backup_sd_card_tick.setVisibility(View.VISIBLE);
                }else if(b.equals(DELETE_BACKUP_CLOUD)){
                    progressBar_backup_cloud_tick.setVisibility(View.INVISIBLE);
                    icona_backup_cloud_tick.setVisibility(View.VISIBLE);
                }else if(b.equals(UNISTALL_APP)){
                    progressBar_backup_play.setVisibility(View.INVISIBLE);
                    icona_backup_play.setVisibility(View.VISIBLE);

                }else if(b.equals(DELETE_FILE_GDRIVE)){
                    eliminaFileBackupsugdrive();

                }else if(b.equals(UNISTALL_APP_CANCELLED)){


                    // Only a cloud step still spinning gets the error icon; a finished cloud step
                    // keeps its tick.
                    if(progressBar_backup_cloud_tick.getVisibility()== View.VISIBLE){

                        progressBar_backup_cloud_tick.setVisibility(View.INVISIBLE);
                        icona_backup_cloud_tick.setVisibility(View.VISIBLE);
                        icona_backup_cloud_tick.setImageDrawable(getResources().getDrawable(R.drawable.ic_error_outline_white_48dp));
                    }

                    // The uninstall views exist only in the erase-everything layout, so this part
                    // runs only when that bar was looked up.
                    if (progressBar_backup_play != null) {
                        progressBar_backup_play.setVisibility(View.INVISIBLE);
                        icona_backup_play.setImageDrawable(getResources().getDrawable(R.drawable.ic_error_outline_white_48dp));
                        icona_backup_play.setVisibility(View.VISIBLE);
                    }

                }else if(b.equals(CANCEL_DELETE_GDRIVE_FROM_DELETE_BACKUP)){
                    progressBar_backup_cloud_tick.setVisibility(View.INVISIBLE);
                    icona_backup_cloud_tick.setVisibility(View.VISIBLE);
                    icona_backup_cloud_tick.setImageDrawable(getResources().getDrawable(R.drawable.ic_error_outline_white_48dp));

                    Toast message = Toast.makeText(_activity, _activity.getString(R.string.device_not_connected), Toast.LENGTH_SHORT);
                    message.setGravity(Gravity.CENTER, 0, 0);
                    message.show();

                    Toast message2 = Toast.makeText(_activity, _activity.getString(R.string.try_again), Toast.LENGTH_SHORT);
                    message2.setGravity(Gravity.CENTER, 0, 0);
                    message2.show();

                }else if(b.equals(CANCEL_DELETE_GDRIVE_FROM_DESTROY_ALL)){
                    progressBar_backup_cloud_tick.setVisibility(View.INVISIBLE);
                    icona_backup_cloud_tick.setVisibility(View.VISIBLE);
                    icona_backup_cloud_tick.setImageDrawable(getResources().getDrawable(R.drawable.ic_error_outline_white_48dp));

                    Toast message = Toast.makeText(_activity, _activity.getString(R.string.device_not_connected), Toast.LENGTH_SHORT);
                    message.setGravity(Gravity.CENTER, 0, 0);
                    message.show();

                    Toast message2 = Toast.makeText(_activity, _activity.getString(R.string.try_again), Toast.LENGTH_SHORT);
                    message2.setGravity(Gravity.CENTER, 0, 0);
                    message2.show();

                    progressBar_backup_play.setVisibility(View.INVISIBLE);
                    icona_backup_play.setImageDrawable(getResources().getDrawable(R.drawable.ic_error_outline_white_48dp));
                    icona_backup_play.setVisibility(View.VISIBLE);
                }

            }
        }

    }

    /**
     * Shows the non-cancellable confirmation for tipo; it starts nothing itself, and the positive
     * button leads to the progress dialog only for pro users.
     */
    private void dialog_info_destroy(String tipo){
        dialog_allertv7 = new android.support.v7.app.AlertDialog.Builder(this);
        LayoutInflater inflater = getLayoutInflater();
        View v=null;
        String title_string ="";
        String positive_button_string ="";
        String negative_button_string =getString(R.string.cancel);
        // The positive label is the same string for all four actions.
        positive_button_string =(context1.getString(R.string.destroy_all));

        if (tipo.equals(DESTROY_ALL)) {
            v = inflater.inflate(R.layout.dialog_destroy_all, null);
            title_string =getString(R.string.title_dialog_destroy_all);
        }else if(tipo.equals(DESTROY_DATA)){
            v = inflater.inflate(R.layout.dialog_destroy_data, null);
            title_string =getString(R.string.title_dialog_destroy_data);
        }else if(tipo.equals(DESTROY_BACKUP_SD_CARD)){

            v = inflater.inflate(R.layout.dialog_destroy_backup_sd_card, null);
            title_string =getString(R.string.title_dialog_destroy_sd_card);
        }else if(tipo.equals(DESTROY_BACKUP_CLOUD)){

            v = inflater.inflate(R.layout.dialog_destroy_backup_cloud, null);
            title_string =getString(R.string.title_dialog_destroy_backup_cloud);
        }else{
            v = inflater.inflate(R.layout.dialog_destroy_data, null);
        }

        // Not cancellable, so back presses and outside taps do not close it; only its two buttons
        // do.
        dialog_allertv7.setView(v)
                .setTitle(title_string)
                .setCancelable(false)
                .setNegativeButton(negative_button_string,new DialogInterface.OnClickListener() {

                    // Closes the dialog, drops the static reference and cancels a running task; at
                    // this point no task has been started by this dialog.
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (alert!=null){
                            if (alert.isShowing()) {
                                alert.dismiss();
                            }
                        }
                        alert=null;
                        if (task!=null){
                            if(task.getStatus()==AsyncTask.Status.RUNNING){
                                Log.d("TASK CANCELL "+task.getStatus());
                                task.cancel(true);

                                Log.d("TASK CANCELL "+task.getStatus());
                            }
                        }
                    }
                })
                .setPositiveButton(positive_button_string, new DialogInterface.OnClickListener() {
                    // Pro users get the progress dialog, which replaces alert, and an analytics
                    // event named after the action.
                    public void onClick(DialogInterface dialog, int id) {
                        if(sharedPreference_custom.isProVersion()) {
                            dialog_info_destroy_checking_list(tipo);

                            if(tipo.equals(DESTROY_ALL)){
                                utils.avviaAnonymusAnalitics("toDestroy_all", _activity);
                            }else if(tipo.equals(DESTROY_DATA)){
                                utils.avviaAnonymusAnalitics("toDestroy_data", _activity);
                            }else if(tipo.equals(DESTROY_BACKUP_SD_CARD)){
                                utils.avviaAnonymusAnalitics("toDestroy_backup_sdcard", _activity);
                            }else if(tipo.equals(DESTROY_BACKUP_CLOUD)){
                                utils.avviaAnonymusAnalitics("toDestroy_backup_cloud", _activity);
                            }
                        }else {
                            if(alert!=null){
                                if (alert.isShowing()) {
                                    alert.dismiss();
                                }
                            }
                            alert=null;
                            if(tipo.equals(DESTROY_ALL)){
                                utils.avviaAnonymusAnalitics("toDestroy_all (unlock pro ver)", _activity);
                            }else if(tipo.equals(DESTROY_DATA)){
                                utils.avviaAnonymusAnalitics("toDestroy_data (unlock pro ver)", _activity);
                            }else if(tipo.equals(DESTROY_BACKUP_SD_CARD)){
                                utils.avviaAnonymusAnalitics("toDestroy_backup_sdcard (unlock pro ver)", _activity);
                            }else if(tipo.equals(DESTROY_BACKUP_CLOUD)){
                                utils.avviaAnonymusAnalitics("toDestroy_backup_cloud (unlock pro ver)", _activity);
                            }
                             utils.dialogUnlockProVersion(_activity);
                        }
                    }
                });
        alert= dialog_allertv7.create();
        alert.show();
    }

    /**
     * Inflates the progress layout, binds a new MyHandler to it and starts the deletion task; the
     * handler is assigned before the first notifyMessage because that call uses it.
     */
    private void dialog_info_destroy_checking_list(String tipo){

        dialog_allertv7 = new android.support.v7.app.AlertDialog.Builder(this);
        LayoutInflater inflater = getLayoutInflater();
        View v=null;
        String title_string ="";
        String positive_button_string ="";

        if (tipo.equals(DESTROY_ALL)) {
            v = inflater.inflate(R.layout.dialog_destroy_all, null);
            handler= new MyHandler(v,tipo);
            notifyMessage(INIZIALIZZA_PROGRESS_BAR_DESTROY_ALL);

            // Erase everything labels its button with the cancel text and the other actions with
            // continue, but both run the same listener.
            positive_button_string =(context1.getString(R.string.cancel));
            title_string =getString(R.string.title_dialog_destroy_all);
        }else if(tipo.equals(DESTROY_DATA)){
            v = inflater.inflate(R.layout.dialog_destroy_data, null);
            handler= new MyHandler(v,tipo);
            notifyMessage(INIZIALIZZA_PROGRESS_BAR_DESTROY_DATA);

            positive_button_string =(context1.getString(R.string.continue_text));
            title_string =getString(R.string.title_dialog_destroy_data);
        }else if(tipo.equals(DESTROY_BACKUP_SD_CARD)){

            v = inflater.inflate(R.layout.dialog_destroy_backup_sd_card, null);
            handler= new MyHandler(v,tipo);
            notifyMessage(INIZIALIZZA_PROGRESS_BAR_DESTROY_BACKUP_SD_CARD);

            title_string =getString(R.string.title_dialog_destroy_sd_card);
            positive_button_string =(context1.getString(R.string.continue_text));
        }else if(tipo.equals(DESTROY_BACKUP_CLOUD)){

            v = inflater.inflate(R.layout.dialog_destroy_backup_cloud, null);
            handler= new MyHandler(v,tipo );
            notifyMessage(INIZIALIZZA_PROGRESS_BAR_DESTROY_BACKUP_CLOUD);

            title_string =getString(R.string.title_dialog_destroy_backup_cloud);
            positive_button_string =(context1.getString(R.string.continue_text));
        }else{
            v = inflater.inflate(R.layout.dialog_destroy_data, null);
            handler= new MyHandler(v,tipo );
            notifyMessage(INIZIALIZZA_PROGRESS_BAR_DESTROY_DATA);

            positive_button_string =(context1.getString(R.string.continue_text));
        }
        // Started before the dialog is shown; its commands queue on the main thread and update the
        // view whether or not the dialog is showing yet.
        task = new asyncRequest_delete(tipo).execute();
        dialog_allertv7.setView(v)
                .setTitle(title_string)
                .setCancelable(false)
                .setPositiveButton(positive_button_string, new DialogInterface.OnClickListener() {
                    // Cancels the task if it is still running, which stops at its next sleep, then
                    // closes and forgets the dialog; Drive callbacks already in flight still post
                    // commands.
                    public void onClick(DialogInterface dialog, int id) {
                        if (task!=null){

                            if(task.getStatus()== AsyncTask.Status.RUNNING){
                                Log.d("TASK CANCELL due"+task.getStatus());
                                task.cancel(true);
                                Log.d("TASK CANCELL due "+task.getStatus());
                            }

                        }
                        if (alert!=null){
                            if (alert.isShowing()) {
                                alert.dismiss();
                            }
                        }
                        alert=null;
                    }
                });
        // Replaces the confirmation dialog in alert, so onPause, onResume and the uninstall result
        // act on this progress dialog.
        alert= dialog_allertv7.create();
        alert.show();
    }



    /**
     * Sends a local broadcast with the "comandi" extra set to "refresh" to the note-list receiver,
     * so that list reloads after the notes are deleted.
     */
    public void send_Refresh_command_to_listnote_fragment() {
        Intent intent = new Intent("com.talvovik.broadcast_list_note");
        intent.putExtra("comandi", "refresh");
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }
    /**
     * Same as above for the encrypted files list, sent after the hidden directory is cleared.
     */
    public void send_Refresh_command_to_encrypted_files() {
        Intent intent = new Intent("com.talvovik.broadcast_list_encrypted_files");
        intent.putExtra("comandi", "refresh");
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    /**
     * Builds the client once with file and app folder scopes and this activity as its callbacks,
     * then connects; the success path continues in onConnected.
     */
    private void connectToGoogleDriveApi(){
        if (mGoogleApiClient == null) {
            mGoogleApiClient = new GoogleApiClient.Builder(this)
                    .addApi(Drive.API)
                    .addScope(Drive.SCOPE_FILE)
                    .addScope(Drive.SCOPE_APPFOLDER)
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this)
                    .build();
        }
        // Called on each cloud run, so a client kept from an earlier run is connected again and
        // not rebuilt.
        mGoogleApiClient.connect();
    }
}
