/*
 * Keeps an ordered queue of track maps on top of the base player service and plays through it,
 * with shuffle, repeat and queue modes. originalTracks holds tracks in the order they were added,
 * while playQueue is the list that navigation walks. playlistInSync records whether playQueue
 * still mirrors originalTracks; the add and replace methods, and turning queue mode off, rebuild
 * it when it does not. playTrack is the one path into prepareAndPlay: it picks a URL or extracts a
 * stored library file, then notifies PlaylistListeners, and onCompletion advances through
 * getNextTrack. Listeners are held through weak references and pruned during lookups.
 */
package com.zalmevex.musicbox.services;

import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Binder;
import android.os.IBinder;
import android.telephony.TelephonyManager;
import android.widget.Toast;

import com.zalmevex.musicbox.R;
import com.zalmevex.musicbox.model.AppPaths;
import com.zalmevex.musicbox.model.HeaderMap;
import com.zalmevex.musicbox.model.NetworkMonitor;
import com.zalmevex.musicbox.model.PreferenceStore;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Vector;

public class MediaPlayerTrackService extends MediaPlayerService
{
	/**
	 * Both lists hold WeakReference entries, and every notification loop skips the cleared ones.
	 */
	protected List playlistListeners;
	protected List stateListeners;

	private boolean downloadMode;
	private boolean shuffleOn;
	private boolean repeatOn;
	private boolean queueOn;

	/**
	 * Added order, used to rebuild playQueue; it becomes null in onDestroy.
	 */
	private Vector originalTracks;
	private final Binder trackBinder;
	/**
	 * Located by indexOf(currentTrack) for next and previous; it may be shuffled or extended with
	 * queuedTracks.
	 */
	private ArrayList playQueue;
	private HeaderMap currentTrack;

	private int connectionType;
	private NetworkMonitor networkMonitor;

	/**
	 * Set false by setPlaylist or when queued tracks are appended, marking playQueue as diverged
	 * from originalTracks.
	 */
	private boolean playlistInSync;
	/**
	 * The caller's Vector is stored as is; getNextTrack appends it at the end of the queue in
	 * queue mode, and setQueueOn(false) clears it.
	 */
	private Vector queuedTracks;

	/**
	 * Plays the track after the current one, or wraps to the first queue entry when there is none,
	 * keeping the current downloadMode, then shows a short toast.
	 */
	private void playNextOrFirst()
	{
		HeaderMap track = getNextTrack();
		if(track == null)
			if(playQueue != null && playQueue.size() != 0)
				track = (HeaderMap)playQueue.get(0);
		if(track != null)
		{
			playTrack(track, downloadMode);
			showToast(R.string.pnt);
		}
	}

	/**
	 * Tells each live playlist listener that video output has started; onInfo and
	 * onVideoSizeChanged call it.
	 */
	private void notifyTrackPrepared()
	{
		int i = playlistListeners.size();
		int j = 0;
		for(; j < i; j++)
			if(((WeakReference)playlistListeners.get(j)).get() != null)
				((PlaylistListener)((WeakReference)playlistListeners.get(j)).get()).onRenderingStarted();

	}



	/**
	 * Uses the streamOver preference: 1 allows wifi only and 0 allows 2g, 3g or 4g, and a refusal
	 * in either mode shows a toast. Any other preference value, or an exception from the monitor,
	 * gives false with no toast.
	 */
	private boolean canStreamOnNetwork()
	{
		try
		{
			if(loadConnectionType() == 1)
				if(networkMonitor.queryInfo("getConnectionInfo").equalsIgnoreCase("wifi"))
					return true;
				else
				{
					showToast(R.string.ywfiopmio);
					return false;
				}
			if(loadConnectionType() == 0)
			{
				boolean flag;
				if(networkMonitor.queryInfo("getConnectionInfo").equalsIgnoreCase("2g") || networkMonitor.queryInfo("getConnectionInfo").equalsIgnoreCase("3g") || networkMonitor.queryInfo("getConnectionInfo").equalsIgnoreCase("4g"))
					flag = true;
				else
				{
					showToast(R.string.ydxiopmio);
					flag = false;
				}
				return flag;
			}
		}
		catch(Exception exception) { }
		return false;
	}

