/*
 * Shows the user's library in one drag-and-drop list with four tabs (tracks, albums, playlists,
 * videos). Each tab has its own adapter, created on the tab's first visit and kept until the view
 * is destroyed. Tracks, videos and albums are first read from the local database through
 * AsyncLoader, and playlists come from the network through FetchTask. Results are handled in
 * onResponse by task id, which fills the tab's adapter and sets the progress bar, empty text and
 * edit/save buttons. Scrolling to the end requests the next page using a label stored in the
 * adapter, while an adapter flag marks a page request as in flight. Edit mode swaps in a
 * LibraryAdapter for reordering and, on exit, writes flagged positions to the TrackStore.
 */
package com.zalmevex.musicbox.fragments;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.zalmevex.musicbox.MusicBox;
import com.zalmevex.musicbox.R;
import com.zalmevex.musicbox.adapter.GroupListAdapter;
import com.zalmevex.musicbox.adapter.MyLibraryTrackAdapter;
import com.zalmevex.musicbox.database.TrackStore;
import com.zalmevex.musicbox.draglist.DragCallback;
import com.zalmevex.musicbox.draglist.DragNDropListView;
import com.zalmevex.musicbox.draglist.ItemMoveListener;
import com.zalmevex.musicbox.draglist.LibraryAdapter;
import com.zalmevex.musicbox.draglist.Reorderable;
import com.zalmevex.musicbox.listener.ResponseListener;
import com.zalmevex.musicbox.model.HeaderMap;
import com.zalmevex.musicbox.network.FetchTask;
import com.zalmevex.musicbox.query.AsyncLoader;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Vector;

/**
 * Implements OnScrollListener to drive paging and ResponseListener to receive the results of the
 * loads and fetches it starts.
 */
public class MyLibrary extends ParentFragment implements OnScrollListener, ResponseListener{
	
	/**
	 * Tab adapters stay null until their tab is first opened. The load methods test for null to
	 * choose between starting a load and restoring the tab, and onDestroyView sets them back to
	 * null.
	 */
	MyLibraryTrackAdapter videoAdapter = null;
	/**
	 * Drag adapters are built fresh by enterEditMode for the tab being edited only.
	 */
	LibraryAdapter albumDragAdapter = null;
	LibraryAdapter playlistDragAdapter;
	LibraryAdapter trackDragAdapter;
	LibraryAdapter videoDragAdapter;
	GroupListAdapter playlistAdapter;
	GroupListAdapter albumAdapter = null;
	ListAdapter listAdapter;
	MyLibraryTrackAdapter trackAdapter;
	MusicBox musicBox = null;
	/**
	 * Shared by all four tabs. Its tag holds the current tab index (0 tracks, 1 albums, 2
	 * playlists, 3 videos), which enterEditMode, getCurrentTab and onScrollStateChanged read.
	 */
	DragNDropListView listView = null;
	View editLayout;
	/**
	 * List footer shown while a next-page request is in flight. It must exist before any load
	 * method runs, because each one sets its visibility.
	 */
	View footerView = null;
	TextView editText,saveText;
	/**
	 * Items of the tab being edited, also reused as scratch by removePlaylist.
	 */
	private Vector currentItems;
	/**
	 * currentTab is the tab index captured by enterEditMode for exitEditMode. lastVisibleItem and
	 * visibleItemCount are written by onScroll and compared in fetchNextPage.
	 */
	private int currentTab,lastVisibleItem = 0, visibleItemCount = 0;
	/**
	 * Holds only the latest next-page request, so onHiddenChanged can cancel it.
	 */
	private FetchTask fetchTask = null;
	/**
	 * Id of the highlighted tab view; updateTabIcons reads it to find the icon to reset.
	 */
	int selectedTabId = R.id.tracks;
	/**
	 * Indexed by each tab view's numeric tag, in the same order as selectedIcons.
	 */
	private Integer[] unselectedIcons = {R.drawable.tracks_unsel,R.drawable.album_unsel,R.drawable.playlist_unsel,R.drawable.videos_unsel};
	/**
	 * Created in onActivityCreated when still null. Removals and edit-mode position saves go
	 * through it.
	 */
	public TrackStore downloadStore = null;
	private Integer[] selectedIcons = {R.drawable.tracks_sel,R.drawable.album_sel,R.drawable.playlist_sel,R.drawable.videos_sel};
	/**
	 * Listener objects receive this fragment when it is constructed, so they exist before
	 * onCreateView and onActivityCreated attach them.
	 */
	AdapterView.OnItemClickListener itemClickListener = new MyLibraryItemClickListener(this);
	
	View.OnClickListener tabClickListener = new MyLibraryTabClickListener(this);
	
	/**
	 * Keeps only the items whose id text does not occur anywhere in the string stored under
	 * purpose, preserving their order in a new Vector and leaving the input untouched. For
	 * example, with a stored value of "12,40", an item with id "40" is dropped and one with id "7"
	 * is kept.
	 */
	private Vector excludeKnownItems(String purpose, Vector list){
		Vector uniqueList = new Vector();
		String ids = musicBox.getStoredValue(purpose);
		for(int i=0;i<list.size();i++){
			HeaderMap map = (HeaderMap)list.get(i);
			if(!ids.contains(map.getString("id")))
				uniqueList.add(map);
		}
		return uniqueList;
	}
	
	/**
	 * Resets the previously selected tab's image to its unselected icon. When view is not null, it
	 * then shows the selected icon on view and records view as selected. Each tab view's tag must
	 * parse as an integer from 0 to 3 to index both icon arrays. Passing the current tab's own
	 * view, as onResponse does, simply redraws that tab as selected.
	 */
	private void updateTabIcons(View view){
		ImageView prevImageView = (ImageView)getView().findViewById(selectedTabId);
		Integer index = Integer.parseInt(prevImageView.getTag().toString());
		prevImageView.setImageDrawable(null);
		prevImageView.setImageDrawable(getResources().getDrawable(unselectedIcons[index]));
		if(view != null){
			index = Integer.parseInt(view.getTag().toString());
			((ImageView) view).setImageDrawable(getResources().getDrawable(selectedIcons[index]));
			selectedTabId = view.getId();
		}
	}
	
