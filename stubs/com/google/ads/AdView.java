// Stand-in for the old AdMob banner (com.google.ads.AdView). No ad network is reachable here: a load
// brings nothing, so the view stays empty and takes no room.
package com.google.ads;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AdView(Activity activity, AdSize adSize, String adUnitId) {
        super(activity);
    }

    /** Nothing to ask for the ad; the callers set no listener, so nothing is reported. */
    public void loadAd(AdRequest request) {
    }
}
