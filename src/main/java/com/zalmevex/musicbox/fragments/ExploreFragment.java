/*
 * Shows four browsable lists (playlists, genres, artists and albums) in one ListView, and switches
 * which GroupListAdapter is attached when a tab is shown. Each adapter is created and filled on
 * first display by a FetchTask whose request id, 1 to 4, sends the reply to the branch of
 * onResponse that replaces that tab's items. Scrolling to the end while idle starts a next-page
 * FetchTask with id 5 to 8, and its reply is appended. Page position lives in each adapter's label
 * text, which the load methods parse back. The list's tag records the shown tab, and the adapter's
 * enabled flag marks a running next-page fetch.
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
import com.zalmevex.musicbox.listener.ResponseListener;
import com.zalmevex.musicbox.model.HeaderMap;
import com.zalmevex.musicbox.network.FetchTask;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Vector;

/**
 * Acts as its own scroll listener to detect the end of the list, and as the ResponseListener that
 * every FetchTask started here reports to.
 */
public class ExploreFragment extends ParentFragment implements AbsListView.OnScrollListener, ResponseListener {

    /**
     * One adapter per tab; each stays null until its tab is first shown, and onDestroyView
     * releases and nulls it again so a recreated view reloads from page 1.
     */
    GroupListAdapter playlistAdapter,
            genresAdapter, artistAdapter;

    GroupListAdapter albumAdapter = null;
    MusicBox musicBox = null;

    /**
     * The list shared by all four tabs; its tag holds the shown tab (0 playlist, 1 genres, 2
     * artist, 3 albums), read by refreshCurrentTab and onScrollStateChanged.
     */
    ListView listView = null;
    /**
     * Loading row at the end of the list, visible while a next-page fetch runs.
     */
    View footerView = null;

    /**
     * Written by onScroll and compared in loadNextPage: equal values mean the last row, footer
     * included, is on screen.
     */
    private int lastVisibleItem = 0;
    private int totalItemCount = 0;

    /**
     * Holds only next-page fetches; the first-page loads use a local variable of the same name, so
     * onHiddenChanged can cancel only next-page requests.
     */
    private FetchTask loadTask = null;
    /**
     * Id of the tab icon now drawn as selected; updateTabIcons looks it up to switch that icon
     * back to its unselected image.
     */
    int selectedTabId = R.id.playlist;

    SwipeRefreshLayout swipeRefreshLayout = null;

    /**
     * Parallel icon tables indexed by the integer stored in each tab icon's tag; the same index
     * must name the same tab in both.
     */
    private Integer[] unselectedIcons = {R.drawable.playlist_unsel, R.drawable.genres_unsel, R.drawable.artist_unsel, R.drawable.album_unsel};
    private Integer[] selectedIcons = {R.drawable.playlist_sel, R.drawable.genres_sel, R.drawable.artist_sel, R.drawable.album_sel};

    /**
     * Extra non-selectable footer that exists only while the first adapter is set in
     * onActivityCreated, and is removed right after.
     */
    private View dummyFooter = null;

    /**
     * Item and tab clicks are handled by separate listener classes that receive this fragment.
     */
    AdapterView.OnItemClickListener itemClickListener = new ExploreItemClickListener(this);

    View.OnClickListener tabClickListener = new ExploreTabClickListener(this);

    /**
     * Makes the playlist tab current. On first use it creates the adapter and starts the page-1
     * load, keeping pull-to-refresh off until a reply arrives. Later visits only restore the
     * panel: the spinner while the adapter is still active, otherwise the empty-text view when it
     * holds no items. The adapter is then attached with its header flag set, and the footer
     * mirrors whether a next-page fetch is running.
     */
    final void showPlaylistTab() {
        listView.setTag(0);

        if (playlistAdapter == null) {
            playlistAdapter = new GroupListAdapter(musicBox, R.drawable.album);
            // The page number is passed as text because it replaces the (PNO) marker in the URL
            // template directly.
            loadPlaylists("1", false);
            swipeRefreshLayout.setEnabled(false);
        } else {
            if (playlistAdapter.isActive()) {
                // Still loading
                getView().findViewById(R.id.temp_pbar).setVisibility(View.VISIBLE);
                getView().findViewById(R.id.temp_txt).setVisibility(View.GONE);
                swipeRefreshLayout.setEnabled(false);
            } else {
                getView().findViewById(R.id.temp_pbar).setVisibility(View.GONE);

                // The empty-text view appears only once loading has finished with zero rows.
                if (playlistAdapter.getItems().size() > 0) {
                    getView().findViewById(R.id.temp_txt).setVisibility(View.GONE);
                } else {
                    getView().findViewById(R.id.temp_txt).setVisibility(View.VISIBLE);
                }

                swipeRefreshLayout.setEnabled(true);
            }
        }

        listView.setAdapter(null);
        listView.setAdapter(playlistAdapter);
        playlistAdapter.setShowHeader(true);
        playlistAdapter.notifyDataSetChanged();
        // The enabled flag is set by loadNextPage and cleared when that page's reply or error
        // arrives, so it stands for a next-page fetch in flight.
        if (playlistAdapter.isEnabled()) {
            footerView.setVisibility(View.VISIBLE);
        } else {
            footerView.setVisibility(View.GONE);
        }
    }

