package com.zalmevex.musicbox.helper;

import com.zalmevex.musicbox.R;
import com.facebook.login.w;
import com.facebook.o;
import com.facebook.q;

/**
 * Login outcome handler registered in FacebookHelper.attach. The no-argument a shows the reqcancel
 * text, a(q) shows the exception message, and a(Object) keeps the token.
 */
final class FacebookLoginCallback
		implements o
{
	private final int loginCode;
	final FacebookHelper owner;

	FacebookLoginCallback(FacebookHelper paramFacebookHelper)
	{
		this.owner = paramFacebookHelper;
		// Always 1, the same loginSource that FacebookHelper.attach sets.
		loginCode = 1;
	}

	@Override
	public final void a()
	{
		this.owner.listener.showToast(this.owner.getActivity().getString(R.string.reqcancel));
	}

	@Override
	public final void a(q paramFacebookException)
	{
		this.owner.listener.showToast((new StringBuilder()).append(paramFacebookException.getMessage()).toString());
	}

	@Override
	public final void a(Object paramObject)
	{
		w loginResult = (w)paramObject;
		// Stored on the owner so fetchProfile can use it.
		this.owner.accessToken = loginResult.a();

		this.owner.listener.onProviderSelected(this.loginCode);
	}
}
