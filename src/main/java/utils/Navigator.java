package utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.support.v7.app.AlertDialog;

import apps.util.Toaster;
import apps.util.Utils;
import apps.util.sharedPreference_custom;

import com.talvovik.exportdatabase.Googledrive_export;
import com.talvovik.exportdatabase.Googledrive_import;
import com.talvovik.grafica.Backup_recovery;
import com.talvovik.grafica.Destroy_mySelf;
import com.talvovik.grafica.MainActivity_new;
import com.talvovik.grafica.Privacy;
import com.talvovik.secretdiary.free.Configurazione;
import com.talvovik.secretdiary.free.R;

import zensabex.MainActivity;
import zensabex.PurchaseProVesionActivity;

/**
 * Starts the app's screens from one activity. REQUEST_ITEM_PURCHASE must match the check in
 * MainActivity.onActivityResult.
 */
public class Navigator {

	// costanti
	public static final int REQUEST_ITEM_PURCHASE = 2012;

	// activity di partenza
	protected final Activity activity;

	/**
	 * The builders and dialogs are kept as fields, so each new dialog replaces the reference to
	 * the previous one.
	 */
	AlertDialog.Builder dialog_allertv7; // classe per custruire dialog in
											// compatibility
	AlertDialog alert; // classe per mostrare il dialog in compatibilytity
	AlertDialog.Builder dialog_allertv7_delete; // classe per custruire dialog
												// in compatibility
	AlertDialog alert_delete; // classe per mostrare il dialog in compatibilytity
	Utils utils;
	sharedPreference_custom sharedPreference;

	// -----------------------------------------------------------------------------------------------
	// Public constructor for the Navigator class.
	public Navigator(Activity activity) {
		this.activity = activity;
		utils = new Utils(activity);
		sharedPreference = new sharedPreference_custom(activity);
	}

	// -----------------------------------------------------------------------------------------------
	// Navigate to PurchaseProVesionActivity compra item pro version
	public void toPurchaseProVesionActivity() {
		utils.avviaAnonymusAnalitics("PurchaseProVersion", activity);
		Intent intent = new Intent(activity, PurchaseProVesionActivity.class);
		// Started for a result so the outcome comes back to the calling activity under
		// REQUEST_ITEM_PURCHASE.
		activity.startActivityForResult(intent, REQUEST_ITEM_PURCHASE);
	}

	// -----------------------------------------------------------------------------------------------
	// Navigate to MainActivity_new
	public void toMainActivity_new() {
		Intent intent = new Intent(activity, MainActivity_new.class);
		
		// svuota il task prima di avviare l' activity
		 intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		activity.startActivity(intent);
	}

	// -----------------------------------------------------------------------------------------------
	// Navigate to MainActivity
	public void toMainActivity() {
		Intent intent = new Intent(activity, MainActivity.class);
		activity.startActivity(intent);
	}

	// -----------------------------------------------------------------------------------------------
	// Navigate to SettingActivity
	public void toSettingActivity() {
		Intent intent = new Intent(activity, Configurazione.class);
		activity.startActivity(intent);
	}

	// -----------------------------------------------------------------------------------------------
	// Navigate to Destroy_myself_activity
	public void toDestroy_myself_activity() {
		Intent intent = new Intent(activity, Destroy_mySelf.class);
		activity.startActivity(intent);
	}

	// -----------------------------------------------------------------------------------------------
	// Navigate toPrivacyActivity
	public void toPrivacyActivity() {
		Intent intent = new Intent(activity, Privacy.class);
		activity.startActivity(intent);
	}

	// -----------------------------------------------------------------------------------------------
	// Navigate toBackup_Recovery
	public void toBackup_Recovery() {
		Intent intent = new Intent(activity, Backup_recovery.class);
		activity.startActivity(intent);
	}

