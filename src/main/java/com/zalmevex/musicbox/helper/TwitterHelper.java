/*
 * Runs Twitter OAuth login, status posting and logout for a LoginListener activity, keeping flags
 * and tokens in PreferenceStore. attach must be called first. login either replays the stored id
 * and name or starts TwitterAuthRunnable on a new thread, whose results come back through
 * postResult and run as TwitterResultRunnable on the UI thread. The host passes the OAuth redirect
 * to onCallbackUri, which starts TwitterAccessTokenThread. The Twitter client and request token
 * are static, so every instance shares them.
 */
package com.zalmevex.musicbox.helper;

import android.app.Activity;
import android.net.Uri;

import com.zalmevex.musicbox.R;
import com.zalmevex.musicbox.listener.LoginListener;
import com.zalmevex.musicbox.model.PreferenceStore;
import com.zalmevex.musicbox.ui.DialogUtils;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

import twitter4j.Twitter;
import twitter4j.TwitterFactory;
import twitter4j.auth.RequestToken;
import twitter4j.conf.Configuration;
import twitter4j.conf.ConfigurationBuilder;

public final class TwitterHelper {
    private WeakReference activityRef;
    String consumerKey = "YOUR_TWITTER_CONSUMER_KEY";
    String consumerSecret = "YOUR_TWITTER_CONSUMER_SECRET";
    LoginListener listener = null;
    int loginSource = -1;
    String pendingStatus = "";
    /**
     * Set by TwitterAuthRunnable and read by TwitterAccessTokenThread between login and
     * onCallbackUri.
     */
    static RequestToken requestToken;
    static Twitter twitter = null;

    // Every new helper starts with a fresh shared Twitter client
    public TwitterHelper() {
        twitter = null;
    }

    /**
     * Builds the shared client only while it is null, so it is reused until the constructor or
     * clearSession clears it.
     */
    final void initTwitter() {
        if (twitter == null) {
            ConfigurationBuilder configurationbuilder = new ConfigurationBuilder();
            configurationbuilder.setOAuthConsumerKey(consumerKey);
            configurationbuilder.setOAuthConsumerSecret(consumerSecret);
            Configuration configuration = configurationbuilder.build();
            twitter = (new TwitterFactory(configuration)).getInstance();
        }
    }

    final Activity getActivity() {
        return activityRef == null ? null : (Activity) activityRef.get();
    }

    public final String getStoredValue(String s) {
        return PreferenceStore.getInstance(getActivity()).getString(s);
    }

    public final void login() {
        try {
            // A non-empty "twitter" flag means a saved session, so the stored id and name go
            // straight to the listener with no network call.
            if (getStoredValue("twitter").length() > 0) {
                JSONObject jsonObj = new JSONObject();
                jsonObj.put("id", getStoredValue("twitterid"));
                jsonObj.put("name", getStoredValue("twittername"));
                listener.onSocialProfile(jsonObj, loginSource);
            } else {
                DialogUtils.showProgress(getActivity().getString(R.string.pwait),getActivity());
                initTwitter();
                new Thread(new TwitterAuthRunnable(this)).start();
            }
        } catch (Exception exception) {
            // Posted as code -1, which shows the message as an error on the UI thread.
            postResult(exception.getMessage(), -1);
        }
    }

    public final void attach(Activity activity) {
        loginSource = 2;
        listener = (LoginListener) activity;
        activityRef = new WeakReference(activity);
    }

    void postResult(Object obj, int code) {
        getActivity().runOnUiThread(new TwitterResultRunnable(this, code, obj));
    }

    public final void onCallbackUri(Uri uri) {
        try {
            // A redirect that contains denied= means the user refused, and it is reported as an
            // error with the yhctr string.
            if (uri.toString().contains("denied=")) {
                postResult(getActivity().getString(R.string.yhctr), -1);
            } else {
                String verifier = uri.getQueryParameter("oauth_verifier");
                new TwitterAccessTokenThread(this,verifier).start();
            }
        } catch (Exception exception) {
            listener.showError(exception.getMessage());
        }
    }

    public final void storeValue(String key, String value) {
        PreferenceStore.getInstance(getActivity()).putString(key, value);
    }

    public final void postStatus(String s) {
        // Kept so that TwitterResultRunnable can post it after a login that this call starts.
        pendingStatus = s;
        if (getStoredValue("twitter").length() <= 0)
            login();
        else
            new TwitterStatusTask(this).execute(new String[]{s});
    }

    public final void logout() {
        PreferenceStore.getInstance(getActivity()).remove("YOUR_TWITTER_ACCESS_TOKEN");
        PreferenceStore.getInstance(getActivity()).remove("YOUR_TWITTER_ACCESS_TOKEN_SECRET");
        PreferenceStore.getInstance(getActivity()).remove("twitter");
        initTwitter();
        // initTwitter runs first so that there is a client to clear and shut down.
        twitter.setOAuthAccessToken(null);
        twitter.shutdown();
        listener.onDone(loginSource);
    }

    public static void clearSession() {
        twitter = null;
    }
}
