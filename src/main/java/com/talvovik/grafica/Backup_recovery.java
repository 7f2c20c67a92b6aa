/*
 * Screen for backing up and restoring notes, either locally or through Google Drive. Every button
 * runs the old-backup-path check and vibrates. The local buttons use exportImportTableDatabase
 * with this Activity's handler, while the Drive buttons open other screens. A Drive backup needs
 * the pro version and an active network, and shows an info dialog before opening the export
 * screen. The restore ProgressDialog and the info dialog are kept in fields, so onPause can hide
 * them and onResume can show them again, and MyHandler closes the restore dialog when the restore
 * reports completion.
 */
package com.talvovik.grafica;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import apps.util.Log;
import apps.util.Toaster;
import apps.util.Utils;
import apps.util.sharedPreference_custom;

import com.talvovik.exportdatabase.Googledrive_change_account;
import com.talvovik.exportdatabase.Googledrive_export;
import com.talvovik.exportdatabase.exportImportTableDatabase;
import com.talvovik.secretdiary.free.R;

import utils.Navigator;

public class Backup_recovery extends Activity {

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.backup_recovery);
		// Must be set before Navigator, the preference helper, Utils and inizializza use it.
		context1 = this;

		navigate = new Navigator(this);
		activity_ = this;
		sharedPreference = new sharedPreference_custom(context1);
		utils = new Utils(context1);
		TextView tv = findViewById(R.id.config_Intestazione_2);
		tv.setText(getString(R.string.backup_recovery) + " " + getString(R.string.notes));

		// Status bar colouring needs API 21 or later.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			Window window1 = getWindow();
			window1.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			window1.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			window1.setStatusBarColor(this.getResources().getColor(R.color.colorPrimaryDark));
		}

		inizializza();
	}

	/** *********** tasto indietro */

	public void onClickTornaIndietro(View cont) {
		finish();
	}

	Handler handler;
	Context context1;
	ImageView bt_backup, bt_recovery, bt_backup_gdrive, bt_recovery_gdrive;
	private Navigator navigate;
	Activity activity_;
	/**
	 * Drive info dialog, kept so onPause can dismiss it and onResume can show it again.
	 */
	AlertDialog alert;
	/**
	 * Restore progress dialog; a local restore sets it and MyHandler clears it when the restore
	 * completes.
	 */
	ProgressDialog dialog;
	sharedPreference_custom sharedPreference;
	Utils utils;
	AlertDialog.Builder dialog_allertv7;

	private void inizializza() {

		// Created before the click listeners so each exportImportTableDatabase gets this handler.
		handler = new MyHandler();

		bt_backup = findViewById(R.id.bt_backup);
		bt_recovery = findViewById(R.id.bt_recovery_local_backup);
		bt_backup_gdrive = findViewById(R.id.bt_backup_cloud);
		bt_recovery_gdrive = findViewById(R.id.bt_recovery_cloud_backup);

		bt_backup_gdrive.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				utils.controllo_su_vecchio_path_file_backup();
				toBackup_gdrive();
				utils.vibrate();
			}
		});

		ImageView bt_Account_ = findViewById(R.id.icon_get_account);
		bt_Account_.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(activity_, Googledrive_change_account.class);
				activity_.startActivityForResult(intent, 30);
			}
		});

		bt_recovery_gdrive.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				utils.controllo_su_vecchio_path_file_backup();
				navigate.toRecovery_gdrive();
				utils.vibrate();
			}
		});

		bt_backup.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new Utils(context1).avviaAnonymusAnalitics("To_Backup_locale", activity_);
				utils.controllo_su_vecchio_path_file_backup();
				new exportImportTableDatabase(handler, context1).exportData_manuale();
				utils.vibrate();
			}
		});
		bt_recovery.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new Utils(context1).avviaAnonymusAnalitics("To_Recovery_locale", activity_);
				utils.controllo_su_vecchio_path_file_backup();
				// A new dialog each time, stored in the field so MyHandler and the pause/resume
				// methods reach the same object.
				dialog = new ProgressDialog(context1);
				// false means this is not the first start, so a toast shows even on error.
				new exportImportTableDatabase(handler, context1).importData(false, dialog);
				utils.vibrate();
			}
		});
	}

	public void toBackup_gdrive() {
		if (sharedPreference.isProVersion()) {
			final ConnectivityManager connMgr = (ConnectivityManager) context1.getSystemService(Context.CONNECTIVITY_SERVICE);
			final NetworkInfo activeNetwork = connMgr.getActiveNetworkInfo();
			// Needs an active, connected network; otherwise two failure toasts are shown.
			if (activeNetwork != null && activeNetwork.isConnected()) {
				/** e' connesso ******* */
				dialog_info_only_text_note();
			} else {
				Toaster toaster = new Toaster(context1);
				toaster.popBurntToast(context1.getString(R.string.device_not_connected));
				toaster.popBurntToast(context1.getString(R.string.connectionfailed));
			}

		} else {
			// Without the pro version, an unlock dialog is shown instead.
			new Utils(this).avviaAnonymusAnalitics("toBackup_gdrive (unlock pro ver)", this);
			utils.dialogUnlockProVersion(this);
		}
	}

	private void dialog_info_only_text_note() {
		dialog_allertv7 = new android.support.v7.app.AlertDialog.Builder(this);
		dialog_allertv7.setMessage(getString(R.string.dialog_info_only_text_note)).setCancelable(false).setPositiveButton(context1.getString(R.string.continue_text), new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int id) {
				// alert is cleared so onResume does not show the dialog again after the export
				// screen opens.
				if (alert != null) {
					if (alert.isShowing()) {
						alert.dismiss();
					}
				}
				alert = null;
				Intent intent = new Intent(context1, Googledrive_export.class);
				context1.startActivity(intent);
				new Utils(context1).avviaAnonymusAnalitics("toBackup_gdrive activity", Backup_recovery.this);

			}
		});
		alert = dialog_allertv7.create();
		alert.show();
	}

	@Override
	public void onResume() {
		super.onResume();
		// MyHandler nulls dialog on completion, so a restore that has finished is not shown again
		// here.
		if (dialog != null) {
			dialog.show();
		}
		if (alert != null) {
			alert.show();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// Dismissed but not cleared, so onResume can show them again.
		if (alert != null) {
			if (alert.isShowing()) {
				alert.dismiss();
			}
		}
		if (dialog != null) {
			if (dialog.isShowing()) {
				dialog.dismiss();
			}
		}

	}

	/**
	 * Gestisce il messaggio inviato al termine del ripristino del backup
	 */
	private class MyHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			// Only the completion message from notifyMessage carries this key; it closes and drops
			// the restore dialog.
			if (msg.getData().containsKey("refresh")) {
				if (dialog != null) {
					if (dialog.isShowing()) {
						dialog.dismiss();
					}
					dialog = null;
				}
				Log.d("finito recovery");

			}
		}
	}

}
