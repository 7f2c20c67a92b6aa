/*
 * Provides file-system helpers for external storage: renaming, copying, deleting, listing,
 * free-space checks and path-string manipulation. The three rename methods share one pattern: they
 * build a destination beside the source, refuse with a toast when that name is taken, and report
 * the outcome in a String array whose slot 0 holds "true", "false" or "false_samename". The
 * encrypted rename decrypts a stored name with MyCrypto, swaps its final plain segment and
 * re-encrypts it before renaming. Space checks read StatFs for the external storage root.
 * Recursive deletes remove children before their parent.
 */
package apps.util;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.channels.FileChannel;

/**
 * Keeps no fields, so each method works only from its arguments and the external storage state.
 */
public class Sdcard {

	
	 public String[] renamefile(Context context1,String path_filetorename,String oldname,String newname){
		String[] nomenuovoFile_esito = {"false", "nuovopath"};
		try{
			// The parent is the prefix before the last occurrence of oldname, so "/a/b/x.jpg" with
			// oldname "x.jpg" gives "/a/b/" and a target "/a/b/y.jpg"; if oldname is absent,
			// lastIndexOf is -1, substring throws, and the default {"false","nuovopath"} is
			// returned.
			String dirvecchio = path_filetorename.substring(0, path_filetorename.lastIndexOf(oldname));
			File dirSorgente = new File(path_filetorename);
			File dirDestinazione = new File(dirvecchio, newname);
			if (dirDestinazione.exists() ) {
				new Toaster(context1).popBurntToast("Name in use ! ");
				nomenuovoFile_esito[0] = "false_samename";
			}else{
				if (dirSorgente.exists() &&dirSorgente.renameTo(dirDestinazione)) {
					nomenuovoFile_esito[0] = "true";
				}
			}
			// Set after either branch, so slot 1 holds the intended target path even when the
			// rename failed or the name was taken.
			nomenuovoFile_esito[1] = dirDestinazione.getAbsolutePath().toString();
		}catch(Exception e){
			e.printStackTrace();	
		}
		return nomenuovoFile_esito;
	}
	 
	public String[] renamefile_criptato_miniatura(Context context1,String oldname,String newname){
		String[] nomenuovoFile_esito = {"false", "nuovopath"};
		
		try{
			String mntPath=Environment.getExternalStorageDirectory().getAbsolutePath();
			// Both old and new names are resolved inside this one folder under the external
			// storage root, so the caller passes bare names, not paths.
			String directorynascosta_miniature = mntPath+"/.systems/t";
			
			File dirSorgente = new File(directorynascosta_miniature+File.separator + oldname);
			File dirDestinazione = new File(directorynascosta_miniature, newname);
			if (dirDestinazione.exists() ) {
				new Toaster(context1).popBurntToast("Name in use ! ");
				nomenuovoFile_esito[0] = "false_samename";
			}else{
				if (dirSorgente.exists() &&dirSorgente.renameTo(dirDestinazione)) {
					nomenuovoFile_esito[0] = "true";
				}
			}
			nomenuovoFile_esito[1] = dirDestinazione.getAbsolutePath().toString();
		}catch(Exception e){
			e.printStackTrace();	
		}
		return nomenuovoFile_esito;
	}
	
