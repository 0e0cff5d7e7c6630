/*
 * Tests for the tracks database: TrackStore changes positions and deletes rows in TRACKS and
 * ALBUMS, an upgrade keeps rows, and AsyncLoader reports background loads through a
 * ResponseListener. Rows are written and read with raw SQL through DatabaseHelper, so the checks
 * don't depend on the store's own reads.
 */
package com.zalmevex.musicbox.database;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zalmevex.musicbox.Wait;
import com.zalmevex.musicbox.listener.ResponseListener;
import com.zalmevex.musicbox.query.AsyncLoader;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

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
		// After the two updates t1 has position 1 and t2 position 0, so ordering by position gives
		// t2 before t1.
		assertEquals("t2,t1", ids("SELECT id FROM TRACKS ORDER BY position", context));
		assertEquals("a1", ids("SELECT id FROM ALBUMS WHERE position = '4'", context));

		// deleteTrack returns the number of rows removed, so deleting the same id a second time
		// gives 0.
		assertEquals(1, store.deleteTrack("t2"));
		assertEquals(0, store.deleteTrack("t2"));
		assertEquals(1, store.deleteAlbum("a1"));
		assertEquals("t1", ids("SELECT id FROM TRACKS", context));

		// A later schema version upgrades the database, which keeps its rows.
		DatabaseHelper helper = new DatabaseHelper(context);
		db = helper.getWritableDatabase();
		// onUpgrade is called directly with versions 1 and 2 on the open database.
		helper.onUpgrade(db, 1, 2);
		db.close();
		assertEquals("t1", ids("SELECT id FROM TRACKS", context));
	}

	/** The library's loads, reported on the main thread: "error" or the number of rows, each time. */
	private static List<String> load(Context context, String where) throws Exception {
		List<String> outcomes = new ArrayList<>();
		// Each report appends one entry: the row count from the Vector, or error. Tag 9 is not
		// checked.
		AsyncLoader loader = new AsyncLoader(new ResponseListener() {
			public void onResponse(Object rows, int tag) { outcomes.add(String.valueOf(((Vector<?>) rows).size())); }
			public void onError(String message, int tag) { outcomes.add("error"); }
		}, context, 9);
		loader.setWhereClause(where);
		loader.enableSorting();
		loader.loadDatabase("TRACKS");
		// Waits only for the first report.
		Wait.until(() -> !outcomes.isEmpty());
		// A second report would follow the first at once.
		Thread.sleep(200);
		// Running the looper after the pause delivers any second report, so a list of size one
		// shows there was only one.
		ShadowLooper.idleMainLooper();
		return outcomes;
	}

	@Test
	public void aLoadThatFailsIsReportedOnceAsAnError() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		SQLiteDatabase db = new DatabaseHelper(context).getWritableDatabase();
		db.execSQL("INSERT INTO TRACKS(id, title, position) VALUES (?, ?, ?)", new Object[] { "t1", "One", "0" });
		// t2 gets no position, so its position stays null.
		db.execSQL("INSERT INTO TRACKS(id, title) VALUES (?, ?)", new Object[] { "t2", "Two" });
		db.close();
		// Both rows are loaded with sorting on.
		assertEquals(List.of("2"), load(context, "id IS NOT NULL"));
		// A saved position beyond the positioned rows, as after one of them was deleted.
		new TrackStore(context).updateTrackPosition("t1", "1");
		// With t1 moved to position 1 and t2 unpositioned, the sorted load is reported as error
		// only once.
		assertEquals(List.of("error"), load(context, "id IS NOT NULL"));
		// A clause naming a missing column also ends in a single error.
		assertEquals(List.of("error"), load(context, "no_such_column = 'x'"));
	}

	/**
	 * Joins the first column of each row with commas; no rows give an empty string.
	 */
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
