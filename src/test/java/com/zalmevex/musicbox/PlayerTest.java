/*
 * Drives the playback service through the mini and full-screen player controls, and in some tests
 * through direct calls on the service. Each test opens the app with a subscriber and reaches the
 * service as box.playerService. It then acts, calls Host.settle, and checks the state, the current
 * track id, the queue, a view's visibility or the latest toast. The UI tests run playAlbum first,
 * because playing and the assertions read the player field it sets. tracks builds throwaway queue
 * entries for the tests that load their own queue.
 */
package com.zalmevex.musicbox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.ListView;
import android.widget.SeekBar;

import com.zalmevex.musicbox.controls.CustomGrid;
import com.zalmevex.musicbox.controls.PlayerState;
import com.zalmevex.musicbox.fragments.PlayerFullScreen;
import com.zalmevex.musicbox.model.HeaderMap;
import com.zalmevex.musicbox.services.MediaPlayerTrackService;

import java.util.Vector;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class PlayerTest extends AppTest {
	/**
	 * Set by playAlbum or at the start of a test and null until then, so playing() would throw
	 * before either.
	 */
	private MediaPlayerTrackService player;

	/** A subscriber plays the first album of the home mix as the queue. */
	private void playAlbum() throws Exception {
		openMusicBox();
		((CustomGrid) box.findViewById(R.id.home_grid)).getChildAt(0).findViewById(R.id.temp_play).performClick();
		Host.settle();
		// The album's temp_album_atq button starts the album as the queue, beginning at t1 as the
		// tests expect.
		top().getView().findViewById(R.id.temp_album_atq).performClick();
		Host.settle();
		player = box.playerService;
	}

	private String playing() {
		// Throws if no track is current.
		return player.getCurrentTrack().getString("id");
	}

	private void tap(int id) throws Exception {
		box.findViewById(id).performClick();
		Host.settle();
	}

	/**
	 * Each id becomes a track whose title is the id, with genre g1 and the same per-id .wav path
	 * for both the preview and the download URL; duplicate ids give duplicate entries.
	 */
	private static Vector<HeaderMap> tracks(String... ids) {
		Vector<HeaderMap> tracks = new Vector<>();
		for (String id : ids) {
			HeaderMap track = new HeaderMap();
			track.setString("id", id);
			track.setString("title", id);
			track.setString("genreid", "g1");
			track.setString("prelisten", "http://musicservice.example/media/audio/" + id + ".wav");
			track.setString("downloadurl", "http://musicservice.example/media/audio/" + id + ".wav");
			tracks.add(track);
		}
		return tracks;
	}

	@Test
	public void miniPlayerPlaysPausesSkipsShufflesLoopsAndSeeks() throws Exception {
		playAlbum();
		assertEquals("t1", playing());
		assertEquals(PlayerState.Playing, player.getState());
		// The play button toggles: Playing goes to Paused, and a second tap goes back to Playing.
		tap(R.id.player_play_button);
		assertEquals(PlayerState.Paused, player.getState());
		tap(R.id.player_play_button);
		assertEquals(PlayerState.Playing, player.getState());
		tap(R.id.player_next_button);
		assertEquals("t2", playing());
		// Playing, the mini player shows the title, without the buffering message and its spinner.
		assertEquals(View.GONE, box.findViewById(R.id.player_info_textview).getVisibility());
		assertEquals(View.GONE, box.findViewById(R.id.player_loading_progressbar).getVisibility());
		tap(R.id.player_previous_button);
		assertEquals("t1", playing());
		// Shuffling keeps all four album tracks in the queue.
		tap(R.id.player_shuffle_button);
		assertTrue(player.isShuffleOn());
		assertEquals(4, player.getPlayQueue().size());
		// The genres button turns on the genre queue, which the infiniteloopon toast confirms.
		tap(R.id.player_genres_button);
		assertTrue(player.isQueueOn());
		assertEquals(box.getString(R.string.infiniteloopon), ShadowToast.getTextOfLatestToast());
		SeekBar seek = (SeekBar) box.findViewById(R.id.player_seek_bar);
		// setProgress alone plays no drag, so the listener's start and stop tracking calls follow,
		// as a finger would make them.
		seek.setProgress(10000);
		shadowOf(seek).getOnSeekBarChangeListener().onStartTrackingTouch(seek);
		shadowOf(seek).getOnSeekBarChangeListener().onStopTrackingTouch(seek);
		Host.settle();
		// The check is at least 10000 rather than equal, because playback keeps running after the
		// seek.
		assertTrue(player.getPosition() >= 10000);
		assertEquals(PlayerState.Playing, player.getState());
	}

	@Test
	public void fullScreenPlayerRepeatsShowsTheQueueAndItsMenu() throws Exception {
		playAlbum();
		// icon_btn expands the mini player into PlayerFullScreen, whose buttons the rest of the
		// test uses.
		tap(R.id.icon_btn);
		assertTrue(top() instanceof PlayerFullScreen);
		tap(R.id.loop_button);
		assertTrue(player.isRepeatOn());
		assertEquals(box.getString(R.string.loopon), ShadowToast.getTextOfLatestToast());
		tap(R.id.next_button);
		assertEquals("t2", playing());
		assertEquals(View.GONE, box.findViewById(R.id.max_loader).getVisibility());
		tap(R.id.previous_button);
		assertEquals("t1", playing());
		tap(R.id.next_button);
		tap(R.id.queue);
		ListView queue = (ListView) top().getView().findViewById(R.id.temp_list);
		assertEquals(4, queue.getAdapter().getCount());
		// temp_minimize closes the queue list so the full-screen buttons can be tapped again.
		tap(R.id.temp_minimize);
		tap(R.id.more);
		tap(R.id.add_plist);
		assertTrue(dialog().isVisible());
		// Dismissed so that the next tap on more reaches the menu and not the dialog.
		dialog().dismiss();
		tap(R.id.more);
		tap(R.id.st_htune);
		assertEquals("t2", standIns.music.helloTunes.get(box.getStoredValue("userid")));
		tap(R.id.player_minmize);
		assertFalse(top() instanceof PlayerFullScreen);
	}

	@Test
	public void fullScreenShowsTheVideoOfAVideoTrackAfterAnAudioOne() throws Exception {
		playAlbum();
		// Positions 1 and 3 are marked as video through imagetype V, giving audio, video, audio,
		// video.
		Vector<HeaderMap> tracks = tracks("a0", "v1", "a1", "v2");
		tracks.get(1).setString("imagetype", "V");
		tracks.get(3).setString("imagetype", "V");
		player.replaceTracks(tracks, true);
		// The queue is replaced first and its first audio track is then played, so next walks a0,
		// v1, a1, v2.
		player.addTrackAndPlay(tracks.get(0), true);
		Host.settle();
		tap(R.id.icon_btn);
		tap(R.id.next_button);
		// The surface shows for a video track and turns INVISIBLE, not GONE, for the audio track
		// after it.
		assertEquals(View.VISIBLE, box.findViewById(R.id.surface_view).getVisibility());
		tap(R.id.next_button);
		assertEquals(View.INVISIBLE, box.findViewById(R.id.surface_view).getVisibility());
		tap(R.id.next_button);
		assertEquals("v2", playing());
		assertEquals(View.VISIBLE, box.findViewById(R.id.surface_view).getVisibility());
	}

	@Test
	public void queueRulesAtTheEndsWithShuffleRepeatAndTheGenreQueue() throws Exception {
		openMusicBox();
		player = box.playerService;
		// With repeat and the genre queue off, the first track has no previous and the last has no
		// next. Repeat wraps c back to a, and the genre queue takes its next track only from
		// setQueuedTracks.
		player.replaceTracks(tracks("a", "b", "c"), true);
		player.addTrackAndPlay(tracks("a").get(0), true);
		Host.settle();
		assertNull(player.getPreviousTrack());
		player.skipToNext();
		player.skipToNext();
		assertEquals("c", playing());
		assertNull(player.getNextTrack());
		player.setRepeatOn(true);
		assertEquals("a", player.getNextTrack().getString("id"));
		player.setRepeatOn(false);
		player.setQueueOn(true);
		assertNull("no genre tracks yet", player.getNextTrack());
		player.setQueuedTracks(tracks("g1", "g2"));
		assertEquals("g1", player.getNextTrack().getString("id"));
		player.setQueueOn(false);

		// With a new playlist, shuffle is turned on and then off, and the current track must still
		// be in the restored queue of three.
		player.setPlaylist(tracks("x", "y", "z"), true);
		player.setShuffleOn(true);
		player.setShuffleOn(false);
		assertTrue(player.getPlayQueue().contains(player.getCurrentTrack()));
		assertEquals(3, player.getPlayQueue().size());
	}

	@Test
	public void aCallOrLostAudioFocusPausesAndTheCallsEndResumes() throws Exception {
		playAlbum();
		// Setting the shadow's call state plays the phone: ringing pauses, and going idle resumes.
		TelephonyManager phone = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_RINGING);
		Host.settle();
		assertEquals(PlayerState.Paused, player.getState());
		shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_IDLE);
		Host.settle();
		assertEquals(PlayerState.Playing, player.getState());
		// A call that is answered resumes the playback once it ends, too.
		shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_RINGING);
		shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
		Host.settle();
		assertEquals(PlayerState.Paused, player.getState());
		shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_IDLE);
		Host.settle();
		assertEquals(PlayerState.Playing, player.getState());
		AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
		// Loss of audio focus goes straight to the listener of the last focus request, and the
		// pause is checked without settling, so it takes effect inside that callback.
		shadowOf(audio).getLastAudioFocusRequest().listener.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS);
		assertEquals(PlayerState.Paused, player.getState());
	}

	@Test
	public void downloadedTrackPlaysOfflineAndExitStopsThePlayer() throws Exception {
		openMusicBox();
		player = box.playerService;
		// The track is downloaded while online and the network is then removed, so the play that
		// follows runs with no active network.
		HeaderMap track = tracks("t5").get(0);
		track.setString("title", "Desert Wind");
		box.downloadTrack(track);
		Host.settle();
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		track.setString("isMyLibrary", "yes");
		player.addTrackAndPlay(track, true);
		Host.settle();
		assertEquals(PlayerState.Playing, player.getState());
		// menu(8) must reach the exit action for the player to end up Stopped.
		menu(8);
		assertEquals(PlayerState.Stopped, player.getState());
	}
}
