/*
 * Abstract base screen that runs in-app purchases through IabHelper. onCreate checks for an active
 * network, then builds the helper with a key joined from fixed string fragments and starts setup.
 * The setup outcome goes to the subclass's success or failure hook, and a subclass then calls
 * purchaseItem. The purchase screen's result comes back through onActivityResult into the helper,
 * and onIabPurchaseFinished saves the outcome with saveDataProVersionPurchased before closing the
 * activity. The helper is released in onDestroy.
 */
package com.talvovik.bill.control;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;

import apps.util.Log;
import apps.util.Utils;

import com.android.vending.billing.util.IabHelper;
import com.android.vending.billing.util.IabResult;
import com.android.vending.billing.util.Purchase;
import com.talvovik.secretdiary.free.R;

import utils.Base_zensaBex;

/**
 * 
 * Base activity handling in-app purchases through the Play Store.
 *
 */
public abstract class PurchaseActivity extends Base_zensaBex implements IabHelper.OnIabSetupFinishedListener,IabHelper.OnIabPurchaseFinishedListener {
	/**
	 * Stays null when onCreate takes the offline branch, and is set back to null by
	 * disposeBillingHelper.
	 */
	private IabHelper  billingHelper;
    /**
     * Result code returned to the caller when no network is found; it differs from the standard
     * RESULT_OK (-1) and RESULT_CANCELED (0).
     */
    protected int RESULT_NOT_CONNECTED  = 2001;
    /**
     * Kept for the analytics call in onIabPurchaseFinished and assigned at the end of onCreate.
     */
    Activity activity_;
    Utils utils;
    
    /**
     * 
     * @param savedInstanceState
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_purchase);
            // Default result, so the caller sees a cancel unless a later step replaces it; in this
            // class only the offline branch does.
            setResult(RESULT_CANCELED);

            // Without an active network the helper is never created and the activity closes at
            // once.
            if (isConnected()) {
                    // the billing key is assembled from several pieces
                    billingHelper = new IabHelper(this,
                            "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAkCBLIq" + araa() + jh() + ser()
                            + "e0yNTZhSB0LBeJBQVt99E+qcvmmSo10YLlzd7/ESo94KwbTs1FwIDAQAB");
                    // Setup runs asynchronously; its outcome arrives later in onIabSetupFinished.
                    billingHelper.startSetup(this);
            } 
            
            else {
                    dealDeviceNotConnected();
                    // Replaces the earlier RESULT_CANCELED so the caller can tell being offline
                    // apart from a cancel.
                    setResult(RESULT_NOT_CONNECTED);
                    finish();
             }
            
            // These come after the branch, so they are also set on the offline path even though
            // finish has already been requested.
            activity_=this;
            utils=new Utils(this);  
}
    
    /**
     * 
     * Called when the in-app billing setup has finished.
     * @param result
     * 
     */
    @Override
    public void onIabSetupFinished(IabResult result) {
            // Exactly one of the two abstract hooks runs for each setup, so the subclass decides
            // from there whether to offer a purchase.
            if (result.isSuccess()) {
                    Log.d("In-app Billing set up" + result);
                    dealWithIabSetupSuccess();
            } 
            
            else {
                    Log.d( "Problem setting up In-app Billing: " + result);
                    dealWithIabSetupFailure();
            }
    }
    
   
    /**
     * Returns a fixed fragment that is joined into the key built in onCreate, after the araa and
     * jh fragments.
     */
    private String ser() {
    	return "Jnj2BXcgqxp+eECUZ/cOvT5p9mGDIxe5b1RUplHkKWzvEkpJFavnKQZ1KfqM4wOdVHRUPKr9rPnWcEEUtqvhahHKc9bwZq7YuRo7XWY4uhUBtmvNiWdGwcKhZrCIb4hItUbH";
	}

	/**
     * what to do if the billing setup failed
     */
    protected abstract void dealWithIabSetupFailure();

    
    /**
     * 
     * what to do if the device not connected to the internet
     */
    protected void dealDeviceNotConnected() {
            Log.d("Device not connected to internet");
            popToast("Device Not Connected to Internet");
    }
    
