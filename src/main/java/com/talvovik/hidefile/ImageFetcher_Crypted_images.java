/*
 * Produces display bitmaps for a cached image loader, from either encrypted or plain files, chosen
 * by a flag fixed at construction. Encrypted files are decrypted straight into the parent's disk
 * cache, then decoded from the cache entry's file descriptor. Plain images are copied into the
 * same cache the same way, while other files get a video thumbnail. Every path falls back to a
 * placeholder drawable, scales to the fetcher height, applies the stored rotation, and can crop
 * the result to a circle. Cache access waits on the parent's lock until the disk cache has
 * started.
 */
package com.talvovik.hidefile;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;

import apps.util.Log;
import apps.util.MenageAccount;
import apps.util.MyCrypto;
import apps.util.Sdcard;
import apps.util.Utils;

import com.talvovik.secretdiary.free.R;
import com.talvovik.util.RoundedImageView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

import com.jakewharton.disklrucache.DiskLruCache;
import utility_bitmap.ImageCache;
import utility_bitmap.ImageFetcher;

public class ImageFetcher_Crypted_images extends ImageFetcher {
	/**
	 * Named values for the isCyrcle constructor argument.
	 */
	public static final boolean TYPE_IMG_VIEW_CIRCLE=true;
	public static final boolean TYPE_IMG_VIEW_ORIGINAL_SHAPE=false;
	/**
	 * Read only by processBitmap_normale_old; the constructor overwrites it with the requested
	 * width.
	 */
	private int IMAGE_MAX_SIZE=60;
    private boolean isEncrypted=false;
    private boolean isCyrcle=false;

	Context context1;
	/**
	 * Static and overwritten by each new instance, but each instance keeps the MyCrypto it built
	 * from the key at construction time.
	 */
	static String chiave="";
	MyCrypto mycrypto;
	Sdcard sdcard;
	private Utils utils;
    
