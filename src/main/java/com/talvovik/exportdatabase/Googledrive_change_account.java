/*
 * Asks the user whether to change the Google Drive account. On yes, it clears the default account
 * on the base activity's API client, which starts a fresh connection. onCreate builds and shows a
 * non-cancelable yes/no dialog. The dialog lives in static fields, so onPause can dismiss it and
 * onResume can show it again. Choosing no closes the screen, and a RESULT_OK result for
 * REQUEST_CODE_RESOLUTION shows a confirmation toast and closes it too.
 */
package com.talvovik.exportdatabase;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import apps.util.Toaster;

import com.talvovik.secretdiary.free.R;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.drive.DriveId;

public class Googledrive_change_account extends GdriveBaseActivity{
	

	Context context1;
	ProgressBar progressBar;
	ProgressDialog dialog;
	private DriveId mFolderDriveId; 
	private Toaster toaster; 
	/**
	 * These fields are static, so all instances share them and they outlive a single activity
	 * instance; onCreate clears them only on a fresh start.
	 */
	static ProgressDialog dialog1;
	static AlertDialog alert;
	static AlertDialog.Builder dialog_allertv7;
	TextView norecord;
	
	@SuppressLint("NewApi") @Override
	protected void onCreate(Bundle b) {
	    super.onCreate(b);
		setContentView(R.layout.activity_listfiles);
		

		// setStatusBarColor exists only from Lollipop (API 21) on, so the status bar is tinted
		// only there.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				
			     Window window = getWindow();
			     window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			     window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			     window.setStatusBarColor(getResources().getColor(R.color.colorPrimaryDark));
		}
		
		toaster=new Toaster(this);
		context1=this;
		
		progressBar=(ProgressBar)findViewById(R.id.progressBar);
		norecord=(TextView)findViewById(R.id.no_record_found);
		
		
		// A null bundle means a fresh start, so dialog references left by an earlier instance are
		// dropped; on recreation they are kept until the call below replaces them.
		if(b==null)
		{
			dialog_allertv7=null;
			alert=null;
		}
		
		
		 dialog_get_google_account();
	}
	
	
	@Override
	protected void onResume()
	{
		super.onResume();    
		
		// Shows the dialogs again that onPause hid, so the question survives the screen going to
		// the background.
		if(dialog1!=null)
			dialog1.show();
		
		if(alert!=null)
			alert.show();
		
		
		
	  }
	
	@Override
	protected void onPause()
	{
		super.onPause();    
		
		// Hides the dialogs while paused but keeps the references, so onResume can show them
		// again.
		if(dialog1!=null)
			if(dialog1.isShowing())
				dialog1.dismiss();
		
		if(alert!=null)
			if(alert.isShowing())
				alert.dismiss();
		
		
	  }
	
	
	
	@Override
	protected void onStop() {
	   super.onStop();
	}

	
	private void dialog_get_google_account()
	{
		dialog_allertv7 = new AlertDialog.Builder(this);	 
		dialog_allertv7.setTitle(getString(R.string.google_drive_account));
		dialog_allertv7.setMessage(getString(R.string.change_drive_account));
		dialog_allertv7.setIcon(R.drawable.ic_account_circle_white_48dp);
		// Not cancelable, so back presses and outside touches do nothing; only the two buttons
		// close it.
		dialog_allertv7.setCancelable(false);
		 
		dialog_allertv7.setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int which) {
			
				
			  // Nulling alert stops onResume from showing the dialog again before finish
			  // completes.
			  if(alert!=null)
			  {
				  if(alert.isShowing())
				  {
					  alert.dismiss();
					  alert=null;
				  }
			  }
			  
			  finish();
			  
				  
				 }
		});

		dialog_allertv7.setPositiveButton(
				getString(R.string.yes),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,	int id) {
						
						 try {
							 
							    // Clears the account the client uses and reconnects; the outcome
							    // arrives in onConnected or onConnectionFailed. Exceptions are
							    // only printed, and the dialog still closes.
							    mGoogleApiClient.clearDefaultAccountAndReconnect();	 
                         
					        } 
					        catch (Exception e) 
					        {														
								 e.printStackTrace();
							}	
						 
						 
						  // Nulling alert keeps onResume from showing the dialog again while the
						  // reconnect is pending.
						  if(alert!=null)
						  {
							  if(alert.isShowing())
							  {
								  alert.dismiss();
								  alert=null;
							  }
						  }
					}
				});

		 alert= dialog_allertv7.create();
		 alert.show();
		
		
	}
	
	
	
	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
	    // Only a RESULT_OK result for REQUEST_CODE_RESOLUTION ends the screen; any other code or
	    // result leaves it open.
	    if (requestCode == REQUEST_CODE_RESOLUTION) {
	        if (resultCode == RESULT_OK) {

	        	toaster.popToast(getString(R.string.ok));
	        	finish();
	        	
	        }
	    }
	}
	
	
	public void onClickTornaIndietro(View v)
	{
		finish();
	}
	
	
	@Override
	public void onConnected(Bundle connectionHint) {
		super.onConnected(connectionHint);
		
		 if(dialog!=null)
		      dialog.show();
		
	}
	
	
	@Override
	public void onConnectionFailed(ConnectionResult result) {
	    // Called whenever the API client fails to connect.
		   super.onConnectionFailed(result);
		   
		    if(dialog!=null)
		      dialog.show();
		      
	}


}
