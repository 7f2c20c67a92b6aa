/*
 * Central store of storage paths and label strings. The single instance, obtained through
 * getIstance, reads the external storage root once in its constructor. Most of the String path
 * getters build an absolute path under that root and pass it to sdcard.createDirIfNotExists before
 * returning it. Static constants define the hidden folder layout below .systems, along with fixed
 * text labels for menu items, stealth actions, file and note events, and analytics options.
 */
package apps.util;

import android.os.Environment;

import java.io.File;

public class App_Constant
{
	
	private static App_Constant istanza = null;
	
	private File sd;
	
	
	public static final String DIRECTORY_NASCOSTA = ".systems";
	/**
	 * Both nested constants resolve relative to the storage root, so this one is .systems/t and
	 * DIRECTORY_TEMP is .systems/.a.
	 */
	public static final String DIRECTORY_NASCOSTA_MINIATURE_FILES = DIRECTORY_NASCOSTA+"/t";
	public static final String DIRECTORY_TEMP = DIRECTORY_NASCOSTA+"/.a";
	/**
	 * Unlike the folders above, this one is not under .systems; getDirectory_file_ripristinati
	 * places it directly in the storage root.
	 */
	public static final String DIRECTORY_IMG_NOTE_RIPRISTINATI = "note_img";
	
	/**
	 * Points to the backup file name directly in the storage root, without the .b folder, and
	 * requests no directory creation.
	 */
	public String getPath_old_LocalBackup()
	{
		return getSd().getAbsolutePath()+File.separator+FILE_NAME_LOCAL_BACKUP;
	}
	
	public static final String DIRECTORY_LOCAL_BACKUP = DIRECTORY_NASCOSTA+"/.b";
	
	/**
	 * Returns <root>/.systems/.b and asks sdcard to create that folder before handing the path
	 * back.
	 */
	public String get_Folder_of_LocalBackup()
	{
		String TEMP= getSd().getAbsolutePath()+File.separator + DIRECTORY_LOCAL_BACKUP;

		sdcard.createDirIfNotExists(TEMP);
		
		return TEMP;
	}

	// la cartella --> DIRECTORY_LOCAL_BACKUP di sopra
	public static final String FILE_NAME_LOCAL_BACKUP = "androidreams";
	/**
	 * Builds on get_Folder_of_LocalBackup, so creation of the .b folder is requested first. The
	 * result is <root>/.systems/.b/androidreams, and the file itself is not created.
	 */
	public String getPath_LocalBackup()
	{
		String TEMP= get_Folder_of_LocalBackup();

		return TEMP+File.separator+FILE_NAME_LOCAL_BACKUP;
	}
	
	
	
	
	
	
	// after file names
	
	public static final String MP4_FILE_SUFFIX= ".mp4";
	public static final String JPEG_FILE_SUFFIX = ".jpg";

	public static final String MP4_FILE_PREFIX= "VID_";
	public static final String JPEG_FILE_PREFIX = "IMG_";
	
	
	
		// item principali menu
		public static final String MY_FILES = "My files";
		public static final String MY_NOTE = "My notes";
		public static final String PRIVACY_PAGE = "Privacy page";
		public static final String SETTINGS = "Settings";
		public static final String PURCHASE_PRO_VERSION = "PurchaseProVersion";
		public static final String NO_PURCHASE_PRO_VERSION = "No_Purchase_pro_version";
		public static final String NEW_NOTE = "New note";
		public static final String SHARE_NEW_NOTA = "Share new note";
		public static final String SHARE_UPDATE_NOTA = "Share update note";
		public static final String MORE_APPS_PAGE = "More_apps page";

