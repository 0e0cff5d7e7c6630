/*
 * Exercises paid features and sharing through the UI against the test servers, with
 * PhoneMediaScanner installed as a shadow. Subscription, ringtone and hello tune are each tried
 * while the music server holds no payment for the user, which must end in a refusal toast. They
 * are tried again after markPaid, which must succeed and be recorded. firstTrackRow returns one
 * track row so a test can tap its download and share buttons repeatedly.
 */
package com.zalmevex.musicbox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;

import com.zalmevex.musicbox.controls.CustomGrid;
import com.zalmevex.musicbox.model.PreferenceStore;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

@Config(shadows = PhoneMediaScanner.class)
public class CommerceTest extends AppTest {

	/** A logged-in user who doesn't pay yet opens the first album and its first track's row. */
	private View firstTrackRow() throws Exception {
		Host.loggedIn(standIns, "254700000001");
		box = (MusicBox) Host.launch();
		Host.settle();
		// The first home tile's play control opens a track list on top, and that list's first row
		// is tapped before being returned.
		tap(((CustomGrid) box.findViewById(R.id.home_grid)).getChildAt(0).findViewById(R.id.temp_play));
		View row = ((android.widget.ListView) top().getView().findViewById(R.id.temp_list)).getChildAt(0);
		tap(row);
		return row;
	}

