package com.talvovik.util;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Image button of a list row (declared in the row layouts).
 */
public class ListImageView extends ImageView {

    public ListImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