    /**
     * Reverts the icon named by selectedTabId to its unselected image. When a tab view is given,
     * it draws that view as selected and records its id; with null, only the revert happens.
     */
    private void updateTabIcons(View tabView) {
        // Switch icon of current view
        ImageView currIcon = (ImageView) getView().findViewById(selectedTabId);
        // The icon's tag must hold an integer from 0 to 3, or parseInt or the array lookup throws.
        Integer ind = Integer.parseInt(currIcon.getTag().toString());
        currIcon.setImageDrawable(null);
        currIcon.setImageDrawable(getResources().getDrawable(unselectedIcons[ind]));

        if (tabView != null) {
            ind = Integer.parseInt(tabView.getTag().toString());
            ImageView tabIcon = (ImageView) tabView;
            tabIcon.setImageDrawable(getResources().getDrawable(selectedIcons[ind]));

            // Now store selected view id
            selectedTabId = tabView.getId();
        }
    }

    // Ends a running fling through the list's hidden FlingRunnable
    static void stopFling(AbsListView view) {
        // Reads AbsListView's private fling runnable by reflection and, when it is non-null,
        // invokes its endFling method. If the field, the class or the method cannot be found or
        // called, the exception is caught and nothing changes.
        try {
            Field flingField = AbsListView.class.getDeclaredField("mFlingRunnable");
            flingField.setAccessible(true);
            Object flingRunnable = flingField.get(view);
            if (flingRunnable != null) {
                Method endFling = Class.forName("android.widget.AbsListView$FlingRunnable")
                        .getDeclaredMethod("endFling");
                endFling.setAccessible(true);
                endFling.invoke(flingRunnable);
            }
        } catch (Exception e) {
        }
    }

    // Hides the header of the tab being left and stores the new tab id
    static void leaveTab(ExploreFragment fragment, int oldTabId, int newTabId) {
        // Clears the header flag only on the adapter of the tab being left, skipping adapters not
        // yet created. onResponse checks this flag before hiding the spinner, so a late reply for
        // a hidden tab leaves the shown tab's spinner alone.
        switch (oldTabId) {
            case R.id.genres:
                if (fragment.genresAdapter != null) {
                    fragment.genresAdapter.setShowHeader(false);
                }
                break;
            case R.id.playlist:
                if (fragment.playlistAdapter != null) {
                    fragment.playlistAdapter.setShowHeader(false);
                }
                break;
            case R.id.artist:
                if (fragment.artistAdapter != null) {
                    fragment.artistAdapter.setShowHeader(false);
                }
                break;
            case R.id.albums:
                if (fragment.albumAdapter != null) {
                    fragment.albumAdapter.setShowHeader(false);
                }
                break;
            default:
                break;
        }
        // After this store, a later updateTabIcons call treats the new tab as the one to revert,
        // so the order of leaveTab and selectTab calls decides which icon is redrawn.
        fragment.selectedTabId = newTabId;
    }

    /**
     * Gives callers outside the class a static entry point to updateTabIcons.
     */
    static void selectTab(ExploreFragment fragment, View tabView) {
        fragment.updateTabIcons(tabView);
    }

