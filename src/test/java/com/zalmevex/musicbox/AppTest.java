package com.zalmevex.musicbox;

import android.app.Application;
import android.support.v4.app.DialogFragment;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zalmevex.musicbox.fragments.ParentFragment;
import com.zalmevex.musicbox.stub.StandIns;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A run of the app as a phone runs it: the servers start before the app does, and each test's
 * device is prepared by the host.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	protected static StandIns standIns;
	protected Application app;
	protected MusicBox box;

	@BeforeClass
	public static void servers() throws Exception {
		standIns = StandIns.start();
	}

	@AfterClass
	public static void stopServers() {
		standIns.stop();
	}

	@Before
	public void device() throws Exception {
		standIns.reset();
		app = Host.device();
	}

	/** A subscriber who logged in before starts the app and reaches the music box. */
	protected MusicBox openMusicBox() throws Exception {
		Host.subscriber(standIns, "254700000001");
		box = (MusicBox) Host.launch();
		Host.settle();
		return box;
	}

	protected ParentFragment top() {
		return box.fragmentStack.peek();
	}

	/** Taps a side-menu row. */
	protected void menu(int row) throws Exception {
		ListView menu = (ListView) box.findViewById(R.id.listview);
		menu.performItemClick(menu.getChildAt(row), row, row);
		Host.settle();
	}

	/** Taps a view and lets the app work. */
	protected void tap(View view) throws Exception {
		view.performClick();
		Host.settle();
	}

	/** A finger drags the list on top by dy (up when below 0) on the screen, the app running between its moves. */
	protected void drag(int dy) throws Exception {
		ListView list = (ListView) top().getView().findViewById(R.id.temp_list);
		View screen = box.getWindow().getDecorView();
		int[] at = new int[2];
		list.getLocationInWindow(at);
		int from = at[1] + (dy < 0 ? list.getHeight() - 10 : 10);
		long t = android.os.SystemClock.uptimeMillis();
		screen.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, from, 0));
		for (int i = 1; i <= 10; i++) {
			org.robolectric.shadows.ShadowLooper.idleMainLooper(20, java.util.concurrent.TimeUnit.MILLISECONDS);
			screen.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, 100, from + dy * i / 10, 0));
		}
		org.robolectric.shadows.ShadowLooper.idleMainLooper(200, java.util.concurrent.TimeUnit.MILLISECONDS);
		screen.dispatchTouchEvent(MotionEvent.obtain(t, t + 400, MotionEvent.ACTION_UP, 100, from + dy, 0));
		Host.settle();
	}

	/** Presses the phone's back key. */
	protected void back() throws Exception {
		box.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		Host.settle();
	}

	/** Taps the home screen's menu button with this label. */
	protected void homeButton(String label) throws Exception {
		LinearLayout buttons = (LinearLayout) box.findViewById(R.id.home_options);
		for (int i = 0; i < buttons.getChildCount(); i++) {
			if (label.equals(((TextView) buttons.getChildAt(i).findViewById(R.id.temp_txt)).getText().toString())) {
				tap(buttons.getChildAt(i));
			}
		}
	}

	/** Where the phone's last SMS went, in one part or several. */
	protected static String lastSmsTo() {
		org.robolectric.shadows.ShadowSmsManager sms = org.robolectric.Shadows.shadowOf(android.telephony.SmsManager.getDefault());
		return sms.getLastSentTextMessageParams() != null ? sms.getLastSentTextMessageParams().getDestinationAddress()
				: sms.getLastSentMultipartTextMessageParams().getDestinationAddress();
	}

	protected DialogFragment dialog() {
		return (DialogFragment) box.getSupportFragmentManager().findFragmentByTag("dialog");
	}
}
