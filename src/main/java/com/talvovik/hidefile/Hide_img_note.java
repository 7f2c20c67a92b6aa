/*
 * Encrypts one image into a note's hidden folder as a background task. The image comes either from
 * an existing file or from an in-memory bitmap. The file name is encrypted with the key and
 * becomes the stored name, and a thumbnail with the same name goes into the note's "th" subfolder.
 * The UI thread shows a progress dialog whose cancel button clears the shared canWorks flag, and
 * the background encryption loop polls that flag. When the task finishes, it either deletes the
 * source file and broadcasts a refresh, or removes any partial output.
 */
package com.talvovik.hidefile;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.ExifInterface;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.support.v4.content.LocalBroadcastManager;

import apps.util.App_Constant;
import apps.util.MyCrypto;
import apps.util.Sdcard;
import apps.util.Toaster;

import com.talvovik.secretdiary.free.R;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import utility_bitmap.LoadBitmap;

/**
 * The progress value is a percentage from 0 to 100, matching the dialog's setMax(100); the result
 * reports whether the encrypted copy was written.
 */
public class Hide_img_note extends AsyncTask<Void,Integer,Boolean> {
	
	/**
	 * Set only when the space check fails; onPostExecute turns it into the no-free-space toast.
	 */
	private boolean error=false;
	boolean canRemoveOriginalFile=false;
	private String nome_file="";
	/**
	 * Static, so every constructor call overwrites it; the key read in startoperazione is the one
	 * set by the most recently built instance, not necessarily this one.
	 */
	static String chiave="";
	boolean is_refresh_copertina=false;
	
	Bitmap bitmap=null;
	
	/**
	 * Cleared when the input is missing, when the dialog's cancel button is pressed, or when there
	 * is no space; the encrypt loop reads it on the background thread, hence the synchronized
	 * accessors.
	 */
	boolean canWorks=true;
	private Context context;
	
	private Sdcard sdcardUtils;
	File  file;
	private Long file_size;
	static Toaster toaster;
	String codice_nota;
	/**
	 * Stays empty until startoperazione runs; it may later gain the orientation prefix, and
	 * onPostExecute uses the final value both for the broadcast and for cleanup.
	 */
	String nomeFile_criptato="";
	String directorynascosta_img_nota_main;
	ProgressDialog dialog;
		
	 String msg1="";
	 String msg2="";
	  
	 boolean show_Progress_dialog=true;

	/**
	 * File variant. A missing file clears canWorks and leaves file and file_size unset, so no data
	 * can be encrypted.
	 */
	public Hide_img_note(Context context,String codice_nota, File img1, ProgressDialog progressDialog,String chiave,boolean canRemoveOriginalFile,boolean is_refresh_copertina){
		this.context=context;
		this.canRemoveOriginalFile=canRemoveOriginalFile;
		this.bitmap=null;
		this.is_refresh_copertina=is_refresh_copertina;
		if(img1.exists()){
			this.nome_file=img1.getName();
			this.file_size=img1.length();
			this.file=img1;
		}else{
			setCanWorks(false);
		}
		this.dialog=progressDialog;
		if(this.dialog==null){
			show_Progress_dialog=false;
		}
		this.sdcardUtils=new Sdcard();
		Hide_img_note.toaster=new Toaster(context);
		Hide_img_note.chiave=chiave;
		this.codice_nota=codice_nota;
		this.directorynascosta_img_nota_main=App_Constant.getIstance().get_path_Directory_img_note_main();
	}

