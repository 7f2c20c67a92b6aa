package zensabex;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import apps.util.Log;

import utils.Base_zensaBex;
import utils.MainMenu;
import utils.Navigator;

/**
 * Screen that starts the pro purchase and turns the purchase screen's result code into a success
 * or failure toast.
 */
public class MainActivity extends Base_zensaBex implements MainMenu {
	// istanze
	private int RESULT_NOT_CONNECTED = 2001; // result di acquisto non riuscito

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	// -----------------------------------------------------------------------------------------------
	// start new purchase activity
	@Override
	public void onPurchaseItemClick(View v) {
		navigate().toPurchaseProVesionActivity();
	}

	// -----------------------------------------------------------------------------------------------
	// receive result from purchase activity
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// verifica il codice dell' activity che mi restituisce il result
		if (Navigator.REQUEST_ITEM_PURCHASE == requestCode) {
			// Only results for REQUEST_ITEM_PURCHASE are handled. RESULT_OK and code 7 (already
			// owned, set by PurchaseProVesionActivity) count as success. RESULT_NOT_CONNECTED and
			// any other code count as failure, including the RESULT_CANCELED the purchase screen
			// sets at start.
			if (RESULT_OK == resultCode) { // result_ok -> item
											// purchased
				dealWithSuccessfulPurchase();

			} else if (RESULT_NOT_CONNECTED == resultCode) { // result_not
																// connected ->
																// not purchased
				dealWithFailedPurchase();

			} else if (resultCode == 7) { // item owned .: the device
											// already owns the product
				dealWithSuccessfulPurchase();

			} else {
				dealWithFailedPurchase();
			}
		}
	}

	// -----------------------------------------------------------------------------------------------
	// this method show toast message successful purchase
	protected void dealWithSuccessfulPurchase() {
		// Only logs and toasts; the pro flag is not stored here.
		Log.d("Item purchased");

		popToast("Item Purchased yet");
	}

	// -----------------------------------------------------------------------------------------------
	// this method show toast message failed purchase
	private void dealWithFailedPurchase() {
		Log.d("Item purchase failed");

		popToast("Failed to purchase Item");
	}

	/**
	 * Any stored value other than "ok", including the "not_used" default, means not pro.
	 */
	@Override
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
