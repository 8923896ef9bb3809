package com.belbenex.lvke.util;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import app.database.DatabaseHelper;

/**
 * The database connection a screen holds while it lives (opened in onCreate, closed in onDestroy).
 */
public class DbManager {

	private SQLiteDatabase db;

	public DbManager(Context context) {
		db = new DatabaseHelper(context).getWritableDatabase();
	}

	public void close() {
		db.close();
	}
}
