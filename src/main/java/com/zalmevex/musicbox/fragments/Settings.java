/*
 * Builds the settings screen from values held by the host activity and sends most clicks back to
 * that activity. When the view is created, the logout row, the stream-quality radio pair and three
 * toggles are set from the activity's current values. Only the radio pair is handled here, writing
 * the chosen quality back to the activity; every other row and toggle reports to the activity
 * itself. Opening the screen also sends a tracking event and a page capture.
 */
package com.zalmevex.musicbox.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import com.zalmevex.musicbox.MusicBox;
import com.zalmevex.musicbox.R;
import com.zalmevex.musicbox.controls.AirtelToggleButton;

public class Settings extends ParentFragment implements View.OnClickListener {
	private MusicBox musicBox = null;
	private RadioButton lowRadio, highRadio;

	/**
	 * Stored login flag read in onCreateView; "1", in any letter case, means logged in.
	 */
	private String loginState;

	View.OnClickListener clickListener = new SettingsClickListener(Settings.this);

	@Override
	public final int getPageType() {
		return 7;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Runs each time the view is created, so every visit to the screen is reported.
		musicBox.trackEvent("Settings Screen", "click", "Settings");
		musicBox.captureUserDetails(null, "page", "", "Settings Screen");

	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		musicBox = (MusicBox) activity;

	}

	@Override
	public void onClick(View view) {

		// Keeps the radio pair exclusive by hand. Checking one button unchecks the other and
		// stores quality 0 for low or 1 for high. A click that leaves the button unchecked
		// re-checks it, so the pair keeps a selection.
		boolean checked = ((RadioButton) view).isChecked();
		switch (view.getId()) {

			case R.id.radiolow : {
				if (checked == true) {
					highRadio.setChecked(false);
					musicBox.setStreamQuality(0);
				} else {

					lowRadio.setChecked(true);
				}
				break;
			}
			case R.id.radiohigh :
				if (checked == true) {
					lowRadio.setChecked(false);
					musicBox.setStreamQuality(1);
				} else {

					highRadio.setChecked(true);
				}
				break;
			default :

		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		loginState = musicBox.getStoredValue("isLogin");

		View layout = inflater.inflate(R.layout.settings, container, false);

		TextView tv = (TextView) layout.findViewById(R.id.logoutFromApps);

		// Logged-out users do not see the logout row. Logged-in users get a working row with the
		// red icon; otherwise the row has no listener.
		if (!musicBox.getStoredValue("isLogin").equalsIgnoreCase("1")) {

			tv.setVisibility(View.GONE);
		}

		if (loginState.equalsIgnoreCase("1")) {

			tv.setOnClickListener(musicBox);
			tv.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.logout_red, 0, 0);
		} else {
			tv.setOnClickListener(null);
			tv.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.logout, 0, 0);

		}

		lowRadio = (RadioButton) layout.findViewById(R.id.radiolow);
		highRadio = (RadioButton) layout.findViewById(R.id.radiohigh);

		// Quality values other than 0 and 1 leave both buttons unchecked.
		if (musicBox.getStreamQuality() == 0) {

			lowRadio.setChecked(true);
		} else if (musicBox.getStreamQuality() == 1) {
			highRadio.setChecked(true);

		}

		lowRadio.setOnClickListener(this);
		highRadio.setOnClickListener(this);
		layout.findViewById(R.id.about).setOnClickListener(musicBox);
		layout.findViewById(R.id.sharelyt).setOnClickListener(musicBox);
		layout.findViewById(R.id.changelng).setOnClickListener(musicBox);
		layout.findViewById(R.id.pushNotification).setOnClickListener(musicBox);
		layout.findViewById(R.id.rate_lyt).setOnClickListener(musicBox);
		layout.findViewById(R.id.social).setOnClickListener(musicBox);

		// These toggles are moved to position 0 only for the listed stored values; otherwise they
		// keep the position the layout gives them. Their listeners are attached only after these
		// positions are set.
		if (musicBox.getGoOffline() == 1 || musicBox.getGoOffline() == 0) {
			AirtelToggleButton goOfflineToggle = (AirtelToggleButton) layout.findViewById(R.id.googgline);
			goOfflineToggle.setProgress(0);
		}
		if (musicBox.getStreamOver() == 0) {
			AirtelToggleButton streamOverToggle = (AirtelToggleButton) layout.findViewById(R.id.streamover);
			streamOverToggle.setProgress(0);
		}
		if (musicBox.getDownloadOver() == 0) {
			AirtelToggleButton downloadOverToggle = (AirtelToggleButton) layout.findViewById(R.id.dwnlover);
			downloadOverToggle.setProgress(0);
		}

		AirtelToggleButton goOfflineToggle = (AirtelToggleButton) layout.findViewById(R.id.googgline);
		goOfflineToggle.setOnToggleListener(musicBox);
		AirtelToggleButton streamOverToggle = (AirtelToggleButton) layout.findViewById(R.id.streamover);
		streamOverToggle.setOnToggleListener(musicBox);
		AirtelToggleButton downloadOverToggle = (AirtelToggleButton) layout.findViewById(R.id.dwnlover);
		downloadOverToggle.setOnToggleListener(musicBox);

		return layout;
	}

	@Override
	public void onDestroyView() {

		super.onDestroyView();
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
	}

	@Override
	public void onResume() {
		super.onResume();

	}

}
