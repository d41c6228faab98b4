/*
 * Opens the app's SQLite database "iTraining" at version 1 and, when it is first created, makes
 * its single table iTrainingData, with one column for each field a day's record holds.
 */
package com.alvilia.iTraining;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * データベース "iTraining"。DataBaseBackUpActivity がこのファイルをそのままコピーする。
 */
public class DatabaseOpenHelper extends SQLiteOpenHelper {
	private static final String DB_NAME = "iTraining";
	private static final int DB_VERSION = 1;

	public DatabaseOpenHelper(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// This runs only when the database file is first created, so a change here does not reach
		// an existing database while the version stays 1.
		db.execSQL("CREATE TABLE iTrainingData (date TEXT, kcal REAL, push_up INTEGER, sit_up INTEGER, squat INTEGER)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
