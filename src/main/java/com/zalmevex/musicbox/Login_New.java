/*
 * Runs the sign-in screen: email login, Facebook, Twitter and Google profile login, a
 * forgotten-password request and a one-time-password step that completes new accounts. Every login
 * body goes through sendLogin, and server replies come back to onResponse, which branches on the
 * request id: 1 or -1 for login, 2 for user creation, 4 for password reset and 5 for OTP
 * confirmation. A login that answers statuscode 145 resends the remembered body as a new user, and
 * a created user must then enter an OTP before the preferences are saved and MusicBox opens.
 * Dialog buttons meet in onClick, which branches on the submit button's Integer tag; the logo and
 * dsus views carry login type, profile and provider id between a dialog and its callback. onCreate
 * must load settings before any URL lookup and must fill the country length rules before any
 * number is checked.
 */
package com.zalmevex.musicbox;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.text.Html;
import android.text.InputFilter;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.zalmevex.musicbox.listener.LoginListener;
import com.zalmevex.musicbox.listener.ResponseListener;
import com.zalmevex.musicbox.fragments.CommonDialog;
import com.zalmevex.musicbox.fragments.OAuthWebViewFragment;
import com.zalmevex.musicbox.helper.FacebookHelper;
import com.zalmevex.musicbox.helper.GooglePlusHelper;
import com.zalmevex.musicbox.helper.TwitterHelper;
import com.zalmevex.musicbox.model.DeviceInfo;
import com.zalmevex.musicbox.model.HeaderMap;
import com.zalmevex.musicbox.model.PreferenceStore;
import com.zalmevex.musicbox.network.ClientConfig;
import com.zalmevex.musicbox.network.HttpFetcher;
import com.zalmevex.musicbox.network.JsonPostRequest;
import com.zalmevex.musicbox.ui.DialogUtils;
import com.facebook.FacebookSdk;

import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;
import java.util.Properties;

import org.json.JSONObject;