	// stops a running fling through the hidden fling runnable of the list view
	static void stopFling(AbsListView view) {
		try {
			// The field and the inner class are private platform members reached by reflection.
			// Any failure is swallowed below, so the call does nothing where they are absent.
			Field flingField = AbsListView.class.getDeclaredField("mFlingRunnable");
			flingField.setAccessible(true);
			Object flingRunnable = flingField.get(view);
			// A null runnable means no fling was started, so there is nothing to end.
			if (flingRunnable != null) {
				Method endFling = Class.forName("android.widget.AbsListView$FlingRunnable")
						.getDeclaredMethod("endFling");
				endFling.setAccessible(true);
				endFling.invoke(flingRunnable);
			}
		} catch (Exception e) {
		}
	}
	
	/**
	 * Hides the adapter of the tab being left and records newTabId as selected. onResponse hides
	 * the shared progress bar only while the responding tab's adapter is still visible or showing
	 * its header. A late result for a tab left behind therefore leaves the current tab's bar
	 * alone. Unknown tab ids only update selectedTabId.
	 */
	static void switchTab(MyLibrary library, int tabId, int newTabId) {
		switch (tabId) {
		case R.id.tracks:
			if (library.trackAdapter != null)
				library.trackAdapter.setVisible(false);
			break;
		case R.id.playlist:
			if (library.playlistAdapter != null)
				library.playlistAdapter.setShowHeader(false);
			break;
		case R.id.albums:
			if (library.albumAdapter != null)
				library.albumAdapter.setShowHeader(false);
			break;
		case R.id.videos:
			if (library.videoAdapter != null)
				library.videoAdapter.setVisible(false);
			break;
		default:
			break;
		}
		library.selectedTabId = newTabId;
	}
	
	/**
	 * Static access to the private updateTabIcons for callers that hold a MyLibrary reference.
	 */
	static void selectTab(MyLibrary library, View view) {
		library.updateTabIcons(view);
	}
	
	/**
	 * Requests the page after the one recorded in filter, but only when the list is scrolled to
	 * its end and filter is not empty. Take the filter "currentPage : 2totalPages : 5":
	 * currentPage is the text from index 14 up to "totalPages", which is "2", and totalPages is
	 * the text 13 characters past that word, which is "5". Page 3 is then fetched. Database loads
	 * store "currentPage : 0totalPages : 0", giving page 1 against a total of 0, so those tabs
	 * never page.
	 */
	private void fetchNextPage(String saveTo, int responseType, String filter){
		// With 21 rows, first visible row 15 and six rows on screen, lastVisibleItem is 21 and the
		// stored total is 21, so paging proceeds.
		if(lastVisibleItem != visibleItemCount||filter.length()==0)
			return;
		// filter reads "currentPage : <page>totalPages : <pages>"
		String currentPage = filter.substring(14,filter.indexOf("totalPages"));
		String totalPages = filter.substring(filter.indexOf("totalPages")+13, filter.length());
		int page = Integer.parseInt(currentPage)+1;
		int total = Integer.parseInt(totalPages);
		if(page <= total){
			String targetURL; 
			// Marks the tab's page request as in flight; onScrollStateChanged skips new requests
			// while this flag is set. onResponse and onError cases 5 to 8 clear it again. Types 5
			// to 8 are tracks, albums, playlists and videos in that order.
			switch (responseType) {
			case 5:
				trackAdapter.setSelectable(true);
				break;
				
			case 6:
				albumAdapter.setEnabled(true);
				break;
				
			case 7:
				playlistAdapter.setEnabled(true);
				break;
				
			case 8:
				videoAdapter.setSelectable(true);
				break;
			}
			// The footer stays visible until a response or an error hides it.
			footerView.setVisibility(View.VISIBLE);
			// Playlists use their own URL template with only the (PNO) page placeholder. The other
			// tabs also replace (CTYP) with saveTo.
			if(responseType == 7)
				targetURL  = musicBox.getSetting("playlist_user").replace("(PNO)", page+"");
			else
				targetURL  = musicBox.getSetting("mydownload").replace("(PNO)", page+"").replace("(CTYP)",saveTo);
			// Kept in fetchTask so onHiddenChanged can cancel it.
			fetchTask = new FetchTask(this, musicBox, 4, responseType);
			fetchTask.execute(new String[] {targetURL});
		}else if(page == total)
			footerView.setVisibility(View.GONE);
	}
	
	/**
	 * Rebinds the list to a new plain LibraryAdapter over items, as used after a removal; the
	 * tab's own adapter is only detached. An empty list shows the empty text and hides edit and
	 * save.
	 */
	private void showItems(Vector items){
		listView.setAdapter(null);
		LibraryAdapter adapter = new LibraryAdapter(musicBox);
		listView.setAdapter(adapter);
		adapter.setItems(items);
		if(items.size() == 0){
			View view = getView().findViewById(R.id.temp_txt);
			view.setVisibility(View.VISIBLE);
			saveText.setVisibility(View.GONE);
			editText.setVisibility(View.GONE);
		}
		adapter.notifyDataSetChanged();
	}
	
