/*
 * Runs a four-tab chart screen (tracks, genres, playlists, artists) on one ListView, and gives
 * each tab its own adapter that is created and filled with its first page only when that tab is
 * first shown. Loaders build a tab's request URL from a settings template and the "tabs" argument,
 * then start a FetchTask whose numeric id selects the matching branch of onResponse or onError: 1
 * to 4 for a first page, 5 to 8 for a next page. The list's tag, 0 to 3, records which tab is
 * shown. When scrolling stops with the last row visible, loadNextPage reads the page label stored
 * on that tab's adapter and requests the following page. Lifecycle order matters: onAttach stores
 * musicBox and onCreateView stores tabsData and swipeRefresh, and onActivityCreated and every
 * loader use all three.
 */
package com.zalmevex.musicbox.fragments;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.zalmevex.musicbox.MusicBox;
import com.zalmevex.musicbox.R;
import com.zalmevex.musicbox.adapter.GroupListAdapter;
import com.zalmevex.musicbox.adapter.ItemActionListener;
import com.zalmevex.musicbox.adapter.TrackPreviewAdapter;
import com.zalmevex.musicbox.listener.ResponseListener;
import com.zalmevex.musicbox.model.HeaderMap;
import com.zalmevex.musicbox.network.FetchTask;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Vector;

/**
 * Every FetchTask started here is built with this as its listener, so all results come back
 * through onResponse and onError, and the same instance also listens to the list's scrolling to
 * drive paging.
 */
public class Chart extends ParentFragment implements AbsListView.OnScrollListener, ItemActionListener, ResponseListener {

	/**
	 * One adapter per group tab. Each stays null until its tab is first shown, and resetTabs and
	 * onDestroyView set it back to null. Its enabled flag marks a next-page load in flight, and
	 * its label holds the page text parsed by loadNextPage.
	 */
	GroupListAdapter genresAdapter, artistsAdapter, playlistsAdapter;
	/**
	 * Unlike the group adapters, the tracks adapter keeps its in-flight flag in
	 * setSelectable/isSelectable and its page label in setFilter/getFilter.
	 */
	TrackPreviewAdapter tracksAdapter;

	MusicBox musicBox = null;
	/**
	 * Holds the "tracks", "genres", "playlists" and "artists" entries, each giving the type and id
	 * that the matching loader puts into its URL.
	 */
	HeaderMap tabsData = null;
	ListView listView = null;
	/**
	 * Each of these four URLs has "(ID)" already replaced but still holds "(PNO)", so loadNextPage
	 * can put any page number into it.
	 */
	private String genresUrl;
	private String artistsUrl;
	private String tracksUrl;
	private String playlistsUrl;

	/**
	 * Overwritten by whichever loader ran last; within a loader it only decides between the two
	 * URL templates.
	 */
	private String contentType;

	/**
	 * Loading row added under the list; it is shown while a next-page request for the shown tab is
	 * in flight and hidden otherwise.
	 */
	private View footerView = null;
	/**
	 * onScroll sets this to firstVisible + visibleCount and totalItems to the list's count. For
	 * example, rows 10 to 15 visible out of 16 give 16 and 16, so loadNextPage treats the end as
	 * reached.
	 */
	private int visibleEnd = 0;
	private int totalItems = 0;
	/**
	 * Replaced on every next-page request; the first-page loaders start local tasks that are never
	 * stored here.
	 */
	private FetchTask loadTask = null;

	/**
	 * Swaps the current tab's icon back to its unselected form, using that image's numeric tag (0
	 * to 3) as the index into the icon arrays. If tabView is given, it gets its selected icon and
	 * becomes selectedTabId; with null, the old tab is only dimmed and selectedTabId is unchanged.
	 * A tag that is not a number from 0 to 3 throws.
	 */
	final void selectTab(View tabView) {
		ImageView imageView = (ImageView) getView().findViewById(selectedTabId);
		Integer index = Integer.parseInt(imageView.getTag().toString());
		imageView.setImageDrawable(null);
		imageView.setImageDrawable(getResources().getDrawable(unselectedIcons[index].intValue()));
		if (tabView != null) {
			index = Integer.parseInt(tabView.getTag().toString());
			((ImageView) tabView).setImageDrawable(getResources().getDrawable(selectedIcons[index].intValue()));
			selectedTabId = tabView.getId();
		}
	}

	/**
	 * Stops a running fling of the list through the hidden fling runnable of AbsListView.
	 */
	static void stopFling(AbsListView view) {
		// Every reflection failure, such as a renamed field or method, is caught and ignored, so
		// on such a platform the call simply does nothing.
		try {
			Field flingField = AbsListView.class.getDeclaredField("mFlingRunnable");
			flingField.setAccessible(true);
			Object flingRunnable = flingField.get(view);
			if (flingRunnable != null) {
				// The fling runnable is a nested class, so it is loaded by its binary name with
				// "$".
				Method endFling = Class.forName("android.widget.AbsListView$FlingRunnable")
						.getDeclaredMethod("endFling");
				endFling.setAccessible(true);
				endFling.invoke(flingRunnable);
			}
		} catch (Exception e) {
			/* NOP */
		}
	}