	public ImageFetcher_Crypted_images(Context context, int imageWidth ,boolean isCyrcle,boolean isEncrypted) {//se si specifica la cyrcle e' un' immagine rotonda altrimenti e' normale
	    super(context, imageWidth);
	    this.context1=context;
	    IMAGE_MAX_SIZE=imageWidth;
	    this.isEncrypted=isEncrypted;
	    this.isCyrcle=isCyrcle;
	    chiave = new MenageAccount(context).getAccount() + "a";
	    mycrypto=new MyCrypto(chiave);
		this.utils=new Utils(context);
		this.sdcard=new Sdcard();
	}

	
    /**
     * The input type is matched by exact class with getClass().equals, so a subclass of File or
     * String is not matched and yields null, as does any other unsupported type. In encrypted mode
     * a File is used only if it exists, while a String path is passed on without that check.
     */
    @Override
    protected Bitmap processBitmap(Object data) {
        Bitmap bitmap = null;
        if(isEncrypted){
        	if(data.getClass().equals(String.class)){//se e' una stringa
        		bitmap = processBitmap_encrypted(String.valueOf(data));
        	}else if(data.getClass().equals(File.class)){//se e' un file
        		File dd=(File) data;
        		
        		
        		if(dd.exists()){
        			bitmap = processBitmap_encrypted(dd);
        		}
        	}else if(data.getClass().equals(Byte.class)){//se e' un array di byte
        		byte[] byt = (byte[]) data;
        		 bitmap = processBitmap(byt);
        	}
        	
        	return bitmap;
        }else{
        	if(data.getClass().equals(File.class)){//se e' un file
        		File dd=(File) data;
        		
        		if(dd.exists()){
        			bitmap = processBitmap_normale(dd);
        		}
        	}else if(data.getClass().equals(String.class)){//se e' una stringa
        		bitmap= processBitmap_normale(String.valueOf(data));
        	}
        	return bitmap;
        }
        
    }
		
	
	private Bitmap processBitmap_encrypted(File f){//se c'e' da decriptare
		// Passes the path back through processBitmap as a String, which dispatches to the String
		// overload while encrypted mode is on.
		Bitmap bitmap = processBitmap(f.getAbsolutePath());
		return bitmap;
	}

	
    /*
     * Seleziona dal reccogliatore dati 
     * i dati Bitmap da una risorsa
     */
    private Bitmap processBitmap_encrypted(final String imageUrl) {
        // Looks for a decrypted copy in the disk cache and creates one on a miss. It decodes from
        // that copy, falls back to a placeholder if needed, then scales, rotates, and optionally
        // crops the bitmap.
        Bitmap bitmap = null;

        File f=new File(imageUrl);
        
        // cerca la versione sul disco
        DiskLruCache.Snapshot snapshot;
        // The key is derived from the path alone, so a cached entry is reused for as long as the
        // path stays the same.
        final String key = ImageCache.hashKeyForDisk(imageUrl);
        FileDescriptor fileDescriptor = null;
        FileInputStream fileInputStream = null;
        
        
        
        synchronized (mHttpDiskCacheLock) {
            // Aspetto finche non ho una diskCache, tipo al primo utilizzo
            while (mHttpDiskCacheStarting) {
                try {
                    mHttpDiskCacheLock.wait();
                } catch (InterruptedException e) {}
            }
            
            if (mHttpDiskCache != null) {
                try {
                    snapshot = mHttpDiskCache.get(key);
                    // On a miss, the file is decrypted directly into a new entry, which is
                    // committed only if decryption reports success. A null editor (the entry is
                    // already being edited) or an aborted edit leaves the second lookup empty.
                    if (snapshot == null) {
                        DiskLruCache.Editor editor = mHttpDiskCache.edit(key);
                        if (editor != null) {
        					if (mycrypto.decrypt(new FileInputStream(f), editor.newOutputStream(0))) {
                                editor.commit();
                            } else {
                                editor.abort();
                            }
                        }
                        snapshot = mHttpDiskCache.get(key);
                    }
                    if (snapshot != null) {
                        fileInputStream = (FileInputStream)snapshot.getInputStream(0);
                        fileDescriptor = fileInputStream.getFD();
                    }
                } catch (IOException e) { 
                	Log.e("processBitmap - " + e);
                } catch (IllegalStateException e) {
                	Log.e("processBitmap - " + e);
                } finally {
                    // The stream is closed here only if no descriptor was obtained; otherwise it
                    // must stay open until the decode below has used the descriptor.
                    if (fileDescriptor == null && fileInputStream != null) {
                        try {
                            fileInputStream.close();
                        } catch (IOException e) { }
                    }
                }
            }
        }
        
        if (fileDescriptor != null) {
            // Decoding happens outside the lock, so other threads can use the cache meanwhile.
            bitmap = decodeSampledBitmapFromDescriptor(fileDescriptor, mImageWidth, mImageHeight, getImageCache());
        }
        if (fileInputStream != null) {
            try {
				fileInputStream.close();
			} catch (IOException e) {}
        }
        if (bitmap==null) {
        	// The square placeholder is used for encrypted items.
        	bitmap=BitmapFactory.decodeResource(context1.getResources(), R.drawable.file1_square);
		}
        
        // Scaling happens before rotation, so the rotated copy is made from the smaller bitmap.
        bitmap=utils.bitmapScaleDown(bitmap, mImageHeight, false);
        
        
      //gestisco l'orientamento dell'immagine
			try {
				boolean devorotare=false;
				// The encrypted contents hide the EXIF data, so the orientation comes from the
				// stored file name. The values "6", "3" and "8" are the EXIF codes for 90, 180 and
				// 270 degree rotation; any other value leaves the image as it is.
				String orientation = utils.getMetadata_orientation_from_img_encrypted_by_filename(f.getName());
				Matrix matrix = new Matrix();
				if(orientation.equals("6")){
					matrix.postRotate(90);
					devorotare=true;
				}else if(orientation.equals("3")){
					matrix.postRotate(180);
					devorotare=true;
				}else if(orientation.equals("8")){
					 matrix.postRotate(270);
					 devorotare=true;
				}
				if(devorotare){
					// Filtering is enabled for the rotated copy; for 90 and 270 degrees width and
					// height swap.
					Bitmap b = Bitmap.createBitmap(bitmap, 0, 0,bitmap.getWidth(), bitmap.getHeight(), matrix, true);
	                bitmap=b;
				}
			} catch (Exception e1) {
				e1.printStackTrace();
				
			}
        
        if(isCyrcle){
			 try {
				 // Circular crop at size 300, applied after rotation; a failure keeps the square
				 // bitmap.
				 bitmap=RoundedImageView.getCroppedBitmap(bitmap, 300);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
        return bitmap;
    }

	
	
    
    
    private Bitmap processBitmap_normale(File f){
    	
		// Unlike the encrypted File overload, this calls the String variant directly.
		Bitmap bitmap = processBitmap_normale(f.getAbsolutePath());
		
		return bitmap;
	}

    /*
     * Seleziona dal reccogliatore dati 
     * i dati Bitmap da una risorsa
     */
    private Bitmap processBitmap_normale(String imageUrl) {
        	// Files with an image extension go through the disk cache; any other extension is
        	// treated as video and gets a full-screen thumbnail. A missing file skips both and
        	// gets the placeholder.
        	Bitmap bitmap=null;
			String tipo=utils.getestensioneFile(imageUrl);
        	File f=new File(imageUrl);
            if (f.exists()) {
            	if(utils.isImage(tipo)){
                    // cerca la versione sul disco
                    DiskLruCache.Snapshot snapshot;
                    final String key = ImageCache.hashKeyForDisk(imageUrl);
                    FileDescriptor fileDescriptor = null;
                    FileInputStream fileInputStream = null;
                    
                    synchronized (mHttpDiskCacheLock) {
                        // Aspetto finche non ho una diskCache, tipo al primo utilizzo
                        while (mHttpDiskCacheStarting) {
                            try {
                                mHttpDiskCacheLock.wait();
                            } catch (InterruptedException e) {}
                        }
                        
                        if (mHttpDiskCache != null) {
                            try {
                                snapshot = mHttpDiskCache.get(key);
                                if (snapshot == null) {
                                    DiskLruCache.Editor editor = mHttpDiskCache.edit(key);
                                    if (editor != null) {
            							
            		    				// A plain byte copy into the cache entry, committed only
            		    				// when the copy reports success.
            		    				if (sdcard.copy_file(new FileInputStream(f), editor.newOutputStream(0))) {
                                            editor.commit();
                                        } else {
                                            editor.abort();
                                        }
                                    }
                                    snapshot = mHttpDiskCache.get(key);
                                }
                                if (snapshot != null) {
                                    fileInputStream = (FileInputStream)snapshot.getInputStream(0);
                                    fileDescriptor = fileInputStream.getFD();
                                }
                            } catch (IOException e) { 
                            	Log.e("processBitmap - " + e);
                            } catch (IllegalStateException e) {
                            	Log.e("processBitmap - " + e);
                            } finally {
                                if (fileDescriptor == null && fileInputStream != null) {
                                    try {
                                        fileInputStream.close();
                                    } catch (IOException e) { }
                                }
                            }
                        }
                    }
                    
                    if (fileDescriptor != null) {
                        bitmap = decodeSampledBitmapFromDescriptor(fileDescriptor, mImageWidth, mImageHeight, getImageCache());
                    }
                    if (fileInputStream != null) {
                        try {
            				fileInputStream.close();
            			} catch (IOException e) {}
                    }
                    
            	}else{
            		String filePath=imageUrl;
            		// May return null for an unreadable or non-video file, which then falls
            		// through to the placeholder.
            		bitmap=ThumbnailUtils.createVideoThumbnail(filePath, MediaStore.Images.Thumbnails.FULL_SCREEN_KIND);
            	}
            }    

			if (bitmap==null) {
	        	// Plain items use a different placeholder from the square one used for encrypted
	        	// items.
	        	bitmap=BitmapFactory.decodeResource(context1.getResources(), R.drawable.file1);
			}

			//ridimensiono il bitmap
			bitmap=utils.bitmapScaleDown(bitmap, mImageHeight, false);
			
			
			try {
				boolean devorotare=false;
				int commandOrientation=0;
				// The orientation is read from the original file's EXIF data, not from the cache
				// copy; only IOException is caught here, unlike the encrypted path, which catches
				// every exception.
				ExifInterface exif = new ExifInterface(imageUrl);
				commandOrientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,ExifInterface.ORIENTATION_NORMAL);
				Matrix matrix = new Matrix();
				if(commandOrientation==ExifInterface.ORIENTATION_ROTATE_90){
					matrix.postRotate(90);
					devorotare=true;
				}else if(commandOrientation==ExifInterface.ORIENTATION_ROTATE_180){
					matrix.postRotate(180);
					devorotare=true;
				}else if(commandOrientation==ExifInterface.ORIENTATION_ROTATE_270){
					 matrix.postRotate(270);
					 devorotare=true;
				}
				if(devorotare){
					Bitmap b = Bitmap.createBitmap(bitmap, 0, 0,bitmap.getWidth(), bitmap.getHeight(), matrix, true);
		    		bitmap=b;
				}
			} catch (IOException e) {
				e.printStackTrace();
				
			}
			
			/*
			 * controllo se devo fare il bitmap circolare
			 * 
			 */
			
			if(isCyrcle){
				 try {
					bitmap=RoundedImageView.getCroppedBitmap(bitmap, 300);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
        return bitmap;
    }

    private Bitmap processBitmap_normale_old(String imageUrl) {
        	// Decodes directly from the file without the cache: it reads the bounds first, then
        	// decodes with a power-of-two sample size. For IMAGE_MAX_SIZE 60 and a 4000 px side,
        	// log(60/4000)/log(0.5) is about 6.06, which rounds to 6, giving scale 64 and roughly
        	// 62 px.
        	Bitmap b=null;
			String tipo=utils.getestensioneFile(imageUrl);
			try {
				if(utils.isImage(tipo)){
					File f=new File(imageUrl);//e' un' immagine
					//decode image size
				      BitmapFactory.Options o = new BitmapFactory.Options();
				      o.inJustDecodeBounds = true;
				      FileInputStream fis = new FileInputStream(f);
				      BitmapFactory.decodeStream(fis, null, o);
				      fis.close();
				      int scale = 1;
				      if (o.outHeight > IMAGE_MAX_SIZE || o.outWidth > IMAGE_MAX_SIZE) {
				        scale = (int)Math.pow(2, (int) Math.round(Math.log(IMAGE_MAX_SIZE / (double) Math.max(o.outHeight, o.outWidth)) / Math.log(0.5)));
				      }
				      //decode with inSampleSize
				      BitmapFactory.Options o2 = new BitmapFactory.Options();
				      o2.inSampleSize = scale;
				      FileInputStream fis1 = new FileInputStream(f);
				      b = BitmapFactory.decodeStream(fis1, null, o2);
				      fis1.close();
				      
    				  ByteArrayOutputStream baos = new ByteArrayOutputStream();   
    				  b.compress(Bitmap.CompressFormat.JPEG, 70, baos); 
				}else{
					//e' un filmato
					String filePath=imageUrl;
					// Non-image extensions are treated as video here too.
					b=ThumbnailUtils.createVideoThumbnail(filePath, MediaStore.Images.Thumbnails.FULL_SCREEN_KIND);
				}
    				/*
    				 * controllo se devo fare il bitmap circolare
    				 * 
    				 */
    				
    				if(isCyrcle){
    					 try {
							b=RoundedImageView.getCroppedBitmap(b, 300);
						} catch (Exception e) {
							e.printStackTrace();
						}
    				
    				}
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}catch (Exception e) {
				e.printStackTrace();
				// Only unexpected exceptions get the placeholder in this method.
				b= BitmapFactory.decodeResource(context1.getResources(), R.drawable.file1);
			}
        return b;
    }
}
