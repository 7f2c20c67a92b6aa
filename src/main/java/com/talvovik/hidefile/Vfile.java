/*
 * Describes one stored file within a virtual folder tree: its name, path, a caller-supplied array
 * of folder names and, from the full constructor, a cumulative prefix array built from the path.
 * The lookup methods scan one of these arrays to find a parent folder, test whether a folder lies
 * on the file's path, or classify a depth. The three-argument constructor leaves the prefix array
 * null. TrovaParentDirectoryxPath_ricorsivo and the two-argument getIfFileIsInCurrentDirectory
 * therefore need the full constructor or setAlberopath_ricorsivo first.
 */
package com.talvovik.hidefile;

public class Vfile {
	private String nomefile;
	private String pathfile;
	private String[] alberopath;
	private String[] alberopath_ricorsivo;
	private String id;
	private String nome_file_criptato;
	private byte[] image;
	public String getId() {
		return id;
	}



	private String file_size;

	public Vfile(String nomefile, String pathfile, String[] alberopath, String id, String file_size, String nome_file_criptato, byte[] image) {
		this.nomefile=nomefile;
		this.pathfile=pathfile;
		this.alberopath=alberopath;
		this.id=id;
		this.file_size=file_size;
		this.nome_file_criptato=nome_file_criptato;
		this.image=image;
		setAlberopath_ricorsivo(createPathSplittatoDaPathFile(pathfile));
	}
	public byte[] getbyteImage() {
		return image;
	}

	public String getFile_size() {
		return file_size;
	}

	public Vfile(String nomefile, String pathfile, String[] alberopath) {
		this.nomefile=nomefile;
		this.pathfile=pathfile;
		this.alberopath=alberopath;
	}

	public String getnome_file_criptato() {
		return nome_file_criptato;
	}
	public String getNomefile() {
		return nomefile;
	}
	public void setNomefile(String nomefile) {
		this.nomefile = nomefile;
	}
	public String getPathfile() {
		return pathfile;
	}
	public void setPathfile(String pathfile) {
		this.pathfile = pathfile;
	}
	public String[] getAlberopath() {
		return alberopath;
	}
	public void setAlberopath(String[] alberopath) {
		this.alberopath = alberopath;
	}

	/**
	 * Returns the prefix just before the matching one: with prefixes ["a","a/b","a/b/c"], "a/b"
	 * gives "a". An empty argument or no match returns the string "null". A match on the first
	 * prefix indexes -1 and throws.
	 */
	public String TrovaParentDirectoryxPath_ricorsivo(String PathDirectoryCorrente){
		int i=0;
		int lunghezzapath=alberopath_ricorsivo.length;
		String ritorno="null";
		if(!PathDirectoryCorrente.equals("")){
			for(i=0;i<lunghezzapath;i++){
				if(alberopath_ricorsivo[i].equals(PathDirectoryCorrente)){
					ritorno=alberopath_ricorsivo[i-1];
					break;
				}
			}
		}else return "null";
		return ritorno;
	}

	/**
	 * Same lookup over alberopath, the folder-name array passed in by the caller.
	 */
	public String TrovaParentDirectory(String DirectoryCorrente){
		String ritorno="null";
		int i=0;
		int lunghezzapath=alberopath.length;
		if(!DirectoryCorrente.equals("")){
			for(i=0;i<lunghezzapath;i++){
				if(alberopath[i].equals(DirectoryCorrente)){
					ritorno=alberopath[i-1];
					break;
				}
			}	
		}else return "null";
		return ritorno;
	}
	/**
	 * Builds cumulative prefixes in place: foldTemp and fold are the same array, and each step
	 * reads the already rebuilt previous element. For example, "a/b/c" gives ["a","a/b","a/b/c"],
	 * and "/a/b" gives ["","/a","/a/b"].
	 */
	public String[] createPathSplittatoDaPathFile(String pathfile){
		int i=0;
		String[] fold;
		fold=pathfile.split("/");
		
		String[] foldTemp=fold;
		int lunghezzaPath=fold.length;
		if(lunghezzaPath>0){
			foldTemp[0]=fold[0];		
			for(i=1;i<lunghezzaPath;i++){
				foldTemp[i]=foldTemp[i-1]+"/"+fold[i];
			}
		}
		return foldTemp;
	}
	public boolean trovaFilediUnaCartella(String pathCartella,String pathFile){
		// Prefix test on whole folder names: a separator must follow pathCartella.
		return pathFile.startsWith(pathCartella+"/");
	}
	/**
	 * Last segment after "/": "a/b/c.jpg" gives "c.jpg". "/" splits to an empty array and gives
	 * "null".
	 */
	public String getNameFromPath(String path){
		String[] tmp = path.split("/");
		return tmp.length > 0 ? tmp[tmp.length-1] : "null";
	}
	/**
	 * True when pathDirectoryCorrente equals any cumulative prefix of this file's path.
	 */
	public boolean getIfFileIsInCurrentDirectory(String DirectoryCorrente,String pathDirectoryCorrente){

		int i=0;
		int lunghezzapath=alberopath_ricorsivo.length;
		boolean ritorno=false;
		for(i=0;i<lunghezzapath;i++){
			if(alberopath_ricorsivo[i].equals(pathDirectoryCorrente)  ){
				ritorno=true;
				break;
			}else ritorno=false;
		}

		return ritorno;	
	}
	public boolean getIfFileIsInCurrentDirectory(String DirectoryCorrente){
		int i=0;
		int lunghezzapath=alberopath.length;
		boolean ritorno=false;
		for(i=0;i<lunghezzapath;i++){
			if(alberopath[i].equals(DirectoryCorrente)  ){
				ritorno=true;
				break;
			}else ritorno=false;
		}

		return ritorno;	
	}

	/* 0: depth beyond the path
	 * 1: depth before the last two path elements
	 * 2: depth at the end of the path
	 */
	public int getIfIsFolderOrFile(int num_cartella){
		// With a path of 3 elements, 0 and 1 give 1, 2 and 3 give 2, and 4 or more give 0.
		int lunghezzapath=alberopath.length;
		int ritorno=0;
		if(num_cartella<=lunghezzapath){
			if(num_cartella<(lunghezzapath-1)){
				ritorno=1;
			}else ritorno=2;
		}else ritorno=0;
		return ritorno;	
	}
	public synchronized String[] getAlberopath_ricorsivo() {
		return alberopath_ricorsivo;
	}
	public synchronized void setAlberopath_ricorsivo(String[] alberopath_ricorsivo) {
		this.alberopath_ricorsivo = alberopath_ricorsivo;
	}

}
