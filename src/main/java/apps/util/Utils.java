package apps.util;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.DisplayMetrics;
import android.webkit.MimeTypeMap;

import com.talvovik.hidefile.Option;
import com.talvovik.service.Countdown_service;

import java.io.File;
import java.util.ArrayList;

import utils.Navigator;

public class Utils {

	// codice della richiesta del permesso, letto da onRequestPermissionsResult di Nota_add/Nota_update
	private static final int RC_HANDLE_STORAGE_PERM = 123;

	private Context context1;

	public Utils(Context context) {
		context1 = context;
	}

	// nessun servizio di analytics: l' evento va solo nel log
	public void avviaAnonymusAnalitics(String evento, Activity activity) {
		Log.d("Analytics: " + evento);
	}

	/**
	 * Tells what the pro version unlocks; "Buy" opens the purchase screen for result from activity.
	 */
	public void dialogUnlockProVersion(final Activity activity) {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle("Pro version")
				.setMessage("The pro version unlocks:\n"
						+ "- backup and recovery on Google Drive\n"
						+ "- destroy\n"
						+ "- sharing and renaming of encrypted files\n"
						+ "- sharing of note images\n"
						+ "- no limit of hidden files and images\n"
						+ "- no ads")
				.setPositiveButton("Buy", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						new Navigator(activity).toPurchaseProVesionActivity();
					}
				})
				.setNegativeButton("No", null);
		builder.create().show();
	}

	/**
	 * Moves a backup left at the old place into the backup folder, unless a backup is already
	 * there (that one is the newer).
	 */
	public void controllo_su_vecchio_path_file_backup() {
		File vecchio = new File(App_Constant.getIstance().getPath_old_LocalBackup());
		if (vecchio.exists()) {
			File nuovo = new File(App_Constant.getIstance().getPath_LocalBackup());
			if (!nuovo.exists() && !vecchio.renameTo(nuovo)) {
				Log.e("backup not moved: " + vecchio.getAbsolutePath());
			}
		}
	}

	public void vibrate() {
		Vibrator vibrator = (Vibrator) context1.getSystemService(Context.VIBRATOR_SERVICE);
		if (vibrator != null) {
			vibrator.vibrate(40);
		}
	}

	/**
	 * Scales the bitmap so that neither side is over maxImageSize; a smaller bitmap comes back as
	 * it is.
	 */
	public Bitmap bitmapScaleDown(Bitmap realImage, float maxImageSize, boolean filter) {
		float ratio = Math.min(maxImageSize / realImage.getWidth(), maxImageSize / realImage.getHeight());
		if (ratio >= 1) {
			return realImage;
		}
		int width = Math.max(1, Math.round(ratio * realImage.getWidth()));
		int height = Math.max(1, Math.round(ratio * realImage.getHeight()));
		return Bitmap.createScaledBitmap(realImage, width, height, filter);
	}

	// i file in chiaro della cartella temporanea li cancella il service dopo il countdown
	public void cancellaTempFiles(Context context) {
		context.startService(new Intent(context, Countdown_service.class));
	}

	/**
	 * True when the storage permission is granted. Otherwise it is requested with
	 * RC_HANDLE_STORAGE_PERM and the answer reaches the activity's onRequestPermissionsResult.
	 */
	public static boolean checkPermission(Activity activity) {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M
				|| ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
			return true;
		}
		ActivityCompat.requestPermissions(activity, new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE}, RC_HANDLE_STORAGE_PERM);
		return false;
	}

	public static int convertDpToPixel(float dp, Context context) {
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		return (int) (dp * (metrics.densityDpi / 160f));
	}

	// l' uri del file, o di tutti i file della cartella e delle sue sottocartelle
	public ArrayList<Uri> getImageUrisFilesFolder(String path) {
		ArrayList<Uri> imageUris = new ArrayList<Uri>();
		File f = new File(path);
		if (f.isDirectory()) {
			for (File child : f.listFiles()) {
				imageUris.addAll(getImageUrisFilesFolder(child.getAbsolutePath()));
			}
		} else if (f.exists()) {
			imageUris.add(Uri.fromFile(f));
		}
		return imageUris;
	}

	/**
	 * "&azm&6&azm&<hex>" gives "6"; a name without the orientation prefix gives "".
	 */
	public String getMetadata_orientation_from_img_encrypted_by_filename(String nome_file) {
		String senza_metadata = get_name_file_without_orientation_metada(nome_file);
		return nome_file.substring(0, nome_file.length() - senza_metadata.length()).replace("&azm&", "");
	}

	// "&azm&6&azm&<hex>" gives "<hex>", the same rule as Option
	public String get_name_file_without_orientation_metada(String nome_file) {
		return new Option(nome_file, "File", "", "0").get_name_file_without_orientation_metada();
	}

	// il nome mostrato dal content provider, null se non c'e'
	public String getNameFileFromURI(Context context, Uri uri) {
		String nome = null;
		try {
			Cursor c = context.getContentResolver().query(uri, new String[] {OpenableColumns.DISPLAY_NAME}, null, null, null);
			if (c != null) {
				if (c.moveToFirst()) {
					nome = c.getString(0);
				}
				c.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return nome;
	}

	// il path del file su disco, null se l' uri non ne ha uno
	public static String getPath_fromUri(Context context, Uri uri) {
		String path = null;
		if ("file".equals(uri.getScheme())) {
			return uri.getPath();
		}
		try {
			Cursor c = context.getContentResolver().query(uri, new String[] {MediaStore.Images.Media.DATA}, null, null, null);
			if (c != null) {
				if (c.moveToFirst()) {
					path = c.getString(0);
				}
				c.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return path;
	}

	// decodifica ridotta dell' immagine, poi scalata a size
	public Bitmap getPic(String path, int size) {
		BitmapFactory.Options o = new BitmapFactory.Options();
		o.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, o);
		o.inSampleSize = Math.max(1, Math.max(o.outWidth, o.outHeight) / size);
		o.inJustDecodeBounds = false;
		return bitmapScaleDown(BitmapFactory.decodeFile(path, o), size, true);
	}

	public int[] getScreenWidth_Height() {
		DisplayMetrics metrics = context1.getResources().getDisplayMetrics();
		return new int[] {metrics.widthPixels, metrics.heightPixels};
	}

	// estensione senza il punto
	public String getestensioneFile(String path) {
		return new Sdcard().getestensioneFile(path);
	}

	public boolean isImage(String estensione) {
		estensione = estensione.toLowerCase();
		return estensione.equals("jpg") || estensione.equals("png") || estensione.equals("gif")
				|| estensione.equals("jpeg") || estensione.equals("bmp") || estensione.equals("tif")
				|| estensione.equals("tiff");
	}

	public boolean isVideo(String estensione) {
		estensione = estensione.toLowerCase();
		return estensione.equals("3gp") || estensione.equals("mp4") || estensione.equals("avi")
				|| estensione.equals("flv") || estensione.equals("mpg") || estensione.equals("mov")
				|| estensione.equals("wmv") || estensione.equals("swf");
	}

	public boolean isImageorVideo(String estensione) {
		return isImage(estensione) || isVideo(estensione);
	}

	// nel file di preferenze privato "hide", come sharedPreference_custom
	public String loadDataString(String key) {
		return new sharedPreference_custom(context1).loadDataString(key);
	}

	public void saveData(Context context, String key, String value) {
		new sharedPreference_custom(context).saveData(key, value);
	}

	public void sharePhoto(Activity activity, String path) {
		Intent share = new Intent(Intent.ACTION_SEND);
		share.setType(getTipoMime(path));
		share.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
		activity.startActivity(Intent.createChooser(share, "Share"));
	}

	public void sharePhoto(Activity activity, ArrayList<Uri> imageUris) {
		Intent share = new Intent(Intent.ACTION_SEND_MULTIPLE);
		share.setType("*/*");
		share.putParcelableArrayListExtra(Intent.EXTRA_STREAM, imageUris);
		activity.startActivity(Intent.createChooser(share, "Share"));
	}

	public void sharePhoto_and_text(Activity activity, String path, String testo) {
		Intent share = new Intent(Intent.ACTION_SEND);
		share.setType(getTipoMime(path));
		share.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
		share.putExtra(Intent.EXTRA_TEXT, testo);
		activity.startActivity(Intent.createChooser(share, "Share"));
	}

	public void shareTesto(String testo) {
		Intent share = new Intent(Intent.ACTION_SEND);
		share.setType("text/plain");
		share.putExtra(Intent.EXTRA_TEXT, testo);
		context1.startActivity(Intent.createChooser(share, "Share"));
	}

	// il tipo mime dall' estensione, "*/*" se sconosciuta
	private String getTipoMime(String path) {
		String tipo = MimeTypeMap.getSingleton().getMimeTypeFromExtension(getestensioneFile(path).toLowerCase());
		return tipo != null ? tipo : "*/*";
	}

}
