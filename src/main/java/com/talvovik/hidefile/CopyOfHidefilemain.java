/*
 * Shows a browsable list of external storage and hides a tapped file by encrypting it into a
 * hidden folder. fill rebuilds the list for currentDir. onListItemClick either moves into a folder
 * or passes a file to onFileClick, which checks the free-version limit and then starts
 * Hidefile_controller. That task stores a database row, encrypts the file under a timestamp name,
 * deletes the original and refreshes the list. A long press instead opens the file in an external
 * viewer, and onlongclickbooleantouched keeps that press from also hiding the file.
 */
package com.talvovik.hidefile;

import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.AdapterView;
import android.widget.ListView;

import com.talvovik.exportdatabase.MenageAccount;
import com.talvovik.secretdiary.free.R;
import com.talvovik.util.CheckProVersionHfile;
import com.talvovik.util.dialogBuyProVersionHfile;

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

public class CopyOfHidefilemain extends ListActivity {
	
	/**
	 * Set to this activity in onCreate, then used for the pro-version checker, the database,
	 * dialogs and the hiding task.
	 */
	Context context1;
	/**
	 * True while a long-press viewer launch is in progress; onListItemClick skips hiding while it
	 * is set, and onResume, the long-press handler and the task's onPostExecute clear it.
	 */
	private boolean onlongclickbooleantouched=false;
	/**
	 * Threshold compared with the number of stored hidden-file rows in IsRaggiuntoLimiteMax; only
	 * the free version is limited.
	 */
	private int MaxNumerofilesVersioneProva=7;

	/**
	 * Refreshed in onStart and again in onFileClick before each hide, so a purchase made meanwhile
	 * is picked up.
	 */
	private boolean versionepro;
	/**
	 * Folder currently listed; navigation replaces it and the hiding task refills it when it
	 * finishes.
	 */
	private File currentDir;
	private FileArrayAdapter adapter;
	private CheckProVersionHfile checkProVersionHfile;
	
