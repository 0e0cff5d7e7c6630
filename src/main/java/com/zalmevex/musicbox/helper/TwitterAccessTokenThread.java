/*
 * Runs off the UI thread after the OAuth redirect to exchange the saved request token and the
 * verifier for an access token. It saves the token, secret, user id and screen name in
 * preferences, then posts a profile JSON with code 0, or the error message with code -1, back
 * through TwitterHelper.postResult.
 */
package com.zalmevex.musicbox.helper;

import org.json.JSONObject;

import twitter4j.auth.AccessToken;

final class TwitterAccessTokenThread
		extends Thread
{
	private final String oauthVerifier;
	final TwitterHelper owner;

	TwitterAccessTokenThread(TwitterHelper owner, String oauthVerifier)
	{
		this.owner = owner;
		this.oauthVerifier = oauthVerifier;
	}

	@Override
	public final void run()
	{
		try
		{
			this.owner.initTwitter();
			// Needs the static TwitterHelper.requestToken that TwitterAuthRunnable set during
			// login.
			AccessToken accessToken = this.owner.twitter.getOAuthAccessToken(this.owner.requestToken, this.oauthVerifier);
			this.owner.storeValue("twitter", "true");
			this.owner.storeValue("YOUR_TWITTER_ACCESS_TOKEN", accessToken.getToken());
			this.owner.storeValue("YOUR_TWITTER_ACCESS_TOKEN_SECRET", accessToken.getTokenSecret());
			long twitterID = accessToken.getUserId();
			String twitterName =  accessToken.getScreenName();
			this.owner.storeValue("twitterid", String.valueOf(twitterID));
			this.owner.storeValue("twittername", String.valueOf(twitterName));

			JSONObject profile = new JSONObject();
			profile.put("id", String.valueOf(twitterID));
			profile.put("name", String.valueOf(twitterName));

			this.owner.postResult(profile, 0);
		}
		catch (Exception exception)
		{
			this.owner.postResult(exception.getMessage(), -1);
		}
	}
}