	// -----------------------------------------------------------------------------------------------
	// Navigate to toBackup_gdrive
	public void toBackup_gdrive() {
		// Users without pro get the unlock dialog and an analytics event. Pro users also need an
		// active connection before the export dialog opens.
		if (sharedPreference.isProVersion()) {
			ConnectivityManager connMgr = (ConnectivityManager) activity
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			// getActiveNetworkInfo returns null when no network is active, so null is checked
			// before isConnected().
			NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
			if (networkInfo != null && networkInfo.isConnected()) {

				dialog_info_only_text_note();

			} else {
				// With no connection, two burnt toasts are shown one after the other and export
				// does not start.
				Toaster toaster = new Toaster(activity);
				toaster.popBurntToast(activity
						.getString(R.string.device_not_connected));

				toaster.popBurntToast(activity
						.getString(R.string.connectionfailed));
			}
		} else {
			new Utils(activity).avviaAnonymusAnalitics(
					"toBackup_gdrive (unlock pro ver)", activity);
			utils.dialogUnlockProVersion(activity);
		}
	}

	// dialog
	private void dialog_info_only_text_note() {
		// setCancelable(false) keeps the dialog open on back or outside taps. Export starts only
		// from the positive button, and the analytics event is sent after the screen is started.
		// No closes the dialog without export.
		dialog_allertv7_delete = new AlertDialog.Builder(activity);
		dialog_allertv7_delete
				.setMessage(
						activity.getString(R.string.dialog_elimina_nota_dalla_lista_note))
				.setCancelable(false)
				.setNegativeButton(activity.getString(R.string.no), null)
				.setPositiveButton(activity.getString(R.string.yes),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int id) {
								Intent intent = new Intent(activity,
										Googledrive_export.class);
								activity.startActivity(intent);
								new Utils(activity).avviaAnonymusAnalitics(
										"toBackup_gdrive activity", activity);
							}
						});

		alert_delete = dialog_allertv7_delete.create();
		alert_delete.show();
	}

	// -----------------------------------------------------------------------------------------------
	// Navigate to toRecovery_gdrive
	public void toRecovery_gdrive() {

		if (sharedPreference.isProVersion()) {

			ConnectivityManager connMgr = (ConnectivityManager) activity
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
			// Unlike backup, recovery opens the import screen even when offline, after a single
			// toast.
			if (networkInfo != null && networkInfo.isConnected()) {
				new Utils(activity).avviaAnonymusAnalitics(
						"toRecovery_gdrive activity", activity);
				Intent intent = new Intent(activity, Googledrive_import.class);
				activity.startActivity(intent);

			} else {
				Toaster toaster = new Toaster(activity);
				toaster.popBurntToast(activity
						.getString(R.string.device_not_connected));

				Intent intent = new Intent(activity, Googledrive_import.class);
				activity.startActivity(intent);
			}

		} else {
			new Utils(activity).avviaAnonymusAnalitics(
					"toRecovery_gdrive (unlock pro ver)", activity);
			utils.dialogUnlockProVersion(activity);
		}

	}
	
	// -----------------------------------------------------------------------------------------------
	// Navigate to market
		// opens the app page in the market
		public void toTalvovikMarket_app_page(){
		// The market scheme is handled by an installed store app. startActivity throws
		// ActivityNotFoundException when none can handle it, and a toast says so.
		final String url = "market://details?id=com.talvovik.secretdiary.free";
		final Intent i = new Intent(Intent.ACTION_VIEW);
		i.setData(Uri.parse(url));
		try {
			activity.startActivity(i);
		} catch (ActivityNotFoundException e) {
			new Toaster(activity).popBurntToast(activity.getString(R.string.no_store_app));
		}
		}
		
		// -----------------------------------------------------------------------------------------------
		// Navigate to market
				// opens the market search for the publisher's apps
				public void toTalvovikMarketSearch(){
				// Opens a store search listing the publisher's apps rather than a single app page.
				final String url = "market://search?q=pub:ExamplePublisher";
				final Intent i = new Intent(Intent.ACTION_VIEW);
				i.setData(Uri.parse(url));
				try {
					activity.startActivity(i);
				} catch (ActivityNotFoundException e) {
					new Toaster(activity).popBurntToast(activity.getString(R.string.no_store_app));
				}
				}
	// -----------------------------------------------------------------------------------------------

}
