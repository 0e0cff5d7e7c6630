/*
 * Shows a compact player that mirrors and drives a MediaPlayerTrackService. attachService
 * registers the fragment for playback, playlist and state events and, once views exist, copies the
 * title, artist, artwork, progress and state into them; onActivityCreated does the same copy when
 * the service was attached before the view was built. Service callbacks then update the seek bar,
 * loading bar, info text and button images, while button listeners and the public play, pause and
 * skip methods forward to the service. Turning the queue on for a subscribed user fetches tracks
 * of the current genre, and onResponse or onError passes the result back to the service. onDestroy
 * unregisters the listeners.
 */
package com.zalmevex.musicbox.fragments;

import android.app.Activity;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.zalmevex.musicbox.MusicBox;
import com.zalmevex.musicbox.R;
import com.zalmevex.musicbox.controls.PlayerState;
import com.zalmevex.musicbox.model.HeaderMap;
import com.zalmevex.musicbox.imageloader.ImageLoader;
import com.zalmevex.musicbox.listener.ResponseListener;
import com.zalmevex.musicbox.network.FetchTask;
import com.zalmevex.musicbox.services.MediaPlayerTrackService;
import com.zalmevex.musicbox.services.PlaybackCallback;
import com.zalmevex.musicbox.services.PlaylistListener;
import com.zalmevex.musicbox.services.TrackStateListener;
import com.zalmevex.musicbox.ui.DialogUtils;

import java.util.Vector;

