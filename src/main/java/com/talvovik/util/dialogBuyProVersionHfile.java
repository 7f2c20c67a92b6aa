package com.talvovik.util;

import android.app.Activity;
import android.content.Context;

import apps.util.Toaster;
import apps.util.Utils;

/**
 * Offers the pro version to a free user. The no-argument forms need the Context given to the
 * constructor to be an Activity, since the purchase screen is started for result from it.
 */
public class dialogBuyProVersionHfile {

	private Context context1;

	public dialogBuyProVersionHfile(Context context) {
		context1 = context;
	}

	// raggiunto il limite di file nascosti o di immagini delle note della versione free
	public void opendialogBuyMaxLimit(Activity activity) {
		new Toaster(activity).popBurntToast("You have reached the limit of the free version");
		new Utils(activity).dialogUnlockProVersion(activity);
	}

	public void opendialogBuyMaxLimit() {
		opendialogBuyMaxLimit((Activity) context1);
	}

	public void opendialogBuy() {
		new Utils(context1).dialogUnlockProVersion((Activity) context1);
	}

}
