package com.zalmevex.musicbox.helper;

import com.zalmevex.musicbox.R;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginResult;

/**
 * Login outcome handler registered in FacebookHelper.attach. onCancel shows the reqcancel text,
 * onError shows the exception message, and onSuccess keeps the token.
 */
final class FacebookLoginCallback
		implements FacebookCallback<LoginResult>
{
	private final int loginCode;
	final FacebookHelper owner;

	FacebookLoginCallback(FacebookHelper owner)
	{
		this.owner = owner;
		// Always 1, the same loginSource that FacebookHelper.attach sets.
		loginCode = 1;
	}

	@Override
	public final void onCancel()
	{
		this.owner.listener.showToast(this.owner.getActivity().getString(R.string.reqcancel));
	}

	@Override
	public final void onError(FacebookException error)
	{
		this.owner.listener.showToast(String.valueOf(error.getMessage()));
	}

	@Override
	public final void onSuccess(LoginResult loginResult)
	{
		// Stored on the owner so fetchProfile can use it.
		this.owner.accessToken = loginResult.getAccessToken();

		this.owner.listener.onProviderSelected(this.loginCode);
	}
}
