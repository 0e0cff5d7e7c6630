/*
 * Runs one StatefulMediaPlayer inside a bindable service and passes its callbacks on to
 * PlaybackCallback listeners held by weak reference. Clients bind, set a data source and call
 * prepare. onPrepared then notifies listeners, starts playback, schedules position polling and,
 * when a resume position is set, the resume runnable. The service also listens for call state,
 * registers a receiver for the music command action and requests audio focus, and onDestroy undoes
 * all three. After enableForeground, startPlayback shows a foreground notification and
 * pausePlayback or stopPlayback removes it.
 */
package com.zalmevex.musicbox.services;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.SurfaceHolder;

import com.zalmevex.musicbox.MusicBox;
import com.zalmevex.musicbox.R;
import com.zalmevex.musicbox.controls.PlayerState;
import com.zalmevex.musicbox.controls.StateListener;
import com.zalmevex.musicbox.controls.StatefulMediaPlayer;

import java.io.FileDescriptor;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class MediaPlayerService extends Service implements
		MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnCompletionListener,
		MediaPlayer.OnErrorListener, MediaPlayer.OnInfoListener,
		MediaPlayer.OnPreparedListener, MediaPlayer.OnSeekCompleteListener,
		MediaPlayer.OnVideoSizeChangedListener, StateListener {

	private AudioManager.OnAudioFocusChangeListener audioFocusListener;
	private final Binder binder = new ServiceBinder(this);
	/**
	 * Holds WeakReference wrappers around PlaybackCallback objects so a registered listener can
	 * still be collected; cleared entries are skipped when notifying and pruned by
	 * indexOfListener.
	 */
	protected List listeners = new ArrayList();
	/**
	 * Both handlers bind to the looper of the thread that constructs the service; positionHandler
	 * runs positionUpdater, resumeHandler runs resumeRunnable, and stopPlayback cancels both.
	 */
	Handler positionHandler = new Handler();
	Handler resumeHandler = new Handler();
	/**
	 * When above zero, onPrepared schedules resumeRunnable; resetResumePosition sets it back to 0.
	 */
	long resumePosition = 0;

	/**
	 * These action strings are static and non-final, so the constructor's overwrite below SDK 16
	 * applies to the whole class; onCreate registers the receiver for whatever commandAction holds
	 * at that point.
	 */
	static String commandAction = "com.sec.android.app.music.musicservicecommand";
	private static String pauseAction = "com.sec.android.app.music.musicservicecommand.pause";
	private static String playAction = "com.sec.android.app.music.musicservicecommand.play";

	StatefulMediaPlayer player;

	private boolean foregroundEnabled = false;
	private boolean isForeground = false;
	private String title;
	private SurfaceHolder surfaceHolder;

	private TelephonyManager telephonyManager = null;

	private void listenPhoneState(int states) {

		// Looks up the telephony service once and reuses it; passing LISTEN_NONE later stops
		// delivery to phoneStateListener.
		if (telephonyManager == null)
			telephonyManager = (TelephonyManager) this
					.getSystemService(Context.TELEPHONY_SERVICE);
		if (telephonyManager != null) {
			telephonyManager.listen(phoneStateListener, states);
		}
	}

	PhoneStateListener phoneStateListener;

	/**
	 * The runnables, phone listener and receiver each take the service itself, so they are built
	 * here, before onCreate registers any of them.
	 */
	public MediaPlayerService() {
		positionUpdater = new PositionPoller(this);
		resumeRunnable = new CompletionWatcher(this);
		phoneStateListener = new PhoneStateHandler(this);
		commandReceiver = new CommandReceiver(this);
		if (android.os.Build.VERSION.SDK_INT < 16) {
			commandAction = "com.android.music.musicservicecommand";
			pauseAction = "com.android.music.musicservicecommand.pause";
			playAction = "com.android.music.musicservicecommand.play";
		}
	}

	private int indexOfListener(PlaybackCallback callback) {
		// Walks backwards so removing a cleared reference does not shift the indices still to
		// visit. Example: searching [cleared, A] for B checks A, then drops the cleared entry and
		// returns -1.
		for (int i = listeners.size() - 1; i >= 0; i--) {
			PlaybackCallback tmp = (PlaybackCallback) ((WeakReference) listeners
					.get(i)).get();
			if (tmp == null) {
				listeners.remove(i);
			} else if (tmp == callback) {
				return i;
			}
		}
		return -1;
	}

	private void stopForegroundNotification() {
		// Guarded by isForeground, so pausing or stopping without an active notification makes no
		// stopForeground call.
		if (isForeground) {
			stopForeground(true);
			isForeground = false;
		}
	}

	private void pauseIfPlaying() {
		AudioManager manager = (AudioManager) getSystemService(AUDIO_SERVICE);
		// Broadcasts the pause action with a "command" extra of "pause" only when the audio
		// manager reports music active.
		if (manager.isMusicActive()) {
			Intent pause = new Intent(pauseAction);
			pause.putExtra("command", "pause");
			sendBroadcast(pause);
		}
	}

	public final void startPlayback() {
		// The notification text joins the amp string and the title. Tapping it reopens MusicBox
		// with SINGLE_TOP, so an instance already on top is reused. Every call uses notification
		// id 1.
		if (foregroundEnabled) {
			Context context = getApplicationContext();
			String message = String.format(getString(R.string.amp) + " %s", title);
			Notification notification = new Notification(
					android.R.drawable.ic_media_play, message,
					System.currentTimeMillis());
			Intent intent = new Intent(this, MusicBox.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
					intent, 0);
			notification.setLatestEventInfo(context, getString(R.string.amp),
					title, contentIntent);
			startForeground(1, notification);
			isForeground = true;
		}
		// The pause broadcast is sent after start, so the active-music check runs with this player
		// already started.
		player.start();
		pauseIfPlaying();
	}

	public final void seekTo(int position) {
		player.seekTo(position);
	}

	public final void setDataSource(Context context, Uri uri)
			throws IOException {
		player.setDataSource(context, uri);
	}

	public final void setDisplay(SurfaceHolder holder) {
		surfaceHolder = holder;
		player.setDisplay(surfaceHolder);
	}

	/**
	 * Relays each state change from StatefulMediaPlayer to every live listener; cleared references
	 * are skipped here but not removed.
	 */
	public final void onStateChanged(PlayerState state) {
		for (Iterator iterator = listeners.iterator(); iterator.hasNext();) {
			WeakReference reference = (WeakReference) iterator.next();
			if (reference.get() != null)
				((PlaybackCallback) reference.get()).onStateChanged(state);
		}

	}

	public final void addListener(PlaybackCallback callback) {
		// A callback already present is not added a second time.
		if (indexOfListener(callback) == -1)
			listeners.add(new WeakReference(callback));
	}

	public final void setDataSourceFd(FileDescriptor fd) throws IOException {
		player.setDataSource(fd);
	}

	public final void setTitle(String title) {
		this.title = title;
	}

	public final void pausePlayback() {
		stopForegroundNotification();
		player.pause();
	}

	public final void removeListener(PlaybackCallback callback) {
		int index = indexOfListener(callback);
		if (index != -1)
			listeners.remove(index);
	}

	public final void stopPlayback() {
		stopForegroundNotification();
		// Pending position polling and resume callbacks are cancelled first so neither runs
		// against a player being reset.
		resumeHandler.removeCallbacks(resumeRunnable);
		positionHandler.removeCallbacks(positionUpdater);
		if (!player.isStopped()) {
			// While preparing, stop is skipped and the player is only reset; otherwise it is
			// stopped and then reset. A player already stopped is left untouched.
			if (player.isPreparing()) {
				player.reset();
				player.reset();
			} else {
				player.stop();
				player.reset();
				player.reset();
			}
		}
	}

	public final void prepare() {
		// Returns at once; playback begins when onPrepared runs.
		player.prepareAsync();
	}

	public final int getPosition() {
		return player.getCurrentPosition();
	}

	public final int getDuration() {
		return player.getDuration();
	}

	public final SurfaceHolder getSurfaceHolder() {
		return surfaceHolder;
	}

	public final int getVideoWidth() {
		return player.getVideoWidth();
	}

	public final int getVideoHeight() {
		return player.getVideoHeight();
	}

	public final void resetResumePosition() {
		resumePosition = 0L;
	}

	public final PlayerState getState() {
		// Returns Stopped when the player is null, as it is after onDestroy.
		return player == null ? PlayerState.Stopped : player.getState();
	}

	public final boolean isIdle() {
		// True while the player is preparing.
		return player.isPreparing();
	}

	public final boolean isPlaying() {
		return player.isPlaying();
	}

	public final boolean isReady() {
		// True while the player is paused.
		return player.isPaused();
	}

	public final void enableForeground() {
		foregroundEnabled = true;
	}

	private Runnable positionUpdater;
	private Runnable resumeRunnable;
	BroadcastReceiver commandReceiver;

	boolean pausedByCall = false;

	public IBinder onBind(Intent intent) {
		// Clients reach the service through this ServiceBinder.
		return binder;
	}

	public void onBufferingUpdate(MediaPlayer mp, int chunks) {
		for (Iterator iterator = listeners.iterator(); iterator.hasNext();) {
			WeakReference reference = (WeakReference) iterator.next();
			if (reference.get() != null)
				((PlaybackCallback) reference.get())
						.onBufferingUpdate(chunks);
		}

	}

	public void onCompletion(MediaPlayer mp) {
		// Stops and resets the player before telling listeners playback completed.
		stopPlayback();
		for (Iterator iterator = listeners.iterator(); iterator.hasNext();) {
			WeakReference reference = (WeakReference) iterator.next();
			if (reference.get() != null)
				((PlaybackCallback) reference.get()).onPlaybackCompleted();
		}

	}

	public void onCreate() {
		super.onCreate();
		player = new StatefulMediaPlayer();
		player.setStateListener(this);
		player.setOnCompletionListener(this);
		player.setOnPreparedListener(this);
		player.setOnErrorListener(this);
		player.setOnSeekCompleteListener(this);
		player.setOnBufferingUpdateListener(this);
		player.setOnInfoListener(this);
		player.setOnVideoSizeChangedListener(this);
		// Every player listener the class implements is attached above, and the stream type is set
		// to music before any data source is given.
		player.setScreenOnWhilePlaying(true);
		player.setAudioStreamType(AudioManager.STREAM_MUSIC);
		// Call-state listening, the command receiver and the audio focus request are set up here
		// and reversed in onDestroy.
		listenPhoneState(PhoneStateListener.LISTEN_CALL_STATE);
		IntentFilter intentfilter = new IntentFilter();
		intentfilter.addAction(commandAction);
		registerReceiver(commandReceiver, intentfilter);
		if (audioFocusListener == null) {
			audioFocusListener = new AudioFocusHandler(this);
		}
		AudioManager manager = (AudioManager) getSystemService(AUDIO_SERVICE);
		manager.requestAudioFocus(audioFocusListener,
				AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
	}

	public void onDestroy() {
		super.onDestroy();
		// stopPlayback runs before release because it still uses the player; the player is then
		// nulled, a case getState handles.
		stopPlayback();
		player.release();
		player = null;
		listenPhoneState(PhoneStateListener.LISTEN_NONE);
		// unregisterReceiver throws IllegalArgumentException for a receiver that is not
		// registered; any exception here is ignored.
		try {
			unregisterReceiver(commandReceiver);
		} catch (Exception exception) {
		}
		AudioManager manager = (AudioManager) getSystemService(AUDIO_SERVICE);
		manager.abandonAudioFocus(audioFocusListener);
		audioFocusListener = null;
	}

	public boolean onError(MediaPlayer mp, int what, int extra) {
		// Returning true marks the error as handled, so MediaPlayer does not follow it with
		// onCompletion; listeners get onPlaybackStopped instead.
		player.reset();
		player.reset();
		for (Iterator iterator = listeners.iterator(); iterator.hasNext();) {
			WeakReference reference = (WeakReference) iterator.next();
			if (reference.get() != null)
				((PlaybackCallback) reference.get()).onPlaybackStopped();
		}

		return true;
	}

	public boolean onInfo(MediaPlayer mp, int what, int extra) {
		// False leaves info events unhandled.
		return false;
	}

	public void onPrepared(MediaPlayer mp) {
		// Listeners hear onPlaybackStarted before the player starts; position polling is then
		// posted with no delay, and resume only when resumePosition is above zero.
		for (Iterator iterator = listeners.iterator(); iterator.hasNext();) {
			WeakReference reference = (WeakReference) iterator.next();
			if (reference.get() != null)
				((PlaybackCallback) reference.get()).onPlaybackStarted();
		}

		startPlayback();
		positionHandler.postDelayed(positionUpdater, 0L);
		if (resumePosition > 0L)
			resumeHandler.postDelayed(resumeRunnable, 0L);
		pauseIfPlaying();
	}

	public void onSeekComplete(MediaPlayer mp) {
		// Every completed seek restarts playback, even if the player was paused before it.
		startPlayback();
	}

	public int onStartCommand(Intent intent, int flags, int startId) {
		// START_STICKY asks the system to recreate the service if it is killed; the start intent
		// itself is not read.
		return START_STICKY;
	}

	public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
	}

}
