/*
 * Decrypts one encrypted note attachment, an image or a video, from the folder's hidden directory
 * into the temp directory on a background thread, while a horizontal progress dialog with a cancel
 * button is shown. Each constructor derives the key from the stored account, decrypts the file
 * name for the dialog text, resolves the hidden, thumbnail and temp directories through
 * App_Constant, and sets the cancel flag to true. doInBackground runs recuperaBitmap, which
 * streams the file through the inner MyCripto_ShowFile. That subclass publishes progress and stops
 * once the cancel button clears the shared flag.
 */
package com.talvovik.hidefile;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;

import apps.util.App_Constant;
import apps.util.Log;
import apps.util.MenageAccount;
import apps.util.MyCrypto;
import apps.util.Sdcard;
import apps.util.Toaster;
import apps.util.Utils;

import com.talvovik.secretdiary.free.R;
import com.talvovik.util.TouchImageView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Takes no parameters, publishes progress as Integer percentages for the dialog and returns the
 * temp file name.
 */
public class Show_img_note extends AsyncTask<Void, Integer, String> {
	Utils utils;
	private MyCrypto mycrypto;
	protected boolean buonfine = false;
	protected String nome_filecriptato = "";
	protected String sNomeFileChiaro = "";

	private boolean error = false;
	/**
	 * Cleared by the dialog's cancel button on the UI thread and read by the decrypt loop on the
	 * worker thread, so it is only touched through the synchronized accessors.
	 */
	protected boolean HidingShowingCanWork=false;

	protected String directorynascosta_img_nota = "";
	protected String directorynascosta_miniature = "";
	protected String directorynascosta_temp="";

	String messaggio = "";

	private String chiave = "";
	private byte[] bitmap_byte=null;
	protected boolean isImage=false;
	/**
	 * Name of the decrypted copy in the temp directory: the encrypted name plus ".jpg" when
	 * isImage, else ".mp4", so "x7" becomes "x7.jpg".
	 */
	protected String nome_file_criptato_temp="";
	MyCripto_ShowFile mcrypto ;
	private Context context;

	protected TouchImageView imageView;

	private Sdcard sdcardUtils;
	protected ProgressDialog dialog5;

	private Toaster toaster;

	App_Constant cost;
	public Show_img_note(ProgressDialog dialog5,Context context, String _nome_file_criptato, TouchImageView imageView, String folder, boolean isImage) {

		//CHIAVE
		MenageAccount lettura_account = new MenageAccount(context);
		// Key for both the name and the file decryption: the stored account string with "a"
		// appended.
		chiave=lettura_account.getAccount()+"a";
		mcrypto=new MyCripto_ShowFile(chiave);	

		this.context=context;

		nome_filecriptato = _nome_file_criptato;

		this.imageView=imageView;

		sdcardUtils = new Sdcard();

		this.dialog5=dialog5;

		sNomeFileChiaro=mcrypto.dencrypt_String(_nome_file_criptato);
		Log.d("show image sNomeFileChiaro "+sNomeFileChiaro);

		toaster=new Toaster(context);

		cost =App_Constant.getIstance();

		directorynascosta_img_nota = cost.getDIRECTORY_FILE_NOTA(folder);

		directorynascosta_miniature = cost.getDIRECTORY_FILE_NOTA_thumb(folder);

		directorynascosta_temp = cost.get_path_Directory_Temp();
		this.isImage=isImage;
		//far lavorare il download
		setHidingShowingCanWork(true);

		if(isImage)nome_file_criptato_temp=_nome_file_criptato+".jpg";
		else nome_file_criptato_temp=_nome_file_criptato+".mp4";
	}
	/**
	 * Same as the first constructor, but the display name is decrypted from
	 * nome_file_criptato_without_orientation_metadata. The file is still read, and the temp file
	 * named, from _nome_file_criptato.
	 */
	public Show_img_note(ProgressDialog dialog5,Context context, String _nome_file_criptato, String nome_file_criptato_without_orientation_metadata, TouchImageView imageView, String folder, boolean isImage) {

		//CHIAVE
		MenageAccount lettura_account = new MenageAccount(context);
		chiave=lettura_account.getAccount()+"a";
		mcrypto=new MyCripto_ShowFile(chiave);	

		this.context=context;

		nome_filecriptato = _nome_file_criptato;

		this.imageView=imageView;

		sdcardUtils = new Sdcard();

		this.dialog5=dialog5;

		sNomeFileChiaro=mcrypto.dencrypt_String(nome_file_criptato_without_orientation_metadata);
		Log.d("show image sNomeFileChiaro "+sNomeFileChiaro);

		toaster=new Toaster(context);

		cost =App_Constant.getIstance();

		directorynascosta_img_nota = cost.getDIRECTORY_FILE_NOTA(folder);

		directorynascosta_miniature = cost.getDIRECTORY_FILE_NOTA_thumb(folder);

		directorynascosta_temp = cost.get_path_Directory_Temp();
		this.isImage=isImage;
		//far lavorare il download
		setHidingShowingCanWork(true);

		if(isImage)nome_file_criptato_temp=_nome_file_criptato+".jpg";
		else nome_file_criptato_temp=_nome_file_criptato+".mp4";
	}
	
