/*
 * Lists the backup files kept in a Google Drive folder and lets the user restore notes from one or
 * move it to the trash. When the Drive client connects, it searches Drive for items titled with
 * the backup folder name and stores the first exact match's DriveId. It then queries that folder's
 * non-trashed children into the list adapter. Tapping a row opens a popup: import runs a
 * background task that decrypts each line, parses it into a note, imports the notes into the
 * database and broadcasts a refresh; delete asks for confirmation, trashes the file and reloads
 * the list. onPause and onResume share the dialog1 and alert fields to hide and reshow open
 * dialogs.
 */
package com.talvovik.exportdatabase;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import apps.util.Log;
import apps.util.MenageAccount;
import apps.util.MyCrypto;
import apps.util.MyDialog;
import apps.util.Toaster;

import com.talvovik.secretdiary.free.R;
import com.talvovik.secretdiary.free.nota;
import com.talvovik.util.ListImageView;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.drive.Drive;
import com.google.android.gms.drive.DriveApi;
import com.google.android.gms.drive.DriveContents;
import com.google.android.gms.drive.DriveFile;
import com.google.android.gms.drive.DriveFolder;
import com.google.android.gms.drive.DriveId;
import com.google.android.gms.drive.DriveResource;
import com.google.android.gms.drive.Metadata;
import com.google.android.gms.drive.query.Filters;
import com.google.android.gms.drive.query.Query;
import com.google.android.gms.drive.query.SearchableField;
import com.google.android.gms.drive.widget.DataBufferAdapter;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;

/**
 * importa file da google drive. 
 */
public class Googledrive_import extends GdriveBaseActivity {
    ProgressBar progressBar;
    /**
     * Progress dialog shown in onConnected; it is dismissed when the folder query fails, when no
     * folder matches, or when the children query returns.
     */
    ProgressDialog dialog;
    /**
     * Progress dialog for one import, created anew for each import; onPostExecute sets it to null
     * so onResume stops reshowing it once the import is over.
     */
    ProgressDialog dialog1;
    Context context1;
    android.support.v7.app.AlertDialog.Builder dialog_allertv7;
    /**
     * Account error dialog; onResume reshows it while it is non-null, and both of its buttons set
     * it back to null.
     */
    android.support.v7.app.AlertDialog alert;
    private Toaster toaster;
    /**
     * Title that must match exactly, first in the Drive query and again in the loop over its
     * results.
     */
    private final String nomecartellaBackup = "Talvovik";
    /**
     * Set only in metadataCallback; getfilesbackup and so the trash callback depend on it being
     * set.
     */
    private DriveId mFolderDriveId;
    TextView norecord;

    /**
     * DataBufferAdapter per i metadati recuperato dal file di google drive backup
     *
     */
    public class ResultsAdapter extends DataBufferAdapter<Metadata> {
        Context context1;
        Calendar data;

        public ResultsAdapter(Context context) {
            super(context, R.layout.riga_googledrive_import);
            context1 = context;
            data = Calendar.getInstance();
        }

        /**
         * Reuses convertView when the list passes one, otherwise inflates the row layout.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = View.inflate(getContext(), R.layout.riga_googledrive_import, null);
            }
            Metadata metadata = getItem(position);
            TextView titleTextView = (TextView)
                    convertView.findViewById(R.id.text1);
            titleTextView.setText(metadata.getTitle());

            TextView TextView2 = (TextView)
                    convertView.findViewById(R.id.text2);

            TextView2.setText(costruiscidata(metadata.getCreatedDate()));

            return convertView;
        }

        /**
         * Formats with the locale's short date, then appends an unpadded 24-hour hour and a
         * two-digit minute; 9:05 gives the date, two spaces, then "9:05". It writes into the
         * shared data Calendar, so each call overwrites the previous value.
         */
        private String costruiscidata(java.util.Date dataData) {
            data.setTimeInMillis(dataData.getTime());

            String t2 = DateFormat.getDateFormat(context1).format(new Date(dataData.getTime()));

            // minuti sempre a due cifre
            int minuto = data.get(Calendar.MINUTE);
            String minutostring = "" + minuto;
            if (minuto < 10) {
                minutostring = "0" + minuto;
            }

            String datatemp = t2 + "  " + data.get(Calendar.HOUR_OF_DAY) + ":" + minutostring;

            return datatemp;
        }
    }

    /**
     * un listview che mostra il risultato del metadata dal drive
     */
    private ListView mResultsListView;
    private ResultsAdapter mResultsAdapter;

