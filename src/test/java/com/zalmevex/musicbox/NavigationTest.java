/*
 * Checks navigation and playback paths through MusicBox. These are a radio station starting
 * playback, the video preview's play, seek, full screen and back, and promotion links routed
 * through PromoteActivity to an album or playlist page. The header and menu opening pages and
 * exiting are checked too. The page on top and the player service's current track and state are
 * read after Host.settle, so the app's background work and the player have finished their steps.
 */
package com.zalmevex.musicbox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.zalmevex.musicbox.controls.PlayerState;
import com.zalmevex.musicbox.fragments.PreviewPlayerFullScreen;
import com.zalmevex.musicbox.fragments.TracksFragment;
import com.zalmevex.musicbox.model.HeaderMap;
import com.zalmevex.musicbox.model.PreferenceStore;

import org.junit.Test;

public class NavigationTest extends AppTest {
	/**
	 * The track held now by box's player service.
	 */
	private HeaderMap playing() {
		return box.playerService.getCurrentTrack();
	}

	@Test
	public void radioStationPlaysItsTracks() throws Exception {
		openMusicBox();
		menu(2);
		RecyclerView stations = (RecyclerView) top().getView().findViewById(R.id.radio_list);
		// Four stations are listed; clicking the second starts a track of genre g2 and the player
		// reports Playing.
		assertEquals(4, stations.getAdapter().getItemCount());
		assertEquals("Mixed Radio", ((TextView) stations.getChildAt(3).findViewById(R.id.grid_item_ttl)).getText().toString());
		stations.getChildAt(1).performClick();
		Host.settle();
		assertEquals("g2", playing().getString("genreid"));
		assertEquals(PlayerState.Playing, box.playerService.getState());
	}

	@Test
	public void videoPreviewPlaysPausesAndGoesFullScreenAndBack() throws Exception {
		openMusicBox();
		HeaderMap video = new HeaderMap();
		for (String[] field : new String[][] { { "id", "t4" }, { "title", "Blue Hour" }, { "cattype", "FS" }, { "imagetype", "V" },
				{ "prelisten", "http://musicservice.example/media/audio/t4.wav" } }) {
			video.setString(field[0], field[1]);
		}
		assertTrue(box.showPreview(video));
		Host.settle();
		PreviewPlayerFullScreen preview = (PreviewPlayerFullScreen) top();
		assertEquals(View.GONE, box.findViewById(R.id.miniplayer).getVisibility());
		View play = preview.getView().findViewById(R.id.v_player_play_button);
		// The first click pauses, showing the play icon; the second resumes, showing the pause
		// icon again.
		play.performClick();
		assertEquals(R.drawable.player_play_button, shadowOf(((android.widget.ImageView) play).getDrawable()).getCreatedFromResId());
		play.performClick();
		assertEquals(R.drawable.pause_icon, shadowOf(((android.widget.ImageView) play).getDrawable()).getCreatedFromResId());
		// A drag of the bar goes on playing from where it lets go.
		android.widget.SeekBar seek = (android.widget.SeekBar) preview.getView().findViewById(R.id.player_seek_bar);
		seek.setProgress(10000);
		// setProgress alone doesn't call the touch callbacks, so start and stop are called by hand
		// as a finger would. The shown time then starts with 00:1, in the tens of seconds, and
		// playing goes on.
		shadowOf(seek).getOnSeekBarChangeListener().onStartTrackingTouch(seek);
		shadowOf(seek).getOnSeekBarChangeListener().onStopTrackingTouch(seek);
		Host.settle();
		assertTrue(((TextView) preview.getView().findViewById(R.id.duration_text)).getText().toString().startsWith("00:1"));
		assertEquals(R.drawable.pause_icon, shadowOf(((android.widget.ImageView) play).getDrawable()).getCreatedFromResId());
		preview.getView().findViewById(R.id.v_player_sh).performClick();
		// The full-screen button asks for landscape; back then closes the preview and brings the
		// mini player back.
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, box.getRequestedOrientation());
		back();
		assertTrue(!(top() instanceof PreviewPlayerFullScreen));
		assertEquals(View.VISIBLE, box.findViewById(R.id.miniplayer).getVisibility());
	}

	@Test
	public void promoteLinksOpenTheirAlbumAndPlaylist() throws Exception {
		Host.subscriber(standIns, "254700000001");
		PreferenceStore.getInstance(app).putString("inactivity", "no");
		// The link starts PromoteActivity explicitly, and Host.follow goes on to the MusicBox it
		// starts, which replaces box.
		Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("http://music.example/social/default.aspx?id=app_MV_al3"))
				.setClassName(app, PromoteActivity.class.getName());
		box = (MusicBox) Host.follow(Host.start(link));
		Host.settle();
		assertTrue(top() instanceof TracksFragment);
		// The id in the link picks the page: app_MV_al3 opens the Open Plains album, and fan_PL_p1
		// opens the Top Hits playlist with its five tracks.
		assertEquals("Open Plains", ((TracksFragment) top()).getDetailsInfo());
		// A playlist promoted by a fan's link, under the playlist's own id.
		link.setData(Uri.parse("http://music.example/social/default.aspx?id=fan_PL_p1"));
		box = (MusicBox) Host.follow(Host.start(link));
		Host.settle();
		assertEquals("Top Hits", ((TracksFragment) top()).getDetailsInfo());
		assertEquals(5, ((TracksFragment) top()).getTracks().size());
	}

	@Test
	public void headerAndMenuOpenEachPageOnceAndExitLeaves() throws Exception {
		openMusicBox();
		// The menu button shows the menu layout, and the transparent home area hides it again.
		box.findViewById(R.id.menu).performClick();
		assertEquals(View.VISIBLE, box.findViewById(R.id.menu_layout).getVisibility());
		box.findViewById(R.id.transperntHome).performClick();
		assertEquals(View.GONE, box.findViewById(R.id.menu_layout).getVisibility());
		box.findViewById(R.id.profpic).performClick();
		Host.settle();
		assertEquals("MyProfile", top().getClass().getSimpleName());
		tap(top().getView().findViewById(R.id.friends_btn));
		tap(top().getView().findViewById(R.id.pending_req));
		box.findViewById(R.id.subsNow).performClick();
		Host.settle();
		assertEquals("Subscription", top().getClass().getSimpleName());
		// The profile, opened again, moves to the top once; back goes down the pages to home.
		tap(box.findViewById(R.id.profpic));
		back();
		back();
		back();
		assertEquals("Home", top().getClass().getSimpleName());
		// A menu row opens its page over the profile, from either of the profile's rows.
		menu(5);
		menu(6);
		// Menu row 6 leaves Settings on top; after rows 7 and 8 the activity is finishing.
		assertEquals("Settings", top().getClass().getSimpleName());
		menu(7);
		menu(8);
		assertTrue(box.isFinishing());
	}
}
