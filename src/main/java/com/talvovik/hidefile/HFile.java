/*
 * Runs the hide-file home screen. On creation it checks whether the terms of service were accepted
 * and asks for them if not. It wires the buttons that open the hiding and viewing screens, and it
 * uses the device wallpaper as the background. Each onStart runs checkProVersion, which after a
 * short wait hides the buy button and ad for pro users, or shows the button and loads an ad for
 * the free version.
 */
package com.talvovik.hidefile;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.talvovik.secretdiary.free.R;
import com.talvovik.util.CheckProVersionHfile;
import com.talvovik.util.dialogBuyProVersionHfile;
import com.google.ads.AdRequest;
import com.google.ads.AdView;

public class HFile extends Activity {
	private Context context1;
	private AdView adView1;
	private ImageView imageProVersion;
	private boolean versionepro;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.hidefile_hfile);
		context1 = this;
		DialogAlertAccettazioneTermini();
		settabottoneBuyProVersion();  		
		settabottoni();
		settasfondo();
	}

	@Override
	protected void onResume() {
		super.onResume();



	 

	}

	@Override
	protected void onStart() {
		super.onStart();

		// Runs on every start so the buy button and ad follow the current purchase state.
		ControlloVisibilitaBottoneBuyProVersion();
	}	
	private void ControlloVisibilitaBottoneBuyProVersion() {
	    new checkProVersion(context1).execute();
		
	}
	private void  settabottoneBuyProVersion() {
		imageProVersion = (ImageView) findViewById(R.id.hfile_immagine_buy_pro_version);
		imageProVersion.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View argo) {
			new dialogBuyProVersionHfile(context1).opendialogBuy();
			}
		});	
	}

	private void settabottoni() {
		adView1 =  (AdView)findViewById(R.id.hfile_hfile_AdView);

		ImageView nascondifileicona = (ImageView) findViewById(R.id.hfile_bottonenascondiicona);
		
		nascondifileicona.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View argo) {
				avviaActivity(Hidefilemain.class);
			} 
			 
		});



		
	
		
		ImageView nascondifilebottone = (ImageView) findViewById(R.id.hfile_bottonenascondi);

		nascondifilebottone.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View argo) {
				avviaActivity(Hidefilemain.class);
			} 
			
		});		
		
		
		
		
		
		ImageView visualizzafilebottone = (ImageView) findViewById(R.id.hfile_bottonevisualizza);

		visualizzafilebottone.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View argo) {
				avviaActivity(showfilemain.class);
			} 
			
		});	
		
		
		ImageView visualizzafileicona = (ImageView) findViewById(R.id.hfile_bottonevisualizzaicona);

		visualizzafileicona.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View argo) {
				avviaActivity(showfilemain.class);
			} 
			
		});			
		
		
		
	}
	
    /**
     * Opens the given activity with an explicit intent whose action is the class name.
     * FLAG_ACTIVITY_NEW_TASK starts it in a new task, and FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS keeps
     * that task out of the recent-apps list.
     */
    private void avviaActivity(Class act){
        Intent  startActivity = new Intent();
        startActivity.setClass(context1,act);
        startActivity.setAction(act.getName());
        // Replaces any flags already on the intent with exactly these two.
        startActivity.setFlags( Intent.FLAG_ACTIVITY_NEW_TASK |   Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        context1.startActivity(startActivity);
    }

    private void settasfondo() {
 		WallpaperManager wallpaperManager
		= WallpaperManager.getInstance(this);
		// The wallpaper drawable becomes the layout background.
		Drawable wallpaperDrawable1 = wallpaperManager.getFastDrawable();
		RelativeLayout rLayout = (RelativeLayout)findViewById(R.id.relativelayout_hfile);
		rLayout.setBackgroundDrawable(wallpaperDrawable1);	
	}


	/**
	 * Does nothing but wait in the background; the purchase check and view changes run in
	 * onPostExecute, on the UI thread, because they touch this activity's views.
	 */
	public class checkProVersion extends AsyncTask<Void, Void,Boolean> {

		private Context context1;
		private boolean prover;
		
		public checkProVersion(Context context) {
					context1 = context;
		    }
		 
		    @Override
		    protected void onPreExecute() {
  	
		    }
		 
		 
		    @Override
		    protected Boolean doInBackground(Void... params) {
		    	
		    	// Busy-waits about one second before onPostExecute runs.
		    	long futureTime = System.currentTimeMillis() + 1000;
		    	while (System.currentTimeMillis() < futureTime) { }
		        
		        return false;
		    }
		 
		 
		    @Override
		    protected void onPostExecute(Boolean success) {
		
		        CheckProVersionHfile checkProVersionHfile = new CheckProVersionHfile(context1);
				checkProVersionHfile.doInitializeOwnedItems();
				prover = checkProVersionHfile.GetVersionepro();

				// Pro hides both the buy button and the ad view; otherwise the button is shown and
				// an ad request is loaded into the ad view.
				if(prover){
					imageProVersion.setVisibility(View.GONE);
					adView1.setVisibility(View.GONE);
				  
					}else{
					imageProVersion.setVisibility(View.VISIBLE);
					insertAdmob();
				 
					}		        

		    }
		    
	}
	
	private void insertAdmob() {
		AdView adView = (AdView) findViewById(R.id.hfile_hfile_AdView);
		AdRequest request= new AdRequest();
		adView.loadAd(request);
	}
	

	
	/**
	 * Reads the first row of the service-control table. A stored "0" means the terms are not
	 * accepted, so a dialog that cannot be dismissed is shown. "yes" writes "1" to that same row
	 * so the dialog does not return. "No" closes this screen.
	 */
	private void DialogAlertAccettazioneTermini( ){
		boolean terminiLetti=true;
	    hidefile_database db = new hidefile_database(this);
	    db.open();
	    String terminiaccettati;
	    long rowId;
		Cursor c = db.getControlloServizio();
		c.moveToNext();
		terminiaccettati=c.getString(c.getColumnIndex("terminidiservizio"));
	 	// The row id is kept so the "yes" handler updates the same row that was read.
	 	rowId=c.getLong(c.getColumnIndex("_id"));
	 	c.close();
	 	db.close();
	 	
		if(terminiaccettati.equals("0")){
	    	terminiLetti=false;
	    }else{
	    	terminiLetti=true;
	    }		
	 	
		if(!terminiLetti){	
	        AlertDialog.Builder builder = new AlertDialog.Builder(this);
	        // Not cancelable, so the back key cannot close the dialog without an answer.
	        builder.setMessage(getString(R.string.accettazioneterminihfile) )
	               .setCancelable(false)
	               .setPositiveButton("yes", new DialogInterface.OnClickListener() {
	                   public void onClick(DialogInterface dialog, int id) {
	                	   
	               		   hidefile_database db = new hidefile_database(HFile.this);
	               		   db.open();
	                 	   
	               		   db.updateControlloServizio(rowId, "1");

	               		   db.close();
	                   }
	               })
	               .setNegativeButton("No", new DialogInterface.OnClickListener() {
	                   public void onClick(DialogInterface dialog, int id) {
	                        dialog.cancel();
	                        HFile.this.finish();
	                   }
	               });
	        AlertDialog alert = builder.create();
	        alert.show();
		}
	}	


}