	/**
	 * Opens the tracks tab. On the first call it creates the adapter and starts a local query with
	 * task id 9 for this user's tracks that have no album. On later calls it restores the progress
	 * bar, empty text and edit/save buttons from the adapter's state, where isActive means the
	 * first load has not yet answered. In both cases the adapter is reattached and made visible,
	 * and the footer follows the in-flight page flag.
	 */
	final void loadTracksTab() {
		listView.setTag(Integer.valueOf(0));
		if(trackAdapter == null){
			trackAdapter = new MyLibraryTrackAdapter(musicBox, R.drawable.track);
			showLoadingState();
			AsyncLoader loader = new AsyncLoader(this, musicBox, 9);
			// imagetype 'A' here versus 'V' in loadVideosTab is what separates the tracks tab from
			// the videos tab within the same TRACKS table.
			loader.setWhereClause("imagetype='A' AND albumid='' AND userid='"+musicBox.getStoredValue("userid")+"'");
			loader.enableSorting();
			loader.loadDatabase("TRACKS");
		}else{
			View view;
			if(trackAdapter.getItems().size()>0){
				saveText.setVisibility(View.VISIBLE);
				editText.setVisibility(View.VISIBLE);
			}else{
				saveText.setVisibility(View.GONE);
				editText.setVisibility(View.GONE);
			}
			if(trackAdapter.isActive()){
				view = getView().findViewById(R.id.temp_pbar);
				view.setVisibility(View.VISIBLE);
				view = getView().findViewById(R.id.temp_txt);
				view.setVisibility(View.GONE);
			}else{
				view = getView().findViewById(R.id.temp_pbar);
				view.setVisibility(View.GONE);
				if(trackAdapter.getItems().size()>0)
				{
					view = getView().findViewById(R.id.temp_txt);
					view.setVisibility(View.GONE);
				}
				else
				{
					view = getView().findViewById(R.id.temp_txt);
					view.setVisibility(View.VISIBLE);
				}
			}
		}
		// Binding null first makes the list drop whatever adapter the previous tab left before
		// this one is attached.
		listView.setAdapter(null);
		listView.setAdapter(trackAdapter);
		// Marks the tab as shown, so onResponse case 1 or 9 will hide the shared progress bar for
		// it.
		trackAdapter.setVisible(true);
		trackAdapter.notifyDataSetChanged();
		// isSelectable is the in-flight page flag set by fetchNextPage, so the footer reappears
		// while a page request for this tab is still running.
		if(trackAdapter.isSelectable())
			footerView.setVisibility(View.VISIBLE);
		else
			footerView.setVisibility(View.GONE);
	}
	
	/**
	 * Follows the same flow as loadTracksTab, but playlists start from the network. A FetchTask
	 * with task id 3 requests page 1 of the user playlist URL, using the cache mode from
	 * FetchTask.getModeClear() with allowCacheFallback enabled.
	 */
	static void loadPlaylistTab(MyLibrary library) {
		library.listView.setTag(Integer.valueOf(2));
		if(library.playlistAdapter == null){
			library.playlistAdapter = new GroupListAdapter(library.musicBox, R.drawable.album);
			library.showLoadingState();
			library.getView().findViewById(R.id.temp_pbar).setVisibility(View.VISIBLE);
			String targetURL = library.musicBox.getSetting("playlist_user").replace("(PNO)", "1");
			FetchTask task = new FetchTask(library, library.getActivity(), 4, 3);
			task.setCacheMode(FetchTask.getModeClear());
			task.allowCacheFallback();
			task.execute(new String[] {targetURL});
		}else{
			if(library.playlistAdapter.getItems().size()>0){
				library.saveText.setVisibility(View.VISIBLE);
				library.editText.setVisibility(View.VISIBLE);
			}else{
				library.saveText.setVisibility(View.GONE);
				library.editText.setVisibility(View.GONE);
			}
			if(library.playlistAdapter.isActive()){
				library.getView().findViewById(R.id.temp_pbar).setVisibility(View.VISIBLE);
				library.getView().findViewById(R.id.temp_txt).setVisibility(View.GONE);
			}else{
				library.getView().findViewById(R.id.temp_pbar).setVisibility(View.GONE);
				if(library.playlistAdapter.getItems().size()>0)
					library.getView().findViewById(R.id.temp_txt).setVisibility(View.GONE);
				else
					library.getView().findViewById(R.id.temp_txt).setVisibility(View.VISIBLE);
			}
		}
		library.listView.setAdapter(null);
		library.listView.setAdapter(library.playlistAdapter);
		// For group adapters, setShowHeader serves as the visibility flag; onResponse case 3
		// checks it before hiding the progress bar.
		library.playlistAdapter.setShowHeader(true);
		library.playlistAdapter.notifyDataSetChanged();
		// isEnabled is the playlist tab's in-flight page flag.
		if(library.playlistAdapter.isEnabled())
			library.footerView.setVisibility(View.VISIBLE);
		else
			library.footerView.setVisibility(View.GONE);
	}
	
	/**
	 * Hides the empty text and shows the progress bar while a tab's first load runs.
	 */
	final void showLoadingState(){
		getView().findViewById(R.id.temp_txt).setVisibility(View.GONE);
		getView().findViewById(R.id.temp_pbar).setVisibility(View.VISIBLE);
	}
	
	/**
	 * Works like loadTracksTab, but uses task id 10 and rows with imagetype 'V'.
	 */
	static void loadVideosTab(MyLibrary library) {
		library.listView.setTag(Integer.valueOf(3));
		if(library.videoAdapter == null){
			library.videoAdapter = new MyLibraryTrackAdapter(library.musicBox, R.drawable.video);
			library.showLoadingState();
			AsyncLoader loader = new AsyncLoader(library, library.musicBox, 10);
			loader.setWhereClause("imagetype='V' AND albumid='' AND userid='"+library.musicBox.getStoredValue("userid")+"'");
			loader.enableSorting();
			loader.loadDatabase("TRACKS");
		}else{
			if(library.videoAdapter.getItems().size()>0){
				library.saveText.setVisibility(View.VISIBLE);
				library.editText.setVisibility(View.VISIBLE);
			}else{
				library.saveText.setVisibility(View.GONE);
				library.editText.setVisibility(View.GONE);
			}
			if(library.videoAdapter.isActive()){
				library.getView().findViewById(R.id.temp_pbar).setVisibility(View.VISIBLE);
				library.getView().findViewById(R.id.temp_txt).setVisibility(View.GONE);
			}else{
				library.getView().findViewById(R.id.temp_pbar).setVisibility(View.GONE);
				if(library.videoAdapter.getItems().size()>0)
					library.getView().findViewById(R.id.temp_txt).setVisibility(View.GONE);
				else
					library.getView().findViewById(R.id.temp_txt).setVisibility(View.VISIBLE);
			}
		}
		library.listView.setAdapter(null);
		library.listView.setAdapter(library.videoAdapter);
		library.videoAdapter.setVisible(true);
		library.videoAdapter.notifyDataSetChanged();
		if(library.videoAdapter.isSelectable())
			library.footerView.setVisibility(View.VISIBLE);
		else
			library.footerView.setVisibility(View.GONE);
	}
	
