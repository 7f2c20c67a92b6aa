/*
 * Connects to Google Drive through the base activity and, once connected, searches for a folder
 * titled Talvovik. When the folder is found, its DriveId is stored. onCreate shows a progress bar
 * and prepares a progress dialog. onConnected shows the dialog and starts the title query, and
 * metadataCallback hides both indicators when the query returns. The outcome is only logged: in
 * both the found and not-found cases the callback returns without making any further Drive call.
 */
package com.talvovik.exportdatabase;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.TextView;

import apps.util.Log;
import apps.util.Toaster;

import com.talvovik.secretdiary.free.R;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.drive.Drive;
import com.google.android.gms.drive.DriveApi;
import com.google.android.gms.drive.DriveId;
import com.google.android.gms.drive.Metadata;
import com.google.android.gms.drive.query.Filters;
import com.google.android.gms.drive.query.Query;
import com.google.android.gms.drive.query.SearchableField;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Iterator;

public class Googledrive_Delete_Backup extends GdriveBaseActivity{
	
	/**
	 * Each result title is compared against this name, and the query filters on the same literal.
	 */
	private final String   nomecartellaBackup = "Talvovik";
	private File sd = Environment.getExternalStorageDirectory();
	/**
	 * Set only when the query finds a matching folder; otherwise it stays null.
	 */
	private DriveId mFolderDriveId;
	private String nomefile="backup_notes";
	private String nomefilebackup="androidreams";
	private SimpleDateFormat simple = new SimpleDateFormat("yyyyMMdd-HHmmss");
	Handler handler;
	Context context1;
	ProgressBar progressBar;
	private ProgressDialog dialog;
	private TextView norecord;
	
	@Override
	protected void onCreate(Bundle b) {
	    super.onCreate(b);
	    // Window features have to be requested before setContentView adds content, which is why
	    // this call comes first.
	    getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
		setContentView(R.layout.activity_listfiles);
		
		context1 = this;

		progressBar=(ProgressBar)findViewById(R.id.progressBar);
		progressBar.setVisibility(View.VISIBLE);

		// Created here but shown only in onConnected, so it appears once Drive is reachable.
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
		
	      dialog.show();
	      // Drive allows several items with the same title, so the query can return more than one
	      // match; the callback keeps the first exact one.
	      Query query = new Query.Builder()
	         .addFilter(Filters.eq(SearchableField.TITLE,"Talvovik"))
	         .build();
	      Drive.DriveApi.query(getGoogleApiClient(),query)
	                    .setResultCallback(metadataCallback);		
	}

	
	 private final ResultCallback<DriveApi.MetadataBufferResult> metadataCallback = new
	      ResultCallback<DriveApi.MetadataBufferResult>() {
	         @Override
	         public void onResult(DriveApi.MetadataBufferResult result) {
	            // On failure, the dialog and progress bar are hidden only if the dialog is still
	            // showing.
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
                   dialog.dismiss();
                   boolean trovataCartellabackup=false;
                   // The loop stops at the first item whose title equals the folder name, and
                   // later duplicates are ignored.
                   for (Iterator<Metadata> itr = result.getMetadataBuffer().iterator(); itr.hasNext();) {
                       Metadata element = itr.next();
                       if(element.getTitle().equals(nomecartellaBackup.trim()))
                       {
                       	mFolderDriveId = element.getDriveId();
                       	trovataCartellabackup=true;
                       	break;
                       }
                   }
                   // Releasing the buffer frees the query's resources. It happens before the
                   // branch so that both outcomes release it.
                   result.getMetadataBuffer().release();
                   if( trovataCartellabackup)
                   { 
                       	Log.d("folder esistente");
                       	
                       	return;
                       	
                   }else
                   {
                   	Log.d("folder non esistente");
                   	
                   	return;
                   }
	         }
	};

	
	
	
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
	 * Packs the text under "refresh" for MyHandler. The empty-string concatenation turns a null
	 * argument into the text "null".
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
		// Click handler that closes the screen without any further Drive call.
		finish();
	}

	
	
}
