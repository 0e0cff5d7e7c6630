package com.zalmevex.musicbox.adapter;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnBufferingUpdateListener;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnErrorListener;
import android.media.MediaPlayer.OnInfoListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.media.MediaPlayer.OnSeekCompleteListener;
import android.media.MediaPlayer.OnVideoSizeChangedListener;
import android.net.Uri;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zalmevex.musicbox.MusicBox;
import com.zalmevex.musicbox.R;
import com.zalmevex.musicbox.controls.PlayerState;
import com.zalmevex.musicbox.controls.StateListener;
import com.zalmevex.musicbox.controls.StatefulMediaPlayer;
import com.zalmevex.musicbox.imageloader.ImageLoader;
import com.zalmevex.musicbox.model.HeaderMap;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.Vector;

/**
 * The list adapter which provides all data to users in the list. This allows
 * each list item view to be interactive by listening for user actions and
 * providing updates.
 */
public final class MediaItemAdapter extends BaseAdapter implements
	OnClickListener, OnCompletionListener, OnPreparedListener,
	OnBufferingUpdateListener, OnInfoListener, OnVideoSizeChangedListener,
	OnErrorListener, OnSeekCompleteListener, StateListener {

    /**
     * The layout inflater for creating UI controls.
     */
    private LayoutInflater inflater = null;

    /**
     * The list items displayed to the user.
     */
    Vector items = new Vector();

    /**
     * The base size of each list item image.
     */
    private int itemHeight = 0;

    /**
     * The placeholder image icon for video items.
     */
    private int placeholderVideo = R.drawable.video;

    /**
     * The placeholder image icon for album items.
     */
    private int placeholderAlbum = R.drawable.album;

    /**
     * The placeholder image icon for track items.
     */
    private int placeholderTrack = R.drawable.track;

    /**
     * Context reference.
     */
    private Context context = null;

    /**
     * Reference for current player state (playing/paused/)
     */
    private int playerState = -1;

    /**
     * The icon view that represents the player playback state.
     */
    private ImageView playIconView = null;

    /**
     * The progress bar view that represents the loading state of the media
     * player.
     */
    private ProgressBar loadingBar = null;

    /**
     * The current active item's position that is undergoing playback loading.
     */
    private int playingPosition = -1;

    /**
     * Weak reference to the callback that receives playback updates.
     */
    protected WeakReference callbackRef = null;

    /**
     * The image loader that displays the images of the list items.
     */
    public ImageLoader imageLoader;

    /**
     * The media player used for playing item previews.
     */
    private StatefulMediaPlayer player;

    /* Creates a telephony manager object from the context */
    private TelephonyManager telephonyManager = null;

    /* Creates a listener class to handle events from the phone */
    PhoneStateListener phoneListener = new CallStateListener(this);

    /**
     * Instantiates a new media list adapter with context and view resources
     * 
     * @param context
     *            the context
     * @param width
     *            the size of the item useful for setting item width and height
     */
    public MediaItemAdapter(Context context, int width) {

	// Initialize the image inflater and loader
	inflater = (LayoutInflater) context
		.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	imageLoader = new ImageLoader(context);
	// The transparent placeholder shows while images load. The per-type placeholder drawables are
	// set as the image background in getView.
	imageLoader.setPlaceholder(R.drawable.trans);

	// Set item height for height requirements
	itemHeight = width / 3;

	// Read the context
	this.context = context;

	// Initialize media player and listeners
	player = new StatefulMediaPlayer();
	// The adapter handles every player callback. State changes drive the play icon, the loading
	// bar and the PlaybackCallback.
	player.setStateListener(this);
	player.setOnCompletionListener(this);
	player.setOnPreparedListener(this);
	player.setOnErrorListener(this);
	player.setOnSeekCompleteListener(this);
	player.setOnBufferingUpdateListener(this);
	player.setOnInfoListener(this);
	player.setOnVideoSizeChangedListener(this);
	player.setScreenOnWhilePlaying(true);
	// MediaPlayer takes the stream type only before it is prepared, so it is set here, once.
	player.setAudioStreamType(AudioManager.STREAM_MUSIC);

	// Register for the phone events
	if (telephonyManager == null)
	    telephonyManager = (TelephonyManager) this.context
		    .getSystemService(Context.TELEPHONY_SERVICE);
	// getSystemService may return null. When it does not, call-state changes reset the player
	// through CallStateListener.
	if (telephonyManager != null)
	    telephonyManager.listen(phoneListener,
		    PhoneStateListener.LISTEN_CALL_STATE);

    }

    /**
     * Runs the required set of preparation logic for the stateful media player
     * in order to perform playback operations. Each preparation step needs to
     * be performed in order to avoid invalid player state exceptions.
     * 
     * @param path
     *            the stream url path to be played on the media player.
     */
    private final void preparePlayback(String path) {
	// setDataSource is only allowed on an idle player, so the player is reset first. Any failure
	// resets it again, leaving it stopped with the error swallowed.
	try {
	    // Resetting, Initializing, Preparing
	    resetPlayer();
	    Context applicationContext = context.getApplicationContext();
	    Uri uri = Uri.parse(path);
	    player.setDataSource(applicationContext, uri);
	    // This returns at once; onPrepared starts playback when loading is done.
	    player.prepareAsync();
	} catch (IllegalArgumentException e) {
	    resetPlayer();
	} catch (IllegalStateException e) {
	    resetPlayer();
	} catch (IOException e) {
	    resetPlayer();
	}

    }

    /**
     * Updates loading bar visibility depending on the specified visibility
     * state.
     * 
     * @param visible
     *            the <code>true</code> if the loading bar needs to be shown,
     *            <code>false</code> otherwise
     */
    private final void setLoading(boolean visible) {
	// This stays null until a row showing the preview player is bound or clicked.
	if (loadingBar != null)
	    loadingBar.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Removes all items currently held by the adapter.
     */
    public final void clearItems() {
	items.clear();
    }

    /**
     * Sets a callback to receive playback updates from the player.
     * 
     * @param callback
     *            the new callback
     */
    public final void setCallback(PlaybackCallback callback) {
	// Only a weak reference is kept, so the caller must hold the callback itself. onStateChanged
	// uses it without a null check, so set it before any playback starts.
	callbackRef = new WeakReference(callback);
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.zalmevex.musicbox.controls.StateListener#onStateChanged(com.
     * com.zalmevex.musicbox.controls.PlayerState)
     */
    @Override
    public final void onStateChanged(PlayerState state) {
	// playerState codes are 3 preparing, 0 playing, 1 paused and 2 stopped. getView reads them to
	// restore the icon on a rebound row. playIconView must already be set by a click before
	// playing, paused or stopped arrive.
	switch (state) {
	case Preparing:
	    playerState = 3;
	    setLoading(true);
	    ((PlaybackCallback) callbackRef.get()).onPlaybackStarted();
	    break;
	case Playing:
	    playerState = 0;
	    playIconView.setImageResource(R.drawable.pause_icon);
	    ((PlaybackCallback) callbackRef.get()).onPlaybackStarted();
	    break;
	case Paused:
	    playerState = 1;
	    playIconView.setImageResource(R.drawable.player_play_button);
	    break;
	case Stopped:
	    playerState = 2;
	    playIconView.setImageResource(R.drawable.player_play_button);
	    setLoading(false);
	    ((PlaybackCallback) callbackRef.get()).onPlaybackStopped();
	    break;
	default:
	    break;
	}
    }

    /**
     * Replaces the list items used by this adapter.
     * 
     * @param items
     *            the list of items to be used in this list.
     */
    public final void setItems(Vector items) {
	this.items = items;
    }

    /**
     * Stops the media player from playback immediately after calling this
     * operation. All playback operations will be halted with immediate effect.
     */
    public final void stop() {
	resetPlayer();
    }

    /**
     * Reset player.
     */
    public final void resetPlayer() {

	// Perform playback reset with different values
	if (player.isStopped() != true) {
	    // MediaPlayer does not allow stop() while preparing, so only reset is used in that state.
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

    /**
     * Resets the player if it exists.
     */
    public final void release() {
	if (player != null)
	    resetPlayer();
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.widget.Adapter#getCount()
     */
    @Override
    public final int getCount() {
	return items.size();
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.widget.Adapter#getItem(int)
     */
    @Override
    public final Object getItem(int position) {
	return position;
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.widget.Adapter#getItemId(int)
     */
    @Override
    public final long getItemId(int position) {
	return position + 1;
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.widget.Adapter#getView(int, android.view.View,
     * android.view.ViewGroup)
     */
    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {

	// Retrieve the item to be viewed at this position
	HeaderMap content = (HeaderMap) items.get(position);
	// The row index is stored in the item so the image click can recover it from the tag. It is
	// rewritten on every bind.
	content.setString("position", "" + position);

	// Create view item for showing data and input ui components
	if (convertView == null)
	    convertView = inflater.inflate(R.layout.template_item, null);

	// Extract the right type of title for the data
	String title = content.getString("title");
	TextView textView = (TextView) convertView
		.findViewById(R.id.temp_title);
	textView.setText(title);

	// Extract the right type of artist/name for the data
	title = content.getString("artistname");
	textView = (TextView) convertView.findViewById(R.id.temp_name);
	textView.setText(title);

	// Extract the right type of icon for the data
	ImageView imageView = (ImageView) convertView
		.findViewById(R.id.temp_type);
	title = content.getString("cattype");
	// MV and MS show the album icon. FS shows the video or audio icon according to imagetype. Any
	// other type leaves the icon the row already had.
	if (title.equalsIgnoreCase("MV") || title.equalsIgnoreCase("MS"))
	    imageView.setImageResource(R.drawable.album_icon);
	if (title.equalsIgnoreCase("FS")
		&& content.getString("imagetype").equalsIgnoreCase("V"))
	    imageView.setImageResource(R.drawable.video_icon);
	if (title.equalsIgnoreCase("FS")
		&& content.getString("imagetype").equalsIgnoreCase("A"))
	    imageView.setImageResource(R.drawable.audio_icon);

	// Extract the right type playback state for the item
	convertView.findViewById(R.id.pre_player_lyt).setVisibility(View.GONE);
	// Only the row at playingPosition shows the preview player. loadingBar is switched to this
	// row's bar so setLoading updates the visible one.
	if (position == playingPosition) {

	    // Cache reference to views
	    convertView.findViewById(R.id.pre_player_lyt).setVisibility(
		    View.VISIBLE);
	    ImageView playerView = (ImageView) convertView
		    .findViewById(R.id.pre_player);
	    loadingBar = (ProgressBar) convertView
		    .findViewById(R.id.pre_player_loading);

	    // Update image icon based on state (more like a cache icon)
	    if (playerState == 0)
		playerView.setImageResource(R.drawable.pause_icon);
	    if (playerState == 2 || playerState == 3)
		playerView.setImageResource(R.drawable.player_play_button);
	    if (playerState == 3)
		loadingBar.setVisibility(View.VISIBLE);
	    
	}

	// Set the listener to play button and item title listeners
	convertView.findViewById(R.id.temp_play).setOnClickListener(
		(MusicBox) context);
	// The activity's click handler reads the item map from this tag. The context must be MusicBox.
	convertView.findViewById(R.id.temp_play).setTag(content);
	// Play and pause clicks on the preview icon come back to this adapter's onClick.
	convertView.findViewById(R.id.pre_player).setOnClickListener(this);

	// Set up the item image
	imageView = (ImageView) convertView.findViewById(R.id.temp_icon);
	imageView.setTag(content);

	// Set the background drawable property for the image
	if (content.getString("cattype").equalsIgnoreCase("MV")
		|| content.getString("cattype").equalsIgnoreCase("MS"))
	    imageView.setBackgroundResource(placeholderAlbum);
	if (content.getString("cattype").equalsIgnoreCase("FS")
		&& content.getString("imagetype").equalsIgnoreCase("A"))
	    imageView.setBackgroundResource(placeholderTrack);
	if (content.getString("cattype").equalsIgnoreCase("FS")
		&& content.getString("imagetype").equalsIgnoreCase("V"))
	    imageView.setBackgroundResource(placeholderVideo);

	// Set the height of the lyt based on the height of item
	LayoutParams layoutParams = imageView.getLayoutParams();
	// With a width of 720, itemHeight is 240, so the image is 220 high and 240 wide, and pre_lyt
	// is 220 high.
	layoutParams.height = itemHeight - 20;
	layoutParams.width = itemHeight;
	layoutParams = convertView.findViewById(R.id.pre_lyt).getLayoutParams();
	layoutParams.height = itemHeight - 20;

	// Load the packshot image of the item
	title = content.getString("packshot");
	imageLoader.displayImage(title, imageView, 1);

	// Associate the item with the view and the view with the image
	convertView.setTag(content);
	imageView.setOnClickListener(this);
	// The image's tag is the row view, not the item map. onClick reads the map from the row's tag.
	imageView.setTag(convertView);

	return convertView;
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * android.media.MediaPlayer.OnBufferingUpdateListener#onBufferingUpdate
     * (android.media.MediaPlayer, int)
     */
    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.view.View.OnClickListener#onClick(android.view.View)
     */
    @Override
    public void onClick(View v) {
	switch (v.getId()) {
	case R.id.pre_player:
	    playIconView = (ImageView) v;
	    // Playing pauses and Paused resumes. Stopped prepares the url stored in the icon's tag by
	    // the image click. Clicks while preparing are ignored.
	    switch (player.getState()) {
	    case Playing:
		player.pause();
		playIconView.setImageResource(R.drawable.player_play_button);
		break;
	    case Paused:
		player.start();
		playIconView.setImageResource(R.drawable.pause_icon);
		break;
	    case Stopped:
		// If the tag was never set, this yields the string "null".
		String path = "" + v.getTag();
		preparePlayback(path);
		break;
	    default:
		break;
	    }
	    break;
	case R.id.temp_icon:
	    View view = (View) v.getTag();
	    View playerView = view.findViewById(R.id.pre_player_lyt);
	    HeaderMap content = (HeaderMap) view.getTag();

	    // Let the activity take over the item if it handles it
	    boolean showPreview = ((MusicBox) context).showPreview(content);
	    // When the activity shows the preview itself, no row keeps the inline player, and the list
	    // rebinds to hide it.
	    if (showPreview) {
		playingPosition = -1;
		notifyDataSetChanged();
		return;
	    }

	    // Remember the selected position and read its preview url
	    playingPosition = Integer.parseInt(content.getString("position"));
	    // Spaces are removed, not encoded: "a b.mp3" becomes "ab.mp3".
	    String path = content.getString("prelisten");
	    path = path.replace(" ", "");

	    // Show the preview player for the item
	    playerView.setVisibility(View.VISIBLE);
	    playIconView = (ImageView) playerView.findViewById(R.id.pre_player);
	    playIconView.setTag(path);
	    loadingBar = (ProgressBar) playerView
		    .findViewById(R.id.pre_player_loading);

	    // Start loading the preview
	    preparePlayback(path);
	    // The list rebinds so the previously playing row hides its player and this row shows it.
	    notifyDataSetChanged();

	    break;
	default:
	    break;
	}
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * android.media.MediaPlayer.OnCompletionListener#onCompletion(android.media
     * .MediaPlayer)
     */
    @Override
    public void onCompletion(MediaPlayer player) {
	resetPlayer();
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.media.MediaPlayer.OnErrorListener#onError(android.media.
     * MediaPlayer, int, int)
     */
    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
	player.reset();
	player.reset();
	setLoading(false);
	// Returning false makes MediaPlayer also call onCompletion, which resets the player once more.
	return false;
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * android.media.MediaPlayer.OnInfoListener#onInfo(android.media.MediaPlayer
     * , int, int)
     */
    @Override
    public boolean onInfo(MediaPlayer mp, int what, int extra) {
	return false;
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * android.media.MediaPlayer.OnPreparedListener#onPrepared(android.media.
     * MediaPlayer)
     */
    @Override
    public void onPrepared(MediaPlayer mp) {
	setLoading(false);
	// Once prepared, playback starts; the Playing state then switches the icon to pause.
	player.start();
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * android.media.MediaPlayer.OnSeekCompleteListener#onSeekComplete(android
     * .media.MediaPlayer)
     */
    @Override
    public void onSeekComplete(MediaPlayer mp) {
	// Playback restarts after any seek, even if the player was paused before seeking.
	player.start();
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * android.media.MediaPlayer.OnVideoSizeChangedListener#onVideoSizeChanged
     * (android.media.MediaPlayer, int, int)
     */
    @Override
    public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
    }

}
