/*
 * Settings screen that lets the user change the access number and PIN, back up or restore the
 * diary data, and return to the main screen. onCreate inflates the layout, loads a banner ad,
 * paints the root layout with the current wallpaper, wires the four buttons and prefills the two
 * login fields from stored preferences. Every view lookup depends on setContentView having run
 * first. Saving goes through update, which checks both fields before writing them to the same
 * preference store that costruisciLogin reads from.
 */
package com.talvovik.secretdiary.free;

import android.app.Activity;
import android.app.ProgressDialog;
import android.app.WallpaperManager;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Toast;

import apps.util.sharedPreference_custom;

import com.talvovik.exportdatabase.exportImportTableDatabase;
import com.talvovik.grafica.MainActivity_new;
import com.google.ads.AdRequest;
import com.google.ads.AdView;

public class Configurazione extends Activity{

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.configurazione);
		
		//Inserting admob advert
		insertAdmob();
				
		settasfondo();
		costruisciBottoni();
		costruisciLogin();
		
	}

	@Override
	public void onResume()
	{
		super.onResume();
	}

	/**
	 * Sends an AdRequest with no extra parameters to the AdView declared in this screen's layout.
	 */
	private void insertAdmob() {
		// Lookup your AdView in the layout
		final AdView adView = (AdView) findViewById(R.id.admob_configurazione);

		// Initiate a generic request to load it with an ad
		AdRequest request = new AdRequest();
		adView.loadAd(request);
	}

	private void costruisciBottoni() {

		Button bottoneAggiorna = (Button) findViewById(R.id.ConfigurazioneBottoneAggiorna);
		bottoneAggiorna.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				update();
			}
		});
		Button bottoneTornaIndietro = (Button) findViewById(R.id.ConfigurazioneBottoneTornaIndietro);
		bottoneTornaIndietro.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				// This opens the main screen and finishes this screen, so Back does not come
				// back to the settings.
				Intent intent = new Intent();
				intent.setClass(Configurazione.this, MainActivity_new.class);
				startActivity(intent);
				Configurazione.this.finish();
			}
		});
		Button bottoneCreaBackup = (Button) findViewById(R.id.ConfigurazioneBottoneEsporta);
		bottoneCreaBackup.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				// Export is built with a null handler and no progress dialog, unlike the import
				// below, and uses this activity as its context.
				exportImportTableDatabase exportData=new exportImportTableDatabase(null, Configurazione.this);
				exportData.exportData_manuale();
			}
		});
		Button bottoneImportaBackup = (Button) findViewById(R.id.ConfigurazioneBottoneImporta);
		bottoneImportaBackup.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				final ProgressDialog dialog = new ProgressDialog(Configurazione.this);
				// The handler dismisses the dialog on any message, whatever it carries; the same
				// dialog is passed to importData together with false.
				exportImportTableDatabase importData=new exportImportTableDatabase(new Handler() {
					public void handleMessage(Message msg) { dialog.dismiss(); }
				}, Configurazione.this);
				importData.importData(false, dialog);
			}
		});
	}


	private void update() {
		EditText numeroAccessoInput = (EditText)findViewById(R.id.configurazione_valore2);
		EditText pinInput = (EditText)findViewById(R.id.configurazione_valore4);
		// The access number is not trimmed, so spaces count toward the four-character minimum: "12
		// 3" has length 4 and passes. The PIN is trimmed and is rejected only when it is blank.
		String numeroAccessotemp=numeroAccessoInput.getText().toString();
		String pintemp=pinInput.getText().toString().trim();
		// The access number and PIN are the "dialnumber" and "pin" values of the "hide"
		// preferences, the ones the PIN screen and CaptureCall check.
		sharedPreference_custom pref=new sharedPreference_custom(this);
		if(numeroAccessotemp.length()<4)
			Toast.makeText(this,getString(R.string.toast_inserire_un_codice_4_numeri), Toast.LENGTH_LONG).show();
		else{
			if(pintemp.length()==0){
				Toast.makeText(this,getString(R.string.toast_il_pin_non_puo_essere_vuoto), Toast.LENGTH_LONG).show();	
			}else{
				// Both values are written only after both checks pass, so invalid input leaves
				// both stored values unchanged.
				pref.saveData("dialnumber",numeroAccessotemp);
				pref.saveData("pin",pintemp);
				Toast.makeText(this,getString(R.string.toast_login_aggiornato_con_successo), Toast.LENGTH_LONG).show();
			}
		}
	}

	private void costruisciLogin() {
		// Fills the fields from the stored access number and PIN.
		EditText numeroAccesso = (EditText)findViewById(R.id.configurazione_valore2);
		EditText pin = (EditText)findViewById(R.id.configurazione_valore4);
		sharedPreference_custom pref=new sharedPreference_custom(this);
		String numeroAccessotemp=pref.loadDataString("dialnumber");
		String pintemp=pref.loadDataString("pin");
		numeroAccesso.setText(numeroAccessotemp);
		pin.setText(pintemp);
	}

	//Set application background
	private void settasfondo(){
		// getFastDrawable gives the system wallpaper as it is when the screen is created; onResume
		// does not refresh it.
		WallpaperManager wallpaperManager = WallpaperManager.getInstance(this);
		Drawable wallpaperDrawable = wallpaperManager.getFastDrawable();
		RelativeLayout rLayout = (RelativeLayout) findViewById(R.id.relativelayout_configurazione);
		rLayout.setBackgroundDrawable(wallpaperDrawable);
	}
}
