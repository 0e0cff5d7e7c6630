package com.zalmevex.musicbox.helper;

import twitter4j.TwitterException;

/**
 * Runs off the main thread because fetching a request token does network I/O.
 */
final class TwitterAuthRunnable
		implements Runnable
{
	final TwitterHelper owner;

	TwitterAuthRunnable(TwitterHelper owner)
	{
		this.owner = owner;
	}

	@Override
	public final void run()
	{
		try
		{
			this.owner.requestToken = this.owner.twitter.getOAuthRequestToken("oauth://abmusic");
			// Both results queue on the UI thread in this order: code 1 opens the web view, then
			// code 2 dismisses the progress dialog.
			owner.postResult(owner.requestToken.getAuthenticationURL(), 1);
			owner.postResult(null,2);
		}
		catch (TwitterException twitterException)
		{
			owner.postResult(twitterException.getMessage(), -1);
		}
		catch (Exception exception)
		{
			owner.postResult(exception.getMessage(), -1);
		}
	}
}
