/*
 * Robolectric tests that drive custom widgets and the image loader directly, not through touch on
 * screen: the toggle's release snapping, grid rows for headers and items, a wheel touch turned
 * into progress, and an image fetched from the StandIns server. Listeners append what they report
 * to events, and each test compares that list at the end.
 */
package com.zalmevex.musicbox.controls;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalmevex.musicbox.R;
import com.zalmevex.musicbox.Wait;
import com.zalmevex.musicbox.imageloader.ImageLoader;
import com.zalmevex.musicbox.stub.StandIns;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class ControlsTest {
	/**
	 * JUnit makes a new test instance per method, so each test gets a fresh activity and an empty
	 * events list.
	 */
	private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
	private final List<Object> events = new ArrayList<>();

	@Test
	public void toggleSnapsToTheNearerEndAndReports() {
		AirtelToggleButton toggle = new AirtelToggleButton(activity, null);
		toggle.setOnToggleListener((button, on) -> events.add(on));
		toggle.setProgress(70);
		// The shadow exposes the seek bar's own change listener, so calling onStopTrackingTouch
		// acts as letting go of the thumb at 70; 70 is nearer 100 than 0.
		shadowOf(toggle).getOnSeekBarChangeListener().onStopTrackingTouch(toggle);
		assertEquals(100, toggle.getProgress());
		toggle.setProgress(40);
		shadowOf(toggle).getOnSeekBarChangeListener().onStopTrackingTouch(toggle);
		assertEquals(0, toggle.getProgress());
		// One report per release: true for the snap to 100, false for the snap to 0.
		assertEquals(List.of(true, false), events);
	}

	@Test
	public void gridPutsHeadersOnWholeRowsAndCountsItemsAfterThem() {
		CustomGrid grid = new CustomGrid(activity, null);
		grid.setNumColumns(3);
		TextView header = new TextView(activity);
		header.setText("Plans");
		grid.addHeader(header);
		grid.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, List.of("a", "b", "c", "d")));
		grid.setOnItemClickListener((parent, view, position, id) -> events.add(position));
		activity.setContentView(grid);
		ShadowLooper.idleMainLooper();
		// With 3 columns, the header fills a whole row, which takes 3 adapter slots ahead of the 4
		// items.
		assertEquals(3 + 4, grid.getAdapter().getCount());
		assertSame(header, ((android.view.ViewGroup) grid.getChildAt(0)).getChildAt(0));
		assertTrue(grid.getChildAt(0).getBottom() > 0);
		// Child 3 is the first item, so items begin on the row just under the header.
		assertEquals(grid.getChildAt(0).getBottom(), grid.getChildAt(3).getTop());
		// Position 4 is 3 header slots plus item 1, and the listener is given 1, the item's own
		// index.
		grid.performItemClick(grid.getChildAt(4), 4, 4);
		grid.removeHeader(header);
		assertEquals(4, grid.getAdapter().getCount());
		// With no header left, position 1 is item 1 directly, so both clicks report 1.
		grid.performItemClick(grid.getChildAt(1), 1, 1);
		assertEquals(List.of(1, 1), events);
	}

	@Test
	public void wheelInATallPlaceSeeksFromTheRingItDraws() {
		android.widget.FrameLayout tall = new android.widget.FrameLayout(activity);
		ProgressWheel wheel = new ProgressWheel(activity, null);
		wheel.setMaxProgress(200);
		wheel.setListener(events::add);
		tall.addView(wheel);
		// The frame is 200 wide and 600 tall, and the wheel's height is asserted to be 200, the
		// smaller side.
		activity.setContentView(tall, new android.view.ViewGroup.LayoutParams(200, 600));
		ShadowLooper.idleMainLooper();
		assertEquals(200, wheel.getHeight());
		// Right of the centre, on the ring: a quarter turn.
		wheel.onTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 180, 100, 0));
		// A quarter of the maximum of 200 is 50.
		assertEquals(List.of(50), events);
	}

	@Test
	public void imageFromTheServerLandsInItsView() throws Exception {
		StandIns standIns = StandIns.start();
		try {
			ImageView view = new ImageView(activity);
			ImageLoader loader = new ImageLoader(activity);
			loader.setPlaceholder(R.drawable.album);
			loader.displayImage("http://musicservice.example/media/art/tile.png", view);
			// The placeholder is set at once, before any download finishes.
			assertEquals(R.drawable.album, shadowOf(view.getDrawable()).getCreatedFromResId());
			// The served picture is 150 x 100, the placeholder 64 x 64.
			Wait.until(() -> view.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) view.getDrawable()).getBitmap().getWidth() == 150);
			// One download leaves exactly one file in the images folder of the cache.
			assertEquals(1, new java.io.File(activity.getCacheDir(), "images").list().length);
		} finally {
			// Stopping in finally keeps the server from outliving a failed assertion.
			standIns.stop();
		}
	}
}