	/**
	 * Unlike the other constructors, builds its own ProgressDialog on the given context.
	 */
	public Show_img_note(Context context, String _nome_file_criptato, TouchImageView imageView,String folder, boolean isImage) {

		this.context=context;

		nome_filecriptato = _nome_file_criptato;

		this.imageView=imageView;

		sdcardUtils = new Sdcard();

		//CHIAVE
		MenageAccount lettura_account = new MenageAccount(context);
		chiave=lettura_account.getAccount()+"a";
		mcrypto=new MyCripto_ShowFile(chiave);

		sNomeFileChiaro=mcrypto.dencrypt_String(_nome_file_criptato);
		Log.d("show image sNomeFileChiaro "+sNomeFileChiaro);

		dialog5=new ProgressDialog(context);

		toaster=new Toaster(context);

		cost =App_Constant.getIstance();

		directorynascosta_img_nota = cost.getDIRECTORY_FILE_NOTA(folder);
		Log.d("directorynascosta_img_nota show_img_note "+directorynascosta_img_nota);
		directorynascosta_miniature = cost.getDIRECTORY_FILE_NOTA_thumb(folder);

		directorynascosta_temp = cost.get_path_Directory_Temp();
		this.isImage=isImage;
		//far lavorare il download
		setHidingShowingCanWork(true);
		if(isImage)nome_file_criptato_temp=_nome_file_criptato+".jpg";
		else nome_file_criptato_temp=_nome_file_criptato+".mp4";	
	}