public class Login_New extends FragmentActivity implements View.OnClickListener,
		ResponseListener, LoginListener {

	DialogFragment dialogFragment;
	private boolean hasCalledGooglePlus;

	/**
	 * Reads a URL template from the properties loaded in onCreate; settings stays null if the raw
	 * resource is missing, so any lookup then throws.
	 */
	private String getSetting(String key) {
		return settings.getProperty(key);
	}

	/**
	 * Finishes this screen first, then opens MusicBox with the server message kept from user
	 * creation and any data Uri this activity was started with.
	 */
	private void openMusicBox() {
		finish();
		Intent intent = new Intent(this, MusicBox.class);
		intent.putExtra("message", message);
		if (intentData != null) {
			intent.setData(intentData);
		}
		startActivity(intent);
	}

	/**
	 * Checks account, password and mobile in that order and shows the message for the first empty
	 * one. The mobile number must then have exactly the digit count stored for countryCode: with
	 * "254" mapped to "9", "712345678" passes and "71234567" fails. When the rule lookup yields an
	 * empty string, length stays the typed length, so any non-empty number passes.
	 */
	static void loginWithEmail(Login_New activity, int requestId) {
		try {
			String account = ((EditText) activity.findViewById(R.id.account_txt))
					.getText().toString().trim();
			String password = ((EditText) activity.findViewById(R.id.password))
					.getText().toString().trim();
			String mobile = ((EditText) activity.findViewById(R.id.mobileNo))
					.getText().toString().trim();
			int length = mobile.length();
			String expectedLength = activity.msisdnLengthRules
					.getString(activity.countryCode);
			if (account.length() == 0) {
				activity.showMessage(R.string.peAcc);
			} else if (password.length() == 0) {
				activity.showMessage(R.string.pePswd);
			} else if (mobile.length() == 0) {
				activity.showMessage(R.string.peMsisdn);
			} else {
				if (expectedLength.length() > 0) {
					length = Integer.parseInt(activity.msisdnLengthRules
							.getString(activity.countryCode));
				}
				if (mobile.length() < length || mobile.length() > length) {
					activity.showMessage(R.string.peavmn);
				} else {
					JSONObject user = new JSONObject();
					user.put("email", account);
					user.put("password", password);
					user.put("logintype", "local");
					// The country code is prepended to the typed digits, e.g. "254" + "712345678"
					// gives "254712345678".
					user.put("msisdn", activity.countryCode + mobile);
					user.put("firstname", "");
					user.put("lastname", "");
					activity.sendLogin(user, requestId);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void savePreference(String key, String value) {
		PreferenceStore.getInstance(this).putString(key, value);
	}

	/**
	 * Fills the (MSISDN), (LTYPE), (SID) and (OTP) placeholders of the "confirm_otp" template,
	 * using the msisdn field set earlier by user creation or a dialog; the reply arrives in
	 * onResponse as request 5.
	 */
	private void confirmOtp(String otp, String type, String sid) {
		String urlString = getSetting("confirm_otp");
		urlString = urlString.replace("(MSISDN)", msisdn).replace("(LTYPE)",
				type);
		urlString = urlString.replace("(SID)", sid).replace("(OTP)", otp);
		new HttpFetcher(this, this).fetch(getString(R.string.pwait), 5,
				urlString);
	}

	/**
	 * Keeps params in pendingUser so that a statuscode 145 reply can resend the same body as
	 * "createuser". The body is posted as {"loginuser": params}, and onResponse receives the reply
	 * under the given requestId and dismisses the progress dialog.
	 */
	private void sendLogin(JSONObject params, int requestId) {
		try {
			pendingUser = null;
			pendingUser = params;
			String urlString = getSetting("login");
			DialogUtils.showProgress(getString(R.string.pwvu), this);
			JSONObject json = new JSONObject();
			json.put("loginuser", params);

			JsonPostRequest post = new JsonPostRequest(this, this, apiClient,
					json.toString(), requestId);
			post.setContentType("application/json");
			post.prepare();
			post.execute(urlString, "");
		} catch (Exception e) {
			e.printStackTrace();
			DialogUtils.dismissProgress();
		}
	}

	/**
	 * Reports true only when a connectivity manager exists, has an active network and that network
	 * says it is connected.
	 */
	static boolean isNetworkAvailable(Login_New activity) {
		ConnectivityManager manager = (ConnectivityManager) activity
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (manager != null) {
			NetworkInfo info = manager.getActiveNetworkInfo();
			if (info != null) {
				return info.isConnected();
			}
		}
		return false;
	}

	/**
	 * Rebuilds the request headers from DeviceInfo, adds the stored user id and a language code
	 * ("en" gives "1", "fr" gives "46"), switches the locale to match, then installs the headers
	 * as defaults for ClientConfig and HttpFetcher. Any other stored language adds no language
	 * header and leaves the locale unchanged. It runs again after a successful login so that later
	 * requests carry the new user id.
	 */
	private void initApiClient() {
		clientFactory = new DeviceInfo(this);

		apiClient = clientFactory.getHeaders();

		apiClient.setString("X-IMI-USERID", getPreference("userid"));

		if (getPreference("lang").equalsIgnoreCase("en")) {
			apiClient.setString("X-IMI-LANGUAGE", "1");
			setLocale("en");
		} else if (getPreference("lang").equalsIgnoreCase("fr")) {
			apiClient.setString("X-IMI-LANGUAGE", "46");
			setLocale("fr");
		}
		ClientConfig.setHeaders(apiClient);

		HttpFetcher.setDefaultParams(apiClient);
	}

	/**
	 * A fresh helper is made on every attempt, and onOAuthRedirect later passes the redirect Uri
	 * to this same instance.
	 */
	static void startTwitterLogin(Login_New activity) {
		activity.twitterHelper = new TwitterHelper();
		activity.twitterHelper.attach(activity);
		activity.twitterHelper.login();
	}

	/**
	 * Fills (MSISDN) in the "forgot_password" template; onResponse handles the reply as request 4.
	 */
	private void requestPasswordReset(String msisdn) {
		String urlString = getSetting("forgot_password");
		urlString = urlString.replace("(MSISDN)", msisdn);
		new HttpFetcher(this, this).fetch(getString(R.string.pwait), 4,
				urlString);
	}

	/**
	 * Parks the login type on the logo view and the profile id on the dsus view; when an OTP is
	 * submitted under the 2000 tag, onClick reads them back as the type and sid for confirmOtp.
	 */
	private void showLoginDialog(String type, String profileId) {
		findViewById(R.id.logo).setTag(type);
		findViewById(R.id.dsus).setTag(profileId);

		dialogFragment = CommonDialog.newInstance();
		Bundle otpArgs = new Bundle();
		otpArgs.putInt("layout", R.layout.template_pop_eob);
		otpArgs.putString("title", getString(R.string.one_tm_pwd));
		otpArgs.putInt("hint", R.string.pinnumber);
		otpArgs.putInt("tag", 2000);
		otpArgs.putString("ccode", getPreference("country"));
		dialogFragment.setArguments(otpArgs);
		dialogFragment.show(getSupportFragmentManager(), "dialog");
	}

	static void startFacebookLogin(Login_New activity) {
		activity.facebookHelper = new FacebookHelper();
		activity.facebookHelper.attach(activity);
		activity.facebookHelper.login();
	}

	public void showToast(String message) {
		Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
	}

	final String getPreference(String key) {
		return PreferenceStore.getInstance(this).getString(key);
	}

	/**
	 * The resulting Google sign-in activity results come back through onActivityResult under
	 * RC_SIGN_IN or RC_UNUSED.
	 */
	static void startGooglePlusLogin(Login_New activity) {
		activity.googlePlusHelper = new GooglePlusHelper();
		activity.googlePlusHelper.attach(activity);
		activity.googlePlusHelper.connect();
	}

	/**
	 * A stored msisdn is used at once. Otherwise a number dialog opens with tag 3000, and its
	 * submit in onClick checks the length and prefixes the country code before the reset request
	 * is sent.
	 */
	static void forgotPassword(Login_New activity) {
		String storedMsisdn = activity.getPreference("msisdn");
		if (storedMsisdn.length() > 0) {
			activity.requestPasswordReset(storedMsisdn);
		} else {
			activity.dialogFragment = CommonDialog.newInstance();
			Bundle bundle = new Bundle();
			bundle.putInt("layout", R.layout.template_pop_eob);
			bundle.putString("title", activity.getString(R.string.enter_mob));
			bundle.putInt("hint", R.string.mobile_no);
			bundle.putInt("tag", 3000);
			bundle.putString("ccode", activity.getPreference("country"));
			activity.dialogFragment.setArguments(bundle);
			activity.dialogFragment.show(activity.getSupportFragmentManager(),
					"dialog");
		}
	}

	/**
	 * Sets the default locale and the base resources' configuration, then stores lang so the next
	 * initApiClient picks the same language.
	 */
	private void setLocale(String lang) {
		Locale locale = new Locale(lang);
		Locale.setDefault(locale);
		Configuration config = new Configuration();
		config.locale = locale;
		getBaseContext().getResources().updateConfiguration(config,
				getBaseContext().getResources().getDisplayMetrics());
		savePreference("lang", lang);
	}

	static void showRegisterMessage(Login_New activity) {
		try {
			activity.dialogFragment = CommonDialog.newInstance();
			Bundle bundle = new Bundle();
			bundle.putInt("layout", R.layout.template_pop_ob);
			bundle.putString("title", activity.getString(R.string.reg_msg));
			activity.dialogFragment.setArguments(bundle);
			activity.dialogFragment.show(activity.getSupportFragmentManager(),
					"dialog");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Holds the URL templates read from the raw settings resource in onCreate.
	 */
	private Properties settings = null;
	/**
	 * Loaded from the "country" preference; it is both the key into msisdnLengthRules and the
	 * prefix added to typed numbers.
	 */
	String countryCode = "";
	private DeviceInfo clientFactory = null;
	FacebookHelper facebookHelper = null;
	TwitterHelper twitterHelper = null;
	GooglePlusHelper googlePlusHelper = null;
	private HeaderMap apiClient = null;
	/**
	 * Maps a country code to the required digit count after it, both as strings; filled at the end
	 * of onCreate.
	 */
	HeaderMap msisdnLengthRules = new HeaderMap();

	/**
	 * Holds the stored number, a number typed in a dialog with the country code already prefixed,
	 * or the value from the user-creation reply. onSocialProfile asks for a number whenever it is
	 * empty.
	 */
	private String msisdn = "";
	/**
	 * userId through subscribed hold the user-creation reply until OTP confirmation (request 5)
	 * writes them to preferences.
	 */
	private String userId = "";
	private String email = "";
	private String subscribed = "";
	private String message = "";
	private JSONObject pendingUser = null;
	/**
	 * The launching intent's data, passed on to MusicBox.
	 */
	private Uri intentData = null;

	View.OnClickListener onLoginClickListener = new LoginClickListener(this);

	public final void showMessage(int message) {
		Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Removes the fragment added under the tag "tag", then passes the callback Uri to the
	 * twitterHelper set by startTwitterLogin.
	 */
	public final void onOAuthRedirect(Uri uri) {
		Fragment fragment = getSupportFragmentManager().findFragmentByTag(
				"tag");
		FragmentTransaction transaction = getSupportFragmentManager()
				.beginTransaction();
		transaction.remove(fragment);
		transaction.commit();
		twitterHelper.onCallbackUri(uri);
	}

	public final void onError(Object errorMessage) {
		DialogUtils.dismissProgress();
		showToast((String) errorMessage);
	}

	@Override
	public final void onResponse(Object response, int requestId) {
		DialogUtils.dismissProgress();
		switch (requestId) {
		// Request -1 shares the login handling, but the requestId check below means a 145 reply to
		// it never creates a user.
		case -1:
		case 1: // Login
			try {
				String jsonStr = (String) response;
				if (jsonStr != null && jsonStr.length() > 0) {
					JSONObject json = new JSONObject(jsonStr);
					// Statuscode 145 resends pendingUser under "createuser" as request 2, whose
					// reply goes to the create-user branch.
					if (json.optString("statuscode").equalsIgnoreCase("145")
							&& requestId != -1) {
						// User does not exist so create a new user
						String data;
						String urlString;
						try {
							JSONObject userSchema = new JSONObject();
							userSchema.put("createuser", pendingUser);
							data = userSchema.toString();
							urlString = getSetting("create_user");
							DialogUtils.showProgress(getString(R.string.pwvu),
									this);
						} catch (Exception e) {
							e.printStackTrace();
							return;
						}
						try {
							JsonPostRequest post = new JsonPostRequest(this,
									this, apiClient, data, 2);
							post.setContentType("application/json");
							post.prepare();
							post.execute(urlString, "");
						} catch (Exception e) {
							e.printStackTrace();
							DialogUtils.dismissProgress();
						}
					} else {
						if (json.optString("statuscode").equalsIgnoreCase("0")) {
							if (json.has("user")) {
								JSONObject user = json.getJSONObject("user");
								if (user != null) {
									// Saves the returned user. The subscribed value is stored as
									// received and then overwritten: "g" becomes "y", "c" becomes
									// "n", and "s" becomes "n" with subscribed_sus set to "n". The
									// comparison ignores case, so "G" also becomes "y".
									savePreference("isLogin", "1");
									savePreference("userid",
											user.getString("userid"));
									savePreference("email",
											user.getString("email"));
									savePreference(
											"profilepic",
											user.optString("profilepic"));
									savePreference("msisdn",
											user.getString("msisdn"));
									String sub = user.optString("subscribed");
									savePreference("subscribed",
											user.optString("subscribed"));
									if (sub.equalsIgnoreCase("g")) {
										savePreference("subscribed", "y");
									}
									if (sub.equalsIgnoreCase("c")) {
										savePreference("subscribed", "n");
									}
									if (sub.equalsIgnoreCase("s")) {
										savePreference("subscribed", "n");
										savePreference("subscribed_sus", "n");
									}
									// Rebuilds the headers after userid is saved, so the new id is
									// in place before MusicBox opens.
									initApiClient();
									openMusicBox();
								}
							}
						} else {
							showToast(json.optString("statusdescription"));
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;

		// A local user gets the OTP dialog with type "local" and an empty sid. A social user's sid
		// is the first non-empty of twitterid, googleid and fbid, in that order.
		case 2: // Create user
			try {
				String responseText = (String) response;
				if (responseText != null && responseText.length() > 0) {
					JSONObject json = new JSONObject(responseText);
					if (json.optString("statuscode").equalsIgnoreCase("0")) {
						JSONObject user = json.getJSONObject("user");
						if (user != null) {
							msisdn = user.optString("msisdn");
							userId = user.optString("userid");
							message = user.optString("message");
							email = user.getString("email");
							subscribed = user.optString("subscribed");
							String logintype = user.getString("logintype");
							if (logintype.equalsIgnoreCase("local")) {
								showLoginDialog("local", "");
							} else {
								String profileId = user.optString("twitterid");
								if (profileId.length() == 0) {
									profileId = user.optString("googleid");
								}
								if (profileId.length() == 0) {
									profileId = user.optString("fbid");
								}
								showLoginDialog(user.optString("logintype"),
										profileId);
							}
						}
					} else {
						showToast(json.optString("statusdescription"));
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;

		// After a successful reset request the open dialog is closed and replaced by a
		// confirmation dialog; a failure only shows the server description.
		case 4:
			try {
				if (response != null) {
					JSONObject json = new JSONObject((String) response);
					if (json.optString("statuscode").equalsIgnoreCase("0")) {
						if (dialogFragment != null) {
							dialogFragment.dismiss();
						}
						dialogFragment = CommonDialog.newInstance();
						Bundle bundle = new Bundle();
						bundle.putInt("layout", R.layout.template_pop_zb);
						bundle.putString("title",
								getString(R.string.pwd_sent_msg));
						dialogFragment.setArguments(bundle);
						dialogFragment.show(getSupportFragmentManager(),
								"dialog");
					} else {
						showToast(json.optString("statusdescription"));
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			break;

		// The OTP was accepted, so the values kept from the create-user reply are saved and the
		// user is signed in.
		case 5:
			try {
				JSONObject json = new JSONObject(response.toString());
				if (json.optString("statuscode").equalsIgnoreCase("0")) {
					if (dialogFragment != null && dialogFragment.isVisible()) {
						dialogFragment.dismiss();
					}
					savePreference("userid", userId);
					savePreference("msisdn", msisdn);
					savePreference("email", email);
					savePreference("isLogin", "1");
					savePreference("subscribed", subscribed + "");
					openMusicBox();
				} else {
					showToast(json.optString("statusdescription"));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		}
	}

	@Override
	public final void onError(String error, int requestId) {
		DialogUtils.dismissProgress();
		showToast(error);
	}

	@Override
	public final void showError(Object errorMessage) {
		DialogUtils.dismissProgress();
		showToast(errorMessage.toString());
	}

	/**
	 * Handles a social profile in two passes. With no msisdn, the profile and provider id are
	 * parked on the logo and dsus view tags and a number dialog opens with tag 1000. Its submit
	 * sets msisdn and calls this method again with those tags, and the second pass builds the
	 * login body. The provider id picks the body: 1 for Facebook (fbid), 2 for Twitter
	 * (twitterid), 3 for Google (googleid). All three are sent as login request 1.
	 */
	@Override
	public final void onSocialProfile(Object profileJson, int requestId) {
		DialogUtils.dismissProgress();
		if (msisdn.length() == 0) {
			findViewById(R.id.logo).setTag(profileJson);
			findViewById(R.id.dsus).setTag(requestId);
			dialogFragment = CommonDialog.newInstance();
			Bundle bundle = new Bundle();
			bundle.putInt("layout", R.layout.template_pop_eob);
			bundle.putString("title", getString(R.string.mob_ret_failed));
			bundle.putInt("hint", R.string.mobile_no);
			bundle.putInt("tag", 1000);
			bundle.putString("ccode", getPreference("country"));
			dialogFragment.setArguments(bundle);
			dialogFragment.show(getSupportFragmentManager(), "dialog");
		} else {
			switch (requestId) {
			case 1: {
				JSONObject profile = (JSONObject) profileJson;
				try {
					// Both firstname and lastname receive the profile's "name" value.
					JSONObject details = new JSONObject(profile.toString());
					JSONObject user = new JSONObject();
					user.put("logintype", "fb");
					user.put("firstname", details.opt("name"));
					user.put("lastname", details.opt("name"));
					user.put("fbid", details.opt("id"));
					user.put("email", details.opt("email"));
					user.put("password", "");
					user.put("msisdn", msisdn);
					// The code is prefixed only when it is missing: with countryCode "254",
					// "712345678" becomes "254712345678", while "254712345678" stays as it is.
					if (!msisdn.startsWith(countryCode)) {
						user.put("msisdn", countryCode
								+ msisdn);
					}
					sendLogin(user, 1);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
				break;

			case 2: // TWITTER
			{
				JSONObject profile = (JSONObject) profileJson;
				try {
					JSONObject user = new JSONObject();
					user.put("logintype", "twitter");
					user.put("firstname", profile.opt("name"));
					user.put("lastname", "");
					user.put("twitterid", profile.opt("id"));
					user.put("email", "");
					user.put("password", "");
					user.put("msisdn", msisdn);
					if (!msisdn.startsWith(countryCode)) {
						user.put("msisdn", countryCode
								+ msisdn);
					}
					sendLogin(user, 1);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
				break;

			case 3: // GOOGLE PLUS
			{
				JSONObject profile = (JSONObject) profileJson;
				try {
					JSONObject user = new JSONObject();
					user.put("logintype", "google");
					user.put("firstname", profile.opt("name"));
					user.put("lastname", "");
					user.put("googleid", profile.opt("id"));
					user.put("email", profile.opt("email"));
					user.put("password", "");
					user.put("msisdn", msisdn);
					if (!msisdn.startsWith(countryCode)) {
						user.put("msisdn", countryCode
								+ msisdn);
					}
					sendLogin(user, 1);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
				break;
			}
		}
	}

	@Override
	public final void onDone(int requestId) {
	}

	/**
	 * When facebookHelper exists it receives every result first. The switch then routes by request
	 * code, and exceptions in those calls, such as a helper that was never created, are ignored.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (facebookHelper != null) {
			facebookHelper.onActivityResult(requestCode, resultCode, data);
		}
		switch (requestCode) {
		case 32665:
			try {
				facebookHelper.onActivityResult(requestCode, resultCode, data);
			} catch (Exception e) {
			}
			break;
		case RC_SIGN_IN:
		case RC_UNUSED:
			try {
				googlePlusHelper.onActivityResult(requestCode, resultCode);
			} catch (Exception e) {
			}
			break;
		}
	}

	/**
	 * Restores the Google flag, keeps the launch Uri and builds the headers before setContentView,
	 * so the chosen locale is active when the layout inflates. A missing settings resource leaves
	 * settings null, and a read failure leaves it empty, so later URL lookups then fail.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		FacebookSdk.sdkInitialize(getApplicationContext());
		if (savedInstanceState != null) {
			hasCalledGooglePlus = savedInstanceState
					.getBoolean("hasCalledGooglePlusApiEndpoint");
		}
		if (getIntent() != null) {
			intentData = getIntent().getData();
		}
		initApiClient();

		setContentView(R.layout.login_n);

		try {
			InputStream settingsStream = getResources().openRawResource(
					R.raw.settings);
			settings = new Properties();
			settings.load(settingsStream);
			settingsStream.close();

		} catch (Resources.NotFoundException e) {

		} catch (IOException e) {

		}

		findViewById(R.id.skipForNow).setOnClickListener(onLoginClickListener);
		findViewById(R.id.forgotPswd).setOnClickListener(onLoginClickListener);
		findViewById(R.id.twitter).setOnClickListener(onLoginClickListener);
		findViewById(R.id.facebook).setOnClickListener(onLoginClickListener);
		findViewById(R.id.gplus).setOnClickListener(onLoginClickListener);
		findViewById(R.id.login_lgn).setOnClickListener(onLoginClickListener);
		findViewById(R.id.register_lgn).setOnClickListener(onLoginClickListener);
		TextView text = (TextView) findViewById(R.id.skipForNow);

		text.setText(Html.fromHtml(getResources().getString(
				R.string.skipThisfornow)));

		// A stored number prefills the field and caps it at its own length; with no stored number,
		// the code and number fields are shown and the code field is prefilled with countryCode.
		EditText editText = (EditText) findViewById(R.id.mobileNo);
		EditText mobileNo_code = (EditText) findViewById(R.id.mobileNo_code);
		countryCode = getPreference("country");
		msisdn = getPreference("msisdn");
		if (msisdn.length() > 0) {
			int length = msisdn.length();
			editText.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
					length) });
			editText.setText(msisdn);
		} else {
			mobileNo_code.setVisibility(View.VISIBLE);
			editText.setVisibility(View.VISIBLE);
			mobileNo_code.setText(countryCode);
		}

		// Expected number of digits after each country code
		msisdnLengthRules.setString("254", "9");
		msisdnLengthRules.setString("255", "9");
		msisdnLengthRules.setString("256", "9");
		msisdnLengthRules.setString("265", "9");
		msisdnLengthRules.setString("234", "10");
		msisdnLengthRules.setString("227", "8");
		msisdnLengthRules.setString("233", "9");
		msisdnLengthRules.setString("260", "9");
		msisdnLengthRules.setString("91", "10");
		msisdnLengthRules.setString("261", "9");
		msisdnLengthRules.setString("242", "9");
		msisdnLengthRules.setString("250", "9");
		msisdnLengthRules.setString("232", "8");
		msisdnLengthRules.setString("248", "7");
		msisdnLengthRules.setString("241", "8");
	}

	/**
	 * Records "no" under the "inactivity" preference each time this screen is destroyed.
	 */
	@Override
	protected void onDestroy() {
		savePreference("inactivity", "no");
		super.onDestroy();
	}

	/**
	 * While the OAuth fragment tagged "tag" is present, Back releases its web view if it is
	 * visible, removes it, clears the Twitter session and consumes the key; otherwise the default
	 * handling runs.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Fragment fragment = getSupportFragmentManager().findFragmentByTag(
					"tag");
			if (fragment != null) {
				if (fragment.isVisible()) {
					((OAuthWebViewFragment) fragment).releaseWebView();
				}
				FragmentTransaction transaction = getSupportFragmentManager()
						.beginTransaction();
				transaction.remove(fragment);
				transaction.commit();
				TwitterHelper.clearSession();
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Provider 1 fetches the Facebook profile and 3 the Google profile, each behind a progress
	 * dialog; any other value does nothing.
	 */
	@Override
	public final void onProviderSelected(int provider) {
		switch (provider) {
		case 1:
			DialogUtils.showProgress(getString(R.string.pwait), this);
			facebookHelper.fetchProfile();
			break;

		case 3:
			DialogUtils.showProgress(getString(R.string.pwait), this);
			googlePlusHelper.fetchProfile();
			break;
		}

	}

	/* GOOGLE PLUS */

	private static final int RC_SIGN_IN = 9000;
	private static final int RC_UNUSED = 9001;

	/**
	 * Keeps hasCalledGooglePlus across recreation; onCreate reads it back under the same key.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putBoolean("hasCalledGooglePlusApiEndpoint",
				hasCalledGooglePlus);
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	/**
	 * Handles the dialog buttons. The submit button's Integer tag selects the step: 1000 asks for
	 * a number for social login, 2000 confirms an OTP after user creation, 3000 asks for a number
	 * for password reset, and 4000 confirms a local OTP.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.closebtn:
			dialogFragment.dismiss();
			break;
		case R.id.ok_btn: {
			dialogFragment.dismiss();
			openMusicBox();
		}
			break;
		case R.id.submit_smsisdm: {
			if (((Integer) v.getTag()).intValue() == 1000) {
				// The typed number is local; it takes the country code here, as a stored number
				// has it, so onSocialProfile sends it as it is.
				msisdn = ((EditText) dialogFragment.getView().findViewById(
						R.id.editoneb)).getText().toString().trim();
				// Uses the same length rule as loginWithEmail: a stored digit count for the
				// country must match exactly.
				int length = msisdn.length();
				if (msisdnLengthRules.getString(countryCode).length() > 0) {
					length = Integer
							.parseInt(msisdnLengthRules.getString(countryCode));
				}
				if (msisdn.length() < length || msisdn.length() > length) {
					showMessage(R.string.peavmn);
				} else {
					msisdn = countryCode + msisdn;
					dialogFragment.dismiss();
					// Re-enters onSocialProfile with the parked profile and provider id. msisdn is
					// now non-empty and already starts with countryCode, so it is sent unchanged.
					onSocialProfile(findViewById(R.id.logo).getTag(),
							((Integer) findViewById(R.id.dsus).getTag())
									.intValue());
				}
			} else if (((Integer) v.getTag()).intValue() == 2000) {
				String otp = ((EditText) dialogFragment.getView().findViewById(
						R.id.editoneb)).getText().toString().trim();
				if (otp.length() == 0) {
					showMessage(R.string.peotp);
				} else {
					confirmOtp(otp,
							(String) findViewById(R.id.logo).getTag(),
							(String) findViewById(R.id.dsus).getTag());
				}
			} else if (((Integer) v.getTag()).intValue() == 3000) {
				msisdn = ((EditText) dialogFragment.getView().findViewById(
						R.id.editoneb)).getText().toString().trim();
				int length = msisdn.length();
				if (msisdnLengthRules.getString(countryCode).length() > 0) {
					length = Integer
							.parseInt(msisdnLengthRules.getString(countryCode));
				}
				if (msisdn.length() < length || msisdn.length() > length) {
					showMessage(R.string.peavmn);
				} else {
					// As in the social flow, the country code is prefixed here before the reset
					// request.
					msisdn = countryCode + msisdn;
					requestPasswordReset(msisdn);
				}
			} else if (((Integer) v.getTag()).intValue() == 4000) {
				String otp = ((EditText) dialogFragment.getView().findViewById(
						R.id.editoneb)).getText().toString().trim();
				if (otp.length() == 0) {
					showMessage(R.string.peotp);
				} else {
					// Confirms as a local login with an empty session id.
					confirmOtp(otp, "local", "");
				}
			}
			break;
		}
		case R.id.cancel_btn:
			dialogFragment.dismiss();
			break;
		default:
			break;
		}
	}
}
