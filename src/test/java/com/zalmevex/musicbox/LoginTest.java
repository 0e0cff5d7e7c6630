package com.zalmevex.musicbox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v4.app.DialogFragment;
import android.widget.EditText;
import android.widget.TextView;

import com.zalmevex.musicbox.model.PreferenceStore;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class LoginTest extends AppTest {

	/**
	 * The launcher must settle on Login_New, or the cast fails.
	 */
	private Login_New login() throws Exception {
		return (Login_New) Host.launch();
	}

	private static void type(Activity screen, int id, String text) {
		((EditText) screen.findViewById(id)).setText(text);
	}

	private static DialogFragment dialog(Login_New login) {
		return (DialogFragment) login.getSupportFragmentManager().findFragmentByTag("dialog");
	}

	/**
	 * Returns the activity the app ends on after the click, which stays the same screen when a
	 * check refuses the form.
	 */
	private static Activity click(Activity screen, int id) throws Exception {
		screen.findViewById(id).performClick();
		return Host.follow(screen);
	}

	@Test
	public void accountAndPasswordLogIn() throws Exception {
		standIns.music.addUser("ada@example.com", "secret", "254712345678");
		Login_New login = login();
		type(login, R.id.account_txt, "ada@example.com");
		type(login, R.id.password, "secret");
		type(login, R.id.mobileNo, "712345678");
		Activity home = click(login, R.id.login_lgn);
		assertTrue(Host.screen(home), home instanceof MusicBox);
		assertEquals("1", PreferenceStore.getInstance(app).getString("isLogin"));
	}

	@Test
	public void typedAccountOutlivesTheScreensRecreation() throws Exception {
		// Built directly rather than through Host.launch so the controller can recreate the
		// activity, as when the phone is turned.
		org.robolectric.android.controller.ActivityController<Login_New> screen = org.robolectric.Robolectric.buildActivity(Login_New.class).setup();
		type(screen.get(), R.id.account_txt, "ada@example.com");
		Login_New turned = screen.recreate().get();
		assertEquals("ada@example.com", ((EditText) turned.findViewById(R.id.account_txt)).getText().toString());
	}

	@Test
	public void loginRefusesEmptyFieldsShortNumbersAndWrongPasswords() throws Exception {
		standIns.music.addUser("ada@example.com", "secret", "254712345678");
		Login_New login = login();
		click(login, R.id.login_lgn);
		assertEquals(app.getString(R.string.peAcc), ShadowToast.getTextOfLatestToast());
		type(login, R.id.account_txt, "ada@example.com");
		click(login, R.id.login_lgn);
		assertEquals(app.getString(R.string.pePswd), ShadowToast.getTextOfLatestToast());
		type(login, R.id.password, "wrong");
		click(login, R.id.login_lgn);
		assertEquals(app.getString(R.string.peMsisdn), ShadowToast.getTextOfLatestToast());
		type(login, R.id.mobileNo, "71234");
		click(login, R.id.login_lgn);
		assertEquals(app.getString(R.string.peavmn), ShadowToast.getTextOfLatestToast());
		type(login, R.id.mobileNo, "712345678");
		assertTrue(click(login, R.id.login_lgn) instanceof Login_New);
		assertEquals("The password is wrong", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void unknownUserRegistersWithTheOneTimePassword() throws Exception {
		Login_New login = login();
		type(login, R.id.account_txt, "new@example.com");
		type(login, R.id.password, "pw");
		type(login, R.id.mobileNo, "712000111");
		click(login, R.id.register_lgn);
		DialogFragment otp = dialog(login);
		assertEquals(app.getString(R.string.one_tm_pwd), ((TextView) otp.getView().findViewById(R.id.txt)).getText().toString());
		((EditText) otp.getView().findViewById(R.id.editoneb)).setText("0000");
		otp.getView().findViewById(R.id.submit_smsisdm).performClick();
		Host.settle();
		assertEquals("The one-time password is wrong", ShadowToast.getTextOfLatestToast());
		((EditText) otp.getView().findViewById(R.id.editoneb)).setText(standIns.music.otps.get("254712000111"));
		otp.getView().findViewById(R.id.submit_smsisdm).performClick();
		assertTrue(Host.follow(login) instanceof MusicBox);
	}

	@Test
	public void forgottenPasswordIsSentToTheNumber() throws Exception {
		standIns.music.addUser("ada@example.com", "secret", "254712345678");
		Login_New login = login();
		click(login, R.id.forgotPswd);
		DialogFragment ask = dialog(login);
		((EditText) ask.getView().findViewById(R.id.editoneb)).setText("712345678");
		ask.getView().findViewById(R.id.submit_smsisdm).performClick();
		Host.settle();
		// The dialog is looked up again, because after settling the one under the tag shows the
		// sent message.
		assertEquals(app.getString(R.string.pwd_sent_msg), ((TextView) dialog(login).getView().findViewById(R.id.txt)).getText().toString());
	}

	@Test
	public void skippingLoginOpensTheMusicBox() throws Exception {
		Login_New login = login();
		// Skipping shows the registration message, and its OK button leads on to the music box.
		click(login, R.id.skipForNow);
		DialogFragment message = dialog(login);
		assertEquals(app.getString(R.string.reg_msg), ((TextView) message.getView().findViewById(R.id.txt)).getText().toString());
		message.getView().findViewById(R.id.ok_btn).performClick();
		assertTrue(Host.follow(login) instanceof MusicBox);
	}
}
