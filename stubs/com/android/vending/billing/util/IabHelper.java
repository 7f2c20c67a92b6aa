// Stand-in for the in-app billing helper (IabHelper). No store sells anything here: setup succeeds,
// and every purchase flow ends in a failure that is not "already owned", so the app records "no".
// Nothing in it can answer "paid". Results reach the listeners on the main thread, as from the store.
package com.android.vending.billing.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

public class IabHelper {

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase info);
    }

    private boolean disposed;

    public IabHelper(Context context, String base64PublicKey) {
    }

    public void startSetup(final OnIabSetupFinishedListener listener) {
        post(() -> listener.onIabSetupFinished(new IabResult(IabResult.RESULT_OK, "Setup successful")));
    }

    public void launchPurchaseFlow(Activity act, final String sku, int requestCode,
                                   final OnIabPurchaseFinishedListener listener) {
        post(() -> listener.onIabPurchaseFinished(
                new IabResult(IabResult.RESULT_ITEM_UNAVAILABLE, "Item not for sale: " + sku), new Purchase(sku)));
    }

    /** No store screen is ever started, so no result here belongs to the helper. */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    public void dispose() {
        disposed = true;
    }

    private void post(final Runnable r) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (!disposed) r.run();
        });
    }
}
