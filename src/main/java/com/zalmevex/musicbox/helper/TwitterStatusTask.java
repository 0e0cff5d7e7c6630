/*
 * Posts one status update in the background with the access token and secret saved at login, and
 * builds a new Twitter client for each call. onPreExecute shows a progress dialog, doInBackground
 * returns 0 on success or 1 on a TwitterException, and onPostExecute dismisses the dialog and
 * shows the matching toast.
 */
package com.zalmevex.musicbox.helper;

import android.os.AsyncTask;
import android.widget.Toast;

import com.zalmevex.musicbox.R;
import com.zalmevex.musicbox.ui.DialogUtils;

import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.auth.AccessToken;
import twitter4j.conf.Configuration;
import twitter4j.conf.ConfigurationBuilder;

final class TwitterStatusTask
		extends AsyncTask {
	final TwitterHelper owner;

	TwitterStatusTask(TwitterHelper owner) {
		this.owner = owner;
	}

	private Integer postTweet(String... strings) {
		// Only the first argument is used, since postStatus passes a single string.
		String status = strings[0];
		int result = 0;
		try {
			ConfigurationBuilder builder = new ConfigurationBuilder();
			builder.setOAuthConsumerKey(this.owner.consumerKey);
			builder.setOAuthConsumerSecret(this.owner.consumerSecret);

			String token = this.owner.getStoredValue("YOUR_TWITTER_ACCESS_TOKEN");
			String tokenSecret = this.owner.getStoredValue("YOUR_TWITTER_ACCESS_TOKEN_SECRET");

			// Built from the stored preferences, not from the shared client in TwitterHelper.
			AccessToken accessToken = new AccessToken(token, tokenSecret);
			Configuration configuration = builder.build();
			(new TwitterFactory(configuration)).getInstance(accessToken).updateStatus(status);
			result = 0;
		} catch (TwitterException exception) {
			// Only a TwitterException maps to 1.
			result = 1;
		}
		return result;
	}

	@Override
	protected final Object doInBackground(Object[] params) {
		return postTweet((String[]) params);
	}

	@Override
	protected final void onPostExecute(Object httpResult) {
		Integer result = (Integer)httpResult;
		// Dismissed before either toast, so the dialog from onPreExecute closes on both outcomes.
		DialogUtils.dismissProgress();
		switch (result)
		{
			default:
				break;

			case 0:
				Toast.makeText(owner.getActivity(), owner.getActivity().getString(R.string.status_success), Toast.LENGTH_SHORT).show();
				break;

			case 1:
				Toast.makeText(this.owner.getActivity(), this.owner.getActivity().getString(R.string.status_error), Toast.LENGTH_SHORT).show();
				break;
		}
	}

	@Override
	protected final void onPreExecute() {
		super.onPreExecute();
		DialogUtils.showProgress(this.owner.getActivity().getString(R.string.uttwt), this.owner.getActivity());
	}
}