	/**
	 * Loads the local ALBUMS table with task id 11 and no where clause. For this tab, isEnabled
	 * and setShowHeader play the roles that isSelectable and setVisible play for tracks.
	 */
	static void loadAlbumsTab(MyLibrary library) {
		library.listView.setTag(Integer.valueOf(1));
		if(library.albumAdapter == null){
			library.albumAdapter = new GroupListAdapter(library.musicBox, R.drawable.album);
			library.showLoadingState();
			AsyncLoader loader = new AsyncLoader(library, library.musicBox, 11);
			loader.enableSorting();
			loader.loadDatabase("ALBUMS");
		}else{
			if(library.albumAdapter.getItems().size()>0){
				library.saveText.setVisibility(View.VISIBLE);
				library.editText.setVisibility(View.VISIBLE);
			}else{
				library.saveText.setVisibility(View.GONE);
				library.editText.setVisibility(View.GONE);
			}
			if(library.albumAdapter.isActive()){
				library.getView().findViewById(R.id.temp_pbar).setVisibility(View.VISIBLE);
				library.getView().findViewById(R.id.temp_txt).setVisibility(View.GONE);
			}else{
				library.getView().findViewById(R.id.temp_pbar).setVisibility(View.GONE);
				if(library.albumAdapter.getItems().size()>0)
					library.getView().findViewById(R.id.temp_txt).setVisibility(View.GONE);
				else
					library.getView().findViewById(R.id.temp_txt).setVisibility(View.VISIBLE);
			}
		}
		library.listView.setAdapter(null);
		library.listView.setAdapter(library.albumAdapter);
		library.albumAdapter.setShowHeader(true);
		library.albumAdapter.notifyDataSetChanged();
		if(library.albumAdapter.isEnabled())
			library.footerView.setVisibility(View.VISIBLE);
		else
			library.footerView.setVisibility(View.GONE);
	}

	/**
	 * Switches the current tab into reorder mode. It hides the edit button, shows the edit bar and
	 * records the tab index in currentTab for exitEditMode. It then binds a new LibraryAdapter
	 * over the tab's items so rows can be dragged. The tab's adapter must already exist, which
	 * holds once that tab's load method has run.
	 */
	public final void enterEditMode() {
		editText.setVisibility(View.GONE);
		editLayout.setVisibility(View.VISIBLE);
		// Unboxing relies on a load method having set the tag; onActivityCreated always opens the
		// tracks tab first.
		currentTab = (Integer) listView.getTag();
		switch (currentTab) {
		case 0:
			currentItems = trackAdapter.getItems();
			listView.setAdapter(null);
			trackDragAdapter = new LibraryAdapter(musicBox);
			listView.setAdapter(trackDragAdapter);
			trackDragAdapter.setItems(currentItems);
			trackDragAdapter.notifyDataSetChanged();
			break;
		case 1:
			currentItems = albumAdapter.getItems();
			listView.setAdapter(null);
			albumDragAdapter = new LibraryAdapter(musicBox);
			listView.setAdapter(albumDragAdapter);
			albumDragAdapter.setItems(currentItems);
			albumDragAdapter.notifyDataSetChanged();
			break;
		case 2:
			currentItems = playlistAdapter.getItems();
			listView.setAdapter(null);
			playlistDragAdapter = new LibraryAdapter(musicBox);
			listView.setAdapter(playlistDragAdapter);
			playlistDragAdapter.setItems(currentItems);
			playlistDragAdapter.notifyDataSetChanged();
			break;
		case 3:
			currentItems = videoAdapter.getItems();
			listView.setAdapter(null);
			videoDragAdapter = new LibraryAdapter(musicBox);
			listView.setAdapter(videoDragAdapter);
			videoDragAdapter.setItems(currentItems);
			videoDragAdapter.notifyDataSetChanged();
			break;
		default:
			break;
		}
	}

