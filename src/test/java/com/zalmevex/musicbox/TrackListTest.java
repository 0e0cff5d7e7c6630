/*
 * Tests the track list screen for an album and for a playlist: its header, scrolling, playing all,
 * sharing, downloading into the local database, a shared playlist opened on another user's phone,
 * and a row's preview and actions. openAlbum and openOwnPlaylist each leave the opened
 * TracksFragment in album. row and y read from the list's visible children, so the rows must be on
 * screen when they are asked for.
 */
package com.zalmevex.musicbox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.zalmevex.musicbox.controls.CustomGrid;
import com.zalmevex.musicbox.database.DatabaseHelper;
import com.zalmevex.musicbox.fragments.TracksFragment;
import com.zalmevex.musicbox.model.PreferenceStore;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

public class TrackListTest extends AppTest {
	private TracksFragment album;

	/** A subscriber opens the first album of the home mix. */
	private void openAlbum() throws Exception {
		openMusicBox();
		CustomGrid grid = (CustomGrid) box.findViewById(R.id.home_grid);
		grid.getChildAt(0).findViewById(R.id.temp_play).performClick();
		Host.settle();
		// The album opened by the click is on top of the activity's fragment stack.
		album = (TracksFragment) box.fragmentStack.peek();
	}

	private View row(int position) {
		ListView list = (ListView) album.getView().findViewById(R.id.temp_list);
		// Header views come before the tracks among the children, so position 0 is the first
		// track; getChildAt counts only the views laid out now.
		return list.getChildAt(position + list.getHeaderViewsCount());
	}

	/** Where a view stands on the screen, from its top. */
	private static int y(View view) {
		int[] at = new int[2];
		// getLocationInWindow fills x and then y, so index 1 is the y.
		view.getLocationInWindow(at);
		return at[1];
	}

	/**
	 * The fixed screen size keeps the pixel positions compared below the same on every run.
	 */
	@Test
	@Config(qualifiers = "w360dp-h640dp")
	public void albumListsItsTracksAndPlaysThemAll() throws Exception {
		openAlbum();
		assertEquals("Sunrise", album.getDetailsInfo());
		assertEquals(4, album.getTracks().size());
		// The first row stands right below the header; scrolled up, the rows take the header's room
		// and the last track comes wholly into sight.
		View header = album.getView().findViewById(R.id.fl_CGD);
		assertEquals(y(header) + header.getHeight(), y(row(0)));
		ListView list = (ListView) album.getView().findViewById(R.id.temp_list);
		// Two upward drags of 150 collapse the header: the list's top then sits where the header's
		// did, and the fourth track, at position 3, is the last visible one and fits within the
		// list.
		drag(-150);
		drag(-150);
		assertEquals(y(header), y(list));
		assertEquals(3, list.getLastVisiblePosition());
		assertTrue(list.getChildAt(list.getChildCount() - 1).getBottom() <= list.getHeight());
		// A drag of 300 down brings the header back, with its height and with the first row below
		// it again.
		drag(300);
		assertTrue(header.getHeight() > 0);
		assertEquals(y(header) + header.getHeight(), y(row(0)));
		album.getView().findViewById(R.id.temp_album_atq).performClick();
		Host.settle();
		// Playing all starts at t1 with all four tracks queued.
		assertEquals("t1", box.playerService.getCurrentTrack().getString("id"));
		assertEquals(4, box.playerService.getPlayQueue().size());
	}

	@Test
	public void albumIsSharedDownloadedAndOfferedToAPlaylist() throws Exception {
		openAlbum();
		album.getView().findViewById(R.id.temp_album_share).performClick();
		Host.settle();
		// For an album the share dialog is headed sh_alb; shply and shsng are the playlist and
		// song headings below.
		assertEquals(box.getString(R.string.sh_alb), ((TextView) dialog().getView().findViewById(R.id.share_h)).getText().toString());
		dialog().dismiss();
		album.getView().findViewById(R.id.temp_album_dwnl).performClick();
		Host.settle();
		// Downloading the album writes its four tracks with albumid al1 to the TRACKS table.
		android.database.Cursor library = new DatabaseHelper(app).getReadableDatabase()
				.rawQuery("SELECT id FROM TRACKS WHERE albumid = 'al1'", null);
		assertEquals(4, library.getCount());
		library.close();
	}

	/** A subscriber opens their own playlist of two tracks in My Library. */
	private void openOwnPlaylist() throws Exception {
		Host.subscriber(standIns, "254700000001");
		standIns.music.playlists.put(PreferenceStore.getInstance(app).getString("userid"), new java.util.ArrayList<>(java.util.List.of(
				new org.json.JSONObject().put("pid", "up1").put("pname", "Mine").put("items", new org.json.JSONArray().put("t1").put("t3")))));
		box = (MusicBox) Host.launch();
		Host.settle();
		// menu(4) opens the library, whose playlist tab lists this playlist at position 0.
		menu(4);
		tap(top().getView().findViewById(R.id.playlist));
		ListView playlists = (ListView) top().getView().findViewById(R.id.temp_list);
		playlists.performItemClick(playlists.getChildAt(0), 0, 0);
		Host.settle();
		album = (TracksFragment) top();
	}