	/**
	 * Re-reads the preference on every call, caching it in connectionType.
	 */
	private int loadConnectionType()
	{
		connectionType = PreferenceStore.getInstance(this).getInt("streamOver");
		return connectionType;
	}

	/**
	 * Reads one serialized HeaderMap; any failure, including an object of another type, returns
	 * null.
	 */
	private static HeaderMap loadTrackFromFile(File file)
	{
		HeaderMap track = null;
		try
		{
			FileInputStream fileinputstream = new FileInputStream(file);
			ObjectInputStream objectinputstream = new ObjectInputStream(fileinputstream);
			track = (HeaderMap)objectinputstream.readObject();
			objectinputstream.close();
		}
		catch(Exception exception) { }
		return track;
	}

	/**
	 * Stops current playback, then sets the source and prepares. A stored file is opened through
	 * its file descriptor, while a URL is used only for library tracks or when canStreamOnNetwork
	 * allows it. Argument, state and IO errors stop playback instead of propagating.
	 */
	private void prepareAndPlay(HeaderMap track, String path, boolean fromFile)
	{
		boolean ready = false;
		try
		{
			stopPlayback();
			if(!fromFile)
			{
				if(track.getString("isMyLibrary").equalsIgnoreCase("yes"))
					ready = true;
				else
					ready = canStreamOnNetwork();
				if(ready)
				{
					setDataSource(getApplicationContext(), Uri.parse(path));
				}
			} else
			{
				FileInputStream fileinputstream = new FileInputStream(path);
				setDataSourceFd(fileinputstream.getFD());
				fileinputstream.close();
				ready = true;
			}
			if(ready)
			{
				if(currentTrack != null)
					setTitle(currentTrack.getString("title"));
				prepare();
			}
		}
		catch(IllegalArgumentException illegalargumentexception)
		{
			stopPlayback();
		}
		catch(IllegalStateException illegalstateexception)
		{
			illegalstateexception.printStackTrace();
			stopPlayback();
		}
		catch(IOException ioexception)
		{
			stopPlayback();
		}
	}

	public static boolean isVideoTrack(HeaderMap track)
	{
		return track.getString("imagetype").equalsIgnoreCase("V");
	}

	private String getSettingValue(String key)
	{
		return PreferenceStore.getInstance(this).getString(key);
	}

