/*
 * Decides whether the pro item is owned by counting the rows that the purchase database holds for
 * the product id hidefiles. doInitializeOwnedItems must run before GetVersionepro; until then the
 * flag keeps its default false.
 */
package com.talvovik.util;

import android.content.Context;
import android.database.Cursor;

import com.talvovik.billing.PurchaseDatabase;

public class CheckProVersionHfile{

	private PurchaseDatabase mPurchaseDatabase;
	private String Id_product_market="hidefiles";
	private boolean versionepro;
	private Context context1;

	public CheckProVersionHfile(Context context){
		context1=context;
	}
	
	public void doInitializeOwnedItems() {
			mPurchaseDatabase = new PurchaseDatabase(context1);
			// Initialize the set of purchased items.
			int elemento=0;
			Cursor mOwnedItemsCursor = mPurchaseDatabase.queryforProductIdPurchasedItems(Id_product_market);
			elemento=mOwnedItemsCursor.getCount();
			int productIdCol = mOwnedItemsCursor.getColumnIndexOrThrow("_id");
			int purcrasedQuantiti = mOwnedItemsCursor.getColumnIndexOrThrow("quantity");
			while (mOwnedItemsCursor.moveToNext()) {
				String productId = mOwnedItemsCursor.getString(productIdCol);
				String quantit=mOwnedItemsCursor.getString(purcrasedQuantiti);
			}
			// The cursor is closed before the database that produced it.
			mOwnedItemsCursor.close();
			// Close the purchase database.
			mPurchaseDatabase.close();
			// Any matching row sets versionepro, whatever its quantity, and zero rows clears it,
			// so each call reflects the database as it is at that time.
			if(elemento!=0){
				versionepro=true;
			}else{
				versionepro=false;
			}

		}
	
	public boolean GetVersionepro(){
		return versionepro;
		
	}
	
}
