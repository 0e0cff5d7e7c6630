/*
 * Shows a track list for an album, playlist or other listing. Items come from the network through
 * FetchTask or, for listing type 3, from the local ALBUMS and TRACKS tables through AsyncLoader.
 * onResponse handles result codes: 1 for a first page, 2 for an appended page, 3 for stored album
 * rows and 4 for stored tracks. onError stops the spinner and shows a toast. Paging state is kept
 * as text in the adapter's filter and read back when the list comes to rest at its end. onScroll
 * also works out an absolute scroll offset and direction from remembered row heights.
 */
package com.zalmevex.musicbox.fragments;

import android.app.Activity;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zalmevex.musicbox.MusicBox;
import com.zalmevex.musicbox.R;
import com.zalmevex.musicbox.adapter.ItemActionListener;
import com.zalmevex.musicbox.adapter.TrackAdapter;
import com.zalmevex.musicbox.adapter.TrackPreviewAdapter;
import com.zalmevex.musicbox.listeners.ContentRefreshable;
import com.zalmevex.musicbox.listener.ResponseListener;
import com.zalmevex.musicbox.imageloader.ImageLoader;
import com.zalmevex.musicbox.model.Direction;
import com.zalmevex.musicbox.model.HeaderMap;
import com.zalmevex.musicbox.network.FetchTask;
import com.zalmevex.musicbox.query.AsyncLoader;

import java.lang.ref.WeakReference;
import java.util.Vector;

public class TracksFragment_OLD extends ParentFragment implements AbsListView.OnScrollListener, ResponseListener, ItemActionListener {