    /**
     * what to do if the billing setup succeeded
     */
    protected abstract void dealWithIabSetupSuccess();

    
    /**
     * 
     * start Purchase Flow
     */
    protected void purchaseItem(String purchaseId) {
            // 123 is the request code passed to the helper; the outcome is delivered to
            // onIabPurchaseFinished through this listener.
            billingHelper.launchPurchaseFlow(this, purchaseId,
                           123, this);
    }

    /**
     * Redirect the result to IabHelper 
     */
   @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {   
           super.onActivityResult(requestCode, resultCode, data);
           // Forwarding every result lets the helper finish the purchase flow started with request
           // code 123.
           billingHelper.handleActivityResult(requestCode, resultCode, data);
   }
    
   private String exce() {
	return "dGwcKhZrCIb4hItUbHe0yNTZhSB0LBeJBQVt99E+qcvmmSo10YLlzd7/ESo94KwbTs1FwIDAQAB";
}

/**
    * 
    * @param result
    * @param  info an object that represents an in-app billing purchase.
    */
	@Override
	public void onIabPurchaseFinished(IabResult result, Purchase info) {
	             Log.d("result dentro purchaseActivity " +result);
	   // A failure that reports the item as already owned is handled like a purchase: the success
	   // hook runs and "ok" is saved. Any other failure saves "no".
	   if (result.isFailure()) {
			   if(result.isOwned()){
				   dealWithPurchaseSuccess(result, info);
				   saveDataProVersionPurchased("ok");
			   }
			   
			   else{
				   dealWithPurchaseFailed(result);
				   saveDataProVersionPurchased("no");
				   
			   }
			   
	   } else if (ItemsPurchased.SKU_PRO_VERSION.equals(info.getSku())) {
		   
	            // purchase  pro version if  success then enable  pro features
		        dealWithPurchaseSuccess(result, info);
	            // Only a successful purchase of SKU_PRO_VERSION saves "ok" and records the
	            // Just_Purchased event; a successful purchase of any other SKU saves nothing.
	            saveDataProVersionPurchased("ok");
	            utils.avviaAnonymusAnalitics("Just_Purchased", activity_);
      }
      // Every branch ends here, so the activity closes after the first purchase result it
      // receives.
      finish();
}
      
      
    
  

private String poil() {
	return "KQZ1KfqM4wOdVHRUPKr9rPnWcEEUtqvhahHKc9bwZq7YuRo7XWY4uhUBtmvNiW";
}

/**
 * Default failure hook that only logs; subclasses can override it.
 */
protected void dealWithPurchaseFailed(IabResult result){
	   Log.d("Error purchasing: " + result);
}

protected void dealWithPurchaseFailed_ItemOwned(IabResult result){
	   Log.d("Error purchasing: " + result);
}

    /**
     * Default success hook that only logs; it runs for fresh purchases and for items already
     * owned.
     */
    protected void dealWithPurchaseSuccess(IabResult result, Purchase info){
            Log.d("Item purchased: " + result);
   }
    
    
    /**
     * 
     * Dispose the in-app Billing 
     */
    @Override
    protected void onDestroy() {
            // The helper is released before the superclass teardown runs.
            disposeBillingHelper();
            super.onDestroy();
    }
    
    /**
     * 
     * Release the billing helper
     */
    private void disposeBillingHelper() {
            // The null check covers the offline branch, where the helper was never created.
            if (billingHelper != null) {
                    billingHelper.dispose();
            }
            billingHelper = null;
    }
    
   
    protected boolean isConnected() {
            ConnectivityManager conMgr =  (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
            // getActiveNetworkInfo gives null when no network is active, so both checks are
            // needed. A network that is present but not yet connected counts as offline.
            NetworkInfo activeNetwork = conMgr.getActiveNetworkInfo();
            if (activeNetwork != null && activeNetwork.isConnected()) {
                    return true;
            } 
         return false;
    } 
 
  /**
   * Returns a fixed fragment that is joined into the key between the araa and ser fragments.
   */
  private String jh() {
	return "g6YLcGUCzgVd30Qmcoe9opssFUrEJ4XWIZ4EJONcb6d/Sc5I+fT/M1dXs/t5bIKknYoQxz+pUnMa4XWJ1h";
}

/**
 * Returns the first fragment appended after the key's literal prefix in onCreate.
 */
private String araa() {
	return "KjUjHcl5YG+evbvdXOnQemgoQwSBSAXOeOsY+xFIHQY20P660pn7Qu47h0fpfw6A5ynoW7Q";
}

}
