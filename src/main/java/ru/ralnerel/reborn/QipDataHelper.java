/*
 * Opens the SQLite database "QIP" at schema version 7, with all SQL texts read from string
 * resources in the constructor. A fresh install runs the history table and index statements. An
 * upgrade from below 6 runs both statements and imports version 5 data, and an upgrade from
 * exactly 6 runs the 6-to-7 statement.
 */
package ru.ralnerel.reborn;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import ru.ralnerel.mobile.R;
import ru.ralnerel.reborn.util.SettingsImporter;

public class QipDataHelper extends SQLiteOpenHelper {

	private static final int DB_VERSION = 7;
	private static final String DB_NAME = "QIP";

	private String createHistoryQuery = "";
	private String createHistoryIndexQuery = "";
	private String updateHistory6to7Query = "";

	public QipDataHelper(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
		createHistoryQuery = context.getString(R.string.rb_sql_create_table_history);
		createHistoryIndexQuery = context.getString(R.string.rb_sql_create_index_history);
		updateHistory6to7Query = context.getString(R.string.rb_sql_update_table_history_6_to_7);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(createHistoryQuery);
		db.execSQL(createHistoryIndexQuery);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// The import runs after the table and index statements, so it writes into a history table
		// that already exists.
		if (oldVersion < 6) {
			db.execSQL(createHistoryQuery);
			db.execSQL(createHistoryIndexQuery);
			SettingsImporter.importVersion5Database(db);
		}
		if (oldVersion == 6) {
			db.execSQL(updateHistory6to7Query);
		}
	}
}