	/**
	 * Bitmap variant. The space check uses getByteCount, the uncompressed pixel size (for example
	 * 1000x1000 ARGB_8888 gives 4,000,000 bytes), which is larger than the JPEG actually written;
	 * 10 is used if that call throws. canRemoveOriginalFile stays false here, so onPostExecute
	 * never deletes anything on success.
	 */
	public Hide_img_note(Context context,String codice_nota, String nome_file_uscita, Bitmap img, ProgressDialog progressDialog,String chiave,boolean is_refresh_copertina){
		this.context=context;
		this.bitmap=img;
		this.is_refresh_copertina=is_refresh_copertina;
		this.directorynascosta_img_nota_main=App_Constant.getIstance().get_path_Directory_img_note_main();
		if(bitmap!=null){
			this.nome_file=nome_file_uscita;
			try{
				this.file_size=(long) this.bitmap.getByteCount();
			}catch(Exception e){
				e.printStackTrace();
				this.file_size=(long) 10;
			}
		}else{
			setCanWorks(false);
		}
		this.dialog=progressDialog;
		if(this.dialog==null){
			show_Progress_dialog=false;
		}
		this.sdcardUtils=new Sdcard();
		this.codice_nota=codice_nota;
		Hide_img_note.toaster=new Toaster(context);
		Hide_img_note.chiave=chiave;
		this.directorynascosta_img_nota_main=App_Constant.getIstance().get_path_Directory_img_note_main();
	}
	
	
	/**
	 * Called on the UI thread for each publishProgress from the encrypt loop.
	 */
	@Override
    protected void onProgressUpdate(Integer... progress) {
		if(show_Progress_dialog){
			dialog.setProgress(progress[0]);
		}
    }
	
