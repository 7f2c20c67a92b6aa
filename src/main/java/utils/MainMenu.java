package utils;

import android.view.View;

/**
 * Click of the purchase item of the main menu.
 */
public interface MainMenu {

	void onPurchaseItemClick(View v);

}
