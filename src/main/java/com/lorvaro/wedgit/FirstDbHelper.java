/*
 * Opens first.db and keeps a single First table with an autoincrement id and a text column,
 * passing raw SQL straight to the readable or writable database.
 */
package com.lorvaro.wedgit;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class FirstDbHelper extends SQLiteOpenHelper {

	public static final String idColumn = "id";
	public static final String firstColumn = "first";
	private static final String tableName = "First";

	private static final String databaseName = "first.db";
	private static final int databaseVersion = 8;

	public FirstDbHelper(Context context) {
		super(context, databaseName, null, databaseVersion);
	}

	public FirstDbHelper(Context context, String databaseName,
			SQLiteDatabase.CursorFactory factory, int databaseVersion) {
		super(context, databaseName, factory, databaseVersion);
	}

	@Override
	public synchronized void close() {
		super.close();
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE if not exists " + tableName + " ("
				+ idColumn + " INTEGER primary key autoincrement, "
				+ firstColumn + " text)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Any version change drops the table and recreates it empty, so all stored rows are lost
		// on upgrade.
		db.execSQL("DROP TABLE IF EXISTS " + tableName);
		onCreate(db);
	}

	/**
	 * The caller owns the returned cursor and must close it.
	 */
	public Cursor rawQuery(String sql, String[] selectionArgs) {
		return getReadableDatabase().rawQuery(sql, selectionArgs);
	}

	public void execSql(String sql) {
		getWritableDatabase().execSQL(sql);
	}

}
