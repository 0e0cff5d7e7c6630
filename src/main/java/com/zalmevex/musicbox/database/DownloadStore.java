package com.zalmevex.musicbox.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.zalmevex.musicbox.model.HeaderMap;

/**
 * The download queue (DOWNLOADQUEUE) and the inserts each downloaded row carries.
 */
public final class DownloadStore {
	private final DatabaseHelper helper;

	public DownloadStore(Context context) {
		helper = new DatabaseHelper(context);
	}

	public final boolean isQueued(String id) {
		return DatabaseUtils.queryNumEntries(helper.getReadableDatabase(), "DOWNLOADQUEUE", "CID = ?", new String[] { id }) > 0;
	}

	/**
	 * The row's keys are the queue's column names. Returns the row id, or -1.
	 */
	public final long addToQueue(HeaderMap row) {
		ContentValues values = new ContentValues();
		for (Object key : row.keySet()) {
			values.put(key.toString(), row.getString(key.toString()));
		}
		return helper.getWritableDatabase().insert("DOWNLOADQUEUE", null, values);
	}

	public final int getPendingCount() {
		return (int) DatabaseUtils.queryNumEntries(helper.getReadableDatabase(), "DOWNLOADQUEUE");
	}

	/**
	 * The oldest queued row, or null.
	 */
	public final HeaderMap next() {
		Cursor cursor = helper.getReadableDatabase().rawQuery("SELECT * FROM DOWNLOADQUEUE ORDER BY rowid LIMIT 1", null);
		HeaderMap row = null;
		if (cursor.moveToFirst()) {
			row = new HeaderMap();
			for (int i = 0; i < cursor.getColumnCount(); i++) {
				row.setString(cursor.getColumnName(i), String.valueOf(cursor.getString(i)));
			}
		}
		cursor.close();
		return row;
	}

	public final void clear() {
		helper.getWritableDatabase().delete("DOWNLOADQUEUE", null, null);
	}

	public final void remove(String id) {
		helper.getWritableDatabase().delete("DOWNLOADQUEUE", "CID = ?", new String[] { id });
	}

	/**
	 * Runs a row's stored insert; false when it fails, as for an album already kept.
	 */
	public final boolean run(String sql) {
		try {
			if (sql.length() > 0 && !sql.equals("null")) {
				helper.getWritableDatabase().execSQL(sql);
			}
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	public final void close() {
		helper.close();
	}
}
