/*
 * Splash screen that decides where the app goes next. On start it shows the version and reads
 * "gooffline". A value of -1 opens a dialog about offline mode. Anything else applies the stored
 * language to the headers and the locale, then starts UserInfoLoader with the stored "header"
 * config value. The dialog's buttons come back through onClick. openNextScreen sends logged-in
 * users to MusicBox and others to Login_New, passing on any launch URI. Results for request code
 * 2798 also end in openNextScreen.
 */
package com.zalmevex.musicbox;

import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.zalmevex.musicbox.model.ConfigStore;
import com.zalmevex.musicbox.model.DeviceInfo;
import com.zalmevex.musicbox.model.HeaderMap;
import com.zalmevex.musicbox.model.NetworkMonitor;
import com.zalmevex.musicbox.model.PreferenceStore;
import com.zalmevex.musicbox.fragments.NoInternetDialog;

import java.util.Locale;

public class SplashActivity extends FragmentActivity implements android.view.View.OnClickListener {

	NoInternetDialog noInternetDialog;

	private UserInfoLoader headerTask = null;
	private DeviceInfo appConfig = null;

	private int offlineState = -1;
	private Uri launchUri = null;

	HeaderMap headers = null;
	NetworkMonitor tracker = null;

	/**
	 * These are country code lists joined with '#'. getCountryGroup matches by substring, so a
	 * code counts when it appears anywhere in the string.
	 */
	String englishCodes = "254#234#256#255#233#265#232#260";
	String otherCodes = "248#250";
	String frenchCodes = "261#227#243#226#235#241#242";

	String getPreference(String key) {
		return PreferenceStore.getInstance(this).getString(key);
	}

	private void fetchHeader() {
		findViewById(R.id.splash_pbar).setVisibility(View.VISIBLE);
		headerTask = new UserInfoLoader(this);
		// The task is kept in headerTask so onDestroy can cancel it while it runs.
		headerTask.execute(ConfigStore.getInstance(this).getString("header"));
	}

	final void setPreference(String key, String value) {
		PreferenceStore.getInstance(this).putString(key, value);
	}

	private void dismissNoInternetDialog() {
		// noInternetDialog must be non-null here; it is set by onCreate or showNoNetworkDialog.
		noInternetDialog.dismiss();
		noInternetDialog = null;
	}

	private void setLanguage(String localeCode) {
		setPreference("lang", localeCode);
		// Stores the code, makes it the default Locale and updates the base context's resources,
		// so strings loaded afterwards use that language.
		Locale locale = new Locale(localeCode);
		Locale.setDefault(locale);
		Configuration config = new Configuration();
		config.locale = locale;
		getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
	}

	final void openNextScreen() {
		// finish runs first, but the method carries on: the next screen is still started and
		// "firsttime" is still saved.
		finish();

		// Logged in means a non-empty "msisdn" and an "isLogin" of "1". If either is missing, the
		// user is sent to Login_New.
		boolean hasLogged = getPreference("msisdn").length() > 0;
		hasLogged = hasLogged && getPreference("isLogin").equalsIgnoreCase("1");
		Intent launcher;
		if (hasLogged) {
			launcher = new Intent(this, MusicBox.class);
		} else {
			launcher = new Intent(this, Login_New.class);
		}

		if (launchUri != null) {
			launcher.setData(launchUri);
		}

		startActivity(launcher);

		setPreference("firsttime", "yes");
	}

	void showNoNetworkDialog() {
		findViewById(R.id.splash_pbar).setVisibility(View.GONE);

		Bundle dialogBundle = new Bundle();
		// Tag 200 marks this no-network dialog; onCreate uses 100 for the offline-mode one.
		dialogBundle.putInt("tag", 200);
		dialogBundle.putInt("text", R.string.nonetmsg);
		noInternetDialog = NoInternetDialog.newInstance();
		noInternetDialog.setArguments(dialogBundle);
		noInternetDialog.show(getSupportFragmentManager(), "dialog");
	}