	/**
	 * Ids 1 to 4 carry a HeaderMap with a list and a pager; ids 9 to 11 carry a plain Vector from
	 * the database. These first-load ids clear the tab's active flag, hide the progress bar if
	 * that tab is shown, and then either replace the items or show the empty text. Page ids 5 to 8
	 * clear the in-flight flag, hide the footer and append items.
	 */
	@Override
	public final void onResponse(Object response, int taskID) {
		try {
			switch (taskID) {
			case 3:
				playlistAdapter.deactivate();
				if (playlistAdapter.isShowHeader())
					getView().findViewById(R.id.temp_pbar).setVisibility(View.GONE);
				if (response != null) {
					HeaderMap map = (HeaderMap) response;
					Vector playlists = (Vector) map.getObject("playlists");
					// A non-empty result enables edit and save and stores the pager in the label,
					// so fetchNextPage can later request pageno + 1.
					if (playlists != null && playlists.size() > 0) {
						saveText.setVisibility(View.VISIBLE);
						editText.setVisibility(View.VISIBLE);
						HeaderMap pager = (HeaderMap) map.get("pager");
						playlistAdapter.setLabel("currentPage : "	+ pager.getString("pageno") + "totalPages : "	+ pager.getString("pages"));
						playlistAdapter.setItems(playlists);
						playlistAdapter.notifyDataSetChanged();
					} else {
						playlistAdapter.clearItems();
						playlistAdapter.notifyDataSetChanged();
						getView().findViewById(R.id.temp_txt).setVisibility(
								View.VISIBLE);
						saveText.setVisibility(View.GONE);
						editText.setVisibility(View.GONE);
					}
				} else {
					playlistAdapter.clearItems();
					playlistAdapter.notifyDataSetChanged();
					getView().findViewById(R.id.temp_txt).setVisibility(View.VISIBLE);
					saveText.setVisibility(View.GONE);
					editText.setVisibility(View.GONE);
				}
				break;
			case 2:
				albumAdapter.deactivate();
				if(albumAdapter.isShowHeader()) getView().findViewById(R.id.temp_pbar).setVisibility(View.GONE);
				if(response!=null){
					HeaderMap map = (HeaderMap)response;
					Vector albums = (Vector) map.getObject("albums");
					Vector uniqueAlbums = new Vector();
					// Items already recorded under mylib_alb are dropped. If none remain, break
					// leaves the switch at once: the empty text shows, but the adapter keeps its
					// previous items and label.
					if(albums != null && albums.size() > 0){
						uniqueAlbums = excludeKnownItems("mylib_alb", albums);
						if(uniqueAlbums.size()==0){
							View view = getView().findViewById(R.id.temp_txt);
							view.setVisibility(View.VISIBLE);
							break;
						}
						HeaderMap pager = (HeaderMap)map.get("pager");
						albumAdapter.setLabel("currentPage : "+pager.getString("pageno")+"totalPages : "+pager.getString("pages"));
						albumAdapter.setItems(uniqueAlbums);
						albumAdapter.notifyDataSetChanged();
					}else{
						albumAdapter.clearItems();
						albumAdapter.notifyDataSetChanged();
						getView().findViewById(R.id.temp_txt).setVisibility(View.VISIBLE);
					}
				}else{
					albumAdapter.clearItems();
					albumAdapter.notifyDataSetChanged();
					getView().findViewById(R.id.temp_txt).setVisibility(View.VISIBLE);
				}
				break;
			case 1:
				trackAdapter.deactivate();
				// Redraws the current tab's icon as selected once the first track result arrives.
				updateTabIcons(getView().findViewById(selectedTabId));
				if(trackAdapter.isVisible()) getView().findViewById(R.id.temp_pbar).setVisibility(View.GONE);
				if(response!=null){
					HeaderMap map = (HeaderMap)response;
					Vector tracks = (Vector) map.getObject("tracks");
					Vector uniqueTracks = new Vector();
					if(tracks != null && tracks.size() > 0){
						uniqueTracks = excludeKnownItems("mylib_t", tracks);
						if(uniqueTracks.size()==0){
							View view = getView().findViewById(R.id.temp_txt);
							view.setVisibility(View.VISIBLE);
							break;
						}
						HeaderMap pager = (HeaderMap)map.get("pager");
						trackAdapter.setFilter("currentPage : "+pager.getString("pageno")+"totalPages : "+pager.getString("pages"));
						trackAdapter.setItems(uniqueTracks);
						trackAdapter.notifyDataSetChanged();
					}else{
						trackAdapter.clear();
						trackAdapter.notifyDataSetChanged();
						getView().findViewById(R.id.temp_txt).setVisibility(View.VISIBLE);
					}
				}else{
					trackAdapter.clear();
					trackAdapter.notifyDataSetChanged();
					getView().findViewById(R.id.temp_txt).setVisibility(View.VISIBLE);
				}
				break;
			case 4:
				videoAdapter.deactivate();
				if(videoAdapter.isVisible()) getView().findViewById(R.id.temp_pbar).setVisibility(View.GONE);
				if(response!=null){
					HeaderMap map = (HeaderMap)response;
					Vector videos = (Vector) map.getObject("videos");
					Vector uniqueVideos = new Vector();
					if(videos != null && videos.size() > 0){
						uniqueVideos = excludeKnownItems("mylib_vid", videos);
						if(uniqueVideos.size()==0){
							View view = getView().findViewById(R.id.temp_txt);
							view.setVisibility(View.VISIBLE);
							break;
						}
						HeaderMap pager = (HeaderMap)map.get("pager");
						videoAdapter.setFilter("currentPage : "+pager.getString("pageno")+"totalPages : "+pager.getString("pages"));
						videoAdapter.setItems(uniqueVideos);
						videoAdapter.notifyDataSetChanged();
					}else{
						videoAdapter.clear();
						videoAdapter.notifyDataSetChanged();
						getView().findViewById(R.id.temp_txt).setVisibility(View.VISIBLE);
					}
				}else{
					videoAdapter.clear();
					videoAdapter.notifyDataSetChanged();
					getView().findViewById(R.id.temp_txt).setVisibility(View.VISIBLE);
				}
				break;
			case 9:
				trackAdapter.deactivate();
				updateTabIcons(getView().findViewById(selectedTabId));
				if(trackAdapter.isVisible()) getView().findViewById(R.id.temp_pbar).setVisibility(View.GONE);
				if(response!=null){
					saveText.setVisibility(View.VISIBLE);
					editText.setVisibility(View.VISIBLE);
					Vector tracks = (Vector)response;
					if(tracks != null && tracks.size() > 0){
						// A database result has no pager, so a label of 0 pages makes
						// fetchNextPage compute page 1 against a total of 0 and never request
						// more.
						trackAdapter.setFilter("currentPage : 0".concat("totalPages : 0"));
						trackAdapter.setItems(tracks);
						trackAdapter.notifyDataSetChanged();
					}else{
						trackAdapter.clear();
						trackAdapter.notifyDataSetChanged();
						getView().findViewById(R.id.temp_txt).setVisibility(View.VISIBLE);
						saveText.setVisibility(View.GONE);
						editText.setVisibility(View.GONE);
					}
				}else{
					trackAdapter.clear();
					trackAdapter.notifyDataSetChanged();
					getView().findViewById(R.id.temp_txt).setVisibility(View.VISIBLE);
					saveText.setVisibility(View.GONE);
					editText.setVisibility(View.GONE);
				}
				break;
				
			case 10:
				videoAdapter.deactivate();
				if(videoAdapter.isVisible()) getView().findViewById(R.id.temp_pbar).setVisibility(View.GONE);
				if(response!=null){
					saveText.setVisibility(View.VISIBLE);
					editText.setVisibility(View.VISIBLE);
					Vector videos = (Vector)response;
					if(videos != null && videos.size() > 0){
						videoAdapter.setFilter("currentPage : 0".concat("totalPages : 0"));
						videoAdapter.setItems(videos);
						videoAdapter.notifyDataSetChanged();
					}else{
						videoAdapter.clear();
						videoAdapter.notifyDataSetChanged();
						getView().findViewById(R.id.temp_txt).setVisibility(View.VISIBLE);
						saveText.setVisibility(View.GONE);
						editText.setVisibility(View.GONE);
					}
				}else{
					videoAdapter.clear();
					videoAdapter.notifyDataSetChanged();
					getView().findViewById(R.id.temp_txt).setVisibility(View.VISIBLE);
					saveText.setVisibility(View.GONE);
					editText.setVisibility(View.GONE);
				}
				break;
				
			case 11:
				albumAdapter.deactivate();
				if(albumAdapter.isShowHeader()) getView().findViewById(R.id.temp_pbar).setVisibility(View.GONE);
				if(response!=null){
					saveText.setVisibility(View.VISIBLE);
					editText.setVisibility(View.VISIBLE);
					Vector albums = (Vector)response;
					if(albums != null && albums.size() > 0){
						albumAdapter.setLabel("currentPage : 0".concat("totalPages : 0"));
						albumAdapter.setItems(albums);
						albumAdapter.notifyDataSetChanged();
					}else{
						albumAdapter.clearItems();
						albumAdapter.notifyDataSetChanged();
						getView().findViewById(R.id.temp_txt).setVisibility(View.VISIBLE);
						saveText.setVisibility(View.GONE);
						editText.setVisibility(View.GONE);
					}
				}else{
					albumAdapter.clearItems();
					albumAdapter.notifyDataSetChanged();
					getView().findViewById(R.id.temp_txt).setVisibility(View.VISIBLE);
					saveText.setVisibility(View.GONE);
					editText.setVisibility(View.GONE);
				}
				break;
			case 5:
				// The in-flight flag and footer are reset before the response is checked, so a
				// null or empty page still lets the next scroll try again.
				footerView.setVisibility(View.GONE);
				trackAdapter.setSelectable(false);
				if (response != null) {
					HeaderMap map = (HeaderMap) response;
					Vector tracks = (Vector) map.get("tracks");
					if(tracks != null && tracks.size() > 0){
						// Unlike the first-page path, a page whose items are all known simply
						// appends nothing while the label still advances.
						Vector uniqueTracks = excludeKnownItems("mylib_t", tracks);
						HeaderMap pager = (HeaderMap)map.get("pager");
						trackAdapter.setFilter("currentPage : "+pager.getString("pageno")+"totalPages : "+pager.getString("pages"));
						Vector totalItems = trackAdapter.getItems();
						// Appends to the Vector returned by getItems and passes it back through
						// setItems.
						totalItems.addAll(uniqueTracks);
						trackAdapter.setItems(totalItems);
						trackAdapter.notifyDataSetChanged();
						}
				}
				break;
			case 8:
				footerView.setVisibility(View.GONE);
				videoAdapter.setSelectable(false);
				if (response != null) {
					HeaderMap map = (HeaderMap) response;
					Vector videos = (Vector) map.get("videos");
					if(videos != null && videos.size() > 0){
						// The video page path also shows edit and save again; the track, album and
						// playlist page paths do not.
						saveText.setVisibility(View.VISIBLE);
						editText.setVisibility(View.VISIBLE);
						Vector uniqueVideos = excludeKnownItems("mylib_vid", videos);
						HeaderMap pager = (HeaderMap)map.get("pager");
						videoAdapter.setFilter("currentPage : "+pager.getString("pageno")+"totalPages : "+pager.getString("pages"));
						Vector totalItems = videoAdapter.getItems();
						totalItems.addAll(uniqueVideos);
						videoAdapter.setItems(totalItems);
						videoAdapter.notifyDataSetChanged();
					}
				}
				break;
			case 6:
				footerView.setVisibility(View.GONE);
				albumAdapter.setEnabled(false);
				if (response != null) {
					HeaderMap map = (HeaderMap) response;
					Vector albums = (Vector) map.get("albums");
					if(albums != null && albums.size() > 0){
						Vector uniqueAlbums = excludeKnownItems("mylib_alb", albums);
						HeaderMap pager = (HeaderMap)map.get("pager");
						albumAdapter.setLabel("currentPage : "+pager.getString("pageno")+"totalPages : "+pager.getString("pages"));
						Vector totalItems = albumAdapter.getItems();
						totalItems.addAll(uniqueAlbums);
						albumAdapter.setItems(totalItems);
						albumAdapter.notifyDataSetChanged();
					}
				}
				break;
			case 7:
				HeaderMap pager;
				footerView.setVisibility(View.GONE);
				playlistAdapter.setEnabled(false);
				if (response != null) {
					HeaderMap map = (HeaderMap) response;
					// Playlists are appended as received, without the known-id filter the other
					// tabs apply.
					Vector playlists = (Vector) map.get("playlists");
					if (playlists != null && playlists.size() > 0) {
						pager = (HeaderMap) map.get("pager");
						playlistAdapter.setLabel("currentPage : "	+ pager.getString("pageno") + "totalPages : "	+ pager.getString("pages"));
						Vector totalItems = playlistAdapter.getItems();
						totalItems.addAll(playlists);
						playlistAdapter.setItems(totalItems);
						playlistAdapter.notifyDataSetChanged();
					}
				}
				break;
			}
		} catch (Exception e) {
			// failures while showing a result are ignored
		}
	}

