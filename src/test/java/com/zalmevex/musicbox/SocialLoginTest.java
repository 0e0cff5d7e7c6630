package com.zalmevex.musicbox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v4.app.DialogFragment;
import android.webkit.WebView;
import android.widget.EditText;

import com.google.android.gms.plus.Plus;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class SocialLoginTest extends AppTest {

	/**
	 * The number prompt and the password prompt are both found under the tag dialog, so submit
	 * fills whichever one is showing.
	 */
	private static DialogFragment dialog(Login_New login) {
		return (DialogFragment) login.getSupportFragmentManager().findFragmentByTag("dialog");
	}

	private static void submit(Login_New login, String text) throws Exception {
		DialogFragment dialog = dialog(login);
		((EditText) dialog.getView().findViewById(R.id.editoneb)).setText(text);
		dialog.getView().findViewById(R.id.submit_smsisdm).performClick();
		Host.settle();
	}

	/** A new social user gives a number, gets a one-time password and lands in the music box. */
	private Activity signUp(int button, String msisdn) throws Exception {
		Login_New login = (Login_New) Host.launch();
		login.findViewById(button).performClick();
		Host.settle();
		if (button == R.id.twitter) {
			Host.browse((WebView) login.findViewById(R.id.webViewOAuth));
		}
		// substring(3) drops the first three digits and enters the rest: 254711000001 gives
		// 711000001, and 254254711003 gives 254711003.
		submit(login, msisdn.substring(3));
		// The password is looked up by the full number.
		submit(login, standIns.music.otps.get(msisdn));
		return Host.follow(login);
	}

	@Test
	public void facebookSignsUpAsItsUser() throws Exception {
		com.facebook.FacebookSdk.signInAs("fb-7", "Ada", "ada@fb.example");
		assertTrue(signUp(R.id.facebook, "254711000001") instanceof MusicBox);
		assertEquals("fb-7", standIns.music.users.values().iterator().next().getString("fbid"));
	}

	@Test
	public void facebookWithoutAnAccountIsCancelled() throws Exception {
		// With no signed-in account, the login is cancelled and shows the reqcancel toast.
		com.facebook.FacebookSdk.signInAs(null, null, null);
		Login_New login = (Login_New) Host.launch();
		login.findViewById(R.id.facebook).performClick();
		Host.settle();
		assertEquals(app.getString(R.string.reqcancel), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void twitterSignsUpThroughItsAuthenticationPage() throws Exception {
		standIns.twitter.signInAs("42", "ada");
		assertTrue(signUp(R.id.twitter, "254711000002") instanceof MusicBox);
		assertEquals("42", standIns.music.users.values().iterator().next().getString("twitterid"));
	}

	@Test
	public void googlePlusSignsUpAsItsUser() throws Exception {
		Plus.signInAs("g-9", "Ada", "ada@gmail.example");
		// The local number begins with the country's code, and still takes it.
		assertTrue(signUp(R.id.gplus, "254254711003") instanceof MusicBox);
		assertEquals("g-9", standIns.music.users.values().iterator().next().getString("googleid"));
	}
}
