/*
 * Backs up a local file to Google Drive as a new timestamped text file inside a folder titled
 * Talvovik. Once connected, a title query looks for the folder. If it is found, its DriveId is
 * kept; if not, the folder is created at the Drive root and callback stores the new id. Either
 * way, an empty DriveContents is then requested, and driveContentsCallback copies the local backup
 * into it on a worker thread and creates the file in the folder. fileCallback reports success and
 * closes the screen. The steps must run in this order, because each one needs the id or contents
 * produced by the step before it.
 */
package com.talvovik.exportdatabase;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import apps.util.App_Constant;
import apps.util.Log;
import apps.util.Toaster;

import com.talvovik.secretdiary.free.R;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.drive.Drive;
import com.google.android.gms.drive.DriveApi;
import com.google.android.gms.drive.DriveContents;
import com.google.android.gms.drive.DriveFolder;
import com.google.android.gms.drive.DriveId;
import com.google.android.gms.drive.Metadata;
import com.google.android.gms.drive.MetadataChangeSet;
import com.google.android.gms.drive.query.Filters;
import com.google.android.gms.drive.query.Query;
import com.google.android.gms.drive.query.SearchableField;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;

public class Googledrive_export extends GdriveBaseActivity{
	
	/**
	 * The same title is both searched for and created, so later backups land in the folder that
	 * already exists.
	 */
	private final String   nomecartellaBackup = "Talvovik";
	/**
	 * Set either from the query match or from the newly created folder; the worker reads it to
	 * pick the target folder.
	 */
	private DriveId mFolderDriveId;
	/**
	 * Prefix of each uploaded title; the timestamp suffix gives each backup its own name.
	 */
	private String nomefile="backup_notes";
	/**
	 * Timestamp for the title suffix: 15 digits with a dash between date and time, so the titles
	 * sort in time order.
	 */
	private SimpleDateFormat simple = new SimpleDateFormat("yyyyMMdd-HHmmss");
	/**
	 * Created in driveContentsCallback before the worker starts, which ties it to the callback's
	 * thread; messages posted from the worker are therefore handled there rather than on the
	 * worker.
	 */
	Handler handler;
	Context context1;
	ProgressBar progressBar;
	private ProgressDialog dialog;
	private TextView norecord;
	
	@Override
	protected void onCreate(Bundle b) {
	    super.onCreate(b);
		setContentView(R.layout.activity_listfiles);
		
		context1 = this;

		progressBar=(ProgressBar)findViewById(R.id.progressBar);
		progressBar.setVisibility(View.VISIBLE);

		dialog=new ProgressDialog(context1);
		norecord=(TextView)findViewById(R.id.no_record_found);
		norecord.setVisibility(View.GONE);
		
	}

	@Override
	protected void onStop() {
	   super.onStop();
	}