    /**
     * Fetches the page after the one in the label, but only when the list is scrolled to its end
     * and the tab already has a label. The label is "currentPage : N" followed directly by
     * "totalPages : M"; the offsets 14 and 13 are the lengths of "currentPage : " and "totalPages
     * : ". Example: "currentPage : 2totalPages : 5" gives currNo 2 and totalNo 5, so page 3 is
     * requested.
     */
    private void loadNextPage(String key, int pageType, String label) {

        if (lastVisibleItem == totalItemCount && label.length() != 0) {
            String currPage = label.substring(14, label.indexOf("totalPages"));
            String totalPages = label.substring(label.indexOf("totalPages") + 13, label.length());
            int currNo = Integer.parseInt(currPage);
            int totalNo = Integer.parseInt(totalPages);

            // When the last page is already loaded nothing is fetched, and the adapter's enabled
            // flag stays false.
            if (currNo + 1 <= totalNo) {
                // pageType doubles as the request id, 5 to 8, and selects which adapter is marked
                // as fetching.
                switch (pageType) {

                    case 5: {
                        playlistAdapter.setEnabled(true);
                    }
                    break;

                    case 6: {
                        genresAdapter.setEnabled(true);
                    }
                    break;

                    case 7: {
                        artistAdapter.setEnabled(true);
                    }
                    break;

                    case 8: {
                        albumAdapter.setEnabled(true);
                    }
                    break;
                }

                footerView.setVisibility(View.VISIBLE);
                String url = musicBox.getSetting(key);
                // currNo + 1 is added before the string join, so page 2 yields "3", not "21". The
                // user id from the last playlist load replaces (ID) for every tab; templates
                // without that marker are unchanged.
                url = url.replace("(PNO)", currNo + 1 + "").replace("(ID)", playlistsUserId);
                // Kept in the field so onHiddenChanged can cancel this fetch.
                loadTask = new FetchTask(ExploreFragment.this, musicBox, 4, pageType);
                loadTask.execute(url);
            } else if (currNo + 1 == totalNo) {
                footerView.setVisibility(View.GONE);
            }
        }
    }

    /** The user whose playlists the playlist tab pages through. */
    private String playlistsUserId = "0";

    /**
     * Loads a page of playlists for the user id found under "explore" then "playlists" in the
     * current track's data, falling back to "0" when either level is missing. The id is saved in
     * playlistsUserId so later pages ask for the same user. With forceUpdate, the page number in
     * the adapter's label becomes the cache id; for example "currentPage : 3totalPages : 7" gives
     * 3. Otherwise, or when the label or its page text is empty, the cache id stays -1.
     */
    private void loadPlaylists(String pageNo, boolean forceUpdate) {
        // get user id
        String userId = "0";

        HeaderMap userData = musicBox.getCurrentTrack();
        if (userData != null) {
            userData = (HeaderMap) userData.getObject("explore");
            if (userData != null) {
                userId = userData.getString("playlists");
            }
        }

        // Shows the spinner; onResponse or onError hides it again.
        View contPnl = getView().findViewById(R.id.temp_pbar);
        contPnl.setVisibility(View.VISIBLE);

        playlistsUserId = userId;
        String url = musicBox.getSetting("playlist");
        url = url.replace("(ID)", userId + "").replace("(PNO)", pageNo);
        int cacheId = -1;
        if (forceUpdate) {
            String label = playlistAdapter.getLabel();
            if (label.length() > 0) {
                cacheId = label.substring(14, label.indexOf("totalPages")).length() > 0 ? Integer.parseInt(label.substring(14, label.indexOf("totalPages"))) : -1;
            }
        }
        // Request id 1 sends the reply to the playlist branch of onResponse and onError.
        FetchTask loadTask = new FetchTask(this, getActivity(), 4, 1);
        loadTask.setCacheId(cacheId);
        loadTask.setCacheMode(FetchTask.getModeText());
        loadTask.execute(url);
    }

    /**
     * Loads page 1 of genres with request id 2, deriving the cache id from the label exactly as
     * loadPlaylists does; no user id is substituted here.
     */
    private void loadGenres(boolean forceUpdate) {
        View contPnl = getView().findViewById(R.id.temp_pbar);
        contPnl.setVisibility(View.VISIBLE);

        String url = musicBox.getSetting("genres");
        url = url.replace("(PNO)", "1");
        int cacheId = -1;
        if (forceUpdate) {
            String label = genresAdapter.getLabel();
            if (label.length() > 0) {
                cacheId = label.substring(14, label.indexOf("totalPages")).length() > 0 ? Integer.parseInt(label.substring(14, label.indexOf("totalPages"))) : -1;
            }
        }
        FetchTask loadTask = new FetchTask(this, getActivity(), 4, 2);
        loadTask.setCacheId(cacheId);
        loadTask.setCacheMode(FetchTask.getModeText());
        loadTask.execute(url);
    }

