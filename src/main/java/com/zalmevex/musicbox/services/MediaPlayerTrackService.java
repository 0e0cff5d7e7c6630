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
	protected List playlistListeners;
	protected List stateListeners;

	private boolean downloadMode;
	private boolean shuffleOn;
	private boolean repeatOn;
	private boolean queueOn;

	private Vector originalTracks;
	private final Binder binder2;
	private ArrayList playQueue;
	private HeaderMap currentTrack;

	private int connectionType;
	private NetworkMonitor settings;

	private boolean playlistInSync;
	private Vector queuedTracks;

	private void startPlayback2()
	{
		HeaderMap headermap = getNextTrack();
		if(headermap == null)
			if(playQueue != null && playQueue.size() != 0)
				headermap = (HeaderMap)playQueue.get(0);
			else
				headermap = null;
		if(headermap != null)
		{
			playTrack(headermap, downloadMode);
			listenPhoneState(R.string.pnt);
		}
	}

	private void notifyTrackPrepared()
	{
		List list1 = playlistListeners;
		List list = list1;

		List list2 = list1;
		int i = list2.size();
		int j = 0;
		for(; j < i; j++)
			if(((WeakReference)list.get(j)).get() != null)
			{
				PlaylistListener playlistlistener = (PlaylistListener)((WeakReference)list.get(j)).get();
				HeaderMap headermap = currentTrack;
				playlistlistener.onRenderingStarted();
			}

	}



	private boolean canStreamOnNetwork()
	{
		try
		{
			if(loadConnectionType() == 1)
				if(settings.queryInfo("getConnectionInfo").equalsIgnoreCase("wifi"))
					return true;
				else
				{
					listenPhoneState(R.string.ywfiopmio);
					return false;
				}
			if(loadConnectionType() == 0)
			{
				boolean flag;
				if(settings.queryInfo("getConnectionInfo").equalsIgnoreCase("2g") || settings.queryInfo("getConnectionInfo").equalsIgnoreCase("3g") || settings.queryInfo("getConnectionInfo").equalsIgnoreCase("4g"))
					flag = true;
				else
				{
					listenPhoneState(R.string.ydxiopmio);
					flag = false;
				}
				return flag;
			}
		}
		catch(Exception exception) { }
		return false;
	}

	private int loadConnectionType()
	{
		connectionType = PreferenceStore.getInstance(this).getInt("streamOver");
		return connectionType;
	}

	private static HeaderMap loadTrackFromFile(File file)
	{
		HeaderMap headermap = null;
		try
		{
			FileInputStream fileinputstream = new FileInputStream(file);
			ObjectInputStream objectinputstream = new ObjectInputStream(fileinputstream);
			headermap = (HeaderMap)objectinputstream.readObject();
			objectinputstream.close();
		}
		catch(Exception exception) { }
		return headermap;
	}

	private void prepareAndPlay(HeaderMap headermap, String s, boolean flag)
	{
		boolean flag1 = false;
		try
		{
			stopPlayback();
			if(!flag)
			{
				if(headermap.getString("isMyLibrary").equalsIgnoreCase("yes"))
					flag1 = true;
				else
					flag1 = canStreamOnNetwork();
				if(flag1)
				{
					setDataSource(getApplicationContext(), Uri.parse(s));
				}
			} else
			{
				FileInputStream fileinputstream = new FileInputStream(s);
				setDataSourceFd(fileinputstream.getFD());
				fileinputstream.close();
				flag1 = true;
			}
			if(flag1)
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

	public static boolean isVideoTrack(HeaderMap headermap)
	{
		return headermap.getString("imagetype").equalsIgnoreCase("V");
	}

	private String getSettingValue(String s)
	{
		return PreferenceStore.getInstance(this).getString(s);
	}

	private void listenPhoneState(int i)
	{
		Toast.makeText(this, i, 0).show();
	}

	private int indexOfStateListener(TrackStateListener trackstatelistener)
	{
		int j;
		for(j = stateListeners.size() - 1; j >= 0; j--)
		{
			TrackStateListener trackstatelistener1 = (TrackStateListener)((WeakReference)stateListeners.get(j)).get();
			if(trackstatelistener1 == null)
				stateListeners.remove(j);
			else if(trackstatelistener1 == trackstatelistener)
				return j;
		}

		return -1;
	}

	private int indexOfPlaylistListener(PlaylistListener playlistlistener)
	{
		int j;
		for(j = playlistListeners.size() - 1; j >= 0; j--)
		{
			PlaylistListener playlistlistener1 = (PlaylistListener)((WeakReference)playlistListeners.get(j)).get();
			if(playlistlistener1 == null)
				playlistListeners.remove(j);
			else if(playlistlistener1 == playlistlistener)
				return j;
		}

		return -1;
	}

	private void playTrack(HeaderMap headermap, boolean flag)
	{
		if(headermap != null)
		{
			currentTrack = headermap;
			downloadMode = flag;
			resetResumePosition();
			boolean flag1 = isVideoTrack(headermap);
			String s;
			if(!flag)
				if(flag1)
					s = headermap.getString("prelisten").replace(" ", "");
				else
					s = headermap.getString("prelisten").replace(" ", "");
			else
			{
				s = headermap.getString("downloadurl");
				if(!s.contains("?"))
					s = (new StringBuilder(String.valueOf(s))).append("?X-IMI-USERID=").append(getSettingValue("userid")).append("&X-IMI-AUTHKEY=").append("YOUR_AUTH_KEY").toString();
				else
					s = (new StringBuilder(String.valueOf(s))).append("&X-IMI-USERID=").append(getSettingValue("userid")).append("&X-IMI-AUTHKEY=").append("YOUR_AUTH_KEY").toString();
			}
			if(headermap.getString("isMyLibrary").equalsIgnoreCase("yes"))
			{
				String s1 = (new StringBuilder(String.valueOf(headermap.getString("title")))).append("_").append(headermap.getString("id")).toString();
				File tempFile = new File((new StringBuilder(String.valueOf(AppPaths.directory))).append("temp").toString());
				if(tempFile.exists())
				{
					tempFile.delete();
				}
				s1 = s1.replaceAll("[^a-zA-Z0-9_]+", "");
				File file = new File((new StringBuilder(String.valueOf(AppPaths.directory))).append(s1).toString());
				if(!file.exists())
					file = null;
				if(file != null)
				{
					HeaderMap headermap1 = loadTrackFromFile(file);
					String s2 = ((TelephonyManager)getSystemService("phone")).getDeviceId();
					if(!headermap1.getString("imei").equalsIgnoreCase(s2))
					{
						stopPlayback();
						listenPhoneState(R.string.cptc);
					} else
					if(!headermap1.getString("userid").equalsIgnoreCase(getSettingValue("userid")))
					{
						stopPlayback();
						listenPhoneState(R.string.cptc);
					} else
					{
						byte abyte0[] = (byte[])headermap1.getObject("data");
						try
						{
							FileOutputStream fileoutputstream = new FileOutputStream((new StringBuilder(String.valueOf(AppPaths.directory))).append("temp").toString());
							BufferedOutputStream bufferedoutputstream = new BufferedOutputStream(fileoutputstream);
							bufferedoutputstream.write(abyte0);
							bufferedoutputstream.close();
							fileoutputstream.close();
						}
						catch(Exception exception1) { }
						prepareAndPlay(headermap, (new StringBuilder(String.valueOf(AppPaths.directory))).append("temp").toString(), true);
						List list1 = playlistListeners;
						List list = list1;

						List list2 = list1;
						int j = list2.size();
						for(int l = 0; l < j; l++)
							if(((WeakReference)list.get(l)).get() != null)
							{
								PlaylistListener playlistlistener = (PlaylistListener)((WeakReference)list.get(l)).get();
								Vector vector = originalTracks;
								HeaderMap headermap3 = currentTrack;
								playlistlistener.onTrackChanged(currentTrack);
							}

					}
				} else
				{
					Toast.makeText(this, getString(R.string.fnf), Toast.LENGTH_SHORT).show();

					stopPlayback();
				}
			} else
			{
				prepareAndPlay(headermap, s, false);
				List list3 = playlistListeners;
				List list6 = list3;
				List list8 = list3;
				int j2 = list8.size();
				for(int k2 = 0; k2 < j2; k2++)
					if(((WeakReference)list6.get(k2)).get() != null)
					{
						PlaylistListener playlistlistener2 = (PlaylistListener)((WeakReference)list6.get(k2)).get();
						Vector vector1 = originalTracks;
						HeaderMap headermap5 = currentTrack;
						playlistlistener2.onTrackChanged(currentTrack);
					}

			}
		}
	}

	private void shufflePlaylist(boolean flag)
	{
		if(playQueue != null && playQueue.size() > 1)
		{
			int i = 0;
			if(currentTrack != null)
			{
				i = playQueue.indexOf(currentTrack);
				if(i == -1 || !flag)
					i++;
			}
			ArrayList arraylist = new ArrayList(playQueue.subList(0, i));
			ArrayList arraylist1 = new ArrayList(playQueue.subList(i, playQueue.size()));
			for(int j = 0; j < arraylist1.size(); j++)
			{
				HeaderMap headermap1 = (HeaderMap)arraylist1.get(j);
			}

			Collections.shuffle(arraylist1);
			for(int k = 0; k < arraylist1.size(); k++)
			{
				HeaderMap headermap2 = (HeaderMap)arraylist1.get(k);
			}

			playQueue.clear();
			playQueue.addAll(arraylist);
			playQueue.addAll(arraylist1);
			if(flag)
			{
				playTrack((HeaderMap)playQueue.get(i), downloadMode);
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

	public MediaPlayerTrackService()
	{
		playlistListeners = new ArrayList();
		stateListeners = new ArrayList();
		downloadMode = false;
		shuffleOn = false;
		repeatOn = false;
		queueOn = false;
		originalTracks = new Vector();
		binder2 = new LocalBinder(this);
		playQueue = new ArrayList();
		connectionType = -1;
		settings = null;
		playlistInSync = true;
		queuedTracks = null;
	}
	public final void addTrackAndPlay(HeaderMap headermap, boolean flag)
	{
		if(!playlistInSync)
		{
			playQueue.clear();
			playQueue.addAll(originalTracks);
			playlistInSync = true;
			if(queueOn)
				setQueueOn(false);
		}
		boolean flag1 = false;
		int i = 0;
		do
		{
			if(i >= originalTracks.size())
				break;
			if(((HeaderMap)originalTracks.get(i)).getString("id").equalsIgnoreCase(headermap.getString("id")))
			{
				flag1 = true;
				break;
			}
			i++;
		} while(true);
		if(!flag1)
		{
			playQueue.add(headermap);
			originalTracks.add(headermap);
		}
		List list = playlistListeners;
		List list1 = list;
		List list2 = list;
		int j = list2.size();
		for(int k = 0; k < j; k++)
			if(((WeakReference)list1.get(k)).get() != null)
			{
				PlaylistListener playlistlistener = (PlaylistListener)((WeakReference)list1.get(k)).get();
				HeaderMap headermap1 = currentTrack;
				Vector vector = originalTracks;
			}

		playTrack(headermap, flag);
	}

	public final void addStateListener(TrackStateListener trackstatelistener)
	{
		if(indexOfStateListener(trackstatelistener) == -1)
			stateListeners.add(new WeakReference(trackstatelistener));
	}

	public final void addPlaylistListener(PlaylistListener playlistlistener)
	{
		if(indexOfPlaylistListener(playlistlistener) == -1)
			playlistListeners.add(new WeakReference(playlistlistener));
	}

	public final void setQueuedTracks(Vector vector)
	{
		queuedTracks = vector;
	}

	public final void setPlaylist(Vector vector, boolean flag)
	{
		if(vector != null)
		{
			if(queueOn)
				setQueueOn(false);
			playlistInSync = false;
			playQueue.clear();
			playQueue.addAll(vector);
			if(playQueue.size() > 0)
			{
				currentTrack = null;
				if(shuffleOn)
					shufflePlaylist(false);
				List list = playlistListeners;
				List list1 = list;
				List list2 = list;
				int i = list2.size();
				for(int j = 0; j < i; j++)
					if(((WeakReference)list1.get(j)).get() != null)
					{
						PlaylistListener playlistlistener = (PlaylistListener)((WeakReference)list1.get(j)).get();
						Vector vector1 = originalTracks;
					}

				playTrack((HeaderMap)playQueue.get(0), flag);
			}
		}
	}

	public final void setRepeatOn(boolean flag)
	{
		repeatOn = flag;
		List list = stateListeners;
		List list1 = list;
		List list2 = list;
		int i = list2.size();
		for(int j = 0; j < i; j++)
			if(((WeakReference)list1.get(j)).get() != null)
				((TrackStateListener)((WeakReference)list1.get(j)).get()).onRepeatChanged(repeatOn);

	}

	public final void removeStateListener(TrackStateListener trackstatelistener)
	{
		int i = indexOfStateListener(trackstatelistener);
		if(i != -1)
			stateListeners.remove(i);
	}

	public final void removePlaylistListener(PlaylistListener playlistlistener)
	{
		int i = indexOfPlaylistListener(playlistlistener);
		if(i != -1)
			playlistListeners.remove(i);
	}

	public final void setQueueOn(boolean flag)
	{
		queueOn = flag;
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
		List list = stateListeners;
		List list1 = list;
		List list2 = list;
		int i = list2.size();
		for(int j = 0; j < i; j++)
			if(((WeakReference)list1.get(j)).get() != null)
				((TrackStateListener)((WeakReference)list1.get(j)).get()).onQueueChanged(queueOn);

	}

	public final boolean addTrackToPlaylist(HeaderMap headermap, boolean flag)
	{
		if(!playlistInSync)
		{
			playQueue.clear();
			playQueue.addAll(originalTracks);
			playlistInSync = true;
			if(queueOn)
				setQueueOn(false);
		}
		String s = "";
		for(int i = 0; i < originalTracks.size(); i++)
		{
			HeaderMap headermap1 = (HeaderMap)originalTracks.get(i);
			s = (new StringBuilder(String.valueOf(s))).append("#").append(headermap1.getString("id")).toString();
		}

		// ids are delimited by '#' on both sides so that one id never matches part of another
		if(!(s + "#").contains("#" + headermap.getString("id") + "#"))
		{
			downloadMode = flag;
			playQueue.add(headermap);
			originalTracks.add(headermap);
			List list = playlistListeners;
			List list1 = list;
			List list2 = list;
			int j = list2.size();
			for(int k = 0; k < j; k++)
				if(((WeakReference)list1.get(k)).get() != null)
				{
					PlaylistListener playlistlistener = (PlaylistListener)((WeakReference)list1.get(k)).get();
					Vector vector = originalTracks;
					playlistlistener.onQueueUpdated(originalTracks);
				}

			isReady();
			if(!isPlaying() && !isIdle())
				startPlayback2();
			return true;
		} else
		{
			return false;
		}
	}

	public final boolean replaceTracks(Vector vector, boolean flag)
	{
		if(!playlistInSync)
		{
			playQueue.clear();
			playQueue.addAll(originalTracks);
			playlistInSync = true;
			if(queueOn)
				setQueueOn(false);
		}
		for(int i = 0; i < vector.size(); i++)
		{
			HeaderMap headermap1 = (HeaderMap)vector.get(i);
			String s = headermap1.getString("id");
			int l = 0;
			do
			{
				if(l >= originalTracks.size())
					break;
				if(((HeaderMap)originalTracks.get(l)).getString("id").equalsIgnoreCase(s))
				{
					originalTracks.remove(l);
					break;
				}
				l++;
			} while(true);
			int j = 0;
			do
			{
				if(j >= playQueue.size())
					break;
				if(((HeaderMap)playQueue.get(j)).getString("id").equalsIgnoreCase(s))
				{
					playQueue.remove(j);
					break;
				}
				j++;
			} while(true);
		}

		downloadMode = flag;
		playQueue.addAll(vector);
		originalTracks.addAll(vector);
		if(playQueue.size() > 0 && shuffleOn)
			shufflePlaylist(false);
		List list = playlistListeners;
		List list1 = list;
		List list2 = list;
		int k2 = list2.size();
		for(int k = 0; k < k2; k++)
			if(((WeakReference)list1.get(k)).get() != null)
			{
				PlaylistListener playlistlistener = (PlaylistListener)((WeakReference)list1.get(k)).get();
				Vector vector1 = originalTracks;
				playlistlistener.onQueueUpdated(originalTracks);
			}

		return true;
	}

	public final void setShuffleOn(boolean flag)
	{
		shuffleOn = flag;
		if(shuffleOn)
			shufflePlaylist(true);
		else
		if(playlistInSync && originalTracks != null)
		{
			playQueue.clear();
			playQueue.addAll(originalTracks);
		}
		List list = stateListeners;
		List list1 = list;
		List list2 = list;
		int i = list2.size();
		for(int j = 0; j < i; j++)
			if(((WeakReference)list1.get(j)).get() != null)
				((TrackStateListener)((WeakReference)list1.get(j)).get()).onShuffleChanged(shuffleOn);

	}

	@Override
	public IBinder onBind(Intent intent)
	{
		return binder2;
	}

	@Override
	public void onCompletion(MediaPlayer mediaplayer)
	{
		super.onCompletion(mediaplayer);
		List list = playlistListeners;
		List list1 = list;
		List list2 = list;
		int i = list2.size();
		for(int j = 0; j < i; j++)
			if(((WeakReference)list1.get(j)).get() != null)
			{
				PlaylistListener playlistlistener = (PlaylistListener)((WeakReference)list1.get(j)).get();
				Vector vector = originalTracks;
				HeaderMap headermap = currentTrack;
				playlistlistener.onTrackEnded(currentTrack);
			}

		HeaderMap headermap1 = getNextTrack();
		if(headermap1 != null)
			playTrack(headermap1, downloadMode);
		else
		{
			List list3 = playlistListeners;
			List list4 = list3;
			List list5 = list3;
			int i1 = list5.size();
			for(int k = 0; k < i1; k++)
				if(((WeakReference)list4.get(k)).get() != null)
					if(originalTracks != null)
					{
						PlaylistListener playlistlistener1 = (PlaylistListener)((WeakReference)list4.get(k)).get();
						Vector vector1 = originalTracks;
						playlistlistener1.onPlaylistEnded();
					} else
					{
						PlaylistListener playlistlistener2 = (PlaylistListener)((WeakReference)list4.get(k)).get();
						HeaderMap headermap2 = currentTrack;
						playlistlistener2.onPlaylistEnded();
					}

		}
	}

	@Override
	public void onCreate()
	{
		super.onCreate();
		settings = new NetworkMonitor();
		settings.init(this);
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		playQueue.clear();
		originalTracks = null;
		currentTrack = null;
	}

	@Override
	public boolean onInfo(MediaPlayer mediaplayer, int i, int j)
	{
		switch(i)
		{
		case 3: // '\003'
			notifyTrackPrepared();
			break;
		}
		return false;
	}

	@Override
	public void onVideoSizeChanged(MediaPlayer mediaplayer, int i, int j)
	{
		super.onVideoSizeChanged(mediaplayer, i, j);
		if(i != 0 && j != 0)
			notifyTrackPrepared();
	}
	public final Vector stopForegroundNotification()
	{
		return queuedTracks;
	}

	public final void pauseIfPlaying()
	{
		if(currentTrack != null)
			playTrack(currentTrack, downloadMode);
	}

	public final void skipToNext()
	{
		HeaderMap headermap = getNextTrack();
		if(headermap != null)
			playTrack(headermap, downloadMode);
	}

	public final void skipToPrevious()
	{
		HeaderMap headermap = getPreviousTrack();
		if(headermap != null)
		{
			playTrack(headermap, downloadMode);
			listenPhoneState(R.string.ppt);
		}
	}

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

	public final HeaderMap getNextTrack()
	{
		if(playQueue != null)
		{
			int i = playQueue.indexOf(currentTrack);
			if(i == -1)
				return null;
			if(i < playQueue.size() - 1)
			{
				HeaderMap headermap = (HeaderMap)playQueue.get(i + 1);
				return headermap;
			} else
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

	public final ArrayList getPlayQueue()
	{
		return playQueue;
	}
}
