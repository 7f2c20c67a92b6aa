package utility_bitmap;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.support.v4.app.FragmentManager;
import android.widget.ImageView;

import com.jakewharton.disklrucache.DiskLruCache;

import java.io.File;
import java.io.FileDescriptor;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.WeakHashMap;

import apps.util.Log;

/**
 * Loads bitmaps into ImageViews in the background. The subclass makes the bitmap from the data
 * (a path, a File or bytes) in processBitmap(Object), reading its bytes through mHttpDiskCache;
 * the result is kept in the ImageCache in memory and set on the view on the main thread.
 */
public abstract class ImageFetcher {
    private static final long DISK_CACHE_SIZE = 10 * 1024 * 1024; // 10MB

    protected int mImageWidth;
    protected int mImageHeight;
    protected DiskLruCache mHttpDiskCache;
    protected final Object mHttpDiskCacheLock = new Object();
    /**
     * Stays false: the disk cache is opened in addImageCache before any load can start.
     */
    protected boolean mHttpDiskCacheStarting = false;

    private ImageCache mImageCache;
    private File mDiskCacheDir;
    private int mLoadingImage = 0;
    private volatile boolean mExitTasksEarly = false;
    private boolean mPauseWork = false;
    private final Object mPauseWorkLock = new Object();
    // il task in corso per ogni ImageView, cosi una vista riciclata mostra solo l'ultima immagine chiesta
    private final Map<ImageView, CaricaBitmapTask> mTaskPerView = new WeakHashMap<ImageView, CaricaBitmapTask>();

    public ImageFetcher(Context context, int imageSize) {
        mImageWidth = imageSize;
        mImageHeight = imageSize;
    }

    /**
     * Makes the bitmap for data; null when it cannot.
     */
    protected abstract Bitmap processBitmap(Object data);

    /**
     * Sets up the memory cache and opens the disk cache in the folder of cacheParams. Each fetcher
     * keeps its own caches, so fragmentManager is not used.
     */
    public void addImageCache(FragmentManager fragmentManager, ImageCache.ImageCacheParams cacheParams) {
        mImageCache = new ImageCache(cacheParams);
        mDiskCacheDir = cacheParams.diskCacheDir;
        synchronized (mHttpDiskCacheLock) {
            mHttpDiskCache = apriDiskCache();
        }
    }

    private DiskLruCache apriDiskCache() {
        try {
            mDiskCacheDir.mkdirs();
            return DiskLruCache.open(mDiskCacheDir, 1, 1, DISK_CACHE_SIZE);
        } catch (IOException e) {
            Log.e("apriDiskCache - " + e);
            return null;
        }
    }

    protected ImageCache getImageCache() {
        return mImageCache;
    }

    /**
     * Image shown on the view while its bitmap is being made.
     */
    public void setLoadingImage(int resId) {
        mLoadingImage = resId;
    }

    /**
     * Loads data (a path String, a File or byte[]) into imageView. The boolean is not used here.
     */
    public void loadImage(Object data, ImageView imageView, boolean flag) {
        if (data == null) {
            return;
        }
        CaricaBitmapTask precedente = mTaskPerView.remove(imageView);
        if (precedente != null) {
            precedente.cancel(false);
        }
        Bitmap bitmap = mImageCache == null ? null : mImageCache.getBitmapFromMemCache(String.valueOf(data));
        if (bitmap != null) {
            imageView.setImageBitmap(bitmap);
            return;
        }
        if (mLoadingImage != 0) {
            imageView.setImageResource(mLoadingImage);
        } else {
            imageView.setImageDrawable(null);
        }
        CaricaBitmapTask task = new CaricaBitmapTask(data, imageView);
        mTaskPerView.put(imageView, task);
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * While true, waiting loads do not start (for example while a list scrolls).
     */
    public void setPauseWork(boolean pauseWork) {
        synchronized (mPauseWorkLock) {
            mPauseWork = pauseWork;
            if (!mPauseWork) {
                mPauseWorkLock.notifyAll();
            }
        }
    }

    /**
     * While true, loads that have not started yet end without making their bitmap.
     */
    public void setExitTasksEarly(boolean exitTasksEarly) {
        mExitTasksEarly = exitTasksEarly;
        setPauseWork(false);
    }

    public void flushCache() {
        synchronized (mHttpDiskCacheLock) {
            if (mHttpDiskCache != null) {
                try {
                    mHttpDiskCache.flush();
                } catch (IOException e) {
                    Log.e("flushCache - " + e);
                }
            }
        }
    }

    public void closeCache() {
        synchronized (mHttpDiskCacheLock) {
            if (mHttpDiskCache != null) {
                try {
                    mHttpDiskCache.close();
                } catch (IOException e) {
                    Log.e("closeCache - " + e);
                }
                mHttpDiskCache = null;
            }
        }
    }

    /**
     * Empties the memory cache and the disk cache; the disk cache is opened again, empty.
     */
    public void clearCache() {
        if (mImageCache != null) {
            mImageCache.clearMemCache();
        }
        synchronized (mHttpDiskCacheLock) {
            if (mHttpDiskCache != null) {
                try {
                    mHttpDiskCache.delete();
                } catch (IOException e) {
                    Log.e("clearCache - " + e);
                }
                mHttpDiskCache = apriDiskCache();
            }
        }
    }

    /**
     * Decodes the image behind fileDescriptor down-sampled (a power of two) to no less than
     * reqWidth x reqHeight. The cache is not used.
     */
    public static Bitmap decodeSampledBitmapFromDescriptor(FileDescriptor fileDescriptor, int reqWidth, int reqHeight, ImageCache cache) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFileDescriptor(fileDescriptor, null, options);
        int inSampleSize = 1;
        while (options.outWidth / (inSampleSize * 2) >= reqWidth && options.outHeight / (inSampleSize * 2) >= reqHeight) {
            inSampleSize *= 2;
        }
        options.inSampleSize = inSampleSize;
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFileDescriptor(fileDescriptor, null, options);
    }

    private class CaricaBitmapTask extends AsyncTask<Void, Void, Bitmap> {
        private final Object data;
        private final WeakReference<ImageView> imageViewReference;

        CaricaBitmapTask(Object data, ImageView imageView) {
            this.data = data;
            this.imageViewReference = new WeakReference<ImageView>(imageView);
        }

        @Override
        protected Bitmap doInBackground(Void... params) {
            synchronized (mPauseWorkLock) {
                while (mPauseWork && !isCancelled()) {
                    try {
                        mPauseWorkLock.wait();
                    } catch (InterruptedException e) {
                    }
                }
            }
            if (isCancelled() || mExitTasksEarly) {
                return null;
            }
            Bitmap bitmap = processBitmap(data);
            if (bitmap != null && mImageCache != null) {
                mImageCache.addBitmapToMemCache(String.valueOf(data), bitmap);
            }
            return bitmap;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            ImageView imageView = imageViewReference.get();
            // solo se la vista aspetta ancora questo task
            if (imageView != null && mTaskPerView.get(imageView) == this) {
                mTaskPerView.remove(imageView);
                if (bitmap != null) {
                    imageView.setImageBitmap(bitmap);
                }
            }
        }
    }
}