	@Override
	protected void onPreExecute() {
		error = false;
		dialog5.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		dialog5.setProgress(0);
		dialog5.setMax(100);
		// Skips the first character of the decrypted name; an empty name would make substring
		// throw here.
		messaggio = context.getString(R.string.pleasewait) + " " + sNomeFileChiaro.substring(1, sNomeFileChiaro.length());
		dialog5.setMessage(messaggio);
		// Back and outside touches do not close the dialog, so the negative button is the only way
		// out. It clears the flag, which ends the decrypt loop at its next read.
		dialog5.setCancelable(false);
		//false se non vuoi che scompaia

		dialog5.setButton(DialogInterface.BUTTON_NEGATIVE, context.getString(R.string.cancel), new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				setHidingShowingCanWork(false);
				dialog.dismiss();
			}
		});
		buonfine = false;

	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		// values[0] is a percentage that fits the max of 100 set in onPreExecute.
		dialog5.setProgress(values[0]);
	}

	@Override
	protected String doInBackground(Void... arg0) {
		return recuperaBitmap();
	}

	@Override
	protected void onPostExecute(String out) {
		// The cancel button may already have dismissed the dialog, hence the isShowing check.
		if (dialog5 != null) {
			if (dialog5.isShowing()) {
				dialog5.dismiss();
			}
		}
		if(error){
			toaster.popBurntToast(context.getString(R.string.nofreespace));
		}
	}

	public String recuperaBitmap() {

		try {
			// Reads hidden directory plus encrypted name and writes temp directory plus temp name;
			// decrypt closes both streams itself. A missing source file makes FileInputStream
			// throw, which the catch only logs, leaving buonfine false.
			buonfine=mcrypto.decrypt(new FileInputStream(directorynascosta_img_nota+ File.separator +nome_filecriptato),new  FileOutputStream(directorynascosta_temp+File.separator+nome_file_criptato_temp ));
			Log.d("BUON FINE " + buonfine);
			// A failed or cancelled run leaves a partial output, which is deleted here.
			if(!buonfine){
				sdcardUtils.deleteFile(directorynascosta_temp+File.separator+nome_file_criptato_temp);
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The temp name is returned whether or not decryption worked; buonfine holds the outcome.
		return nome_file_criptato_temp;
	}


	/**
	 * Returns the text after the last dot, so "a.b.jpg" gives "jpg". With no dot, lastIndexOf is
	 * -1 and the whole name comes back.
	 */
	public String getipo(String nomearg){
		String tipo="";
		int	dot=nomearg.lastIndexOf(".");
		tipo=nomearg.substring(dot+1); 
		return tipo;
	}

	/**
	 * True when the directory already exists or mkdirs created it.
	 */
	protected boolean createDirIfNotExists(String percorso) {
		boolean ret = true;
		File file = new File(percorso);
		if (!file.exists()) {
			if (!file.mkdirs()) {
				ret = false;
			}
		}
		return ret;
	}
	private void refreshGallery(String mCurrentPhotoPath) {
		Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
		File f = new File(mCurrentPhotoPath);
		Uri contentUri = Uri.fromFile(f);
		mediaScanIntent.setData(contentUri);
		context.sendBroadcast(mediaScanIntent);
	}

	public byte[] getBitmap_byte() {
		return bitmap_byte;
	}

	public synchronized boolean isHidingShowingCanWork() {
		return HidingShowingCanWork;
	}

	public synchronized void setHidingShowingCanWork(boolean hidingShowingCanWork) {
		HidingShowingCanWork = hidingShowingCanWork;
	}

	public class MyCripto_ShowFile extends MyCrypto{

		public MyCripto_ShowFile(String Chiave) {
			super(Chiave);
		}

		@Override
		public boolean decrypt(InputStream input, OutputStream out) {
			boolean ok = true;
			try {
				// For a FileInputStream, available() gives the bytes left to read; this is used as
				// the total for the percentage.
				double sizeFile=input.available();
				int numRead = 0;
				int progresspast = 0;
				int i=0;
				// Stops at end of stream or as soon as the cancel flag is cleared. cc, from
				// MyCrypto, transforms the whole buffer, but only the numRead bytes actually read
				// are written.
				while ((numRead = input.read(buf)) >= 0 && isHidingShowingCanWork()) {
					byte[] cbt=cc(buf);
					out.write(cbt, 0, numRead);
					i++;
					int currentProgress = showProgressHidingFile(i, sizeFile);
					// Publishes only when the computed value changes, so the dialog is not updated
					// on every block.
					if (progresspast != currentProgress) {
						publishProgress(showProgressHidingFile(i, sizeFile));
						progresspast = currentProgress;
					}
				}
				// After a cancel false is returned. The finally below closes both streams.
				if(isHidingShowingCanWork()){
					out.close();	
				}else ok=false;
			} catch (IOException e) {
				e.printStackTrace();
				ok = false;
			} finally {
				// Errors while closing are ignored, so ok reflects only the read/write and cancel
				// outcome.
				try { input.close(); out.close(); } catch (IOException e) { }
			}
			return ok;
		}
	}
}