	@Override
	public void onConnected(Bundle connectionHint) {
		super.onConnected(connectionHint);
		
		
		 // Shown for the whole chain of Drive calls and dismissed by whichever step ends it.
		 if(dialog!=null)
		      dialog.show();
		
		
		  // Exceptions while building or sending the query are only printed, and the dialog then
		  // stays visible.
		  try {
	                          Query query = new Query.Builder()
	                                             .addFilter(Filters.eq(SearchableField.TITLE,"Talvovik"))
	                                             .build();
	                            Drive.DriveApi.query(getGoogleApiClient(),query)
	                                          .setResultCallback(metadataCallback);
	                           } 
	      catch (Exception e) {
	                               e.printStackTrace();
	                          }
		  
		  
	}

	
	 private final ResultCallback<DriveApi.MetadataBufferResult> metadataCallback = new
	      ResultCallback<DriveApi.MetadataBufferResult>() {
	         @Override
	         public void onResult(DriveApi.MetadataBufferResult result) {
	            // On failure, the indicators are hidden only if the dialog is still showing; the
	            // chain stops there.
	            if(!result.getStatus().isSuccess()) {
	               showMessage("Problem while retrieving results");
					if (dialog != null) {
						if (dialog.isShowing()) {
							dialog.dismiss();
	                        progressBar.setVisibility(View.INVISIBLE);
	                    }
	                }
	               return;
	            }
	            
				   Log.d("ResultCallback ");
                   
                   progressBar.setVisibility(View.INVISIBLE);
                   boolean trovataCartellabackup=false;
                   // The first exact title match wins, and later items with the same title are
                   // ignored.
                   for (Iterator<Metadata> itr = result.getMetadataBuffer().iterator(); itr.hasNext();) {
                       Metadata element = itr.next();
                       if(element.getTitle().equals(nomecartellaBackup.trim()))
                       {
                       	mFolderDriveId = element.getDriveId();
                       	trovataCartellabackup=true;
                       	break;
                       }
                   }
                   // Releases the query's resources before branching, so both outcomes release
                   // them.
                   result.getMetadataBuffer().release();
                   if( trovataCartellabackup)
                   { 
                       	Log.d("folder esistente");
                       	// The folder already exists, so the chain goes straight to requesting new
                       	// file contents.
                       	creaFileinCartellaBackupsuDrive();
                       	
                       	return;
                       	
                   }else
                   {
                   	Log.d("folder non esistente");
                   	// The folder is missing, so it is created first; callback resumes the chain
                   	// afterwards.
                   	creaCartellaBackupsuDrive();
                   	return;
                   }
	         }
	};
	
	
	

	/**
	 * Requests an empty DriveContents. The copy and the file creation happen in
	 * driveContentsCallback.
	 */
	private void creaFileinCartellaBackupsuDrive()
	{
		 Drive.DriveApi.newDriveContents(getGoogleApiClient())
		                           .setResultCallback(driveContentsCallback);
	}

	private void creaFile()
	{
	  Drive.DriveApi.newDriveContents(getGoogleApiClient())
	                  .setResultCallback(driveContentsCallback);
	}



