/*
 * Lists the files hidden in the .system folder of external storage and restores one when the user
 * taps it. fill lists that folder, keeps each file whose name matches a row in hidefile_database,
 * and shows the rows sorted. A tap starts Showfile_controller, which shows a progress dialog and
 * decrypts the file in the background to its recorded path. When it finishes, onPostExecute calls
 * fill again, so a restored file leaves the list. Both fill and startoperazione build the folder's
 * path from sd and directorynascosta.
 */
package com.talvovik.hidefile;

import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.ListView;

import com.talvovik.exportdatabase.MenageAccount;
import com.talvovik.secretdiary.free.R;

import criptofile.criptofile_2;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.KeySpec;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

/**
 * The counterpart of Hidefilemain: lists the files hidden in root/.system that have their row in
 * hidefile_database, and a tap puts the file back at its recorded path.
 */
public class showfilemain extends ListActivity {

	private FileArrayAdapter adapter;
	Context context1;
	/**
	 * fill lists this folder and startoperazione rebuilds the encrypted file's path from it, so
	 * both always point at the same place.
	 */
	private String directorynascosta=".system";
	private File sd = Environment.getExternalStorageDirectory();

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);

		context1=this;
		fill();
	}

	// una riga per ogni file criptato che ha la sua riga nel database (nome_file_criptato = nome del file)
	private void fill()
	{
		// listFiles gives null when the folder is missing or unreadable; the null check then
		// leaves the list empty.
		File[]files = new File(sd, directorynascosta).listFiles();

		 setTitle("Hidden files");
		 List<Option>fls = new ArrayList<Option>();
		 hidefile_database db = new hidefile_database(context1);
		 db.open();
		 if(files!=null){
			 for(File ff: files)
			 {
				 Cursor c = db.getFilesXIdFileCriptato(ff.getName());
				 // A file with no matching row is skipped, and only the first matching row is
				 // used.
				 if(c.moveToFirst()){
					 String file_size=c.getString(c.getColumnIndex(hidefile_database.KEY_FILESIZE));
					 // The row's size goes in twice, as the second and the last argument of
					 // Option.
					 fls.add(new Option(c.getString(c.getColumnIndex(hidefile_database.KEY_NOMEFILE)),file_size,
							 c.getString(c.getColumnIndex(hidefile_database.KEY_PATH)),c.getString(c.getColumnIndex(hidefile_database.KEY_ROWID)),
							 ff.getName(),null,file_size));
				 }
				 c.close();
			 }
		 }
		 db.close();
		 // The order comes from Option's own compareTo.
		 Collections.sort(fls);
		 adapter = new FileArrayAdapter(showfilemain.this,R.layout.hidefile_main_row,fls);
		 this.setListAdapter(adapter);
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id)
	{
		super.onListItemClick(l, v, position, id);

		Option o = adapter.getItem(position);
		Showfile_controller showfile_controller = new Showfile_controller(context1, o);
		showfile_controller.execute();
	}


	public class Showfile_controller extends AsyncTask<Void, Void, Boolean> {
		private ProgressDialog dialog;
	    private Context context;
	    private SecretKey key;
	    byte[] salt = {
	            (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00,
	            (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00
	    };
	    /**
	     * The key is derived from this salt, this count and the account string with "a" appended;
	     * any other password, salt or count gives a different key.
	     */
	    int iterationCount = 19;
	    private Option o;
	    public Showfile_controller (Context context,Option o) {
	       this.context = context;
	       this.o=o;
	       dialog = new ProgressDialog(context);
	    }

	    @Override
	    protected void onPreExecute() {
	        this.dialog.setMessage(" Showing in Progress ! ");
	        this.dialog.show();
	    }

	    @Override
	    protected Boolean doInBackground(final Void... args) {
	       return startoperazione();
	    }

	    @Override
	    protected void onPostExecute(final Boolean success) {
	        if (this.dialog.isShowing()) {
	            this.dialog.dismiss();
	        }
	        // Runs on the UI thread after the task, whether or not the restore worked.
	        fill();
	    }

	    // decripta nel path registrato; se va a buon fine toglie il file criptato e la sua riga
	    public boolean startoperazione(){
	    	boolean buonfine=false;
	    	File filecriptato = new File(sd + "/"+directorynascosta +"/" + o.getNome_filecriptato());
	    	File filedestinazione = new File(o.getPath());
			 try {
				 // Recreates the destination folder so that FileOutputStream can create the file
				 // even if that folder was removed.
				 filedestinazione.getParentFile().mkdirs();

				 creaChiave(new MenageAccount(context).getAccount()+"a");

				 criptofile_2 decrypter = new criptofile_2(key);

				 buonfine= decrypter.decrypt(new FileInputStream(filecriptato), new FileOutputStream(filedestinazione));
				 // Only on success are the encrypted file and its row removed, so the file is not
				 // listed again; on failure the partial output is deleted and the encrypted copy
				 // stays.
				 if (buonfine){
					 filecriptato.delete();
					 hidefile_database db = new hidefile_database(context);
					 db.open();
					 // getId holds the row's KEY_ROWID value as a string.
					 db.deleteFile(Long.parseLong(o.getId()));
					 db.close();
				 }else{
					 filedestinazione.delete();
				 }
			 } catch(Exception e) {
				 e.printStackTrace();
			 }
			return buonfine;
	    }

	    private void creaChiave(String keys){
	    	try {
				final KeySpec keySpec = new PBEKeySpec(keys.toCharArray(), salt, iterationCount);
				key = SecretKeyFactory.getInstance("PBEWithMD5AndDES").generateSecret(keySpec);
				} catch (InvalidKeySpecException | NoSuchAlgorithmException e) {

				}
	    }
	}	//FINE asynkron task

}   //#FINE MAINCLASS