		// item azioni stealth
		public static final String STEALTH_ABILITATO = "Stealth abilitato";
		public static final String STEALTH_DISABILITATO = "Stealth disabilitato";
		public static final String BACKUP_RECOVERY = "Backup_recovery";
		public static final String TO_BACKUP_LOCALE = "To_Backup_locale";
		public static final String TO_BACKUP_GDRIVE_ACTIVITY = "toBackup_gdrive activity";
		public static final String TO_BACKUP_GDRIVE_UNLOCK_PRO_VERSION = "toBackup_gdrive (unlock pro ver)";
		public static final String TO_RECOVERY_LOCALE = "To_Recovery_locale";
		public static final String TO_RECOVERY_GDRIVE_UNLOCK_PRO_VERSION = "toRecovery_gdrive (unlock pro ver)";
		public static final String TO_RECOVERY_GDRIVE_ACTIVITY = "toRecovery_gdrive activity";
		public static final String TO_DESTROY_DATA = "toDestroy_data";
		public static final String TO_DESTROY_DATA_UNLOCK_PRO_VERSION = "toDestroy_data (unlock pro ver)";
		public static final String TO_DESTROY_ALL = "toDestroy_all";
		public static final String TO_DESTROY_ALL_UNLOCK_PRO_VERSION = "toDestroy_all (unlock pro ver)";

		public static final String TO_DESTROY_BACKUP_CLOUD = "toDestroy_backup_cloud";
		public static final String TO_DESTROY_BACKUP_CLOUD_UNLOCK_PRO_VERSION = "toDestroy_backup_cloud (unlock pro ver)";

		public static final String TO_DESTROY_BACKUP_SDCARD = "toDestroy_backup_sdcard";
		public static final String TO_DESTROY_BACKUP_SD_CARD_UNLOCK_PRO_VERSION = "toDestroy_backup_sdcard (unlock pro ver)";
		
		
	
		// eventi azioni EncryptedFiles
		public static final String CRIPTA_FILE_SINGOLO = "Cripta_file_singolo";
		public static final String DECRIPTA_FILE_SINGOLO = "Decripta_file_singolo";
		public static final String CRIPTA_FILES_MULTIPLI = "Cripta_files_multipli";
		public static final String DECRIPTA_FILES_MULTIPLI = "Decripta_files_multipli";
		public static final String SHARE_FILE_CRIPT_SINGOLO = "Share_file_cript_singolo";
		public static final String SHARE_FILE_SDCARD_SINGOLO = "Share_file_sd_card_singolo";
		public static final String SHARE_FILES_SDCARD_MULTIPLI = "Share_files_sd_card_multipli";
		public static final String SHARE_FILES_CRIPT_MULTIPLI = "Share_files_cript_multipli";
		public static final String DESTROY_MY_SELF_PAGE = "Destroy_myself_page";
		
		// eventi azioni Notes
		public static final String ADD_IMG_COPERTINA_NOTA = "Add_img_copertina_nota";
		public static final String ADD_IMG_GALLERY_NOTA = "Add_img_gallery_nota";
		public static final String DECRIPTA_IMG_GALLERY_NOTA = "Decripta_img_gallery_nota";
		public static final String SHARE_IMG_GALLERY_NOTA = "Share_img_gallery_nota";
		
		// values fissi
		public static final String ENCRYPTED_FILES = "Encrypted files";
	
		// analitics opts
		public static final String FAST_START_NO = "fast_start no";
		public static final String FAST_START_OK = "fast_start ok";
		public static final String PRIMA_INSTALLAZIONE = "prima installazione";
	
		public static final String CONSENSO_ANALITICS_NO = "consenso_analitics no";
		public static final String CONSENSO_ANALITICS_OK = "consenso_analitics yes";
		
		public static final String JUST_PURCHASED ="Just_Purchased";
	
		
		
		// note
		public static final String DIRECTORY_IMG_SUB_NOTE_THUMB = "th";
		public static final String DIRECTORY_IMG_NOTE_MAIN = DIRECTORY_NASCOSTA+"/l";
		public String DIRECTORY_FILE_NOTA= "";
	