    /**
     * Loads page 1 of artists with request id 3, using the same label-based cache id.
     */
    final void loadArtists(boolean forceUpdate) {
        View contPnl = getView().findViewById(R.id.temp_pbar);
        contPnl.setVisibility(View.VISIBLE);

        String url = musicBox.getSetting("artist");
        url = url.replace("(PNO)", "1");
        int cacheId = -1;
        if (forceUpdate) {
            String label = artistAdapter.getLabel();
            if (label.length() > 0) {
                cacheId = label.substring(14, label.indexOf("totalPages")).length() > 0 ? Integer.parseInt(label.substring(14, label.indexOf("totalPages"))) : -1;
            }
        }
        FetchTask loadTask = new FetchTask(this, getActivity(), 4, 3);
        loadTask.setCacheId(cacheId);
        loadTask.setCacheMode(FetchTask.getModeText());
        loadTask.execute(url);
    }

    /**
     * Loads page 1 of albums with request id 4, using the same label-based cache id.
     */
    final void loadAlbums(boolean forceUpdate) {
        View contPnl = getView().findViewById(R.id.temp_pbar);
        contPnl.setVisibility(View.VISIBLE);

        String url = musicBox.getSetting("album");
        url = url.replace("(PNO)", "1");
        int cacheId = -1;
        if (forceUpdate) {
            String label = albumAdapter.getLabel();
            if (label.length() > 0) {
                cacheId = label.substring(14, label.indexOf("totalPages")).length() > 0 ? Integer.parseInt(label.substring(14, label.indexOf("totalPages"))) : -1;
            }
        }
        FetchTask loadTask = new FetchTask(this, getActivity(),
                4, 4);
        loadTask.setCacheId(cacheId);
        loadTask.setCacheMode(FetchTask.getModeText());
        loadTask.execute(url);
    }

    /**
     * Genres counterpart of showPlaylistTab, using list tag 1 and request id 2 for the first load.
     */
    static void showGenresTab(ExploreFragment fragment) {
        fragment.listView.setTag(1);

        if (fragment.genresAdapter == null) {
            fragment.genresAdapter = new GroupListAdapter(fragment.musicBox, R.drawable.album);
            fragment.loadGenres(false);
            fragment.swipeRefreshLayout.setEnabled(false);
        } else {
            if (fragment.genresAdapter.isActive()) {
                // Still loading
                fragment.getView().findViewById(R.id.temp_pbar).setVisibility(View.VISIBLE);
                fragment.getView().findViewById(R.id.temp_txt).setVisibility(View.GONE);
                fragment.swipeRefreshLayout.setEnabled(false);
            } else {
                fragment.getView().findViewById(R.id.temp_pbar).setVisibility(View.GONE);

                if (fragment.genresAdapter.getItems().size() > 0) {
                    fragment.getView().findViewById(R.id.temp_txt).setVisibility(View.GONE);
                } else {
                    fragment.getView().findViewById(R.id.temp_txt).setVisibility(View.VISIBLE);
                }

                fragment.swipeRefreshLayout.setEnabled(true);
            }
        }

        fragment.listView.setAdapter(null);
        fragment.listView.setAdapter(fragment.genresAdapter);
        fragment.genresAdapter.setShowHeader(true);
        fragment.genresAdapter.notifyDataSetChanged();
        if (fragment.genresAdapter.isEnabled()) {
            fragment.footerView.setVisibility(View.VISIBLE);
        } else {
            fragment.footerView.setVisibility(View.GONE);
        }
    }

    /**
     * Artist counterpart, with tag 2. It is the only tab whose adapter is built with the artist
     * drawable instead of the album one.
     */
    static void showArtistTab(ExploreFragment fragment) {
        fragment.listView.setTag(2);

        if (fragment.artistAdapter == null) {
            fragment.artistAdapter = new GroupListAdapter(fragment.musicBox, R.drawable.artist);
            fragment.loadArtists(false);
            fragment.swipeRefreshLayout.setEnabled(false);
        } else {
            if (fragment.artistAdapter.isActive()) {
                // Still loading
                fragment.getView().findViewById(R.id.temp_pbar).setVisibility(View.VISIBLE);
                fragment.getView().findViewById(R.id.temp_txt).setVisibility(View.GONE);
                fragment.swipeRefreshLayout.setEnabled(false);
            } else {
                fragment.getView().findViewById(R.id.temp_pbar).setVisibility(View.GONE);

                if (fragment.artistAdapter.getItems().size() > 0) {
                    fragment.getView().findViewById(R.id.temp_txt).setVisibility(View.GONE);
                } else {
                    fragment.getView().findViewById(R.id.temp_txt).setVisibility(View.VISIBLE);
                }

                fragment.swipeRefreshLayout.setEnabled(true);
            }
        }

        fragment.listView.setAdapter(null);
        fragment.listView.setAdapter(fragment.artistAdapter);
        fragment.artistAdapter.setShowHeader(true);
        fragment.artistAdapter.notifyDataSetChanged();
        if (fragment.artistAdapter.isEnabled()) {
            fragment.footerView.setVisibility(View.VISIBLE);
        } else {
            fragment.footerView.setVisibility(View.GONE);
        }
    }

