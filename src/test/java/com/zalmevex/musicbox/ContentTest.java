/*
 * Walks a logged-in user's content screens against the test servers' catalogue: the home banner,
 * menu buttons and mix grid, the explore and chart tabs, a playlist with paging, and search.
 * Helpers count list rows, switch tabs on the fragment on top, drag the list to load more, and
 * wait for served pictures. Each action lets the app settle before rows are counted.
 */
package com.zalmevex.musicbox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.BitmapDrawable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zalmevex.musicbox.controls.CustomGrid;
import com.zalmevex.musicbox.fragments.TracksFragment;
import com.zalmevex.musicbox.model.PreferenceStore;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.ShadowToast;

public class ContentTest extends AppTest {
	/** The rows of the list on top, footers and headers aside. */
	private int rows() {
		ListView list = (ListView) top().getView().findViewById(R.id.temp_list);
		// The adapter counts header and footer views too, so they are subtracted: five items under
		// one footer give 5.
		return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	private void tab(int id) throws Exception {
		top().getView().findViewById(id).performClick();
		Host.settle();
	}

	/** Scrolls the list on top to its end, as a person does to see the next page. */
	private void scrollToEnd() throws Exception {
		// Four upward drags of 150 px move the list 600 px in all.
		for (int i = 0; i < 4; i++) {
			drag(-150);
		}
	}

	/** Waits for the served picture (150 x 100) in place of the placeholder. */
	private static void showsServedPicture(View picture) throws Exception {
		Wait.until(() -> ((ImageView) picture).getDrawable() instanceof BitmapDrawable
				&& ((BitmapDrawable) ((ImageView) picture).getDrawable()).getBitmap().getWidth() == 150);
	}

	@Test
	public void homeOpensItsBannerMenuButtonsAndMixItems() throws Exception {
		openMusicBox();
		CustomGrid grid = (CustomGrid) box.findViewById(R.id.home_grid);
		View tile = grid.getAdapter().getView(0, null, grid);
		// The adapter must give each tile's icon a width above 50 px.
		assertTrue(tile.findViewById(R.id.temp_icon).getLayoutParams().width > 50);
		showsServedPicture(box.findViewById(R.id.banner));
		showsServedPicture(grid.getChildAt(0).findViewById(R.id.temp_icon));
		box.findViewById(R.id.banner).performClick();
		Host.settle();
		assertTrue(top() instanceof TracksFragment);
		assertEquals(5, rows());
		back();
		homeButton("Jazz");
		assertTrue(top().toString(), top() instanceof TracksFragment);
		assertEquals(4, rows());
	}

	@Test
	public void homeTakesTheMixThatARefreshBringsAfterAnEmptyOne() throws Exception {
		// The catalogue is private to the music server, so it is read by reflection. Its mix is
		// emptied before launch and put back before the refresh.
		JSONObject catalogue = ReflectionHelpers.getField(standIns.music, "catalogue");
		JSONArray mix = catalogue.getJSONArray("mix");
		catalogue.put("mix", new JSONArray());
		openMusicBox();
		assertEquals(View.VISIBLE, box.findViewById(R.id.home_txt).getVisibility());
		catalogue.put("mix", mix);
		// The layout keeps its refresh listener in a private field, so it is read by reflection
		// and called directly, as a pull gesture would call it.
		SwipeRefreshLayout pull = (SwipeRefreshLayout) top().getView().findViewById(R.id.swipe_refresh_layout);
		((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(pull, "mListener")).onRefresh();
		Host.settle();
		assertEquals(mix.length(), ((CustomGrid) box.findViewById(R.id.home_grid)).getAdapter().getCount());
		assertEquals(View.GONE, box.findViewById(R.id.home_txt).getVisibility());
	}

	@Test
	public void planHeaderStandsAboveTheMixForAUserWithoutSubscription() throws Exception {
		Host.loggedIn(standIns, "254700000001");
		// Stored as not subscribed, the user gets a header in the home grid. Its real height, and
		// a later child starting at or below its bottom, show that it stands above the mix.
		PreferenceStore.getInstance(app).putString("subscribed", "n");
		PreferenceStore.getInstance(app).putString("ccode", "232");
		box = (MusicBox) Host.launch();
		Host.settle();
		CustomGrid grid = (CustomGrid) box.findViewById(R.id.home_grid);
		View header = grid.getChildAt(0);
		assertTrue(header.getHeight() > 0);
		assertTrue(grid.getChildAt(grid.getNumColumns()).getTop() >= header.getBottom());
		tap(header.findViewById(R.id.ll_sub_layout));
		assertEquals("Payment not received", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void exploreListsPagesAndOpensPlaylists() throws Exception {
		openMusicBox();
		menu(1);
		// The explore screen's first tab lists two rows; genres and artists list three each.
		assertEquals(2, rows());
		tab(R.id.genres);
		assertEquals(3, rows());
		tab(R.id.artist);
		assertEquals(3, rows());
		tab(R.id.playlist);
		ListView list = (ListView) top().getView().findViewById(R.id.temp_list);
		list.performItemClick(list.getChildAt(0), 0, 0);
		Host.settle();
		assertTrue(top() instanceof TracksFragment);
		showsServedPicture(top().getView().findViewById(R.id.temp_album_icon));
		// The playlist header counts six songs while the first page loads five rows, so the later
		// scroll must bring the sixth.
		assertEquals("6 songs | 02:50", ((TextView) top().getView().findViewById(R.id.temp_nfs)).getText().toString());
		assertEquals(5, rows());
		// A page still on its way when another screen covers the list is asked for again.
		standIns.held = true;
		scrollToEnd();
		tap(box.findViewById(R.id.profpic));
		back();
		standIns.held = false;
		// The downward drag comes first so that the following drags reach the end afresh.
		drag(100);
		scrollToEnd();
		assertEquals(6, rows());
	}

	@Test
	public void chartsShowTheirTabs() throws Exception {
		openMusicBox();
		menu(3);
		assertEquals(5, rows());
		scrollToEnd();
		// Charts hold five tracks, so reaching the end adds no page.
		assertEquals(5, rows());
		tab(R.id.genres);
		assertEquals(3, rows());
		tab(R.id.artist);
		assertEquals(3, rows());
		// With gooffline at -1 the tracks tab shows its toast, and the list still counts three
		// rows.
		PreferenceStore.getInstance(app).putInt("gooffline", -1);
		tab(R.id.tracks);
		assertEquals(box.getString(R.string.yhsyamaopmio), ShadowToast.getTextOfLatestToast());
		assertEquals(3, rows());
		menu(4);
		// Menu row 4 opens the library screen, matched by simple class name.
		assertTrue(top().getClass().getSimpleName(), top().getClass().getSimpleName().equals("MyLibrary"));
	}

	@Test
	public void searchFindsTracksAlbumsAndArtistsAndRefusesAnEmptyKeyword() throws Exception {
		openMusicBox();
		box.findViewById(R.id.searchicon).performClick();
		EditText box1 = (EditText) box.findViewById(R.id.search_text);
		assertEquals(View.VISIBLE, box1.getVisibility());
		box1.setText("   ");
		box1.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		assertEquals(box.getString(R.string.pesk), ShadowToast.getTextOfLatestToast());
		box1.setText("night");
		box1.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		Host.settle();
		// "night" gives two rows on the first tab and one each on the album and video tabs.
		assertEquals(2, rows());
		tab(R.id.album);
		assertEquals(1, rows());
		tab(R.id.video);
		assertEquals(1, rows());
		// A word that matches nothing shows the empty text on each tab.
		box1.setText("zzzz");
		box1.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		Host.settle();
		for (int id : new int[] { R.id.tracks, R.id.album, R.id.video }) {
			tab(id);
			assertEquals(View.VISIBLE, top().getView().findViewById(R.id.temp_txt).getVisibility());
		}
	}
}