	/**
	 * Shows the progress bar and builds the playlists URL. The template is the
	 * "get_content_by_genres" setting, or "get_groups" when the entry's type equals "group"
	 * ignoring case.
	 */
	private void loadPlaylists(HeaderMap genre, boolean haveRestored) {
		getView().findViewById(R.id.temp_pbar).setVisibility(View.VISIBLE);
		HeaderMap item = (HeaderMap) genre.get("playlists");

		String tracksUrl = musicBox.getSetting("get_content_by_genres");

		if (item != null) {
			contentType = item.getString("type");
			if (contentType.equalsIgnoreCase("group")) {
				tracksUrl = musicBox.getSetting("get_groups");
			}
		}

		this.playlistsUrl = tracksUrl.replace("(ID)", item.getString("id"));

		int cacheId = -1;
		// The first request always asks for page 1, while playlistsUrl keeps "(PNO)" for later
		// pages.
		tracksUrl = playlistsUrl.replace("(PNO)", "" + 1);
		// On a reload, cacheId becomes the current page read from the label. For example,
		// "currentPage : 3totalPages : 7" gives 3. Otherwise it stays -1.
		if (haveRestored) {
			String filter = playlistsAdapter.getLabel();
			if (filter.length() > 0) {
				String page = filter.substring(14, filter.indexOf("totalPages")); //$NON-NLS-1$
				if (page.length() > 0) {
					cacheId = Integer.parseInt(page);
				}
			}
		}
		// Id 3 routes the response to the playlists branch of onResponse and onError.
		FetchTask task = new FetchTask(this, getActivity(), 4, 3);
		task.setCacheId(cacheId);
		task.setCacheMode(FetchTask.getModeText());
		task.execute(tracksUrl);
	}

	/**
	 * Hides the list of the previously selected tab and remembers the new tab.
	 */
	final void switchTab(int oldTabId, int newTabId) {
		// Only the flag of the tab being left is cleared. onResponse reads these flags (isVisible
		// for tracks, isShowHeader for the group tabs) to decide whether a late response may hide
		// the progress bar of the tab now on screen.
		switch (oldTabId) {
			case R.id.tracks:
				if (tracksAdapter != null) {
					tracksAdapter.setVisible(false);
				}
				break;

			case R.id.genres:
				if (genresAdapter != null) {
					genresAdapter.setShowHeader(false);
				}
				break;

			case R.id.playlist:
				if (playlistsAdapter != null) {
					playlistsAdapter.setShowHeader(false);
				}
				break;

			case R.id.artist:
				if (artistsAdapter != null) {
					artistsAdapter.setShowHeader(false);
				}
				break;

			default:
				break;
		}
		// Only the id changes here; icons are updated separately through selectTab.
		selectedTabId = newTabId;
	}

