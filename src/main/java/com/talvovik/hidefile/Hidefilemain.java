/*
 * Shows the external storage as a browsable list, and hides a tapped file by encrypting it into
 * the hidden ".system" folder and deleting the original. Tapping a folder or the ".." row calls
 * fill again for that directory. A long press opens the file in an outside viewer instead. Free
 * users see a bottom ad banner and are shown a purchase dialog once the hidden-files table passes
 * its limit. Hiding runs in Hidefile_controller, which records the file in hidefile_database,
 * encrypts it with a password-derived key and then relists the current directory.
 */
package com.talvovik.hidefile;

import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.MimeTypeMap;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.talvovik.exportdatabase.MenageAccount;
import com.talvovik.secretdiary.free.R;
import com.talvovik.util.CheckProVersionHfile;
import com.talvovik.util.dialogBuyProVersionHfile;
import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;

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

public class Hidefilemain extends ListActivity {

	/**
	 * Directory whose listing is shown. Folder taps replace it, and the hide task relists it when
	 * it finishes.
	 */
	private File currentDir;
	private FileArrayAdapter adapter;
	private boolean versionepro;
	private CheckProVersionHfile checkProVersionHfile;
	Context context1;
	/**
	 * Set when a long press starts, so the click that can follow in the same gesture does not also
	 * start hiding. It is cleared after the viewer launch, on resume and when the hide task
	 * finishes.
	 */
	private boolean onlongclickbooleantouched = false;
	/**
	 * Compared with a strict "greater than" against the hidden-file row count. With 7 rows a hide
	 * is still allowed, giving 8; from 8 rows on, the purchase dialog appears instead.
	 */
	private int MaxNumerofilesVersioneProva =7;
	 private File sd = Environment.getExternalStorageDirectory();
	
	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);

		context1=this;
		checkProVersionHfile = new CheckProVersionHfile(context1);
				
		currentDir = sd;
		fill(currentDir);
		
		inizializzalongclick();

	}
	
	 @Override
	    protected void onStart() {
	        super.onStart();
	        // Refreshes versionepro every time the activity starts, so insertAdmob below decides
	        // on the current value.
	        checkProVersionHfile.doInitializeOwnedItems();
	        versionepro = checkProVersionHfile.GetVersionepro();
	        insertAdmob();
	    }
	 
	 @Override
		protected void onPause() {
		 super.onPause();
		        // Asks the media scanner to scan the storage root, so media indexes can catch up
		        // with files deleted by hiding.
		        sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://"+ Environment.getExternalStorageDirectory())));
		}
	 
	 @Override
		protected void onDestroy() {
		     super.onDestroy();
		}
	 
	 @Override
	    protected void onResume() {
	       super.onResume();
	       onlongclickbooleantouched = false;
	    }
	
	 private void inizializzalongclick(){
		final ListView lv = getListView();
		lv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				
				// Returning true consumes the long press.
				onLongListItemClick(view,position,id);
				return true;
			}
		});
	
	 }
	 
	 
		/**
		 * Builds an ACTION_VIEW intent for the row's file, using the MIME type guessed from its
		 * extension. Any exception, such as no activity handling the type, is caught and only
		 * clears the long-press flag.
		 */
		protected void onLongListItemClick(View v, int position, long id) {
			onlongclickbooleantouched = true;
			 Option o = adapter.getItem(position);
			
			 try{
				 	File afile =new File(o.getPath());
				 	Intent intent = new Intent();
				    intent.setAction(android.content.Intent.ACTION_VIEW);
				    MimeTypeMap mime = MimeTypeMap.getSingleton();
				 	// For example, "photo.JPG" gives "JPG", which is lowercased to "jpg". With no
				 	// dot, lastIndexOf returns -1, so the whole name is used.
				 	String ext=afile.getName().substring(afile.getName().lastIndexOf(".") + 1);
			        String type = mime.getMimeTypeFromExtension(ext.toLowerCase());
			        intent.setDataAndType(Uri.fromFile(afile), type);
			        startActivity(intent);
			        onlongclickbooleantouched = false;
			 } catch (Exception e){
				 onlongclickbooleantouched = false;
			 }
		}

		
	
	
	/**
	 * Lists f and skips dot-named entries, which also keeps the ".system" folder out of view.
	 * Folders come first and files after, each group sorted by Option's ordering, with a ".." row
	 * on top. A new adapter is installed each time.
	 */
	private void fill(File f)
	{
		File[]dirs = f.listFiles();
		
		 setTitle("Current Dir: "+f.getName());
		 List<Option>dir = new ArrayList<Option>();
		 List<Option>fls = new ArrayList<Option>();
		 try{
			 // listFiles returns null for an unreadable directory. The loop then throws, the catch
			 // swallows it, and only the ".." row can appear.
			 for(File ff: dirs)
			 { 
				 	if (ff.getName().startsWith(".")){
				 		
				 		continue;
				 	}
			    	if(ff.isDirectory()){
			    		
			    		// The "Folder" text is what onListItemClick checks to decide on
			    		// navigation.
			    		dir.add(new Option(ff.getName(),"Folder",ff.getAbsolutePath(),"0"));
			    		
			    	}
			    	else
			    	{
			    		// For files, this "File Size: n" text is the value later handed to
			    		// Hidefile_controller as file_size.
			    		fls.add(new Option(ff.getName(),"File Size: "+ff.length(),ff.getAbsolutePath(),"0"));
			    	}
			 }
		 }catch(Exception e)
		 {
		    
		 }
		 Collections.sort(dir);
		 Collections.sort(fls);
		 dir.addAll(fls);
		 // The parent row is left out at the filesystem root and at any directory named "sdcard",
		 // in any letter case.
		 if(!f.getName().equalsIgnoreCase("sdcard")&&f.getParent()!=null)
			 dir.add(0,new Option("..","Parent Directory",f.getParent(),"0"));
		 adapter = new FileArrayAdapter(Hidefilemain.this,R.layout.hidefile_main_row,dir);
		 this.setListAdapter(adapter);
	}
	
	
	
	 @Override
	public void addContentView(View view, ViewGroup.LayoutParams params) {
		super.addContentView(view, params);
	}
	 
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) 
	{
		super.onListItemClick(l, v, position, id);
		 
		
		 Option o = adapter.getItem(position);//per la listview
		// Folder and parent rows navigate. Any other row is a file and is hidden, unless a long
		// press has just handled it.
		if(o.getTipo().equalsIgnoreCase("Folder")||(o.getTipo().equalsIgnoreCase("Parent Directory"))){
			currentDir = new File(o.getPath());
			fill(currentDir);
		 }
		else
		{
			l.setClickable(false);
			v.setClickable(false);
			
			if (!onlongclickbooleantouched ){
				onFileClick(o);
		 }
		}
	}
	
	/**
	 * Re-reads the pro status before the limit check. The row's tipo, the "File Size: n" text for
	 * files, is passed as the task's file_size argument.
	 */
	private void onFileClick(Option o)
	{
		
		checkProVersionHfile.doInitializeOwnedItems();
		versionepro = checkProVersionHfile.GetVersionepro();
		
		if (IsRaggiuntoLimiteMax()&&!(versionepro)){
			dialogBuyProVersionHfile versionedialog = new dialogBuyProVersionHfile(context1);
			versionedialog.opendialogBuyMaxLimit();
			}else {
			String path=o.getPath();
			String nomefile=o.getName();
			String tipo=o.getTipo();
			Hidefile_controller hidefile_controller = new Hidefile_controller(context1, nomefile, path,tipo);
			hidefile_controller.execute();
		}
	}
	
	//CONTROLLA SE E RAGGIUNTO IL LIMITE PER MAX FILES NELLA VERSIONE PROVA
		private boolean IsRaggiuntoLimiteMax(){
	    	// Pro users get false without touching the database. Otherwise the rows from getFile
	    	// are counted and compared with the free limit.
	    	boolean istrue=false;
	    	if (!(versionepro)){
	    	hidefile_database db = new hidefile_database(context1);
			db.open();
			Cursor files = db.getFile(); 
			int numero_files_nascosti=files.getCount();
			files.close(); 	
			db.close();
			if (numero_files_nascosti>MaxNumerofilesVersioneProva){
				istrue=true;
				return istrue;
			} else{
					return istrue;
				}
			}
			return istrue;
		}
	
	
	
	
	/**
	 * Scales by densityDpi/160. For example, 50 dp at 320 dpi gives 50 × 2 = 100 px.
	 */
	public static float convertDpToPixel(float dp, Context context){
	    Resources resources = context.getResources();
	    DisplayMetrics metrics = resources.getDisplayMetrics();
	    float px = dp * (metrics.densityDpi / 160f);
	    return px;
	}
	
	 /**
	  * Free version only. The list gets bottom padding equal to the banner height, and a
	  * bottom-gravity RelativeLayout holding the banner is laid over the window.
	  */
	 private void insertAdmob(){
	    	if (!versionepro){
	    			int hightPadding = (int) convertDpToPixel(AdSize.BANNER.getHeight(), context1);
	    			Window window = getWindow();
	    			final ListView lv = getListView();
	    			int leftPadding = 0;
	    			int rightPadding = 0;
	    			// The padding keeps the last list rows from sitting under the overlaid banner.
	    			lv.setPadding(leftPadding, 0, rightPadding, hightPadding);
	    	        RelativeLayout adsLayout = new RelativeLayout(this);
	    	        
	    	        RelativeLayout.LayoutParams lp2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.FILL_PARENT);
	    	        adsLayout.setGravity(Gravity.BOTTOM);
	    			 AdView adView = new AdView(this, AdSize.BANNER, "YOUR_ADMOB_PUBLISHER_ID");
	    			   AdRequest adRequest = new AdRequest();
	    			   adView.loadAd(adRequest); 
	    			   
	    			   adsLayout.addView(adView);
	    			   window.addContentView(adsLayout, lp2);	
	    	
	    	}
	    }
	 
	 
	
	/**
	 * The progress dialog shows on the UI thread, startoperazione runs in the background, and
	 * onPostExecute dismisses the dialog and refreshes the list back on the UI thread. The
	 * constructor's fourth argument is stored as file_size.
	 */
	public class Hidefile_controller extends AsyncTask<Void, Void, Boolean> {
		private ProgressDialog dialog;
		private String directorynascosta=".system";
	    private Context context;
	    private SecretKey key;
	    byte[] salt = {
	            (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00,
	            (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00
	    };
	    int iterationCount = 19;
	    private File sd = Environment.getExternalStorageDirectory();
	    private String nome_file="";
	    private String file_size="";
	    private String path="";
	    public Hidefile_controller (Context context,String nome_file,String path, String file_size) {
	       this.context = context;
	       this.nome_file=nome_file;
	       this.path=path;
	       this.file_size=file_size;
	       dialog = new ProgressDialog(context);
	    }

	    @Override
	    protected void onPreExecute() {
	        this.dialog.setMessage(" Hiding in Progress ! ");
	        this.dialog.show();
	    }

	    @Override
	    protected Boolean doInBackground(final Void... args) {
	       // busy-wait for half a second before hiding the file
	       long current = System.currentTimeMillis();
	       long future = current;
	       future +=500;
	       while (System.currentTimeMillis()< future) {

	    }
	       startoperazione();
	       return false;
	    }

	    @Override
	    protected void onPostExecute(final Boolean success) {
	        if (this.dialog.isShowing()) {
	            this.dialog.dismiss();
	        }
	        // Relists the outer activity's current directory, so the now-deleted original drops
	        // out of the list.
	        fill(currentDir);
	        onlongclickbooleantouched=false;
	    }
	    
	    
	    /**
	     * The order is: insert the database row, store the encrypted name, encrypt into
	     * storage/.system/<timestamp>, and delete the original only if encryption reports success.
	     * On any failure, the partial output and the row are removed, and false is returned.
	     */
	    public boolean startoperazione(){
	    	
	    	// A millisecond count such as 1234567890123 becomes both the encrypted file's name and
	    	// the name stored in the row.
	    	String timestamp = Long.toString(System.currentTimeMillis());
		    		
			 String ab=new MenageAccount(context).getAccount();
			 String passwordforcypt=ab+"a";
			 boolean buonfine=false;
			 long idfile=-1;
			 try {
				 createDirIfNotExists(directorynascosta);
				
				 // The key comes from the account string plus "a". The same account is needed to
				 // derive a matching key later.
				 creaChiave(new MenageAccount(context).getAccount()+"a");
						
				 	
				 	criptofile_2 encrypter = new criptofile_2(key);
			        
					hidefile_database db = new hidefile_database(context);
					db.open();
		        	
		        	// The extension from getipo is stored as the file's type, and the original
		        	// path is kept with the row.
		        	idfile=db.insertFile(nome_file,getipo(path),path,"0",file_size,timestamp,null);
		        	
		        	
		        		String newnomefiledacriptare=timestamp;
		        		//aggiungi nella tabella file il nome per la decriptazione ancora non effettuata
		        		db.updateNomeFileCriptato(idfile,newnomefiledacriptare);
		        		db.close();

		                buonfine= encrypter.encrypt(new FileInputStream(path), new FileOutputStream(sd + "/"+directorynascosta +"/" + newnomefiledacriptare));
		                 //if file is successcrypted, then delete it from filesystem
		                if (buonfine){
		                new File(path).delete();
		                }
		        	
		        	
			 } catch(Exception e) {}
			 // If an exception came before insertFile ran, idfile is still -1 when it reaches
			 // deleteFile.
			 if (!buonfine){
				 //file non nascosto: niente riga e niente copia parziale
				 new File(sd + "/"+directorynascosta +"/" + timestamp).delete();
				 hidefile_database db = new hidefile_database(context);
				 db.open();
				 db.deleteFile(idfile);
				 db.close();
			 }
			return buonfine;
	    }
	   
	    
	    private void creaChiave(String keys){
	    	try {
				// PBEWithMD5AndDES with the class salt and 19 iterations. If the spec or algorithm
				// is rejected, the catch leaves key unchanged.
				final KeySpec keySpec = new PBEKeySpec(keys.toCharArray(), salt, iterationCount);
				key = SecretKeyFactory.getInstance("PBEWithMD5AndDES").generateSecret(keySpec);
				} catch (InvalidKeySpecException | NoSuchAlgorithmException e) {
					
				}
	    }
	    
	    
	    /**
	     * "/sdcard/a.b/c.txt" gives "txt". A path with no dot returns the whole path.
	     */
	    private String getipo(String path){
	    	 int toknindex = path.lastIndexOf(".");
	         return path.substring(toknindex + 1);
	    }

	    /**
	     * Resolves the name against the external storage root. It returns false only when the
	     * folder is missing and mkdirs fails.
	     */
	    private boolean createDirIfNotExists(String path) {
	        boolean ret = true;

	        File file = new File(Environment.getExternalStorageDirectory(), path);
	        if (!file.exists()) {
	            if (!file.mkdirs()) {
	                
	                ret = false;
	            }
	        }
	        return ret;
	    }
	}	//FINE asynkron task
	
}   //#FINE MAINCLASS
