/*
 * Keeps a list of user names in the User table of fdwUserInfo.db. addUser checks isUserExists
 * before inserting, so names added through it stay unique. getAllUsers returns the names newest
 * first by id, and deleteUser removes rows by exact name.
 */
package com.lorvaro.wedgit;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

public class UserDbHelper extends SQLiteOpenHelper {

	public static final String userIdColumn = "user_id";
	public static final String userNameColumn = "user_name";
	private static final String tableName = "User";

	private static final String databaseName = "fdwUserInfo.db";
	/**
	 * Changing this triggers onUpgrade, which drops and recreates the table and so loses all saved
	 * names.
	 */
	private static final int databaseVersion = 8;

	public UserDbHelper(Context context) {
		super(context, databaseName, null, databaseVersion);
	}

	public UserDbHelper(Context context, String databaseName,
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
				+ userIdColumn + " INTEGER primary key autoincrement, "
				+ userNameColumn + " text)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("DROP TABLE IF EXISTS " + tableName);
		onCreate(db);
	}

	public boolean isUserExists(String name) {
		// sqlEscapeString quotes the name and doubles any single quotes, so the name is matched as
		// a literal inside the selection.
		String selecton = userNameColumn + "=" + DatabaseUtils.sqlEscapeString(name);
		Cursor result = queryUsers(selecton, null);
		if (result != null) {
			// moveToNext is true only if at least one row matched; the cursor is closed before
			// returning.
			boolean exists = result.moveToNext();
			result.close();
			return exists;
		} else {
			return false;
		}
	}

	private Cursor queryUsers(String selection, String orderby) {
		return getReadableDatabase().query(tableName,
				new String[] { userIdColumn, userNameColumn }, selection,
				null, null, null, orderby);
	}

	public void deleteUser(String name) {
		String where = userNameColumn + " = ?";
		String[] whereValue = { name };
		SQLiteDatabase db = getWritableDatabase();
		db.delete(tableName, where, whereValue);
	}

	public List<String> getAllUsers() {
		List<String> users = new ArrayList<String>();
		// Ordering by id descending lists the most recently inserted names first.
		Cursor result = queryUsers(null, userIdColumn + " desc");
		if (result != null) {
			while (result.moveToNext()) {
				int nameno = result.getColumnIndex(userNameColumn);
				String name = result.getString(nameno);
				users.add(name);
			}
			result.close();
		}
		return users;
	}

	public void addUser(String name) {
		if (!isUserExists(name)) {
			SQLiteDatabase db = getWritableDatabase();
			ContentValues cv = new ContentValues();
			cv.put(userNameColumn, name);
			// insert assigns the next autoincrement id; duplicate names have already been filtered
			// out above.
			db.insert(tableName, null, cv);
		}
	}
}