	/**
	 * Holds a TrackAdapter for listing type 3 and a TrackPreviewAdapter otherwise; it is set in
	 * onActivityCreated and released in onDestroyView.
	 */
	TrackPreviewAdapter adapter = null;
	MusicBox musicBox = null;
	private ListView listView = null;
	private View footerView = null;
	private View measureView = null;
	/**
	 * Adapter position of the first visible row at the previous onScroll, compared with the new
	 * one to see which way rows moved.
	 */
	private int firstVisibleIndex;
	private int lastVisibleItem = 0;
	/**
	 * lastVisibleItem is one past the last visible position; when it equals totalItems, the end of
	 * the list is on screen.
	 */
	private int totalItems = 0;
	private boolean loadingFlag, pendingFlag;
	/**
	 * scrollTotal is the pixel height of the rows above the first visible row and scrollPos adds
	 * that row's hidden part; only headerOffset starts at -1, the others at 0.
	 */
	private int lastScrollPos, scrollPos, scrollTotal, headerOffset = -1;
	/**
	 * pagingTask fetches later pages and loadTask the first; each is cancelled only while its
	 * status is RUNNING.
	 */
	private FetchTask pagingTask = null;
	private FetchTask loadTask = null;
	private String linkUrl = "";
	/**
	 * 0 picks the plain list layout and 1 to 5 the album layout. Type 3 reads from the local
	 * database, and type 5 becomes 2 once its add button is shown.
	 */
	int listingType = 0;
	public ImageLoader imageLoader = null;
	protected WeakReference activityRef = null;
	private SwipeRefreshLayout refreshLayout = null;
	private ImageView albumIcon = null;
	private ContentRefreshable scrollListener;
	/**
	 * Last measured row height for each adapter position, used to size rows skipped between two
	 * scroll callbacks.
	 */
	private SparseIntArray itemHeights;
	private Direction scrollDirection;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The host activity must be a MusicBox; the cast throws for any other activity.
		this.musicBox = (MusicBox) activity;
		this.itemHeights = new SparseIntArray();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The link may hold "(PNO)", which is replaced by the page number for each fetch.
		this.linkUrl = this.getArguments().getString("link");
		this.listingType = this.getArguments().getInt("isAlbumListing", 0);
		View rootView = inflater.inflate(this.listingType == 1 || this.listingType == 2 || this.listingType == 3 || this.listingType == 4 || this.listingType == 5 ? R.layout.template_albums : R.layout.template_list_items, container, false);
		this.refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_refresh_layout);
		refreshLayout.setColorSchemeResources(R.color.red, R.color.red, R.color.red, R.color.red, R.color.red);
		// Pull to refresh stays off until the first response or error arrives, and both of those
		// enable it.
		refreshLayout.setEnabled(false);
		refreshLayout.setOnRefreshListener(new OldTracksRefreshListener(this));
		// Type 5 wires the add button to the activity and is then handled as type 2 everywhere
		// else.
		if (this.listingType == 5) {
			rootView.findViewById(R.id.temp_album_add).setVisibility(View.VISIBLE);
			rootView.findViewById(R.id.temp_album_add).setOnClickListener(musicBox);
			this.listingType = 2;
		}
		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		if (this.listingType == 3) {
			this.adapter = new TrackAdapter(this.musicBox);

		} else {
			this.adapter = new TrackPreviewAdapter(this.musicBox);
			this.adapter.setListener(this);
		}
		this.listView = (ListView) this.getView().findViewById(R.id.temp_list);
		footerView = View.inflate(this.musicBox, R.layout.footer, null);
		// Adding a throwaway footer before setAdapter and removing it again makes the list accept
		// the paging footer later on older Android releases.
		this.measureView = new View(this.listView.getContext());
		this.listView.addFooterView(this.measureView, null, false);
		this.listView.setAdapter(this.adapter);
		this.listView.removeFooterView(this.measureView);
		this.measureView = null;
		this.listView.setOnScrollListener(this);

		// Starts the first load; its result comes back through onResponse.
		this.loadTracks(false);
		this.musicBox.trackScreen("Track Screen");
		this.musicBox.captureUserDetails(null, "page", "", "Track Screen");
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		// When the fragment is shown again, a page fetch that is still running is cancelled and
		// dropped.
		if (!hidden) {
			if (this.pagingTask != null && this.pagingTask.getStatus() == AsyncTask.Status.RUNNING) {
				this.pagingTask.cancel(true);
				this.pagingTask = null;
			}
		}
	}

	@Override
	public void onDestroyView() {
		// Each cleanup group has its own catch, so a failure such as a null adapter doesn't stop
		// the task cancelling or super.onDestroyView.
		try {
			this.adapter.release();
			this.adapter = null;
			this.refreshLayout.removeAllViews();
			this.refreshLayout = null;
			if (this.albumIcon != null) {
				this.albumIcon.setImageBitmap(null);
				this.albumIcon.setImageDrawable(null);
				this.albumIcon = null;
			}
		} catch (Exception e) {
		}

		try {
			if (this.loadTask != null && this.loadTask.getStatus() == AsyncTask.Status.RUNNING) {
				this.loadTask.cancel(true);
				this.loadTask = null;
			}
			if (this.pagingTask != null && this.pagingTask.getStatus() == AsyncTask.Status.RUNNING) {
				this.pagingTask.cancel(true);
				this.pagingTask = null;
			}
		} catch (Exception e) {
		}
		super.onDestroyView();
	}

	/**
	 * Fills the album header from one HeaderMap and wires its queue, share and download buttons.
	 * Different sources use different keys, so each value falls back through alternatives: title,
	 * then name, then pname; id, then pid; and content_count, then trackcount, then count.
	 */
	private void bindAlbum(HeaderMap contentMap) {
		String previewImage = "";
		String nfs = "";
		// downloadType is the album id for types 1 and 3 and empty otherwise; later it is copied
		// into each track as dwn_type.
		if (this.listingType == 1 || this.listingType == 3) {
			this.downloadType = contentMap.getString("id");
		} else {
			this.downloadType = "";
		}

		View atqButton = this.getView().findViewById(R.id.temp_album_atq);
		atqButton.setOnClickListener(new OldTrackAddToQueueListener(this, contentMap));

		View shareButton = this.getView().findViewById(R.id.temp_album_share);
		shareButton.setOnClickListener(new OldTrackShareListener(this, contentMap));

		View downloadButton = this.getView().findViewById(R.id.temp_album_dwnl);
		downloadButton.setOnClickListener(new OldTrackDownloadListener(this, contentMap));

		this.imageLoader = new ImageLoader(this.musicBox);
		this.imageLoader.setPlaceholder(R.drawable.app_big);

		String title = contentMap.getString("title");
		if (title.length() == 0) {
			title = contentMap.getString("name");
		}
		if (title.length() == 0) {
			title = contentMap.getString("pname");
		}

		TextView titleTextView = (TextView) this.getView().findViewById(R.id.temp_title);
		titleTextView.setText(title);
		String id = contentMap.getString("id");
		if (id.length() == 0) {
			id = contentMap.getString("pid");
		}
		titleTextView.setTag(id);

		nfs = contentMap.getString("content_count");
		if (nfs.length() == 0) {
			nfs = contentMap.getString("trackcount");
		}

		if (nfs.length() == 0) {
			nfs = contentMap.getString("count");
		}
		TextView tvDuration = (TextView) this.getView().findViewById(R.id.temp_nfs);
		// Gives the count, the songs string and displayduration; with count 12 and duration 45:10
		// it reads "12 <songs> | 45:10".
		tvDuration.setText(nfs + " " + this.getString(R.string.songs) + " | " + contentMap.getString("displayduration"));

		String spacetouse = contentMap.getString("size");
		if (spacetouse.length() == 0) {
			spacetouse = contentMap.getString("filesize");
		}

		TextView spaceTextView = (TextView) this.getView().findViewById(R.id.temp_ts);
		spaceTextView.setText(spacetouse);

		String artistName = contentMap.getString("artistname");
		// With no artist name, the by line keeps whatever the layout shows.
		if (artistName.length() != 0) {
			TextView artistTextView = (TextView) this.getView().findViewById(R.id.temp_by);
			artistTextView.setText(this.getString(R.string.by) + " " + artistName);
		}
		this.albumIcon = (ImageView) this.getView().findViewById(R.id.temp_album_icon);
		previewImage = contentMap.getString("packshot");
		if (previewImage.length() == 0) {
			previewImage = contentMap.getString("preview");
		}
		// A stored imageSize value is appended to the image URL right away. Without one,
		// OldTrackImageLayoutListener waits until the icon is laid out so its size can be used.
		String imagesize = musicBox.getStoredValue("imageSize");
		if (imagesize.length() > 0) {
			this.loadAlbumImage(this.albumIcon, previewImage + imagesize);
		} else {
			// the image size is measured once the icon has been laid out
			ImageView imgDetail = this.albumIcon;
			ViewTreeObserver vto = imgDetail.getViewTreeObserver();
			vto.addOnGlobalLayoutListener(new OldTrackImageLayoutListener(this, imgDetail, previewImage));
		}
	}

	private void loadAlbumImage(ImageView imageView, String imgUrl) {
		this.imageLoader.display(imgUrl, imageView, 2);
	}

	/**
	 * These static methods let other classes in this package reach the private loadTracks(true)
	 * and loadAlbumImage.
	 */
	static void refreshTracks(TracksFragment_OLD fragment) {
		fragment.loadTracks(true);
	}

	static void showAlbumImage(TracksFragment_OLD fragment, ImageView imageView, String imgUrl) {
		fragment.loadAlbumImage(imageView, imgUrl);
	}

	private String downloadType = "";

	/**
	 * Type 3 looks up the ALBUMS row whose id equals the link, with single quotes doubled for SQL.
	 * Other types fetch page 1 through FetchTask.
	 */
	private void loadTracks(boolean isresume) {
		if (this.listingType == 3) {
			AsyncLoader task = new AsyncLoader(this, this.musicBox, 3);
			task.setWhereClause("id='" + this.linkUrl.replace("'", "''") + "'");
			task.loadDatabase("ALBUMS");
		} else {
			int cacheId = -1;
			// On a refresh the current page becomes the cache id, otherwise it stays -1. The
			// prefix "currentPage : " is 14 characters, so the filter "currentPage : 2totalPages :
			// 5" gives "2".
			if (isresume) {
				String filter = this.adapter.getFilter();
				if (filter.length() > 0) {
					String currentPage = filter.substring(14, filter.indexOf("totalPages"));
					if (currentPage.length() > 0) {
						cacheId = Integer.parseInt(currentPage);
					}
				}
			}
			this.loadTask = new FetchTask(this, this.getActivity(), 4, 1);
			this.loadTask.setCacheId(cacheId);
			this.loadTask.setCacheMode(FetchTask.getModeText());
			this.loadTask.execute(linkUrl.replace("(PNO)", "1"));
		}
	}

	/**
	 * Keeps scrollTotal equal to the height of all rows above the first visible one. When the
	 * first position moves forward, it adds the rows skipped in between plus headerOffset, which
	 * is the previous first row's height. When it moves back, it subtracts the skipped rows plus
	 * the new first row's height. A skipped row with no stored height uses the current first row's
	 * height. With 100px rows, a move from 0 to 1 adds 100; a top of -20 then gives scrollPos 120.
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		this.totalItems = totalItemCount;
		this.lastVisibleItem = firstVisibleItem + visibleItemCount;

		// The offset work runs only when scrollListener is set and rows exist; the item counts
		// above are updated on every callback.
		if (this.scrollListener != null && this.listView.getChildCount() > 0) {
			int firstPosition = this.listView.getFirstVisiblePosition();
			// remember the height of every visible row by its position
			for (int i = this.listView.getFirstVisiblePosition(),j = 0; i <= this.listView.getLastVisiblePosition(); i++,j++) {
				if (itemHeights.indexOfKey(i) < 0 || this.listView.getChildAt(j).getHeight() != itemHeights.get(i)) {
					itemHeights.put(i, this.listView.getChildAt(j).getHeight());
				}
			}

			View c = this.listView.getChildAt(0);
			if (c != null) {
				int offset = 0;
				if (this.firstVisibleIndex < firstPosition) {
					if (firstPosition - this.firstVisibleIndex != 1) {
						for (int i = (firstPosition - 1); i > this.firstVisibleIndex; i--) {
							if (itemHeights.indexOfKey(i) > 0) {
								offset += itemHeights.get(i);
							} else {
								offset += c.getHeight();
							}
						}
					}
					this.scrollTotal += (offset + this.headerOffset);
					this.headerOffset = c.getHeight();
				} else if (firstPosition < this.firstVisibleIndex) {
					if (this.firstVisibleIndex - firstPosition != 1) {
						for (int i = this.firstVisibleIndex - 1; i > firstPosition; i--) {
							if (itemHeights.indexOfKey(i) > 0) {
								offset += itemHeights.get(i);
							} else {
								offset += c.getHeight();
							}
						}
					}
					this.scrollTotal -= (offset + c.getHeight());
					this.headerOffset = c.getHeight();
				} else if (firstPosition == 0) {
					this.headerOffset = c.getHeight();
				}

				if (this.headerOffset < 0) {
					this.headerOffset = 0;
				}
				// getTop of the first row is zero or negative, so subtracting it adds the part
				// scrolled out of view.
				this.scrollPos = (this.scrollTotal - c.getTop());
				this.firstVisibleIndex = firstPosition;

				if (this.pendingFlag) {
					this.pendingFlag = false;
				}

				// A growing scrollPos means the content moved up the screen, reported as UP; an
				// unchanged one gives STOP.
				if (lastScrollPos < scrollPos) {
					this.scrollDirection = Direction.UP;
				} else if (scrollPos < lastScrollPos) {
					this.scrollDirection = Direction.DOWN;
				} else {
					this.scrollDirection = Direction.STOP;
				}
				this.lastScrollPos = this.scrollPos;
			}
		}

	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		switch (scrollState) {
		case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
				// A footer on screen marks a page fetch in progress, so stopping at the end again
				// doesn't start a second fetch.
				if (!footerView.isShown()) {
					// filter has the form "currentPage : <n>totalPages : <m>"
					String filter = this.adapter.getFilter();
					// For the filter "currentPage : 2totalPages : 5", pageno is 3 and totalno 5,
					// so the footer is shown and the link with "(PNO)" set to 3 is fetched. The
					// page count starts 13 characters after "totalPages".
					if (this.lastVisibleItem == this.totalItems && filter.length() != 0) {
						String currentPage = filter.substring(14, filter.indexOf("totalPages"));
						String totalPages = filter.substring(filter.indexOf("totalPages") + 13, filter.length());
						int pageno = Integer.parseInt(currentPage) + 1;
						int totalno = Integer.parseInt(totalPages);
						if (pageno <= totalno) {
							this.footerView.setVisibility(View.VISIBLE);
							this.listView.addFooterView(this.footerView);
							this.pagingTask = new FetchTask(this, this.musicBox, 4, 2);
							this.pagingTask.setCacheMode(FetchTask.getModeText());
							this.pagingTask.execute(linkUrl.replace("(PNO)", pageno + ""));
						} else if (pageno == totalno) {
							this.listView.removeFooterView(this.footerView);
							this.footerView.setVisibility(View.GONE);
						}
					}
				}
			break;
		default:
			break;
		}

	}

	@Override
	public void onOpen() {
		// Opening an item toggles playback in the activity.
		this.musicBox.togglePlayback();
	}

	@Override
	public void onResponse(Object result, int what) {
		try {
			// Every response ends the refresh spinner, enables pull to refresh and hides the
			// progress bar before the code-specific handling.
			this.refreshLayout.setRefreshing(false);
			this.refreshLayout.setEnabled(true);
			this.getView().findViewById(R.id.temp_pbar).setVisibility(View.GONE);
			switch (what) {
			// Stored album rows: the first one fills the header, then its tracks are queried from
			// TRACKS by album id. A null result shows the empty text; an empty vector changes
			// nothing.
			case 3:
				if (result != null) {
					@SuppressWarnings("unchecked")
					Vector<HeaderMap> vAlbums = (Vector<HeaderMap>) result;
					if (vAlbums.size() > 0) {
						this.bindAlbum(vAlbums.get(0));
						// load tracks
						AsyncLoader task = new AsyncLoader(this, this.musicBox, 4);
						task.setWhereClause("albumid='" + vAlbums.get(0).getString("id").replace("'", "''") + "'");
						task.loadDatabase("TRACKS");
					}
				} else {

					this.adapter.clear();
					this.adapter.notifyDataSetChanged();
					((TextView) this.getView().findViewById(R.id.temp_txt)).setTextColor(Color.WHITE);
					this.getView().findViewById(R.id.temp_txt).setVisibility(View.VISIBLE);
				}
				break;
			// First page: the album header is filled for types 1 to 3. Items are looked up under
			// tracks, then items, then playlist.items, and the last case fills the header from the
			// playlist map.
			case 1:
				if (result != null) {
					HeaderMap albumMap = (HeaderMap) result;
					if (this.listingType == 1 || this.listingType == 2 || this.listingType == 3) {
						this.bindAlbum(albumMap);
					}

					Vector<HeaderMap> previewItems = (Vector<HeaderMap>) albumMap.getObject("tracks");
					if (previewItems == null) {
						previewItems = (Vector<HeaderMap>) albumMap.getObject("items");
					}
					if (previewItems == null) {
						HeaderMap tempMap = (HeaderMap) albumMap.get("playlist");
						if (tempMap != null) {
							// for Playlists
							this.bindAlbum(tempMap);
							previewItems = (Vector<HeaderMap>) tempMap.getObject("items");
						}
					}

					if (previewItems != null && previewItems.size() > 0) {
						if (this.listingType == 1 || this.listingType == 3) {
							// Each track gets dwn_type and, under album_query, an INSERT statement
							// for its album row with quotes doubled. For type 3, tracks whose
							// isdownloaded is "0" are removed, and i-- keeps the next track from
							// being skipped.
							for (int i = 0; i < previewItems.size(); i++) {
								HeaderMap contentMap = previewItems.get(i);
								contentMap.setString("dwn_type", "" + this.downloadType);
								StringBuffer queryStr = new StringBuffer();
								queryStr.append("INSERT INTO ALBUMS (id, title, packshot, trackcount, displayduration, artistname, filesize, position) VALUES (");
								queryStr.append("'" + albumMap.getString("id").replace("'", "''") + "'");
								queryStr.append(",");
								queryStr.append("'" + albumMap.getString("title").replace("'", "''") + "'");
								queryStr.append(",");
								queryStr.append("'" + albumMap.getString("packshot").replace("'", "''") + "'");
								queryStr.append(",");
								queryStr.append("'" + albumMap.getString("trackcount").replace("'", "''") + "'");
								queryStr.append(",");
								queryStr.append("'" + albumMap.getString("displayduration").replace("'", "''") + "'");
								queryStr.append(",");
								queryStr.append("'" + albumMap.getString("artistname").replace("'", "''") + "'");
								queryStr.append(",");
								queryStr.append("'" + albumMap.getString("filesize").replace("'", "''") + "'");
								queryStr.append(",");
								queryStr.append("'" + " " + "'");
								queryStr.append(")");
								contentMap.setString("album_query", queryStr.toString());
								if ((this.listingType == 3)
										&& (contentMap.getString("isdownloaded").equalsIgnoreCase("0"))) {
									previewItems.remove(i);
									i--;
								}
							}
						}
						HeaderMap pagerMap = (HeaderMap) albumMap.get("pager");
						// With pageno 1 and pages 4 the filter reads "currentPage : 1totalPages :
						// 4"; onScrollStateChanged and loadTracks parse it back by position.
						this.adapter.setFilter("currentPage : " + pagerMap.getString("pageno") + "totalPages : " + pagerMap.getString("pages"));
						// The first item's imagetype alone decides whether the whole list uses
						// video placeholders.
						if (previewItems.get(0).getString("imagetype") .equalsIgnoreCase("v")) {
							this.adapter.showVideoPlaceholder();
						}

						// A first page replaces any items shown before.
						this.adapter.clear();
						this.adapter.setItems(previewItems);
						this.adapter.notifyDataSetChanged();
					} else {
						this.adapter.clear();
						this.adapter.notifyDataSetChanged();
						((TextView) this.getView().findViewById(R.id.temp_txt)).setTextColor(Color.WHITE);
						this.getView().findViewById(R.id.temp_txt).setVisibility(View.VISIBLE);
					}
				} else {
					this.adapter.clear();
					this.adapter.notifyDataSetChanged();
					((TextView) this.getView().findViewById(R.id.temp_txt)).setTextColor(Color.WHITE);
					this.getView().findViewById(R.id.temp_txt).setVisibility(View.VISIBLE);
				}
				break;
			case 4:
				if (result != null) {
					@SuppressWarnings("unchecked")
					Vector<HeaderMap> previewItems = (Vector<HeaderMap>) result;
					if (previewItems != null && previewItems.size() > 0) {
						// Stored tracks have no paging, so the filter is set to page 0 of 0;
						// onScrollStateChanged then gets pageno 1 above totalno 0 and fetches
						// nothing.
						this.adapter.setFilter("currentPage : " + 0 + "totalPages : " + 0);
						this.adapter.setItems(previewItems);
						this.adapter.notifyDataSetChanged();
					} else {
						this.adapter.clear();
						this.adapter.notifyDataSetChanged();
						this.getView().findViewById(R.id.temp_txt).setVisibility(View.VISIBLE);
					}
				}
				break;
			case 2:
				// Next page: the loading footer is removed even when the result is null. The new
				// items get dwn_type and are added after the adapter's current items.
				this.listView.removeFooterView(footerView);
				if (result != null) {
					HeaderMap albumMap = (HeaderMap) result;
					Vector<HeaderMap> previewItems = (Vector<HeaderMap>) albumMap.getObject("tracks");
					if (previewItems == null) {
						previewItems = (Vector<HeaderMap>) albumMap.getObject("items");
					}
					if (previewItems == null) {
						HeaderMap tempMap = (HeaderMap) albumMap.get("playlist");
						if (tempMap != null) {
							previewItems = (Vector<HeaderMap>) tempMap.getObject("items");
						}
					}
					if (previewItems != null && previewItems.size() > 0) {
						HeaderMap pagerMap = (HeaderMap) albumMap.get("pager");
						this.adapter.setFilter("currentPage : " + pagerMap.getString("pageno") + "totalPages : " + pagerMap.getString("pages"));
						Vector<HeaderMap> oldItems = this.adapter.getItems();
						for (int i = 0; i < previewItems.size(); i++) {
							HeaderMap contentMap = previewItems.get(i);
							contentMap.setString("dwn_type", "" + this.downloadType);
						}
						oldItems.addAll(previewItems);
						this.adapter.setItems(oldItems);
						this.adapter.notifyDataSetChanged();
					}
				}
				break;
			default:
				break;
			}
		} catch (Exception e) {
			// A response that can't be bound, such as one without a pager, is reported as an error.
			this.onError(this.getString(R.string.nocontent), what);
		}

	}

	@Override
	public void onError(String errorMsg, int what) {
		// Besides ending the spinner, this removes the paging footer, so scrolling to the end
		// again retries a failed page fetch.
		this.refreshLayout.setRefreshing(false);
		this.refreshLayout.setEnabled(true);
		this.musicBox.showToast(errorMsg);
		this.listView.removeFooterView(footerView);
		this.getView().findViewById(R.id.temp_pbar).setVisibility(View.GONE);
	}
	
	@Override
	public void onClose() {
	}
}