	/**
	 * Drops entries whose pid matches pid, ignoring case, then rebinds the list through showItems.
	 * Nothing is deleted from the TrackStore here.
	 */
	public final void removePlaylist(String pid) {
		currentItems = playlistAdapter.getItems();
		for (int i = 0; i < currentItems.size(); i++) {
			HeaderMap map = (HeaderMap) currentItems.get(i);
			if (map.getString("pid").equalsIgnoreCase(pid))
				currentItems.remove(i);
		}
		showItems(currentItems);
	}

	/**
	 * Shows the message, hides the progress bar and clears the failing task's flags. deactivate
	 * ends the first-load state, and setSelectable or setEnabled with false clears the in-flight
	 * page flag so a later scroll can retry. Page ids 5 to 8 also hide the footer. An unknown id
	 * only shows the message and hides the bar.
	 */
	@Override
	public final void onError(String message, int response) {
		musicBox.showToast(message);
		getView().findViewById(R.id.temp_pbar).setVisibility(View.GONE);
		switch (response) {
		case 1:
			trackAdapter.deactivate();
			trackAdapter.setSelectable(false);
			break;
		case 2:
			albumAdapter.deactivate();
			albumAdapter.setEnabled(false);
			break;
		case 3:
			playlistAdapter.deactivate();
			playlistAdapter.setEnabled(false);
			break;
		case 4:
			videoAdapter.deactivate();
			videoAdapter.setSelectable(false);
			break;
		case 5:
			footerView.setVisibility(View.GONE);
			trackAdapter.deactivate();
			trackAdapter.setSelectable(false);
			break;
		case 6:
			footerView.setVisibility(View.GONE);
			albumAdapter.deactivate();
			albumAdapter.setEnabled(false);
			break;
		case 7:
			footerView.setVisibility(View.GONE);
			playlistAdapter.deactivate();
			playlistAdapter.setEnabled(false);
			break;
		case 8:
			footerView.setVisibility(View.GONE);
			videoAdapter.deactivate();
			videoAdapter.setSelectable(false);
			break;
		}
		getView().findViewById(R.id.temp_pbar).setVisibility(View.GONE);
	}

