package com.talvovik.secretdiary.free;

import android.app.Activity;
import android.app.ProgressDialog;
import android.app.WallpaperManager;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.talvovik.exportdatabase.exportImportTableDatabase;
import com.talvovik.grafica.MainActivity_new;
import com.google.ads.AdRequest;
import com.google.ads.AdView;

public class Configurazione extends Activity{

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// setContentView must run before the helpers below, since each of them looks up views from
		// this layout.
		setContentView(R.layout.configurazione);
		
		//Inserting admob advert
		insertAdmob();
				
		// The order matters: costruisciLogin fills the fields that update() later reads back.
		settasfondo();
		costruisciBottoni();
		costruisciLogin();
		
	}

	@Override
	public void onResume()
	{
		super.onResume();
	}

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
				exportImportTableDatabase exportData=new exportImportTableDatabase(null, Configurazione.this);
				exportData.exportData_manuale();
			}
		});
		Button bottoneImportaBackup = (Button) findViewById(R.id.ConfigurazioneBottoneImporta);
		bottoneImportaBackup.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				final ProgressDialog dialog = new ProgressDialog(Configurazione.this);
				exportImportTableDatabase importData=new exportImportTableDatabase(new Handler() {
					public void handleMessage(Message msg) { dialog.dismiss(); }
				}, Configurazione.this);
				importData.importData(false, dialog);
			}
		});
	}


	private void update() {
		// Only the length of the access code is checked, and it is not trimmed: any text of 4 or
		// more characters is accepted. The PIN is trimmed, so a PIN of spaces only counts as
		// empty.
		EditText numeroAccessoInput = (EditText)findViewById(R.id.configurazione_valore2);
		EditText pinInput = (EditText)findViewById(R.id.configurazione_valore4);
		String numeroAccessotemp=numeroAccessoInput.getText().toString();
		String pintemp=pinInput.getText().toString().trim();
		database db=new database(getBaseContext());
		db.open();
		Cursor c=db.getLogin();
		// Only the first login row is read and updated, so at least one row must exist.
		c.moveToFirst();
		Long idLogin=c.getLong(0);
		if(numeroAccessotemp.length()<4)
			Toast.makeText(this,getString(R.string.toast_inserire_un_codice_4_numeri), Toast.LENGTH_LONG).show();
		else{
			if(pintemp.length()==0){
				Toast.makeText(this,getString(R.string.toast_il_pin_non_puo_essere_vuoto), Toast.LENGTH_LONG).show();	
			}else{
				db.updateLogin(idLogin,numeroAccessotemp,pintemp);
				Toast.makeText(this,getString(R.string.toast_login_aggiornato_con_successo), Toast.LENGTH_LONG).show();
			}
		}
		c.close();
		db.close();
	}

	private void costruisciLogin() {
		// Fills the fields from the stored login. Columns 0, 1 and 2 are taken as id, access code
		// and PIN.
		EditText numeroAccesso = (EditText)findViewById(R.id.configurazione_valore2);
		EditText pin = (EditText)findViewById(R.id.configurazione_valore4);
		database db=new database(getBaseContext());
		db.open();
		Cursor c=db.getLogin();
		c.moveToFirst();
		Long idLogin=c.getLong(0);
		String numeroAccessotemp=c.getString(1);
		String pintemp=c.getString(2);
		c.close();
		db.close();
		numeroAccesso.setText(numeroAccessotemp);
		pin.setText(pintemp);
	}

	//Set application background
	private void settasfondo(){
		// The screen background is the device's current wallpaper.
		WallpaperManager wallpaperManager = WallpaperManager.getInstance(this);
		Drawable wallpaperDrawable = wallpaperManager.getFastDrawable();
		RelativeLayout rLayout = (RelativeLayout) findViewById(R.id.relativelayout_configurazione);
		rLayout.setBackgroundDrawable(wallpaperDrawable);
	}
}
