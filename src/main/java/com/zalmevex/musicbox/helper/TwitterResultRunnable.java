package com.zalmevex.musicbox.helper;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.zalmevex.musicbox.Login_New;
import com.zalmevex.musicbox.MusicBox;
import com.zalmevex.musicbox.fragments.OAuthWebViewFragment;
import com.zalmevex.musicbox.ui.DialogUtils;

/**
 * Runs on the UI thread through postResult; the codes match those the Twitter worker threads post.
 */
final class TwitterResultRunnable
		implements Runnable
{
	private final Object payload;
	private final int resultCode;
	final TwitterHelper owner;

	TwitterResultRunnable(TwitterHelper paramTwitterHelper, int paramInt, Object paramObject)
	{
		this.owner = paramTwitterHelper;
		this.resultCode = paramInt;
		this.payload = paramObject;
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
				// A status queued by postStatus before login is posted now that a token is stored.
				if (this.owner.pendingStatus.length() > 0)
					this.owner.postStatus(this.owner.pendingStatus);
				break;
			case 1:
				String authUrl = (String)this.payload;

				FragmentTransaction localFragmentTransaction;
				// The activity must be a Login_New or a MusicBox; any other type fails the cast.
				if (owner.getActivity() instanceof Login_New)
					localFragmentTransaction = ((Login_New)this.owner.getActivity()).getSupportFragmentManager().beginTransaction();
				else
					localFragmentTransaction = ((MusicBox)this.owner.getActivity()).getSupportFragmentManager().beginTransaction();

				OAuthWebViewFragment localOAuthWebViewFragment = new OAuthWebViewFragment();
				Bundle localBundle = new Bundle();

				localBundle.putString("authenticationUrl", authUrl);
				localOAuthWebViewFragment.setArguments(localBundle);
				// The web view covers the whole content area. commitAllowingStateLoss lets this
				// run after the activity has saved its state, but then the fragment is not
				// restored.
				localFragmentTransaction.add(android.R.id.content, localOAuthWebViewFragment, "tag");
				localFragmentTransaction.commitAllowingStateLoss();
				break;
			case 2:
				DialogUtils.dismissProgress();
				break;
		}
	}
}
