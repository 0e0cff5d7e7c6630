package com.zalmevex.musicbox.listener;

/**
 * Told of a social sign-in's steps by the Facebook, Twitter and Google+ helpers.
 */
public interface LoginListener {

	/** The provider signed the user in. */
	void onProviderSelected(int provider);

	/** The user's profile from the provider. */
	void onSocialProfile(Object profile, int provider);

	/** The provider signed the user out. */
	void onDone(int provider);

	void showError(Object message);

	void showToast(String message);
}