    /**
     * Resets the error flag and builds the dialog. Back-button cancellation is disabled, so the
     * negative button is the only way to stop the loop, and it takes effect at the next chunk.
     */
    @Override
    protected void onPreExecute() {
    	error=false;
    	msg1=context.getString(R.string.hiding);
    	msg2=context.getString(R.string.inprogress);
    	if(show_Progress_dialog){
		    dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
	        dialog.setProgress(0);
	        dialog.setMax(100);
	        String messaggio=msg1+" "+nome_file+" "+msg2+"...";
	        dialog.setMessage(messaggio);
	        dialog.setCancelable(false);
	        dialog.setButton(DialogInterface.BUTTON_NEGATIVE, context.getString(R.string.cancel),new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					setCanWorks(false);
					dialog.dismiss();
				}
			});
	        dialog.show();
    	}
    }
    
    @Override
    protected Boolean doInBackground(Void... params) {
    	boolean esito=false;
    	// The free-space check runs before anything is created on disk.
    	if(sdcardUtils.thereIsSpacefor(file_size)){
    		esito=startoperazione();
    	}else{
    		// With no room the result is false and nothing is written, so onPostExecute only shows
    		// the no-space toast.
    		error=true;
    	}
		return esito;
	}

	
    @Override
    protected void onPostExecute(Boolean result) {
    	// On success, the original is deleted and its path rescanned so the media store drops it.
    	// Then one of two broadcasts goes out on the same action; receivers tell them apart by the
    	// extra key.
    	if(result){
    		if(canRemoveOriginalFile){
    			sdcardUtils.deleteFile(file);
    			refreshGallery(context,file.getAbsolutePath());
    		}
    		if(is_refresh_copertina){
    			sendRefresh_command(nomeFile_criptato);
    		}else{
    			sendRefresh_gallery_nota();
    		}
    	}else if(!nomeFile_criptato.equals("")){
    		// The name may already carry the orientation prefix, which is the name actually
    		// written. With no name nothing was written, and the path would be the note's folder.
    		sdcardUtils.deleteFile(directorynascosta_img_nota_main+File.separator+codice_nota+File.separator+nomeFile_criptato);
    		sdcardUtils.deleteFile(directorynascosta_img_nota_main+File.separator+codice_nota+File.separator+"th"+File.separator+nomeFile_criptato);
    	}
    	// Runs whatever the result, so the dialog never stays open after the task ends.
    	if ((dialog!=null)&&(dialog.isShowing())) {
    		dialog.dismiss();
		}
    	if(error){
    		toaster.popBurntToast(context.getString(R.string.nofreespace));
    		setCanWorks(false);
    	}
    	
    }
    
    
    /**
     * Returns true without writing when the target name already exists. Otherwise it creates the
     * note folder, encrypts the data, and writes the thumbnail. Any exception is logged and the
     * current value of buonfine is returned.
     */
    public boolean startoperazione(){
    	boolean buonfine = false;
    	
    	try {
    		 MyCripto_hidefile mycrypto=new MyCripto_hidefile(chiave);
    		 nomeFile_criptato=mycrypto.encrypt_String(nome_file);
			 String tmp_note_img_path=directorynascosta_img_nota_main+File.separator+codice_nota;
    		 File tmp=new File(tmp_note_img_path+File.separator+""+nomeFile_criptato);
    		 
    		 //se il file esiste gia' nella directory nascosta lo tengo e mi fermo
    		 if(tmp.exists()){
    			 buonfine=true;
    		 }else{
    			 //creo la cartella di destinazione se non esiste gia'
    			 //creo una cartella nascosta dove allocare tutti i file nascosti
				 sdcardUtils.createDirIfNotExists(tmp_note_img_path);

				 // For a source file, the EXIF orientation is embedded in the stored name because
				 // it cannot be read back from the encrypted contents.
				 if(bitmap==null){//cifro file normali nella dir nascosta normale
					// si tratta di copiare il file all'interno e poi eliminare l'originale inserito nel costruttore
					 //trovo se c'e' l'orientation nei metadati del file e la inserisco nel nome del file
					int commandOrientation;
					try {
						 ExifInterface exif = new ExifInterface(file.getAbsolutePath());
						 commandOrientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,ExifInterface.ORIENTATION_NORMAL);
						 // A missing tag yields the default ORIENTATION_NORMAL (1), so nearly
						 // every file gets a prefix, for example "&azm&1&azm&" plus the encrypted
						 // name; only an explicit undefined value is left unprefixed.
						 if (commandOrientation != ExifInterface.ORIENTATION_UNDEFINED) {
							 //inserisco il valore di orientation all'interno del nome del file
							 nomeFile_criptato="&azm&"+commandOrientation+"&azm&"+nomeFile_criptato;
							 // The prefixed name is checked again for an existing copy, since the
							 // first check used the bare name.
							 File tmp2=new File(tmp_note_img_path+File.separator+nomeFile_criptato);
							 if(tmp2.exists()){//se il file gia' esiste
								 return true;
							 }
						}
					} catch (IOException e) {
						// An unreadable EXIF block leaves the name without a prefix, and
						// encryption continues.
						e.printStackTrace();
					}
					 //cifro il file 
					 buonfine=mycrypto.encrypt(new FileInputStream(file),new FileOutputStream(tmp_note_img_path+File.separator+nomeFile_criptato));
				 }else{//se ho il bitmap mi riferisco a quello
					 // The bitmap is first compressed to JPEG at quality 100 in memory, so the
					 // encrypted stream can report its exact size through available().
					 ByteArrayOutputStream stream = new ByteArrayOutputStream();
					 this.bitmap.compress(Bitmap.CompressFormat.JPEG,100, stream);
					 InputStream is = new ByteArrayInputStream(stream.toByteArray());
					 buonfine=mycrypto.encrypt(is,new FileOutputStream(tmp_note_img_path+File.separator+nomeFile_criptato));
     				 // For a bitmap, the "thumbnail" is a byte copy of the full encrypted file,
     				 // not a reduced image.
     				 String tmpdirMiniature=App_Constant.getIstance().get_path_Directory_img_note_main()+File.separator+codice_nota+File.separator+"th";
     				 sdcardUtils.createDirIfNotExists(tmpdirMiniature);
     				 //copio il file cifrato nella cartella delle miniature
     				 sdcardUtils.copyFile(tmp_note_img_path+File.separator+nomeFile_criptato,tmpdirMiniature+File.separator+nomeFile_criptato);
				 }
				 
				//se ho caricato un file da sdcard allora faccio la miniatura altrimenti no
				 if(bitmap==null){
					 if(buonfine){
						 //creo la miniatura
	    				    float maxsizeTumb=60;
	    	    	        LoadBitmap lb=new LoadBitmap(maxsizeTumb,context);
	                		Bitmap bitmap = lb.decodeFile(file.getAbsolutePath());
	                		ByteArrayOutputStream stream = new ByteArrayOutputStream();
	                		bitmap.compress(Bitmap.CompressFormat.JPEG,60, stream);
	            			byte[] bitmapdata = stream.toByteArray();
	            			InputStream is = new ByteArrayInputStream(bitmapdata);
	            			String tmpdirMiniatureTemp=App_Constant.getIstance().get_path_Directory_img_note_main()+File.separator+codice_nota+File.separator+"th";
	            			sdcardUtils.createDirIfNotExists(tmpdirMiniatureTemp);
	            			mycrypto.encrypt(is,new FileOutputStream(tmpdirMiniatureTemp+File.separator+nomeFile_criptato));
	            			
	    					return true;
					 }else{
						 // The main encryption failed or was cancelled; onPostExecute then deletes
						 // whatever was partly written.
						 return false;
					 }
				 }
    		 }
    		 
		} catch (Exception e) {
			e.printStackTrace();
		}
    	return buonfine;
    }
    
    
    /**
     * Adds progress reporting and cancellation to the inherited encryption, reusing its buffer and
     * its per-chunk routine.
     */
    private class MyCripto_hidefile extends MyCrypto{
	    
	    public MyCripto_hidefile(String Chiave) {
			super(Chiave);
		}
	    
   	 @Override
        public boolean encrypt(InputStream in, OutputStream out) {
	        boolean success=true;
	        try {
	            // The bytes available at the start serve as the total for the percentage.
	            double sizeFile=in.available();
	            int progresspast=0;
	            int i=0;
	            int numRead = 0;
	            // si ferma a fine stream o se l'operazione e' stata annullata
	            while ((numRead =in.read(buf)) >= 0 && isCanWorks()) {
	                out.write(cc(buf), 0, numRead);
	                i++;
	                int progress=showProgressHidingFile(i, sizeFile);
	                // Progress is published only when the value changes, which limits the number
	                // of UI updates.
	                if(progresspast!=progress){
	                	publishProgress(progress);
	                	progresspast=progress;
	                }
	            }
	            // A cancelled run returns false. The finally below closes both streams.
	            if(isCanWorks()){
	            	out.close();
	            	return success;
	            }else{
	            	return false;
	            }
	        } catch (IOException ex) {
	            ex.printStackTrace();
	        	success=false;
	        } catch (Exception ex) {
	            ex.printStackTrace();
	            success=false;
	        } finally {
	            try { in.close(); out.close(); } catch (IOException ex) { }
	        }
	        return success;
	    }
   }
    
    
    private String getipo(String path){
    	// Returns the text after the last dot, for example "jpg" for "a/b.jpg"; with no dot,
    	// lastIndexOf gives -1 and the whole path is returned.
    	int dot=path.lastIndexOf(".");
    	String tipo=path.substring(dot+1);
		return tipo;
    }
    
    public synchronized boolean isCanWorks() {
		return canWorks;
	}

    public synchronized void setCanWorks(boolean canWorks) {
		this.canWorks = canWorks;
	}	
    
    
    /**
     * Asks the media scanner to re-examine the path after deletion so that galleries stop listing
     * it; the completion callback does nothing.
     */
    public static void refreshGallery(final Context context, String value) {
        final String resp = value;
        MediaScannerConnection.scanFile(context,new String[] { resp }, null,new MediaScannerConnection.OnScanCompletedListener() {
                @Override
                public void onScanCompleted(String path, Uri uri) {
                }

			});
    }
    
    /**
     * The receiver gets the stored encrypted name (including any orientation prefix) under
     * "nome_file".
     */
    public void sendRefresh_command(String nome_file){
		Intent intent = new Intent("com.talvovik.broadcast_nota_update");
		intent.putExtra("nome_file", nome_file);
		LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }
    
    /**
     * Only the presence of the "refresh_gallery_nota" extra matters; its value is empty.
     */
    public void sendRefresh_gallery_nota(){
		Intent intent = new Intent("com.talvovik.broadcast_nota_update");
		intent.putExtra("refresh_gallery_nota", "");
		LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }
   
}
