/*
 * Acts on the UI thread on a code posted by TwitterHelper.postResult: -1 shows the message as an
 * error, 0 hands the profile to the listener, 1 opens the authentication page in a fragment, and 2
 * dismisses the progress dialog.
 */
package com.zalmevex.musicbox.helper;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.zalmevex.musicbox.Login_New;
import com.zalmevex.musicbox.MusicBox;
import com.zalmevex.musicbox.fragments.OAuthWebViewFragment;
import com.zalmevex.musicbox.ui.DialogUtils;

final class TwitterResultRunnable
		implements Runnable
{
	private final Object payload;
	private final int resultCode;
	final TwitterHelper owner;

	TwitterResultRunnable(TwitterHelper owner, int resultCode, Object payload)
	{
		this.owner = owner;
		this.resultCode = resultCode;
		this.payload = payload;
	}

	@Override
	public final void run()
	{
		switch (this.resultCode)
		{
			case -1:
				this.owner.listener.showError((String)this.payload);
				break;
			case 0:
				this.owner.listener.onSocialProfile(this.payload, this.owner.loginSource);
				// A status held by postStatus is sent now, since login has stored the twitter
				// flag.
				if (this.owner.pendingStatus.length() > 0)
					this.owner.postStatus(this.owner.pendingStatus);
				break;
			case 1:
				String authUrl = (String)this.payload;

				FragmentTransaction transaction;
				// The host must be Login_New or MusicBox, because any other activity fails the
				// cast.
				if (owner.getActivity() instanceof Login_New)
					transaction = ((Login_New)this.owner.getActivity()).getSupportFragmentManager().beginTransaction();
				else
					transaction = ((MusicBox)this.owner.getActivity()).getSupportFragmentManager().beginTransaction();

				OAuthWebViewFragment webViewFragment = new OAuthWebViewFragment();
				Bundle arguments = new Bundle();

				arguments.putString("authenticationUrl", authUrl);
				webViewFragment.setArguments(arguments);
				transaction.add(android.R.id.content, webViewFragment, "tag");
				// commitAllowingStateLoss lets the fragment be added even after the activity has
				// saved its state.
				transaction.commitAllowingStateLoss();
				break;
			case 2:
				DialogUtils.dismissProgress();
				break;
		}
	}
}
