/*
 * Wraps a SQLite database with two tables. files holds one row per hidden file: its original name,
 * type, path, encrypted name, date, size, timestamp, a vuoto flag and a thumbnail blob. servizio
 * has a seeded row that stores the terms-of-service flag. DatabaseHelper creates the tables and
 * seeds servizio on first use, and adds the thumbnail column when upgrading. Callers call open()
 * before any query, insert, update or delete, and close() when done; queries hand back raw
 * Cursors, which the caller owns.
 */
package com.talvovik.hidefile;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class hidefile_database {
	/*
	 * In this class we are discussing about the database creation manipulation and all the operation required for database manipulation For insertion and creation we required a unique id so that we can distinguish individual value so all the table requires id as a primary key
	 */
	// The index (key) column name for use in where clauses.
	public static final String KEY_ROWID = "_id";

	// The name and column index of each column in your database.
	// These should be descriptive.
	public static final String KEY_NOMEFILE = "nome_file";
	public static final String KEY_TIPO = "tipo";
	public static final String KEY_PATH = "path";
	public static final String KEY_NOME_FILE_CRIPTATO = "nome_file_criptato";
	public static final String KEY_FILESIZE="file_size";
	public static final String KEY_DATA = "data";
	public static final String KEY_TIMESTAMP = "timestamp";
	public static final String KEY_VUOTO = "vuoto";
	public static final String KEY_BYTETHUMB="bytethumb";
	public static final String KEY_CHECK_LETTURA_TERMINIDISERVIZIO="terminidiservizio";
	private static final String TAG = "DBAdapter";

	private static final String DATABASE_NAME = "file";
	private static final String DATABASE_TABLE_FILES = "files";
	private static final String DATABASE_TABLE_SERVIZIO = "servizio";

	/**
	 * Version 2 adds the bytethumb column. onCreate already creates it, so only databases made at
	 * an older version run onUpgrade.
	 */
	private static final int DATABASE_VERSION = 2;
	private static final String DATABASE_CREATE_TABLE_FILES ="create table files (_id integer primary key autoincrement, nome_file text, tipo text, path text, nome_file_criptato text, data text,file_size text,timestamp text, vuoto text, bytethumb BLOB);";
	private static final String DATABASE_CREATE_TABLE_SERVIZIO ="create table servizio (_id integer primary key autoincrement, terminidiservizio text);";

	private final Context context;

	private DatabaseHelper DBHelper;
	private SQLiteDatabase db;

	// Database open/upgrade helper
	private static class DatabaseHelper extends SQLiteOpenHelper {
		/**
		 * onCreate seeds servizio with one row holding 0. On a fresh table it gets _id 1, giving
		 * updateControlloServizio a row to change.
		 */
		private static final String InsertControlloTerminiDiServizio="INSERT INTO servizio (terminidiservizio) VALUES (0); ";
		private static final String INSERT_NEW_COLUMN_THUMB="ALTER TABLE files ADD COLUMN bytethumb BLOB";

		DatabaseHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL(DATABASE_CREATE_TABLE_FILES);
			db.execSQL(DATABASE_CREATE_TABLE_SERVIZIO);
			db.execSQL(InsertControlloTerminiDiServizio);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion,int newVersion) {
			Log.w(TAG, "Upgrading database from version " + oldVersion + " to " + newVersion + ", which will destroy all old data");
			// Whatever oldVersion is, only the thumbnail column is added; existing rows keep their
			// data and get a null bytethumb.
			db.execSQL(INSERT_NEW_COLUMN_THUMB );
		}

	}
	public hidefile_database(Context ctx) {
		this.context = ctx;
		DBHelper = new DatabaseHelper(context);
	}
	/**
	 * db is only assigned here, so every other method needs open() first. getWritableDatabase
	 * creates or upgrades the database on first use. Returns this so construction and opening can
	 * be chained.
	 */
	public hidefile_database open() throws SQLException {
		db = DBHelper.getWritableDatabase();
		return this;
	}
	/**
	 * Closes the helper's database; open() must be called again before further use.
	 */
	public void close() {
		DBHelper.close();
	}

	public boolean updateControlloServizio(long rowId, String terminediservizio){
		ContentValues args = new ContentValues();
		args.put(KEY_CHECK_LETTURA_TERMINIDISERVIZIO, terminediservizio);
		// rowId is a long, so concatenation yields a where clause such as "_id=1". Returns true
		// when at least one row changed.
		return db.update(DATABASE_TABLE_SERVIZIO, args, KEY_ROWID + "=" + rowId, null) > 0;
	}

	public Cursor getControlloServizio() {
		return db.query(DATABASE_TABLE_SERVIZIO , new String[] {KEY_ROWID,KEY_CHECK_LETTURA_TERMINIDISERVIZIO }, null, null, null, null, null);
	}	
	/**
	 * Returns the new _id, or -1 if SQLite rejects the insert. nomefiledacriptare goes into
	 * nome_file_criptato, and timestamp and vuoto always start as "0".
	 */
	public long insertFile(String nomefile, String tipo, String path, String data, String file_size, String nomefiledacriptare, byte[] image) {
		ContentValues initialValues = new ContentValues();
		initialValues.put(KEY_NOMEFILE, nomefile);
		initialValues.put(KEY_TIPO, tipo);
		initialValues.put(KEY_PATH, path);
		initialValues.put(KEY_NOME_FILE_CRIPTATO, nomefiledacriptare);
		initialValues.put(KEY_DATA, data);
		initialValues.put(KEY_FILESIZE, file_size);
		initialValues.put(KEY_TIMESTAMP, "0");
		initialValues.put(KEY_VUOTO, "0");
		initialValues.put(KEY_BYTETHUMB, image);
		return db.insert(DATABASE_TABLE_FILES, null, initialValues);
	}

	public Cursor getFilesXIdFileCriptato(String nomefilecriptato) {
		// Matches the encrypted name through a bound argument; the result leaves out the thumbnail
		// blob.
		return db.query(DATABASE_TABLE_FILES , new String[] {KEY_ROWID,KEY_NOMEFILE,KEY_TIPO, KEY_PATH, KEY_NOME_FILE_CRIPTATO, KEY_DATA, KEY_FILESIZE, KEY_TIMESTAMP ,KEY_VUOTO }, KEY_NOME_FILE_CRIPTATO + "=?", new String[] {String.valueOf(nomefilecriptato)}, null, null, null);
	}
	public boolean updateNomeFileCriptato(long rowId, String nomefilecriptato){
		ContentValues args = new ContentValues();
		args.put(KEY_NOME_FILE_CRIPTATO, nomefilecriptato);
		return db.update(DATABASE_TABLE_FILES, args, KEY_ROWID + "=" + rowId, null) > 0;
	}

	/**
	 * Rewrites every column except nome_file_criptato, vuoto and bytethumb.
	 */
	public boolean updateFile(long rowId, String nomefile, String tipo, String path, String file_size, String data,String timestamp){
		ContentValues args = new ContentValues();
		args.put(KEY_NOMEFILE, nomefile);
		args.put(KEY_TIPO, tipo);
		args.put(KEY_PATH, path);
		args.put(KEY_DATA, data);
		args.put(KEY_FILESIZE, file_size);
		args.put(KEY_TIMESTAMP, timestamp);
		return db.update(DATABASE_TABLE_FILES, args, KEY_ROWID + "=" + rowId, null) > 0;
	}

	public Cursor getFile() {
		// All rows with their thumbnail, but without nome_file_criptato or vuoto.
		return db.query(DATABASE_TABLE_FILES , new String[] {KEY_ROWID,KEY_NOMEFILE,KEY_TIPO, KEY_PATH, KEY_DATA,KEY_FILESIZE, KEY_TIMESTAMP,KEY_BYTETHUMB }, null, null, null, null, null);
	}

	/**
	 * True when a row with that _id existed and was removed.
	 */
	public boolean deleteFile(long rowId) {
		return db.delete(DATABASE_TABLE_FILES, KEY_ROWID + "=" + rowId, null) > 0;
	}
}
