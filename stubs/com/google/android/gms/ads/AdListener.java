// Stand-in for the Google Mobile Ads listener (com.google.android.gms.ads.AdListener): the callbacks the
// app overrides, empty by default. The ad stand-ins only ever call onAdFailedToLoad.
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdLoaded() {
    }

    public void onAdClosed() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }
}
