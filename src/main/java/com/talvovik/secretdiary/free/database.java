/*
 * Wraps a SQLite database holding a notes table, a login table and three spare tables, and gives
 * insert, query, update and delete helpers over the notes and login tables. A caller builds the
 * wrapper, which creates a DatabaseHelper, and must then call open() before any other method,
 * because every data method uses the db field that open() assigns. close() releases the connection
 * through the helper. Note rows carry a heading, a date string, a code and a cover file name.
 * Login rows carry an access number, a PIN kept in the user column, a password and a first-start
 * flag. Returned Cursors belong to the caller, who must close them.
 */
package com.talvovik.secretdiary.free;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class database {

	public static final String KEY_NOTA_INTESTAZIONE = "nota";
	public static final String KEY_NOTA_DATA = "data";
	/**
	 * The note code and cover file name are stored in the generic columns campo1 and campo2 of the
	 * note table.
	 */
	public static final String  KEY_NOTA_CODICE_NOTA = "campo1";
	public static final String  KEY_NOTA_NOME_FILE_COPERTINA = "campo2";
	
	public static final String  KEY_NUMERO_ACCESSO = "numero_accesso";
	/**
	 * The column is named user: insertLogin stores its user argument here and updateLogin stores
	 * its pin argument here, so both names refer to the same column.
	 */
	public static final String  KEY_PIN = "user";
	public static final String  KEY_PASSWORD = "password";
	public static final String  KEY_PRIMO_AVVIO = "primo_avvio";

	public static final String KEY_ROWID = "_id";
	
	
	
	private static final String TAG = "DBAdapter";

	private static final String DATABASE_NAME = "secretdiary";
	private static final String DATABASE_TABLE_NOTE = "note";
	private static final String DATABASE_TABLE_LOGIN = "login";
	private static final String DATABASE_TABLE_1 = "tabella1";
	private static final String DATABASE_TABLE_2 = "tabella2";

	/**
	 * Raising this value makes onUpgrade drop and recreate all five tables, which loses every
	 * stored note and login row.
	 */
	private static final int DATABASE_VERSION = 1;

	/**
	 * No query here reads campo3 to campo9; insertNota fills them with "0".
	 */
	private static final String DATABASE_CREATE_NOTE = "create table note (_id integer primary key autoincrement, nota text  , data text, campo1 text,campo2 text,campo3 text,campo4 text,campo5 text,campo6 text,campo7 text,campo8 text,campo9 text);";

	private static final String DATABASE_CREATE_LOGIN = "create table login (_id integer primary key autoincrement, numero_accesso text  , user text, password text, primo_avvio text, campo1 text,campo2 text,campo3 text,campo4 text,campo5 text,campo6 text);";

	private static final String DATABASE_CREATE_TABELLA1 = "create table tabella1 (_id integer primary key autoincrement, campo0 text  , campo1 text, campo2 text, campo3 text,campo4 text,campo5 text,campo6 text,campo7 text,campo8 text,campo9 text,campo10 text,campo11 text,campo12 text,campo13 text);";
	
	private static final String DATABASE_CREATE_TABELLA2 = "create table tabella2 (_id integer primary key autoincrement, campo0 text  , campo1 text, campo2 text, campo3 text,campo4 text,campo5 text,campo6 text,campo7 text,campo8 text,campo9 text,campo10 text,campo11 text,campo12 text,campo13 text);";
	
	private static final String DATABASE_CREATE_TABELLA3 = "create table tabella3 (_id integer primary key autoincrement, campo0 text  , campo1 text, campo2 text, campo3 text,campo4 text,campo5 text,campo6 text,campo7 text,campo8 text,campo9 text,campo10 text,campo11 text,campo12 text,campo13 text);";
	
	
	
	private final Context context;

	private DatabaseHelper DBHelper;
	/**
	 * Stays null until open() runs, so any data method called earlier throws NullPointerException.
	 */
	private SQLiteDatabase db;

	public database(Context ctx) {
		this.context = ctx;
		DBHelper = new DatabaseHelper(context);
	}

	/**
	 * SQLiteOpenHelper runs onCreate when the database file does not exist yet, and runs onUpgrade
	 * when the stored version is lower than DATABASE_VERSION.
	 */
	private static class DatabaseHelper extends SQLiteOpenHelper {
		DatabaseHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL(DATABASE_CREATE_NOTE);
			db.execSQL(DATABASE_CREATE_LOGIN);
			db.execSQL(DATABASE_CREATE_TABELLA1);
			db.execSQL(DATABASE_CREATE_TABELLA2);
			db.execSQL(DATABASE_CREATE_TABELLA3);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion,
				int newVersion) {
			Log.w(TAG, "Upgrading database from version " + oldVersion + " to "
					+ newVersion + ", which will destroy all old data");
			db.execSQL("DROP TABLE IF EXISTS note");
			db.execSQL("DROP TABLE IF EXISTS login");
			db.execSQL("DROP TABLE IF EXISTS tabella1");
			db.execSQL("DROP TABLE IF EXISTS tabella2");
			db.execSQL("DROP TABLE IF EXISTS tabella3");
			// Recreating the tables after the drops restores the full schema. The drop order does
			// not matter because the tables declare no foreign keys.
			onCreate(db);
		}
	}

	// ////////////////////////////////////////////////////////////////////////////////////
	// INIZIO CODICE DATABASE
	// ////////////////////////////////////////////////////////////////////////////////////

	/**
	 * Open the database. If it cannot be opened, try to create a new instance
	 * of the database. If it cannot be created, throw an exception to signal
	 * the failure
	 * 
	 * @return this (self reference, allowing this to be chained in an
	 *         initialization call)
	 * @throws SQLException
	 *             if the database could be neither opened or created
	 */
	public database open() throws SQLException {
		// getWritableDatabase may create or upgrade the file on the first call. Returning this
		// allows new database(ctx).open() in a single expression.
		db = DBHelper.getWritableDatabase();
		return this;
	}

	public void close() {
		// The db field still points at the closed connection, so open() must be called again
		// before any further data call.
		DBHelper.close();
	}

	public long insertNota(String intestazione_nota, String data,
			String codice_nota, String nome_file_copertina) {
		ContentValues initialValues = new ContentValues();
		initialValues.put(KEY_NOTA_INTESTAZIONE, intestazione_nota);
		initialValues.put(KEY_NOTA_DATA, data);

		initialValues.put(KEY_NOTA_CODICE_NOTA, codice_nota);
		initialValues.put(KEY_NOTA_NOME_FILE_COPERTINA, nome_file_copertina);
		initialValues.put("campo3", "0");
		initialValues.put("campo4", "0");
		initialValues.put("campo5", "0");
		initialValues.put("campo6", "0");
		initialValues.put("campo7", "0");
		initialValues.put("campo8", "0");
		initialValues.put("campo9", "0");

		// SQLiteDatabase.insert returns the new _id, or -1 if the insert fails.
		return db.insert(DATABASE_TABLE_NOTE, null, initialValues);
	}

	/**
	 * Changes only numero_accesso and the user column. The password and primo_avvio columns keep
	 * their values. The method returns false when no row has this _id.
	 */
	public boolean updateLogin(long rowId, String numero_accesso, String pin)
	{
		ContentValues args = new ContentValues();
		args.put(KEY_NUMERO_ACCESSO, numero_accesso);
		args.put(KEY_PIN, pin);
		return db.update(DATABASE_TABLE_LOGIN, args, KEY_ROWID + "=" + rowId,
				null) > 0;
	}

	public long insertLogin(String numero_accesso, String user, String password,
			String primo_avvio) {
		ContentValues initialValues = new ContentValues();
		initialValues.put(KEY_NUMERO_ACCESSO, numero_accesso);
		initialValues.put(KEY_PIN, user);
		initialValues.put(KEY_PASSWORD, password);
		initialValues.put(KEY_PRIMO_AVVIO, primo_avvio);
		// The unused login columns are set to "0" so that they are not NULL.
		initialValues.put("campo1", "0");
		initialValues.put("campo2", "0");
		initialValues.put("campo3", "0");
		initialValues.put("campo4", "0");
		initialValues.put("campo5", "0");
		initialValues.put("campo6", "0");

		return db.insert(DATABASE_TABLE_LOGIN, null, initialValues);
	}

	public Cursor getLogin() {
		// Returns every login row, unfiltered and unordered. The column order fixes the cursor
		// indexes: 0 is _id, 1 is numero_accesso, 2 is user, 3 is password and 4 is primo_avvio.
		return db.query(DATABASE_TABLE_LOGIN, new String[] { KEY_ROWID,
				KEY_NUMERO_ACCESSO, KEY_PIN, KEY_PASSWORD, KEY_PRIMO_AVVIO },
				null, null, null, null, null);
	}

	public Cursor getLogin_primo_avvio(String primo_avvio) {
		// Matches primo_avvio by exact text through a bound argument, with the same column order
		// as getLogin.
		return db.query(DATABASE_TABLE_LOGIN, new String[] { KEY_ROWID,
				KEY_NUMERO_ACCESSO, KEY_PIN, KEY_PASSWORD, KEY_PRIMO_AVVIO },
				KEY_PRIMO_AVVIO + "=?",
				new String[] { String.valueOf(primo_avvio) }, null, null,
				null);
	}

	public boolean deleteNOTA(long rowId) {

		return db.delete(DATABASE_TABLE_NOTE, KEY_ROWID + "=" + rowId, null) > 0;
	}

	public boolean deleteAllNOTe() {

		// A null where clause deletes every note. The method returns true only if the table held
		// at least one note.
		return db
				.delete(DATABASE_TABLE_NOTE, null,
						null) > 0;
	}

	public Cursor getAllnote() {
		Cursor c = db.query(DATABASE_TABLE_NOTE, new String[] { KEY_ROWID,
				KEY_NOTA_INTESTAZIONE, KEY_NOTA_DATA, KEY_NOTA_CODICE_NOTA,
				KEY_NOTA_NOME_FILE_COPERTINA }, null, null, null, null,
				null);

		return c;
	}

	public Cursor get_Data_For_all_Note() {
		// Returns only the data column of every note, one row per note, so equal dates appear more
		// than once.
		Cursor c = db.query(DATABASE_TABLE_NOTE,
				new String[] { KEY_NOTA_DATA }, null, null, null, null, null);

		return c;
	}

	public boolean getNotaxdata(String data) {
		boolean presente = true;

		// Returns true if at least one note has exactly this date string. Only the row count
		// matters, and the cursor is closed here, not by the caller.
		Cursor c = db.query(DATABASE_TABLE_NOTE,
				new String[] { KEY_NOTA_DATA }, "data= ?",
				new String[] { String.valueOf(data) },
				null, null, null);
		c.moveToFirst();

		if (c.getCount() == 0)
			presente = false;

		c.close();

		return presente;
	}

	// restituisce le note il cui titolo contiene il filtro, nell'ordinamento scelto
	public Cursor getNOTA_filtrata(String filtro, int ordinamento)
			throws SQLException {
		Cursor mCursor;

		String colonna = KEY_NOTA_INTESTAZIONE;
		String asc_desc = " ASC";

		// 0 sorts by heading descending and 1 by heading ascending, both case-insensitive. 2 sorts
		// by date ascending and 3 by date descending. Any other value keeps the defaults, which
		// sort by heading ascending with the default collation. Dates compare as text, so "999"
		// sorts after "1000".
		if (ordinamento == 0) {
			colonna = KEY_NOTA_INTESTAZIONE;
			asc_desc = " COLLATE NOCASE DESC";
		} else if (ordinamento == 1) {
			colonna = KEY_NOTA_INTESTAZIONE;
			asc_desc = " COLLATE NOCASE ASC";
		} else if (ordinamento == 2) {
			colonna = KEY_NOTA_DATA;
			asc_desc = " ASC";
		} else if (ordinamento == 3) {
			colonna = KEY_NOTA_DATA;
			asc_desc = " DESC";
		}

		// The filter is wrapped in %, so an empty filter matches every note, and any % or _ inside
		// it act as wildcards. SQLite LIKE ignores ASCII case by default. The true argument asks
		// for a DISTINCT query.
		mCursor = db.query(true, DATABASE_TABLE_NOTE, new String[] { KEY_ROWID,
				KEY_NOTA_INTESTAZIONE, KEY_NOTA_DATA, KEY_NOTA_CODICE_NOTA,
				KEY_NOTA_NOME_FILE_COPERTINA }, KEY_NOTA_INTESTAZIONE
				+ " LIKE ?", new String[] { "%" + filtro + "%" }, null, null, colonna
				+ asc_desc, null);

		return mCursor;

	}

	public Cursor getNOTA(long rowId) throws SQLException {

		Cursor mCursor =

		db.query(true, DATABASE_TABLE_NOTE, new String[] { KEY_ROWID,
				KEY_NOTA_INTESTAZIONE, KEY_NOTA_DATA, KEY_NOTA_CODICE_NOTA,
				KEY_NOTA_NOME_FILE_COPERTINA }, KEY_ROWID + "=" + rowId, null,
				null, null, null, null);
		// Positions the cursor on the matching row so that callers can read its columns directly.
		// If no row has this _id, the cursor is empty.
		if (mCursor != null) {
			mCursor.moveToFirst();
		}
		return mCursor;

	}

	public boolean update_nota_Nome_file_copertina(long rowId,
			String nome_file_copertina) {
		ContentValues args = new ContentValues();
		args.put(KEY_NOTA_NOME_FILE_COPERTINA, nome_file_copertina);

		// Changes only the cover file column of the given row, and returns true if that row
		// exists.
		return db.update(DATABASE_TABLE_NOTE, args, KEY_ROWID + "=" + rowId,
				null) > 0;
	}

	public boolean updateCodiceNota(long rowId, String codice_nota) {
		ContentValues args = new ContentValues();
		args.put(KEY_NOTA_CODICE_NOTA, codice_nota);

		return db.update(DATABASE_TABLE_NOTE, args, KEY_ROWID + "=" + rowId,
				null) > 0;
	}

	public boolean updateNota(long rowId, String nota_intestazione,
			String nota_data, String codice_nota) {
		ContentValues args = new ContentValues();
		args.put(KEY_NOTA_INTESTAZIONE, nota_intestazione);
		args.put(KEY_NOTA_DATA, nota_data);
		// updateNota rewrites heading, date and code, but leaves the cover file name unchanged.
		args.put(KEY_NOTA_CODICE_NOTA, codice_nota);

		return db.update(DATABASE_TABLE_NOTE, args, KEY_ROWID + "=" + rowId,
				null) > 0;
	}

	public boolean updateLogin_Primo_avvio(long rowId, String primo_avvio) {
		ContentValues args = new ContentValues();
		args.put(KEY_PRIMO_AVVIO, primo_avvio);

		// Changes only the first-start flag of the given login row.
		return db.update(DATABASE_TABLE_LOGIN, args, KEY_ROWID + "=" + rowId,
				null) > 0;
	}

	// ////////////////////////////////////////////////////////////////////////////////////
	// FINE CODICE DATABASE
	// ////////////////////////////////////////////////////////////////////////////////////
}
