/*
 * Deletes rows from TRACKS and ALBUMS by id and rewrites their position column through
 * DatabaseHelper. Each call opens a writable database and closes it before returning. The deletes
 * swallow exceptions and report -1, while the updates let exceptions propagate.
 */
package com.zalmevex.musicbox.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.util.Vector;

public final class TrackStore {
	private DatabaseHelper helper = null;
	Vector entries = new Vector();

	public TrackStore(Context context) {
		helper = new DatabaseHelper(context);
	}

	/**
	 * Returns the number of deleted rows. It returns -1 when the helper is null or the delete
	 * throws, because the exception is caught and result keeps its initial value.
	 */
	public final int deleteTrack(String id) {
		int result = -1;
		try {
			if (helper != null) {
				SQLiteDatabase db = helper.getWritableDatabase();
				result = db
						.delete("TRACKS", "id = ?", new String[] { id });
				db.close();
			}
		} catch (Exception exception) {
		}
		return result;
	}

	/**
	 * position is stored as given, without validation. An id with no matching row updates zero
	 * rows and raises no error.
	 */
	public final void updateTrackPosition(String id,
			String position) {
		if (helper != null) {
			ContentValues values = new ContentValues();
			values.put("position", position);
			SQLiteDatabase db = helper.getWritableDatabase();
			db.update("TRACKS", values,
					"id=?", new String[] { id });
			db.close();
		}
	}

	/**
	 * Same contract as deleteTrack, applied to ALBUMS: it returns the row count, or -1 on failure.
	 */
	public final int deleteAlbum(String id) {
		int i = -1;
		try {
			if (helper != null) {
				SQLiteDatabase db = helper
						.getWritableDatabase();
				i = db.delete("ALBUMS", "id = ?",
						new String[] { id });
				db.close();
			}
		} catch (Exception exception) {
		}
		return i;
	}

	public final void updateAlbumPosition(String id,
			String position) {
		if (helper != null) {
			ContentValues values = new ContentValues();
			values.put("position", position);
			SQLiteDatabase db = helper.getWritableDatabase();
			db.update("ALBUMS", values,
					"id=?", new String[] { id });
			db.close();
		}
	}
}