	/**
	 * Leaves reorder mode for the tab captured in currentTab. For tracks, albums and videos, each
	 * item whose flag is "true" has its position written to downloadStore. Videos go through
	 * updateTrackPosition, since they live in the TRACKS table. Playlists are only rebound. Items
	 * are read from the tab's own adapter, which is then reattached to the list.
	 */
	public final void exitEditMode() {
		editLayout.setVisibility(View.GONE);
		editText.setVisibility(View.VISIBLE);
		switch (currentTab) {
		case 0:
			currentItems = trackAdapter.getItems();
			for (int i = 0; i < currentItems.size(); i++) {
				HeaderMap track = (HeaderMap) currentItems.get(i);
				if (track.getString("flag").equalsIgnoreCase("true"))
					downloadStore.updateTrackPosition(track.getString("id"), track.getString("position"));
			}
			listView.setAdapter(null);
			listView.setAdapter(trackAdapter);
			trackAdapter.setItems(currentItems);
			trackAdapter.notifyDataSetChanged();
			break;
		case 1:
			currentItems = albumAdapter.getItems();
			for (int i = 0; i < currentItems.size(); i++) {
				HeaderMap album = (HeaderMap) currentItems.get(i);
				if (album.getString("flag").equalsIgnoreCase("true"))
					downloadStore.updateAlbumPosition(album.getString("id"), album.getString("position"));
			}
			listView.setAdapter(null);
			listView.setAdapter(albumAdapter);
			albumAdapter.setItems(currentItems);
			albumAdapter.notifyDataSetChanged();
			break;
		case 2:
			currentItems = playlistAdapter.getItems();
			listView.setAdapter(null);
			listView.setAdapter(playlistAdapter);
			playlistAdapter.setItems(currentItems);
			playlistAdapter.notifyDataSetChanged();
			break;
		case 3:
			currentItems = videoAdapter.getItems();
			for (int i = 0; i < currentItems.size(); i++) {
				HeaderMap track = (HeaderMap) currentItems.get(i);
				if (track.getString("flag").equalsIgnoreCase("true"))
					downloadStore.updateTrackPosition(track.getString("id"), track.getString("position"));
			}
			listView.setAdapter(null);
			listView.setAdapter(videoAdapter);
			videoAdapter.setItems(currentItems);
			videoAdapter.notifyDataSetChanged();
			break;
		}
	}

	/**
	 * Created with the fragment and attached in onActivityCreated through setDropListener,
	 * setReorderable and setDragCallback respectively.
	 */
	private ItemMoveListener dragListener = new MyLibraryDragListener(this);
	private Reorderable dropListener = new MyLibraryDragStateListener(this);
	private DragCallback removeListener = new DragItemHighlighter(this);

	/**
	 * Deletes from the TrackStore first and changes the list only when at least one row was
	 * removed; a zero count leaves the screen as it is.
	 */
	public final void removeTrack(String trackId) {
		int resultCount = downloadStore.deleteTrack(trackId);
		if (resultCount > 0) {
			Vector items = trackAdapter.getItems();
			for (int i = 0; i < items.size(); i++)
				if (((HeaderMap) items.get(i)).getString("id").equalsIgnoreCase(
						trackId))
					items.remove(i);
			showItems(items);
		}
	}

	public final int getCurrentTab() {
		return (Integer) listView.getTag();
	}
	
