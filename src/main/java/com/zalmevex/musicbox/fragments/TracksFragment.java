/*
 * Shows a list of tracks for one content link. The tracks are either fetched page by page from the
 * network or, for listingType 3, read from the local ALBUMS and TRACKS tables. onCreateView reads
 * the arguments and, for listing types 1 to 5, adds a ContentGroupDetails header that
 * onDirectionChanged hides and shows as the scroll direction changes. onActivityCreated builds the
 * adapter and list and calls loadTracks. Replies arrive in onResponse, whose cases 1 to 4 match
 * the last constructor argument of each FetchTask and AsyncLoader: first page, next page, album
 * row and album tracks. Paging state lives in the adapter's filter string, which onResponse writes
 * and onScrollStateChanged and loadTracks parse.
 */
package com.zalmevex.musicbox.fragments;

import android.app.Activity;
import android.database.DatabaseUtils;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalmevex.musicbox.MusicBox;
import com.zalmevex.musicbox.R;
import com.zalmevex.musicbox.adapter.ItemActionListener;
import com.zalmevex.musicbox.adapter.TrackAdapter;
import com.zalmevex.musicbox.adapter.TrackPreviewAdapter;
import com.zalmevex.musicbox.controls.ObservableListView;
import com.zalmevex.musicbox.imageloader.ImageLoader;
import com.zalmevex.musicbox.listeners.ContentRefreshable;
import com.zalmevex.musicbox.listener.ResponseListener;
import com.zalmevex.musicbox.model.Direction;
import com.zalmevex.musicbox.model.HeaderMap;
import com.zalmevex.musicbox.network.FetchTask;
import com.zalmevex.musicbox.query.AsyncLoader;

import java.lang.ref.WeakReference;
import java.util.Vector;