    /**
     * Album counterpart, with tag 3 and request id 4.
     */
    static void showAlbumTab(ExploreFragment fragment) {
        fragment.listView.setTag(3);

        if (fragment.albumAdapter == null) {
            fragment.albumAdapter = new GroupListAdapter(fragment.musicBox, R.drawable.album);
            fragment.loadAlbums(false);
            fragment.swipeRefreshLayout.setEnabled(false);
        } else {
            if (fragment.albumAdapter.isActive()) {
                // Still loading
                fragment.getView().findViewById(R.id.temp_pbar).setVisibility(View.VISIBLE);
                fragment.getView().findViewById(R.id.temp_txt).setVisibility(View.GONE);
                fragment.swipeRefreshLayout.setEnabled(false);
            } else {
                fragment.getView().findViewById(R.id.temp_pbar).setVisibility(View.GONE);

                if (fragment.albumAdapter.getItems().size() > 0) {
                    fragment.getView().findViewById(R.id.temp_txt).setVisibility(View.GONE);
                } else {
                    fragment.getView().findViewById(R.id.temp_txt).setVisibility(View.VISIBLE);
                }

                fragment.swipeRefreshLayout.setEnabled(true);
            }
        }

        fragment.listView.setAdapter(null);
        fragment.listView.setAdapter(fragment.albumAdapter);
        fragment.albumAdapter.setShowHeader(true);
        fragment.albumAdapter.notifyDataSetChanged();
        if (fragment.albumAdapter.isEnabled()) {
            fragment.footerView.setVisibility(View.VISIBLE);
        } else {
            fragment.footerView.setVisibility(View.GONE);
        }
    }

    // Reloads the tab stored in the list's tag
    static void refreshCurrentTab(ExploreFragment fragment) {
        // Each case reloads with forceUpdate. All four request page 1, while passing the page in
        // the adapter's current label as the cache id.
        switch ((Integer) fragment.listView.getTag()) {
            case 0:
                fragment.loadPlaylists("1", true);
                break;
            case 1:
                fragment.loadGenres(true);
                break;
            case 2:
                fragment.loadArtists(true);
                break;
            case 3:
                fragment.loadAlbums(true);
                break;
            default:
                break;
        }
    }

