/*
 * Shows tracks that can each play a short preview inline. Each HeaderMap becomes a row with title,
 * artist and duration/size, or, with timestamps on, a "time ago" label taken from "dntime", plus
 * action buttons routed to the MusicBox activity. Tapping a cover asks the activity, through
 * showPreview, whether to open a preview; if it opens, that row becomes playingPosition and the
 * adapter's StatefulMediaPlayer streams its "prelisten" URL. Player states come back through
 * onStateChanged, which updates the shared button and spinner and notifies the ItemActionListener.
 * The constructor registers a call-state listener, and release() removes it.
 */
package com.zalmevex.musicbox.adapter;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zalmevex.musicbox.MusicBox;
import com.zalmevex.musicbox.R;
import com.zalmevex.musicbox.animation.ExpandCollapseAnimation;
import com.zalmevex.musicbox.controls.PlayerState;
import com.zalmevex.musicbox.controls.StateListener;
import com.zalmevex.musicbox.controls.StatefulMediaPlayer;
import com.zalmevex.musicbox.imageloader.ImageLoader;
import com.zalmevex.musicbox.model.HeaderMap;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Vector;

public class TrackPreviewAdapter extends BaseAdapter implements MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnCompletionListener,
				MediaPlayer.OnErrorListener, MediaPlayer.OnInfoListener, MediaPlayer.OnPreparedListener, MediaPlayer.OnSeekCompleteListener, MediaPlayer.OnVideoSizeChangedListener, View.OnClickListener, StateListener
{
	private LayoutInflater inflater = null;
	Vector items = new Vector();
	private String filter = "";
	Context context = null;
	private View taskView = null;
	/**
	 * Point into whichever bound row shows the playing track; getView and the cover and
	 * preview-button clicks reassign them.
	 */
	private ImageView previewButton = null;
	private boolean selectable = false;
	private boolean visible = true;
	private boolean active = true;
	private ProgressBar progressBar = null;
	/**
	 * -1 means no row shows the preview player. Otherwise it holds the row index that getView
	 * stored in the record's "position" entry.
	 */
	private int playingPosition = -1;
	/**
	 * State codes set in onStateChanged: 0 playing, 1 paused, 2 stopped, 3 preparing; -1 until the
	 * first change. getView uses them to restore the icon and spinner when the playing row is
	 * bound again.
	 */
	private int playbackState = -1;
	private boolean showTimestamp = false;
	
	/**
	 * Held weakly so that the adapter does not keep the listener alive. onStateChanged reads it
	 * through get(), so setListener must be called before any preview starts.
	 */
	protected WeakReference listener = null;
	private TelephonyManager telephonyManager = null;
	/**
	 * Registered for call-state changes in the constructor and unregistered in release().
	 */
	PhoneStateListener phoneListener = new PreviewCallStateListener(this);
	public ImageLoader imageLoader;
	private StatefulMediaPlayer player;
	
	/**
	 * Registers this adapter for every player callback and for call-state changes. release() must
	 * be called to free the player and remove the phone listener.
	 */
	public TrackPreviewAdapter(Context c)
	{
		inflater = (LayoutInflater)c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		imageLoader=new ImageLoader(c);
		imageLoader.setPlaceholder(R.drawable.track);
		context = c;
		
		player = new StatefulMediaPlayer();
		player.setStateListener(this);
		
		player.setOnCompletionListener(this);
		player.setOnPreparedListener(this);
		player.setOnErrorListener(this);
		player.setOnSeekCompleteListener(this);
		player.setOnBufferingUpdateListener(this);
		player.setOnInfoListener(this);
		player.setOnVideoSizeChangedListener(this);
		player.setScreenOnWhilePlaying(true);
		player.setAudioStreamType(AudioManager.STREAM_MUSIC);
		listenPhoneState(PhoneStateListener.LISTEN_CALL_STATE);
	}
	
	/**
	 * Looks up the telephony service only on first use and reuses it afterwards. LISTEN_NONE
	 * removes the listener. If the service is unavailable, nothing is registered.
	 */
	private void listenPhoneState(int what)
	{
		if (telephonyManager == null)
			telephonyManager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
		
		if (telephonyManager != null)
			telephonyManager.listen(phoneListener, what);
	}
	
	/**
	 * Stops current playback first so that the player is reset and can take a new data source.
	 * prepareAsync returns at once, and onPrepared starts playback later. Any setup exception
	 * leads to another stopPlayback, which leaves the player reset.
	 */
	private void startPreview(String url)
	{
		try
		{
			stopPlayback();
			
			// The data source uses the application context rather than the activity.
			Context cx = context.getApplicationContext();
			Uri uri = Uri.parse(url);
			
			player.setDataSource(cx, uri);
			player.prepareAsync();
		}
		catch (IllegalArgumentException ex)
		{
			stopPlayback();
		}
		catch (IllegalStateException ex)
		{
			stopPlayback();
		}
		catch (IOException ex)
		{
			stopPlayback();
		}
	}
	
	/**
	 * Reads local time in the default zone. parse(String) need not consume the whole string, so
	 * text after the seconds, such as a zone offset, is ignored. Text that does not match yields
	 * null.
	 */
	private static Date parseDate(String s)
	{
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.ENGLISH);
		
		Date date = null;
		try
		{
			date = sdf.parse(s);
		}
		catch (ParseException ex)
		{
			// unparseable dates yield null
		}
		
		return date;
	}
	
	/**
	 * Does nothing until a progress bar has been bound by getView or a cover click.
	 */
	private void setProgressVisible(boolean vis)
	{
		if (progressBar != null)
			progressBar.setVisibility(vis == true ? View.VISIBLE : View.GONE);
	}
	
	/**
	 * Affects only images displayed after this call.
	 */
	public final void showVideoPlaceholder()
	{
		imageLoader.setPlaceholder(R.drawable.video);
	}
	
	public final void setListener(ItemActionListener listener)
	{
		this.listener = new WeakReference(listener);
	}
	
	/**
	 * Maps player states to playbackState and the UI. Preparing shows the spinner and calls
	 * onOpen; Playing shows the pause icon and calls onOpen again; Paused only changes the icon;
	 * Stopped hides the spinner and calls onClose. Any other state leaves everything unchanged.
	 */
	@Override
	public final void onStateChanged(PlayerState state)
	{
		switch (state)
		{
			case Preparing:
				playbackState = 3;
				setProgressVisible(true);
				
				ItemActionListener e = (ItemActionListener)listener.get();
				e.onOpen();
				break;
				
			case Playing:
				playbackState = 0;
				previewButton.setImageResource(R.drawable.pause_icon);
				
				((ItemActionListener)listener.get()).onOpen();
				break;
				
			case Paused:
				playbackState = 1;
				previewButton.setImageResource(R.drawable.player_play_button);
				break;
				
			case Stopped:
				playbackState = 2;
				previewButton.setImageResource(R.drawable.player_play_button);
				setProgressVisible(false);
				
				((ItemActionListener)listener.get()).onClose();
				break;
		}
	}
	
	public void setFilter(String filter)
	{
		this.filter = filter;
	}
	
	public void setItems(Vector items)
	{
		this.items = items;
	}
	
	public void setSelectable(boolean b)
	{
		selectable = b;
	}
	
	public Vector getItems()
	{
		return items;
	}
	
	public void setVisible(boolean v)
	{
		visible = v;
	}
	
	public void clear()
	{
		items.clear();
	}
	
	/**
	 * Stops playback before the player is released, because stopPlayback needs a live player.
	 * Unregistering uses the cached telephonyManager, which is nulled only afterwards. After this
	 * call, stopIfPlaying does nothing and most other methods throw.
	 */
	public void release()
	{
		items.clear();
		imageLoader.clear();
		items = null;
		imageLoader = null;
		
		stopPlayback();
		player.release();
		player = null;
		listenPhoneState(PhoneStateListener.LISTEN_NONE);
		telephonyManager = null;
	}
	
	public String getFilter()
	{
		return filter;
	}
	
	public boolean isSelectable()
	{
		return selectable;
	}
	
	public boolean isVisible()
	{
		return visible;
	}
	
	@Override
	public int getCount()
	{
		return items.size();
	}
	
	@Override
	public Object getItem(int position)
	{
		return position;
	}
	
	@Override
	public long getItemId(int position)
	{
		return position + 1;
	}
	
	@Override
	public View getView(int position, View view, ViewGroup parent)
	{
		HeaderMap hm = (HeaderMap)items.get(position);
		// Stores the index in the shared record so that the cover click can recover
		// playingPosition from it. The value is refreshed each time the row is bound.
		hm.setString("position", String.valueOf(position));
		
		if (view == null)
			view = inflater.inflate(R.layout.template_track_item, null);
		
		String title = hm.getString("title");
		TextView tv = (TextView)view.findViewById(R.id.temp_title);
		tv.setText(title);
		
		String name = hm.getString("artistname");
		// An empty artist shrinks the name line to zero height.
		if (name.length() == 0)
		{
			((TextView)view.findViewById(R.id.temp_name)).setHeight(0);
		}
		else
		{
			((TextView)view.findViewById(R.id.temp_name)).setText(name);
		}
		
		String duration = hm.getString("displayduration");
		String filesize = hm.getString("size");
		if (filesize.length() == 0)
		{
			filesize = hm.getString("filesize");
		}
		TextView trackInfo = ((TextView)view.findViewById(R.id.temp_ts));
		trackInfo.setText(context.getString(R.string.time) + " " + duration + " | " + context.getString(R.string.size) + " " + filesize);

		// replace the track info with the time elapsed since "dntime"
		if (showTimestamp)
		{
			// The current time is formatted with an offset and then parsed back without it. This
			// leaves the current local time truncated to whole seconds, matching how "dntime" is
			// read.
			Calendar c = Calendar.getInstance();
			c.setTimeInMillis(System.currentTimeMillis());
			
			Date d = new Date();
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.ENGLISH);
			String date = sdf.format(d);
			
			Date now = parseDate(date);
			Date downloaded = parseDate(hm.getString("dntime"));

			String text = "";
			if (now != null && downloaded != null)
			{
				// Only the largest non-zero unit is shown. For example, a diff of 90061000 ms
				// gives 1 day, 1 hour, 1 minute and 1 second, and the text is "1" followed by the
				// days-ago string. A diff under one second or a negative diff leaves the text
				// empty.
				long diff = now.getTime() - downloaded.getTime();
				
				long diffSeconds = diff / 1000 % 60;
				long diffMinutes = diff / (60 * 1000) % 60;
				long diffHours = diff / (60 * 60 * 1000) % 24;
				long diffDays = diff / (24 * 60 * 60 * 1000);
				
				if (diffDays > 0)
				{
					text = diffDays + " " + context.getString(R.string.dyago);
				}
				else if (diffHours > 0)
				{
					text = diffHours + " " + context.getString(R.string.hrago);
				}
				else if (diffMinutes > 0)
				{
					text = diffMinutes + " " + context.getString(R.string.minago);
				}
				else if (diffSeconds > 0)
				{
					text = diffSeconds + " " + context.getString(R.string.secsago);
				}
			}
			
			// If either date fails to parse, this blanks the info line instead of keeping the size
			// text.
			trackInfo.setText(text);
		}
		
		View pladd = view.findViewById(R.id.track_play);
		pladd.setOnClickListener((MusicBox)context);
		pladd.setTag(hm);
		
		View viqueue = view.findViewById(R.id.track_queue);
		viqueue.setOnClickListener((MusicBox)context);
		viqueue.setTag(hm);
		
		View viadd = view.findViewById(R.id.track_add);
		viadd.setOnClickListener((MusicBox)context);
		viadd.setTag(hm);
		
		View vidown = view.findViewById(R.id.track_download);
		vidown.setOnClickListener((MusicBox)context);
		vidown.setTag(hm);
		
		View vishare = view.findViewById(R.id.track_share);
		vishare.setOnClickListener((MusicBox)context);
		vishare.setTag(hm);
		
		// Both sections are hidden on every bind, and the preview section is shown again only on
		// the playing row, so a recycled view never shows another row's player.
		view.findViewById(R.id.task_view).setVisibility(View.GONE);
		view.findViewById(R.id.pre_player_lyt).setVisibility(View.GONE);
		
		if (position == playingPosition)
		{
			view.findViewById(R.id.pre_player_lyt).setVisibility(View.VISIBLE);
			ImageView preplayer = (ImageView)view.findViewById(R.id.pre_player);
			// progressBar and previewButton follow whichever view currently shows the playing
			// row, so state changes update the visible one; its button keeps the URL to restart.
			progressBar = (ProgressBar)view.findViewById(R.id.pre_player_loading);
			previewButton = preplayer;
			// The preview button keeps the "prelisten" URL with spaces removed, which a click in
			// the Stopped state uses to start again.
			preplayer.setTag(hm.getString("prelisten").replace(" ", ""));
			// Icons follow playbackState: 0 shows the pause icon, 2 or 3 the play icon, and 3 also
			// shows the spinner.
			if (playbackState == 0)
				preplayer.setImageResource(R.drawable.pause_icon);
			if (playbackState == 2 || playbackState == 3)
				preplayer.setImageResource(R.drawable.player_play_button);
			if (playbackState == 3)
				progressBar.setVisibility(View.VISIBLE);
		}
	
		// Set on every row; the button can only be tapped on the playing row, where its section is
		// visible.
		view.findViewById(R.id.pre_player).setOnClickListener(this);
		
		ImageView iv = (ImageView)view.findViewById(R.id.temp_icon);
		iv.setOnClickListener(this);
		
		String packshot = hm.getString("packshot");
		imageLoader.display(packshot, iv);
		view.setOnClickListener(this);
		view.setTag(hm);
		// The cover's tag is the row view itself, so the cover click can reach the row's preview
		// section and, through the row's tag, the HeaderMap.
		iv.setTag(view);
		
		return view;
	}

	public boolean isActive()
	{
		return active;
	}
	
	public void deactivate()
	{
		active = false;
	}
	
	/**
	 * Does nothing if the player already reports stopped. A preparing player is reset without
	 * stop(); any other player is stopped and then reset. After release() this throws, because
	 * player is null.
	 */
	public final void stopPlayback()
	{
		if (!player.isStopped())
		{	
			if (player.isPreparing()) 
			{				
				player.reset();
				player.reset();
			}
			else 
			{				
				player.stop();
				player.reset();
				player.reset();				
			}			
		}
		
	}
	
	/**
	 * Checks for the null player left by release(); otherwise the same as stopPlayback.
	 */
	public final void stopIfPlaying()
	{
		if (player != null)
			stopPlayback();
	}
	
	public final void enableTimestamp()
	{
		showTimestamp = true;
	}
	
	@Override
	public void onBufferingUpdate(MediaPlayer mp, int percent)
	{
	}
	
	/**
	 * Picks the action by view id: a row click toggles the task view, a cover click opens or
	 * closes the preview, and the preview button controls playback.
	 */
	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.template_track:
				// collapse the previously expanded task view
				if (taskView != null && taskView.isShown())
				{
					ExpandCollapseAnimation anim = new ExpandCollapseAnimation(taskView);
					taskView.setAnimation(anim);
					taskView.setVisibility(View.GONE);
					taskView = null;
				}
				
				View tv = v.findViewById(R.id.task_view);
				MusicBoxAnimationHandler taskHandler = new MusicBoxAnimationHandler(this, tv, v);
				taskHandler.sendEmptyMessage(0);
				taskView = tv;
				break;

			// The cover's tag must be the row view set in getView.
			case R.id.temp_icon:
			{
				View holder = (View)v.getTag();
				View preview = holder.findViewById(R.id.pre_player_lyt);
				HeaderMap hm = (HeaderMap)holder.getTag();
				
				// A true result is treated as a closed preview: no row shows the player and
				// nothing starts.
				boolean closed = ((MusicBox)context).showPreview(hm);
				if (closed == true)
				{
					playingPosition = -1;
					notifyDataSetChanged();
					break;
				}
				
				// Parses the index that getView stored, so the record must have been bound at
				// least once.
				playingPosition = Integer.parseInt(hm.getString("position"));
				String url = hm.getString("prelisten").replace(" ", "");
				
				preview.setVisibility(View.VISIBLE);
				previewButton = (ImageView)preview.findViewById(R.id.pre_player);
				
				previewButton.setTag(url);
				progressBar = (ProgressBar)preview.findViewById(R.id.pre_player_loading);
				
				startPreview(url);
				// Rebinds the rows so that only playingPosition shows the player section, and
				// getView points previewButton and progressBar at the visible row.
				notifyDataSetChanged();
				break;
			}
			
			case R.id.pre_player:
				previewButton = (ImageView)v;
				// There is no case for Preparing, so taps while a preview is buffering do nothing.
				switch (player.getState())
				{
					case Playing:
						player.pause();
						previewButton.setImageResource(R.drawable.player_play_button);
						break;
					
					case Paused:
						player.start();
						previewButton.setImageResource(R.drawable.pause_icon);
						break;
					
					case Stopped:
						// Prefixing "" turns the Object tag into a String; a null tag would become
						// "null".
						startPreview("" + v.getTag());
						break;
				}
				break;
		}
	}
	
	/**
	 * A finished preview goes through stopPlayback, which resets the player for the next data
	 * source.
	 */
	@Override
	public void onCompletion(MediaPlayer mp)
	{
		stopPlayback();
	}
	
	@Override
	public boolean onError(MediaPlayer mp, int what, int extra)
	{
		// Reset puts the player back in a state where it can take a new data source.
		player.reset();
		player.reset();
		
		setProgressVisible(false);
		
		// Returning false also makes MediaPlayer call onCompletion, which runs stopPlayback.
		return false; // true means we handled it
	}
	
	@Override
	public boolean onInfo(MediaPlayer mp, int where, int extra)
	{
		return false;
	}
	
	@Override
	public void onPrepared(MediaPlayer mp)
	{
		// The spinner is hidden before playback starts.
		setProgressVisible(false);
		player.start();
	}
	
	@Override
	public void onSeekComplete(MediaPlayer mp)
	{
		// Playback resumes after every completed seek, even if the player was paused before the
		// seek.
		player.start();
	}
	
	@Override
	public void onVideoSizeChanged(MediaPlayer mp, int width, int height)
	{
	}
}