	@Test
	public void subscriptionIsRefusedUnpaidAndTakenOncePaid() throws Exception {
		Host.loggedIn(standIns, "254700000001");
		box = (MusicBox) Host.launch();
		Host.settle();
		tap(box.findViewById(R.id.subsNow));
		GridView plans = (GridView) top().getView().findViewById(R.id.gridViewSubs);
		assertEquals(2, plans.getAdapter().getCount());
		// Two plans are offered; the first is picked while unpaid and refused.
		plans.performItemClick(plans.getChildAt(0), 0, 0);
		Host.settle();
		assertEquals("Payment not received", ShadowToast.getTextOfLatestToast());
		assertTrue(!box.isSubscribed);
		String userid = PreferenceStore.getInstance(app).getString("userid");
		standIns.music.markPaid(userid);
		// After payment the second plan is taken, and the server records planid "pl2" for this
		// user.
		plans.performItemClick(plans.getChildAt(1), 1, 1);
		Host.settle();
		assertTrue(box.isSubscribed);
		org.json.JSONObject subscription = standIns.music.subscribed.get(userid);
		assertEquals("pl2", subscription.getString("planid"));
		// Opened again, the screen's Subscribe button buys the user's plan anew.
		back();
		tap(box.findViewById(R.id.subsNow));
		tap(top().getView().findViewById(R.id.btnAction));
		// Comparing references shows the server stored a new record, that is, a fresh purchase of
		// the same plan.
		assertTrue(subscription != standIns.music.subscribed.get(userid));
		assertEquals("pl2", standIns.music.subscribed.get(userid).getString("planid"));
		// With the stored msisdn emptied, the Subscribe button ends in the app's refusal message.
		PreferenceStore.getInstance(app).putString("msisdn", "");
		tap(top().getView().findViewById(R.id.btnAction));
		assertEquals(box.getString(R.string.non_airtel_user_msg), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void ringtoneAndHelloTuneAskForPayment() throws Exception {
		View row = firstTrackRow();
		tap(row.findViewById(R.id.track_download));
		// The download dialog's ringtone option needs a confirm tap, while the hello tune option
		// acts on its own tap.
		tap(dialog().getView().findViewById(R.id.rtone));
		tap(dialog().getView().findViewById(R.id.ok_btn));
		assertEquals("Payment not received", ShadowToast.getTextOfLatestToast());
		tap(row.findViewById(R.id.track_download));
		tap(dialog().getView().findViewById(R.id.htune));
		assertEquals("Payment not received", ShadowToast.getTextOfLatestToast());
		standIns.music.markPaid(PreferenceStore.getInstance(app).getString("userid"));
		tap(row.findViewById(R.id.track_download));
		tap(dialog().getView().findViewById(R.id.rtone));
		tap(dialog().getView().findViewById(R.id.ok_btn));
		assertEquals(box.getString(R.string.yris), ShadowToast.getTextOfLatestToast());
		// A paid ringtone must end up in system settings as a media content URI.
		assertTrue(android.provider.Settings.System.getString(app.getContentResolver(), android.provider.Settings.System.RINGTONE)
				.startsWith("content://media/"));
		tap(row.findViewById(R.id.track_download));
		tap(dialog().getView().findViewById(R.id.htune));
		assertEquals("Done", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void trackIsSharedByMailFacebookTwitterAndSms() throws Exception {
		View row = firstTrackRow();
		tap(row.findViewById(R.id.track_share));
		tap(dialog().getView().findViewById(R.id.email));
		Intent mail = shadowOf(box).getNextStartedActivity();
		// Mail sharing passes whether the app starts the send intent directly or inside a chooser.
		assertTrue(Intent.ACTION_SEND.equals(mail.getAction()) || Intent.ACTION_CHOOSER.equals(mail.getAction()));
		tap(row.findViewById(R.id.track_share));
		tap(dialog().getView().findViewById(R.id.whatsapp));
		assertEquals(box.getString(R.string.whatsapp_error), ShadowToast.getTextOfLatestToast());
		// With the social app's package installed, its option goes through the library's share
		// dialog, and the shared link is checked by its ending.
		shadowOf(app.getPackageManager()).installPackage(packageInfo("com.facebook.katana"));
		tap(row.findViewById(R.id.track_share));
		tap(dialog().getView().findViewById(R.id.fb));
		assertTrue(com.facebook.share.widget.ShareDialog.shared.contentUrl.toString().endsWith("app_FS_t1"));
		// Signing in on the test microblog server lets the OAuth web view be driven through, after
		// which exactly one status must be posted.
		standIns.twitter.signInAs("42", "ada");
		tap(row.findViewById(R.id.track_share));
		tap(dialog().getView().findViewById(R.id.twitter_shr));
		Host.browse((android.webkit.WebView) box.findViewById(R.id.webViewOAuth));
		assertEquals(1, standIns.twitter.statuses.size());
		tap(row.findViewById(R.id.track_share));
		tap(dialog().getView().findViewById(R.id.mob));
		EditText number = (EditText) dialog().getView().findViewById(R.id.mobileNo);
		// An ACTION_UP at x 10000, well past the field's width, counts as a tap on the contact
		// icon and starts a contact pick.
		shadowOf(number).getOnTouchListener().onTouch(number, MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10000, 5, 0));
		Intent pick = shadowOf(box).getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		shadowOf(box).receiveResult(pick, android.app.Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://com.android.contacts/contacts/2")));
		assertEquals("0712 345 678", number.getText().toString());
		// In a field 100 px from the screen's left edge, a tap left of the icon is the field's own.
		MotionEvent beside = MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, number.getWidth(), 5, 0);
		beside.offsetLocation(-100, 0);
		shadowOf(number).getOnTouchListener().onTouch(number, beside);
		assertNull(shadowOf(box).getNextStartedActivity());
		tap(dialog().getView().findViewById(R.id.sendSMS));
		// Sending asks to confirm the charge; once it is confirmed, the SMS goes to the picked
		// number.
		tap(dialog().getView().findViewById(R.id.ok_charge));
		assertEquals("0712 345 678", lastSmsTo());
	}

	/**
	 * Fills only the package names, enough for the shadow package manager to report the app as
	 * installed.
	 */
	private static android.content.pm.PackageInfo packageInfo(String name) {
		android.content.pm.PackageInfo info = new android.content.pm.PackageInfo();
		info.packageName = name;
		info.applicationInfo = new android.content.pm.ApplicationInfo();
		info.applicationInfo.packageName = name;
		return info;
	}
}