	/**
	 * Root of external storage; it is both the first folder shown and the base of the hidden
	 * folder.
	 */
	private File sd = Environment.getExternalStorageDirectory();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context1 = this;
		// The checker must exist before onStart, which uses it, runs.
		checkProVersionHfile = new CheckProVersionHfile(context1);
        currentDir = sd;
		fill(currentDir);
		inizializzalongclick();
	}
	
    @Override
    protected void onStart() {
        super.onStart();

        // Owned items are initialized before the pro flag is read from the checker.
        checkProVersionHfile.doInitializeOwnedItems();
        versionepro = checkProVersionHfile.GetVersionepro();


    }
    
	@Override
	protected void onPause() {
		super.onPause();

		// Asks the media scanner to rescan the external storage root each time the screen is left.
		sendBroadcast(new Intent(
				Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
				Uri.parse("file://"
						+ Environment
								.getExternalStorageDirectory())));
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
    
   	@Override
	protected void onResume() {
		super.onResume();
		
		// Clears a long-press flag that a viewer launch may have left set, so later taps can hide
		// files again.
		onlongclickbooleantouched=false;

		
	}
	  

	private void inizializzalongclick() {
			
		  final ListView lv = getListView();
		  // Returning true from this listener marks the long press as handled, so the list does
		  // not also deliver a normal click for it.
		  lv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
		  public boolean onItemLongClick(AdapterView<?> av, View v,
		  int pos, long id) { 

			 onLongListItemClick(v,pos,id );
		   		   
		  return true; 
		  } 
		  });		
	} 	
	
	
	// Opens the long-pressed file with a viewer matching its extension
	protected void onLongListItemClick(View v, int pos, long id) {
		// Raised first so that any tap that arrives while the viewer is starting does not hide the
		// file.
		onlongclickbooleantouched=true;
		Option o = adapter.getItem(pos);
		try{
		File afile =new File(o.getPath());

	    Intent intent = new   Intent();   
	    intent.setAction(android.content.Intent.ACTION_VIEW);   
	     
	    MimeTypeMap mime = MimeTypeMap.getSingleton();   
	    // Takes the text after the last dot, for example "Photo.JPG" gives "JPG", then "jpg" after
	    // lowercasing; with no dot, lastIndexOf returns -1 and the whole name is used.
	    String extension = (afile.getName().substring(afile.getName().lastIndexOf(".") + 1));   

	    // For an unknown extension the lookup returns null, and the intent then carries no type.
	    String type = mime.getMimeTypeFromExtension(extension.toLowerCase());   
	     
	    intent.setDataAndType( Uri.fromFile( afile ), type );   
	     
	    // If no app can handle the intent this throws, and the catch below resets the flag.
	    startActivity(intent); 
	    
		onlongclickbooleantouched=false;
		
		
			
		
		}catch(Exception e ){
			onlongclickbooleantouched=false;
		}
		
		
	}

	/**
	 * Lists the entries of f that do not start with a dot, folders first and then files, each
	 * group sorted by Option's natural order. A ".." entry goes on top unless f is named sdcard or
	 * has no parent. A new adapter is installed each time, and the click handlers read positions
	 * from that adapter.
	 */
	private void fill(File f)
	{
		// listFiles returns null when f cannot be read; the loop then throws, the catch swallows
		// it, and the list is empty apart from any ".." entry.
		File[]dirs = f.listFiles();
		 setTitle("Current Dir: "+f.getName());
	   List<Option>dir = new ArrayList<Option>();
	   List<Option>fls = new ArrayList<Option>();
	   try{
	     for(File ff: dirs)
	     { 
	       // hidden entries (including the ".system" store) are skipped
	       if(!ff.getName().startsWith(".")){
	       if(ff.isDirectory()){
	    		   dir.add(new Option(ff.getName(),"Folder",ff.getAbsolutePath(),"0"));
	    	   
	       }
	       else
	       {   
	      // For files the second field holds the "File Size: " text; for folders it holds the
	      // "Folder" marker that onListItemClick checks.
	      fls.add(new Option(ff.getName(),"File Size: "+ff.length(),ff.getAbsolutePath(),"0"));
	       }  
	       }
	       
	       
	     }
	   }catch(Exception e)
	   {    
	   }
	   Collections.sort(dir);
	   Collections.sort(fls);
	   dir.addAll(fls);
	   // Example: for /storage/emulated/0/Download, a ".." entry pointing at /storage/emulated/0
	   // is inserted at index 0 after sorting, so it stays first.
	   if(!f.getName().equalsIgnoreCase("sdcard")&&f.getParent()!=null)
		   dir.add(0,new Option("..","Parent Directory",f.getParent(),"0"));
	     adapter = new FileArrayAdapter(CopyOfHidefilemain.this,R.layout.hidefile_main_row,dir);
		  this.setListAdapter(adapter); 
	}
	
     @Override
     protected void onListItemClick(ListView l, View v, int position, long id) {
            super.onListItemClick(l, v, position, id);
            Option o = adapter.getItem(position);
            // The second field decides the action: "Folder" and "Parent Directory" rows navigate,
            // and any other row is sent to hiding.
            if(o.getTipo().equalsIgnoreCase("Folder")||o.getTipo().equalsIgnoreCase("Parent Directory")){
            	     currentDir = new File(o.getPath());
            	     fill(currentDir);
            	 }else
            	 {
            		l.setClickable(false);
            		v.setClickable(false);
                	 // Hiding is skipped while a long press is opening the file.
                	 if(!onlongclickbooleantouched){
                	 onFileClick(o);
                	 }
                 	 
                	 
                 }
     }
  	

	/**
	 * Refreshes the pro status, then shows the purchase-limit dialog or starts the hiding task.
	 * The Option's second field, the "File Size: N" text for files, is passed as the task's size
	 * argument.
	 */
	private void onFileClick(Option o) {

		checkProVersionHfile.doInitializeOwnedItems();
		
		versionepro = checkProVersionHfile.GetVersionepro();


		
		
		if (IsRaggiuntoLimiteMax()&&!versionepro){
			new dialogBuyProVersionHfile(context1).opendialogBuyMaxLimit();	
			
		}else{
		
			String path =o.getPath();
			String nomefile = o.getName(); 
			String tipo = o.getTipo();
	
			new Hidefile_controller(context1,nomefile,path,tipo)
			.execute();
		}
		
		
	}



	/**
	 * Counts the rows returned by the hidden-file database and reports the limit as reached only
	 * when the count is greater than MaxNumerofilesVersioneProva. With the value 7, eight stored
	 * rows give true and seven give false. Pro users always get false without opening the
	 * database.
	 */
	private boolean  IsRaggiuntoLimiteMax() {
        
		boolean raggiuntolimitemax= false;
		if(versionepro){
			 return raggiuntolimitemax;
		}else{    
        	  int  numero_files_nascosti=0; 
              hidefile_database db = new hidefile_database(context1);
              db.open();
              Cursor  files = db.getFile();
              numero_files_nascosti = files.getCount();
              files.close();	 
	              db.close();

            if (numero_files_nascosti>MaxNumerofilesVersioneProva){
            	raggiuntolimitemax= true;
            	return  raggiuntolimitemax; 
            }else{    
            	return raggiuntolimitemax;
            }
		}		
	}	

	/**
	 * A progress dialog is shown on the UI thread, the database and encryption work runs in
	 * doInBackground, and onPostExecute dismisses the dialog and refreshes the list.
	 */
	public class Hidefile_controller extends AsyncTask<Void, Void,Boolean> {
	    /**
	     * Folder under external storage that receives the encrypted copies; its leading dot keeps
	     * it out of fill's listing.
	     */
	    private String directorynascosta=".system";
		byte[] salt = {0, 0, 0, 0, 0, 0, 0, 0};
	    /**
	     * Iteration count for the password-based key derivation in creaChiave.
	     */
	    int iterationCount =19;  
	    /**
	     * Set by creaChiave; it stays null if the derivation throws.
	     */
	    private SecretKey key;
	    private File sd = Environment.getExternalStorageDirectory();
	    private String nome_file = "";
	    private String file_size = "";
	    private String path= "";
	    private Context context;
	    private ProgressDialog dialog;
	    
	    public Hidefile_controller(Context context,String nome_file, String path,String file_size) {
	       this.context =context;
	       this.nome_file=nome_file;
	       this.path=path;
	       this.file_size=file_size;
	       // Created here, on the thread that builds the task, so onPreExecute can show it.
	       dialog = new ProgressDialog(context);
	     
	    }
	 
	    @Override
	    protected void onPreExecute() {
	        this.dialog.setMessage(" Hiding in Progress ! ");
	        this.dialog.show();
	    }
	 
	 
	    @Override
	    protected Boolean doInBackground(Void... params) {
	    	
	    	// Busy-waits about 500 ms before doing the work.
	    	long futureTime = System.currentTimeMillis() + 500;
	    	while (System.currentTimeMillis() < futureTime) { }
	    	startoperazione();
	        
	        // The result is always false, and onPostExecute does not read it.
	        return false;
	    }
	 
	 
	    @Override
	    protected void onPostExecute(Boolean success) {
	    	
	        if (dialog.isShowing()) {
	            dialog.dismiss();
	        }
	        
	        // Refilling drops the deleted original from the list, or leaves it in place if hiding
	        // failed.
	        fill(currentDir);
       	        onlongclickbooleantouched=false;

	    }

	    // Registers the file in the database, encrypts it into the hidden folder and deletes the original
	    public boolean startoperazione(){
	    	
	    	
		    // One millisecond timestamp serves as the database value, the encrypted file's name
		    // and the name deleted during cleanup.
		    String timestamp = Long.toString(System.currentTimeMillis());
		    
			String ab = new MenageAccount(context).getAccount()+"a";
		    boolean  buonfine= false;
		    long idfile=-1;
		       try{
		        

				 createDirIfNotExists(directorynascosta);
				 
				 // The key is derived from the first device account name with "a" appended.
				 creaChiave(new MenageAccount(context).getAccount()+"a");

				 
				 criptofile_2 encrypter = new criptofile_2(
					       key);
		            
		            
					hidefile_database db = new hidefile_database(context);
					 db.open();
					 // The row is inserted before encryption so its id is known. If a later step
					 // fails, the cleanup below removes this row by idfile.
					 idfile = db.insertFile(nome_file,getipo(path),path,"0",file_size,timestamp,null);
					 String newnomefiledacriptare = timestamp;
					 // Records the timestamp as the stored encrypted-file name for this row.
					 db.updateNomeFileCriptato(idfile,newnomefiledacriptare);
					 db.close();
					 
					
		            	// The original file is deleted only when encrypt reports success, so a
		            	// failed encryption leaves it untouched.
		            	buonfine =  encrypter.encrypt(
		         		       new FileInputStream(path), 
		         		       new FileOutputStream(sd+"/"+directorynascosta+"/"+newnomefiledacriptare));
		            	
			            	if(buonfine){
			            		File file = new File(path);
			            		file.delete();
			            	}
		            		

		            

					}catch(Exception e){
						
					}
		       // Any exception above leaves buonfine false, so this cleanup also runs after
		       // exceptions, not only after a false encrypt result.
		       if(!buonfine){
		    	   //file non nascosto: niente riga e niente copia parziale
		    	   new File(sd+"/"+directorynascosta+"/"+timestamp).delete();
		    	   hidefile_database db = new hidefile_database(context);
		    	   db.open();
		    	   db.deleteFile(idfile);
		    	   db.close();
		       }
			return buonfine;	
		       }	

	    
	    /**
	     * Builds a PBEKeySpec from the given text with the salt and iterationCount fields and
	     * converts it with the PBEWithMD5AndDES factory. If that throws, the exception is
	     * swallowed and key keeps its previous value.
	     */
	    private void creaChiave(String keys){
		    try {				
		        KeySpec keySpec = new PBEKeySpec(keys.toCharArray(), salt,
		                iterationCount);
		         key = SecretKeyFactory.getInstance("PBEWithMD5AndDES")
		                .generateSecret(keySpec);
		    } catch (InvalidKeySpecException  | NoSuchAlgorithmException e ) {
		    	//fare controllo al chiamante  e fare uscire dal intero applicativo in caso di errore
		    }
	    }
	    
	    /**
	     * Returns the text after the last dot of the path; for example "/sdcard/docs/report.pdf"
	     * gives "pdf", and a path with no dot is returned whole.
	     */
	    private String getipo(String path) {
			int pos = path.lastIndexOf(".");
			return path.substring(pos + 1);
		}	
	   	/**
	   	 * Resolves path under external storage and returns false only if the folder was missing
	   	 * and mkdirs could not create it.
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
  	
	}
	
	
}