	private void showToast(int message)
	{
		Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Scans backwards so collected entries can be removed without skipping elements; it returns
	 * the index of the same instance, or -1.
	 */
	private int indexOfStateListener(TrackStateListener stateListener)
	{
		int j;
		for(j = stateListeners.size() - 1; j >= 0; j--)
		{
			TrackStateListener listener = (TrackStateListener)((WeakReference)stateListeners.get(j)).get();
			if(listener == null)
				stateListeners.remove(j);
			else if(listener == stateListener)
				return j;
		}

		return -1;
	}

	/**
	 * Same backward scan and pruning as indexOfStateListener, for playlist listeners.
	 */
	private int indexOfPlaylistListener(PlaylistListener playlistListener)
	{
		int j;
		for(j = playlistListeners.size() - 1; j >= 0; j--)
		{
			PlaylistListener listener = (PlaylistListener)((WeakReference)playlistListeners.get(j)).get();
			if(listener == null)
				playlistListeners.remove(j);
			else if(listener == playlistListener)
				return j;
		}

		return -1;
	}

	/**
	 * Makes track current, resets the resume position and starts it. Library tracks (isMyLibrary
	 * yes) come from a serialized file named from title and id, must match this device's id and
	 * the stored userid, and have their data bytes written to a temp file that is played. Other
	 * tracks stream from the prelisten URL, or from downloadurl plus user parameters when
	 * useDownloadUrl is set. Listeners get onTrackChanged only after prepareAndPlay has run.
	 */
	private void playTrack(HeaderMap track, boolean useDownloadUrl)
	{
		if(track != null)
		{
			currentTrack = track;
			downloadMode = useDownloadUrl;
			resetResumePosition();
			String url;
			if(!useDownloadUrl)
				url = track.getString("prelisten").replace(" ", "");
			else
			{
				url = track.getString("downloadurl");
				// Parameters start with ? or & depending on whether the URL already has a query.
				if(!url.contains("?"))
					url = url + "?X-IMI-USERID=" + getSettingValue("userid") + "&X-IMI-AUTHKEY=YOUR_AUTH_KEY";
				else
					url = url + "&X-IMI-USERID=" + getSettingValue("userid") + "&X-IMI-AUTHKEY=YOUR_AUTH_KEY";
			}
			if(track.getString("isMyLibrary").equalsIgnoreCase("yes"))
			{
				String fileName = track.getString("title") + "_" + track.getString("id");
				File tempFile = new File(AppPaths.directory + "temp");
				// The temp file from an earlier library track is deleted before this track is
				// checked.
				if(tempFile.exists())
				{
					tempFile.delete();
				}
				// Strips everything but letters, digits and underscore: title "My Song!" with id
				// 42 becomes MySong_42.
				fileName = fileName.replaceAll("[^a-zA-Z0-9_]+", "");
				File file = new File(AppPaths.directory + fileName);
				if(!file.exists())
					file = null;
				if(file != null)
				{
					HeaderMap headermap1 = loadTrackFromFile(file);
					String s2 = ((TelephonyManager)getSystemService("phone")).getDeviceId();
					// A stored device id or userid that differs from this device or the saved
					// userid stops playback with a toast.
					if(!headermap1.getString("imei").equalsIgnoreCase(s2))
					{
						stopPlayback();
						showToast(R.string.cptc);
					} else
					if(!headermap1.getString("userid").equalsIgnoreCase(getSettingValue("userid")))
					{
						stopPlayback();
						showToast(R.string.cptc);
					} else
					{
						byte abyte0[] = (byte[])headermap1.getObject("data");
						try
						{
							FileOutputStream fileoutputstream = new FileOutputStream(AppPaths.directory + "temp");
							BufferedOutputStream bufferedoutputstream = new BufferedOutputStream(fileoutputstream);
							bufferedoutputstream.write(abyte0);
							bufferedoutputstream.close();
							fileoutputstream.close();
						}
						catch(Exception exception) { }
						// Played as a file source, so no network check applies.
						prepareAndPlay(track, AppPaths.directory + "temp", true);
						int count = playlistListeners.size();
						for(int i = 0; i < count; i++)
							if(((WeakReference)playlistListeners.get(i)).get() != null)
								((PlaylistListener)((WeakReference)playlistListeners.get(i)).get()).onTrackChanged(currentTrack);

					}
				} else
				{
					Toast.makeText(this, getString(R.string.fnf), Toast.LENGTH_SHORT).show();

					stopPlayback();
				}
			} else
			{
				prepareAndPlay(track, url, false);
				int count = playlistListeners.size();
				for(int i = 0; i < count; i++)
					if(((WeakReference)playlistListeners.get(i)).get() != null)
						((PlaylistListener)((WeakReference)playlistListeners.get(i)).get()).onTrackChanged(currentTrack);

			}
		}
	}

	/**
	 * Shuffles only the part of playQueue from start on, keeping earlier tracks in place. With
	 * playNow the current track joins the shuffle and whatever lands at its index plays; otherwise
	 * shuffling begins after it. For queue A B C D with current B, playNow shuffles B C D from
	 * index 1, otherwise only C D from index 2. A current track missing from the queue gives start
	 * 0, so the whole queue is shuffled.
	 */
	private void shufflePlaylist(boolean playNow)
	{
		if(playQueue != null && playQueue.size() > 1)
		{
			int start = 0;
			if(currentTrack != null)
			{
				start = playQueue.indexOf(currentTrack);
				if(start == -1 || !playNow)
					start++;
			}
			ArrayList played = new ArrayList(playQueue.subList(0, start));
			ArrayList upcoming = new ArrayList(playQueue.subList(start, playQueue.size()));
			Collections.shuffle(upcoming);
			playQueue.clear();
			playQueue.addAll(played);
			playQueue.addAll(upcoming);
			if(playNow)
			{
				playTrack((HeaderMap)playQueue.get(start), downloadMode);
			}
		}
	}

	public final boolean isRepeatOn()
	{
		return repeatOn;
	}

	public final boolean isQueueOn()
	{
		return queueOn;
	}

	public final boolean isShuffleOn()
	{
		return shuffleOn;
	}

	public final boolean isPlaylistInSync()
	{
		return playlistInSync;
	}

	/**
	 * networkMonitor stays null until onCreate creates it.
	 */
	public MediaPlayerTrackService()
	{
		playlistListeners = new ArrayList();
		stateListeners = new ArrayList();
		downloadMode = false;
		shuffleOn = false;
		repeatOn = false;
		queueOn = false;
		originalTracks = new Vector();
		trackBinder = new LocalBinder(this);
		playQueue = new ArrayList();
		connectionType = -1;
		networkMonitor = null;
		playlistInSync = true;
		queuedTracks = null;
	}
	/**
	 * Restores a diverged playQueue from originalTracks and turns queue mode off. It appends track
	 * to both lists unless an entry with the same id, ignoring case, exists, then plays the given
	 * track object.
	 */
	public final void addTrackAndPlay(HeaderMap track, boolean useDownloadUrl)
	{
		if(!playlistInSync)
		{
			playQueue.clear();
			playQueue.addAll(originalTracks);
			playlistInSync = true;
			if(queueOn)
				setQueueOn(false);
		}
		boolean found = false;
		for(int i = 0; i < originalTracks.size(); i++)
			if(((HeaderMap)originalTracks.get(i)).getString("id").equalsIgnoreCase(track.getString("id")))
			{
				found = true;
				break;
			}
		if(!found)
		{
			playQueue.add(track);
			originalTracks.add(track);
		}
		playTrack(track, useDownloadUrl);
	}

	/**
	 * Registering the same instance twice is a no-op; the lookup also prunes collected entries.
	 */
	public final void addStateListener(TrackStateListener stateListener)
	{
		if(indexOfStateListener(stateListener) == -1)
			stateListeners.add(new WeakReference(stateListener));
	}

	public final void addPlaylistListener(PlaylistListener playlistListener)
	{
		if(indexOfPlaylistListener(playlistListener) == -1)
			playlistListeners.add(new WeakReference(playlistListener));
	}

	public final void setQueuedTracks(Vector tracks)
	{
		queuedTracks = tracks;
	}

	/**
	 * Replaces playQueue with tracks as a temporary list, leaving originalTracks untouched and out
	 * of sync, so the next add or replace restores it. Clearing currentTrack makes shuffle start
	 * at index 0, mixing the whole list before its first entry plays. An empty Vector clears the
	 * queue without playing.
	 */
	public final void setPlaylist(Vector tracks, boolean useDownloadUrl)
	{
		if(tracks != null)
		{
			if(queueOn)
				setQueueOn(false);
			playlistInSync = false;
			playQueue.clear();
			playQueue.addAll(tracks);
			if(playQueue.size() > 0)
			{
				currentTrack = null;
				if(shuffleOn)
					shufflePlaylist(false);
				playTrack((HeaderMap)playQueue.get(0), useDownloadUrl);
			}
		}
	}

	public final void setRepeatOn(boolean on)
	{
		repeatOn = on;
		int i = stateListeners.size();
		for(int j = 0; j < i; j++)
			if(((WeakReference)stateListeners.get(j)).get() != null)
				((TrackStateListener)((WeakReference)stateListeners.get(j)).get()).onRepeatChanged(repeatOn);

	}

	public final void removeStateListener(TrackStateListener stateListener)
	{
		int i = indexOfStateListener(stateListener);
		if(i != -1)
			stateListeners.remove(i);
	}

	public final void removePlaylistListener(PlaylistListener playlistListener)
	{
		int i = indexOfPlaylistListener(playlistListener);
		if(i != -1)
			playlistListeners.remove(i);
	}

	/**
	 * Switching off empties the stored queued Vector and restores a diverged playQueue. State
	 * listeners hear the new value in either direction.
	 */
	public final void setQueueOn(boolean on)
	{
		queueOn = on;
		if(!queueOn)
		{
			if(queuedTracks != null)
				queuedTracks.clear();
			queuedTracks = null;
			if(!playlistInSync)
			{
				playQueue.clear();
				playQueue.addAll(originalTracks);
				playlistInSync = true;
			}
		}
		int i = stateListeners.size();
		for(int j = 0; j < i; j++)
			if(((WeakReference)stateListeners.get(j)).get() != null)
				((TrackStateListener)((WeakReference)stateListeners.get(j)).get()).onQueueChanged(queueOn);

	}

	/**
	 * Appends track to both lists unless its id is already there, as an exact, case-sensitive
	 * match. It then sends onQueueUpdated and, if the player is neither playing nor idle, starts
	 * the next or first track. Returns whether the track was added.
	 */
	public final boolean addTrackToPlaylist(HeaderMap track, boolean useDownloadUrl)
	{
		if(!playlistInSync)
		{
			playQueue.clear();
			playQueue.addAll(originalTracks);
			playlistInSync = true;
			if(queueOn)
				setQueueOn(false);
		}
		// With ids 7 and 12 this builds #7#12, and searching #7#12# for #1# finds nothing, so id 1
		// is added.
		String ids = "";
		for(int i = 0; i < originalTracks.size(); i++)
		{
			HeaderMap queued = (HeaderMap)originalTracks.get(i);
			ids = ids + "#" + queued.getString("id");
		}

		// ids are delimited by '#' on both sides so that one id never matches part of another
		if(!(ids + "#").contains("#" + track.getString("id") + "#"))
		{
			downloadMode = useDownloadUrl;
			playQueue.add(track);
			originalTracks.add(track);
			int j = playlistListeners.size();
			for(int k = 0; k < j; k++)
				if(((WeakReference)playlistListeners.get(k)).get() != null)
					((PlaylistListener)((WeakReference)playlistListeners.get(k)).get()).onQueueUpdated(originalTracks);

			isReady();
			if(!isPlaying() && !isIdle())
				playNextOrFirst();
			return true;
		} else
		{
			return false;
		}
	}

	/**
	 * For each incoming track it removes from both lists the first entry with the same id,
	 * ignoring case, then appends all incoming tracks, so updated tracks move to the end. With
	 * shuffle on, only tracks after the current one are reshuffled. Always returns true.
	 */
	public final boolean replaceTracks(Vector tracks, boolean useDownloadUrl)
	{
		if(!playlistInSync)
		{
			playQueue.clear();
			playQueue.addAll(originalTracks);
			playlistInSync = true;
			if(queueOn)
				setQueueOn(false);
		}
		for(int i = 0; i < tracks.size(); i++)
		{
			HeaderMap track = (HeaderMap)tracks.get(i);
			String id = track.getString("id");
			for(int l = 0; l < originalTracks.size(); l++)
				if(((HeaderMap)originalTracks.get(l)).getString("id").equalsIgnoreCase(id))
				{
					originalTracks.remove(l);
					break;
				}
			for(int j = 0; j < playQueue.size(); j++)
				if(((HeaderMap)playQueue.get(j)).getString("id").equalsIgnoreCase(id))
				{
					playQueue.remove(j);
					break;
				}
		}

		downloadMode = useDownloadUrl;
		playQueue.addAll(tracks);
		originalTracks.addAll(tracks);
		if(playQueue.size() > 0 && shuffleOn)
			shufflePlaylist(false);
		int count = playlistListeners.size();
		for(int k = 0; k < count; k++)
			if(((WeakReference)playlistListeners.get(k)).get() != null)
				((PlaylistListener)((WeakReference)playlistListeners.get(k)).get()).onQueueUpdated(originalTracks);

		return true;
	}

	/**
	 * On reshuffles from the current track and, when the queue has more than one track, plays
	 * whatever lands there. Off restores the added order only when the queue is in sync, so a list
	 * from setPlaylist stays shuffled.
	 */
	public final void setShuffleOn(boolean on)
	{
		shuffleOn = on;
		if(shuffleOn)
			shufflePlaylist(true);
		else
		if(playlistInSync && originalTracks != null)
		{
			playQueue.clear();
			playQueue.addAll(originalTracks);
		}
		int i = stateListeners.size();
		for(int j = 0; j < i; j++)
			if(((WeakReference)stateListeners.get(j)).get() != null)
				((TrackStateListener)((WeakReference)stateListeners.get(j)).get()).onShuffleChanged(shuffleOn);

	}

	@Override
	public IBinder onBind(Intent intent)
	{
		return trackBinder;
	}

	/**
	 * After the base class handles completion, listeners get onTrackEnded, then getNextTrack's
	 * result plays; if there is none, onPlaylistEnded is sent.
	 */
	@Override
	public void onCompletion(MediaPlayer mediaplayer)
	{
		super.onCompletion(mediaplayer);
		int i = playlistListeners.size();
		for(int j = 0; j < i; j++)
			if(((WeakReference)playlistListeners.get(j)).get() != null)
				((PlaylistListener)((WeakReference)playlistListeners.get(j)).get()).onTrackEnded(currentTrack);

		HeaderMap next = getNextTrack();
		if(next != null)
			playTrack(next, downloadMode);
		else
		{
			int count = playlistListeners.size();
			for(int k = 0; k < count; k++)
				if(((WeakReference)playlistListeners.get(k)).get() != null)
					((PlaylistListener)((WeakReference)playlistListeners.get(k)).get()).onPlaylistEnded();

		}
	}

	@Override
	public void onCreate()
	{
		super.onCreate();
		networkMonitor = new NetworkMonitor();
		networkMonitor.init(this);
	}

	/**
	 * originalTracks becomes null here, so methods that read it must not run after destruction.
	 */
	@Override
	public void onDestroy()
	{
		super.onDestroy();
		playQueue.clear();
		originalTracks = null;
		currentTrack = null;
	}

	/**
	 * Returns false, so the info event counts as unhandled.
	 */
	@Override
	public boolean onInfo(MediaPlayer mediaplayer, int what, int extra)
	{
		switch(what)
		{
		case MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START:
			notifyTrackPrepared();
			break;
		}
		return false;
	}

	/**
	 * A nonzero size is treated like rendering start.
	 */
	@Override
	public void onVideoSizeChanged(MediaPlayer mediaplayer, int width, int height)
	{
		super.onVideoSizeChanged(mediaplayer, width, height);
		if(width != 0 && height != 0)
			notifyTrackPrepared();
	}
	public final Vector getQueuedTracks()
	{
		return queuedTracks;
	}

	public final void replayCurrentTrack()
	{
		if(currentTrack != null)
			playTrack(currentTrack, downloadMode);
	}

	public final void skipToNext()
	{
		HeaderMap track = getNextTrack();
		if(track != null)
			playTrack(track, downloadMode);
	}

	public final void skipToPrevious()
	{
		HeaderMap track = getPreviousTrack();
		if(track != null)
		{
			playTrack(track, downloadMode);
			showToast(R.string.ppt);
		}
	}

	/**
	 * Null at the first position or when currentTrack is absent; it never wraps, even with repeat
	 * on.
	 */
	public final HeaderMap getPreviousTrack()
	{
		if(playQueue != null)
		{
			int i = playQueue.indexOf(currentTrack);
			if(i != -1 && i > 0)
				return (HeaderMap)playQueue.get(i - 1);
		}
		return null;
	}

	/**
	 * Returns the following entry. At the last one it wraps to the first with repeat on, or, in
	 * queue mode with queued tracks, appends them, marks the queue out of sync and returns the
	 * first appended one. For example, a queue of 3 at index 2 with 2 queued tracks grows to 5 and
	 * returns index 3.
	 */
	public final HeaderMap getNextTrack()
	{
		if(playQueue != null)
		{
			int i = playQueue.indexOf(currentTrack);
			if(i == -1)
				return null;
			if(i < playQueue.size() - 1)
			return (HeaderMap)playQueue.get(i + 1); else
			if(repeatOn)
				return (HeaderMap)playQueue.get(0);
			else
			if(queueOn && queuedTracks != null && queuedTracks.size() > 0)
			{
				playlistInSync = false;
				playQueue.addAll(queuedTracks);
				return (HeaderMap)playQueue.get(i + 1);
			}
		}
		return null;
	}

	/**
	 * Never wraps or appends: it returns 0 both for the last track and when the current track is
	 * absent.
	 */
	public final int getNextTrackIndex()
	{
		if(playQueue != null)
		{
			int i = playQueue.indexOf(currentTrack);
			if(i != -1 && i < playQueue.size() - 1)
				return i + 1;
		}
		return 0;
	}

	public final HeaderMap getCurrentTrack()
	{
		return currentTrack;
	}

	public final Vector getOriginalTracks()
	{
		return originalTracks;
	}

	/**
	 * Returns the live list, so a caller's changes alter navigation.
	 */
	public final ArrayList getPlayQueue()
	{
		return playQueue;
	}
}
