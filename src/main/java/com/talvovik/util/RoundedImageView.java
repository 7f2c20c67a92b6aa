package com.talvovik.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.media.ThumbnailUtils;

/**
 * Round crop of bitmaps for the list thumbnails.
 */
public class RoundedImageView {

    /**
     * The centre square of bmp, scaled to size x size, inside a circle; transparent outside.
     */
    public static Bitmap getCroppedBitmap(Bitmap bmp, int size) {
        Bitmap quadrato = ThumbnailUtils.extractThumbnail(bmp, size, size);
        Bitmap output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
        canvas.drawCircle(size / 2f, size / 2f, size / 2f, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(quadrato, 0, 0, paint);
        return output;
    }
}
