package com.zalmevex.musicbox.helper;

import org.json.JSONObject;

import twitter4j.auth.AccessToken;

/**
 * Exchanges the shared requestToken and the verifier for an access token, off the main thread.
 */
final class TwitterAccessTokenThread
		extends Thread
{
	private final String oauthVerifier;
	final TwitterHelper owner;

	TwitterAccessTokenThread(TwitterHelper paramTwitterHelper, String paramString)
	{
		this.owner = paramTwitterHelper;
		this.oauthVerifier = paramString;
	}

	@Override
	public final void run()
	{
		try
		{
			this.owner.initTwitter();
			AccessToken localAccessToken = this.owner.twitter.getOAuthAccessToken(this.owner.requestToken, this.oauthVerifier);
			// "twitter" set to "true" is the flag login and postStatus check. TwitterStatusTask
			// reads the token and secret back.
			this.owner.storeValue("twitter", "true");
			this.owner.storeValue("YOUR_TWITTER_ACCESS_TOKEN", localAccessToken.getToken());
			this.owner.storeValue("YOUR_TWITTER_ACCESS_TOKEN_SECRET", localAccessToken.getTokenSecret());
			long twitterID = localAccessToken.getUserId();
			String twitterName =  localAccessToken.getScreenName();
			// Kept so a later login can report these without network access; a user id of 12345 is
			// stored as "12345".
			this.owner.storeValue("twitterid", (new StringBuilder()).append(twitterID).toString());
			this.owner.storeValue("twittername", (new StringBuilder()).append(twitterName).toString());

			JSONObject localJSONObject = new JSONObject();
			localJSONObject.put("id", (new StringBuilder()).append(twitterID).toString());
			localJSONObject.put("name", (new StringBuilder()).append(twitterName).toString());

			// Code 0 delivers the profile and posts any pending status.
			this.owner.postResult(localJSONObject, 0);
		}
		catch (Exception localException)
		{
			this.owner.postResult(localException.getMessage(), -1);
		}
	}
}