	/**
	 * function to load next page if last item is visible
	 * 
	 * @param url
	 * @param index
	 * @param label
	 */
	private void loadNextPage(String url, int index, String label) {
		// The label is empty until the tab's first page has arrived, so no next page is requested
		// before that.
		if ((visibleEnd == totalItems) && (label.length() != 0)) {
			// Index 14 skips "currentPage : " (14 characters) and the 13 added below skips
			// "totalPages : ", so "currentPage : 2totalPages : 5" yields current "2" and total
			// "5". The label text built in onResponse must keep these offsets in step.
			String current = label.substring(14, label.indexOf("totalPages")); //$NON-NLS-1$
			String total = label.substring(label.indexOf("totalPages") + 13, label.length()); //$NON-NLS-1$
			int pagenow = Integer.parseInt(current);
			int pageCount = Integer.parseInt(total);
			// With current 2 and total 5, page 3 is requested; on the last page nothing is
			// requested.
			if (pagenow + 1 <= pageCount) {
				// Setting the adapter flag marks a next-page load as in flight.
				// onScrollStateChanged skips paging while it is set, and onResponse or
				// onError clears it, so at most one next-page request runs per tab. Ids 5
				// to 8 are the next-page ids for tracks, genres, playlists and artists.
				switch (index) {
					case 5:
						tracksAdapter.setSelectable(true);
						break;

					case 6:
						genresAdapter.setEnabled(true);
						break;

					case 7:
						playlistsAdapter.setEnabled(true);
						break;

					case 8:
						artistsAdapter.setEnabled(true);
						break;
				}
				footerView.setVisibility(View.VISIBLE);
				// Fills the stored template's "(PNO)" with the next page number, such as "3" when
				// the label says page 2.
				url = url.replace("(PNO)", ((pagenow + 1) + "")); //$NON-NLS-1$ $NON-NLS-2$
				// Uses the host activity as context and keeps the task in loadTask so
				// onHiddenChanged can cancel it.
				loadTask = new FetchTask(this, musicBox, 4, index);
				loadTask.execute(url);
			} else if (pagenow + 1 == pageCount) {
				footerView.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Same steps as loadPlaylists, but reads the "genres" entry and keeps its template in
	 * genresUrl.
	 */
	final void loadGenres(HeaderMap genre, boolean haveRestored) {
		getView().findViewById(R.id.temp_pbar).setVisibility(View.VISIBLE);
		HeaderMap item = (HeaderMap) genre.get("genres");

		String tracksUrl = musicBox.getSetting("get_content_by_genres");

		if (item != null) {
			contentType = item.getString("type");
			if (contentType.equalsIgnoreCase("group")) {
				tracksUrl = musicBox.getSetting("get_groups");
			}
		}

		this.genresUrl = tracksUrl.replace("(ID)", item.getString("id"));

		int cacheId = -1;
		tracksUrl = genresUrl.replace("(PNO)", "" + 1);
		// A reload takes cacheId from the genres label, such as 2 from "currentPage : 2totalPages
		// : 9"; otherwise it is -1.
		if (haveRestored) {
			String filter = genresAdapter.getLabel();
			if (filter.length() > 0) {
				String page = filter.substring(14, filter.indexOf("totalPages")); //$NON-NLS-1$
				if (page.length() > 0) {
					cacheId = Integer.parseInt(page);
				}
			}
		}
		// Id 2 routes the response to the genres branch of onResponse and onError.
		FetchTask task = new FetchTask(this, getActivity(), 4, 2);
		task.setCacheId(cacheId);
		task.setCacheMode(FetchTask.getModeText());
		task.execute(tracksUrl);
	}

	/**
	 * Same steps as loadPlaylists, but reads the "artists" entry and keeps its template in
	 * artistsUrl.
	 */
	final void loadArtists(HeaderMap genre, boolean haveRestored) {
		getView().findViewById(R.id.temp_pbar).setVisibility(View.VISIBLE);
		HeaderMap item = (HeaderMap) genre.get("artists");

		String tracksUrl = musicBox.getSetting("get_content_by_genres");

		if (item != null) {
			contentType = item.getString("type");
			if (contentType.equalsIgnoreCase("group")) {
				tracksUrl = musicBox.getSetting("get_groups");
			}
		}

		this.artistsUrl = tracksUrl.replace("(ID)", item.getString("id"));

		int cacheId = -1;
		tracksUrl = artistsUrl.replace("(PNO)", "" + 1);
		if (haveRestored) {
			String filter = artistsAdapter.getLabel();
			if (filter.length() > 0) {
				String page = filter.substring(14, filter.indexOf("totalPages")); //$NON-NLS-1$
				if (page.length() > 0) {
					cacheId = Integer.parseInt(page);
				}
			}
		}
		// Id 4, not 3, routes the response to the artists branch of onResponse and
		// onError.
		FetchTask task = new FetchTask(this, getActivity(), 4, 4);
		task.setCacheId(cacheId);
		task.setCacheMode(FetchTask.getModeText());
		task.execute(tracksUrl);
	}

	/**
	 * Same steps as the other loaders, but reads the "tracks" entry and keeps its template in the
	 * tracksUrl field. The local of the same name holds the page-1 URL.
	 */
	final void loadTracks(HeaderMap section, boolean haveRestored) {

		getView().findViewById(R.id.temp_pbar).setVisibility(View.VISIBLE);
		HeaderMap item = (HeaderMap) section.get("tracks");

		String tracksUrl = musicBox.getSetting("get_content_by_genres");

		if (item != null) {
			contentType = item.getString("type");
			if (contentType.equalsIgnoreCase("group")) {
				tracksUrl = musicBox.getSetting("get_groups");
			}
		}

		this.tracksUrl = tracksUrl.replace("(ID)", item.getString("id"));

		int cacheId = -1;
		tracksUrl = this.tracksUrl.replace("(PNO)", "" + 1);
		if (haveRestored) {
			// The tracks adapter keeps its page label in its filter, not in a label.
			String filter = tracksAdapter.getFilter();
			if (filter.length() > 0) {
				String page = filter.substring(14, filter.indexOf("totalPages")); //$NON-NLS-1$
				if (page.length() > 0) {
					cacheId = Integer.parseInt(page);
				}
			}
		}
		// Id 1 routes the response to the tracks branch of onResponse and onError.
		FetchTask task = new FetchTask(this, getActivity(), 4, 1);
		task.setCacheId(cacheId);
		task.setCacheMode(FetchTask.getModeText());
		task.execute(tracksUrl);
	}

	/**
	 * Tag 2 tells reloadCurrentTab and onScrollStateChanged that playlists are shown. The first
	 * show creates the adapter and starts its load with pull-to-refresh off. While the adapter is
	 * still active, the progress bar stays up. Once it is loaded, the empty text shows only when
	 * there are no items.
	 */
	final void showPlaylists() {

		listView.setTag(Integer.valueOf(2));
		if (playlistsAdapter == null) {
			playlistsAdapter = new GroupListAdapter(musicBox, R.drawable.album);
			loadPlaylists(tabsData, false);
			swipeRefresh.setEnabled(false);
		} else if (playlistsAdapter.isActive()) {
			getView().findViewById(R.id.temp_pbar).setVisibility(View.VISIBLE);
			getView().findViewById(R.id.temp_txt).setVisibility(View.GONE);
			swipeRefresh.setEnabled(false);
		} else {
			getView().findViewById(R.id.temp_pbar).setVisibility(View.GONE);
			if (playlistsAdapter.getItems().size() > 0) {
				getView().findViewById(R.id.temp_txt).setVisibility(View.GONE);
			} else {
				getView().findViewById(R.id.temp_txt).setVisibility(View.VISIBLE);
			}
			swipeRefresh.setEnabled(true);
		}
		// Detaches the previous tab's adapter before this one is attached.
		listView.setAdapter(null);
		listView.setAdapter(playlistsAdapter);
		playlistsAdapter.setShowHeader(true);
		playlistsAdapter.notifyDataSetChanged();
		// Matches the footer to this tab's in-flight flag, so a next-page load still running for
		// it keeps its loading row.
		if (playlistsAdapter.isEnabled()) {
			footerView.setVisibility(View.VISIBLE);
		} else {
			footerView.setVisibility(View.GONE);
		}
	}

	/**
	 * Tag 0 marks tracks as shown. The three states follow showPlaylists, but the footer follows
	 * isSelectable, the tracks in-flight flag.
	 */
	final void showTracks() {

		listView.setTag(Integer.valueOf(0));
		if (tracksAdapter == null) {
			tracksAdapter = new TrackPreviewAdapter(musicBox);
			tracksAdapter.setListener(this);
			loadTracks(tabsData, false);
			swipeRefresh.setEnabled(false);
		} else if (tracksAdapter.isActive()) {
			getView().findViewById(R.id.temp_pbar).setVisibility(View.VISIBLE);
			getView().findViewById(R.id.temp_txt).setVisibility(View.GONE);
			swipeRefresh.setEnabled(false);
		} else {
			getView().findViewById(R.id.temp_pbar).setVisibility(View.GONE);
			if (tracksAdapter.getItems().size() > 0) {
				getView().findViewById(R.id.temp_txt).setVisibility(View.GONE);
			} else {
				getView().findViewById(R.id.temp_txt).setVisibility(View.VISIBLE);
			}
			swipeRefresh.setEnabled(true);
		}
		listView.setAdapter(null);
		listView.setAdapter(tracksAdapter);
		// Marks tracks as the shown tab, so a tracks response may hide the progress bar.
		tracksAdapter.setVisible(true);
		tracksAdapter.notifyDataSetChanged();
		if (tracksAdapter.isSelectable()) {
			footerView.setVisibility(View.VISIBLE);
		} else {
			footerView.setVisibility(View.GONE);
		}
	}

	/**
	 * Tag 1 marks genres as shown; same three states and footer rule as showPlaylists.
	 */
	final void showGenres() {

		listView.setTag(Integer.valueOf(1));
		if (genresAdapter == null) {
			genresAdapter = new GroupListAdapter(musicBox, R.drawable.album);
			loadGenres(tabsData, false);
			swipeRefresh.setEnabled(false);
		} else if (genresAdapter.isActive()) {
			getView().findViewById(R.id.temp_pbar).setVisibility(View.VISIBLE);
			getView().findViewById(R.id.temp_txt).setVisibility(View.GONE);
			swipeRefresh.setEnabled(false);
		} else {
			getView().findViewById(R.id.temp_pbar).setVisibility(View.GONE);
			if (genresAdapter.getItems().size() > 0) {
				getView().findViewById(R.id.temp_txt).setVisibility(View.GONE);
			} else {
				getView().findViewById(R.id.temp_txt).setVisibility(View.VISIBLE);
			}
			swipeRefresh.setEnabled(true);
		}
		listView.setAdapter(null);
		listView.setAdapter(genresAdapter);
		genresAdapter.setShowHeader(true);
		genresAdapter.notifyDataSetChanged();
		if (genresAdapter.isEnabled()) {
			footerView.setVisibility(View.VISIBLE);
		} else {
			footerView.setVisibility(View.GONE);
		}
	}

	/**
	 * Tag 3 marks artists as shown, and the artists adapter gets its own placeholder drawable;
	 * otherwise it follows showPlaylists.
	 */
	final void showArtists() {

		listView.setTag(Integer.valueOf(3));
		if (artistsAdapter == null) {
			artistsAdapter = new GroupListAdapter(musicBox, R.drawable.artist);
			loadArtists(tabsData, false);
			swipeRefresh.setEnabled(false);
		} else if (artistsAdapter.isActive()) {
			getView().findViewById(R.id.temp_pbar).setVisibility(View.VISIBLE);
			getView().findViewById(R.id.temp_txt).setVisibility(View.GONE);
			swipeRefresh.setEnabled(false);
		} else {
			getView().findViewById(R.id.temp_pbar).setVisibility(View.GONE);
			if (artistsAdapter.getItems().size() > 0) {
				getView().findViewById(R.id.temp_txt).setVisibility(View.GONE);
			} else {
				getView().findViewById(R.id.temp_txt).setVisibility(View.VISIBLE);
			}
			swipeRefresh.setEnabled(true);
		}
		listView.setAdapter(null);
		listView.setAdapter(artistsAdapter);
		artistsAdapter.setShowHeader(true);
		artistsAdapter.notifyDataSetChanged();
		if (artistsAdapter.isEnabled()) {
			footerView.setVisibility(View.VISIBLE);
		} else {
			footerView.setVisibility(View.GONE);
		}
	}

	/**
	 * Reloads the first page of the tab that is currently shown in the list.
	 */
	final void reloadCurrentTab() {
		// Passing true makes the loader reuse the page from the tab's current label as the
		// cacheId. The tag is always set, because onActivityCreated calls showTracks before any
		// refresh can happen.
		switch ((Integer) listView.getTag()) {
			case 0:
				loadTracks(tabsData, true);
				break;

			case 1:
				loadGenres(tabsData, true);
				break;

			case 2:
				loadPlaylists(tabsData, true);
				break;

			case 3:
				loadArtists(tabsData, true);
				break;

			default:
				break;
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {

		super.onActivityCreated(savedInstanceState);
		listView = (ListView) getView().findViewById(R.id.temp_list);

		// The loading footer is added before any adapter is set and then hidden, so it can later
		// be toggled without re-adding it.
		footerView = View.inflate(musicBox, R.layout.footer, null);
		listView.addFooterView(footerView);
		footerView.setVisibility(View.GONE);

		// A non-selectable placeholder footer exists only while showTracks attaches the first
		// adapter, and is removed and dropped right after.
		dummyFooter = new View(listView.getContext());
		listView.addFooterView(dummyFooter, null, false);
		listView.setOnItemClickListener(itemClickListener);
		listView.setOnScrollListener(this);
		showTracks();
		listView.removeFooterView(dummyFooter);
		dummyFooter = null;
		loadTracks(tabsData, false);
		// One shared listener handles all four tab views.
		getView().findViewById(R.id.tracks).setOnClickListener(tabClickListener);
		getView().findViewById(R.id.genres).setOnClickListener(tabClickListener);
		getView().findViewById(R.id.playlist).setOnClickListener(tabClickListener);
		getView().findViewById(R.id.artist).setOnClickListener(tabClickListener);

		// Reports the screen, the tracks tab as opened first, and the page visit through the
		// host's tracking calls.
		musicBox.trackScreen("Chart Screen");
		musicBox.trackEvent("Chart Screen", "click", "Chart-Tracks");
		musicBox.captureUserDetails(null, "page", "", "Chart Screen");

	}

	@Override
	public void onAttach(Activity activity) {

		super.onAttach(activity);
		// The host activity must be a MusicBox, or the cast throws; every other method reaches the
		// host through this field.
		musicBox = (MusicBox) activity;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
	}

	private View rootView = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// Each new view starts on the tracks tab with pull-to-refresh off until a response or
		// error enables it. Any exception is caught, and whatever rootView holds at that point is
		// returned.
		try {
			selectedTabId = R.id.tracks;
			rootView = inflater.inflate(R.layout.template_excht, container, false);
			tabsData = (HeaderMap) getArguments().getSerializable("tabs");
			swipeRefresh = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_refresh_layout);
			swipeRefresh.setColorSchemeResources(R.color.red, R.color.red, R.color.red);
			swipeRefresh.setEnabled(false);
			swipeRefresh.setOnRefreshListener(new ChartRefreshListener(this));

		} catch (Exception e) {
			/* NOP */
		}
		return rootView;
	}

	@Override
	public void onDestroyView() {
		// Releases and drops every adapter, so the show methods create fresh ones and load their
		// first pages again after the view is rebuilt.
		if (genresAdapter != null) {
			genresAdapter.release();
		}
		genresAdapter = null;
		if (artistsAdapter != null) {
			artistsAdapter.release();
		}
		artistsAdapter = null;
		if (tracksAdapter != null) {
			tracksAdapter.release();
		}
		tracksAdapter = null;
		if (playlistsAdapter != null) {
			playlistsAdapter.release();
		}
		playlistsAdapter = null;
		super.onDestroyView();
	}

	@Override
	public void onHiddenChanged(boolean hidden) {

		super.onHiddenChanged(hidden);
		if (!hidden) {
			// When the fragment is shown again, a next-page load still running is cancelled. Only
			// next-page requests are held in loadTask. The error path then clears the tab's
			// in-flight flag and hides the footer.
			if (loadTask != null && loadTask.getStatus() == AsyncTask.Status.RUNNING) {
				loadTask.cancel(true);
				onError(getString(R.string.reqcancel), loadTask.getTag());
				loadTask = null;
			}
		}
	}

	@Override
	public void onOpen() {
		// Opening an item asks the host to toggle playback.
		musicBox.togglePlayback();
	}

	@Override
	public void onResume() {

		super.onResume();
	}

	@Override
	public void onScroll(AbsListView view, int firstVisible, int visibleCount, int totalCount) {

		// Only records positions; the request itself waits for the scroll to come to rest in
		// onScrollStateChanged.
		this.totalItems = totalCount;
		this.visibleEnd = firstVisible + visibleCount;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

		// Only a scroll coming to rest can trigger paging. The tag picks the shown tab, whose
		// adapter exists because its show method created it, and a tab whose next-page flag is
		// already set is skipped.
		switch (scrollState) {
			case SCROLL_STATE_IDLE:
				Integer index = (Integer) listView.getTag();
				if (index.intValue() == 0) {
					if (!tracksAdapter.isSelectable()) {
						loadNextPage(tracksUrl, 5, tracksAdapter.getFilter());
					}
				} else if (index.intValue() == 1) {
					if (!genresAdapter.isEnabled()) {
						loadNextPage(genresUrl, 6, genresAdapter.getLabel());
					}
				} else if (index.intValue() == 2) {
					if (!playlistsAdapter.isEnabled()) {
						loadNextPage(playlistsUrl, 7, playlistsAdapter.getLabel());
					}
				} else if (index.intValue() == 3) {
					if (!artistsAdapter.isEnabled()) {
						loadNextPage(artistsUrl, 8, artistsAdapter.getLabel());
					}
				}
				break;
		}
	}

	@Override
	public final void onResponse(Object payload, int id) {

		// Any response, for any tab, stops the refresh spinner and re-enables pull-to-refresh. Ids
		// 1 to 4 replace a tab's items with its first page; ids 5 to 8 append a next page. Any
		// exception while handling is caught and ignored.
		try {
			swipeRefresh.setRefreshing(false);
			swipeRefresh.setEnabled(true);
			switch (id) {
				case 1:
					tracksAdapter.deactivate();
					// Applies the selected icon to the current tab again.
					selectTab(getView().findViewById(selectedTabId));
					// isVisible is true only while tracks are on screen, so a tracks response
					// leaves another tab's progress bar alone.
					if (tracksAdapter.isVisible()) {
						getView().findViewById(R.id.temp_pbar).setVisibility(View.GONE);
					}
					if (payload != null) {
						HeaderMap root = (HeaderMap) payload;

						// Tracks responses carry their rows under "items", while every group tab
						// reads "genres".
						Vector<HeaderMap> array = (Vector<HeaderMap>) root.get("items");
						// A null or empty list clears the tab and shows the empty text, and the
						// break ends the switch here.
						if (array == null || array.size() <= 0) {
							tracksAdapter.clear();
							tracksAdapter.notifyDataSetChanged();
							getView().findViewById(R.id.temp_txt).setVisibility(View.VISIBLE);
							break;
						} else {
							HeaderMap item = (HeaderMap) root.get("pager");
							// Builds the label that loadNextPage and the loaders parse by fixed
							// offsets. For example, pageno "1" and pages "4" give "currentPage :
							// 1totalPages : 4".
							String label = "currentPage : " + item.getString("pageno") + "totalPages : " + item.getString("pages");
							tracksAdapter.setFilter(label);
							tracksAdapter.setItems(array);
							tracksAdapter.notifyDataSetChanged();
						}
					} else {
						tracksAdapter.clear();
						tracksAdapter.notifyDataSetChanged();
						getView().findViewById(R.id.temp_txt).setVisibility(View.VISIBLE);
					}
					break;

				case 2:
					genresAdapter.deactivate();

					// isShowHeader is true only while genres are on screen; switchTab clears it
					// when another tab is chosen.
					if (genresAdapter.isShowHeader()) {
						getView().findViewById(R.id.temp_pbar).setVisibility(View.GONE);
					}
					if (payload != null) {
						HeaderMap root = (HeaderMap) payload;

						Vector<HeaderMap> array = (Vector<HeaderMap>) root.get("genres");

						if (array == null || array.size() <= 0) {
							genresAdapter.clearItems();
							genresAdapter.notifyDataSetChanged();
							getView().findViewById(R.id.temp_txt).setVisibility(View.VISIBLE);
							break;
						} else {
							HeaderMap item = (HeaderMap) root.get("pager");
							String label = "currentPage : " + item.getString("pageno") + "totalPages : " + item.getString("pages");
							genresAdapter.setLabel(label);
							genresAdapter.setItems(array);
							genresAdapter.notifyDataSetChanged();
						}
					} else {
						genresAdapter.clearItems();
						genresAdapter.notifyDataSetChanged();
						getView().findViewById(R.id.temp_txt).setVisibility(View.VISIBLE);
					}
					break;

				// Artists results are read from the "genres" key too, with the same empty and
				// paging handling as genres.
				case 4:
					artistsAdapter.deactivate();

					if (artistsAdapter.isShowHeader()) {
						getView().findViewById(R.id.temp_pbar).setVisibility(View.GONE);
					}
					if (payload != null) {
						HeaderMap root = (HeaderMap) payload;

						Vector<HeaderMap> array = (Vector<HeaderMap>) root.get("genres");

						if (array == null || array.size() <= 0) {
							artistsAdapter.clearItems();
							artistsAdapter.notifyDataSetChanged();
							getView().findViewById(R.id.temp_txt).setVisibility(View.VISIBLE);
							break;
						} else {
							HeaderMap item = (HeaderMap) root.get("pager");
							String label = "currentPage : " + item.getString("pageno") + "totalPages : " + item.getString("pages");
							artistsAdapter.setLabel(label);
							artistsAdapter.setItems(array);
							artistsAdapter.notifyDataSetChanged();
						}
					} else {
						artistsAdapter.clearItems();
						artistsAdapter.notifyDataSetChanged();
						getView().findViewById(R.id.temp_txt).setVisibility(View.VISIBLE);
					}
					break;

				// Playlists follow the same steps as genres and artists, also reading "genres".
				case 3:
					playlistsAdapter.deactivate();
					if (playlistsAdapter.isShowHeader()) {
						getView().findViewById(R.id.temp_pbar).setVisibility(View.GONE);
					}
					if (payload != null) {
						HeaderMap root = (HeaderMap) payload;
						Vector<HeaderMap> array = (Vector<HeaderMap>) root.get("genres");
						if (array == null || array.size() <= 0) {
							playlistsAdapter.clearItems();
							playlistsAdapter.notifyDataSetChanged();
							getView().findViewById(R.id.temp_txt).setVisibility(View.VISIBLE);
							break;
						} else {
							HeaderMap item = (HeaderMap) root.get("pager");
							String label = "currentPage : " + item.getString("pageno") + "totalPages : " + item.getString("pages");
							playlistsAdapter.setLabel(label);
							playlistsAdapter.setItems(array);
							playlistsAdapter.notifyDataSetChanged();
						}
					} else {
						playlistsAdapter.clearItems();
						playlistsAdapter.notifyDataSetChanged();
						getView().findViewById(R.id.temp_txt).setVisibility(View.VISIBLE);
					}

					break;
				case 5:
					// The footer and the in-flight flag are cleared before the payload is read, so
					// even an empty or null page ends the in-flight state.
					footerView.setVisibility(View.GONE);
					tracksAdapter.setSelectable(false);
					if (payload != null) {
						HeaderMap root = (HeaderMap) payload;
						Vector<HeaderMap> array = (Vector<HeaderMap>) root.get("items");
						// An empty next page leaves both the label and the items unchanged.
						if (array != null && array.size() > 0) {
							HeaderMap item = (HeaderMap) root.get("pager");
							String label = "currentPage : " + item.getString("pageno") + "totalPages : " + item.getString("pages");
							tracksAdapter.setFilter(label);
							// New rows go after those already shown; the vector is handed back to
							// the adapter before the refresh.
							Vector vector = tracksAdapter.getItems();
							vector.addAll(array);
							tracksAdapter.setItems(vector);
							tracksAdapter.notifyDataSetChanged();
						}
					}
					break;
				// Same append steps as for tracks, using the genres label and enabled flag.
				case 6:
					footerView.setVisibility(View.GONE);
					genresAdapter.setEnabled(false);
					if (payload != null) {
						HeaderMap root = (HeaderMap) payload;
						Vector<HeaderMap> array = (Vector<HeaderMap>) root.get("genres");
						if (array != null && array.size() > 0) {
							HeaderMap item = (HeaderMap) root.get("pager");
							String label = "currentPage : " + item.getString("pageno") + "totalPages : " + item.getString("pages");
							genresAdapter.setLabel(label);
							Vector vector = genresAdapter.getItems();
							vector.addAll(array);
							genresAdapter.setItems(vector);
							genresAdapter.notifyDataSetChanged();
						}
					}
					break;
				// Same append steps for playlists.
				case 7:
					footerView.setVisibility(View.GONE);
					playlistsAdapter.setEnabled(false);
					if (payload != null) {
						HeaderMap root = (HeaderMap) payload;
						Vector<HeaderMap> array = (Vector<HeaderMap>) root.get("genres");
						if (array != null && array.size() > 0) {
							HeaderMap item = (HeaderMap) root.get("pager");
							String label = "currentPage : " + item.getString("pageno") + "totalPages : " + item.getString("pages");
							playlistsAdapter.setLabel(label);
							Vector vector = playlistsAdapter.getItems();
							vector.addAll(array);
							playlistsAdapter.setItems(vector);
							playlistsAdapter.notifyDataSetChanged();
						}
					}
					break;
				// Same append steps for artists.
				case 8:
					footerView.setVisibility(View.GONE);
					artistsAdapter.setEnabled(false);
					if (payload != null) {
						HeaderMap root = (HeaderMap) payload;
						Vector<HeaderMap> array = (Vector<HeaderMap>) root.get("genres");
						if (array != null && array.size() > 0) {
							HeaderMap item = (HeaderMap) root.get("pager");
							String label = "currentPage : " + item.getString("pageno") + "totalPages : " + item.getString("pages");
							artistsAdapter.setLabel(label);
							Vector vector = artistsAdapter.getItems();
							vector.addAll(array);
							artistsAdapter.setItems(vector);
							artistsAdapter.notifyDataSetChanged();
						}
					}
					break;
			}
		} catch (Exception e) {

		}
	}

	@Override
	public final void onError(String message, int id) {

		// Every error stops the refresh spinner, shows the message as a toast and hides the
		// progress bar. Each id then clears its tab's active state and in-flight flag, so showing
		// that tab again no longer waits and paging can retry. Next-page ids also hide the footer.
		swipeRefresh.setRefreshing(false);
		swipeRefresh.setEnabled(true);
		musicBox.showToast(message);
		getView().findViewById(R.id.temp_pbar).setVisibility(View.GONE);
		switch (id) {
			case 1:
				tracksAdapter.deactivate();
				tracksAdapter.setSelectable(false);
				break;

			case 2:
				genresAdapter.deactivate();
				genresAdapter.setEnabled(false);
				break;

			case 4:
				artistsAdapter.deactivate();
				artistsAdapter.setEnabled(false);
				break;

			case 3:
				playlistsAdapter.deactivate();
				playlistsAdapter.setEnabled(false);
				break;

			case 5:
				tracksAdapter.deactivate();
				tracksAdapter.setSelectable(false);
				footerView.setVisibility(View.GONE);
				break;

			case 6:
				genresAdapter.deactivate();
				genresAdapter.setEnabled(false);
				footerView.setVisibility(View.GONE);
				break;

			case 8:
				artistsAdapter.deactivate();
				artistsAdapter.setEnabled(false);
				footerView.setVisibility(View.GONE);
				break;

			case 7:
				playlistsAdapter.deactivate();
				playlistsAdapter.setEnabled(false);
				footerView.setVisibility(View.GONE);
				break;
		}
		getView().findViewById(R.id.temp_pbar).setVisibility(View.GONE);
	}

	@Override
	public final void onClose() {
	}

	@Override
	public final int getPageType() {

		return 4;
	}

	/**
	 * Built at field initialisation with this fragment; onActivityCreated attaches it to the list.
	 */
	AdapterView.OnItemClickListener itemClickListener = new ChartItemClickListener(this);

	View.OnClickListener tabClickListener = new ChartTabClickListener(this);

	/**
	 * Returns the screen to a fresh tracks tab. It clears the empty text, highlights the tracks
	 * tab (which also sets selectedTabId), empties and drops every adapter so each tab reloads on
	 * its next showing, and then shows tracks, which starts a new first-page load.
	 */
	public final void resetTabs() {
		getView().findViewById(R.id.temp_txt).setVisibility(View.GONE);
		View view = getView().findViewById(R.id.tracks);
		Chart.this.selectTab(view);
		if (genresAdapter != null) {
			genresAdapter.clearItems();
			genresAdapter.notifyDataSetChanged();
		}
		genresAdapter = null;
		if (tracksAdapter != null) {
			tracksAdapter.clear();
			tracksAdapter.notifyDataSetChanged();
		}
		tracksAdapter = null;
		if (playlistsAdapter != null) {
			playlistsAdapter.clearItems();
			playlistsAdapter.notifyDataSetChanged();
		}
		playlistsAdapter = null;
		if (artistsAdapter != null) {
			artistsAdapter.clearItems();
			artistsAdapter.notifyDataSetChanged();
		}
		artistsAdapter = null;
		showTracks();
	}

	/**
	 * Id of the tab view whose icon is currently selected; selectTab reads it to find the icon to
	 * dim.
	 */
	int selectedTabId = R.id.tracks;
	/**
	 * Indexed by each tab view's numeric tag, so the order tracks, genres, playlists, artists must
	 * match those tags; it is also the order of the list tags 0 to 3.
	 */
	private Integer[] unselectedIcons = { R.drawable.tracks_unsel, R.drawable.genres_unsel, R.drawable.playlist_unsel, R.drawable.artist_unsel };
	private Integer[] selectedIcons = { R.drawable.tracks_sel, R.drawable.genres_sel, R.drawable.playlist_sel, R.drawable.artist_sel };
	/**
	 * Non-null only during onActivityCreated.
	 */
	private View dummyFooter = null;
	/**
	 * Set in onCreateView and used by onResponse, onError and the show methods to switch
	 * pull-to-refresh on or off.
	 */
	SwipeRefreshLayout swipeRefresh = null;
}