public class TracksFragment extends ParentFragment implements AbsListView.OnScrollListener, ContentRefreshable, 
											ContentActionListener, ItemActionListener, ResponseListener{

	private TrackPreviewAdapter adapter = null;
	private MusicBox musicBox = null;
	private ObservableListView listView = null;
	private View footerView = null, spacerView = null;
	/**
	 * Set by onScroll; onScrollStateChanged treats lastVisibleIndex equal to totalItemCount as the
	 * list scrolled to its end.
	 */
	private int lastVisibleIndex = 0, totalItemCount = 0;
	/**
	 * initialLoadTask fetches page 1 and nextPageTask the following page; onDestroyView cancels
	 * whichever is still running.
	 */
	private FetchTask nextPageTask = null, initialLoadTask = null;
	/**
	 * contentLink is a URL template whose (PNO) marker is replaced by a page number, or an album
	 * id for listingType 3. contentId is the id from the last first-page reply of listing types 1
	 * or 3, and it is copied into each track's dwn_type.
	 */
	private String contentLink = "", contentId = "";
	/**
	 * Value of the isAlbumListing argument: 3 reads from the database through TrackAdapter, 1 to 5
	 * add the details header, and 1 and 3 attach album insert queries to tracks.
	 */
	private int listingType = 0;
	public ImageLoader imageRequest = null;
	/**
	 * Held weakly so this fragment does not keep its listener alive; onRetry, logEvent and
	 * onDownloadRequested dereference it through get().
	 */
	protected WeakReference listenerRef = null;
	private SwipeRefreshLayout swipeRefresh = null;
	private ImageView headerImage = null;
	/**
	 * Page type returned by getPageType; it is -1 until onCreateView reads the fragmentId
	 * argument, which defaults to 0.
	 */
	private int fragmentId = -1;
	/**
	 * Created only for listing types 1 to 5; otherwise it stays null.
	 */
	private ContentGroupDetails detailsFragment = null;

	@Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        musicBox = (MusicBox)activity;
    }
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
    }

	@Override
	public void onHiddenChanged(boolean hide) {
		super.onHiddenChanged(hide);
		if(!hide){
			if(nextPageTask!=null && nextPageTask.getStatus()==AsyncTask.Status.RUNNING){
				nextPageTask.cancel(true);
				// The error path removes the footer, so a later scroll asks for the page again.
				onError(getString(R.string.reqcancel), nextPageTask.getTag());
				nextPageTask = null;
			}
		}
	}
	
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		contentLink = getArguments().getString("link");
		listingType = getArguments().getInt("isAlbumListing", 0);
		fragmentId = getArguments().getInt("fragmentId", 0);
		// The header fragment goes into fl_CGD under the tag contentGroupDetails, with the same
		// listing type as its argument.
		if(listingType==1 || listingType==2 || 
				listingType==3 || listingType == 4
				|| listingType ==5){
			detailsFragment = new ContentGroupDetails();
			detailsFragment.setListener(this);
			Bundle args = new Bundle();
		    args.putInt("isAlbumListing", listingType);
		    detailsFragment.setArguments(args);
			FragmentTransaction tran = musicBox.getFragmentMgr().beginTransaction();
			tran.add(R.id.fl_CGD, detailsFragment, "contentGroupDetails");
			tran.commit();
		}
		View v = inflater.inflate(R.layout.template_tracks, container, false);
		swipeRefresh = (SwipeRefreshLayout) v.findViewById(R.id.swipe_refresh_layout);
		swipeRefresh.setColorSchemeResources(R.color.red, R.color.red, R.color.red, R.color.red, R.color.red);
		// Pull to refresh stays off until the first reply or error enables it, so it cannot start
		// while the initial load is running.
		swipeRefresh.setEnabled(false);
		swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

			@Override
			public void onRefresh() {
				loadTracks(true);
			}
		});
		return v;
    }
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// TrackAdapter is stored in the TrackPreviewAdapter field, and unlike the other adapter it
		// gets no item action listener.
		if(listingType==3)
			adapter = new TrackAdapter(musicBox);
		else{
			adapter = new TrackPreviewAdapter(musicBox);
			adapter.setListener(this);
		}
		listView = (ObservableListView)getView().findViewById(R.id.temp_list);
		listView.setDirectionListener(this);
		footerView = View.inflate(musicBox, R.layout.footer, null);
		// Adding a footer before setAdapter makes the list wrap its adapter so that footers can be
		// added and removed later, as the paging footer is; the spacer itself is removed at once.
		spacerView = new View(listView.getContext());
		listView.addFooterView(spacerView, null,
				false);
		listView.setAdapter(adapter);
		listView.removeFooterView(spacerView);
		spacerView = null;
		listView.setOnScrollListener(this);
		loadTracks(false);
		musicBox.trackScreen("Track Screen");
		musicBox.captureUserDetails(null, "page", "", "Track Screen");
	}
	
	void loadTracks(boolean isRefresh){
		// Reads the album row whose id equals contentLink from the local ALBUMS table; its reply
		// arrives as type 3.
		if(listingType==3){
    		AsyncLoader loader = new AsyncLoader(this, musicBox, 3);
    		loader.setWhereClause("id="+sqlLiteral(contentLink));
    		loader.loadDatabase("ALBUMS");
    	} 
    	else{
			int currentPage = -1;
			// On refresh the current page is parsed from the filter and passed to setCacheId, e.g.
			// currentPage : 3totalPages : 7 gives 3; otherwise -1 is passed. Page 1 is still the
			// URL requested.
			if(isRefresh){
				String query = adapter.getFilter();
				if(query.length() > 0){
					query =  query.substring(query.indexOf(":") + 2, query.indexOf("totalPages"));
					if(query.length() > 0)
						currentPage = Integer.parseInt(query);
				}
			}
			initialLoadTask = new FetchTask(this, getActivity(), 4, 1);
			initialLoadTask.setCacheId(currentPage);
			initialLoadTask.setCacheMode(FetchTask.getModeText());
			initialLoadTask.execute(contentLink.replace("(PNO)", "1"));
		}
	}
	
	private static String sqlLiteral(String value) {
		// String.valueOf turns null into the text null, and sqlEscapeString wraps the value in
		// single quotes and doubles inner quotes, so O'Neil becomes 'O''Neil'.
		return DatabaseUtils.sqlEscapeString(String.valueOf(value));
	}
	
	@Override
	public void onDestroyView() {
		// The two try blocks are separate, so a failure while releasing views, such as an adapter
		// that is already null, still lets the running tasks be cancelled.
		try{
			adapter.release();
			adapter = null;
			swipeRefresh.removeAllViews();
			swipeRefresh = null;
			if(headerImage!=null){
				headerImage.setImageBitmap(null);
				headerImage.setImageDrawable(null);
				headerImage = null;
			}
		}catch(Exception ex){}
		try{
			if(initialLoadTask!=null && initialLoadTask.getStatus()==AsyncTask.Status.RUNNING){
				initialLoadTask.cancel(true);
				initialLoadTask = null;
			}
			if(nextPageTask!=null && nextPageTask.getStatus()==AsyncTask.Status.RUNNING){
				nextPageTask.cancel(true);
				nextPageTask = null;
			}
		}catch(Exception ex){}
		super.onDestroyView();
	}
	
	public final void setListener(ContentListener listener){
		listenerRef = new WeakReference(listener);
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		this.totalItemCount = totalItemCount;
		// lastVisibleIndex is one past the last visible position, e.g. positions 10 to 19 visible
		// give 20, so it equals totalItemCount only at the end of the list.
		lastVisibleIndex = firstVisibleItem+visibleItemCount;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		switch (scrollState) {
		case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
			// A shown footer means a next-page request is in flight, so no second request starts.
			if(!footerView.isShown()){
				int currentPage = 0, totalPages = 0;
				String query = adapter.getFilter();
				if(query.length()!=0){
					// With the filter currentPage : 3totalPages : 7, the first substring runs from
					// two past the colon to just before totalPages, giving 3. The second starts 13
					// past totalPages, skipping the word, a space, the colon and one more space,
					// giving 7. Page 4 is then requested; at page 7 of 7 the next page 8 exceeds
					// the total, so nothing is requested.
					if(lastVisibleIndex == totalItemCount){
						currentPage = Integer.parseInt(query.substring(query.indexOf(":") + 2, query.indexOf("totalPages")));
						totalPages = Integer.parseInt(query.substring(query.indexOf("totalPages") + 12 + 1, query.length()));
						currentPage = currentPage + 1;
						if(currentPage <= totalPages){
							footerView.setVisibility(View.VISIBLE);
							listView.addFooterView(footerView);
							// The final argument 2 matches the case in onResponse that appends a
							// page instead of replacing the list.
							nextPageTask = new FetchTask(this, musicBox, 4, 2);
							nextPageTask.setCacheMode(FetchTask.getModeText());
							nextPageTask.execute(contentLink.replace("(PNO)", currentPage+""));
						}else if (currentPage == totalPages) {
							listView.removeFooterView(footerView);
							footerView.setVisibility(View.GONE);
						}
					}
				}
			}
			break;
		}
	}

	@Override
	public final void onDirectionChanged(Direction direction) {
		//hide the detailed screen while scrolling up, show it again while scrolling down
			if(null != detailsFragment) {
				if (direction == Direction.UP) {
					if (detailsFragment.isVisible()) {
						FragmentTransaction tran = musicBox.getFragmentMgr().beginTransaction();
						tran.hide(detailsFragment);
						// commitAllowingStateLoss avoids the exception a plain commit throws after
						// the activity state is saved, at the cost that this hide or show may be
						// lost.
						tran.commitAllowingStateLoss();
					}
				} else if (direction == Direction.DOWN) {
					if (detailsFragment.isHidden()) {
						FragmentTransaction tran = musicBox.getFragmentMgr().beginTransaction();
						tran.show(detailsFragment);
						tran.commitAllowingStateLoss();
					}
				}
			}
	}
	
	@Override
	public final void onResponse(Object obj, int type){
		try{
			// Every reply stops the refresh spinner and enables pull to refresh, even when the
			// switch ignores its type.
			swipeRefresh.setRefreshing(false);
			swipeRefresh.setEnabled(true);
			getView().findViewById(R.id.temp_pbar).setVisibility(View.GONE);
			switch (type) {
			case 1:
				if (obj == null){
					adapter.clear();
					adapter.notifyDataSetChanged();
					((TextView)getView().findViewById(R.id.temp_txt)).setTextColor(Color.WHITE);
					getView().findViewById(R.id.temp_txt).setVisibility(View.VISIBLE);
				}else{
					HeaderMap tracksInfo = (HeaderMap) obj;
					// Only listing types 1 to 3 bind details here; a playlist reply binds them
					// below for any listing type.
					if(listingType==1 || listingType==2 ||
							listingType==3)
						detailsFragment.bindDetails(tracksInfo);
					// Tracks are looked up under tracks, then items, then the items of a nested
					// playlist map.
					Vector tracks = (Vector)tracksInfo.getObject("tracks");
					if(tracks==null)
						tracks = (Vector)tracksInfo.getObject("items");
					if(tracks==null){
						HeaderMap playlist = (HeaderMap)tracksInfo.get("playlist");
						if(playlist!=null){
							detailsFragment.bindDetails(tracksInfo);
							tracks = (Vector)playlist.getObject("items");
						}
					}
					if(tracks == null || tracks.size() == 0) {
						adapter.clear();
						adapter.notifyDataSetChanged();
						((TextView)getView().findViewById(R.id.temp_txt)).setTextColor(Color.WHITE);
						getView().findViewById(R.id.temp_txt).setVisibility(View.VISIBLE);
					}else {
						// For listing types 1 and 3, each track records the album id in dwn_type
						// and carries an INSERT for the album row in album_query, built from
						// escaped reply fields with a single-space position.
						if(listingType==1 || listingType==3) {
							
							//to Create Query to insert in to Album Table
							contentId = tracksInfo.getString("id");
							for (int i = 0; i < tracks.size(); i++) {
								HeaderMap trackInfo = (HeaderMap)tracks.get(i);
								trackInfo.setString("dwn_type", contentId+"");
								String albumQuery = new StringBuffer()
														.append("INSERT INTO ALBUMS (id, title, packshot, trackcount, displayduration, artistname, filesize, position) VALUES (")
														.append(sqlLiteral(tracksInfo.getString("id")))
														.append(",")
														.append(sqlLiteral(tracksInfo.getString("title")))
														.append(",")
														.append(sqlLiteral(tracksInfo.getString("packshot")))
														.append(",")
														.append(sqlLiteral(tracksInfo.getString("trackcount")))
														.append(",")
														.append(sqlLiteral(tracksInfo.getString("displayduration")))
														.append(",")
														.append(sqlLiteral(tracksInfo.getString("artistname")))
														.append(",")
														.append(sqlLiteral(tracksInfo.getString("filesize")))
														.append(",")
														.append("'")
														.append(" ")
														.append("'")
														.append(")")
														.toString();
								trackInfo.setString("album_query",albumQuery);
								/*
								 * When only in DOWNLOAD_LISTING
								 */
								if(listingType==3 && 
											trackInfo.getString("isdownloaded").equalsIgnoreCase("0")) {
									// Removing at i and stepping i back keeps the loop from
									// skipping the element that shifts into slot i.
									tracks.remove(i);
									i--;
								}
							}
						}
						HeaderMap pager = (HeaderMap)tracksInfo.get("pager");
						// The filter holds the paging state in the format that
						// onScrollStateChanged and loadTracks parse, e.g. pageno 1 and pages 5
						// give currentPage : 1totalPages : 5.
						adapter.setFilter("currentPage : " + pager.getString("pageno") + "totalPages : " + pager.getString("pages"));
						HeaderMap trackInfo = (HeaderMap)tracks.get(0);
						String link = trackInfo.getString("imagetype");
						// The first track's imagetype decides the placeholder for the whole list;
						// v selects the video one.
						if(link.equalsIgnoreCase("v")) adapter.showVideoPlaceholder();
						adapter.clear();
						adapter.setItems(tracks);
						adapter.notifyDataSetChanged();
					}
				}
				break;
			case 2:
				// The footer is removed before the reply is checked, and an empty page leaves the
				// filter unchanged, so a later scroll asks for the same page again.
				listView.removeFooterView(footerView);
				if(null != obj) {
					HeaderMap tracksInfo = (HeaderMap)obj;
					Vector tracks = (Vector)tracksInfo.getObject("tracks");
					if(tracks == null)
						tracks = (Vector)tracksInfo.getObject("items");
					if(tracks == null){
						HeaderMap playlist = (HeaderMap)tracksInfo.get("playlist");
						if(playlist!=null){
							tracks = (Vector)playlist.getObject("items");
						}
					}
					if(tracks != null && tracks.size() > 0) {
						HeaderMap pager = (HeaderMap)tracksInfo.get("pager");
						adapter.setFilter("currentPage : " + pager.getString("pageno") + "totalPages : " + pager.getString("pages"));
						// New tracks are appended to the adapter's current vector and tagged with
						// the contentId of the first page.
						Vector items = adapter.getItems();
						for (int j = 0; j < tracks.size(); j++) {
							HeaderMap trackInfo = (HeaderMap)tracks.get(j);
							trackInfo.setString("dwn_type", contentId+"");
						}
						items.addAll(tracks);
						adapter.setItems(items);
						adapter.notifyDataSetChanged();
					}
				}
				break;
			// An album row from the database fills the header, then a second query for its TRACKS
			// rows follows, answered as type 4.
			case 3:
				if (null != obj) {
					Vector trackInfo = (Vector) obj;
					if (null != trackInfo && trackInfo.size() > 0) {
						detailsFragment.bindDetails((HeaderMap) trackInfo.get(0));
						AsyncLoader loader;
						loader = new AsyncLoader(this, musicBox, 4);
						loader.setWhereClause("albumid="+sqlLiteral(((HeaderMap)trackInfo.get(0)).getString("id")));
						loader.loadDatabase("TRACKS");
					}
				} else {
					adapter.clear();
					adapter.notifyDataSetChanged();
					((TextView)getView().findViewById(R.id.temp_txt)).setTextColor(Color.WHITE);
					getView().findViewById(R.id.temp_txt).setVisibility(View.VISIBLE);
				}
				break;
			case 4:
				if (obj != null) {
					Vector playlistTracks = (Vector)obj;
					if(playlistTracks != null && playlistTracks.size() > 0) {
						// Page 0 of 0 stops scroll paging, because the next page 1 exceeds the
						// total 0.
						adapter.setFilter("currentPage : " + 0 + "totalPages : " + 0);
						adapter.setItems(playlistTracks);
						adapter.notifyDataSetChanged();
					} else{
						adapter.clear();
						adapter.notifyDataSetChanged();
						getView().findViewById(R.id.temp_txt).setVisibility(View.VISIBLE);
					}
				}
				break;
			default:
				break;
			}
		}catch(Exception ex){}
	}

	@Override
	public final void onError(String errMsg, int sourceType) {
		// Puts the refresh control, footer and progress bar back to idle as a reply would, and
		// shows the message as a toast.
		swipeRefresh.setRefreshing(false);
		swipeRefresh.setEnabled(true);
		musicBox.showToast(errMsg);
		listView.removeFooterView(footerView);
		getView().findViewById(R.id.temp_pbar).setVisibility(View.GONE);
	}
	
	public final void resetAdapter() {
		// Does nothing before onActivityCreated or after onDestroyView, while the adapter is null.
		if(null != adapter) adapter.stopIfPlaying();
	}
	
	public final String getDetailsInfo(){
		// Returns the header's title; only listing types 1 to 5 create the header.
		return detailsFragment.getTitle();
	}
	
	public final Vector getTracks(){
		return adapter.getItems();
	}
	
	@Override
	public final void onRetry(){
		((ContentListener)listenerRef.get()).appendItems(adapter.getItems());
	}
	
	@Override
	public final void onOpen(){
		// Opening an item toggles playback in the host activity, whatever the item.
		musicBox.togglePlayback();
	}
	
	@Override
	public final void onClose(){
	}
	
	@Override
	public final int getPageType(){
		return fragmentId;
	}
	
	@Override
	public final void logEvent(String fragment, String action, String details, int eventAction){
		((ContentListener)listenerRef.get()).trackEvent(fragment, action, details, eventAction);
	}
	
	@Override
	public final void onDownloadRequested() {
		((ContentListener)listenerRef.get()).showItems(adapter.getItems());
	}
}