	/**
	 * Slot 2 returns the new encrypted name and slot 3 the new plain-text path, alongside the
	 * usual outcome and target path.
	 */
	public String[] renamefile_criptato(Context context1,String path_filetorename, String oldname,String newname_chiaro,String oldname_chiaro,String path_inchiaro) {
		
		String[] nomenuovoFile_esito = {"false", "nuovopath","newNameCriptato","path_inchiaro_nuouvofile"};
		String chiave = new MenageAccount(context1).getAccount() + "a";
		MyCrypto mycrypto = new MyCrypto(chiave);
		
		Log.d("path_filetorename " + path_filetorename);
		String pathfile_chiaroConmome = mycrypto.dencrypt_String(oldname);
		Log.d("pathfile_chiaro" + pathfile_chiaroConmome);
		Log.d("");
		Log.d("");
		//ora mi calcolo il nuovo path in chiaro
		String path_inchiaro_nuouvofile=path_inchiaro.substring(0, path_inchiaro.lastIndexOf(oldname_chiaro))+newname_chiaro;
		String newpathfile_chiaro=pathfile_chiaroConmome.substring(0, pathfile_chiaroConmome.lastIndexOf(oldname_chiaro))+newname_chiaro;
		// The on-disk name is the encryption of the whole decrypted path with only its last plain
		// segment replaced.
		String newpathfile_chiaro_criptato = mycrypto.encrypt_String(newpathfile_chiaro);
		
		try {
			String dirvecchio = path_filetorename.substring(0, path_filetorename.lastIndexOf(oldname));
			File dirSorgente = new File(path_filetorename);
			File dirDestinazione = new File(dirvecchio, newpathfile_chiaro_criptato);
			if (dirDestinazione.exists()) {
				new Toaster(context1).popBurntToast("Name in use ! ");
				nomenuovoFile_esito[0] = "false_samename";
			} else {
				if (dirSorgente.exists() && dirSorgente.renameTo(dirDestinazione)) {
					nomenuovoFile_esito[0] = "true";
				}
			}
			nomenuovoFile_esito[1] = dirDestinazione.getAbsolutePath().toString();
			// Keeps only the text after the last slash of the encrypted name.
			nomenuovoFile_esito[2] = getNameFromPath(newpathfile_chiaro_criptato);
			nomenuovoFile_esito[3] = path_inchiaro_nuouvofile;
		} catch (Exception e) {
			e.printStackTrace();
		}
		 
		return nomenuovoFile_esito;
	}

	
	
	
	public Boolean sdPresente() {
		// controllo che la sdcard sia montata
		Boolean result = false;
		String enviromentState = Environment.getExternalStorageState();

		// Only a read-write mount counts; a read-only card is logged but still yields false.
		if (enviromentState.equals(Environment.MEDIA_MOUNTED)) {
			result = true;
		} else
			if (enviromentState.equals(Environment.MEDIA_MOUNTED_READ_ONLY)) {
				Log.d("SD presente ma in sola lettura");
			} else {
				Log.d("SD non presente ");
			}
		return result;

	}
	
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
	public long getAvailableSizeSdCard() {
		//ritorna lo spazio disponibile sulla sdcard in byte
		android.os.StatFs stats = new android.os.StatFs(Environment.getExternalStorageDirectory().getAbsolutePath());
		long blockSize;
        long availableBlocks;
        long avaibleRam;
        // The long getters exist from API 18; older devices use the int getters, whose values are
        // widened to long before multiplying, so the product cannot overflow int.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2)
		{	
			blockSize =stats.getBlockSizeLong();
			 availableBlocks = stats.getAvailableBlocksLong();
			 // Free bytes are block size times free blocks, e.g. 4096 × 1000 = 4,096,000.
			 avaibleRam= (blockSize*availableBlocks);
		}else{
			blockSize = stats.getBlockSize();
			 availableBlocks = stats.getAvailableBlocks();
			 avaibleRam= (blockSize*availableBlocks);
		}
		return avaibleRam;

	}
	
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
	public long getTotalSizeSdCard() {
		//ritorna la dimensione totale della sdcard in byte
		android.os.StatFs stats = new android.os.StatFs(Environment.getExternalStorageDirectory().getAbsolutePath());
		long blockSize;
        long totalblockcount;
        long totalRam;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2)
		{	
			blockSize =stats.getBlockSizeLong();
			totalblockcount = stats.getBlockCountLong();
			// Total bytes are block size times block count, counting blocks in use as well.
			totalRam= (blockSize*totalblockcount);
		}else{
			blockSize = stats.getBlockSize();
			totalblockcount = stats.getBlockCount();
			totalRam= (blockSize*totalblockcount);
		}
        
