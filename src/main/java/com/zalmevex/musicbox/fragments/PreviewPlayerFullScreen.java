/*
 * Reads the item from the "item" argument once the activity exists and prepares its prelisten URL
 * asynchronously on a StatefulMediaPlayer drawn onto the surface view. Playback starts when
 * preparation ends. open also posts progressUpdater on the handler, and a phone-state listener is
 * registered for call states. onDestroyView undoes this in order: it removes the updater,
 * unregisters the listener, releases the player and shows the activity's mini player again. In
 * landscape, isSticky restores the portrait layout and returns true.
 */
package com.zalmevex.musicbox.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.zalmevex.musicbox.MusicBox;
import com.zalmevex.musicbox.R;
import com.zalmevex.musicbox.controls.StatefulMediaPlayer;
import com.zalmevex.musicbox.model.HeaderMap;

/**
 * Plays a video track's preview (its "prelisten" stream) on the full-screen player's surface, with
 * play/pause, seek and a full-screen toggle. The mini player comes back when it closes.
 */
public class PreviewPlayerFullScreen extends ParentFragment implements MediaPlayer.OnPreparedListener, MediaPlayer.OnSeekCompleteListener {
	MusicBox activity;
	StatefulMediaPlayer player;
	ImageView playButton;
	ImageView fullscreenButton;
	HeaderMap params;
	final Handler handler = new Handler();
	private final Runnable progressUpdater = new PreviewProgressUpdater(this);
	private PhoneStateListener phoneListener;
	private SeekBar seekBar;
	private TextView timeText;
	private SurfaceView surfaceView;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.activity = (MusicBox) activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.template_maxplayer, container, false);
		// The full player's layout is reused, and these parts of it do not apply to a preview, so
		// they are hidden.
		for (int id : new int[] { R.id.pw_layout, R.id.ply_options, R.id.more, R.id.queue, R.id.player_minmize, R.id.cumingnxt_layout }) {
			view.findViewById(id).setVisibility(View.GONE);
		}
		view.findViewById(R.id.surfaceview_lyt).setVisibility(View.VISIBLE);
		surfaceView = (SurfaceView) view.findViewById(R.id.surface_view);
		playButton = (ImageView) view.findViewById(R.id.v_player_play_button);
		playButton.setOnClickListener(new PreviewPlayButtonListener(this));
		fullscreenButton = (ImageView) view.findViewById(R.id.v_player_sh);
		fullscreenButton.setOnClickListener(new PreviewFullscreenListener(this));
		seekBar = (SeekBar) view.findViewById(R.id.player_seek_bar);
		seekBar.setOnSeekBarChangeListener(new PreviewSeekBarListener(this));
		timeText = (TextView) view.findViewById(R.id.duration_text);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Registered here, after onAttach has set activity, and unregistered in onDestroyView with
		// LISTEN_NONE.
		phoneListener = new PreviewPhoneStateListener(this);
		((TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE)).listen(phoneListener,
				PhoneStateListener.LISTEN_CALL_STATE);
		// Needs getView, which exists by the time onActivityCreated runs.
		open();
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		if (hidden) {
			pausePlayback();
		}
	}

	/**
	 * Shows the item given in the arguments and plays its preview.
	 */
	private void open() {
		params = (HeaderMap) getArguments().getSerializable("item");
		((TextView) getView().findViewById(R.id.title)).setText(params.getString("title"));
		((TextView) getView().findViewById(R.id.artist_name)).setText(params.getString("artistname"));
		// Spaces are removed from the URL before the player receives it.
		playPreview(params.getString("prelisten").replace(" ", ""));
		handler.post(progressUpdater);
	}

	void playPreview(String url) {
		try {
			// The player is created once and reused. reset returns it to idle, so setDataSource
			// can take a new URL.
			if (player == null) {
				player = new StatefulMediaPlayer();
				player.setAudioStreamType(AudioManager.STREAM_MUSIC);
				player.setOnPreparedListener(this);
				player.setOnSeekCompleteListener(this);
			}
			player.reset();
			player.setDataSource(url);
			player.setDisplay(surfaceView.getHolder());
			// Preparation runs in the background and onPrepared starts playback. A failure in any
			// of these calls only shows a toast.
			player.prepareAsync();
		} catch (Exception e) {
			activity.showToast(R.string.player_playback_failed_message);
		}
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		// The bar's range is the duration in milliseconds, the same unit updateProgress receives.
		seekBar.setMax(player.getDuration());
		play();
		playButton.setImageResource(R.drawable.pause_icon);
	}

	/**
	 * A seek, which the bar's touch paused for, resumes the preview as the other players do.
	 */
	@Override
	public void onSeekComplete(MediaPlayer mp) {
		play();
		playButton.setImageResource(R.drawable.pause_icon);
	}

	void play() {
		activity.togglePlayback();
		player.start();
	}

	void pause() {
		player.pause();
	}

	/**
	 * Pauses a playing preview, as for a call.
	 */
	void pausePlayback() {
		// Checks for null because the page can be hidden before a player exists, or after
		// onDestroyView released it.
		if (player != null && player.isPlaying()) {
			pause();
			playButton.setImageResource(R.drawable.player_play_button);
		}
	}

	void updateProgress(int position) {
		seekBar.setProgress(position);
		// Turns milliseconds into mm:ss: 75300 gives 75 seconds, shown as 01:15.
		int seconds = position / 1000;
		timeText.setText(String.format("%02d:%02d", seconds / 60, seconds % 60));
	}

	/**
	 * Leaves full screen: the track details and header come back in portrait.
	 */
	void restoreLayout() {
		getView().findViewById(R.id.track_details).setVisibility(View.VISIBLE);
		activity.setHeaderVisible(true);
		activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		fullscreenButton.setImageResource(R.drawable.fullscreen_show);
	}

	@Override
	public boolean isSticky() {
		// Only in landscape is the portrait layout restored and true returned; in portrait this
		// returns false and changes nothing.
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			restoreLayout();
			return true;
		}
		return false;
	}

	@Override
	public void onDestroyView() {
		// Removed before the player is released below, so the updater is not run against a
		// released player.
		handler.removeCallbacks(progressUpdater);
		((TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE)).listen(phoneListener,
				PhoneStateListener.LISTEN_NONE);
		if (player != null) {
			player.release();
			// Nulled so that pausePlayback and a later playPreview both see that there is no
			// player.
			player = null;
		}
		activity.findViewById(R.id.miniplayer).setVisibility(View.VISIBLE);
		super.onDestroyView();
	}
}