    @Override
    public final void onResponse(Object response, int reqId) {

        try {
            // Every reply ends a pull-to-refresh and re-enables it; the show methods turn it off
            // while a first load runs.
            swipeRefreshLayout.setRefreshing(false);
            swipeRefreshLayout.setEnabled(true);
            switch (reqId) {
                case 1: {
                    boolean hideTemp = true;

                    // Clearing the active state makes a later showPlaylistTab show the list or the
                    // empty text instead of the spinner.
                    playlistAdapter.deactivate();
                    View selectedTabView = getView().findViewById(selectedTabId);
                    // Only the playlist branch redraws the selected tab's icon, passing that tab's
                    // own view so it is reverted and then drawn selected again.
                    updateTabIcons(selectedTabView);

                    // Only the shown tab's adapter has its header flag set, so a reply for a tab
                    // that is not on screen leaves the spinner as it is.
                    if (playlistAdapter.isShowHeader()) {
                        getView().findViewById(R.id.temp_pbar).setVisibility(View.GONE);
                    }

                    if (response != null) {
                        HeaderMap responseData = (HeaderMap) response;
                        // Playlist rows are read from the "genres" key of the reply, the same key
                        // the genres branch uses.
                        Vector<HeaderMap> data = (Vector<HeaderMap>) responseData.get("genres");
                        if (data != null && data.size() > 0) {
                            HeaderMap headerData = (HeaderMap) responseData.get("pager");
                            // Stores the page position in the format that loadNextPage and the
                            // load methods parse back; pageno 1 and pages 4 give "currentPage :
                            // 1totalPages : 4".
                            playlistAdapter.setLabel("currentPage : " + headerData.getString("pageno") + "totalPages : " + headerData.getString("pages"));
                            playlistAdapter.setItems(data);
                            playlistAdapter.notifyDataSetChanged();
                            hideTemp = false;
                        }
                    }

                    // A null reply or an empty or missing list empties the adapter and shows the
                    // empty-text view.
                    if (hideTemp) {
                        playlistAdapter.clearItems();
                        playlistAdapter.notifyDataSetChanged();
                        getView().findViewById(R.id.temp_txt).setVisibility(View.VISIBLE);
                    }
                }
                break;
                case 2: {
                    boolean hideTemp = true;

                    genresAdapter.deactivate();

                    if (genresAdapter.isShowHeader()) {
                        getView().findViewById(R.id.temp_pbar).setVisibility(View.GONE);
                    }

                    if (response != null) {
                        HeaderMap responseData = (HeaderMap) response;
                        Vector<HeaderMap> data = (Vector<HeaderMap>) responseData.get("genres");
                        if (data != null && data.size() > 0) {
                            HeaderMap headerData = (HeaderMap) responseData.get("pager");
                            genresAdapter.setLabel("currentPage : " + headerData.getString("pageno") + "totalPages : " + headerData.getString("pages"));
                            genresAdapter.setItems(data);
                            genresAdapter.notifyDataSetChanged();
                            hideTemp = false;
                        }
                    }

                    if (hideTemp) {
                        genresAdapter.clearItems();
                        genresAdapter.notifyDataSetChanged();
                        getView().findViewById(R.id.temp_txt).setVisibility(View.VISIBLE);
                    }
                }
                break;
                case 3: {
                    boolean hideTemp = true;

                    artistAdapter.deactivate();

                    if (artistAdapter.isShowHeader()) {
                        getView().findViewById(R.id.temp_pbar).setVisibility(View.GONE);
                    }

                    if (response != null) {
                        HeaderMap responseData = (HeaderMap) response;
                        // Artist replies carry their list under "artists".
                        Vector<HeaderMap> data = (Vector<HeaderMap>) responseData.get("artists");
                        if (data != null && data.size() > 0) {
                            HeaderMap headerData = (HeaderMap) responseData.get("pager");
                            artistAdapter.setLabel("currentPage : " + headerData.getString("pageno") + "totalPages : " + headerData.getString("pages"));
                            artistAdapter.setItems(data);
                            artistAdapter.notifyDataSetChanged();
                            hideTemp = false;
                        }
                    }

                    if (hideTemp) {
                        artistAdapter.clearItems();
                        artistAdapter.notifyDataSetChanged();
                        getView().findViewById(R.id.temp_txt).setVisibility(View.VISIBLE);
                    }
                }
                break;
                case 4: {
                    boolean hideTemp = true;

                    albumAdapter.deactivate();

                    if (albumAdapter.isShowHeader()) {
                        getView().findViewById(R.id.temp_pbar).setVisibility(View.GONE);
                    }

                    if (response != null) {
                        HeaderMap responseData = (HeaderMap) response;
                        // Album replies carry their list under "albums".
                        Vector<HeaderMap> data = (Vector<HeaderMap>) responseData.get("albums");
                        if (data != null && data.size() > 0) {
                            HeaderMap headerData = (HeaderMap) responseData.get("pager");
                            albumAdapter.setLabel("currentPage : " + headerData.getString("pageno") + "totalPages : " + headerData.getString("pages"));
                            albumAdapter.setItems(data);
                            albumAdapter.notifyDataSetChanged();
                            hideTemp = false;
                        }
                    }

                    if (hideTemp) {
                        albumAdapter.clearItems();
                        albumAdapter.notifyDataSetChanged();
                        getView().findViewById(R.id.temp_txt).setVisibility(View.VISIBLE);
                    }
                }
                break;

                case 5: {
                    // A next-page reply first hides the footer and clears the fetching flag, so
                    // the scroll handler may request the following page.
                    footerView.setVisibility(View.GONE);
                    playlistAdapter.setEnabled(false);
                    if (response != null) {
                        HeaderMap responseData = (HeaderMap) response;
                        Vector<HeaderMap> data = (Vector<HeaderMap>) responseData.get("genres");
                        if (data != null && data.size() > 0) {
                            HeaderMap headerData = (HeaderMap) responseData.get("pager");
                            playlistAdapter.setLabel("currentPage : " + headerData.getString("pageno") + "totalPages : " + headerData.getString("pages"));
                            // New rows are added to the adapter's current vector, and the label
                            // moves to the new page. An empty page leaves both rows and label
                            // unchanged, so the next idle scroll asks for the same page again.
                            Vector<HeaderMap> currData = playlistAdapter.getItems();
                            currData.addAll(data);
                            playlistAdapter.setItems(currData);
                            playlistAdapter.notifyDataSetChanged();
                        }
                    }
                }
                break;

                case 6: {
                    footerView.setVisibility(View.GONE);
                    genresAdapter.setEnabled(false);
                    if (response != null) {
                        HeaderMap responseData = (HeaderMap) response;
                        Vector<HeaderMap> data = (Vector<HeaderMap>) responseData.get("genres");
                        if (data != null && data.size() > 0) {
                            HeaderMap headerData = (HeaderMap) responseData.get("pager");
                            genresAdapter.setLabel("currentPage : " + headerData.getString("pageno") + "totalPages : " + headerData.getString("pages"));
                            Vector<HeaderMap> currData = genresAdapter.getItems();
                            currData.addAll(data);
                            genresAdapter.setItems(currData);
                            genresAdapter.notifyDataSetChanged();
                        }
                    }
                }
                break;

                case 7: {
                    footerView.setVisibility(View.GONE);
                    artistAdapter.setEnabled(false);
                    if (response != null) {
                        HeaderMap responseData = (HeaderMap) response;
                        Vector<HeaderMap> data = (Vector<HeaderMap>) responseData.get("artists");
                        if (data != null && data.size() > 0) {
                            HeaderMap headerData = (HeaderMap) responseData.get("pager");
                            artistAdapter.setLabel("currentPage : " + headerData.getString("pageno") + "totalPages : " + headerData.getString("pages"));
                            Vector<HeaderMap> currData = artistAdapter.getItems();
                            currData.addAll(data);
                            artistAdapter.setItems(currData);
                            artistAdapter.notifyDataSetChanged();
                        }
                    }
                }
                break;

                case 8: {
                    footerView.setVisibility(View.GONE);
                    albumAdapter.setEnabled(false);
                    if (response != null) {
                        HeaderMap responseData = (HeaderMap) response;
                        Vector<HeaderMap> data = (Vector<HeaderMap>) responseData.get("albums");
                        if (data != null && data.size() > 0) {
                            HeaderMap headerData = (HeaderMap) responseData.get("pager");
                            albumAdapter.setLabel("currentPage : " + headerData.getString("pageno") + "totalPages : " + headerData.getString("pages"));
                            Vector<HeaderMap> currData = albumAdapter.getItems();
                            currData.addAll(data);
                            albumAdapter.setItems(currData);
                            albumAdapter.notifyDataSetChanged();
                        }
                    }
                }
            }
        } catch (Exception e) {
        }
    }