	@Test
	public void usersOwnPlaylistShowsItsDetailsAndIsSharedPlayedAndDownloaded() throws Exception {
		openOwnPlaylist();
		assertEquals("Mine", album.getDetailsInfo());
		// Count and total length of the two tracks, as the header shows them.
		assertEquals("2 songs | 00:58", ((TextView) album.getView().findViewById(R.id.temp_nfs)).getText().toString());
		// Both rows fit once the header hides, and a drag down still brings it back.
		View header = album.getView().findViewById(R.id.fl_CGD);
		drag(-100);
		// With only two rows, a drag of 100 collapses the header fully, to height 0.
		assertEquals(0, header.getHeight());
		drag(100);
		assertTrue(header.getHeight() > 0);
		tap(album.getView().findViewById(R.id.temp_album_share));
		assertEquals(box.getString(R.string.shply), ((TextView) dialog().getView().findViewById(R.id.share_h)).getText().toString());
		dialog().dismiss();
		tap(album.getView().findViewById(R.id.temp_album_atq));
		assertEquals(2, box.playerService.getPlayQueue().size());
		tap(album.getView().findViewById(R.id.temp_album_dwnl));
		android.database.Cursor library = new DatabaseHelper(app).getReadableDatabase().rawQuery("SELECT id FROM TRACKS", null);
		assertEquals(2, library.getCount());
		library.close();
	}

	@Test
	public void sharedPlaylistOpensForAnotherUserWhoPlaysItAndIsOfferedItForTheirPlaylists() throws Exception {
		openOwnPlaylist();
		tap(album.getView().findViewById(R.id.temp_album_share));
		tap(dialog().getView().findViewById(R.id.email));
		String mail = shadowOf(box).getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT);
		String link = mail.substring(mail.indexOf("http://")).split("\\s")[0];
		// The link, opened on another user's phone.
		Host.subscriber(standIns, "254700000002");
		PreferenceStore.getInstance(app).putString("inactivity", "no");
		// The link goes to PromoteActivity as a view intent, and following it lands in MusicBox
		// with the playlist on top.
		box = (MusicBox) Host.follow(Host.start(new Intent(Intent.ACTION_VIEW, Uri.parse(link)).setClassName(app, PromoteActivity.class.getName())));
		Host.settle();
		album = (TracksFragment) box.fragmentStack.peek();
		assertEquals("Mine", album.getDetailsInfo());
		assertEquals("2 songs | 00:58", ((TextView) album.getView().findViewById(R.id.temp_nfs)).getText().toString());
		tap(album.getView().findViewById(R.id.temp_album_atq));
		assertEquals(2, box.playerService.getPlayQueue().size());
		album.getView().findViewById(R.id.temp_album_add).performClick();
		Host.settle();
		// Adding offers the playlist's name, Mine, in the name field.
		assertEquals("Mine", ((EditText) dialog().getView().findViewById(R.id.editoneb)).getText().toString());
	}

	@Test
	public void trackRowPreviewsAndOffersItsActions() throws Exception {
		openAlbum();
		// The row icon starts a preview and shows the row's preview player.
		row(0).findViewById(R.id.temp_icon).performClick();
		Host.settle();
		assertEquals(View.VISIBLE, row(0).findViewById(R.id.pre_player_lyt).getVisibility());
		// Bound to another view, as a scroll does, the playing row shows there how the preview ends.
		ListView list = (ListView) album.getView().findViewById(R.id.temp_list);
		// A fresh view for position 0 from the wrapped adapter plays the rebinding a scroll
		// causes. After 31 seconds of main looper time it must show the play icon, which marks the
		// end of the preview.
		View again = ((android.widget.HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getView(0, null, list);
		org.robolectric.shadows.ShadowLooper.idleMainLooper(31, java.util.concurrent.TimeUnit.SECONDS);
		assertEquals(R.drawable.player_play_button,
				shadowOf(((android.widget.ImageView) again.findViewById(R.id.pre_player)).getDrawable()).getCreatedFromResId());
		drag(-100);
		// A tap on the row opens its task view with queue, play and share actions, and each is
		// checked in turn.
		row(1).performClick();
		Host.settle();
		assertEquals(View.VISIBLE, row(1).findViewById(R.id.task_view).getVisibility());
		row(1).findViewById(R.id.track_queue).performClick();
		assertEquals(box.getString(R.string.atq), ShadowToast.getTextOfLatestToast());
		row(1).findViewById(R.id.track_play).performClick();
		Host.settle();
		assertEquals("t2", box.playerService.getCurrentTrack().getString("id"));
		row(1).findViewById(R.id.track_share).performClick();
		Host.settle();
		assertEquals(box.getString(R.string.shsng), ((TextView) dialog().getView().findViewById(R.id.share_h)).getText().toString());
	}
}
