package zensabex;

import android.os.Bundle;

import com.android.vending.billing.util.IabResult;
import com.android.vending.billing.util.Purchase;
import com.talvovik.bill.control.PurchaseActivity;

public class PurchaseProVesionActivity extends PurchaseActivity {

	// -----------------------------------------------------------------------------------------------
	// create activity
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// RESULT_CANCELED is set right after creation, so any exit that never reaches the handlers
		// below reports failure to MainActivity.
		super.onCreate(savedInstanceState);

		// setta il result inizialmente NOT OK in modo da rappresentare il
		// fallimento in coso da parte dell' MainActivity
		// se si riesce ad aquistare l' oggeto viene ritornato RESULT OK
		setResult(RESULT_CANCELED);// oppere 0
	}

	// -----------------------------------------------------------------------------------------------
	@Override
	protected void dealWithIabSetupFailure()
	{
		// Setup failure closes the screen with the RESULT_CANCELED set in onCreate.
		popBurntToast("Sorry buying a item is not available at this current time");
		finish();
	}

	@Override
	protected void dealWithIabSetupSuccess()
	{
		// The purchase starts only once billing setup succeeds. "hidefiles" is also the preference
		// key under which the pro flag is saved.
		purchaseItem("hidefiles");
	}

	// -----------------------------------------------------------------------------------------------
	// the item purchase was successful
	@Override
	protected void dealWithPurchaseSuccess(IabResult result, Purchase info)
	{
		super.dealWithPurchaseSuccess(result, info);
		// The result is set before finish() so the caller receives it.
		setResult(RESULT_OK);
		finish(); // termina l' activity PurchaseProVesionActivity
	}

	// -----------------------------------------------------------------------------------------------
	// the item purchase has fail
	@Override
	protected void dealWithPurchaseFailed(IabResult result)
	{
		super.dealWithPurchaseFailed(result);
		setResult(RESULT_CANCELED);
		finish(); // termina l' activity PurchaseProVesionActivity
	}

	// -----------------------------------------------------------------------------------------------
	// the item purchase has fail and item alredy purchased -> code 7
	@Override
	protected void dealWithPurchaseFailed_ItemOwned(IabResult result)
	{
		super.dealWithPurchaseFailed_ItemOwned(result);
		// MainActivity reads 7 as "already owned" and treats it as success, so both sides must use
		// the same number.
		setResult(7);
		finish(); // termina l' activity PurchaseProVesionActivity
	}

	// -----------------------------------------------------------------------------------------------



}