public class PlayerFragment extends ParentFragment implements MediaPlayer.OnSeekCompleteListener,
	ResponseListener, PlaybackCallback, TrackStateListener, PlaylistListener
{

	/**
	 * Null until attachService gets a non-null service; every forwarding method checks it and does
	 * nothing (queueTrack returns false) while it is null.
	 */
	MediaPlayerTrackService playerService;

	public ImageLoader imageLoader;

	private ProgressBar loadingBar;
	private TextView infoText;
	private TextView titleText;
	private TextView artistText;
	ImageView		playButton;
	private ImageView		previousButton;
	private ImageView		nextButton;

	private ImageView		shuffleButton;
	private ImageView		genresButton;

	private ImageView iconButton;
	private MusicBox musicBox = null;
	private SeekBar seekBar = null;
	/**
	 * Only onQueueUpdated sets these three flags; navEnabled also decides whether onTrackChanged
	 * updates the next and previous buttons.
	 */
	private boolean seekEnabled = false;
	private boolean navEnabled = false;
	private boolean modeEnabled = false;

	/**
	 * Set from the service on sync, by playTrack and by onTrackChanged; onQueueChanged reads its
	 * "genreid" to build the fetch URL, and does nothing when it is null.
	 */
	private HeaderMap currentTrack = null;

	@Override
	public void onSeekComplete(MediaPlayer mp)
	{
		// Any completed seek leaves the player paused through the service.
		pausePlayback();
	}


	private void setInfoText(String text)
	{
		// Text set before onCreateView has found the view is dropped.
		if (infoText != null)
			infoText.setText(text);
	}

	/**
	 * Preparing shows the buffering message and blocks seeking. Playing hides the message,
	 * re-enables seeking and refreshes the home screen. Stopped clears progress and messages.
	 */
	private void applyState(PlayerState state)
	{

		// seekBar and playButton are used without null checks, so callers must run this only after
		// onCreateView; Paused changes only the play icon and leaves seeking and the loading bar
		// as they were.
		switch (state)
		{
			case Preparing:
				setLoadingVisible(true);
				setInfoText(getString(R.string.player_buffering_message));
				setInfoVisible(true);
				seekBar.setEnabled(false);


				break;
			case Playing:
				playButton.setImageResource(R.drawable.pause_icon);
				seekBar.setEnabled(true);
				setLoadingVisible(false);
				setInfoVisible(false);
				musicBox.refreshHome();
				break;
			case Paused:
				playButton.setImageResource(R.drawable.player_play_button);

				break;
			case Stopped:
				playButton.setImageResource(R.drawable.player_play_button);
				seekBar.setEnabled(false);
				seekBar.setProgress(0);
				setLoadingVisible(false);
				setInfoVisible(false);
				setInfoText("");

				break;
			default:
				break;
		}

	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);

		// onActivityCreated runs after onCreateView, so views exist here; this catches up a
		// service attached while getView() was still null.
		if (playerService != null)
		{
			currentTrack = playerService.getCurrentTrack();
			if (currentTrack != null)
			{
				PlayerState state = playerService.getState();
				applyState(state);

				titleText.setText(currentTrack.getString("title"));
				titleText.setSelected(true);
				artistText.setText(currentTrack.getString("artistname"));

				String imageUrl = currentTrack.getString("packshot");
				if (imageUrl != null)
					imageLoader.displayImage(imageUrl, iconButton);
			}
		}
		musicBox.trackScreen("Player Screen");
		musicBox.captureUserDetails(null, "page", "", "Player Screen");
	}


	@Override
	public void onAttach(Activity activity)
	{
		super.onAttach(activity);
		// The host activity must be a MusicBox or this cast throws; onCreateView uses musicBox as
		// the icon's click listener, so this assignment has to come first, which the fragment
		// lifecycle ensures.
		musicBox = (MusicBox) activity;
		imageLoader = new ImageLoader(musicBox);
	}

	@Override
	public void onPlaybackCompleted()
	{
		setLoadingVisible(false);
		setInfoVisible(false);
		setInfoText("");
		titleText.requestFocus();
	}

	@Override
	public void onQueueChanged(boolean enableQueue)
	{
		if (enableQueue)
		{
			// Subscribed users with a current track get a genre fetch whose result arrives in
			// onResponse or onError; other users only toggle the service's queue flag. The icon
			// and toast below follow enableQueue in every case.
			if (musicBox.checkSubscribed())
			{
				// Load tracks of the current track's genre to fill the queue
				if (currentTrack != null)
				{
					DialogUtils.showProgress(getString(R.string.pwait),
						musicBox);

					// "(ID)" becomes the genre id and "(PNO)" the page, fixed at 1; a setting like
					// "genre/(ID)/p/(PNO)" with genreid "7" gives "genre/7/p/1".
					String url = musicBox.getSetting("gettracksbygenre")
						.replace("(ID)", currentTrack.getString("genreid")).replace("(PNO)", "1");
					// This fragment is the task's ResponseListener, so the progress dialog shown
					// above is dismissed in onResponse or onError.
					new FetchTask(this, getActivity(), 4, 1).execute(new String[] { url });
				}
			}
			else
				if (playerService != null)
					playerService.setQueueOn(!playerService.isQueueOn());
		}

		genresButton.setImageResource((enableQueue) ? 
			R.drawable.loop_enable : R.drawable.loop);
		musicBox.showToast((enableQueue) ? R.string.infiniteloopon : 
			R.string.infiniteloopoff);
	}
	
	public void playTrack(HeaderMap track, boolean queue)
	{
		if (playerService != null)
		{
			// Set before the service call so a genre fetch started right away uses the new track
			// even before onTrackChanged arrives.
			currentTrack = track;
			playerService.addTrackAndPlay(track, queue);
		}
	}
	
	public void playTracks(Vector<HeaderMap> tracks, boolean queue)
	{
		// currentTrack is not touched here; it follows later through onTrackChanged.
		if (playerService != null)
			playerService.setPlaylist(tracks, queue);
	}

	@Override
	public void onError(String message, int taskCode)
	{
		// A failed fetch closes the dialog, shows the message and toggles the queue flag back.
		DialogUtils.dismissProgress();
		musicBox.showToast(message);
		if (playerService != null)
			playerService.setQueueOn(!playerService.isQueueOn());
	}

	/**
	 * arg is expected to be a HeaderMap whose "tracks" entry is a Vector of HeaderMap. An empty or
	 * missing list shows a toast and flips the queue flag.
	 */
	@Override
	public void onResponse(Object arg, int taskCode)
	{
		DialogUtils.dismissProgress();
		if (arg != null)
		{
			Vector<HeaderMap> tracks = (Vector<HeaderMap>) ((HeaderMap) arg)
				.get("tracks");
			// A non-empty list becomes the service's queue; a null arg does nothing beyond closing
			// the dialog.
			if (tracks != null && tracks.size() > 0)
			{
				playerService.setQueuedTracks(tracks);
				PlayerFullScreen screen = musicBox.getPlayerFullScreen();
				// The full-screen player's upcoming list is refreshed only while that screen is
				// visible.
				if (screen != null && screen.isVisible())
				{
					screen.refreshUpcomingList();
				}
			}
			else
			{
				musicBox.showToast(R.string.nocontent);
				if (playerService != null)
					playerService.setQueueOn(!playerService.isQueueOn());
			}
		}

	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
		Bundle savedInstanceState)
	{
		// All view fields are found here; callbacks check seekBar or getView() to tell whether
		// this has run yet.
		View view = inflater.inflate(R.layout.template_minplayer, container, false);
		iconButton = (ImageView) view.findViewById(R.id.icon_btn);
		iconButton.setOnClickListener(musicBox);

		seekBar = (SeekBar) view.findViewById(R.id.player_seek_bar);
		loadingBar = (ProgressBar) view
			.findViewById(R.id.player_loading_progressbar);
		infoText = (TextView) view.findViewById(R.id.player_info_textview);
		titleText = (TextView)view.findViewById(R.id.ttl);
		artistText = (TextView)view.findViewById(R.id.artist_name);

		playButton = (ImageView) view
			.findViewById(R.id.player_play_button);
		previousButton = (ImageView) view
			.findViewById(R.id.player_previous_button);
		nextButton = (ImageView) view
			.findViewById(R.id.player_next_button);
		shuffleButton = (ImageView) view
			.findViewById(R.id.player_shuffle_button);

		genresButton = (ImageView) view
			.findViewById(R.id.player_genres_button);

		seekBar.setOnSeekBarChangeListener(new PlayerSeekBarListener(this));
		playButton.setOnClickListener(new PlayerPlayPauseClickListener(this));
		previousButton.setOnClickListener(new PlayerPlayClickListener(this));
		nextButton.setOnClickListener(new PlayerControlClickListener(this));
		shuffleButton.setOnClickListener(new PlayerToggleClickListener(this));
		genresButton.setOnClickListener(new PlayerToggleOtherClickListener(this));

		// Without a service the layout's default shuffle image stays until onShuffleChanged.
		if (playerService != null)
			shuffleButton.setImageResource(
				(playerService.isShuffleOn()) ? 
					R.drawable.shuffle_enable : R.drawable.shuffle);
		return view;
	};

	@Override
	public void onDestroy()
	{
		super.onDestroy();

		// Removes the fragment from the same three lists attachService added it to, so the service
		// stops calling it after destruction.
		if (playerService != null)
		{
			playerService.removeListener(this);
			playerService.removePlaylistListener(this);
			playerService.removeStateListener(this);
		}

	}

	public void onDestroyView()
	{
		super.onDestroyView();
	}

	public void onHiddenChanged(boolean hidden)
	{
		super.onHiddenChanged(hidden);
	}

	@Override
	public void onPlaylistEnded()
	{
		musicBox.hidePlayerFragment();

	}

	@Override
	public void onPlaybackStarted()
	{
		seekBar.setProgress(0);
	}

	@Override
	public void onRenderingStarted()
	{

	}

	@Override
	public void onPlaybackStopped()
	{
		// Skipped when the view is gone, since the loading bar and info text would not be shown.
		if (getView() != null)
		{
			setLoadingVisible(false);
			setInfoText(getResources().getString(
				R.string.player_playback_failed_message));
			setInfoVisible(true);
		}

	}

	@Override
	public void onProgress(int position)
	{
		if (playerService != null && seekBar != null)
		{
			int total = playerService.getDuration();

			// The max is reset to the duration on every tick so progress and max share units; a
			// duration of 200000 at position 50000 fills a quarter of the bar.
			seekBar.setMax(total);
			seekBar.setProgress(position);
			titleText.requestFocus();
		}
	}

	@Override
	public void onRepeatChanged(boolean repeatOn)
	{

	}

	@Override
	public void onShuffleChanged(boolean shuffleOn)
	{
		shuffleButton.setImageResource((shuffleOn) ? 
			R.drawable.shuffle_enable : R.drawable.shuffle);
		musicBox.showToast(
			(shuffleOn) ? R.string.shuffleon: R.string.shuffleoff);
	}

	@Override
	public void onBufferingUpdate(int percentage)
	{
		if (seekBar == null)
			return;
		// Scales percentage to the current max in double arithmetic, so percentage times max
		// cannot overflow an int; max 200000 at 40 gives 80000, and right after onTrackChanged,
		// with max 100, 40 gives 40.
		int prog = (int) ((double) percentage * seekBar.getMax() / 100.0);

		seekBar.setSecondaryProgress(prog);
	}

	@Override
	public void onStateChanged(PlayerState state)
	{
		// Events from a service attached before onCreateView found the views are left to
		// onActivityCreated, which syncs the state once they exist.
		if (seekBar != null)
			applyState(state);
	}

	@Override
	public void onTrackChanged(HeaderMap track)
	{
		if (playerService != null && track != null && seekBar != null)
		{
			currentTrack = track;
			// navEnabled is true only after onQueueUpdated saw a non-null queue; otherwise the
			// buttons keep their disabled state.
			if (navEnabled)
			{
				nextButton.setEnabled(playerService.getNextTrack()!=null);
				previousButton.setEnabled(playerService.getPreviousTrack()!=null);
			}
			
			// The bar goes back to 0 of 100 and stays disabled until the Playing state enables it;
			// onProgress later replaces the max with the duration.
			seekBar.setMax(100);
			seekBar.setProgress(0);
			seekBar.setSecondaryProgress(0);

			seekBar.setEnabled(false);

			titleText.setText(track.getString("title"));
			titleText.setSelected(true);
			artistText.setText(track.getString("artistname"));

			String imageUrl = track.getString("packshot");
			if (imageUrl != null)
				imageLoader.displayImage(imageUrl, iconButton);

			titleText.requestFocus();
		}

	}

	@Override
	public void onQueueUpdated(Vector queuedTracks)
	{
		// A null queue keeps seeking on but disables navigation, shuffle and the genres button.
		if (queuedTracks != null)
		{
			seekEnabled = true;
			navEnabled = true;
			modeEnabled = true;
		}
		else
		{
			seekEnabled = true;
			navEnabled = false;
			modeEnabled = false;
		}

		// These views are used without null checks, so this callback must only arrive after
		// onCreateView.
		seekBar.setEnabled(seekEnabled);
		previousButton.setEnabled(navEnabled);
		nextButton.setEnabled(navEnabled);
		shuffleButton.setEnabled(modeEnabled);
		genresButton.setEnabled(modeEnabled);
		// With mode controls disabled the service's shuffle is forced off so it cannot stay on
		// with a hidden toggle.
		if (playerService != null && !modeEnabled)
		{
			playerService.setShuffleOn(false);
		}
	}

	@Override
	public void onTrackEnded(HeaderMap track)
	{
		if (track != null)
		{
			// A finished track is reported to the activity under the "Radio" label; a null track
			// reports nothing.
			musicBox.captureUserDetails(track, "Radio", "", "");
		}
	}
	@Override
	public void onResume()
	{
		super.onResume();

	}
	public boolean queueTrack(HeaderMap track, boolean start)
	{
		// Returns the service's answer, or false when no service is attached.
		return (playerService == null) ? 
			false : playerService.addTrackToPlaylist(track, start);
	}
	public void pausePlayback()
	{
		if (playerService != null)
			playerService.pausePlayback();
	}

	public void resumePlayback()
	{
		if (playerService != null)
			playerService.startPlayback();
	}

	public void playPrevious()
	{
		if (playerService != null)
			playerService.skipToPrevious();
	}

	public void playNext()
	{
		if (playerService != null)
			playerService.skipToNext();
	}


	private void setLoadingVisible(boolean visible)
	{
		if (loadingBar != null)
		{
			loadingBar.setVisibility((visible) ? View.VISIBLE : View.GONE);
		}
	}

	private void setInfoVisible(boolean visible)
	{
		if (infoText != null)
		{
			infoText.setVisibility((visible) ? View.VISIBLE : View.GONE);
		}
	}

	/**
	 * Passing null makes the forwarding methods no-ops but does not remove this fragment from a
	 * service attached earlier. Listeners are registered first, and the view sync below runs only
	 * when the view exists; otherwise onActivityCreated performs it.
	 */
	public final void attachService(MediaPlayerTrackService tmgr)
	{
		playerService = tmgr;
		if(playerService != null){
			playerService.addListener(this);
			playerService.addPlaylistListener(this);
			playerService.addStateListener(this);}
		if (getView() != null)
		{

			if (playerService != null)
			{
				currentTrack = playerService.getCurrentTrack();
				if (currentTrack != null)
				{
					int p = playerService.getPosition();
					playerService.getDuration();
					// onProgress reads the duration again, sets it as the seek bar's max and moves
					// the bar to the current position.
					onProgress(p);
					PlayerState state = playerService.getState();
					applyState(state);

					titleText.setText(currentTrack.getString("title"));
					titleText.setSelected(true);
					artistText.setText(currentTrack.getString("artistname"));

					String imageUrl = currentTrack.getString("packshot");
					if (imageUrl != null)
						imageLoader.displayImage(imageUrl, iconButton);

				}

			}

		}

	}
}
