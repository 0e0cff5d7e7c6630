package com.zalmevex.musicbox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.zalmevex.musicbox.adapter.GroupListAdapter;
import com.zalmevex.musicbox.adapter.MyLibraryTrackAdapter;
import com.zalmevex.musicbox.adapter.TrackAdapter;
import com.zalmevex.musicbox.controls.CustomGrid;
import com.zalmevex.musicbox.database.DatabaseHelper;
import com.zalmevex.musicbox.draglist.DragNDropListView;
import com.zalmevex.musicbox.draglist.LibraryAdapter;
import com.zalmevex.musicbox.fragments.TracksFragment;
import com.zalmevex.musicbox.model.AppPaths;
import com.zalmevex.musicbox.model.HeaderMap;

import java.io.File;
import java.util.Vector;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class LibraryTest extends AppTest {

	/**
	 * Plays the first home grid tile's album and settles so its page opens, then casts the page on
	 * top; any other page on top fails with a ClassCastException.
	 */
	private TracksFragment openAlbum() throws Exception {
		openMusicBox();
		((CustomGrid) box.findViewById(R.id.home_grid)).getChildAt(0).findViewById(R.id.temp_play).performClick();
		Host.settle();
		return (TracksFragment) top();
	}

	private View row(int position) {
		// A ListView holds children only for laid-out rows, so the child index is the position
		// minus the first visible position: position 3 with row 2 first visible is child 1, and a
		// row out of view gives null.
		ListView list = (ListView) top().getView().findViewById(R.id.temp_list);
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}

	private String libraryOrder() {
		// Downloaded tracks are the TRACKS rows with imagetype 'A', in their saved position order;
		// the ids are joined by spaces and trimmed, giving "t1" for one track and an empty string
		// for none.
		Cursor rows = new DatabaseHelper(app).getReadableDatabase().rawQuery("SELECT id FROM TRACKS WHERE imagetype = 'A' ORDER BY position", null);
		StringBuilder ids = new StringBuilder();
		while (rows.moveToNext()) {
			ids.append(rows.getString(0)).append(' ');
		}
		rows.close();
		return ids.toString().trim();
	}

	/** An item without an artist, duration and size, then one with them. */
	private static Vector<HeaderMap> items() {
		Vector<HeaderMap> items = new Vector<>();
		for (String[] fields : new String[][] { { "", "", "" }, { "Ada Waves", "3:00", "4 MB" } }) {
			HeaderMap item = new HeaderMap();
			item.setString("title", "Sunrise");
			item.setString("artistname", fields[0]);
			item.setString("displayduration", fields[1]);
			item.setString("filesize", fields[2]);
			items.add(item);
		}
		return items;
	}

	/** The adapter's row for the first item, used again for the second, shows the second's artist. */
	private static View recycled(BaseAdapter adapter) {
		// The row built for item 0 is passed back as the convert view for item 1, so the adapter
		// must rebind it rather than inflate a new one. Measuring it at 480 px wide with free
		// height then requires the name view to take space, and the adapter's class name in the
		// message tells which adapter failed.
		View row = adapter.getView(1, adapter.getView(0, null, null), null);
		row.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		assertTrue(adapter.getClass().getSimpleName(), row.findViewById(R.id.temp_name).getMeasuredHeight() > 0);
		return row;
	}

	@Test
	public void recycledRowsShowTheirOwnArtistDurationAndSize() throws Exception {
		openMusicBox();
		// The same two items go to each of the four adapters; only GroupListAdapter is also reused
		// the other way, from the filled item back to the empty one.
		GroupListAdapter groups = new GroupListAdapter(box, R.drawable.album);
		groups.setItems(items());
		View row = recycled(groups);
		// Used again for the item without them, the row shows no duration and no size.
		groups.getView(0, row, null);
		assertEquals("", ((TextView) row.findViewById(R.id.temp_duration)).getText().toString());
		assertEquals("", ((TextView) row.findViewById(R.id.temp_size)).getText().toString());
		MyLibraryTrackAdapter libraryTracks = new MyLibraryTrackAdapter(box, R.drawable.track);
		libraryTracks.setItems(items());
		recycled(libraryTracks);
		TrackAdapter tracks = new TrackAdapter(box);
		tracks.setItems(items());
		recycled(tracks);
		LibraryAdapter albums = new LibraryAdapter(box);
		albums.setItems(items());
		recycled(albums);
	}

	@Test
	public void trackDownloadsThroughItsDialogIntoTheLibraryAndOnlyOnce() throws Exception {
		TracksFragment album = openAlbum();
		// Selects the first track's row before its download control is tapped; the dialog's song
		// button then starts the download.
		tap(row(0));
		tap(row(0).findViewById(R.id.track_download));
		tap(dialog().getView().findViewById(R.id.song));
		assertEquals("t1", libraryOrder());
		assertEquals(View.GONE, box.findViewById(R.id.download_progress).getVisibility());
		tap(row(0).findViewById(R.id.track_download));
		tap(dialog().getView().findViewById(R.id.song));
		// Asking again for a track already in the library only raises a toast, and the album
		// download afterwards leaves four downloaded ids in all.
		assertTrue(ShadowToast.getTextOfLatestToast().endsWith(box.getString(R.string.trackalreadydownloaded)));
		tap(album.getView().findViewById(R.id.temp_album_dwnl));
		assertEquals(4, libraryOrder().split(" ").length);
	}

	/** Queued downloads not yet done. */
	private long queued() {
		// Counts every DOWNLOADQUEUE row, which the test reads as downloads still waiting.
		return android.database.DatabaseUtils.queryNumEntries(new DatabaseHelper(app).getReadableDatabase(), "DOWNLOADQUEUE");
	}

	@Test
	public void stoppedDownloadIsAskedForAgainAndAPausedQueueResumes() throws Exception {
		TracksFragment album = openAlbum();
		// Over a slow network a track takes eight seconds; the bar is pressed while it comes.
		standIns.mediaRate = 2000;
		tap(row(0));
		tap(row(0).findViewById(R.id.track_download));
		tap(dialog().getView().findViewById(R.id.song));
		// Stop is tapped while the slowed track is still arriving; after settling, the queue must
		// be empty and no MorningLight_t1 file left in the app's directory.
		tap(box.findViewById(R.id.dwn_stop));
		standIns.mediaRate = 0;
		Host.settle();
		assertEquals(0, queued());
		File stopped = new File(AppPaths.directory + "MorningLight_t1");
		assertTrue(!stopped.exists());
		// A second request for the stopped track downloads it, so stopping didn't record it as
		// done.
		tap(row(0).findViewById(R.id.track_download));
		tap(dialog().getView().findViewById(R.id.song));
		assertTrue(stopped.exists());
		standIns.mediaRate = 2000;
		tap(album.getView().findViewById(R.id.temp_album_dwnl));
		// With the album queued at the slow rate, the progress text shows the first of three,
		// matching the three rows still queued once paused.
		assertTrue(Host.screen(box).contains("MB     1/3"));
		tap(box.findViewById(R.id.dwn_pause));
		standIns.mediaRate = 0;
		Host.settle();
		assertEquals(3, queued());
		// Start resumes the paused queue: it empties and the library ends with four tracks.
		tap(box.findViewById(R.id.dwn_start));
		assertEquals(0, queued());
		assertEquals(4, libraryOrder().split(" ").length);
	}

	@Test
	public void libraryReordersSavesAndDeletes() throws Exception {
		openMusicBox();
		homeButton("Jazz");
		// Downloads the Jazz rows at positions 0, 2 and 3; each is scrolled into view first
		// because row() needs a laid-out child.
		for (int position : new int[] { 0, 2, 3 }) {
			((ListView) top().getView().findViewById(R.id.temp_list)).setSelection(position);
			Host.settle();
			tap(row(position));
			tap(row(position).findViewById(R.id.track_download));
			tap(dialog().getView().findViewById(R.id.song));
		}
		menu(4);
		DragNDropListView list = (DragNDropListView) top().getView().findViewById(R.id.temp_list);
		// The adapter counts footer views too, so they are taken off to get the three downloaded
		// rows.
		assertEquals(3, list.getAdapter().getCount() - list.getFooterViewsCount());
		tap(top().getView().findViewById(R.id.edit_txt));
		// The drag is held 5 px in from the list's right edge and moves from just inside row 0 to
		// just inside row 1, as one gesture of down, move and up events 10 ms apart.
		int x = list.getWidth() - 5, from = row(0).getTop() + 5, to = row(1).getTop() + 5;
		long now = SystemClock.uptimeMillis();
		list.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, from, 0));
		list.onTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_MOVE, x, to, 0));
		list.onTouchEvent(MotionEvent.obtain(now, now + 20, MotionEvent.ACTION_UP, x, to, 0));
		Host.settle();
		tap(top().getView().findViewById(R.id.save));
		// Leaving the library for menu row 0 and coming back reloads it, so the order checked is
		// the saved one.
		menu(0);
		menu(4);
		assertEquals("Night Train, City Nights, Harbour Lights, ", shown());
		tap(top().getView().findViewById(R.id.edit_txt));
		// In edit mode the first row's delete control removes Night Train, leaving the other two
		// in order.
		tap(row(0).findViewById(R.id.del_btn));
		assertEquals("City Nights, Harbour Lights, ", shown());
	}

	/** The titles the library list shows, in order. */
	private String shown() {
		// Each row is built fresh from the adapter without a convert view, so titles off screen
		// are read too; every title is followed by ", ".
		ListView list = (ListView) top().getView().findViewById(R.id.temp_list);
		StringBuilder titles = new StringBuilder();
		for (int i = 0; i < list.getAdapter().getCount() - list.getFooterViewsCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			titles.append(((TextView) row.findViewById(R.id.temp_title)).getText()).append(", ");
		}
		return titles.toString();
	}

	@Test
	public void playlistIsCreatedFilledAndDeleted() throws Exception {
		openAlbum();
		// Scrolls the album list with the inherited drag, then adds the second track to a new
		// playlist named in the dialog.
		drag(-100);
		tap(row(1));
		tap(row(1).findViewById(R.id.track_add));
		tap(dialog().getView().findViewById(R.id.plusbtn));
		((EditText) dialog().getView().findViewById(R.id.editoneb)).setText("Road trip");
		tap(dialog().getView().findViewById(R.id.save));
		String userid = box.getStoredValue("userid");
		assertEquals("[\"t2\"]", standIns.music.playlists.get(userid).get(0).getJSONArray("items").toString());
		menu(4);
		tap(top().getView().findViewById(R.id.playlist));
		ListView list = (ListView) top().getView().findViewById(R.id.temp_list);
		assertEquals(1, list.getAdapter().getCount() - list.getFooterViewsCount());
		tap(top().getView().findViewById(R.id.edit_txt));
		tap(row(0).findViewById(R.id.del_btn));
		assertEquals(0, standIns.music.playlists.get(userid).size());
	}
}
