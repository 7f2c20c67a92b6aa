package com.talvovik.billing;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Local table of the purchased items: _id is the product id, quantity how many were bought.
 * Nothing records a purchase in it here, so it stays empty.
 */
public class PurchaseDatabase {

	public static final String KEY_ROWID = "_id";
	public static final String KEY_QUANTITY = "quantity";

	private static final String DATABASE_NAME = "purchase.db";
	private static final String DATABASE_TABLE_PURCHASED = "purchased";
	private static final int DATABASE_VERSION = 1;
	private static final String DATABASE_CREATE_TABLE_PURCHASED = "create table purchased (_id text primary key, quantity integer);";

	private DatabaseHelper DBHelper;
	private SQLiteDatabase db;

	private static class DatabaseHelper extends SQLiteOpenHelper {

		DatabaseHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL(DATABASE_CREATE_TABLE_PURCHASED);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}
	}

	public PurchaseDatabase(Context context) {
		DBHelper = new DatabaseHelper(context);
		db = DBHelper.getReadableDatabase();
	}

	// the caller closes the cursor
	public Cursor queryforProductIdPurchasedItems(String productId) {
		return db.query(DATABASE_TABLE_PURCHASED, new String[] {KEY_ROWID, KEY_QUANTITY}, KEY_ROWID + "=?", new String[] {productId}, null, null, null);
	}

	public void close() {
		DBHelper.close();
	}
}
