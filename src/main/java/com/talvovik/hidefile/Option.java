/*
 * Holds one hidden-file entry for lists: display name, type, path, encrypted file name, size as
 * text, optional id, thumbnail bytes, a File and a selection flag. Each constructor fills a
 * different subset and leaves the rest null, except size, which stays "0", and selected, which
 * stays false. Entries sort by name ignoring case. get_name_file_without_orientation_metada strips
 * a leading "&azm&" marker from the name for display.
 */
package com.talvovik.hidefile;

import java.io.File;
import java.io.Serializable;

public class Option implements Comparable<Option>, Serializable{

	/**
	 * Defaults to "0" so constructors that take no size still give getSize a non-null value.
	 */
	private String size="0";
	private File file;

	private String name;
	private String tipo;
	private String path;
	private String id;
	private String path_file_criptato;
	private String path_file_criptato_miniatura;
	private String nome_filecriptato;
	private byte[] image;
	private boolean selected=false;

	/**
	 * Used where the encrypted name is known but no size, so size keeps its "0" default.
	 */
	public Option(String nome, String tipo, String path, String nome_file_criptato){
		this.name = nome;
		this.tipo = tipo;
		this.path = path;
		nome_filecriptato=nome_file_criptato;
	}

	public Option(String nome, String tipo, String path, String size, File file){
		this.name = nome;
		this.tipo = tipo;
		this.path = path;
		this.size=size;
		this.file=file;
	}

	public Option(String nome, String tipo, String path, String nome_file_criptato,String size){
		this.name = nome;
		this.tipo = tipo;
		this.path = path;
		nome_filecriptato=nome_file_criptato;
		this.size=size;
	}

	public Option(String nome, String tipo, String path, String nome_file_criptato,String size,boolean seleziona){
		this.name = nome;
		this.tipo = tipo;
		this.path = path;
		nome_filecriptato=nome_file_criptato;
		this.size=size;
		selected=seleziona;
	}

	public Option(String nome, String tipo, String path, String id, String nome_file_criptato, byte[] image, String size){
		this.name = nome;
		this.tipo = tipo;
		this.path = path;
		this.id=id;
		nome_filecriptato=nome_file_criptato;
		this.image=image;
		this.size=size;
	}
	public String getSize() {
		return size;
	}

	/**
	 * Returns the same field as getImage.
	 */
	public byte[] getbyteImage(){
		return image;
	}

	/**
	 * When name begins with "&azm&", returns everything after the last "&azm&". For example,
	 * "&azm&90&azm&photo.jpg" has its last marker at index 7, so the result starts at 12 and is
	 * "photo.jpg". Otherwise name comes back unchanged. A null name throws NullPointerException.
	 */
	public String get_name_file_without_orientation_metada() {

		String ritorno="";
		if(name.startsWith("&azm&")){
			int incominciatemnto_int=(name.lastIndexOf("&azm&")+"&azm&".length());
			int fine=name.length();
			ritorno=name.substring(incominciatemnto_int, fine);
		}else{
			ritorno=name;
		}
		return ritorno;
	}
	public String getName(){
		return name;
	}
	public String getTipo() {
		return tipo;
	}
	public String getPath() {
		return path;
	}
	public String getId() {
		return id;
	}
	public String getnome_filecriptato() {
		return nome_filecriptato;
	}
	/**
	 * Compares lower-cased names, so "b.jpg" and "B.JPG" give 0. A null name on this entry throws
	 * IllegalArgumentException; a null name on op throws NullPointerException.
	 */
	@Override
	public int compareTo(Option op) {
		if(this.name != null)
					return this.name.toLowerCase().compareTo(op.getName().toLowerCase());
		else
			throw new IllegalArgumentException();
	}


	/**
	 * @return the selected
	 */
	public boolean isSelected() {
		return selected;
	}
	/**
	 * @param selected the selected to set
	 */
	public void setSelected(boolean selected) {
		this.selected = selected;
	}
	public String getPath_file_criptato() {
		return path_file_criptato;
	}
	public void setPath_file_criptato(String path_file_criptato) {
		this.path_file_criptato = path_file_criptato;
	}
	public String getPath_file_criptato_miniatura() {
		return path_file_criptato_miniatura;
	}
	public void setPath_file_criptato_miniatura(String path_file_criptato_miniatura) {
		this.path_file_criptato_miniatura = path_file_criptato_miniatura;
	}
	public String getNome_filecriptato() {
		return nome_filecriptato;
	}
	public void setNome_filecriptato(String nome_filecriptato) {
		this.nome_filecriptato = nome_filecriptato;
	}
	public byte[] getImage() {
		return image;
	}
	public void setImage(byte[] image) {
		this.image = image;
	}
	public void setName(String name) {
		this.name = name;
	}
	public void setTipo(String tipo) {
		this.tipo = tipo;
	}
	public void setPath(String path) {
		this.path = path;
	}
	public void setId(String id) {
		this.id = id;
	}
	public void setSize(String size) {
		this.size = size;
	}
	public File getFile() {
		return file;
	}
	public void setFile(File file) {
		this.file = file;
	}


}
