package utility_bitmap;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;

import java.io.File;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Memory cache (LruCache) of the bitmaps an ImageFetcher has already made. The disk cache of the
 * source bytes (decrypted or copied) is the fetcher's mHttpDiskCache, opened in the folder that
 * ImageCacheParams names.
 */
public class ImageCache {
    private final LruCache<String, Bitmap> mMemoryCache;

    ImageCache(ImageCacheParams cacheParams) {
        // dimensione in KB
        mMemoryCache = new LruCache<String, Bitmap>(cacheParams.memCacheSize) {
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                return bitmap.getByteCount() / 1024;
            }
        };
    }

    Bitmap getBitmapFromMemCache(String data) {
        return mMemoryCache.get(data);
    }

    void addBitmapToMemCache(String data, Bitmap bitmap) {
        mMemoryCache.put(data, bitmap);
    }

    void clearMemCache() {
        mMemoryCache.evictAll();
    }

    /**
     * MD5 of the key in lowercase hex (32 characters), so it is always a legal DiskLruCache key.
     */
    public static String hashKeyForDisk(String key) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(key.getBytes());
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            return String.valueOf(key.hashCode());
        }
    }

    public static class ImageCacheParams {
        int memCacheSize = 5 * 1024; // KB
        File diskCacheDir;

        /**
         * The disk cache folder is diskCacheDirName inside the app's private cache folder.
         */
        public ImageCacheParams(Context context, String diskCacheDirName) {
            diskCacheDir = new File(context.getCacheDir(), diskCacheDirName);
        }

        /**
         * percent of the app's maximum memory for the memory cache, for example 0.25f = 25%.
         */
        public void setMemCacheSizePercent(float percent) {
            memCacheSize = Math.round(percent * Runtime.getRuntime().maxMemory() / 1024);
        }
    }
}