	// Maps the stored country code to a group (1, 2 or 3, else -1); groups 1 and 3 also store the language
	int getCountryGroup() {
		String countryCode = getPreference("ccode");
		int group = -1;
		// The checks don't stop at a match. A code found in several lists ends in the last
		// matching group, and French overwrites English as the stored language.
		if (englishCodes.contains(countryCode)) {
			setPreference("lang", "en");
			group = 1;
		}
		if (otherCodes.contains(countryCode)) {
			group = 2;
		}
		if (frenchCodes.contains(countryCode)) {
			setPreference("lang", "fr");
			group = 3;
		}
		return group;
	}

	public final void showToast(int resourceId) {
		findViewById(R.id.splash_pbar).setVisibility(View.GONE);
		Toast.makeText(this, resourceId, Toast.LENGTH_SHORT).show();
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode != 2798) {
			return;
		}

		// 0 is RESULT_CANCELED and closes the splash. -1 is RESULT_OK and reads the "lang" extra:
		// 0 gives English, 1 gives French, and other values keep the stored language before moving
		// on.
		switch (resultCode) {
		case 0:
			finish();
			break;

		case -1:
			int selectedLanguage = data.getIntExtra("lang", 0);
			if (selectedLanguage == 0) {
				setPreference("lang", "en");
			} else if (selectedLanguage == 1) {
				setPreference("lang", "fr");
			}
			openNextScreen();
			break;
		}
	}

	@Override
	public void onClick(View v) {
		// ok_btn leaves offline mode ("gooffline" = 1) and retries the header load. cancel_btn
		// sends logged-in users to MusicBox with "nointernet" = 1 and the launch URI; it just
		// closes for everyone else.
		switch (v.getId()) {
		case R.id.ok_btn:
			dismissNoInternetDialog();
			PreferenceStore.getInstance(this).putInt("gooffline", 1);
			fetchHeader();
			break;

		case R.id.cancel_btn:
			dismissNoInternetDialog();
			boolean hasLogged = getPreference("isLogin").equalsIgnoreCase("1");
			if (hasLogged) {
				finish();
				Intent playSongIntent = new Intent(SplashActivity.this, MusicBox.class);
				if (launchUri != null) {
					playSongIntent.setData(launchUri);
				}
				playSongIntent.putExtra("nointernet", 1);
				startActivity(playSongIntent);
			} else {
				finish();
			}
			break;

		case R.id.closebtn:
			dismissNoInternetDialog();
			finish();
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splash);

		appConfig = new DeviceInfo(this);
		tracker = new NetworkMonitor();
		tracker.init(this);

		// version
		TextView versionText = (TextView) findViewById(R.id.version);
		versionText.setText("Version : " + appConfig.getVersionName());

		// launch uri
		if (getIntent() != null) {
			launchUri = getIntent().getData();
		}

		// -1 is the offline-mode value. The dialog is shown instead of loading, and its ok button
		// later sets 1 and calls fetchHeader.
		offlineState = PreferenceStore.getInstance(this).getInt("gooffline");
		if (offlineState == -1) {
			findViewById(R.id.splash_pbar).setVisibility(View.GONE);

			Bundle dialogBundle = new Bundle();
			dialogBundle.putInt("tag", 100);
			dialogBundle.putInt("text", R.string.yaiiomcotmio);
			noInternetDialog = NoInternetDialog.newInstance();
			noInternetDialog.setArguments(dialogBundle);
			noInternetDialog.show(getSupportFragmentManager(), "dialog");
		} else {
			headers = appConfig.getHeaders();
			// The X-IMI-LANGUAGE header gets "1" for English and "46" for French. With no stored
			// language the header is left untouched and the load still runs.
			if (getPreference("lang").equalsIgnoreCase("en")) {
				headers.setString("X-IMI-LANGUAGE", "1");
				setLanguage("en");
			} else if (getPreference("lang").equalsIgnoreCase("fr")) {
				headers.setString("X-IMI-LANGUAGE", "46");
				setLanguage("fr");
			}
			fetchHeader();
		}
	}

	protected void onDestroy() {
		// Only a running task is cancelled. A finished or pending one keeps its reference.
		if (headerTask != null && headerTask.getStatus() == AsyncTask.Status.RUNNING) {
			headerTask.cancel(true);
			headerTask = null;
		}

		appConfig = null;

		// Stops the network monitor that init started in onCreate.
		tracker.stop();
		tracker = null;

		super.onDestroy();
	}
}