    @SuppressLint("NewApi")
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_listfiles);
        // Status bar colouring needs API 21, so older devices keep the theme default.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(getResources().getColor(R.color.colorPrimaryDark));
        }
        toaster = new Toaster(this);
        context1 = this;
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        norecord = (TextView) findViewById(R.id.no_record_found);
        mResultsListView = (ListView) findViewById(R.id.listViewResults);
        mResultsAdapter = new ResultsAdapter(this);
        mResultsListView.setAdapter(mResultsAdapter);
        dialog = new ProgressDialog(this);

        /**
         * quando avviene il click, recupera il popuop menu dal listview
         */
        mResultsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView parent, View view, final int position, long id) {
                // The row position is kept so the chosen action works on the same adapter item.
                openPopupMenu(view, position);
            }
        });
        // Nuovo avvio: nessun dialog da mostrare di nuovo in onResume.
        if (savedInstanceState == null) {
            dialog_allertv7 = null;
            alert = null;
        }
    }

    /**
     * Shows again any dialog that onPause dismissed but kept referenced.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (dialog1 != null) {
            dialog1.show();
        }

        if (alert != null) {
            alert.show();
        }
    }

    /**
     * ferma qualsiasi finestra di dialogo
     */
    @Override
    protected void onPause() {
        super.onPause();
        // Dismisses without clearing the field, so onResume can show the same dialog again.
        if (dialog1 != null && dialog1.isShowing()) {
            dialog1.dismiss();
        }

        if (alert != null && alert.isShowing()) {
            alert.dismiss();
        }
    }

    /**
     * Risultato dello spostamento nel cestino di un file su google drive.
     */
    private final ResultCallback<Status> trashStatusCallback =
            new ResultCallback<Status>() {
                @Override
                public void onResult(Status status) {
                    if (!status.isSuccess()) {
                        Log.d("unable_to_trash_error " + status.getStatusMessage());
                        Toast.makeText(getBaseContext(), "unable_to_trash_error ", Toast.LENGTH_LONG).show();
                    } else {
                        toaster.popToast(getString(R.string.cancellato_con_successo));
                        getfilesbackup();
                    }
                }
            };

    /**
     * position indexes the adapter's current contents. The file is trashed only when its metadata
     * says it can be; otherwise only a toast is shown.
     */
    private void eliminaFileBackupsugdrive(int position) {
        Metadata metadata = mResultsAdapter.getItem(position);
        DriveResource driveResource = Drive.DriveApi.getFile(getGoogleApiClient(), metadata.getDriveId());
        if (metadata.isTrashable()) {
            Log.d("driveResource.trash");
            driveResource.trash(getGoogleApiClient()).setResultCallback(trashStatusCallback);
        } else {
            Log.d("trashable_error");
            toaster.popToast("trashable_error");
        }
    }

    private void ripristinaNoteDaBackupSuGdrive(int position, ProgressDialog dialog) {
        // The dialog passed in is the field dialog1, which onPostExecute later dismisses and
        // clears.
        new RetrieveDriveFileContentsAsyncTask(
                this, dialog)
                .execute(mResultsAdapter.getItem(position).getDriveId());
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Drops the buffered metadata; the rows come back only when a query callback appends
        // results again.
        mResultsAdapter.clear();
    }

    @Override
    public void onConnected(Bundle connectionHint) {

        super.onConnected(connectionHint);
        if (dialog != null) {
            dialog.show();
        }
        try {
            Query query = new Query.Builder()
                    .addFilter(Filters.eq(SearchableField.TITLE, nomecartellaBackup))
                    .build();
            Drive.DriveApi.query(getGoogleApiClient(), query)
                    .setResultCallback(metadataCallback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Finds the backup folder among the search results. The first item whose title equals the name
     * wins and the loop stops there; if none matches, the "no record" text is shown and the
     * spinners are hidden.
     */
    private final ResultCallback<DriveApi.MetadataBufferResult> metadataCallback = new
            ResultCallback<DriveApi.MetadataBufferResult>() {
                @Override
                public void onResult(DriveApi.MetadataBufferResult result) {
                    if (!result.getStatus().isSuccess()) {
                        showMessage("Problem while retrieving results");
                        progressBar.setVisibility(View.INVISIBLE);
                        dialog.dismiss();
                        return;
                    }
                    mResultsAdapter.clear();
                    // For a moment the list shows the folder matches themselves, until
                    // metadataCallbackfiles replaces them.
                    mResultsAdapter.append(result.getMetadataBuffer());
                    boolean trovataCartellabackup = false;
                    Iterator<Metadata> itr = result.getMetadataBuffer().iterator();
                    Metadata element;
                    while (itr.hasNext()) {
                        element = itr.next();
                        if (element.getTitle().equals(nomecartellaBackup.trim())) {
                            mFolderDriveId = element.getDriveId();
                            trovataCartellabackup = true;
                            break;
                        }
                    }
                    if (trovataCartellabackup) {
                        Log.d("folder esistente");
                        getfilesbackup();
                    } else {
                        norecord.setVisibility(View.VISIBLE);
                        progressBar.setVisibility(View.INVISIBLE);
                        dialog.dismiss();
                        Log.d("folder non esistente");
                    }
                }
            };

    /**
     * Queries the children of the folder in mFolderDriveId, leaving out trashed ones; the reply
     * goes to metadataCallbackfiles.
     */
    private void getfilesbackup() {
        DriveFolder dff = Drive.DriveApi.getFolder(getGoogleApiClient(), mFolderDriveId);
        Query query = new Query.Builder()
                .addFilter(Filters.eq(SearchableField.TRASHED, false))
                .build();
        dff.queryChildren(getGoogleApiClient(), query)
                .setResultCallback(metadataCallbackfiles);

    }

    private final ResultCallback<DriveApi.MetadataBufferResult> metadataCallbackfiles = new
            ResultCallback<DriveApi.MetadataBufferResult>() {
                @Override
                public void onResult(DriveApi.MetadataBufferResult result) {
                    // The dialog is dismissed before the status check, so it also goes away when
                    // the query fails.
                    if (dialog != null) {
                        if (dialog.isShowing()) {
                            dialog.dismiss();
                        }
                    }
                    if (!result.getStatus().isSuccess()) {
                        showMessage("Problem while retrieving files");
                        progressBar.setVisibility(View.INVISIBLE);
                        return;
                    }
                    // Replaces the rows with the folder's files; the "no record" text is visible
                    // only when the count is zero.
                    mResultsAdapter.clear();
                    mResultsAdapter.append(result.getMetadataBuffer());
                    if(result.getMetadataBuffer().getCount() == 0){
                        norecord.setVisibility(View.VISIBLE);
                    }else{
                        norecord.setVisibility(View.INVISIBLE);
                    }
                    progressBar.setVisibility(View.INVISIBLE);
                    showMessage("Request Ok !");
                }
            };

    /**
     * Click handler for a view that takes this method as its handler; it just closes the activity.
     */
    public void onClickTornaIndietro(View v) {
        finish();
    }


    /**
     * Se non viene trovato il file utente o si ha problemi con l'account proporre di nuovo il dialog per scegliere l'account google se esiste.
     * **/
    private void dialog_get_google_account()
    {
        // The dialog cannot be cancelled, so one of the two buttons must close it. Both buttons
        // set alert to null so onResume will not show it again; OK also clears the default Google
        // account and reconnects.
        dialog_allertv7 = new android.support.v7.app.AlertDialog.Builder(this);
        LayoutInflater inflater = getLayoutInflater();
        dialog_allertv7.setView(inflater.inflate(R.layout.dialog_info_error_drive, null));
        dialog_allertv7.setTitle(getString(R.string.error));
        dialog_allertv7.setMessage(getString(R.string.error_backup));
        dialog_allertv7.setIcon(R.drawable.ic_security_scudo_black_48dp);
        dialog_allertv7.setCancelable(false);
        dialog_allertv7.setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                if (alert != null && alert.isShowing()) {
                    alert.dismiss();
                    alert = null;
                }
            }

        });
        dialog_allertv7.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                try {
                    mGoogleApiClient.clearDefaultAccountAndReconnect();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (alert != null && alert.isShowing()) {
                    alert.dismiss();
                    alert = null;
                }
            }
        });
        alert = dialog_allertv7.create();
        alert.show();
    }

    public void openPopupMenu(View v, final int position) {
        // The popup is anchored to the row's rbutton1 view rather than to the whole row.
        ListImageView b1 = (ListImageView) v.findViewById(R.id.rbutton1);
        PopupMenu popup = new PopupMenu(this, b1);
        MenuInflater inflater2 = popup.getMenuInflater();
        inflater2.inflate(R.menu.menu_riga_googledrive_import, popup.getMenu());
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {

                    case R.id.action_import:
                        // Kept in the field so onPause and onResume can hide and reshow it while
                        // the import runs.
                        dialog1 = new ProgressDialog(context1);
                        ripristinaNoteDaBackupSuGdrive(position, dialog1);
                        break;
                    case R.id.action_elimina_backup:
                        // The file is trashed only after the user confirms; choosing no does
                        // nothing.
                        new MyDialog(context1, null, context1.getString(R.string.dialog_elimina_nota_dalla_lista_note), context1.getString(R.string.yes), context1.getString(R.string.no)){
                            @Override
                            public void positiveButton() {
                                eliminaFileBackupsugdrive(position);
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


    /**
     * legge il file selezionato riga per riga, decifra ogni riga, la converte in oggetto nota e importa le note nel database.
     */
    private final class RetrieveDriveFileContentsAsyncTask extends
            ApiClientAsyncTask<DriveId, Boolean, String> {
        /**
         * Takes a DriveId and returns a status string. The key and helpers are built in the
         * constructor, on the thread that creates the task.
         */
        ProgressDialog dialog;
        String chiave = "";
        ArrayList<nota> tuttelenote = new ArrayList<>();
        MyCrypto mycrypto;
        exportImportTableDatabase exportimportclass;

        public RetrieveDriveFileContentsAsyncTask(Context context, ProgressDialog dialog1) {
            super(context);
            // The decryption key is the account string returned by MenageAccount with "a"
            // appended; every line of the file is decrypted with this key.
            chiave = new MenageAccount(context).getAccount() + "a";
            mycrypto = new MyCrypto(chiave);
            exportimportclass = new exportImportTableDatabase(context);
            dialog = dialog1;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            String messaggio = context1.getString(R.string.automatic_recovery_in_progress);
            dialog.setMessage(messaggio);
            dialog.setCancelable(false);
            dialog.show();
        }

        @Override
        protected String doInBackgroundConnected(DriveId... params) {
            String contents = null;
            boolean is_in_error = false;
            DriveFile file = Drive.DriveApi.getFile(getGoogleApiClient(), params[0]);
            DriveApi.DriveContentsResult driveContentsResult =
                    file.open(getGoogleApiClient(), DriveFile.MODE_READ_ONLY, null).await();
            if (!driveContentsResult.getStatus().isSuccess()) {
                return null;
            }
            DriveContents driveContents = driveContentsResult.getDriveContents();
            BufferedReader reader = new BufferedReader(
                    new InputStreamReader(driveContents.getInputStream()));
            String line;
            try {
                while ((line = reader.readLine()) != null) {

                    String decriptato = mycrypto.dencrypt_String(line);
                    Log.d("TESTING decriptato vuoto o no " + decriptato);
                    nota n = exportimportclass.parseLinetonota(decriptato);

                    // A null id marks a line that did not parse into a usable note; the line is
                    // skipped and the rest are still collected.
                    if (n.getId_notalong() == null) {
                        is_in_error = true;
                        Log.d("nota  id " + n.getId_nota());
                    } else {
                        tuttelenote.add(n);
                    }
                }
                contents = exportimportclass.inportaindb(tuttelenote);

                if (is_in_error) {
                    contents = "error";
                }


            } catch (IOException e) {
                Log.d("IOException while reading from the stream" + e);

            }
            // Releases the opened contents without committing; this runs after a normal read and
            // after an IOException alike.
            driveContents.discard(getGoogleApiClient());
            return contents;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            if (dialog1 != null) {
                if (dialog1.isShowing()) {
                    dialog1.dismiss();
                }
                dialog1 = null;
            }

            if (result == null) {
                showMessage("Error while reading from the file");
                return;
            } else {
                showMessage(result);

                if (result.equals("error")) {
                    Log.d("sono qui " + result);
                    dialog_get_google_account();
                }

                send_Refresh_command_to_listnote_fragment();
            }

        }


    }

    public void send_Refresh_command_to_listnote_fragment() {
        Log.d("send_Refresh_command_to_listnote_fragment da Googledrive_import");
        // Sent through LocalBroadcastManager, so only receivers in this app process registered for
        // this action get the "refresh" command and position 0.
        Intent intent1 = new Intent("com.talvovik.broadcast_list_note");
        intent1.putExtra("comandi", "refresh");
        intent1.putExtra("position_on_list_note_fragment", 0);
        LocalBroadcastManager.getInstance(context1).sendBroadcast(intent1);
    }


}
