package utility_bitmap;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * Decodes an image file down-sampled (inSampleSize, a power of two) so that its longest side is
 * between maxSize and twice maxSize. No EXIF rotation is applied: the thumbnail loader rotates
 * from the name of the encrypted file.
 */
public class LoadBitmap {
    private final float maxSize;

    public LoadBitmap(float maxSize, Context context) {
        this.maxSize = maxSize;
    }

    public Bitmap decodeFile(String path) {
        BitmapFactory.Options o = new BitmapFactory.Options();
        o.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, o);
        int scale = 1;
        while (Math.max(o.outWidth, o.outHeight) / (scale * 2) >= maxSize) {
            scale *= 2;
        }
        o.inJustDecodeBounds = false;
        o.inSampleSize = scale;
        return BitmapFactory.decodeFile(path, o);
    }
}
