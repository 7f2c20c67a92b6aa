/*
 * Wraps the private "hide" SharedPreferences file to store app flags and arbitrary int or string
 * values, writing each change with a synchronous commit. Flags are strings, with the default
 * "not_used" marking a key never written. The purchase flag is stored encrypted by a MyCrypto
 * instance built once in the constructor from the account string plus a fixed suffix, and is
 * decrypted on load. The launcher-icon setters record the chosen state before asking DialToEnter
 * to hide or show the icon.
 */
package apps.util;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import com.talvovik.home.DialToEnter;

public class sharedPreference_custom {
	
	Context context1;
	MyCrypto mycrypto;
	public sharedPreference_custom(Context context) {
		this.context1 = context;
		String chiave = new MenageAccount(context1).getAccount() + "a";
		mycrypto = new MyCrypto(chiave);
	}
	

	
	public boolean isIconaLauncher_invisible(){
		String stealth = context1.getSharedPreferences("hide", Context.MODE_PRIVATE).getString("stealth", "not_used");
		Log.d("stealth "+stealth);
		// An unset flag counts as invisible too; only a stored value other than "ok" gives false.
		if(stealth.equals("not_used") || stealth.equals("ok")){
			return true;
		}
		return false;
	}
	public void setIcon_launcher_invisible(Activity activity){
		SharedPreferences spe = context1.getSharedPreferences("hide", Context.MODE_PRIVATE);
		Editor editor = spe.edit();
		editor.putString("stealth", "ok");
		editor.commit();
		Log.d("stealth Active: ok");
		// The flag is committed before the icon change, so it is stored even if the call to
		// DialToEnter fails.
		DialToEnter.hideIcon(activity);
	}
	public void setIcon_Launcher_visible(Activity activity){
		SharedPreferences spe = context1.getSharedPreferences("hide", Context.MODE_PRIVATE);
		Editor editor = spe.edit();
		editor.putString("stealth", "no");
		editor.commit();
		Log.d("stealth Active: no");
		DialToEnter.showIcon(activity);
	}
	
	public int loadDataint(String key) {
		// Returns -1 for a missing key, which callers cannot tell apart from a stored -1.
		int pro = context1.getSharedPreferences("hide", Context.MODE_PRIVATE).getInt(key, -1);

		Log.d("Loaded data: " + key+" = " + String.valueOf( pro));
		return pro;
	}

	public void saveData(String key, int value) {
		SharedPreferences spe = context1.getSharedPreferences("hide", Context.MODE_PRIVATE);
		Editor editor = spe.edit();
		editor.putInt(key, value);
		editor.commit();
		Log.d("Saved data: " + key + " = " + String.valueOf(value));
	}
	
	public void saveData(String key, String value) {
		SharedPreferences spe = context1.getSharedPreferences("hide", Context.MODE_PRIVATE);
		Editor editor = spe.edit();
		editor.putString(key, value);
		editor.commit();
		Log.d("Saved data: " + key + " = " + String.valueOf(value));
	}
	public String loadDataString(String key) {
		String pro = context1.getSharedPreferences("hide", Context.MODE_PRIVATE).getString(key,"not_used");

		Log.d("Loaded data: " + key+" = " +  pro);
		return pro;
	}
	
	
	public boolean isFirstRunning(){
		String firstrun = context1.getSharedPreferences("hide", Context.MODE_PRIVATE).getString("first_run","not_used");
		// Any stored value at all, not only "ok", ends the first-run state.
		if(firstrun.equals("not_used")){
			return true;
		}
		return false;
	}
	
	public void setFirstRun(){
		SharedPreferences spe = context1.getSharedPreferences("hide", Context.MODE_PRIVATE);
		Editor editor = spe.edit();
		editor.putString("first_run", "ok");
		editor.commit();	
		Log.d("first_run : " + "ok");
	}
	
	//salvo o carico nella pro versione comprata
	
	public String loadDataProVersionPurchased() {
		String pro = context1.getSharedPreferences("hide", Context.MODE_PRIVATE).getString("hidefiles","not_used");
		
		// The default is returned as plain text; only a value actually stored is passed through
		// decryption.
		if(pro.equals("not_used")){
			Log.d("Loaded DataItempurchased: " + "hidefiles"+" = " + pro);
		}else{
			Log.d("Loaded DataItempurchased: " + "hidefiles"+" = " +mycrypto.dencrypt_String( pro));
			pro = mycrypto.dencrypt_String(pro);
		}
		
		
		return pro;
	}

	public void saveDataProVersionPurchased(String value) {
		SharedPreferences spe = context1.getSharedPreferences("hide", Context.MODE_PRIVATE);
		Editor editor = spe.edit();
		// Only the encrypted form is written, so reading it back needs a MyCrypto built from the
		// same account string.
		editor.putString("hidefiles", mycrypto.encrypt_String(value));
		editor.commit();	
		Log.d("saveDataItempurchased : " + "hidefiles"+" = " + value);
	}
	
	
	public boolean isProVersion(){
		boolean ispro=false;
		String temp =loadDataProVersionPurchased();
		// Only a decrypted value of "ok" yields true; "no", "not_used" and any other value all
		// leave false.
		if(temp.equals("ok")){
			ispro=true;
		}else if(temp.equals("no")){
			ispro=false;
		}else if(temp.equals("not_used")){
			ispro=false;
		}
		
		return ispro;
	}
	
	
	

}
