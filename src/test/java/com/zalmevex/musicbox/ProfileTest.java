package com.zalmevex.musicbox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.zalmevex.musicbox.model.PreferenceStore;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class ProfileTest extends AppTest {
	/**
	 * Filled by openProfile: the subscriber's id and the ids of the two other users it adds.
	 */
	private String userid;
	private String friend, fan;

	/** The user has a playlist, a follower, and a fan who asks to follow. */
	private void openProfile() throws Exception {
		Host.subscriber(standIns, "254700000001");
		userid = PreferenceStore.getInstance(app).getString("userid");
		friend = standIns.music.addUser("kofi@example.com", "pw", "254700000002").getString("userid");
		standIns.music.playlists.put(userid, new java.util.ArrayList<>(java.util.List.of(
				new JSONObject().put("pid", "up1").put("pname", "Mine").put("items", new JSONArray().put("t1").put("t3")))));
		// follows maps a user to the users they follow. Here friend follows the subscriber, which
		// gives the count of 1 checked on fols_btn, and accepting fan's request adds the
		// subscriber to fan's list.
		standIns.music.follows.put(friend, new java.util.ArrayList<>(java.util.List.of(userid)));
		fan = standIns.music.addUser("ama@example.com", "pw", "254700000003").getString("userid");
		// pending maps a user to those asking to follow them; the accept test expects this list to
		// be empty afterwards.
		standIns.music.pending.put(userid, new java.util.ArrayList<>(java.util.List.of(fan)));
		box = (MusicBox) Host.launch();
		Host.settle();
		box.findViewById(R.id.profpic).performClick();
		Host.settle();
	}

	private void tap(int id) throws Exception {
		top().getView().findViewById(id).performClick();
		Host.settle();
	}

	@Test
	public void profileCountsFeedsAndPendingRequests() throws Exception {
		openProfile();
		assertEquals("1", ((TextView) top().getView().findViewById(R.id.fols_btn)).getText().toString());
		ListView feeds = (ListView) top().getView().findViewById(R.id.temp_list);
		// Footer views are subtracted so only the two feed rows count.
		assertEquals(2, feeds.getAdapter().getCount() - feeds.getFooterViewsCount());
		tap(R.id.friends_btn);
		tap(R.id.pending_req);
		ListView requests = (ListView) top().getView().findViewById(R.id.temp_list);
		// Accepting the first and only request moves fan from pending into follows.
		requests.getChildAt(0).findViewById(R.id.accept).performClick();
		Host.settle();
		assertTrue(standIns.music.pending.get(userid).isEmpty());
		assertTrue(standIns.music.follows.get(fan).contains(userid));
	}

	@Test
	public void passwordChangesWithTheOldOne() throws Exception {
		openProfile();
		tap(R.id.edit_btn_myp);
		tap(R.id.submit_btn);
		assertEquals(box.getString(R.string.peyop), ShadowToast.getTextOfLatestToast());
		((EditText) top().getView().findViewById(R.id.oldpassword)).setText("wrong");
		((EditText) top().getView().findViewById(R.id.newpassword)).setText("better&best #1");
		tap(R.id.submit_btn);
		assertEquals("The old password is wrong", ShadowToast.getTextOfLatestToast());
		((EditText) top().getView().findViewById(R.id.oldpassword)).setText("secret");
		// With the matching old password, the new one is stored exactly as typed, ampersand,
		// spaces and hash included.
		tap(R.id.submit_btn);
		assertEquals("better&best #1", standIns.music.users.get(userid).getString("password"));
	}

	@Test
	public void subscriptionViewUnsubscribesAndSocialAccountsConnect() throws Exception {
		openProfile();
		tap(R.id.music_btn);
		assertEquals(View.VISIBLE, top().getView().findViewById(R.id.unsubs).getVisibility());
		tap(R.id.unsubs);
		assertTrue(standIns.music.subscribed.isEmpty());
		assertEquals(View.VISIBLE, top().getView().findViewById(R.id.subs_btn).getVisibility());
		// A signed-in social account is set on the SDK before fb_conun is tapped, and the fls
		// toast reports the result.
		com.facebook.FacebookSdk.signInAs("fb-1", "Ada", "ada@fb.example");
		tap(R.id.fb_conun);
		assertEquals(box.getString(R.string.fls), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void planIsShownAndChangedToAnother() throws Exception {
		openProfile();
		tap(R.id.music_btn);
		assertEquals("50 for 7 days", ((TextView) top().getView().findViewById(R.id.charges)).getText().toString());
		tap(R.id.change_plan);
		GridView plans = (GridView) top().getView().findViewById(R.id.gridViewSubs);
		// Position 1 of the plan grid is pl2; back() returns to the view whose charges line then
		// reads the new plan.
		plans.performItemClick(plans.getChildAt(1), 1, 1);
		Host.settle();
		assertEquals("Your plan is changed", ShadowToast.getTextOfLatestToast());
		assertEquals("pl2", standIns.music.subscribed.get(userid).getString("planid"));
		back();
		assertEquals("150 for 30 days", ((TextView) top().getView().findViewById(R.id.charges)).getText().toString());
		// A later opening, from Subscribe now after Unsubscribe, subscribes anew.
		tap(R.id.unsubs);
		// subsNow is looked up on the activity rather than in the top fragment's view.
		tap(box.findViewById(R.id.subsNow));
		plans = (GridView) top().getView().findViewById(R.id.gridViewSubs);
		plans.performItemClick(plans.getChildAt(0), 0, 0);
		Host.settle();
		assertEquals("You are subscribed", ShadowToast.getTextOfLatestToast());
		back();
		assertEquals("50 for 7 days", ((TextView) top().getView().findViewById(R.id.charges)).getText().toString());
	}

	@Test
	public void friendsFromContactsAreFollowedOrInvited() throws Exception {
		openProfile();
		tap(R.id.friends_btn);
		ListView friends = (ListView) top().getView().findViewById(R.id.temp_list);
		// Two contacts appear. The first is a registered user offered Follow, and tapping it puts
		// a request in that user's pending list. The second is invited by SMS once the charge
		// dialog is confirmed.
		assertEquals(2, friends.getAdapter().getCount() - friends.getFooterViewsCount());
		TextView follow = (TextView) friends.getChildAt(0).findViewById(R.id.invite_btn);
		assertEquals(box.getString(R.string.follow), follow.getText().toString());
		follow.performClick();
		Host.settle();
		assertTrue(standIns.music.pending.get(friend).contains(userid));
		friends.getChildAt(1).findViewById(R.id.invite_btn).performClick();
		Host.settle();
		dialog().getView().findViewById(R.id.ok_charge).performClick();
		Host.settle();
		// The invite SMS goes to the second contact's number, in this spaced form.
		assertEquals("0712 345 678", lastSmsTo());
	}
}
