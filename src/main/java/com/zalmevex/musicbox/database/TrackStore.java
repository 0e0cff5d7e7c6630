package com.zalmevex.musicbox.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.util.Vector;

/**
 * Each call opens its own writable connection and closes it before returning.
 */
public final class TrackStore {
	private DatabaseHelper helper = null;
	Vector entries = new Vector();

	public TrackStore(Context paramContext) {
		helper = new DatabaseHelper(paramContext);
	}

	/**
	 * Returns the number of rows removed, or -1 when the helper is missing or the delete throws.
	 * Any exception is swallowed.
	 */
	public final int deleteTrack(String paramString) {
		int result = -1;
		try {
			if (helper != null) {
				SQLiteDatabase db = helper.getWritableDatabase();
				result = db
						.delete("TRACKS", "id = ?", new String[] { paramString });
				db.close();
			}
		} catch (Exception localException) {
		}
		return result;
	}

	/**
	 * Sets position on every TRACKS row whose id matches. Unlike the deletes, exceptions here
	 * reach the caller and skip the close.
	 */
	public final void updateTrackPosition(String paramString1,
			String paramString2) {
		if (helper != null) {
			String str = "id=?";
			ContentValues localContentValues = new ContentValues();
			localContentValues.put("position", paramString2);
			SQLiteDatabase localSQLiteDatabase = helper.getWritableDatabase();
			localSQLiteDatabase.update("TRACKS", localContentValues,
					str, new String[] { paramString1 });
			localSQLiteDatabase.close();
		}
	}

	/**
	 * Same contract as deleteTrack, applied to ALBUMS.
	 */
	public final int deleteAlbum(String paramString) {
		int i = -1;
		try {
			if (helper != null) {
				SQLiteDatabase localSQLiteDatabase = helper
						.getWritableDatabase();
				i = localSQLiteDatabase.delete("ALBUMS", "id = ?",
						new String[] { paramString });
				localSQLiteDatabase.close();
			}
		} catch (Exception localException) {
		}
		return i;
	}

	/**
	 * ALBUMS ids are unique, so at most one row changes.
	 */
	public final void updateAlbumPosition(String paramString1,
			String paramString2) {
		if (helper != null) {
			String str = "id=?";
			ContentValues localContentValues = new ContentValues();
			localContentValues.put("position", paramString2);
			SQLiteDatabase localSQLiteDatabase = helper.getWritableDatabase();
			localSQLiteDatabase.update("ALBUMS", localContentValues,
					str, new String[] { paramString1 });
			localSQLiteDatabase.close();
		}
	}
}