        Log.d("totalSize: " + totalRam);
        
		return totalRam;

	}

	public void copyFile(String pathSource,String pathDest){
		try {
			File sourceFile = new File(pathSource);
			File destFile = new File(pathDest);

			// Any IOException from the channel copy is printed and swallowed, so callers get no
			// signal of failure.
			copyFile(sourceFile, destFile);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	public void copyFile(File source, File dest) throws IOException {
		FileChannel inputChannel = null;
		FileChannel outputChannel = null;
		try {
			inputChannel = new FileInputStream(source).getChannel();
			outputChannel = new FileOutputStream(dest).getChannel();
			// Copies in one transferFrom call sized from the source; FileOutputStream creates or
			// truncates the destination first.
			outputChannel.transferFrom(inputChannel, 0, inputChannel.size());
		} finally {
			if (inputChannel != null) {
				inputChannel.close();
			}
			if (outputChannel != null) {
				outputChannel.close();
			}
		}
	}

	public boolean createDirIfNotExists(String path) {
		boolean ret = true;
		try {
			File file = new File(path);
			// Returns true whenever something already exists at the path, without checking that it
			// is a directory.
			if (!file.exists()) {
				if (!file.mkdirs()) {
					ret = false;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			ret = false;
		}
		return ret;
	}

	public boolean deletecontenutoDir(String Pathdir) {
		boolean esito = false;
		try {
			File fg = new File(Pathdir);
			if (fg.exists()) {
				File[] dirfs = fg.listFiles();
				for (int i = 0; i < dirfs.length; i++) {
					File ff = dirfs[i];
					if (ff.isDirectory()) {
						// Subdirectories are emptied first because File.delete removes only empty
						// directories.
						deletecontenutoDir(ff.getPath());
					}
					ff.delete();
				}
				// True means only that the folder existed; failed deletions of individual entries
				// are not reported, and the folder itself is kept.
				esito = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return esito;
	}

	public void stampaContenutoDir(String pathDir) {
		try {
			File fw = new File(pathDir);
			File[] dirFileTest = fw.listFiles();
			int i = 0;

			for (i = 0; i < dirFileTest.length; i++) {
				File ff = dirFileTest[i];
				Log.d("File" + i + " " + ff.getPath());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	public File[] getFileFromFolder(String pathDir) {
		File[] f = null;
		try {
			File fw = new File(pathDir);
			if(fw.exists()){
			// Stays null when the folder is missing or cannot be listed, so callers must check for
			// null.
			f = fw.listFiles();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return f;
	}
	public String getestensioneFile(String pathAlbum) {
		// ritorna quello che segue l'ultimo punto
		int dot = pathAlbum.lastIndexOf(".");
		// With no dot, lastIndexOf gives -1 and the whole string is returned; "a.tar.gz" gives
		// "gz".
		String subpath = pathAlbum.substring(dot + 1);
		return (subpath);
	}
	
	public boolean thereIsSpacefor(String filesizeString){
		boolean esito=false;
		try{
			// A non-numeric string throws here and the method returns false.
			long filesize=Long.valueOf(filesizeString);
			long availablesdcard=getAvailableSizeSdCard();
			// Requires more than twice the file size free: a 100-byte file needs over 200 bytes
			// available.
			if(availablesdcard>(filesize*2)){
				esito=true;
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		return esito;
	}
	
	public boolean thereIsSpacefor(Long filesize){
		boolean esito=false;
		try{
			long availablesdcard=getAvailableSizeSdCard();
			// A null filesize throws on unboxing, which the catch turns into false.
			if(availablesdcard>(filesize*2)){
				esito=true;
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		return esito;
	}
	
	public boolean is_file_present_in_path(String nome_file_da_cercare,String path){
		boolean esito=false;
		if(path!=null){
			File f = new File(path);
			if(f.exists() && f.isDirectory()){

				// Only regular files directly inside the folder are compared, by exact name; the
				// first match returns at once.
				for (File child : f.listFiles()) {
					if(child.isFile()){
						if(nome_file_da_cercare.equals(child.getName().toString())){
							esito=true;
							return esito;
						}
					}
				}
			}
		}
		return esito;
	}
	
	public boolean fileExist(String path){
		File file = new File(path);
		return file.exists();
	}
	
	public void delete_Only_File_in_Folder(String path_folder) {
		if(path_folder!=null){
			File f = new File(path_folder);
			if(f.exists() && f.isDirectory()){
				// Subdirectories and their contents are left in place.
				for (File child : f.listFiles()) {
					if(child.isFile()){
						deleteFile(child);
					}
				}
			}
		}
	}
	
	
	
	
	
	public void deleteFile(String pathFile) {
		if(pathFile!=null){
			try{
				File fileOrDirectory = new File(pathFile);

				if (fileOrDirectory.exists()) {
					if (fileOrDirectory.isDirectory()) {
						// Depth-first: children are deleted before the directory so its own delete
						// can succeed.
						for (File child : fileOrDirectory.listFiles()) {
							deleteFile(child);
						}
					}
					fileOrDirectory.delete();
				}
			}catch(Exception e){
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Takes no null check, unlike the String overload; a null argument throws inside the try and
	 * is only printed.
	 */
	public void deleteFile(File fileOrDirectory) {
		try{
			if (fileOrDirectory.exists()) {
				if (fileOrDirectory.isDirectory()) {
					for (File child : fileOrDirectory.listFiles()) {
						deleteFile(child);
					}
				}
				fileOrDirectory.delete();
			}
			
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	public String[] createPathSplittatoDaPathFile(String pathfile) {
		String[] fold = pathfile.split("/");
		// Both names refer to the same array, so entries are overwritten in place; this works
		// because fold[i] is read before slot i is replaced.
		String[] foldTemp = fold;
		int lunghezzaPath = fold.length;
		if (lunghezzaPath > 0) {
			foldTemp[0] = fold[0];
			for (int i = 1; i < lunghezzaPath; i++) {
				// Builds cumulative prefixes: "/a/b" splits to ["", "a", "b"] and becomes ["",
				// "/a", "/a/b"].
				foldTemp[i] = foldTemp[i - 1] + "/" + fold[i];
			}
		}
		return foldTemp;
	}

	public boolean trovaFilediUnaCartella(String pathCartella,String alberopathFile) {
		Log.d("pathCartella " + pathCartella + " alberopathFile "+alberopathFile);
		// The appended slash keeps "/a/bc/x" from matching folder "/a/b".
		return alberopathFile.startsWith(pathCartella + "/");

	}
	
	public String getNameFromPath(String path) {
		String[] tmp = path.split("/");
		String temp = "null";
		if (tmp.length > 0) {
			// Trailing slashes are dropped by split, so "a/b/" gives "b"; the literal text "null"
			// is returned only when split yields no pieces.
			temp = tmp[tmp.length - 1];
		}
		return temp;
	}
	
	public String getPathsenzaName(String path) {
		// A path without any slash makes lastIndexOf return -1 and substring throw.
		return (path.substring(0, path.lastIndexOf("/")));
	}

	
	
	
	
	public boolean copy_file(InputStream in,OutputStream out){
        byte[] buf = new byte[1024];
        int len;
        try{
	        // Stops on the first read returning 0 or -1. Both streams are closed, whether or not
	        // the copy fails.
	        while ((len = in.read(buf)) > 0) {
	            out.write(buf, 0, len);
	        }
	        in.close();
	        out.close();
	        // True is returned only when the whole loop completes; on success the finally block
	        // closes both streams a second time.
	        return true;
        }catch(Exception e){
        	e.printStackTrace();
        }finally{
        	try{
        		in.close();
        		out.close();
        	}catch(IOException e){
        		e.printStackTrace();
        	}
        }
        return false;
    }

	
}