	/**
	 * Videos are rows of the TRACKS table, so deleteTrack removes them too; the list update
	 * mirrors removeTrack.
	 */
	public final void removeVideo(String trackId) {
		int resultCount = downloadStore.deleteTrack(trackId);
		if (resultCount > 0) {
			Vector items = videoAdapter.getItems();
			for (int i = 0; i < items.size(); i++)
				if (((HeaderMap) items.get(i)).getString("id").equalsIgnoreCase(
						trackId))
					items.remove(i);
			showItems(items);
		}
	}
	
	@Override
	public final int getPageType()
	{
		return 5;
	}

	/**
	 * Follows the same pattern as removeTrack, but uses deleteAlbum and the albums adapter.
	 */
	public final void removeAlbum(String albumId) {
		int resultCount = downloadStore.deleteAlbum(albumId);
		if (resultCount > 0) {
			Vector items = albumAdapter.getItems();
			for (int i = 0; i < items.size(); i++)
				if (((HeaderMap) items.get(i)).getString("id").equalsIgnoreCase(albumId))
					items.remove(i);
			showItems(items);
		}
	}

	/**
	 * Wires the list once the view exists: drag listeners, footer, click and scroll listeners and
	 * the TrackStore. It then opens the tracks tab and hooks the four tab views. loadTracksTab
	 * needs listView and footerView, so it runs only after both are set.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		listView = (DragNDropListView) getView().findViewById(R.id.temp_list);
		listView.dragZoneQuarter = 4;
		if (listView instanceof DragNDropListView) {
			listView.setDropListener(dragListener);
			listView.setReorderable(dropListener);
			listView.setDragCallback(removeListener);
		}
		footerView = View.inflate(musicBox, R.layout.footer, null);
		// The footer is added before any adapter is set, which older ListView versions require. It
		// then stays hidden until a page request runs.
		listView.addFooterView(footerView);
		footerView.setVisibility(View.GONE);
		listView.setOnItemClickListener(itemClickListener);
		listView.setOnScrollListener(this);
		if (downloadStore == null)
			downloadStore = new TrackStore(musicBox);
		loadTracksTab();
		View myLibraryTab = getView().findViewById(R.id.playlist);
		myLibraryTab.setOnClickListener(tabClickListener);
		myLibraryTab = getView().findViewById(R.id.tracks);
		myLibraryTab.setOnClickListener(tabClickListener);
		myLibraryTab = getView().findViewById(R.id.videos);
		myLibraryTab.setOnClickListener(tabClickListener);
		myLibraryTab = getView().findViewById(R.id.albums);
		myLibraryTab.setOnClickListener(tabClickListener);
		// Reports the screen and the default tracks tab through MusicBox.
		musicBox.trackScreen("MyLibrary Screen");
		musicBox.trackEvent("MyLibrary Screen", "click", "MyLibrary-Tracks");
		musicBox.captureUserDetails(null, "page", "", "MyLibrary Screen");
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Every other method relies on this cast, so attaching the fragment to any activity that
		// is not a MusicBox throws ClassCastException.
		musicBox = (MusicBox) activity;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflates the layout and resets selectedTabId to tracks, because onActivityCreated opens
		// the tracks tab on every new view. Edit and save share the tab click listener.
		View view = inflater.inflate(R.layout.template_mylib, container, false);
		selectedTabId = R.id.tracks;
		editLayout = view.findViewById(R.id.edit_lt);
		editText = (TextView) view.findViewById(R.id.edit_txt);
		editText.setOnClickListener(tabClickListener);
		saveText = (TextView) view.findViewById(R.id.save);
		saveText.setOnClickListener(tabClickListener);
		return view;
	}

	@Override
	public void onDestroyView() {
		// Releases and nulls the four tab adapters, so a recreated view starts each tab with a
		// fresh load through the null checks in the load methods.
		if (trackAdapter != null)
			trackAdapter.release();
		trackAdapter = null;
		if (videoAdapter != null)
			videoAdapter.release();
		videoAdapter = null;
		if (albumAdapter != null)
			albumAdapter.release();
		albumAdapter = null;
		if (playlistAdapter != null)
			playlistAdapter.release();
		playlistAdapter = null;
		super.onDestroyView();
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		// Only a running next-page request is cancelled when the fragment is shown again. The
		// first-page playlist task is never kept in fetchTask. The error path then hides the
		// footer and clears the tab's busy flag.
		super.onHiddenChanged(hidden);
		if (!hidden && fetchTask != null)
			if (fetchTask.getStatus() == AsyncTask.Status.RUNNING) {
				fetchTask.cancel(true);
				// The task's tag is passed as onError's id, which selects the tab whose flags are
				// cleared.
				onError(getString(R.string.reqcancel), fetchTask.getTag());
				fetchTask = null;
			}
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	/**
	 * Only records positions. The visibleItemCount field receives the total row count, footer
	 * included, and lastVisibleItem receives one past the last shown position; fetchNextPage
	 * compares the two.
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,int visibleItemCount, int totalItemCount) {
		this.visibleItemCount = totalItemCount;
		lastVisibleItem = firstVisibleItem + visibleItemCount;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		switch (scrollState) {
		case OnScrollListener.SCROLL_STATE_FLING:
			break;
		case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
			break;
		case OnScrollListener.SCROLL_STATE_IDLE:
			Integer index = (Integer) listView.getTag();
			if(index == 0){
				if(!trackAdapter.isSelectable())
					fetchNextPage("track",5, trackAdapter.getFilter());
			}else if(index == 1){
				if(!albumAdapter.isEnabled())
					fetchNextPage("album",6, albumAdapter.getLabel());
			}else if(index == 2){
				if(!playlistAdapter.isEnabled())
					fetchNextPage("playlist",7, playlistAdapter.getLabel());
			}else if(index == 3){
				if(!videoAdapter.isSelectable())
					fetchNextPage("video",8, videoAdapter.getFilter());
			}
			break;
		}
	}
}
