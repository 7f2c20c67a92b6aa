package utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;

import apps.util.Log;
import apps.util.MenageAccount;
import apps.util.MyCrypto;
import apps.util.Toaster;

import com.talvovik.home.DialToEnter;

import java.io.File;

/**
 * Base activity that owns a Navigator, a Toaster and a MyCrypto, and keeps every flag in the
 * private "hide" preferences file.
 */
public abstract class Base_zensaBex extends Activity {

	// variabili
	private Navigator navigator;
	private Toaster toaster;

	public MyCrypto mycrypto;
	private String pathFile = Environment.getExternalStorageDirectory() + "/.systems/";
	public String chiave = "";

	private static final String DATABASE_NAME_HIDE_FILES = "file";


	// -----------------------------------------------------------------------------------------------
	// create activity
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		navigator = new Navigator(this);
		toaster = new Toaster(this);

		MenageAccount account = new MenageAccount(this);
		// The crypto key is the account value plus "a". The pro flag is encrypted with it, so a
		// different account gives a different key for reading a flag saved earlier.
		chiave=account.getAccount()+"a";
		mycrypto= new MyCrypto(chiave);
		Log.d("on create Base_zensaBex");
	}

	// -----------------------------------------------------------------------------------------------
	// save data .: private app is not my own business
	protected void saveData(String key, int value) {
		SharedPreferences spe = getSharedPreferences(
				"hide", MODE_PRIVATE);
		SharedPreferences.Editor editor = spe.edit();
		editor.putInt(key, value);
		// commit() writes to storage before returning, so the value is on disk by the time the log
		// line runs.
		editor.commit();

		Log.d("Saved data: " + key + " = " + value);
	}

	// -----------------------------------------------------------------------------------------------
	// load data .: private app is not my own business
	protected int loadDataint(String key) {
		SharedPreferences prefs = getSharedPreferences(
				"hide", MODE_PRIVATE);
		// Returns -1 when the key has never been saved.
		int pro = prefs.getInt(key, -1);

		Log.d("Loaded data: " + key + " = " + pro);

		return pro;
	}

	// -----------------------------------------------------------------------------------------------
	// save data .: private app is not my own business
	protected void saveData(String key, String value) {
		SharedPreferences spe = getSharedPreferences(
				"hide", MODE_PRIVATE);
		SharedPreferences.Editor editor = spe.edit();
		editor.putString(key, value);
		editor.commit();

		Log.d("Saved data: " + key + " = " + value);
	}

	// -----------------------------------------------------------------------------------------------
	// load data .: private app is not my own business
	protected String loadDataString(String key) {
		SharedPreferences prefs = getSharedPreferences(
				"hide", MODE_PRIVATE);
		// Returns "not_used" when the key has never been saved.
		String pro = prefs.getString(key, "not_used");

		Log.d("Loaded data: " + key + " = " + pro);
		return pro;
	}
	
	
	// -----------------------------------------------------------------------------------------------
	// save data : save pro version purchased
	protected void saveDataProVersionPurchased(String value) {
		SharedPreferences spe = getSharedPreferences(
				"hide", MODE_PRIVATE);
		SharedPreferences.Editor editor = spe.edit();
		// Only this value in the file is encrypted; every other key is stored as plain text.
		editor.putString("hidefiles", mycrypto.encrypt_String(value));
		editor.commit();

		Log.d("saveDataItempurchased : hidefiles = " + value);
	}

	// -----------------------------------------------------------------------------------------------
	// load data .: load pro version purchased
	protected String loadDataProVersionPurchased() {
		SharedPreferences prefs = getSharedPreferences(
				"hide", MODE_PRIVATE);
		// A missing entry gives the plain default "not_used", which is returned without
		// decrypting. Any other stored value is decrypted, because saveDataProVersionPurchased
		// always writes it encrypted.
		String pro = prefs.getString("hidefiles", "not_used");
		
		if(pro.equals("not_used")){
		Log.d("Loaded DataItempurchased: hidefiles = " + pro);
		}else{
			Log.d("Loaded DataItempurchased: hidefiles = " + mycrypto.dencrypt_String(pro));
			pro = mycrypto.dencrypt_String(pro);
		}
		return pro;
	}

	// -----------------------------------------------------------------------------------------------
	// load data first run app
	protected boolean isFirstRunning() {
		boolean temp = false;
		SharedPreferences prefs = getSharedPreferences(
				"hide", MODE_PRIVATE);
		String pro = prefs.getString("first_run", "not_used");
		// Any stored value ends the first run. In this class only setFirstRun writes the key.
		if (pro.equals("not_used")) {
			temp = true;
		} else {
			temp = false;
		}
		return temp;
	}

	// -----------------------------------------------------------------------------------------------
	// set data first run app
	protected void setFirstRun() {
		SharedPreferences spe = getSharedPreferences(
				"hide", MODE_PRIVATE);
		SharedPreferences.Editor editor = spe.edit();
		editor.putString("first_run", "ok");
		editor.commit();

		Log.d("first_run : ok");
	}

	// -----------------------------------------------------------------------------------------------
	// return An instance of the Navigator.
	protected Navigator navigate() {
		return navigator;
	}

	// -----------------------------------------------------------------------------------------------
	// return toast burnt message
	protected void popBurntToast(String msg) {
		toaster.popBurntToast(msg);
	}

	// -----------------------------------------------------------------------------------------------
	// return toast message
	protected void popToast(String msg) {
		toaster.popToast(msg);
	}

	// -----------------------------------------------------------------------------------------------
	// on distroy activity
	@Override
	protected void onDestroy() {
		// Navigator and Toaster are released here, so navigate() returns null after destruction.
		super.onDestroy();

		// clear mybe memory leak
		navigator = null;
		toaster = null;
	}

	// -----------------------------------------------------------------------------------------------
	// delete database_hide_files from phone
	public void deleteDatabseHideFiles() {
		deleteDatabase(DATABASE_NAME_HIDE_FILES);
	}

	// -----------------------------------------------------------------------------------------------
	// verifica se database hideen files exist
	protected boolean databaseExist() {
		boolean temp = true;
		// Checks the path through the application context, the same database that
		// deleteDatabseHideFiles removes.
		File database = getApplicationContext().getDatabasePath(
				DATABASE_NAME_HIDE_FILES);

		if (false == database.exists()) {
			Log.d("Database Not Found");
			temp = false;
		} else {
			Log.d("Database Found");
			temp = true;
		}
		return temp;
	}

	// -----------------------------------------------------------------------------------------------
	// avvia l' activity indicata in un nuovo task escluso dai recenti
	protected void avviaActivity(Context context, Class act) {
		final Intent startActivity = new Intent();

		startActivity.setClass(context, act);
		// The action is the class name. NEW_TASK lets a non-Activity context start it, and
		// EXCLUDE_FROM_RECENTS keeps the task off the recents list.
		startActivity.setAction(act.getName());

		startActivity
				.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
		context.startActivity(startActivity);
	}

	// -----------------------------------------------------------------------------------------------
	// return if app is stealth or not
	// true | not_used .: app is stealth|first time
	// false .: app is not stealth app
	protected boolean isStealthActive() {
		SharedPreferences prefs = getSharedPreferences(
				"hide", MODE_PRIVATE);
		String stealth = prefs.getString("stealth", "not_used");

		Log.d("stealth " + stealth);

		// A missing key counts as active, so stealth is on until setStealth_Not_Active stores
		// "no".
		if (stealth.equals("not_used") || stealth.equals("ok"))
			return true;
		else
			return false;
	}

	// -----------------------------------------------------------------------------------------------
	// set if mode stealth is active
	protected void setStealth_Active() {
		// The flag is saved before the icon is hidden, so the stored state matches even if hiding
		// fails.
		SharedPreferences spe = getSharedPreferences(
				"hide", MODE_PRIVATE);
		SharedPreferences.Editor editor = spe.edit();
		editor.putString("stealth", "ok");
		editor.commit();

		Log.d("stealth Active: ok");
		
		// if stealth is setup and active .:
		// hide icon
		 DialToEnter.hideIcon(this);
		
	}

	// -----------------------------------------------------------------------------------------------
	// set mode stealth not active
	protected void setStealth_Not_Active() {
		SharedPreferences spe = getSharedPreferences(
				"hide", MODE_PRIVATE);
		SharedPreferences.Editor editor = spe.edit();
		editor.putString("stealth", "no");
		editor.commit();

		Log.d("stealth Active: no");
		
		// show icon back
		DialToEnter.showIcon(this);
	}

	// -----------------------------------------------------------------------------------------------
	// return true cioè la versione pro è stata acquistata oppure falso quindi
	// non è stata acquistata.
	protected boolean isProVersion() {
		boolean isPro = false;

		// load data
		String temp = loadDataProVersionPurchased();

		if (temp.equals("ok")) {
			isPro = true;

		} else if (temp.equals("no")) {
			isPro = false;

		} else if (temp.equals("not_used")) {
			isPro = false;

		} else {
			isPro = false;
		}
		return isPro;
	}

}