		/**
		 * The per-note folder is <root>/.systems/l/<codice_nota>. Only the shared l folder has its
		 * creation requested, through get_path_Directory_img_note_main; the note's own subfolder
		 * does not.
		 */
		public String getDIRECTORY_FILE_NOTA(String codice_nota)
		{
			return get_path_Directory_img_note_main()+File.separator + codice_nota;
		}
		
		/**
		 * Gives the thumbnail folder inside a note's folder; for example, codice_nota n1 gives
		 * <root>/.systems/l/n1/th. Neither n1 nor th has its creation requested here.
		 */
		public String getDIRECTORY_FILE_NOTA_thumb(String codice_nota)
		{
			return get_path_Directory_img_note_main()+File.separator + codice_nota+File.separator+App_Constant.DIRECTORY_IMG_SUB_NOTE_THUMB;
		}
	
	
	/**
	 * Creates the single instance lazily. The method is synchronized, so two threads calling it at
	 * the same time cannot each build their own instance.
	 */
	public static synchronized App_Constant getIstance() 
	{  
	   if(istanza==null)  
	   {
	      istanza=new App_Constant();
	   }
	   return istanza;  
	}  
	
	/**
	 * The storage root is read only once, here, so every getter that uses sd keeps the root that
	 * was current when the instance was first requested.
	 */
	private App_Constant()
	{
		sd = Environment.getExternalStorageDirectory().getAbsoluteFile();
	}

	public File getSd() 
	{
		return sd;
	}

	/**
	 * Reads Environment again instead of using the cached sd, then wraps the parent path of the
	 * storage directory in a new File.
	 */
	public File getSdParent()
	{
		return new File(Environment.getExternalStorageDirectory().getParent());
	}
	

	/**
	 * Field initializers run before the constructor body, so sdcard is already set by the time any
	 * getter can run.
	 */
	Sdcard sdcard = new Sdcard();


	/* Gets the folder where are stored the wizard elements */
	public String get_path_Directory_nascosta()
	{
		// The result is <root>/.systems, and creation is requested on every call, not only the
		// first.
		String tmp=""+sd.getAbsolutePath()+File.separator + DIRECTORY_NASCOSTA;
		sdcard.createDirIfNotExists(tmp);
		return tmp;
	}
	
	
	/* Gets the folder where are stored the wizard elements */
	public String get_path_Directory_Temp()
	{
		String tmp=""+sd.getAbsolutePath()+File.separator + DIRECTORY_TEMP;
		sdcard.createDirIfNotExists(tmp);
		return tmp;
	}

	/* Gets the folder where are stored the wizard elements */
	public String get_path_Directory_nascosta_miniature_files()
	{
		String tmp=""+sd.getAbsolutePath()+File.separator + DIRECTORY_NASCOSTA_MINIATURE_FILES;
		sdcard.createDirIfNotExists(tmp);
		return tmp;
	}

	/* Gets the folder where are stored the note elements */
	public File get_Directory_img_note_main()
	{
		// Returns a File for <root>/.systems/l without requesting creation, unlike the String
		// variant below.
		return new File(sd, DIRECTORY_IMG_NOTE_MAIN);
	}
	
	/* Gets the folder where are stored the note elements */
	public String get_path_Directory_img_note_main()
	{
		String tmp=""+sd.getAbsolutePath()+File.separator + DIRECTORY_IMG_NOTE_MAIN;
		sdcard.createDirIfNotExists(tmp);
		return tmp;
	}
	
	/* Gets the folder where are stored the file ripristinati del backup */
	public String getDirectory_file_ripristinati()
	{
		// The result is <root>/note_img, a visible folder outside the hidden tree.
		String tmp=""+sd.getAbsolutePath()+File.separator + DIRECTORY_IMG_NOTE_RIPRISTINATI;
		sdcard.createDirIfNotExists(tmp);
		return tmp;
	}
	
}
