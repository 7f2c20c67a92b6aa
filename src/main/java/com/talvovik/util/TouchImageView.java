package com.talvovik.util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

/**
 * ImageView of the full-screen page: a single tap on it shows or hides the overlay with the
 * page's buttons.
 */
public class TouchImageView extends ImageView {

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * overlay starts hidden when nascosto is true, shown otherwise; each tap switches it.
     */
    public void setAnimationForOneTouch(final RelativeLayout overlay, boolean nascosto) {
        overlay.setVisibility(nascosto ? View.INVISIBLE : View.VISIBLE);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                overlay.setVisibility(overlay.getVisibility() == View.VISIBLE ? View.INVISIBLE : View.VISIBLE);
            }
        });
    }
}