	final private ResultCallback<DriveApi.DriveContentsResult> driveContentsCallback = new
    ResultCallback<DriveApi.DriveContentsResult>() {
       @Override
       public void onResult(final DriveApi.DriveContentsResult result) {
          // Without contents there is nothing to upload, so the dialog is hidden and the chain
          // ends.
          if(!result.getStatus().isSuccess()) {
              showMessage("Error while trying to create new file contents");
              
      			if(dialog!=null)
          	      if(dialog.isShowing())
          	      {
          	  		 dialog.dismiss();
          	         progressBar.setVisibility(View.INVISIBLE);
          	      }
              
              
              return;
          }else
          {
        	  // Declared final so the worker thread can use it.
        	  final DriveContents driveContents = result.getDriveContents();
              handler = new MyHandler();
              // The file is read and written off the callback thread, and messages from inside the
              // thread go through notifyMessage to the handler.
              new Thread() {
               @Override
               public void run() {
              
               // If the local backup is missing, the upload is skipped and a message is posted
               // instead.
               if(new File(App_Constant.getIstance().getPath_LocalBackup()).exists())        	   
              {
               
                  OutputStream outputStream = driveContents.getOutputStream();
               
                   // Uses the platform default charset. readLine strips line endings and each line
                   // is rewritten with '\n', so "\r\n" becomes '\n' and the output always ends
                   // with a newline; an empty file yields empty contents.
                   Writer writer = new OutputStreamWriter(outputStream);
                   try {
                         	BufferedReader input = null;
                         	File file = null;
                  
                         	file = new File(App_Constant.getIstance().getPath_LocalBackup());
                            input = new BufferedReader(new FileReader(file));
                            String line;
                   
                            while ((line = input.readLine()) != null) {
                       	          writer.write(line+'\n');
                         }
                   
                         input.close();
                         // Closing the writer flushes the buffered text into the contents before
                         // createFile commits them.
                         writer.close();
                       }catch (IOException ex) {
                            // copia non riuscita: su Drive non si crea un file troncato
                            if(dialog!=null)
                                if(dialog.isShowing())
                                    dialog.dismiss();
                            notifyMessage("Error while trying to create the file");
                            // The screen closes after the message is posted, and the copy is not
                            // retried.
                            finish();
                            return;
                        	}
                   
             // Targets the folder found by the query or created by callback earlier in the chain.
             DriveFolder folder = Drive.DriveApi.getFolder(getGoogleApiClient(), mFolderDriveId);
             
             // The title is nomefile, an underscore, then the 15-character timestamp, so each run
             // creates a new file instead of overwriting an older one; it is marked text/plain and
             // starred.
             MetadataChangeSet changeSet = new MetadataChangeSet.Builder()
                                        .setTitle( nomefile+"_"+simple.format(new Date()))
                                        .setMimeType("text/plain")
                                        .setStarred(true).build();
                   
                   // Commits the contents the worker just wrote; the result arrives in
                   // fileCallback.
                   folder.createFile(getGoogleApiClient(), changeSet,
                                     result.getDriveContents())
                         .setResultCallback(fileCallback);
              }else
              {
            	  
            	  if(dialog!=null)
                	      if(dialog.isShowing())
                	  		 dialog.dismiss();
            	  
            	  notifyMessage("no local backup found!");
            	  finish();
            	  
              }
               }
                  
                  
          }.start();
          }
       }
    };
    
    
    final private ResultCallback<DriveFolder.DriveFileResult> fileCallback = new
            ResultCallback<DriveFolder.DriveFileResult>() {
             @Override
             public void onResult(DriveFolder.DriveFileResult result) {
                // A failed create ends the chain with a message and no retry.
                if(!result.getStatus().isSuccess()) {
                    showMessage("Error while trying to create the file");
                    dialog.dismiss();
                    return;
                }
                
                if(dialog!=null)
        	      if(dialog.isShowing())
        	  		 dialog.dismiss();
                
                // Only reached after the file exists in the folder, so this message marks a
                // finished backup.
                showMessage("Backup Done !");
                
                finish();
                
             }
             
      };
      
      
      /**
       * Handles folder creation. On success, the new id is stored and the chain continues exactly
       * as if the query had found the folder.
       */
      final ResultCallback<DriveFolder.DriveFolderResult> callback = new
	           ResultCallback<DriveFolder.DriveFolderResult>() {
	              @Override
	              public void onResult(DriveFolder.DriveFolderResult result) {
	                 if(!result.getStatus().isSuccess()) {
	                     showMessage("Error while trying to create the folder");
	                     dialog.dismiss();
	                     return;
	                 }else
	                 {
	                 	mFolderDriveId =result.getDriveFolder().getDriveId();
						creaFileinCartellaBackupsuDrive();
	                 }
	              }
         };
         
         
         /**
          * Reached only when the query found no folder with that title; the folder gets only a
          * title and lives in the Drive root.
          */
         private void creaCartellaBackupsuDrive()
	      {
	          MetadataChangeSet changeSet = new MetadataChangeSet.Builder()
	                       .setTitle(nomecartellaBackup)
	                       .build();
	          Drive.DriveApi.getRootFolder(getGoogleApiClient())
	                    .createFolder(getGoogleApiClient(), changeSet)
	                    .setResultCallback(callback);
	      }
      
      
      
	
	private class MyHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			Bundle bundle = msg.getData();
			// Only messages carrying a "refresh" entry produce a toast; any other message is
			// ignored.
			if(bundle.containsKey("refresh"))
			{
			       Toaster  toast=new Toaster(context1);
				   toast.popBurntToast(bundle.getString("refresh"));  	
			}
		}
	};

	/**
	 * Called from the worker thread. It posts to handler, which driveContentsCallback creates
	 * before starting that thread. The empty-string concatenation turns a null argument into
	 * "null".
	 */
	private void notifyMessage(String str)
	{
		Message msg = handler.obtainMessage();
		Bundle b = new Bundle();
		b.putString("refresh","" +str);
		msg.setData(b);
		handler.sendMessage(msg);
	}

	public void onClickTornaIndietro(View v)
	{
		// Click handler that closes the screen; callbacks still pending may run after it.
		finish();
	}

	
	
}