    @Override
    public final void onError(String error, int reqId) {

        // Every error resets pull-to-refresh, shows the message and hides the spinner, whatever
        // the request.
        swipeRefreshLayout.setRefreshing(false);
        swipeRefreshLayout.setEnabled(true);

        musicBox.showToast(error);
        getView().findViewById(R.id.temp_pbar).setVisibility(View.GONE);

        switch (reqId) {
            case 1:
                // A failed first load clears the adapter's active and fetching flags, so showing
                // the tab again shows no spinner and pull-to-refresh can reload it.
                playlistAdapter.deactivate();

                playlistAdapter.setEnabled(false);
                break;
            case 2:
                genresAdapter.deactivate();

                genresAdapter.setEnabled(false);
                break;
            case 3:
                artistAdapter.deactivate();

                artistAdapter.setEnabled(false);
                break;
            case 4:
                albumAdapter.deactivate();

                albumAdapter.setEnabled(false);
                break;

            case 5:
                // A failed next page hides the footer and clears the fetching flag. The label
                // still names the last loaded page, so the next idle scroll at the end requests
                // the same page again.
                footerView.setVisibility(View.GONE);
                playlistAdapter.setEnabled(false);
                playlistAdapter.setEnabled(false);
                break;
            case 6:
                footerView.setVisibility(View.GONE);
                genresAdapter.setEnabled(false);
                genresAdapter.setEnabled(false);
                break;
            case 7:
                footerView.setVisibility(View.GONE);
                artistAdapter.setEnabled(false);
                artistAdapter.setEnabled(false);
                break;
            case 8:
                footerView.setVisibility(View.GONE);
                albumAdapter.setEnabled(false);
                albumAdapter.setEnabled(false);
                break;
        }
        getView().findViewById(R.id.temp_pbar).setVisibility(View.GONE);
    }

