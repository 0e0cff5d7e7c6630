/*
 * Shows search results for one query in three tabs (tracks, albums and artists) over one shared
 * list view, spinner and empty-state text. Each tab has its own adapter, created on the first
 * visit to that tab, which starts a first-page FetchTask. The reply returns to onResponse under a
 * request id: 1 for tracks, 2 for albums and 3 for artists. When scrolling stops at the end of the
 * list, loadNextPage reads the pager text saved on the adapter and fetches the next page under ids
 * 4 to 6, which onResponse appends. The list view's tag records which tab is on screen for the
 * scroll handler, and a per-adapter flag marks a next-page fetch in flight.
 */
package com.zalmevex.musicbox.fragments;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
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

public class Search extends ParentFragment implements AbsListView.OnScrollListener, ItemActionListener, ResponseListener {
	/**
	 * One adapter per tab, null until the tab is first opened and again after setSearchKey or
	 * onDestroyView. A null adapter is what makes the load methods start a fresh first-page fetch.
	 */
	GroupListAdapter albumAdapter;
	GroupListAdapter artistAdapter = null;
	TrackPreviewAdapter trackAdapter = null;
	MusicBox musicBox = null;
	ListView listView = null;
	View footerView = null;
	/**
	 * Last visible position and item count reported by onScroll. loadNextPage only fetches when
	 * the two are equal, meaning the last row is on screen: a first visible item of 12 plus 8
	 * visible gives 20, which matches a count of 20.
	 */
	private int visibleEnd = 0;
	private int totalItems = 0;
	/**
	 * Id of the highlighted tab image. selectTab reads it to restore that tab's unselected icon
	 * before highlighting another.
	 */
	int selectedTabId = R.id.tracks;
	/**
	 * Holds only the next-page task from loadNextPage. First-page fetches use local variables, so
	 * onHiddenChanged can cancel only next-page tasks.
	 */
	private FetchTask requestTask = null;
	String searchKey = "";
	/**
	 * Indexed by the integer parsed from each tab view's tag, so the tags must be 0, 1 and 2 in
	 * the same order as these three icons.
	 */
	private Integer unselectedIcons[] = { R.drawable.tracks_unsel, R.drawable.album_unsel, R.drawable.artist_unsel };
	private Integer selectedIcons[] = { R.drawable.tracks_sel, R.drawable.album_sel, R.drawable.artist_sel };

	AdapterView.OnItemClickListener itemClickListener = new SearchItemClickListener(this);

	/**
	 * First returns the current tab to its unselected icon. When a view is given, it then
	 * highlights that view and makes it the current tab; a null view only clears the highlight.
	 */
	void selectTab(View view) {
		ImageView tabView = (ImageView) getView().findViewById(selectedTabId);
		Integer id = Integer.parseInt(tabView.getTag().toString());
		tabView.setImageDrawable(null);
		tabView.setImageDrawable(getResources().getDrawable(unselectedIcons[id]));

		if (view != null) {
			id = Integer.parseInt(view.getTag().toString());
			((ImageView) view).setImageDrawable(getResources().getDrawable(selectedIcons[id]));
			selectedTabId = view.getId();
		}
	}

	View.OnClickListener tabClickListener = new SearchTabClickListener(this);

