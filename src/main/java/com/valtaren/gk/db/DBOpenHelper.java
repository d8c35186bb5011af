/*
 * Opens the local cache database, creates table match on the first open, and drops and rebuilds
 * the table when DB_VERSION rises. insert and delete work on any table named by the caller. Each
 * call asks for the writable database, which SQLiteOpenHelper opens once and then reuses.
 */
package com.valtaren.gk.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.HashMap;
import java.util.Map;

/**
 * Local cache database. Table match holds the match list of each division as DivisionsListFragment
 * writes it, one text column per Match field.
 */
public class DBOpenHelper extends SQLiteOpenHelper {

	private static final String DB_NAME = "rkgk.db";

	private static final int DB_VERSION = 1;

	/**
	 * Every column is TEXT, so numbers such as the player counts are stored and read back as
	 * strings.
	 */
	private static final String CREATE_TABLE_MATCH = "CREATE TABLE IF NOT EXISTS match ("
			+ "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
			+ "division_id TEXT, "
			+ "match_id TEXT, "
			+ "competition_system_id TEXT, "
			+ "match_name TEXT, "
			+ "match_min_player_num TEXT, "
			+ "match_max_player_num TEXT, "
			+ "match_related_player_num TEXT, "
			+ "primary_flag TEXT, "
			+ "match_type TEXT, "
			+ "match_time TEXT, "
			+ "match_demand TEXT, "
			+ "match_limit TEXT, "
			+ "match_reward_icon TEXT, "
			+ "match_reward TEXT, "
			+ "match_reward_icon_url TEXT, "
			+ "match_status TEXT)";

	public DBOpenHelper(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(CREATE_TABLE_MATCH);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Only a cache: a new version starts it afresh.
		db.execSQL("DROP TABLE IF EXISTS match");
		onCreate(db);
	}

	/**
	 * Inserts one row: each key of fields is a column of table, its value the text stored there.
	 */
	public long insert(HashMap<String, String> fields, String table) {
		ContentValues values = new ContentValues();
		for (Map.Entry<String, String> field : fields.entrySet()) {
			values.put(field.getKey(), field.getValue());
		}
		// Returns the new row id, or -1 when SQLite refuses the row.
		return getWritableDatabase().insert(table, null, values);
	}

	/**
	 * Deletes the rows of table whose column equals value.
	 */
	public int delete(String column, String value, String table) {
		// The value is bound as an argument, but column goes into the clause as written, so it
		// must be a real column name; the result is the number of rows removed.
		return getWritableDatabase().delete(table, column + " = ?", new String[] { value });
	}
}
