/*
 * Keeps an owned flag for each SKU in a local SQLite table, so the owned SKUs can be listed
 * without asking a store.
 */
package com.common.android.iap_googleplay;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The SKUs bought on this device: one row per SKU with an owned flag (1 owned, 0 not).
 */
public class PurchaseDatabase {
	private static final String DATABASE_NAME = "purchase.db";
	private static final String TABLE = "purchased";
	private static final String COLUMN_SKU = "sku";
	private static final String COLUMN_OWNED = "owned";

	private final SQLiteOpenHelper mHelper;

	public PurchaseDatabase(Context context) {
		mHelper = new SQLiteOpenHelper(context, DATABASE_NAME, null, 1) {
			@Override
			public void onCreate(SQLiteDatabase db) {
				// The SKU is the primary key, so each SKU has at most one row.
				db.execSQL("CREATE TABLE " + TABLE + " (" + COLUMN_SKU + " TEXT PRIMARY KEY, " + COLUMN_OWNED + " INTEGER)");
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			}
		};
	}

	/**
	 * The owned SKUs, the SKU in column 0.
	 */
	public Cursor queryAllPurchasedItems() {
		// The caller owns the returned cursor and must close it.
		return mHelper.getReadableDatabase().query(TABLE, new String[] { COLUMN_SKU }, COLUMN_OWNED + " = ?",
				new String[] { "1" }, null, null, null);
	}

	public void updatePurchasedItem(String sku, int owned) {
		ContentValues values = new ContentValues();
		values.put(COLUMN_SKU, sku);
		values.put(COLUMN_OWNED, owned);
		// Replaces any row with the same SKU: writing owned 1 and then 0 leaves one row, which the
		// query no longer returns.
		mHelper.getWritableDatabase().insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
	}

	public void close() {
		mHelper.close();
	}
}
