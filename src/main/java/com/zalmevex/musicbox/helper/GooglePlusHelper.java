/*
 * Connects to Google Play services with the Plus API and login scope, reports sign-in to a
 * LoginListener activity, and signs out. attach must run before connect, which builds the client
 * from the stored activity and shows a progress dialog that onConnected or onConnectionFailed
 * dismisses. A failed connection with a resolution is launched for result under request code 9001,
 * and the host must pass that result to onActivityResult. The signingOut flag sends onConnected
 * either to toggleSignIn's sign-out branch or to recording the login and notifying the listener.
 */
package com.zalmevex.musicbox.helper;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.IntentSender;
import android.os.Bundle;
import android.widget.Toast;

import com.zalmevex.musicbox.R;
import com.zalmevex.musicbox.listener.LoginListener;
import com.zalmevex.musicbox.model.PreferenceStore;
import com.zalmevex.musicbox.ui.DialogUtils;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.plus.Plus;
import com.google.android.gms.plus.model.people.Person;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

public class GooglePlusHelper implements GoogleApiClient.ConnectionCallbacks,
		GoogleApiClient.OnConnectionFailedListener {
	private WeakReference activityRef;
	private GoogleApiClient client;
	private int errorCode;
	private PendingIntent resolution;
	private LoginListener listener = null;
	private int loginSource = -1;
	private boolean signingOut = false;

	/*
	 * States: 0 : Start, 1 : Reconnecting after resolution, 2 : Resolution
	 * activity launched
	 */
	private int state = 0;

	private Activity getActivity() {
		return activityRef == null ? null : (Activity) activityRef.get();
	}

	public final void connect() {
		client = new GoogleApiClient.Builder(getActivity())
				.addConnectionCallbacks(this).addOnConnectionFailedListener(this)
				.addApi(Plus.API, Plus.PlusOptions.builder().build())
				.addScope(Plus.SCOPE_PLUS_LOGIN).build();
		DialogUtils.showProgress(getActivity().getString(R.string.pwait), getActivity());
		client.connect();
	}

	public final void onActivityResult(final int requestCode, final int resultCode) {
		switch (requestCode) {
		case 9001:
			// -1 is Activity.RESULT_OK, so the resolution succeeded and the state moves to 1 for a
			// reconnect; any other result resets it to 0.
			if (resultCode == -1) {
				state = 1;
			} else {
				state = 0;
			}

			// The isConnecting check keeps a connection already under way from being started
			// twice.
			if (state == 1 && !client.isConnecting())
				client.connect();

			break;
		}
	}

	public final void attach(final Activity activity) {
		this.loginSource = 3;
		this.listener = (LoginListener) activity;
		this.activityRef = new WeakReference<Activity>(activity);
	}

	public final void fetchProfile() {
		try {
			// Needs a connected client; any exception from the Plus calls or the JSON puts leaves
			// the method with no listener call and no toast.
			final Person person = Plus.PeopleApi.getCurrentPerson(client);
			if (person != null) {
				final String email = Plus.AccountApi.getAccountName(client);
				final String personName = person.getDisplayName();
				final String personId = person.getId();

				final JSONObject data = new JSONObject();
				// StringBuilder.append writes a null value as the text "null", so each key gets a
				// string.
				data.put("id", new StringBuilder().append(personId).toString());
				data.put("name", new StringBuilder().append(personName).toString());
				data.put("email", new StringBuilder().append(email).toString());

				this.listener.onSocialProfile(data, this.loginSource);
			} else
				Toast.makeText(getActivity(),
						getActivity().getString(R.string.prinfnl), Toast.LENGTH_LONG)
						.show();
		} catch (final Exception e) {
			return;
		}
	}

	/**
	 * This always signs out. With no client, or one that is not connected, it sets signingOut and
	 * connects, and onConnected calls back here to take the last branch.
	 */
	public final void toggleSignIn() {
		signingOut = true;
		if (client == null) {
			client = new GoogleApiClient.Builder(getActivity())
					.addConnectionCallbacks(this)
					.addOnConnectionFailedListener(this)
					.addApi(Plus.API, Plus.PlusOptions.builder().build())
					.addScope(Plus.SCOPE_PLUS_LOGIN).build();
			client.connect();
		} else if (!client.isConnected()) {
			// A client left disconnected connects again first; onConnected then signs out.
			client.connect();
		} else {
			Plus.AccountApi.clearDefaultAccount(client);
			client.disconnect();
			PreferenceStore.getInstance(getActivity()).putString("googleplus", "");
			this.listener.onDone(this.loginSource);
			signingOut = false;
		}
	}

	public final void disconnect() {
		// The client must already exist, as only connect or toggleSignIn creates it.
		if (client.isConnected()) {
			client.disconnect();
		}
		// Clearing the flag makes a later onConnected count as a sign-in.
		signingOut = false;
	}

	@Override
	public void onConnected(final Bundle bundle) {
		DialogUtils.dismissProgress();
		if (signingOut) {
			toggleSignIn();
		} else {
			PreferenceStore.getInstance(getActivity())
					.putString("googleplus", "true");
			// Back to the start state, so a later failure may launch a resolution again.
			this.state = 0;
			this.listener.onProviderSelected(this.loginSource);
		}
	}

	@Override
	public void onConnectionFailed(final ConnectionResult connectionResult) {
		DialogUtils.dismissProgress();
		// Skips error code 16 and any failure while a resolution is already showing (state 2), so
		// one failure never opens a second resolution screen.
		if (connectionResult.getErrorCode() != 16 && state != 2) {
			this.resolution = connectionResult.getResolution();
			this.errorCode = connectionResult.getErrorCode();
			if (this.resolution != null)
				try {
					state = 2;
					getActivity().startIntentSenderForResult(
							this.resolution.getIntentSender(),
							9001, null, 0, 0, 0);
				} catch (final IntentSender.SendIntentException e) {
					// If the resolution cannot be launched, the state is set as if it were
					// resolved and the client connects again.
					state = 1;
					client.connect();
				}
		}
	}

	@Override
	public void onConnectionSuspended(int paramInt)
	{
		this.client.connect();
	}
}