    @Override
    public final int getPageType() {
        return 1;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Runs after onCreateView, so getView returns the inflated explore layout.
        listView = (ListView) getView().findViewById(R.id.temp_list);

        // The footer is added before any adapter is set, and stays hidden until a next-page fetch
        // shows it.
        footerView = View.inflate(musicBox, R.layout.footer, null);
        listView.addFooterView(footerView);
        footerView.setVisibility(View.GONE);

        // This second, non-selectable footer exists only while showPlaylistTab sets the first
        // adapter. It is removed straight after, leaving footerView as the only footer.
        dummyFooter = new View(listView.getContext());
        listView.addFooterView(dummyFooter, null, false);

        listView.setOnItemClickListener(itemClickListener);
        listView.setOnScrollListener(this);

        // Opens on the playlist tab, which also starts its first load.
        showPlaylistTab();

        listView.removeFooterView(dummyFooter);
        dummyFooter = null;

        // All four tab icons share one click listener.
        getView().findViewById(R.id.playlist).setOnClickListener(tabClickListener);
        getView().findViewById(R.id.genres).setOnClickListener(tabClickListener);
        getView().findViewById(R.id.artist).setOnClickListener(tabClickListener);
        getView().findViewById(R.id.albums).setOnClickListener(tabClickListener);

        musicBox.trackScreen("Explore Screen");
        musicBox.trackEvent("Explore Screen", "click", "Explore-Playlist");
        musicBox.captureUserDetails(null, "page", "", "Explore Screen");
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host activity must be a MusicBox or this cast throws. From here on, the reference
        // serves settings, adapters, toasts and analytics.
        musicBox = (MusicBox) activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Resets the selected tab so a recreated view starts with the playlist icon, matching the
        // showPlaylistTab call in onActivityCreated.
        selectedTabId = R.id.playlist;
        View contPnl = inflater.inflate(R.layout.template_explore, container, false);

        swipeRefreshLayout = (SwipeRefreshLayout) contPnl.findViewById(R.id.swipe_refresh_layout);
        swipeRefreshLayout.setColorSchemeResources(R.color.red, R.color.red, R.color.red);
        // Pull-to-refresh stays off until the first reply or error re-enables it.
        swipeRefreshLayout.setEnabled(false);
        swipeRefreshLayout.setOnRefreshListener(new ExploreRefreshListener(this));

        return contPnl;
    }

    @Override
    public void onDestroyView() {
        // Releasing and nulling every adapter makes each show method build a new adapter and
        // reload once the view is created again.
        if (genresAdapter != null)
            genresAdapter.release();
        genresAdapter = null;

        if (artistAdapter != null)
            artistAdapter.release();
        artistAdapter = null;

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
        super.onHiddenChanged(hidden);

        // When the fragment becomes visible again, a still running next-page fetch is cancelled.
        // It takes the error path, which hides the footer and clears its adapter's busy flag.
        if (!hidden) {
            // Clearing the field afterwards keeps a later visibility change from acting on the
            // same task.
            if (loadTask != null) {
                if (loadTask.getStatus() == AsyncTask.Status.RUNNING) {
                    loadTask.cancel(true);
                    onError(getString(R.string.reqcancel), loadTask.getTag());
                    loadTask = null;
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {
        // Records the item count, footer included, and the index just past the last visible row.
        // For example, first 10 with 6 visible and a total of 16 gives 16, which loadNextPage
        // treats as scrolled to the end.
        this.totalItemCount = totalItemCount;
        lastVisibleItem = firstVisibleItem + visibleItemCount;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Only the idle state at the end of a scroll can start a next page; touch scrolling and
        // flings do nothing.
        switch (scrollState) {
            case AbsListView.OnScrollListener.SCROLL_STATE_IDLE: {

                // The tag gives the shown tab, and a tab whose adapter is still fetching is
                // skipped, so the scroll handler does not ask for a second page while one is in
                // flight.
                int selPos = (Integer) listView.getTag();
                if (selPos == 0) {
                    if (!playlistAdapter.isEnabled()) {
                        // Setting key and request id per tab: playlist 5, genres 6, artist 7,
                        // album 8, matching the branches in onResponse and onError.
                        loadNextPage("playlist", 5, playlistAdapter.getLabel());
                    }
                } else if (selPos == 1) {
                    if (!genresAdapter.isEnabled()) {
                        loadNextPage("genres", 6, genresAdapter.getLabel());
                    }
                } else if (selPos == 2) {
                    if (!artistAdapter.isEnabled()) {
                        loadNextPage("artist", 7, artistAdapter.getLabel());
                    }
                } else if (selPos == 3) {
                    if (!albumAdapter.isEnabled()) {
                        loadNextPage("album", 8, albumAdapter.getLabel());
                    }
                }
            }
            break;
            case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                break;

            case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
                break;
        }
    }

}
