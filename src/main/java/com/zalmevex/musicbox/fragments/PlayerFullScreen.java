package com.zalmevex.musicbox.fragments;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.zalmevex.musicbox.MusicBox;
import com.zalmevex.musicbox.R;
import com.zalmevex.musicbox.adapter.QueueTrackAdapter;
import com.zalmevex.musicbox.controls.PlayerState;
import com.zalmevex.musicbox.controls.ProgressListener;
import com.zalmevex.musicbox.controls.ProgressWheel;
import com.zalmevex.musicbox.imageloader.ImageLoader;
import com.zalmevex.musicbox.model.HeaderMap;
import com.zalmevex.musicbox.services.MediaPlayerTrackService;
import com.zalmevex.musicbox.services.PlaybackCallback;
import com.zalmevex.musicbox.services.PlaylistListener;
import com.zalmevex.musicbox.services.TrackStateListener;

import java.util.Vector;

/**
 * This fragment displays full screen playlist and current playing track info
 */
public class PlayerFullScreen extends ParentFragment implements MediaPlayer.OnSeekCompleteListener,
        SurfaceHolder.Callback, ProgressListener, PlaybackCallback,
        TrackStateListener, PlaylistListener {
    private View loaderView;
    private SurfaceView surfaceView;
    private SurfaceHolder surfaceHolder;
    private TextView titleText;
    private TextView artistText;
    private TextView durationText;
    public ImageLoader imageLoader;
    MusicBox musicBox = null;
    View progr = null;
    private ProgressWheel progressWheel = null;
    ImageView maxPlayButton;
    ImageView videoPlayButton;
    private ImageView previousButton;
    private ImageView nextButton;
    private ImageView shuffleButton;
    private ImageView repeatButton;
    private ImageView loopButton;
    private boolean seekEnabled = false;
    private boolean skipEnabled = false;
    private boolean shuffleEnabled = false;
    ImageView packshotView;
    HeaderMap currentTrack = null;
    QueueTrackAdapter queueAdapter = null;
    FrameLayout moreQueueLayout = null;
    Vector vItems = new Vector();
    private ImageView minimizeButton;
    ImageView fullscreenButton;
    MediaPlayerTrackService trackService;

    private SeekBar seekBar = null;
    /**
     * Format time representation(HH:MM:SS) of a given number of milliseconds
     *
     * @param position the position
     * @return the string
     */
    private static String formatTime(long position) {
        // Splits milliseconds into h/m/s. For example, 125000 ms gives hours 0, minutes 2, seconds
        // 5, which formats as "2:05". The hours part only appears when it is above 0, and only
        // seconds are zero-padded.
        int hours = (int) (position / 3600000);
        int minutes = (int) (position % 3600000) / 60000;
        int seconds = (int) ((position % 3600000) % 60000 / 1000);

        String result = "";
        if (hours > 0) {
            result = hours + ":";
        }
        String secs = (seconds < 10) ? "0" + seconds : "" + seconds;
        return result + minutes + ":" + secs;
    }
    /**
     * Creates the view of Full screen player
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.template_maxplayer, container, false);
        contentView.setClickable(true);
        packshotView = (ImageView) contentView.findViewById(R.id.max_photoshot);
        // trackService is dereferenced here without a null check, so setTrackService must run
        // before the view is created.
        currentTrack = trackService.getCurrentTrack();
        if (currentTrack != null) {
            // For a video track, the surface layout is shown and bound up front and the packshot
            // is hidden, so surfaceCreated can hand the holder to the service.
            if (MediaPlayerTrackService.isVideoTrack(currentTrack)) {
                contentView.findViewById(R.id.surfaceview_lyt).setVisibility(View.VISIBLE);
                surfaceView = (SurfaceView) contentView.findViewById(R.id.surface_view);
                bindSurface(surfaceView);
                packshotView.setVisibility(View.GONE);
            }
        }
        seekBar = (SeekBar) contentView.findViewById(R.id.player_seek_bar);
        progr = contentView.findViewById(R.id.pw_layout);
        progressWheel = (ProgressWheel) contentView.findViewById(R.id.maxpbar);
        progressWheel.setListener(this);
        titleText = (TextView) contentView.findViewById(R.id.title);
        artistText = (TextView) contentView.findViewById(R.id.artist_name);
        durationText = (TextView) contentView.findViewById(R.id.duration_text);
        previousButton = (ImageView) contentView.findViewById(R.id.previous_button);
        nextButton = (ImageView) contentView.findViewById(R.id.next_button);
        shuffleButton = (ImageView) contentView.findViewById(R.id.shuffle_button);
        repeatButton = (ImageView) contentView.findViewById(R.id.loop_button);
        loopButton = (ImageView) contentView.findViewById(R.id.genres_button);
        minimizeButton = (ImageView) contentView.findViewById(R.id.player_minmize);
        maxPlayButton = (ImageView) contentView.findViewById(R.id.player_play_button);
        videoPlayButton = (ImageView) contentView.findViewById(R.id.v_player_play_button);
        moreQueueLayout = (FrameLayout) contentView.findViewById(R.id.more_queue_layout);
        fullscreenButton = (ImageView) contentView.findViewById(R.id.v_player_sh);
        loaderView = contentView.findViewById(R.id.max_loader);
        seekBar.setOnSeekBarChangeListener(new PlayerFullScreenSeekBarListener(this));
        maxPlayButton.setOnClickListener(new FullScreenPlayPauseListener(this));
        videoPlayButton.setOnClickListener(new FullScreenPlayerButtonListener(this));
        previousButton.setOnClickListener(new FullScreenPreviousListener(this));
        nextButton.setOnClickListener(new FullScreenNextListener(this));
        shuffleButton.setOnClickListener(new FullScreenShuffleListener(this));
        repeatButton.setOnClickListener(new FullScreenLoopListener(this));
        loopButton.setOnClickListener(new FullScreenGenresListener(this));
        minimizeButton.setOnClickListener(new PlayerFullScreenMinimizeListener(this));
        fullscreenButton.setOnClickListener(new PlayerFullScreenRotateListener(this));
        shuffleButton.setImageResource(trackService.isShuffleOn() ? R.drawable.shuffle_enable : R.drawable.shuffle);
        repeatButton.setImageResource(trackService.isRepeatOn() ? R.drawable.repeat_enable : R.drawable.repeat);
        loopButton.setImageResource(trackService.isQueueOn() ? R.drawable.loop_enable : R.drawable.loop);
        return contentView;
    }

    // Bind to surface to render the player video
    /**
     * Bind surface.
     *
     * @param surface the surface
     */
    private void bindSurface(SurfaceView surface) {
        surfaceView = surface;
        surfaceHolder = surfaceView.getHolder();
        surfaceHolder.addCallback(this);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        musicBox = (MusicBox) activity;
        // Both need the hosting activity to be a MusicBox. Any other activity fails the cast here.
        imageLoader = new ImageLoader(musicBox);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
    /**
     * Load image in ImageView
     *
     * @param url
     */
    void loadImage(String url) {
        if (packshotView != null) {
            imageLoader.display(url, packshotView, 2);
        }
    }
    /**
     * Apply states for buttons and image, surface,
     * progress wheel etc according to state provided
     *
     * @param state
     */
    private void applyPlayerState(PlayerState state) {
        switch (state) {
            case Preparing:
                // Seeking is disabled while preparing and re-enabled in Playing.
                setLoaderVisible(true);
                seekBar.setEnabled(false);
                break;
            case Playing:
                maxPlayButton.setImageResource(R.drawable.max_pause);
                videoPlayButton.setImageResource(R.drawable.pause_icon);
                // Resized on entering Playing, since the video's dimensions are read from the
                // service at that point.
                updateSurfaceSize();
                seekBar.setEnabled(true);
                setLoaderVisible(false);
                break;
            case Paused:
                maxPlayButton.setImageResource(R.drawable.max_play);
                videoPlayButton.setImageResource(R.drawable.player_play_button);
                break;
            case Stopped:
                maxPlayButton.setImageResource(R.drawable.max_play);
                videoPlayButton.setImageResource(R.drawable.player_play_button);
                // Stopped resets the text, wheel and seek bar to zero and hides the loader.
                durationText.setText("00:00|00:00");
                progressWheel.setProgress(0);
                seekBar.setEnabled(false);
                seekBar.setProgress(0);
                setLoaderVisible(false);
                break;
            default:
                break;
        }
    }

    /**
     * Shows the more-options overlay, inflating it on first use.
     */
    void showMoreOptions() {
        // The overlay is inflated once, and later calls only make it visible again. The more and
        // queue overlays share moreQueueLayout and are shown one at a time.
        if (moreQueueLayout.findViewById(R.id.more_layout) == null) {
            View moreView = View.inflate(musicBox, R.layout.template_more, null);
            moreView.findViewById(R.id.minimize).setOnClickListener(menuClickListener);
            moreView.findViewById(R.id.pl_vid).setOnClickListener(menuClickListener);
            moreView.findViewById(R.id.add_plist).setOnClickListener(menuClickListener);
            moreView.findViewById(R.id.download).setOnClickListener(menuClickListener);
            moreView.findViewById(R.id.share).setOnClickListener(menuClickListener);
            moreView.findViewById(R.id.st_htune).setOnClickListener(menuClickListener);
            // The play-video entry is hidden when the current track's image type is "V".
            if (currentTrack != null && currentTrack.getString("imagetype").equalsIgnoreCase("V")) {
                moreView.findViewById(R.id.pl_vid).setVisibility(View.GONE);
            }
            moreQueueLayout.addView(moreView);
            if (moreQueueLayout.findViewById(R.id.temp_minimizer) != null
                    && moreQueueLayout.findViewById(R.id.temp_minimizer).isShown()) {
                moreQueueLayout.findViewById(R.id.temp_minimizer).setVisibility(View.GONE);
            }
        } else if (!moreQueueLayout.findViewById(R.id.more_layout).isShown()) {
            if (moreQueueLayout.findViewById(R.id.temp_minimizer) != null
                    && moreQueueLayout.findViewById(R.id.temp_minimizer).isShown()) {
                moreQueueLayout.findViewById(R.id.temp_minimizer).setVisibility(View.GONE);
            }
            moreQueueLayout.findViewById(R.id.more_layout).setVisibility(View.VISIBLE);
            if (currentTrack != null && currentTrack.getString("imagetype").equalsIgnoreCase("V")) {
                getView().findViewById(R.id.pl_vid).setVisibility(View.GONE);
            }
        }
    }

    /**
     * Shows the queue overlay, inflating it on first use.
     */
    void showQueue() {
        // Every failure while building or showing the queue overlay is swallowed, so the screen
        // simply stays as it was.
        try {
            if (moreQueueLayout.findViewById(R.id.temp_minimizer) == null) {
                View minimizerView = View.inflate(musicBox, R.layout.template_minimizer, null);
                minimizerView.findViewById(R.id.temp_minimize).setOnClickListener(menuClickListener);
                View listLayout = View.inflate(musicBox, R.layout.template_list_items, null);
                listLayout.findViewById(R.id.temp_pbar).setVisibility(View.GONE);
                listLayout.findViewById(R.id.temp_txt).setVisibility(View.GONE);
                ((LinearLayout) minimizerView).addView(listLayout);
                moreQueueLayout.addView(minimizerView);
                // One adapter is kept and reused across overlay rebuilds.
                if (queueAdapter == null) {
                    queueAdapter = new QueueTrackAdapter(musicBox);
                }
                ((ListView) listLayout.findViewById(R.id.temp_list)).setAdapter(queueAdapter);
                ((SwipeRefreshLayout) listLayout.findViewById(R.id.swipe_refresh_layout)).setEnabled(false);
            }
            // vItems is refilled on every call: first the queued tracks, then a divider entry and
            // the extra tracks when those are non-null.
            vItems.clear();
            vItems.addAll(trackService.getPlayQueue());
            Vector extraTracks = trackService.getQueuedTracks();
            if (extraTracks != null) {
                // Separator row between the queue and the following tracks
                HeaderMap divider = new HeaderMap();
                divider.setString("divider", "yes");
                vItems.add(divider);
                vItems.addAll(extraTracks);
            }
            queueAdapter.setItems(vItems);
            queueAdapter.notifyDataSetChanged();
            // An empty list shows a toast and hides the overlay instead of opening it.
            if (vItems.size() == 0) {
                musicBox.showToast(R.string.ntiq);
                moreQueueLayout.findViewById(R.id.temp_minimizer).setVisibility(View.GONE);
            } else if (!moreQueueLayout.findViewById(R.id.temp_minimizer).isShown()) {
                if (moreQueueLayout.findViewById(R.id.more_layout) != null
                        && moreQueueLayout.findViewById(R.id.more_layout).isShown()) {
                    moreQueueLayout.findViewById(R.id.more_layout).setVisibility(View.GONE);
                }
                moreQueueLayout.findViewById(R.id.temp_minimizer).setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            // Failures while building the queue overlay are ignored
        }
    }

    /**
     * Toggles between the packshot and the video surface for a video track.
     */
    void showVideo() {
        if (trackService != null) {
            HeaderMap track = trackService.getCurrentTrack();
            if (track != null) {
                if (MediaPlayerTrackService.isVideoTrack(track)) {
                    if (trackService.isPlaying() || trackService.isReady()) {
                        // Each call flips the packshot between visible and invisible over the
                        // surface, but only once the player is playing or ready.
                        packshotView.setVisibility(packshotView.getVisibility() == View.VISIBLE ? View.INVISIBLE : View.VISIBLE);
                        progr.setVisibility(View.INVISIBLE);
                        setSurfaceVisible(true);
                    }
                } else {
                    musicBox.showToast(R.string.vinaftt);
                }
            }
        }
    }

    void addCurrentTrackToPlaylist() {
        if (trackService != null) {
            HeaderMap track = trackService.getCurrentTrack();
            if (track != null) {
                musicBox.addToPlaylist(track);
            }
        }
    }

    void downloadCurrentTrack() {
        if (trackService != null) {
            HeaderMap track = trackService.getCurrentTrack();
            if (track != null) {
                musicBox.downloadTrack(track);
            }
        }
    }

    void shareCurrentTrack() {
        if (trackService != null) {
            HeaderMap track = trackService.getCurrentTrack();
            if (track != null) {
                musicBox.shareItem(track, true);
            }
        }
    }

    void setCurrentTrackAsHelloTune() {
        if (trackService != null) {
            HeaderMap track = trackService.getCurrentTrack();
            if (track != null) {
                musicBox.setHelloTune(track);
            }
        }
    }

    /**
     * Load packshot.
     *
     * @param url the url
     */
    private void loadPackshot(String url) {
        // Load ImageView's src according to its dimension
        String imageSize = musicBox.getStoredValue("imageSize");
        // A stored image size is appended to the URL directly. If none is stored, loading waits
        // for the packshot view's layout so its size can be measured.
        if (imageSize.length() > 0) {
            loadImage(url + imageSize);
        } else {
            // Add global layout listener to imageview
            packshotView.getViewTreeObserver().addOnGlobalLayoutListener(new PlayerFullScreenImageSizeListener(this, url));
        }
    }
    /**
     * Enable surface visible.
     *
     * @param visible the visible
     */
    final void setSurfaceVisible(boolean visible) {
        // Guarded so it can run when the view is gone, for example from callbacks.
        if (getView() != null) {
            getView().findViewById(R.id.surfaceview_lyt).setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        }
        if (surfaceView != null) {
            surfaceView.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        }
    }
    /**
     * Sets the loader visible.
     *
     * @param visible the new loader visible
     */
    private void setLoaderVisible(boolean visible) {
        if (loaderView != null) {
            loaderView.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        updateSurfaceSize();
    }
    /**
     * Update surface size.
     */
    private void updateSurfaceSize() {
        // Does nothing for audio-only screens, where surfaceView is never bound, or before a
        // service is attached.
        if (trackService == null || surfaceView == null) {
            return;
        }
        int videoWidth = trackService.getVideoWidth();
        int videoHeight = trackService.getVideoHeight();


        int maxWidth = musicBox.getWindowManager().getDefaultDisplay().getWidth();
        android.view.ViewGroup.LayoutParams lp = surfaceView.getLayoutParams();
        lp.width = maxWidth;
        // Keeps the video's aspect ratio at full display width. For example, a 640x360 video on a
        // 1080-wide display gives a height of 607. A video width of 0 does not throw, because
        // float division yields NaN (height 0) or Infinity (height Integer.MAX_VALUE).
        lp.height = (int) ((((float) videoHeight / (float) videoWidth)) * (float) maxWidth);
        surfaceView.setLayoutParams(lp);
    }
    /**
     * Restore portrait layout.
     */
    final void restorePortraitLayout() {
        getView().findViewById(R.id.ply_options).setVisibility(View.VISIBLE);
        getView().findViewById(R.id.track_details).setVisibility(View.VISIBLE);
        musicBox.setHeaderVisible(true);
        musicBox.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        musicBox.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        fullscreenButton.setImageResource(R.drawable.fullscreen_show);
    }
    @Override
    public final boolean isSticky() {
        // In landscape, a back or sticky check first returns the screen to portrait and reports
        // true. Portrait reports false, and any other orientation defers to the parent.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            return false;
        } else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            restorePortraitLayout();
            return true;
        } else {
            return super.isSticky();
        }
    }

    @Override
    public final void onPlaybackStarted() {
        progressWheel.stopSpinning();
        progressWheel.reset();
        seekBar.setProgress(0);
    }

    @Override
    public final void onPlaybackStopped() {
        // Only touches the loader while the view exists.
        if (getView() != null)
            setLoaderVisible(false);
    }

    @Override
    public final void onPlaybackCompleted() {
        setLoaderVisible(false);
        updateSurfaceSize();
    }

    @Override
    public final void onStateChanged(PlayerState state) {
        applyPlayerState(state);
    }

    @Override
    public final void onBufferingUpdate(int percent) {
        // Scales a 0-100 percent to each control's own maximum. For example, 50 percent with a
        // wheel max of 200 gives 100. On the seek bar it only moves the secondary progress.
        int prog = (int) ((double) percent * progressWheel.getMaxProgress() / 100d);
        progressWheel.animateProgress(prog);
        int seekProgress = (int) ((double) percent * seekBar.getMax() / 100d);
        seekBar.setSecondaryProgress(seekProgress);
    }

    @Override
    public final void onProgressChanged(int progress) {
        if (trackService != null) {
            trackService.seekTo(progress);
        }
    }

    @Override
    public final void onProgress(int progress) {
        if (trackService != null) {
            String pos = String.format("%s", formatTime(progress));
            int duration = trackService.getDuration();
            String dur = String.format("%s", formatTime(duration));
            // Shown as "position|duration", for example "1:05|3:20".
            durationText.setText(pos + "|" + dur);
            // Both maxima are reset to the service duration on every tick, so position and max
            // stay in the same millisecond units.
            progressWheel.setMaxProgress(duration);
            progressWheel.setProgress(progress);
            seekBar.setMax(duration);
            seekBar.setProgress(progress);
        }
    }
    /**
     * Queue updated.
     */
    @Override
    public final void onQueueUpdated(Vector vector) {
        // A null queue keeps seeking enabled but disables skip and shuffle, and it forces shuffle
        // off in the service.
        if (vector != null) {
            seekEnabled = true;
            skipEnabled = true;
            shuffleEnabled = true;
        } else {
            seekEnabled = true;
            skipEnabled = false;
            shuffleEnabled = false;
        }
        seekBar.setEnabled(seekEnabled);
        progressWheel.setEnabled(seekEnabled);
        previousButton.setEnabled(skipEnabled);
        nextButton.setEnabled(skipEnabled);
        shuffleButton.setEnabled(shuffleEnabled);
        if (trackService != null && !shuffleEnabled) {
            trackService.setShuffleOn(false);
        }
    }
    @Override
    public final void onTrackChanged(HeaderMap map) {
        if (trackService != null && map != null) {
            currentTrack = map;
            // Next and previous are only re-evaluated when skipping is allowed, so a null queue
            // keeps them disabled.
            if (skipEnabled) {
                nextButton.setEnabled(trackService.getNextTrack() != null);
                previousButton.setEnabled(trackService.getPreviousTrack() != null);
            }
            // Placeholder 0-100 range with seeking disabled until onProgress supplies the real
            // duration and the Playing state enables the seek bar.
            progressWheel.setMaxProgress(100);
            progressWheel.setProgress(0);
            progressWheel.animateProgress(0);
            progressWheel.setEnabled(false);
            seekBar.setMax(100);
            seekBar.setProgress(0);
            seekBar.setSecondaryProgress(0);
            seekBar.setEnabled(false);
            durationText.setText("00:00|00:00");
            titleText.setText(map.getString("title"));
            titleText.setSelected(true);
            artistText.setText(map.getString("artistname"));
            loadPackshot(map.getString("packshot"));
            if (getView() != null) {
                if (map.getString("imagetype").equalsIgnoreCase("V")) {
                    // The surface is looked up and bound only once per view. Later video tracks
                    // reuse it, and each shows it again, which hands its holder to the service.
                    if (surfaceView == null) {
                        surfaceView = (SurfaceView) getView().findViewById(R.id.surface_view);
                        bindSurface(surfaceView);
                    }
                    setSurfaceVisible(true);
                    packshotView.setVisibility(View.INVISIBLE);
                    progr.setVisibility(View.INVISIBLE);
                } else {
                    packshotView.setVisibility(View.VISIBLE);
                    progr.setVisibility(View.VISIBLE);
                    // For non-video tracks the surface is hidden and the service's holder is
                    // detached.
                    setSurfaceVisible(false);
                    // Detach surface
                    trackService.setDisplay(null);
                }
                // The upcoming list is only rebuilt while the view exists.
                refreshUpcomingList();
            }

        }
    }

    @Override
    public final void onTrackEnded(HeaderMap map) {
    }

    public final void playPrevious() {
        if (trackService != null)
            trackService.skipToPrevious();
    }

    public final void playNext() {
        if (trackService != null)
            trackService.skipToNext();
    }
    public final void pause() {
        if (trackService != null)
            trackService.pausePlayback();
    }

    public final void play() {
        if (trackService != null)
            trackService.startPlayback();
    }

    /**
     * Registers this fragment for playback, playlist and state callbacks. onDestroyView removes
     * all three.
     */
    public final void setTrackService(MediaPlayerTrackService binder) {
        this.trackService = binder;
        if (this.trackService != null) {
            this.trackService.addListener(this);
            this.trackService.addPlaylistListener(this);
            this.trackService.addStateListener(this);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int w, int h) {

    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        if (trackService != null) {
            // Passes the field bound in bindSurface, not the callback argument.
            trackService.setDisplay(surfaceHolder);
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Clears the service's holder only if it is still this fragment's holder, so a holder set
        // elsewhere is not dropped.
        if (trackService != null && trackService.getSurfaceHolder() == surfaceHolder) {
            trackService.setDisplay(null);
        }
    }

    @Override
    public final void onShuffleChanged(boolean shuffleOn) {
        // Update button image and show info
        shuffleButton.setImageResource(shuffleOn ? R.drawable.shuffle_enable : R.drawable.shuffle);
        musicBox.showToast(shuffleOn ? R.string.shuffleon : R.string.shuffleoff);
        // Update queue
        refreshUpcomingList();
    }

    @Override
    public final void onRepeatChanged(boolean repeatOn) {
        // Update button image and show info
        repeatButton.setImageResource(repeatOn ? R.drawable.repeat_enable : R.drawable.repeat);
        musicBox.showToast(repeatOn ? R.string.loopon : R.string.loopoff);
    }

    @Override
    public final void onQueueChanged(boolean queueOn) {
        // Update button image and show info
        loopButton.setImageResource(queueOn ? R.drawable.loop_enable : R.drawable.loop);
        musicBox.showToast(queueOn ? R.string.infiniteloopon : R.string.infiniteloopoff);
        // Update queue
        refreshUpcomingList();
    }

    @Override
    public final void onRenderingStarted() {
        packshotView.setVisibility(View.INVISIBLE);
        progr.setVisibility(View.INVISIBLE);
    }

    @Override
    public final void onPlaylistEnded() {
        musicBox.hidePlayerFragment();
    }

    @Override
    public void onSeekComplete(MediaPlayer mp) {
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        View v = getView();
        v.findViewById(R.id.more).setOnClickListener(menuClickListener);
        v.findViewById(R.id.queue).setOnClickListener(menuClickListener);
        if (trackService != null) {
            // Position is only read when the player is not idle. It then fills the time text and
            // progress as a normal tick would.
            if (!trackService.isIdle()) {
                int currentPosition = trackService.getPosition();
                trackService.getDuration();
                onProgress(currentPosition);
            }
            applyPlayerState(trackService.getState());
            if (currentTrack != null) {
                titleText.setText(currentTrack.getString("title"));
                titleText.setSelected(true);
                artistText.setText(currentTrack.getString("artistname"));
                // A video that is already playing or ready hides the packshot and wheel so the
                // surface stays uncovered.
                if (MediaPlayerTrackService.isVideoTrack(currentTrack) && (trackService.isPlaying() || trackService.isReady())) {
                    packshotView.setVisibility(View.INVISIBLE);
                    progr.setVisibility(View.INVISIBLE);
                }
                loadPackshot(currentTrack.getString("packshot"));
            }
            refreshUpcomingList();
        }
    }

    /**
     * Show more Playlist
     */
    public final void refreshUpcomingList() {
        if (trackService != null) {
            if (getView() != null) {
                LinearLayout morePlaylist = (LinearLayout) getView().findViewById(R.id.cumingnxt_layout);
                // Child 0 of the list is kept and every later child is removed, so repeated
                // refreshes do not stack duplicate items.
                if (morePlaylist.getChildCount() > 1) {
                    morePlaylist.removeViewsInLayout(1, morePlaylist.getChildCount() - 1);
                }
                // Item tile size is a third of the request-mode width minus 30. For example, 720
                // gives (720 - 30) / 3 = 230.
                int imageWidthHeight = (musicBox.getScreenWidth() - 30) / 3;
                Vector<HeaderMap> toLoadList = new Vector<HeaderMap>();
                int startIndex = trackService.getNextTrackIndex();
                Vector<HeaderMap> playlist = new Vector<HeaderMap>();
                playlist.addAll(trackService.getPlayQueue());
                // build list
                if (startIndex != 0) {
                    for (int i = startIndex; i < playlist.size(); i++) {
                        toLoadList.add(playlist.get(i));
                    }
                }
                // Extra tracks are appended only while the service reports the playlist as in
                // sync.
                if (trackService.isPlaylistInSync()) {
                    Vector v = trackService.getQueuedTracks();
                    if (v != null) {
                        if (v.size() > 0) {
                            toLoadList.addAll(v);
                        }
                    }
                }
                // With nothing upcoming, the placeholder is shown and sized to one tile's height
                // and the full request-mode width.
                if (toLoadList.size() == 0) {
                    morePlaylist.findViewById(R.id.cuming_nocontent).setVisibility(View.VISIBLE);
                    ViewGroup.LayoutParams params = morePlaylist.findViewById(R.id.cuming_nocontent).getLayoutParams();
                    params.height = imageWidthHeight;
                    params.width = musicBox.getScreenWidth();
                } else {
                    morePlaylist.findViewById(R.id.cuming_nocontent).setVisibility(View.GONE);
                    LinearLayout.LayoutParams ilp = new LinearLayout.LayoutParams(imageWidthHeight, imageWidthHeight);
                    ilp.setMargins(5, 5, 5, 5);
                    imageLoader.setPlaceholder(R.drawable.app_big);
                    for (int i = 0; i < toLoadList.size(); i++) {
                        HeaderMap item = toLoadList.get(i);
                        View v = View.inflate(musicBox, R.layout.template_coming_item, null);
                        String temp_title = item.getString("title");
                        ((TextView) v.findViewById(R.id.temp_title)).setText(temp_title);
                        String temp_name = item.getString("artistname");
                        ((TextView) v.findViewById(R.id.temp_name)).setText(temp_name);
                        ImageView imageView = (ImageView) v.findViewById(R.id.temp_icon);
                        // Requests the packshot at tile size. For example, a tile of 230 adds
                        // "?size=230x230" to the URL.
                        String url = item.getString("packshot") + "?size=" + imageWidthHeight + "x" + imageWidthHeight;
                        imageLoader.display(url, imageView, 2);
                        morePlaylist.addView(v, ilp);
                    }
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Listeners are removed before progressWheel and packshotView are nulled below, so later
        // service callbacks cannot reach the nulled views. trackService must be non-null here.
        trackService.removeListener(this);
        trackService.removePlaylistListener(this);
        trackService.removeStateListener(this);
        progressWheel.stopSpinning();
        progressWheel.reset();
        progressWheel = null;
        packshotView.setImageBitmap(null);
        packshotView.setImageDrawable(null);
        packshotView = null;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    View.OnClickListener menuClickListener = new PlayerFullScreenMenuClickListener(this);
}