	/** Stops a running fling of the list through the framework's private fling runnable. */
	static void stopFling(AbsListView view) {
		// Any reflection failure is swallowed, so the call does nothing where the private field or
		// the nested class's method is not found. With no fling running, the field is null and
		// nothing is invoked.
		try {
			Field flingField = AbsListView.class.getDeclaredField("mFlingRunnable");
			flingField.setAccessible(true);
			Object flingRunnable = flingField.get(view);
			if (flingRunnable != null) {
				Method endFling = Class.forName("android.widget.AbsListView$FlingRunnable").getDeclaredMethod("endFling");
				endFling.setAccessible(true);
				endFling.invoke(flingRunnable);
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Clears the on-screen mark of the tab being left: tracks use the adapter's visible flag, and
	 * albums and artists use its header flag. onResponse hides the shared spinner only for a tab
	 * still marked, so a late reply for a tab that is not shown leaves the current tab's spinner
	 * alone. Adapters not yet created are skipped.
	 */
	static void resetTab(Search search, int currentTabId, int newTabId) {
		switch (currentTabId) {
			case R.id.tracks :
				if (search.trackAdapter != null) {
					search.trackAdapter.setVisible(false);
				}
				break;
			case R.id.video :
				if (search.artistAdapter != null) {
					search.artistAdapter.setShowHeader(false);
				}
				break;
			case R.id.album :
				if (search.albumAdapter != null) {
					search.albumAdapter.setShowHeader(false);
				}
				break;
			default :
				break;
		}
		search.selectedTabId = newTabId;
	}

	static void switchTab(Search search, View view) {
		search.selectTab(view);
	}

	/**
	 * Runs only when the last row is visible and the tab has parsed a first page. body is the
	 * pager text that onResponse stored, in the form "currentPage : 2totalPages : 5"; an empty
	 * body means no first page has been parsed, and nothing is fetched.
	 */
	private void loadNextPage(String categoryId, int requestType, String body) {

		if (visibleEnd == totalItems) {

			if (body.length() != 0) {

				// The page number sits between the 14-character "currentPage : " prefix and the
				// "totalPages" marker, and the total follows the 13-character "totalPages : ". For
				// the example above this yields 2 and 5.
				String current = body.substring(14, body.indexOf("totalPages"));

				String total = body.substring(body.indexOf("totalPages") + 13, body.length());

				// Asks for the page after the current one: 2 becomes 3, which is within 5, so page
				// 3 is fetched. At 5 of 5 the next page would be 6, and nothing is sent. A
				// non-numeric value makes parseInt throw, and nothing here catches it.
				int currentPageNumber = Integer.parseInt(current) + 1;

				int totalPageNumber = Integer.parseInt(total);

				if (currentPageNumber <= totalPageNumber) {

					// Fills the query, category and page number into the search URL template from
					// the settings. The artist case below replaces this URL with its own template,
					// which has no category.
					String url = musicBox.getSetting("search").replace("(SCR)", searchKey).replace("(CTYP)", categoryId) .replace("(PNO)", currentPageNumber + "");
					// Sets the tab's in-flight flag before sending. onScrollStateChanged skips
					// paging while it is set, and onResponse or onError clear it.
					switch (requestType) {
						case 4 :
							trackAdapter.setSelectable(true);
							break;
						case 5 :
							albumAdapter.setEnabled(true);
							break;
						case 6 :
							artistAdapter.setEnabled(true);
							url = musicBox.getSetting("artist_search").replace("(SCR)", searchKey).replace("(PNO)", currentPageNumber + "");
							break;

						default :
							break;
					}
					// The footer shows while the page loads. The onResponse and onError branches
					// for ids 4 to 6 hide it again.
					footerView.setVisibility(View.VISIBLE);
					// Ids 4 to 6 route the reply to the append branches of onResponse. Artist pages
					// are single lists with their own pager, as on the first page.
					requestTask = new FetchTask(this, musicBox, requestType == 6 ? 4 : 2, requestType);
					requestTask.execute(url);
				} else {

					if (currentPageNumber == totalPageNumber) {
						footerView.setVisibility(View.GONE);
					}
				}
			}
		}
	}

	final void loadTracks() {
		// Tag 0 tells onScrollStateChanged that the track tab is on screen.
		listView.setTag(0);

		// The first visit creates the adapter and starts the page-1 fetch, which replies under id
		// 1, with the spinner shown. Later visits only restore the spinner or the empty-state text
		// from the adapter's state.
		if (trackAdapter == null) {

			trackAdapter = new TrackPreviewAdapter(musicBox);
			trackAdapter.setListener(this);
			showProgress();
			getView().findViewById(R.id.temp_pbar).setVisibility(View.VISIBLE);
			getView().findViewById(R.id.temp_txt).setVisibility(View.GONE);
			String url = musicBox.getSetting("search").replace("(SCR)", searchKey).replace("(CTYP)", "track").replace("(PNO)", "1");

			FetchTask requestTask = new FetchTask(this, getActivity(), 2, 1);

			// The cache mode is set on first-page fetches only; the next-page fetches in
			// loadNextPage do not set it.
			requestTask.setCacheMode(FetchTask.getModeText());

			requestTask.execute(url);
		} else {

			// Active until onResponse or onError deactivates it, i.e. the first fetch is still
			// running.
			if (trackAdapter.isActive()) {
				getView().findViewById(R.id.temp_pbar).setVisibility(View.VISIBLE);
				getView().findViewById(R.id.temp_txt).setVisibility(View.GONE);

			} else {
				getView().findViewById(R.id.temp_pbar).setVisibility(View.GONE);
				if (trackAdapter.getItems().size() > 0) {
					getView().findViewById(R.id.temp_txt).setVisibility(View.GONE);
				} else {
					getView().findViewById(R.id.temp_txt).setVisibility(View.VISIBLE);
				}
			}
		}

		// Clearing the adapter first makes the list drop the previous tab's rows before this one
		// is attached. The visible flag marks the tab as on screen for onResponse.
		listView.setAdapter(null);
		listView.setAdapter(trackAdapter);
		trackAdapter.setVisible(true);
		trackAdapter.notifyDataSetChanged();

		// The selectable flag marks a next-page fetch in flight, so returning to the tab while one
		// runs shows the footer again.
		if (trackAdapter.isSelectable()) {

			footerView.setVisibility(View.VISIBLE);

		} else {
			footerView.setVisibility(View.GONE);

		}

	}

	final void showProgress() {

		getView().findViewById(R.id.temp_txt).setVisibility(View.GONE);
		getView().findViewById(R.id.temp_pbar).setVisibility(View.VISIBLE);
	}

	/**
	 * Same flow as loadTracks, for albums: tag 1, a page-1 fetch replying under id 2 on the first
	 * visit, the header flag as the on-screen mark and the enabled flag as the in-flight mark.
	 */
	static void loadAlbums(Search search) {
		search.listView.setTag(1);

		if (search.albumAdapter == null) {

			search.albumAdapter = new GroupListAdapter(search.musicBox, R.drawable.album);
			search.showProgress();
			search.getView().findViewById(R.id.temp_pbar).setVisibility(View.VISIBLE);
			search.getView().findViewById(R.id.temp_txt).setVisibility(View.GONE);
			String url = search.musicBox.getSetting("search").replace("(SCR)", search.searchKey).replace("(CTYP)", "album").replace("(PNO)", "1");

			FetchTask requestTask = new FetchTask(search, search.getActivity(), 2, 2);

			requestTask.setCacheMode(FetchTask.getModeText());

			requestTask.execute(url);
		} else {

			if (search.albumAdapter.isActive()) {
				search.getView().findViewById(R.id.temp_pbar).setVisibility(View.VISIBLE);
				search.getView().findViewById(R.id.temp_txt).setVisibility(View.GONE);
			} else {
				search.getView().findViewById(R.id.temp_pbar).setVisibility(View.GONE);
				if (search.albumAdapter.getItems().size() > 0) {
					search.getView().findViewById(R.id.temp_txt).setVisibility(View.GONE);
				} else {
					search.getView().findViewById(R.id.temp_txt).setVisibility(View.VISIBLE);
				}
			}
		}

		search.listView.setAdapter(null);
		search.listView.setAdapter(search.albumAdapter);
		search.albumAdapter.setShowHeader(true);
		search.albumAdapter.notifyDataSetChanged();

		if (search.albumAdapter.isEnabled()) {

			search.footerView.setVisibility(View.VISIBLE);

		} else {
			search.footerView.setVisibility(View.GONE);
		}
	}

	/**
	 * Same flow for artists, with tag 2 and reply id 3. It uses the separate artist search
	 * template, which takes only the query and the page, and passes FetchTask type 4 where tracks
	 * and albums pass 2.
	 */
	static void loadArtists(Search search) {
		search.listView.setTag(2);

		if (search.artistAdapter == null) {

			search.artistAdapter = new GroupListAdapter(search.musicBox, R.drawable.artist);
			search.showProgress();
			search.getView().findViewById(R.id.temp_pbar).setVisibility(View.VISIBLE);
			search.getView().findViewById(R.id.temp_txt).setVisibility(View.GONE);
			String url = search.musicBox.getSetting("artist_search").replace("(SCR)", search.searchKey).replace("(PNO)", "1");

			FetchTask requestTask = new FetchTask(search, search.getActivity(), 4, 3);

			requestTask.setCacheMode(FetchTask.getModeText());

			requestTask.execute(url);
		} else {

			if (search.artistAdapter.isActive()) {
				search.getView().findViewById(R.id.temp_pbar).setVisibility(View.VISIBLE);
				search.getView().findViewById(R.id.temp_txt).setVisibility(View.GONE);
			} else {
				search.getView().findViewById(R.id.temp_pbar).setVisibility(View.GONE);
				if (search.artistAdapter.getItems().size() > 0) {
					search.getView().findViewById(R.id.temp_txt).setVisibility(View.GONE);
				} else {
					search.getView().findViewById(R.id.temp_txt).setVisibility(View.VISIBLE);
				}
			}
		}

		search.listView.setAdapter(null);
		search.listView.setAdapter(search.artistAdapter);
		search.artistAdapter.setShowHeader(true);
		search.artistAdapter.notifyDataSetChanged();

		if (search.artistAdapter.isEnabled()) {

			search.footerView.setVisibility(View.VISIBLE);

		} else {
			search.footerView.setVisibility(View.GONE);
		}
	}

	@Override
	public final void onOpen() {
		musicBox.togglePlayback();
	}

	@Override
	public final void onResponse(Object data, int requestId) {

		// Ids 1 to 3 replace a tab's list with page 1, and ids 4 to 6 append a later page. Each
		// branch catches and prints its own exceptions, so a malformed reply ends that branch
		// early without reaching the caller.
		switch (requestId) {
			case 1 :
				try {
					// Deactivating ends the loading state that loadTracks checks on later visits.
					// selectTab on the current tab re-applies its highlighted icon.
					trackAdapter.deactivate();
					selectTab(getView().findViewById(selectedTabId));
					if (trackAdapter.isVisible()) {
						getView().findViewById(R.id.temp_pbar).setVisibility(View.GONE);
					}

					if (null != data) {
						Vector<Object> itemList = (Vector<Object>) ((HeaderMap) data).get("tracksresult");
						if (null != itemList && itemList.size() > 0) {
							// The first element is the pager map, not a track. It is removed and
							// kept as text in the format loadNextPage parses: pageno 1 and pages 4
							// give "currentPage : 1totalPages : 4".
							HeaderMap headViewMap = (HeaderMap) itemList.remove(0);
							trackAdapter.setFilter("currentPage : " + headViewMap.getString("pageno") + "totalPages : " + headViewMap.getString("pages"));
							trackAdapter.setItems(itemList);
							trackAdapter.notifyDataSetChanged();
						}

						else {
							// No results: the list is emptied and the empty-state text is shown,
							// both here and when the reply is null.
							trackAdapter.clear();
							trackAdapter.notifyDataSetChanged();

							getView().findViewById(R.id.temp_txt).setVisibility(View.VISIBLE);
						}

					} else {
						trackAdapter.clear();
						trackAdapter.notifyDataSetChanged();

						getView().findViewById(R.id.temp_txt).setVisibility(View.VISIBLE);
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
				break;

			case 3 :
				try {
					artistAdapter.deactivate();
					if (artistAdapter.isShowHeader()) {
						getView().findViewById(R.id.temp_pbar).setVisibility(View.GONE);
					}

					if (null != data) {
						// Artist replies nest the list and the pager under one map, so the pager
						// is read by key rather than taken from the head of the list.
						HeaderMap object = (HeaderMap) ((HeaderMap) data).getObject("artistlist");
						if (null != object) {
							Vector<HeaderMap> Vvideos = (Vector<HeaderMap>) object.get("artists");
							if (null != Vvideos && Vvideos.size() > 0) {
								HeaderMap map = (HeaderMap) object.get("pager");
								artistAdapter.setLabel("currentPage : " + map.getString("pageno") + "totalPages : " + map.getString("pages"));
								artistAdapter.setItems(Vvideos);
								artistAdapter.notifyDataSetChanged();
							} else {
								artistAdapter.clearItems();
								artistAdapter.notifyDataSetChanged();

								getView().findViewById(R.id.temp_txt).setVisibility(View.VISIBLE);
							}
						} else {
							artistAdapter.clearItems();
							artistAdapter.notifyDataSetChanged();

							getView().findViewById(R.id.temp_txt).setVisibility(View.VISIBLE);
						}
					} else {
						artistAdapter.clearItems();
						artistAdapter.notifyDataSetChanged();

						getView().findViewById(R.id.temp_txt).setVisibility(View.VISIBLE);
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
				break;

			case 2 :
				try {
					albumAdapter.deactivate();
					if (albumAdapter.isShowHeader()) {

						getView().findViewById(R.id.temp_pbar).setVisibility(View.GONE);
					}

					if (null != data) {
						Vector<Object> itemList = (Vector<Object>) ((HeaderMap) data).get("albumsresult");
						if (null != itemList && itemList.size() > 0) {
							HeaderMap headViewMap = (HeaderMap) itemList.remove(0);
							albumAdapter.setLabel("currentPage : " + headViewMap.getString("pageno") + "totalPages : " + headViewMap.getString("pages"));
							albumAdapter.setItems(itemList);
							albumAdapter.notifyDataSetChanged();
						} else {
							albumAdapter.clearItems();
							albumAdapter.notifyDataSetChanged();

							getView().findViewById(R.id.temp_txt).setVisibility(View.VISIBLE);
						}
					} else {
						albumAdapter.clearItems();
						albumAdapter.notifyDataSetChanged();

						getView().findViewById(R.id.temp_txt).setVisibility(View.VISIBLE);
					}

				} catch (Exception e) {
					e.printStackTrace();
				}

				break;

			case 4 :
				try {
					// The in-flight flag is cleared before parsing, so even a reply that fails
					// below lets the next idle scroll request the same page again.
					footerView.setVisibility(View.GONE);
					trackAdapter.setSelectable(false);

					if (null != data) {
						Vector<Object> itemList = (Vector<Object>) ((HeaderMap) data).get("tracksresult");
						if (null != itemList && itemList.size() > 0) {
							HeaderMap headViewMap = (HeaderMap) itemList.remove(0);
							trackAdapter.setFilter("currentPage : " + headViewMap.getString("pageno") + "totalPages : " + headViewMap.getString("pages"));
							// Appends the new page to the rows already shown and stores the new
							// pager text, so the next call to loadNextPage asks for the page after
							// this one.
							Vector<Object> prevList = trackAdapter.getItems();
							prevList.addAll(itemList);
							trackAdapter.setItems(prevList);
							trackAdapter.notifyDataSetChanged();
						}

					}

				} catch (Exception e) {
					e.printStackTrace();
				}

				break;

			case 6 :
				try {
					// Same append flow for artists, with the pager read from the nested map as on
					// the first page.
					footerView.setVisibility(View.GONE);
					artistAdapter.setEnabled(false);
					if (null != data) {
						HeaderMap object = (HeaderMap) ((HeaderMap) data).getObject("artistlist");

						Vector<Object> itemList = (Vector<Object>) object.get("artists");
						if (null != itemList && itemList.size() > 0) {
							HeaderMap map = (HeaderMap) object.get("pager");
							artistAdapter.setLabel("currentPage : " + map.getString("pageno") + "totalPages : " + map.getString("pages"));
							Vector<Object> prevList = artistAdapter.getItems();
							prevList.addAll(itemList);
							artistAdapter.setItems(prevList);
							artistAdapter.notifyDataSetChanged();
						}

					}

				} catch (Exception e) {
					e.printStackTrace();
				}
				break;

			case 5 :
				try {
					// Same append flow for albums, with the pager taken from the head of the list
					// as on the first page.
					footerView.setVisibility(View.GONE);
					albumAdapter.setEnabled(false);
					if (null != data) {
						Vector<Object> itemList = (Vector<Object>) ((HeaderMap) data).get("albumsresult");
						if (null != itemList && itemList.size() > 0) {
							HeaderMap headViewMap = (HeaderMap) itemList.remove(0);
							albumAdapter.setLabel("currentPage : " + headViewMap.getString("pageno") + "totalPages : " + headViewMap.getString("pages"));
							Vector<Object> prevList = albumAdapter.getItems();
							prevList.addAll(itemList);
							albumAdapter.setItems(prevList);

							albumAdapter.notifyDataSetChanged();
						}

					}

				} catch (Exception e) {
					e.printStackTrace();
				}
				break;

			default :
				break;

		}
	}

	public final void setSearchKey(String searchKey) {
		// Starts over for a new query: highlights the track tab, then empties and drops all three
		// adapters so each tab refetches with the new key when next opened, and finally loads
		// tracks.
		this.searchKey = searchKey;

		selectTab(getView().findViewById(R.id.tracks));
		if (albumAdapter != null) {
			albumAdapter.clearItems();
			albumAdapter.notifyDataSetChanged();
		}
		albumAdapter = null;
		if (trackAdapter != null) {
			trackAdapter.clear();
			trackAdapter.notifyDataSetChanged();
		}
		trackAdapter = null;
		if (artistAdapter != null) {
			artistAdapter.clearItems();
			artistAdapter.notifyDataSetChanged();
		}
		artistAdapter = null;
		loadTracks();
	}

	@Override
	public final void onError(String message, int requestId) {

		// Reports the message and hides the spinner, then clears the failed request's flags. For
		// first-page failures (1 to 3), ending the loading state and the in-flight mark makes a
		// return to the tab show the empty-state logic with no spinner and no footer. For
		// next-page failures (4 to 6), the footer is hidden and the in-flight mark cleared so a
		// later idle scroll can retry.
		musicBox.showToast(message);

		getView().findViewById(R.id.temp_pbar).setVisibility(View.GONE);
		switch (requestId) {
			case 1 :
				trackAdapter.deactivate();
				trackAdapter.setSelectable(false);
				break;

			case 3 :
				artistAdapter.deactivate();
				artistAdapter.setEnabled(false);

				break;

			case 2 :
				albumAdapter.deactivate();
				albumAdapter.setEnabled(false);
				break;

			case 4 :
				footerView.setVisibility(View.GONE);
				trackAdapter.setSelectable(false);
				trackAdapter.setSelectable(false);
				break;

			case 6 :
				footerView.setVisibility(View.GONE);
				artistAdapter.setEnabled(false);
				artistAdapter.setEnabled(false);

				break;

			case 5 :
				footerView.setVisibility(View.GONE);
				albumAdapter.setEnabled(false);
				albumAdapter.setEnabled(false);
				break;

			default :
				break;
		}

		getView().findViewById(R.id.temp_pbar).setVisibility(View.GONE);

	}

	@Override
	public final void onClose() {
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// The footer is added before any adapter is set, as older platform versions require, and
		// starts hidden until a next-page fetch shows it.
		listView = (ListView) getView().findViewById(R.id.temp_list);
		footerView = View.inflate(musicBox, R.layout.footer, null);
		listView.addFooterView(footerView);
		footerView.setVisibility(View.GONE);
		listView.setOnItemClickListener(itemClickListener);
		listView.setOnScrollListener(this);
		getView().findViewById(R.id.tracks).setOnClickListener(tabClickListener);
		getView().findViewById(R.id.album).setOnClickListener(tabClickListener);
		getView().findViewById(R.id.video).setOnClickListener(tabClickListener);
		// Opens on the track tab, using the key read in onCreateView.
		loadTracks();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The host must be the MusicBox activity; the cast fails for any other activity.
		musicBox = (MusicBox) activity;

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The query comes from the fragment arguments under "searchkey" and is used when
		// onActivityCreated loads the first tab.
		searchKey = getArguments().getString("searchkey");
		View layout = inflater.inflate(R.layout.template_search, container, false);
		return layout;
	}

	@Override
	public void onDestroyView() {


		// Resets to the track tab and releases and drops all adapters, so a recreated view starts
		// every tab with a fresh fetch.
		selectedTabId = R.id.tracks;
		if (artistAdapter != null) {
			artistAdapter.release();
		}
		artistAdapter = null;
		if (albumAdapter != null) {
			albumAdapter.release();
		}
		albumAdapter = null;
		if (trackAdapter != null) {
			trackAdapter.release();
		}
		trackAdapter = null;
		super.onDestroyView();
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		// Becoming visible again cancels a next-page task that is still running. The error path
		// then hides the footer and clears the tab's in-flight flag.
		if (!hidden) {

			if (requestTask != null && requestTask.getStatus() == AsyncTask.Status.RUNNING) {
				requestTask.cancel(true);
				onError(getString(R.string.reqcancel), requestTask.getTag());
				requestTask = null;
			}

		}

	}

	@Override
	public void onResume() {
		super.onResume();

	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// Only records positions; onScrollStateChanged acts on them once scrolling stops.
		totalItems = totalItemCount;
		visibleEnd = firstVisibleItem + visibleItemCount;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		Integer mode = null;

		// Only the idle state triggers paging, so paging happens once per stop rather than on
		// every scroll event. The list tag picks the tab, and a tab whose in-flight flag is set is
		// skipped, so only one next-page fetch per tab runs at a time.
		switch (scrollState) {
			case AbsListView.OnScrollListener.SCROLL_STATE_IDLE :
				mode = (Integer) listView.getTag();

				if (mode == 0) {
					if (!trackAdapter.isSelectable()) {
						loadNextPage("track", 4, trackAdapter.getFilter());
					}
				} else if (mode == 1) {
					if (!albumAdapter.isEnabled()) {
						loadNextPage("album", 5, albumAdapter.getLabel());
					}
				} else if (mode == 2) {
					if (!artistAdapter.isEnabled()) {
						// The category passed here is not used for artists, because loadNextPage
						// switches to the artist template.
						loadNextPage("video", 6, artistAdapter.getLabel());
					}
				}

				break;

			default :
				break;
		}

	}
}
