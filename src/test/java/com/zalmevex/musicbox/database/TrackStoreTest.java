package com.zalmevex.musicbox.database;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TrackStoreTest {

	@Test
	public void insertedRowsAreReorderedAndDeleted() {
		Context context = RuntimeEnvironment.getApplication();
		SQLiteDatabase db = new DatabaseHelper(context).getWritableDatabase();
		db.execSQL("INSERT INTO TRACKS(id, title, position) VALUES (?, ?, ?)", new Object[] { "t1", "One", "0" });
		db.execSQL("INSERT INTO TRACKS(id, title, position) VALUES (?, ?, ?)", new Object[] { "t2", "Two", "1" });
		db.execSQL("INSERT INTO ALBUMS(id, title, position) VALUES (?, ?, ?)", new Object[] { "a1", "Album", "0" });
		db.close();

		TrackStore store = new TrackStore(context);
		store.updateTrackPosition("t1", "1");
		store.updateTrackPosition("t2", "0");
		store.updateAlbumPosition("a1", "4");
		assertEquals("t2,t1", ids("SELECT id FROM TRACKS ORDER BY position", context));
		assertEquals("a1", ids("SELECT id FROM ALBUMS WHERE position = '4'", context));

		assertEquals(1, store.deleteTrack("t2"));
		assertEquals(0, store.deleteTrack("t2"));
		assertEquals(1, store.deleteAlbum("a1"));
		assertEquals("t1", ids("SELECT id FROM TRACKS", context));

		// A later schema version upgrades the database, which keeps its rows.
		DatabaseHelper helper = new DatabaseHelper(context);
		db = helper.getWritableDatabase();
		helper.onUpgrade(db, 1, 2);
		db.close();
		assertEquals("t1", ids("SELECT id FROM TRACKS", context));
	}

	private static String ids(String sql, Context context) {
		SQLiteDatabase db = new DatabaseHelper(context).getReadableDatabase();
		Cursor cursor = db.rawQuery(sql, null);
		StringBuilder out = new StringBuilder();
		while (cursor.moveToNext()) {
			out.append(out.length() > 0 ? "," : "").append(cursor.getString(0));
		}
		cursor.close();
		db.close();
		return out.toString();
	}
}
