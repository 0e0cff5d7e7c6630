/*
 * Runs the app's main screen. It builds the header, search box, side menu, tab placeholder and
 * mini-player slot, then routes clicks, toggle changes, HTTP replies, download progress and
 * social-login callbacks to fragments, popups and requests. Tab fragments are tracked in
 * fragmentStack with Home at the bottom: showTabFragment pushes, the full-screen player is also
 * pushed, and the back key pops. A single CommonDialog held in dialog serves every popup, and its
 * buttons come back through onClick with their data in the view tag. Requests carry a numeric code
 * that onResponse switches on, often reading selectedItem, which was saved when the request
 * started.
 */
package com.zalmevex.musicbox;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.ActivityManager;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.telephony.SmsManager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zalmevex.musicbox.adapter.SettingsAdapter;
import com.zalmevex.musicbox.listener.DownloadListener;
import com.zalmevex.musicbox.listener.LoginListener;
import com.zalmevex.musicbox.listener.ResponseListener;
import com.zalmevex.musicbox.controls.AirtelToggleButton;
import com.zalmevex.musicbox.controls.ControlListener;
import com.zalmevex.musicbox.controls.OnToggleListener;
import com.zalmevex.musicbox.controls.ProgressControl;
import com.zalmevex.musicbox.controls.RingtoneDownloader;
import com.zalmevex.musicbox.controls.SideViewControl;
import com.zalmevex.musicbox.download.DownloadManager;
import com.zalmevex.musicbox.fragments.Chart;
import com.zalmevex.musicbox.fragments.CommonDialog;
import com.zalmevex.musicbox.fragments.ContentListener;
import com.zalmevex.musicbox.fragments.ExploreFragment;
import com.zalmevex.musicbox.fragments.Home;
import com.zalmevex.musicbox.fragments.LayoutReadyListener;
import com.zalmevex.musicbox.fragments.MyLibrary;
import com.zalmevex.musicbox.fragments.MyProfile;
import com.zalmevex.musicbox.fragments.OAuthWebViewFragment;
import com.zalmevex.musicbox.fragments.ParentFragment;
import com.zalmevex.musicbox.fragments.PendingRequestFragment;
import com.zalmevex.musicbox.fragments.PlayerFragment;
import com.zalmevex.musicbox.fragments.PlayerFullScreen;
import com.zalmevex.musicbox.fragments.PreviewPlayerFullScreen;
import com.zalmevex.musicbox.fragments.Radio;
import com.zalmevex.musicbox.fragments.Search;
import com.zalmevex.musicbox.fragments.Settings;
import com.zalmevex.musicbox.fragments.Subscription;
import com.zalmevex.musicbox.fragments.TracksFragment;
import com.zalmevex.musicbox.helper.FacebookHelper;
import com.zalmevex.musicbox.helper.GooglePlusHelper;
import com.zalmevex.musicbox.helper.TwitterHelper;
import com.zalmevex.musicbox.imageloader.ImageLoader;
import com.zalmevex.musicbox.imageloader.ImageService;
import com.zalmevex.musicbox.model.AppPaths;
import com.zalmevex.musicbox.model.DeviceInfo;
import com.zalmevex.musicbox.model.HeaderMap;
import com.zalmevex.musicbox.model.NetworkListener;
import com.zalmevex.musicbox.model.NetworkMonitor;
import com.zalmevex.musicbox.model.PreferenceStore;
import com.zalmevex.musicbox.network.ClientConfig;
import com.zalmevex.musicbox.network.HttpFetcher;
import com.zalmevex.musicbox.network.HttpPoster;
import com.zalmevex.musicbox.network.JsonPostRequest;
import com.zalmevex.musicbox.services.CachingService;
import com.zalmevex.musicbox.services.DownloadService;
import com.zalmevex.musicbox.services.MediaPlayerTrackService;
import com.zalmevex.musicbox.ui.DialogUtils;
import com.facebook.share.model.ShareLinkContent;
import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;
import com.galbevel.push.APNPPush;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Properties;
import java.util.Stack;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the listener for its own views, the download manager, HTTP requests, social helpers,
 * toggle buttons, the progress control, the network monitor and push callbacks, so all of these
 * change the state held in this one activity instance.
 */
public class MusicBox extends FragmentActivity implements View.OnClickListener,
		Animation.AnimationListener, DownloadListener, ResponseListener, LoginListener,
		OnToggleListener, ControlListener, NetworkListener, ContentListener, LayoutReadyListener, com.galbevel.callback.CallbackListener {
	
	/**
	 * These keep -1 until read back from preferences by their getters. goOffline -1 blocks online
	 * actions in onClick, handleContentClick, showPreview and playTrack, and onToggled stores -1
	 * when the online switch is checked.
	 */
	int streamQualityValue = -1;
	/**
	 * In checkNetworkFor, a value of 1 accepts only a wifi connection and 0 accepts only a 2g, 3g
	 * or 4g one. The setters store these under the keys streamOver and dwnOver.
	 */
	int streamOver = -1;
	int downloadOver = -1;
	int goOffline = -1;
	/**
	 * Set to 1 when the network monitor last reported the type "none" and to 0 for any other type.
	 * onLayoutReady may also seed it from the launching intent's nointernet extra. While it is 1,
	 * onClick and showPreview show a toast for most actions.
	 */
	int networkState = 0;
	/**
	 * 1 for English and 46 for French, recomputed from the stored lang preference in onCreate and
	 * getRequestParams. It is sent as the X-IMI-LANGUAGE header and as the lang query of the plan
	 * fetch, and a value of 46 makes sendSms split every message into parts.
	 */
	public int languageId = 1;
	/**
	 * Assigned in onStart and cleared in onStop, so trackEvent and trackScreen send nothing while
	 * the activity is stopped.
	 */
	private Tracker  tracker = null;

	/**
	 * Gates playing, queuing, downloading and playlist actions. A successful code 1 reply sets it,
	 * a code 5 reply clears it, and the stored subscribed flag "y" can set it just before tracks
	 * are queued.
	 */
	boolean isSubscribed = false;
	/**
	 * Set only by loadUserProfile. While it is false, most content actions show a login message
	 * dialog instead of proceeding.
	 */
	boolean isLoggedIn = false;
	/**
	 * Read and cleared by unbindPlayerService, so a second call does not unbind the connection
	 * again.
	 */
	boolean serviceBound;
	private FacebookHelper facebookHelper = null;
	private TwitterHelper twitterHelper = null;
	private GooglePlusHelper googlePlusHelper = null;
	/**
	 * Loaded from the raw settings resource in onCreate. getSetting reads every URL template and
	 * endpoint from it.
	 */
	private Properties settingsProps = null;
	/**
	 * Created lazily by getRequestParams. It supplies the base request headers and the screen
	 * width.
	 */
	private DeviceInfo apiHelper = null;
	/**
	 * Assigned by registerPush from onStart when a msisdn is stored. While it is null, the
	 * push-notification setting shows a toast instead of its popup.
	 */
	private APNPPush pushService;
	private NetworkMonitor connectionInfo = null;
	/**
	 * Data URI of the launching intent, kept until onLayoutReady passes it to handleDeepLink and
	 * clears it.
	 */
	private Uri pendingUri = null;
	private View headerLayout = null;
	
	/**
	 * Built on demand by getDownloadManager. releaseDownloadManager sets it back to null, so the
	 * next use builds a new manager.
	 */
	private DownloadManager downloadManager = null;

	/**
	 * Header map shared with ClientConfig and HttpFetcher. It is built once, and each
	 * getRequestParams call then overwrites its user id and language entries.
	 */
	private HeaderMap requestParams = null;

	FragmentManager fragmentManager = null;
	/**
	 * The single popup slot. Many flows replace it with a fresh CommonDialog before showing;
	 * others reuse the current instance with new arguments. Its buttons report back through
	 * onClick.
	 */
	DialogFragment dialog = CommonDialog.newInstance();
	/**
	 * Tab fragments are kept so they can be shown again. Search and Tracks are rebuilt when found
	 * hidden.
	 */
	Home homeFragment = null;
	Search searchFragment = null;
	MyProfile profileFragment = null;
	Settings settingsFragment = null;
	ExploreFragment exploreFragment = null;
	Subscription subscriptionFragment = null;
	private PendingRequestFragment pendingRequestFragment = null;
	MyLibrary libraryFragment = null;
	Radio radioFragment = null;
	TracksFragment tracksFragment = null;
	private PreviewPlayerFullScreen previewFragment = null;
	Chart chartFragment = null;

	EditText searchText = null;

	/**
	 * Built only below platform level 11, where the menu is a scrolled side view instead of the
	 * tilting layout; it stays null on newer levels.
	 */
	SideViewControl sideView = null;
	/**
	 * The item that a share, ringtone, download or playlist flow acts on. It is set when the flow
	 * starts and read later in onClick or onResponse when the popup or the reply returns.
	 */
	private HeaderMap selectedItem = null;
	/**
	 * Open state of the side-view menu used below level 11; closeSideMenu and the back key flip
	 * it.
	 */
	boolean menuOpen = false;

	/**
	 * Stays null until the service connection supplies it, so its callers check for null first.
	 */
	MediaPlayerTrackService playerService = null;
	PlayerFragment playerFragment = null;
	private PlayerFullScreen fullScreenPlayer = null;
	ImageView homeOverlay;
	RelativeLayout parentLayout;
	/**
	 * Assigned only on level 11 and above. The older branch of onCreate uses a local variable of
	 * the same name, so this field stays null there and hidePlayerMenu does nothing.
	 */
	RelativeLayout menuLayout;

	SettingsAdapter menuAdapter;

	boolean menuVisible = false;

	/**
	 * Id of the playlist in a code 2 delete request, read when the reply arrives to remove that
	 * playlist from the library screen.
	 */
	private String pendingPlaylistId;
	boolean menuClicked = false;
	/**
	 * Contact id of the last accept or reject on the pending-requests screen. A successful code 8
	 * reply removes it from that screen.
	 */
	private String pendingContactId;
	private com.facebook.share.widget.ShareDialog facebookShareDialog;

	private ImageView profilePic;
	private TextView nameText;
	public ImageLoader imageLoader;

	/**
	 * Id of the item a new playlist is being created for. The code 15 reply adds this item to the
	 * new playlist.
	 */
	String selectedId;
	/**
	 * Set after a code 17 playlist add succeeds and on download event mode 7.
	 */
	boolean refreshRequired = false;
	/**
	 * Number field of the share-by-SMS popup. It is kept so ok_charge can still read it after the
	 * charge-confirmation popup replaces that popup.
	 */
	private EditText mobileNoText = null;
	/**
	 * Back stack of tab fragments plus the full-screen player. Home is pushed first in onCreate,
	 * and the back key pops only while more than one entry remains.
	 */
	Stack<ParentFragment> fragmentStack = null;
	
	private ServiceConnection serviceConnection = new MusicBoxServiceConnection(this);
	private BroadcastReceiver smsSentReceiver = new SendResultReceiver(this);
	private BroadcastReceiver smsDeliveredReceiver = new DeliveryReceiver(this);
	BroadcastReceiver connectivityReceiver = new DataReceiver(this);
	
	/**
	 * Called from the finally block of onDestroy, so the image service starts however the teardown
	 * before it ends.
	 */
	private void startImageService() {
		startService(new Intent(this, ImageService.class));
	}

	/**
	 * Applies the user's network preference for "download" or "stream". With the setting at 1,
	 * only wifi passes; at 0, only 2g, 3g or 4g passes; a refusal shows a toast. Any other action
	 * name or setting value, or an exception from the monitor, returns false. Example: a download
	 * with dwnOver 0 while on wifi shows a toast and returns false.
	 */
	private boolean checkNetworkFor(String action) {
		try {
			if (action.equalsIgnoreCase("download")) {
				// The getter reads the preference again on each call, so a toggle changed in a
				// popup takes effect on the next check.
				if (getDownloadOver() == 1) {
					if (!connectionInfo.queryInfo("getConnectionInfo")
							.equalsIgnoreCase("wifi")) {
						showToast(R.string.ywfiopmio);
						return false;
					} else
						return true;
				} else if (getDownloadOver() == 0) {
					if (connectionInfo.queryInfo("getConnectionInfo")
							.equalsIgnoreCase("2g")
							|| connectionInfo.queryInfo("getConnectionInfo")
									.equalsIgnoreCase("3g")
							|| connectionInfo.queryInfo("getConnectionInfo")
									.equalsIgnoreCase("4g"))
						return true;
					else {
						showToast(R.string.ydxiopmio);
						return false;
					}
				}
			} else if (action.equalsIgnoreCase("stream")) {
				if (getStreamOver() == 1) {
					if (!connectionInfo.queryInfo("getConnectionInfo")
							.equalsIgnoreCase("wifi")) {
						showToast(R.string.ywfiopmio);
						return false;
					} else
						return true;
				} else if (getStreamOver() == 0) {
					if (connectionInfo.queryInfo("getConnectionInfo")
							.equalsIgnoreCase("2g")
							|| connectionInfo.queryInfo("getConnectionInfo")
									.equalsIgnoreCase("3g")
							|| connectionInfo.queryInfo("getConnectionInfo")
									.equalsIgnoreCase("4g"))
						return true;
					else {
						showToast(R.string.ydxiopmio);
						return false;
					}
				}
			}
		} catch (Exception ex) {
		}
		return false;
	}
	
	/**
	 * Builds the manager on first use, tagged with the stored user id and reporting to this
	 * activity as its listener.
	 */
	private DownloadManager getDownloadManager() {
		if (downloadManager == null) {
			downloadManager = new DownloadManager(this);
			downloadManager.setTag(getStoredValue("userid"));
			downloadManager.setListener(this);
		}
		return downloadManager;
	}

	// Opens the search box, runs the search for the typed text, or closes an empty box
	void toggleSearch() {
		// An empty visible box slides out to the right over 800 ms. The animation listener
		// disables the search icon until the slide ends, so repeated taps cannot start another
		// slide halfway through.
		if (searchText.isShown() && searchText.getText().toString().length() == 0) {
			searchText.setVisibility(View.GONE);
			Animation animation = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0f,
					Animation.RELATIVE_TO_PARENT, 1f, Animation.RELATIVE_TO_PARENT, 0f,
					Animation.RELATIVE_TO_PARENT, 0f);
			animation.setDuration(800);
			animation.setInterpolator(new AccelerateInterpolator());
			animation.setAnimationListener(this);
			searchText.setAnimation(animation);
		} else if (searchText.isShown() && searchText.getText().toString().length() > 0) {
			// The untrimmed text was non-empty but may be only spaces. Such input reaches the
			// toast branch below and the box is cleared.
			String query = searchText.getText().toString().trim();
			trackEvent("Home Screen", "click", "Search:" + query);
			if (query.length() == 0) {
				showToast(R.string.pesk);
				searchText.setText("");
			} else {
				// A hidden Search fragment is removed from the fragment manager and from
				// fragmentStack and then rebuilt, so the new query opens a new fragment instead of
				// a stale one.
				if (searchFragment != null && searchFragment.isHidden()) {
					FragmentTransaction transaction = fragmentManager.beginTransaction();
					transaction.remove(searchFragment);
					transaction.commit();
					fragmentStack.remove(searchFragment);
					searchFragment = null;
				}
				if (searchFragment == null)
					searchFragment = new Search();
				// A visible Search fragment only takes the new key. Otherwise the key goes in
				// through the fragment's arguments before it is shown.
				if (searchFragment.isVisible())
					searchFragment.setSearchKey(query);
				else {
					Bundle args = new Bundle();
					args.putString("searchkey", query);
					searchFragment.setArguments(args);
					showTabFragment(searchFragment, "search", getString(R.string.search));
				}
			}
		} else {
			// A hidden box slides in from the right edge over 800 ms.
			searchText.setVisibility(View.VISIBLE);
			Animation animation = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 1f,
					Animation.RELATIVE_TO_PARENT, 0f, Animation.RELATIVE_TO_PARENT, 0f,
					Animation.RELATIVE_TO_PARENT, 0f);
			animation.setDuration(800);
			animation.setInterpolator(new AccelerateInterpolator());
			animation.setAnimationListener(this);
			searchText.setAnimation(animation);
		}
	}

	  
		/**
		 * Returns a new bitmap rotated by degree with filtering. loadProfileImage uses it to apply
		 * EXIF orientation after scaling to 120 by 120, and a square keeps that size after a
		 * quarter turn.
		 */
		private static Bitmap rotateBitmap(Bitmap bitmap, float degree) {
			Matrix m = new Matrix();
			m.postRotate(degree);
			return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
					bitmap.getHeight(), m, true);
		}

		/**
		 * Shows a fragment in the mini-player slot. A hidden fragment is shown again, and if the
		 * full-screen player is on top of fragmentStack, that player is removed and the entry
		 * under it is shown. A fragment not yet added is added; when it is the full-screen player,
		 * the mini player and the current tab are hidden first. Only the full-screen player is
		 * pushed, so the back key can close it. A fragment that is already visible is left as it
		 * is.
		 */
		void showFragment(Fragment fragment) {
			FragmentTransaction fragTransaction = null;
			if (!fragment.isAdded() || !fragment.isVisible()) {
				if (fragment.isAdded() && fragment.isHidden()) {
					fragTransaction = getFragmentMgr().beginTransaction();
					ParentFragment last = (ParentFragment) fragmentStack.peek();
					if (last instanceof PlayerFullScreen) {
						fragTransaction.remove(last);
						fragmentStack.pop();
						ParentFragment next = (ParentFragment) fragmentStack.peek();
						fragTransaction.show(next);
					}
					fragTransaction.show(fragment);
				} else if (!fragment.isAdded()) {
					fragTransaction = getFragmentMgr().beginTransaction();
					if (fragment instanceof PlayerFullScreen) {
						fragTransaction.hide(playerFragment);
						ParentFragment parentFragment = (ParentFragment) fragmentStack
								.peek();
						fragTransaction.hide(parentFragment);
					}
					fragTransaction.add(R.id.miniplayer, fragment);
					fragTransaction.show(fragment);
				}
				fragTransaction.commit();
				// Runs the commit at once, so isAdded and isVisible are already true when callers
				// check them right after.
				getFragmentMgr().executePendingTransactions();
				if(fragment instanceof PlayerFullScreen)
				fragmentStack.push((ParentFragment) fragment);
			}
		}

		/**
		 * Sets the header title even when the fragment is already visible. Otherwise it hides the
		 * top of fragmentStack and either shows the target again or adds it under the given tag.
		 * Home is never pushed here, because onCreate already placed it at the bottom of the
		 * stack.
		 */
		void showTabFragment(Fragment fragment, String tag, String title) {
			setHeaderTitle(title);
			FragmentTransaction transaction = getFragmentMgr()
					.beginTransaction();
			if (!fragment.isAdded() || !fragment.isVisible()) {
				if (fragment.isAdded() && fragment.isHidden()) {
					int size = fragmentStack.size();
					// get(size - 1) is the same entry that peek would return, the fragment now on
					// screen.
					Fragment last = (Fragment) fragmentStack.get(size - 1);
					transaction.hide(last);
					transaction.show(fragment);
				} else if (!fragment.isAdded()) {
					int size = fragmentStack.size();
					ParentFragment last = (ParentFragment) fragmentStack
							.get(size - 1);
					transaction.hide(last);
					transaction.add(R.id.placeholder, fragment, tag);
					transaction.show(fragment);
				}
				transaction.commit();

				if (!(fragment instanceof Home)) {
					// A hidden fragment shown again moves to the top instead of standing twice.
					fragmentStack.remove(fragment);
					fragmentStack.push((ParentFragment) fragment);
				}
			}
		}
		
		/**
		 * Removes the web login fragment, found by the tag "tag", and passes the callback URI on
		 * to twitterHelper to finish the login.
		 */
		public final void handleOAuthUri(Uri data) {
			Fragment f = (Fragment) getSupportFragmentManager().findFragmentByTag("tag");
			FragmentTransaction transaction = getSupportFragmentManager()
					.beginTransaction();
			transaction.remove(f);
			transaction.commit();
			twitterHelper.onCallbackUri(data);
		}
		
		/**
		 * Appends contactid and, when frndId is non-empty, frnduserid to the template, then starts
		 * a GET with the given request code, which onResponse receives. Example: a template ending
		 * in "?a=1" with id 42 and an empty frndId gives "?a=1&contactid=42". Errors show the
		 * exception message and close the progress dialog.
		 */
		private void requestContactAction(String template, int sessionId,
				String id, String frndId) {
			try {
				template += "&contactid=" + id;
				if (frndId.length() > 0)
					template += "&frnduserid=" + frndId;

				new HttpFetcher(this, this).fetch(
						getString(R.string.pwait), sessionId, template);
			} catch (Exception ex) {
				showToast(ex.getLocalizedMessage().toString());
				DialogUtils.dismissProgress();
			}
		}

		// Closes the side menu if it is open; returns whether it was open
		private boolean closeSideMenu() {
			if (menuOpen) {
				if (homeOverlay.getVisibility() == View.VISIBLE) {
					homeOverlay.setVisibility(View.GONE);
				}
				// Scrolls to the side view's width minus the menu button's width and 30 px, the
				// same position the back key uses when it closes this menu. Example: width 800 and
				// a button 60 wide scroll to 710.
				int smoothPos = sideView.getMeasuredWidth() - (findViewById(R.id.menu).getMeasuredWidth() + 30);
				sideView.smoothScrollTo(smoothPos, 0);
				menuOpen = !menuOpen;
				return true;
			}
			return false;
		}

		/**
		 * Deletes depth-first: files are deleted, subdirectories are recursed into, and root is
		 * deleted last. Only the result of deleting root is returned and nested results are not
		 * checked, so a child left behind makes the final delete fail. A root that does not exist
		 * skips the loop.
		 */
		boolean deleteRecursively(File root) {
			if (root.exists())
			{
				File []files = root.listFiles();

				for (int i = 0; i < files.length; i++){
				if (files[i].isDirectory())
					deleteRecursively(files[i]);
				else
					files[i].delete();
				}
				}

				return (root.delete());
		}
		/**
		 * Turns a link whose id parameter has the form user_TYPE_id into an item and opens it
		 * through handleContentClick. Example: "app_PL_77" gives user "app", cattype playlist and
		 * id 77, which lists that app playlist's tracks. FS also sets imagetype A, MV keeps
		 * cattype MV, and PL or UPL both become playlist. Fewer than three parts are ignored, and
		 * any parts after the third are dropped.
		 */
		private void handleDeepLink(Uri uri) {
			if (uri.toString().contains("?id=")) {
				String imiServId = uri.getQueryParameter("id");
				String paramArray[] = imiServId.split("_");
				if (paramArray.length >= 3) {
					HeaderMap item = new HeaderMap();
					if (paramArray[1].equalsIgnoreCase("FS")) {
						item.setString("imagetype", "A");
						item.setString("cattype", "FS");
					}
					else if (paramArray[1].equalsIgnoreCase("MV")) {
						item.setString("cattype", "MV");
					}
					else if (paramArray[1].equalsIgnoreCase("PL") || paramArray[1].equalsIgnoreCase("UPL")) {
						item.setString("cattype", "playlist");
					}
					item.setString("user", paramArray[0]);
					// The third part is URL-encoded because callers substitute it into URL
					// templates.
					item.setString("id", URLEncoder.encode(paramArray[2]));
					handleContentClick(item);
				}
			}
		}
		
		/**
		 * Shared handler for status replies. It shows any statusdescription as a toast and, only
		 * when statuscode is "0", closes a visible dialog and applies the side effect for the
		 * request code. Codes with no branch below, such as 4, 6, 7 and 18, get only the toast and
		 * the dismissal.
		 */
		private void handleApiResponse(String responseString,int requestCode) throws JSONException {
			if (responseString != null && responseString.length() > 0) {
				JSONObject jsonObject = new JSONObject(responseString);
				if (jsonObject.has("statusdescription"))
					showToast(jsonObject.getString("statusdescription"));
				if (jsonObject.has("statuscode")) {
					if (jsonObject.getString("statuscode").equalsIgnoreCase("0")) {
						if (dialog.isVisible())
							dialog.dismiss();
						// Code 1 covers both a new subscription and a plan change. Success clears
						// the home banner, stores subscribed "y" with an empty subscribed_sus, and
						// marks the profile's plans stale.
						if (requestCode == 1)// sub
						{
							if (homeFragment != null && homeFragment.isVisible()) {
								homeFragment.clearSubscriptionView();
							}
							saveSetting("subscribed", "y");
							saveSetting("subscribed_sus", "");
							isSubscribed = true;
						
							if (profileFragment != null)
								profileFragment.markPlansStale();
						}
						// Code 5 is the unsubscribe reply. It stores "n", clears the flag and
						// shows the subscribe button on the profile again.
						if (requestCode == 5)// unsub
						{
							saveSetting("subscribed", "n");
							saveSetting("subscribed_sus", "");
							isSubscribed = false;
							profileFragment.showSubscribeButton();
						}
						// Code 8 is the accept or reject reply; the contact saved in
						// pendingContactId leaves the pending list.
						if (requestCode == 8) {
							pendingRequestFragment.removeRequest(pendingContactId);
						}
						if (requestCode == 17) {
							refreshRequired = true;
						}
						// Creates a playlist from the whole track list. The ids are joined with
						// commas, the trailing comma is cut, and the ids are added to the new
						// playlist through a code 17 request; ids 3 and 9 become "3,9". The early
						// return keeps the code 15 step below from running for this code.
						if (requestCode == 16) // createplaylist
						{
							JSONObject playlist = jsonObject.getJSONObject("playlist");
							Vector temp = tracksFragment.getTracks();
							String itemIds = "";
							for (int i = 0; i < temp.size(); i++) {
								itemIds += ((HeaderMap) temp.get(i)).getString("id");
								itemIds += ",";
							}
							itemIds = itemIds.substring(0, itemIds.lastIndexOf(","));
							addItemsToPlaylist(playlist.optString("pid"), itemIds);
							return;
						}
						
						// Adds the single item saved in selectedId, set when the save button was
						// pressed, to the playlist the server just created.
						if (requestCode == 15) // createplaylist
						{
							JSONObject playlist = jsonObject
									.getJSONObject("playlist");
							addItemsToPlaylist(playlist.optString("pid"),
									selectedId);
						}
					}
				}
			}
		}

		/**
		 * Sends a plain-text share. Among the handlers of ACTION_SEND it picks one whose package
		 * ends in ".gm" or whose activity name contains "gmail", the last match winning. With no
		 * match, the intent stays implicit and the platform resolves it.
		 */
		private void sendEmail(String subject, String body) {

			Intent intent = new Intent(Intent.ACTION_SEND);
			intent.setType("text/plain");
			PackageManager pm = getPackageManager();
			List<ResolveInfo> resolveInfo = pm.queryIntentActivities(intent, 0);
			ResolveInfo best = null;
			for (ResolveInfo info : resolveInfo)
				if (info.activityInfo.packageName.endsWith(".gm")
						|| info.activityInfo.name.toLowerCase(Locale.ENGLISH)
								.contains("gmail"))
					best = info;
			if (best != null)
				intent.setClassName(best.activityInfo.packageName,
						best.activityInfo.name);
			intent.putExtra(Intent.EXTRA_SUBJECT, subject);
			intent.putExtra(Intent.EXTRA_TEXT, body);
			startActivity(intent);
		}

		/**
		 * Stops the download service and disconnects the manager; with closestore true it also
		 * closes the manager's store. The field is then set to null, so getDownloadManager builds
		 * a new manager next time, even when this call itself had to create one just to release
		 * it.
		 */
		private void releaseDownloadManager(boolean closestore) {
			getDownloadManager().stopDownloadService();
			if (closestore)
				downloadManager.closeStore();
			downloadManager.disconnect();
			downloadManager = null;
		}
		private void putIntSetting(String key, int value) {
			PreferenceStore store = PreferenceStore.getInstance(this);
			store.putInt(key, value);
		}
		/**
		 * Sends with sent and delivered broadcasts whose receivers are registered on each call.
		 * The regex removes a run of characters outside letters, digits, space and . ; , : ) ( & '
		 * together with a following " -", and leaves other text as it is. Example: "hi!! - x"
		 * becomes "hix"... more exactly "hi" plus " x", giving "hi x". Texts over 160 characters,
		 * or any text when languageId is 46, go as multipart.
		 */
		private void sendSms(String mobileNo, String smsMsg) {
			registerReceiver(
					smsSentReceiver,
					new IntentFilter("SMS_SENT"));
			registerReceiver(smsDeliveredReceiver,
					new IntentFilter("SMS_DELIVERED"));
			SmsManager smsManager = SmsManager.getDefault();

			PendingIntent piSend = PendingIntent.getBroadcast(this, 0,
					new Intent("SMS_SENT"), 0);
			PendingIntent piDelivered = PendingIntent.getBroadcast(
					this, 0, new Intent("SMS_DELIVERED"), 0);
			ArrayList<PendingIntent> sentIntentList = new ArrayList<PendingIntent>();
			sentIntentList.add(piSend);

			ArrayList<PendingIntent> deliveredIntentList = new ArrayList<PendingIntent>();
			deliveredIntentList.add(piDelivered);
			String cleanedMsg = smsMsg;
			String patternStr = "[^a-zA-Z 0-9 .;,:)(&']+ -";
			Pattern pattern = Pattern.compile(patternStr);
			Matcher matcher = pattern.matcher(smsMsg);
			cleanedMsg = matcher.replaceAll("");
			int length = cleanedMsg.length();
			if (languageId == 46)
				smsManager.sendMultipartTextMessage(mobileNo, null,
						smsManager.divideMessage(cleanedMsg), sentIntentList,
						deliveredIntentList);
			else if (length > 160)
				smsManager.sendMultipartTextMessage(mobileNo, null,
						smsManager.divideMessage(cleanedMsg), sentIntentList,
						deliveredIntentList);
			else
				smsManager.sendTextMessage(mobileNo, null, cleanedMsg, piSend,
						piDelivered);
		}

		/**
		 * Replaces the current popup with a fresh create-playlist popup. TAG comes back as the
		 * save button's tag and is used as the request code: 15 adds one item, 16 adds the whole
		 * track list. pname carries a proposed name.
		 */
		private void showAddToPlaylistDialog(String playlistName, int TAG) {
			if (dialog != null && dialog.isVisible())
				dialog.dismiss();
			dialog = null;
			dialog = CommonDialog.newInstance();
			Bundle args = new Bundle();
			args.putInt("layout", R.layout.template_pop_addply);
			args.putString("pname", playlistName);
			args.putInt("tag", TAG);
			dialog.setArguments(args);
			dialog.show(getSupportFragmentManager(), "dialog");
		}
		/**
		 * Posts {"playlist":{"pid":..,"pitems":..}} as JSON to the add_items endpoint with request
		 * code 17; pitems is a comma-separated id list. The progress dialog stays up until
		 * onResponse or onError closes it, or the catch block does when building the request
		 * fails.
		 */
		private void addItemsToPlaylist(String playlistId, String itemIds) {
			String url = getSetting("add_items");
			DialogUtils.showProgress(getString(R.string.pwait), this);
			try {
				String jsonString = new String();
				JSONObject jsonObj = new JSONObject();
				JSONObject playlistObj = new JSONObject();
				playlistObj.put("pid", playlistId);
				playlistObj.put("pitems", itemIds);
				jsonObj.put("playlist", playlistObj);
				jsonString = jsonObj.toString();
				JsonPostRequest createRequest = new JsonPostRequest(this, this,
						getRequestParams(), jsonString, 17);
				createRequest.setContentType("application/json");
				createRequest.prepare();
				createRequest.execute(url, "");
			} catch (Exception ex) {
				showToast(ex.getLocalizedMessage().toString());
				DialogUtils.dismissProgress();
			}
		}

		private void setStreamOver(int streamOver) {
			this.streamOver = streamOver;
			putIntSetting("streamOver", this.streamOver);
		}

		/**
		 * Looks up the package's info; NameNotFoundException means the package is not installed.
		 */
		private boolean isPackageInstalled(String packagename) {
			PackageManager pm = getPackageManager();
			try {
				pm.getPackageInfo(packagename, PackageManager.GET_ACTIVITIES);
				return true;
			} catch (PackageManager.NameNotFoundException e) {
				return false;
			}
		}
		
		/**
		 * Builds the share message. An app share (imi_type "appshare") gets the general invite
		 * text. A grouped item (non-empty imi_type) gets its typename and title plus the code
		 * user_TYPE_id, with TYPE being UPL for a user playlist, PL for another playlist, MV for
		 * an album and empty otherwise. A single track gets its title and id. Example: a user
		 * playlist "Road" with id 5 ends in "user_UPL_5", the same id form that handleDeepLink
		 * splits.
		 */
		private String buildShareText(HeaderMap item) {
			String entityType = new String();
			if(item.getString("typename") != null && item.getString("typename").equalsIgnoreCase("playlist")) 
			{
				if(item.getString("user") != null && item.getString("user").equalsIgnoreCase("user"))
				entityType = "UPL";
				else
				entityType = "PL";
			}
			else if(item.getString("typename") != null && item.getString("typename").equalsIgnoreCase("album"))
				entityType = "MV";
			String message = getString(R.string.himlto);
			if(item.getString("imi_type").equalsIgnoreCase("appshare"))
				message = getString(R.string.himlto);
			else if(item.getString("imi_type").length() > 0)
				message = getString(R.string.ijl) + " "+ item.getString("typename") +" " + item.getString("title") + ". " + getString(R.string.coat) + item.getString("user") +"_" + entityType +"_"+ item.getString("id");
			else
				message = getString(R.string.ijl) + " "+item.getString("title")+". "+getString(R.string.citoatfs) + item.getString("id");
			return message;
		}

		/**
		 * Replaces the current popup with the charge confirmation. ok_charge later compares its
		 * tag against the same two operation names, "contentshare" and "friendsinvite".
		 */
		private void showConfirmChargeDialog(String mobileNo, String operation) {
			if (dialog != null && dialog.isVisible())
				dialog.dismiss();
			dialog = null;
			dialog = CommonDialog.newInstance();
			Bundle args = new Bundle();
			args.putInt("layout", R.layout.template_pop_confirmchrg);
			args.putString("mobile", mobileNo);
			args.putString("tag", operation);
			dialog.setArguments(args);
			dialog.show(getFragmentMgr(), "dialog");
		}
		private void setDownloadOver(int downloadOver) {
			this.downloadOver = downloadOver;
			putIntSetting("dwnOver", this.downloadOver);
		}

		/**
		 * Skips a track whose file already exists. The file name is title_id with everything
		 * except letters, digits and underscore removed; "Hey Jude!" with id 12 becomes
		 * "HeyJude_12". Any other track is queued on the download manager.
		 */
		public void downloadTrack(HeaderMap item) {
			String trackName = item.getString("title") + "_"
					+ item.getString("id");
			trackName = trackName.replaceAll("[^a-zA-Z0-9_]+", "");
			File file = new File(AppPaths.downloadDir + trackName);
			file = file.exists() ? file : null;
			if (file != null) {
				showToast(item.getString("title") + " "+ getString(R.string.trackalreadydownloaded));
			} else {
				getDownloadManager().enqueueDownload(item);
			}
		}

		private void setHeaderTitle(String title) {
			TextView tv = (TextView) findViewById(R.id.header_title);
			tv.setText(title);
		}

		/**
		 * Reuses a single Chart fragment. The tab data goes in as arguments only while the
		 * fragment is neither added nor visible, because an active fragment refuses setArguments;
		 * otherwise its tabs are reset.
		 */
		Chart getChartFragment(HeaderMap item) {
			if (chartFragment == null)
				chartFragment = new Chart();
			if (!chartFragment.isVisible() && !chartFragment.isAdded()) {
				Bundle args = new Bundle();
				args.putSerializable("tabs", item);
				chartFragment.setArguments(args);
			} else
				chartFragment.resetTabs();
			return chartFragment;
		}

		private void setGoOffline(int onlineMode) {
			this.goOffline = onlineMode;
			putIntSetting("gooffline", goOffline);
		}

		/**
		 * Scans the running services for an exact class-name match.
		 */
		boolean isServiceRunning(String serviceClassName) {
			final ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
			final List<ActivityManager.RunningServiceInfo> services = activityManager
					.getRunningServices(Integer.MAX_VALUE);

			for (ActivityManager.RunningServiceInfo runningServiceInfo : services) {
				if (serviceClassName.equals(runningServiceInfo.service
						.getClassName())) {
					return true;
				}
			}
			return false;
		}

		/**
		 * For four login and subscription prompts, swaps in a country message when the stored
		 * msisdn starts with, or the stored country equals, one of six dialing codes. The checks
		 * run in order and a later match wins: msisdn "254…" with country "265" ends on the second
		 * code's message. The current popup instance is reused with new arguments.
		 */
		void showMessageDialog(int messageId) {
			if (messageId == R.string.plastcptc
					|| messageId == R.string.pstcptc
					|| messageId == R.string.yntstlodfm
					|| messageId == R.string.plastdus) {
				String msisdn = getStoredValue("msisdn");
				String country = getStoredValue("country");
				if (msisdn.startsWith("254") || country.equalsIgnoreCase("254"))
					messageId = R.string.kenya_msg;
				if (msisdn.startsWith("265") || country.equalsIgnoreCase("265"))
					messageId = R.string.malawi_msg;
				if (msisdn.startsWith("255") || country.equalsIgnoreCase("255"))
					messageId = R.string.tanzania_msg;
				if (msisdn.startsWith("256") || country.equalsIgnoreCase("256"))
					messageId = R.string.uaganda_msg;
				if (msisdn.startsWith("233") || country.equalsIgnoreCase("233"))
					messageId = R.string.ghana_msg;
				if (msisdn.startsWith("260") || country.equalsIgnoreCase("260"))
					messageId = R.string.zambia_msg;
			}
			Bundle args = new Bundle();
			args.putInt("layout", R.layout.template_pop_zb);
			args.putString("title", getString(messageId));
			dialog.setArguments(args);
			dialog.show(getSupportFragmentManager(), "dialog");
		}

		/**
		 * Opens an item by its cattype. MV or MS lists the album's tracks (id 1), FS asks the home
		 * fragment for track details for both audio and video, follow shows a follow-request
		 * popup, and playlist lists the playlist's tracks, with id 2 for app playlists and 5
		 * otherwise. While goOffline is -1, only a toast is shown.
		 */
		private void handleContentClick(HeaderMap item) {
			if (goOffline == -1)
				showToast(R.string.yhsyamaopmio);
			else if (item.getString("cattype").equalsIgnoreCase("MV")
					|| item.getString("cattype").equalsIgnoreCase("MS")) {
				String template = getSetting("album_content");
				template = template.replace("(ID)", item.getString("id"));
				showTracks(template, 1, "album");
			} else if (item.getString("cattype").equalsIgnoreCase("FS")
					&& item.getString("imagetype").equalsIgnoreCase("A")) {
				String template = getSetting("track_details");
				template = template.replace("(CID)", item.getString("id"));
				homeFragment.requestTrack(template);
			}else if (item.getString("cattype").equalsIgnoreCase("FS")
					&& item.getString("imagetype").equalsIgnoreCase("V")) {
				String template = getSetting("track_details");
				template = template.replace("(CID)", item.getString("id"));
				homeFragment.requestTrack(template);
			}
			else if (item.getString("cattype").equalsIgnoreCase("follow"))// follow
			// contact
			{
				// For follow items, id holds the mobile number and USERID the user id. Both are
				// trimmed into the popup's arguments, and any failure to show the popup is
				// ignored.
				String mobileNo = item.getString("id");
				String name = item.getString("USERID");
				String msg = "This " + mobileNo + " sent you a follow request";
				try {
					dialog = CommonDialog.newInstance();
					Bundle args = new Bundle();
					args.putInt("layout", R.layout.template_pop_ob);
					args.putString("number", mobileNo.trim() + "");
					args.putString("userid", name.trim() + "");
					args.putString("title", msg);
					dialog.setArguments(args);
					dialog.show(getSupportFragmentManager(), "dialog");
				} catch (Exception ex) {

				}
			} else if (item.getString("cattype").equalsIgnoreCase("playlist")) {
				String detailsUrl;
				if (item.getString("user").equalsIgnoreCase("app")) {
					detailsUrl = getSetting("playlist_content");
					detailsUrl = detailsUrl.replace("(PID)",
							item.getString("id"));
					showTracks(detailsUrl, 2, "playlist");
				} else
				// promote
				{
					// Any owner other than "app" uses the promote_playlist template, with the id
					// in place of (TID).
					detailsUrl = getSetting("promote_playlist");
					detailsUrl = detailsUrl.replace("(TID)",
							item.getString("id"));
					showTracks(detailsUrl, 5, "playlist");
				}
			}
		}

		/**
		 * Works like handleContentClick but for previews. It returns false only for FS audio items
		 * and true in every other case, including the toast-only cases. An FS video opens the
		 * preview player as a tab and hides the mini-player slot.
		 */
		public final boolean showPreview(HeaderMap item) {
			boolean previewAvailble = true;
			if (networkState == 1)
				showToast(R.string.nonetmsg);
			else if (goOffline == -1)
				showToast(R.string.yhsyamaopmio);
			else if (item.getString("cattype").equalsIgnoreCase("MV")
					|| item.getString("cattype").equalsIgnoreCase("MS")) {
				String template = getSetting("album_content");
				template = template.replace("(ID)", item.getString("id"));
				showTracks(template, 1, "album");

			} else if (item.getString("cattype").equalsIgnoreCase("FS")
					&& item.getString("imagetype").equalsIgnoreCase("A")) {
				previewAvailble = false;
			} else if (item.getString("cattype").equalsIgnoreCase("FS")
					&& item.getString("imagetype").equalsIgnoreCase("V")) {
				Bundle params = new Bundle();
				params.putSerializable("item", item);

				if (previewFragment == null)
					previewFragment = new PreviewPlayerFullScreen();
				previewFragment.setArguments(params);
				showTabFragment(previewFragment, "preview_player",
						getString(R.string.preview));
				findViewById(R.id.miniplayer).setVisibility(View.GONE);
			}
			return previewAvailble;
		}

		/**
		 * Reverses startMenuAnimation by rotating the layout from -40 back to 0 degrees about the
		 * midpoint of its right edge over 500 ms, after hiding the menu and the overlay.
		 */
		final void hidePlayerMenu() {
			if (menuLayout != null) {
				menuLayout.setVisibility(View.GONE);
				homeOverlay.setVisibility(View.GONE);
				parentLayout.setPivotY(parentLayout.getHeight() / 2);
				parentLayout.setPivotX(parentLayout.getWidth());
				ObjectAnimator animY = ObjectAnimator.ofFloat(parentLayout,
						"rotationY", -40f, 0f);
				AnimatorSet animatorSet = new AnimatorSet();
				animatorSet.setDuration(500);
				animatorSet.play(animY);
				animatorSet.start();
				menuVisible = false;
			}
		}

		final void stopPlayerService() {
			if (playerService != null)
				playerService.stopPlayback();
			stopService(new Intent(this, MediaPlayerTrackService.class));
		}

		/**
		 * Unbinds only once per bind, since the flag is cleared here.
		 */
		final void unbindPlayerService() {
			if (serviceBound) {
				unbindService(serviceConnection);
				serviceBound = false;
			}
		}

		// Tilts the main layout and reveals the side menu
		void startMenuAnimation() {
			// The pivot is the midpoint of the right edge, so the layout turns 40 degrees about
			// that edge while the menu and the overlay become visible.
			parentLayout.setPivotY(parentLayout.getHeight() / 2);
			parentLayout.setPivotX(parentLayout.getWidth());

			ObjectAnimator animY = ObjectAnimator.ofFloat(parentLayout,
					"rotationY", 0f, -40f);
			AnimatorSet animatorSet = new AnimatorSet();
			animatorSet.setDuration(500);
			animatorSet.play(animY);
			animatorSet.start();
			menuVisible = true;
			menuLayout.setVisibility(View.VISIBLE);
			homeOverlay.setVisibility(View.VISIBLE);
		}

		/**
		 * Creates the mini player on first use. The service is attached only at creation, and only
		 * if it is already bound.
		 */
		final PlayerFragment getPlayerFragment() {
			if (playerFragment == null) {
				playerFragment = new PlayerFragment();
				if (playerService != null)
					playerFragment.attachService(playerService);
			}
			return playerFragment;
		}

		/**
		 * Unlike getPlayerFragment, passes the service on every call, so a player created before
		 * the service connected gets the service on a later call.
		 */
		private PlayerFullScreen getFullScreenPlayer() {
			if (fullScreenPlayer == null) {
				fullScreenPlayer = new PlayerFullScreen();
			}
			if (playerService != null)
				fullScreenPlayer.setTrackService(playerService);
			return fullScreenPlayer;
		}		
		
		/**
		 * When logged in, shows the profile picture. A stored local image is decoded as RGB_565,
		 * scaled to 120 by 120, rotated according to its EXIF orientation, and set on both
		 * imageView and the menu's profilePic. A missing file clears img_path and falls back to
		 * loading the profilepic URL. The return value is the local bitmap, or null when the URL
		 * was used or the user is not logged in.
		 */
		public final Bitmap loadProfileImage(ImageView imageView) {
			Bitmap bitmap = null;
			if (isLoggedIn) {
				String imagePath = getStoredValue("img_path");
				if (imagePath.length() > 0) {
					File imageFile = new File(imagePath);
					if (imageFile.exists()) {
						BitmapFactory.Options options = new BitmapFactory.Options();
						options.inJustDecodeBounds = false;
						options.inPreferredConfig = Bitmap.Config.RGB_565;
						options.inDither = true;
						bitmap = BitmapFactory.decodeFile(imagePath, options);
						if (bitmap != null)
							bitmap = Bitmap.createScaledBitmap(bitmap, 120, 120, true);
						ExifInterface exif = null;
						try {
							exif = new ExifInterface(imagePath);
						} catch (IOException e) {
						}
						// When the EXIF data cannot be read, the orientation defaults to 1, the
						// normal orientation, which matches no case below and leaves the bitmap
						// unrotated.
						int orientation = exif == null ? 1 : exif.getAttributeInt(
								ExifInterface.TAG_ORIENTATION, 1);
						switch (orientation) {
						case ExifInterface.ORIENTATION_ROTATE_90:
							bitmap = rotateBitmap(bitmap, 90);
							break;
						case ExifInterface.ORIENTATION_ROTATE_180:
							bitmap = rotateBitmap(bitmap, 180);
							break;
						case ExifInterface.ORIENTATION_ROTATE_270:
							bitmap = rotateBitmap(bitmap, 270);
							break;
						}
						imageView.setImageBitmap(bitmap);
						profilePic.setImageBitmap(bitmap);
					} else {
						saveSetting("img_path", "");
						String url = getStoredValue("profilepic");
						if (url.length() > 0)
							imageLoader.display(url, imageView);
					}
				} else {
					String url = getStoredValue("profilepic");
					if (url.length() > 0)
						imageLoader.display(url, imageView);
				}
			}
			return bitmap;
		}

		/**
		 * Fills the request headers first, starts two background tasks and the network monitor,
		 * builds one of two layouts by platform level, loads settings, fetches plan status, adds
		 * Home as the first fragmentStack entry, fills the side menu, starts or binds the player
		 * service, and keeps the launch URI for later.
		 */
		@SuppressWarnings("unchecked")
		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			getRequestParams();
			new Thread(new InitStateRunnable(this)).start();
			new Thread(new RegisterPromoteReceiver(this)).start();
			fragmentStack = new Stack<ParentFragment>();
			connectionInfo = new NetworkMonitor();
			connectionInfo.init(this);
			connectionInfo.register(this);
			imageLoader = new ImageLoader(this);
			// Level 11 and above use the tilting layout, with the menu inside main. Older levels
			// inflate main and the menu separately and give both to a SideViewControl, whose
			// header button opens it through MenuClickListener.
			if (Build.VERSION.SDK_INT >= 11) {
				setContentView(R.layout.main);
				parentLayout = (RelativeLayout) findViewById(R.id.parentlayout);
				menuLayout = (RelativeLayout) findViewById(R.id.menu_layout);
				nameText = (TextView) menuLayout.findViewById(R.id.name);
				profilePic = (ImageView) menuLayout.findViewById(R.id.profpic);
				findViewById(R.id.menu)
						.setOnClickListener(clickListener);
				homeOverlay = (ImageView) findViewById(R.id.transperntHome);
				homeOverlay.setOnClickListener(clickListener);
				headerLayout = findViewById(R.id.hdrlayout);
			} else {
				LayoutInflater inflater = LayoutInflater.from(this);
				sideView = (SideViewControl) inflater.inflate(
						R.layout.landing, null);
				setContentView(sideView);

				View f = inflater.inflate(R.layout.main, null);
				homeOverlay = (ImageView) f.findViewById(R.id.transperntHome);
				homeOverlay.setOnClickListener(clickListener);
				// This local shadows the menuLayout field, which therefore stays null on these
				// levels.
				View menuLayout = inflater.inflate(
						R.layout.menu_layout, null);
				nameText = (TextView) menuLayout.findViewById(R.id.name);
				profilePic = (ImageView) menuLayout.findViewById(R.id.profpic);

				headerLayout = (ViewGroup) f.findViewById(R.id.hdrlayout);
				headerLayout.findViewById(R.id.menu)
						.setOnClickListener(
								new MenuClickListener(this, sideView, menuLayout));
				ImageView button = (ImageView) headerLayout
						.findViewById(R.id.menu);
				View[] fragments = new View[2];
				fragments[0] = menuLayout;
				fragments[1] = f;
				sideView.addViews(fragments,
						new ButtonWidthListener(button));
				menuLayout.setVisibility(View.GONE);
			}
			profilePic.setOnClickListener(clickListener);
			nameText.setText(getStoredValue("email"));
			loadProfileImage(profilePic);
			// Every URL template that getSetting returns comes from this raw properties resource.
			// A missing or unreadable resource is ignored here.
			try {
				InputStream rawResource = getResources().openRawResource(R.raw.settings);
				settingsProps = new Properties();
				settingsProps.load(rawResource);
				rawResource.close();
			} catch (Resources.NotFoundException e) {
			} catch (IOException e) {
			}
			// Users with a stored msisdn get their plan status fetched under code 2949; a first
			// plan whose status is not "y" stores subscribed "n". The language goes in as ?lang=1
			// or ?lang=46, and the fetch runs with no progress text and with logging off.
			if(getStoredValue("msisdn").length() != 0 )
			{
				String subs_url = getSetting("get_subscription_plans");
				if (getStoredValue("lang").equalsIgnoreCase("en"))
					languageId = 1;
				else if (getStoredValue("lang").equalsIgnoreCase("fr"))
					languageId = 46;
				subs_url += "?lang=" + languageId;
				HttpFetcher fetcher = new HttpFetcher(this, this);
				fetcher.disableLogging();
				fetcher.fetch("", 2949, subs_url);
			}
			
			setHeaderTitle(getString(R.string.amb));
			homeFragment = new Home();
			homeFragment.setListener(this);
			fragmentManager = getSupportFragmentManager();
			FragmentTransaction fragmentTransaction = fragmentManager
					.beginTransaction();
			fragmentTransaction.add(R.id.placeholder, homeFragment, "home");
			fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
			fragmentTransaction.commit();
			// Home is pushed directly rather than through showTabFragment. That makes it the
			// bottom entry, which the back key leaves in place.
			fragmentStack.push(homeFragment);
			String[] menuTitles = getResources().getStringArray(
					R.array.settingsArray);
			TypedArray a = getResources().obtainTypedArray(
					R.array.menuicons);
					TypedArray b = getResources().obtainTypedArray(
					R.array.menuiconsSelected);
			// Each menu row holds its title and, as strings, the resource ids of its normal and
			// selected icons. Both typed arrays are indexed in step with the titles and recycled
			// afterwards.
			Vector data = new Vector();
			for (int i = 0; i < menuTitles.length; i++) {
				HeaderMap item = new HeaderMap();
				item.setString("title", menuTitles[i]);
				item.setString("image", a.getResourceId(i, 0) + "");
				item.setString("imageSelected", b.getResourceId(i, 0) + "");
				item.setString("selected", "false");
				data.add(item);
			}
			a.recycle();
			b.recycle();
			menuAdapter = new SettingsAdapter(this);
			menuAdapter.setItems(data);
			ListView list = (ListView) findViewById(R.id.listview);
			list.setAdapter(menuAdapter);
			list.setOnItemClickListener(itemClickListener);
			searchText = (EditText) findViewById(R.id.search_text);
			findViewById(R.id.searchicon)
					.setOnClickListener(clickListener);
			searchText.setOnEditorActionListener(new SearchEditorListener(this));
			Intent service = new Intent(this, MediaPlayerTrackService.class);
			// A service that is already running is only bound, so its playback goes on. Otherwise
			// it is started before binding, so it keeps running after an unbind.
			if (!isServiceRunning(MediaPlayerTrackService.class.getName())) {
				startService(service);
				bindService(service, serviceConnection, BIND_AUTO_CREATE);
			} else {
				bindService(service, serviceConnection, BIND_AUTO_CREATE);
			}
			findViewById(R.id.subsNow).setOnClickListener(clickListener);
			downloadManager = getDownloadManager();
			((ProgressControl) findViewById(R.id.download_progress))
					.setListener(this);
			// The launch URI is not handled here; onLayoutReady handles it once Home reports that
			// its layout is ready.
			if (getIntent() != null) {
				pendingUri = getIntent().getData();
			}
			com.facebook.FacebookSdk.sdkInitialize(getApplicationContext());
            facebookShareDialog = new com.facebook.share.widget.ShareDialog(this);
		}

		/**
		 * Marks inactivity "no", disconnects downloads, and starts the caching service unless
		 * langchange is "y", in which case the flag is cleared instead. It then scans files on a
		 * background thread, unbinds the player, and stops the network monitor and the
		 * connectivity receiver. Any exception skips the remaining steps, but the finally block
		 * still starts the image service.
		 */
		@Override
		protected void onDestroy() {
			super.onDestroy();
			try {
				saveSetting("inactivity", "no");
				if (downloadManager != null)
					downloadManager.disconnect();

				if (getStoredValue("langchange").equalsIgnoreCase("y"))
					saveSetting("langchange", "");
				else {
					if (!isServiceRunning(CachingService.class.getName())) {
						Intent intent = new Intent(this, CachingService.class);
						startService(intent);
					}
				}
				new Thread(new FileScanRunnable(this)).start();
				unbindPlayerService();
				if (connectionInfo != null)
					connectionInfo.stop();
				connectionInfo = null;
				try {
					unregisterReceiver(connectivityReceiver);
				} catch (Exception e) {
				}
				if (playerService != null) {
					// The player service is stopped only in the Stopped state, so a service that
					// is playing or paused keeps running after the activity goes away.
					switch (playerService.getState()) {
						
					case Stopped:
						unbindPlayerService();
						stopPlayerService();
						playerService = null;
						break;
					}
				}
				playerFragment = null;
				fullScreenPlayer = null;
				fragmentManager = null;
			} catch (Exception ex) {
			} finally {
				startImageService();
			}
		}

		/**
		 * Back closes one thing at a time, in this order: the tilting menu, the side-view menu, a
		 * web login fragment (its web view released and the login session cleared), then the top
		 * of fragmentStack. A sticky top fragment consumes the key without closing. When only Home
		 * is left, or on any exception, the key goes to the default handling.
		 */
		@Override
		public boolean onKeyDown(int keyCode, KeyEvent event) {
			try {
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					if (menuLayout != null
							&& menuLayout.getVisibility() == View.VISIBLE) {
						hidePlayerMenu();
						return true;
					} else if (menuOpen) {
						if (homeOverlay.getVisibility() == View.VISIBLE) {
							homeOverlay.setVisibility(View.GONE);
						}
						int smoothPos = sideView.getMeasuredWidth()	- (findViewById(R.id.menu).getMeasuredWidth() + 30);
						sideView.smoothScrollTo(smoothPos, 0);
						menuOpen = !menuOpen;
						return true;
					} else {
						Fragment oAuthfragment = (Fragment) fragmentManager	.findFragmentByTag("tag");
						if (oAuthfragment != null) {
							if (oAuthfragment.isVisible())
								((OAuthWebViewFragment) oAuthfragment).releaseWebView();
							FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
							transaction.remove(oAuthfragment);
							transaction.commit();
							TwitterHelper.clearSession();
							return true;
						} else if (fragmentStack.size() > 1) {
							ParentFragment last = (ParentFragment) fragmentStack.peek();
							if (last.isSticky())
								return true;
							fragmentStack.pop();
							FragmentTransaction fragTransaction = fragmentManager.beginTransaction();
							fragTransaction.remove(last);
							// Popping the full-screen player shows the mini player again, along
							// with the fragment now on top.
							if (last instanceof PlayerFullScreen && playerFragment != null) {
								fragTransaction.show(playerFragment);
							}
							int size = fragmentStack.size();
							ParentFragment currentFragment = (ParentFragment) fragmentStack.get(size - 1);
							fragTransaction.show(currentFragment);
							fragTransaction.commit();
							return true;
						}
					}
				}
			} catch (Exception ex) {
			}
			return super.onKeyDown(keyCode, event);
		}

		/**
		 * For intents delivered to the running activity, an oauth callback URI shows a progress
		 * dialog and passes the URI to twitterHelper. A CID extra opens that content the same way
		 * onLayoutReady does for the launching intent.
		 */
		@Override
		protected void onNewIntent(Intent intent) {
			Uri dataUri = intent.getData();
			if (dataUri != null && dataUri.toString().startsWith("oauth://abmusic")) {
				DialogUtils.showProgress(getString(R.string.pwait), this);
				twitterHelper.onCallbackUri(dataUri);
			}
			else if(intent.getStringExtra("CID") != null)
			{
				String CID = intent.getExtras().getString("CID");
				String cType = intent.getExtras().getString("cType");
				HeaderMap item = new HeaderMap();
				item.setString("cattype", cType);
				item.setString("imagetype", "A");
				item.setString("id", CID);
				item.setString("USERID", intent.getExtras().getString("USERID"));
				handleContentClick(item);
			}
		}		
		
		public final void setStreamQuality(int quality) {
			streamQualityValue = quality;
			putIntSetting("streamQuality", streamQualityValue);
		}

		/**
		 * Null before onCreate sets it and again after onDestroy. showFragment, showTabFragment
		 * and showTracks all use it.
		 */
		public final FragmentManager getFragmentMgr() {
			return fragmentManager;
		}

		@Override
		protected void onRestart() {
			getRequestParams();
			super.onRestart();
		}

		/**
		 * Refreshes the headers, then handles a link stored under promoteUri and clears it, both
		 * after use and on any error, so it runs only once. tracksFragment is set to null first,
		 * so showTracks builds a new tracks screen for the link.
		 */
		@Override
		protected void onResume() {
			getRequestParams();
			try {
				String uriString = getStoredValue("promoteUri");
				if (uriString != null && uriString.length() > 0) {
					Uri dataUri = Uri.parse(uriString);
					if (dataUri != null) {
						if (tracksFragment != null)
							tracksFragment = null;
						handleDeepLink(dataUri);
						saveSetting("promoteUri", "");
					}
				}
			} catch (Exception e) {
				saveSetting("promoteUri", "");
			}
			super.onResume();
		}

		/**
		 * Gets the analytics tracker, records the home screen view both to analytics and to the
		 * capture endpoint, and marks inactivity "yes". It then registers for push with the
		 * msisdn, adding the stored country code in front when the number does not already start
		 * with it; msisdn 712345 with country 254 registers 254712345.
		 */
		@Override
		protected void onStart() {
			super.onStart();
			tracker = GoogleAnalytics.getInstance(this)
		            .getTracker("UA-XXXXXXXX-X");
			trackScreen("Home Screen");
			captureUserDetails(null, "page", "","Home Screen");
			saveSetting("inactivity", "yes");
			if(getStoredValue("msisdn").length() > 0){
				if(getStoredValue("msisdn").startsWith(getStoredValue("country")))
					registerPush(getStoredValue("msisdn"));
				else{
					String vmsisdn = getStoredValue("country") + getStoredValue("msisdn");
					registerPush(vmsisdn);
				}
			}
		}

		@Override
		protected void onStop() {
			super.onStop();
			tracker = null;
			
		}

		@Override
		public void onAnimationEnd(Animation animation) {
			findViewById(R.id.searchicon).setEnabled(true);
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
		}

		/**
		 * Disables the search icon for the length of a slide; onAnimationEnd enables it again.
		 */
		@Override
		public void onAnimationStart(Animation animation) {
			findViewById(R.id.searchicon)
					.setEnabled(false);
		}

		/**
		 * Passes the listed result codes to facebookHelper or googlePlusHelper. onClick creates
		 * these helpers when their connect buttons are pressed.
		 */
		@Override
		protected void onActivityResult(int requestCode, int resultCode,
				Intent data) {
			super.onActivityResult(requestCode, resultCode, data);
			if (requestCode == 32665) {
				facebookHelper.onActivityResult(requestCode, resultCode, data);
			} else if (requestCode == 9001
					|| requestCode == 9000) {
				googlePlusHelper.onActivityResult(requestCode, resultCode);
			}

		}
		
		AdapterView.OnItemClickListener itemClickListener = new MusicBoxItemClickListener(this);
			
		View.OnClickListener clickListener = new MusicBoxClickListener(this);

		/**
		 * Central click handler for this activity's views and for every CommonDialog button,
		 * chosen by view id, with the data in the view tag. While networkState is 1, or goOffline
		 * is -1, every id except six (close, promote ok, full-screen icon, cancel, log out, track
		 * play) only shows a toast.
		 */
		@Override
		public void onClick(View widget) {
			if (networkState == 1 && widget.getId() != R.id.closebtn && widget.getId() != R.id.ok_btn_promote
					&& widget.getId() != R.id.icon_btn && widget.getId() != R.id.cancel && widget.getId() != R.id.logoutFromApps && widget.getId() != R.id.track_play)
				showToast(R.string.nonetmsg);
			else if (goOffline == -1 && widget.getId() != R.id.closebtn && widget.getId() != R.id.ok_btn_promote
					&& widget.getId() != R.id.icon_btn && widget.getId() != R.id.cancel && widget.getId() != R.id.logoutFromApps && widget.getId() != R.id.track_play)
				showToast(R.string.yhsyamaopmio);

			else {
				Object attachment = widget.getTag();
				switch (widget.getId()) {
				case R.id.icon_btn:
					fullScreenPlayer = getFullScreenPlayer();
					showFragment(fullScreenPlayer);
					break;
				case R.id.closebtn:
					dialog.dismiss();
					break;
				case R.id.quickhints:

					Intent intent = new Intent(this, PageIndicatorActivity.class);
					startActivity(intent);
					break;
				case R.id.terms_cond:

					Intent tintent = new Intent(this, WebViewActivity.class);
					tintent.putExtra("url", "http://music.example/TNC/termsofuse.html");
					tintent.putExtra("title", getString(R.string.tofuse));
					startActivity(tintent);
					break;
				case R.id.pvt_pol:

					Intent pintent = new Intent(this, WebViewActivity.class);
					pintent.putExtra("url", "http://music.example/TNC/privacypolicy.html");
					pintent.putExtra("title", getString(R.string.pvtpol));
					startActivity(pintent);
					break;
				// The banner's tag holds a group id, which goes in place of (PID) in the playlist
				// template; the list opens with id 0.
				case R.id.banner:
					if (attachment != null) {
						String detailsUrl = getSetting("playlist_content");
						detailsUrl = detailsUrl.replace("(PID)", ((HeaderMap) attachment).getString("gid"));
						showTracks(detailsUrl, 0, "Music");
					}
					break;
				// Both buttons open the create-playlist popup with code 15, which ties the new
				// playlist to selectedItem when save is pressed.
				case R.id.plusbtn:
				case R.id.cnewply:
					showAddToPlaylistDialog("", 15);
					break;
				case R.id.cancel_change:
					dialog.dismiss();
					break;
				case R.id.pending_req:
					if (pendingRequestFragment == null)
						pendingRequestFragment = new PendingRequestFragment();
					showTabFragment(pendingRequestFragment, "pending",
							getString(R.string.myprofile));
					break;
				// Tries the market scheme first and falls back to the web store page when no app
				// handles that scheme.
				case R.id.rate_lyt:
					Uri uri = Uri.parse("market://details?id=" + getPackageName());
					Intent menuIntent = new Intent(Intent.ACTION_VIEW, uri);
					try {
						startActivity(menuIntent);
					} catch (ActivityNotFoundException ex) {
						menuIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id="
										+ getPackageName()));
						startActivity(menuIntent);
					}

					break;
				// Marks the selection as an app share, so buildShareText picks the general invite
				// text, and opens the contacts popup.
				case R.id.sharelyt:
					selectedItem = new HeaderMap();
					selectedItem.setString("imi_type", "appshare");
					Bundle args = new Bundle();
					args.putInt("layout", R.layout.template_pop_contacts);
					dialog = null;
					dialog = CommonDialog.newInstance();
					dialog.setArguments(args);
					dialog.show(getSupportFragmentManager(), "dialog");
					trackEvent("Settings Screen", "click", "Settings-ShareApp");
					break;
				case R.id.changelng:
					dialog = CommonDialog.newInstance();
					args = new Bundle();
					args.putInt("layout", R.layout.template_pop_lang);
					dialog.setArguments(args);
					dialog.show(getSupportFragmentManager(), "dialog");
					trackEvent("Settings Screen", "click", "Settings-Language");
					break;
				// Offered only when the stored isLogin is "1". Tag 2 sends the toggle in this
				// popup to the social_off request in onToggled.
				case R.id.social:
					if (getStoredValue("isLogin").equalsIgnoreCase("1")) {
						args = new Bundle();
						args.putInt("layout", R.layout.template_pop_tglone);
						args.putString("title", getString(R.string.hide_activities));
						args.putString("header", getString(R.string.pvt_session));
						args.putInt("tag", 2);
						dialog.setArguments(args);
						dialog.show(getSupportFragmentManager(), "dialog");
						trackEvent("Settings Screen", "click", "Settings-Social");
					} else
						showToast(R.string.yanliya);
					break;
				// Tag 1 sends the toggle in this popup to the push profile update in onToggled;
				// the stored pushnotify value goes along for display.
				case R.id.pushNotification:
					if (pushService == null)
						showToast(R.string.yanrfpaplfr);
					else {
						args = new Bundle();
						args.putInt("layout", R.layout.template_pop_tglone);
						args.putString("title", "");
						args.putString("header", getString(R.string.music_rec));
						args.putInt("tag", 1);
						args.putString("pushnotify", getStoredValue("pushnotify"));
						dialog.setArguments(args);
						dialog.show(getSupportFragmentManager(), "dialog");
						trackEvent("Settings Screen", "click",
								"Settings-PushNotification");
					}
					break;
				case R.id.about:
					args = new Bundle();
					args.putInt("layout", R.layout.template_pop_about);
					dialog.setArguments(args);
					dialog.show(getSupportFragmentManager(), "dialog");
					trackEvent("Settings Screen", "click", "Settings-About");
					break;
				// Clears the stored login, stops and unbinds a running player service, and
				// finishes the activity.
				case R.id.logoutFromApps:
					saveSetting("isLogin", "");
					if (playerService != null) {
						if (isServiceRunning(MediaPlayerTrackService.class.getName())) {
							stopPlayerService();
							unbindPlayerService();
						}
						playerService = null;
					}
					trackEvent("Settings Screen", "click", "Settings-LogOut");
					finish();
					break;
				// Ringtone purchase. After the login check, a confirmation popup with tag 2798
				// shows the price and title filled into its template. The ok_btn branch for a tag
				// that is not a String then pays for selectedItem with code 10.
				case R.id.rtone:
					if (dialog != null && dialog.isVisible())
						dialog.dismiss();
					dialog = null;
					dialog = CommonDialog.newInstance();
					if (!isLoggedIn)
						showMessageDialog(R.string.pltsar);
					else {
						selectedItem = (HeaderMap) attachment;
						if (dialog != null && dialog.isVisible())
							dialog.dismiss();
						dialog = null;
						dialog = CommonDialog.newInstance();
						args = new Bundle();
						args.putInt("layout", R.layout.template_pop_ob);
						args.putInt("tag", 2798);
						args.putInt("headerTitle", R.string.confirmpurchase);
						args.putString("title",
								getString(R.string.ywbcfr)
										.replace("(PRICE)", selectedItem.getString("rt_price"))
										.replace("(STITLE)", selectedItem.getString("title")));
						dialog.setArguments(args);
						dialog.show(getSupportFragmentManager(), "dialog");
					}
					break;
				// A category tile whose tag has more than four entries holds a chart definition
				// and opens the Chart tab. A smaller tag lists tracks by its type (content, group,
				// artist or album), titled with the button's own text except for albums.
				case R.id.temp_but:
					String title = ((TextView) widget.findViewById(R.id.temp_txt))
							.getText().toString();
					if (attachment instanceof HeaderMap) {
						if (((HeaderMap) attachment).size() > 4) {
							chartFragment = getChartFragment((HeaderMap) attachment);
							showTabFragment(chartFragment, "charts",
									getString(R.string.chart));
						} else {
							if (((HeaderMap) attachment).getString("type")
									.equalsIgnoreCase("content")) {
								String template = getSetting("get_content_by_genres");
								template = template.replace("(ID)",
										((HeaderMap) attachment).getString("id"));
								showTracks(template, 0, title);
							} else if (((HeaderMap) attachment).getString("type")
									.equalsIgnoreCase("group")) {
								String template = getSetting("get_groups");
								template = template.replace("(ID)",
										((HeaderMap) attachment).getString("id"));
								showTracks(template, 0, title);
							} else if (((HeaderMap) attachment).getString("type")
									.equalsIgnoreCase("artist")) {
								String template = getSetting("artist_content");
								template = template.replace("(ID)",
										((HeaderMap) attachment).getString("id"));
								showTracks(template, 0, title);
							} else if (((HeaderMap) attachment).getString("type")
									.equalsIgnoreCase("artist")) {
								String template = getSetting("artist_content");
								template = template.replace("(ID)",
										((HeaderMap) attachment).getString("id"));
								showTracks(template, 0, title);
							} else if (((HeaderMap) attachment).getString("type")
									.equalsIgnoreCase("album")) {
								String template = getSetting("album_content");
								template = template.replace("(ID)",
										((HeaderMap) attachment).getString("id"));
								showTracks(template, 1, "Album");
							}
						}
					}
					break;
				// Each share creates and attaches a new twitterHelper and posts the text that
				// buildShareText returns.
				case R.id.twitter_shr:
					dialog.dismiss();
					selectedItem = (HeaderMap) attachment;
					String message = buildShareText(selectedItem);
					twitterHelper = new TwitterHelper();
					twitterHelper.attach(this);
					twitterHelper.postStatus(message);
					trackEvent("Twitter", "click", "shareWithTwitter ");
					captureUserDetails(selectedItem,"social","twitter", "");
					break;
				// For SMS sharing, the share popup is swapped for the contacts popup, whose
				// sendSMS button carries the flow on.
				case R.id.mob:
					selectedItem = (HeaderMap) attachment;
					dialog.dismiss();
					dialog = null;
					dialog = CommonDialog.newInstance();
					args = new Bundle();
					args.putInt("layout", R.layout.template_pop_contacts);
					dialog.setArguments(args);
					dialog.show(getSupportFragmentManager(), "dialog");
					captureUserDetails(selectedItem, "social","sms","");
					break;
				// Builds the same text as buildShareText for grouped items and single tracks,
				// wrapped in greeting and sign-off lines, then hands it to sendEmail.
				case R.id.email:
					selectedItem = (HeaderMap) attachment;
					dialog.dismiss();
					String subject = getString(R.string.fmamb);
					HeaderMap mailItem = selectedItem;
					String body;
					if (mailItem.getString("imi_type").length() > 0) {
						String mailEntityType = new String();
						if (mailItem.getString("typename") != null && mailItem.getString("typename").equalsIgnoreCase("playlist")) {
							if (mailItem.getString("user") != null && mailItem.getString("user").equalsIgnoreCase("user"))
								mailEntityType = "UPL";
							else
								mailEntityType = "PL";
						} else if (mailItem.getString("typename") != null && mailItem.getString("typename").equalsIgnoreCase("album"))
							mailEntityType = "MV";
						body = getString(R.string.hey) + "\n" + getString(R.string.ijl) + " "
								+ mailItem.getString("typename") + " " + mailItem.getString("title") + ". "
								+ getString(R.string.coat) + mailItem.getString("user") + "_" + mailEntityType
								+ "_" + mailItem.getString("id") + "\n" + getString(R.string.tdamb);
					} else {
						body = getString(R.string.hey) + "\n" + getString(R.string.ijl) + " "
								+ mailItem.getString("title") + ". " + getString(R.string.citoatfs)
								+ mailItem.getString("id") + "\n" + getString(R.string.tdamb);
					}
					sendEmail(subject, body);
					trackEvent("Email", "click", "sendEmail");
					captureUserDetails(selectedItem,"social","email","");
					break;
				// Sends the share text straight to the messaging app's contact picker; the install
				// check runs first, and a missing app only shows a toast.
				case R.id.whatsapp:
					selectedItem = (HeaderMap) attachment;
					dialog.dismiss();
					if (isPackageInstalled("com.whatsapp")) {
						String messageText = buildShareText(selectedItem);
						Intent wintent = new Intent(Intent.ACTION_SEND);
						wintent.putExtra(Intent.EXTRA_TEXT, messageText);
						wintent.setType("text/plain");
						wintent.addCategory("android.intent.category.LAUNCHER");
						wintent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
								| Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
						wintent.setComponent(new ComponentName("com.whatsapp",
								"com.whatsapp.ContactPicker"));
						startActivity(wintent);
						trackEvent("Whatsapp", "click",
								"shareWhatsapp ");
						captureUserDetails(selectedItem, "social","Whatsapp", "");
					} else {
						showToast(R.string.whatsapp_error);
					}
					break;
				// Builds a link share. Grouped items link to user_TYPE_id with their own title and
				// a playlist or album description; single tracks link to app_FS_id, titled with
				// parenttitle. Spaces are removed from the packshot URL, and the dialog opens only
				// if it can show link content.
				case R.id.fb:
					dialog.dismiss();
					selectedItem = (HeaderMap) attachment;
					if (!isPackageInstalled("com.facebook.katana"))
						showToast(R.string.fbapp_error);
					else {
						buildShareText(selectedItem);
						String entityType = new String();// in href
						String shareTitle = new String();// header title
						String description = null;// description in
						// body
						if(selectedItem.getString("typename") != null && selectedItem.getString("typename").equalsIgnoreCase("playlist")) 
						{
							if(selectedItem.getString("user") != null && selectedItem.getString("user").equalsIgnoreCase("user"))
							entityType = "UPL";
							else
							entityType = "PL";
						}
						else if(selectedItem.getString("typename") != null && selectedItem.getString("typename").equalsIgnoreCase("album"))
							entityType = "MV";	
						String result = "";
						if(selectedItem.getString("imi_type").length() > 0)
						{
							shareTitle = selectedItem.getString("title");					
							if (selectedItem.getString("typename").equalsIgnoreCase(
									"playlist")) {
								description = getString(R.string.listply) + " "
										+ shareTitle + " " + getString(R.string.atwnk);
							} else if (selectedItem.getString("typename")
									.equalsIgnoreCase("album")) {
								description = getString(R.string.listalb) + " "
										+ shareTitle + " " + getString(R.string.atwnk);
							}

							result = "http://music.example/social/default.aspx?id="
									+ selectedItem.getString("user") + "_"
									+ entityType + "_" + selectedItem.getString("id");
						}
						else
						{
							shareTitle = selectedItem.getString("parenttitle");
							description = getString(R.string.listsng) + " "
									+ selectedItem.getString("title") + " "
									+ getString(R.string.atwnk);
							result = "http://music.example/social/default.aspx?id="
									+ "app_FS_" + selectedItem.getString("id");
						}
						
						String imageUrl = selectedItem.getString("packshot");
						imageUrl = imageUrl.trim().replace(" ", "");
						if (com.facebook.share.widget.ShareDialog.canShow(ShareLinkContent.class)) {
				            ShareLinkContent linkContent = new ShareLinkContent.Builder()
				                    .setContentDescription(description)
				                    .setContentTitle(shareTitle)
				                    .setContentUrl(Uri.parse(result))
				                    .setImageUrl(Uri.parse(imageUrl))
				                    .build();
				            facebookShareDialog.show(linkContent);
				        }
						
						trackEvent("Facebook", "click",
								"PostFb ");
						captureUserDetails(selectedItem,"social","fb","");
					}
					break;
				// Code 5; the reply clears the subscription in handleApiResponse.
				case R.id.unsubs:
					String detailsUrl = getSetting("unsubscribe_user");

					try {
						new HttpFetcher(this, this).fetch(
								getString(R.string.pwait), 5, detailsUrl);
					} catch (Exception ex) {
						showToast(ex.getLocalizedMessage().toString());
						DialogUtils.dismissProgress();
					}
					trackEvent("Subscription", "click", "UnSubscribe");
					break;
				// Stores an empty change_plan, whereas the change_plan case stores "yes", before
				// showing the same Subscription tab.
				case R.id.subs_btn:
					if (subscriptionFragment == null)
						subscriptionFragment = new Subscription();
					saveSetting("change_plan", "");
					showTabFragment(subscriptionFragment, "subscription", "");
					trackEvent("Subscription", "click", "Subscribe");
					break;
				// Single-track download after the login, subscription and network checks. The
				// fresh dialog created here is the one showMessageDialog fills.
				case R.id.song:
					if (dialog != null && dialog.isVisible())
						dialog.dismiss();
					dialog = null;
					dialog = CommonDialog.newInstance();
					if (!isLoggedIn) // To check use is login or not
							showMessageDialog(R.string.plastdus);
					else {
						if (!isSubscribed)
							showMessageDialog(R.string.yntstlodfm);
						else {
							if (checkNetworkFor("download")) {
								HeaderMap track = (HeaderMap) attachment;
								downloadTrack(track);
							}
						}
					}
					break;
				// The popup's tag carries contetnid, which requestHelloTune appends to its URL
				// (code 18).
				case R.id.htune:
					if (!isLoggedIn) // To check use is login or not
						showMessageDialog(R.string.plastdus);
					else {
						dialog.dismiss();
						requestHelloTune((HeaderMap) attachment);
					}
					break;
				case R.id.change_plan:
					if (subscriptionFragment == null)
						subscriptionFragment = new Subscription();
					saveSetting("change_plan", "yes");
					showTabFragment(subscriptionFragment, "subscription", "");
					trackEvent("Subscription", "click", "ChangePlan");

					break;
				case R.id.edit_btn:
					args = new Bundle();
					args.putInt("layout", R.layout.template_pop_camera);
					dialog.setArguments(args);
					dialog.show(getSupportFragmentManager(), "dialog");
					break;
				case R.id.track_play:
					playTrack((HeaderMap) attachment);
					break;
				// The stored subscribed flag can set isSubscribed just before queuing. The second
				// showFragment call after success does nothing, because the player is already
				// visible by then.
				case R.id.track_queue:
					if (!isLoggedIn)
						showMessageDialog(R.string.plastdus);
					else if (!isSubscribed)
						showMessageDialog(R.string.yntstlodfm);
					else {
						HeaderMap track = (HeaderMap) attachment;
						trackEvent("Add Track to Queue", "click", "id:"
								+ track.getString("id") + "Title:"
								+ track.getString("title"));
						PlayerFragment player = getPlayerFragment();
						showFragment(player);
						if (getStoredValue("subscribed").equalsIgnoreCase("y"))
							isSubscribed = true;
						if (player.queueTrack(track, isSubscribed)) {
							showToast(R.string.atq);
							showFragment(getPlayerFragment());
						} else
							showToast(R.string.cdtq);
					}
					break;
				case R.id.track_add:
					addToPlaylist((HeaderMap) attachment);
					break;
				case R.id.track_share:
					shareItem((HeaderMap) attachment, true);
					break;
				case R.id.track_download:
					downloadRequest((HeaderMap) attachment);

					break;
				// What gets deleted depends on the library tab: tab 0 tracks, tab 1 albums and tab
				// 3 videos are removed locally. Tab 2 playlists go to the server with code 2, and
				// onResponse then removes the playlist saved in pendingPlaylistId.
				case R.id.del_btn:
					HeaderMap deletedItem = (HeaderMap) attachment;
					if (libraryFragment.getCurrentTab() == 0)
						libraryFragment.removeTrack(deletedItem.getString("id"));
					else if (libraryFragment.getCurrentTab() == 1)
						libraryFragment.removeAlbum(deletedItem.getString("id"));
					else if (libraryFragment.getCurrentTab() == 2) {
						String delUrl = getSetting("delete_playlist");
						delUrl = delUrl.replace("(pid)", deletedItem.getString("pid"));
						pendingPlaylistId = deletedItem.getString("pid");
						try {
							new HttpFetcher(this, this).fetch(
									getString(R.string.pwait), 2, delUrl);
						} catch (Exception ex) {
							showToast(ex.getLocalizedMessage().toString());
							DialogUtils.dismissProgress();
						}
					} else if (libraryFragment.getCurrentTab() == 3) {
						libraryFragment.removeVideo(deletedItem.getString("id"));
					}
					break;
				// Each connect button creates a new helper. A stored "true" for the provider means
				// it is connected, so the button logs out; otherwise it logs in, and the helper
				// reports back to this activity's login callbacks.
				case R.id.fb_conun:
					facebookHelper = new FacebookHelper();
					facebookHelper.attach(this);
					if (getStoredValue("facebook")
							.equalsIgnoreCase("true"))
						facebookHelper.logout();
					else
						facebookHelper.login();
					break;
				case R.id.twitter_conun:
					twitterHelper = new TwitterHelper();
					twitterHelper.attach(this);
					if (getStoredValue("twitter").equalsIgnoreCase("true"))
						twitterHelper.logout();
					else
						twitterHelper.login();
					break;
				case R.id.gplus_conun:
					googlePlusHelper = new GooglePlusHelper();
					googlePlusHelper.attach(this);
					if (getStoredValue("googleplus")
							.equalsIgnoreCase("true"))
						googlePlusHelper.toggleSignIn();
					else
						googlePlusHelper.connect();
					break;
				case R.id.cancel:
					dialog.dismiss();
					break;
				// Two popups share this button. A String tag "contactId##friendId" accepts a
				// follow request with code 8, so "12##34" sends contactid=12&frnduserid=34. Any
				// other tag confirms the ringtone purchase for selectedItem with code 10.
				case R.id.ok_btn:
					dialog.dismiss();
					if (attachment instanceof String) {
						String url = getSetting("accept_req");
						String[] userIdMobile = ((String) attachment).split("##");
						if (userIdMobile != null && userIdMobile.length >= 2) {
							requestContactAction(url, 8, userIdMobile[0],
									userIdMobile[1]);
						}
					}
					else {
						HeaderMap ringtoneItem = (HeaderMap) this.selectedItem;
						detailsUrl = getSetting("do_rt_payment");
						detailsUrl = detailsUrl.replace("(ID)",	ringtoneItem.getString("id"));
						new HttpFetcher(this, this).fetch(getString(R.string.pwait), 10, detailsUrl);
					}
					break;
				case R.id.cancel_charge:
					dialog.dismiss();
					break;
				// After the charge warning, "contentshare" texts the share message to the number
				// typed in the SMS popup, and "friendsinvite" texts the invite to the chosen
				// contact and clears the selection.
				case R.id.ok_charge:
					dialog.dismiss();
					if (attachment.toString().equalsIgnoreCase("contentshare"))
						sendSms(mobileNoText.getText().toString(), buildShareText(selectedItem));
					else if (attachment.toString().equalsIgnoreCase("friendsinvite")) {
						sendSms(selectedItem.getString("mobile"), getString(R.string.himlto));
						selectedItem = null;
					}
						
					break;
				// Rejecting a follow request uses the same "##" split with the reject template and
				// code 8.
				case R.id.cancel_btn:
					dialog.dismiss();
					if (attachment != null) {
						String url = getSetting("reject_req");
						String[] userIdMobile = ((String) attachment).split("##");
						if (userIdMobile != null && userIdMobile.length >= 2) {
							requestContactAction(url, 8, userIdMobile[0],
									userIdMobile[1]);
						}
					}
					break;
				// Reads the checked button's tag as the language code, "en" by default. A new
				// language is stored, becomes the default locale and resource locale, and sets
				// langchange so onDestroy skips the caching service. The activity is then launched
				// again with CLEAR_TOP.
				case R.id.ok_change:
					RadioGroup langgroup = (RadioGroup) dialog.getView().findViewById(R.id.clang_group);
					RadioButton rb = (RadioButton) langgroup.findViewById(langgroup.getCheckedRadioButtonId());
					String language = "en";
					if (rb != null)
						language = rb.getTag().toString();
					dialog.dismiss();
					String userlanguage = getStoredValue("lang");
					if (!userlanguage.equalsIgnoreCase(language)) {
						saveSetting("lang", language);
						Locale locale = new Locale(language);
						Locale.setDefault(locale);
						Configuration config = new Configuration();
						config.locale = locale;
						getBaseContext().getResources().updateConfiguration(
								config, getBaseContext().getResources()
										.getDisplayMetrics());
						saveSetting("langchange", "y");
						Intent i = new Intent(this, MusicBox.class);
						i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						startActivity(i);
					}
					break;
				// Create playlist: the tag is the request code, 15 or 16, and the reply handler
				// adds either selectedId or the whole track list. An empty name only shows a
				// toast.
				case R.id.save:
					if (selectedItem != null)
						selectedId = selectedItem.getString("id");
					String playlistName = ((EditText) dialog.getView().findViewById(
									R.id.editoneb)).getText().toString().trim();
					if (playlistName.length() == 0)
						showToast(R.string.pepn);
					else
					{
						int TAG = (Integer) attachment;
						String contentid = selectedId;
						String url = getSetting("create_playlist");
						DialogUtils.showProgress(getString(R.string.pwait), this);
						try {
							String jsonString = new String();
							JSONObject jsonObj = new JSONObject();
							JSONObject playlistObj = new JSONObject();
							playlistObj.put("pname", playlistName);
							jsonObj.put("playlist", playlistObj);
							jsonString = jsonObj.toString();
							JsonPostRequest createRequest = new JsonPostRequest(
									this, this, getRequestParams(), jsonString,
									TAG);
							createRequest.setContentType("application/json");
							createRequest.prepare();
							createRequest.execute(url, "");
						} catch (Exception ex) {
							showToast(ex.getLocalizedMessage().toString());
							DialogUtils.dismissProgress();
						}
					}
					break;
				// contactid is kept so that a successful code 8 reply removes this request from
				// the pending list; reject below does the same.
				case R.id.accept:
					HeaderMap request = (HeaderMap) widget.getTag();
					String url = getSetting("accept_req");
					pendingContactId = request.getString("contactid");
					requestContactAction(url, 8, request.getString("contactid"),
							request.getString("frnd_userid"));
					trackEvent("FollowFriend", "click",
							"Accept");
					break;
				case R.id.reject:
					HeaderMap rejectedRequest = (HeaderMap) widget.getTag();
					url = getSetting("reject_req");
					pendingContactId = rejectedRequest.getString("contactid");
					requestContactAction(url, 8, rejectedRequest.getString("contactid"),
							rejectedRequest.getString("frnd_userid"));
					trackEvent("FollowFriend", "click",
							"Reject");
					break;
				case R.id.gallery:
					dialog.dismiss();
					profileFragment.pickImageFromGallery();
					break;
				case R.id.camera:
					dialog.dismiss();
					profileFragment.captureImage();
					break;
				// Albums (MV or MS) open their track list. Anything else goes to playTrack, which
				// runs its own checks.
				case R.id.temp_play:
					HeaderMap playItem = (HeaderMap) attachment;
					if (goOffline == -1)
						showToast(R.string.yhsyamaopmio);
					else {
						if (playItem.getString("cattype").equalsIgnoreCase("MV")
								|| playItem.getString("cattype").equalsIgnoreCase(
										"MS")) {
							String templateUrl = getSetting("album_content");
							templateUrl = templateUrl.replace("(ID)",
									playItem.getString("id"));
							showTracks(templateUrl, 1, "album");
						} else {
							playTrack(playItem);
						}
					}
					break;
				// Code 16 creates a playlist from the whole current track list, proposing the
				// list's details info as its name.
				case R.id.temp_album_add:
					showAddToPlaylistDialog(String.valueOf(tracksFragment
									.getDetailsInfo()), 16);
					break;
				case R.id.temp_dwnl:
					downloadRequest((HeaderMap) attachment);
					break;
				// Adds selectedItem, saved by addToPlaylist, to the playlist picked in the popup.
				// A null tag means nothing was picked.
				case R.id.submit:
					HeaderMap selectedPlaylist = (HeaderMap) attachment;
					if (selectedPlaylist == null) {
						showToast(getString(R.string.select_playlist));
					} else {
						String playListId = selectedPlaylist.getString("pid");
						String itemId = selectedItem.getString("id");
						addItemsToPlaylist(playListId.toString(),
								itemId.toString());
					}
					break;
				// Friend row action chosen by type. "follow" sends a code 6 request. "following"
				// opens that friend's activity feed at page 1 with no content-type filter.
				// "invite" for a phonebook contact that has a number first asks to confirm the SMS
				// charge.
				case R.id.invite_btn:
					HeaderMap friendItem = (HeaderMap) attachment;
					if (friendItem.getString("type").equalsIgnoreCase("follow")) {
						String followUrl = getSetting("follow_friend");
						requestContactAction(followUrl, 6,
								friendItem.getString("id"), "");
					}
					if (friendItem.getString("type").equalsIgnoreCase(
							"following")) {
						String template = getSetting("myactivity");
						template = template.replace("(CTYP)", "");
						template = template.replace("(PNO)", "1");
						template += "&userid="
								+ friendItem.getString("frnd_userid");
						showTracks(template, 0, "Feeds");

					}
					if (friendItem.getString("type")
							.equalsIgnoreCase("invite")) {
						if (friendItem.getString("contacttype")
								.equalsIgnoreCase("pb")) {
							if (friendItem.getString("mobile").length() > 0) {
								selectedItem = (HeaderMap) friendItem;
								showConfirmChargeDialog(
										friendItem.getString("mobile"),
										"friendsinvite");
							}
						}
					}
					break;
				case R.id.ok_btn_promote:
					dialog.dismiss();
					break;
				// Keeps the number field, so ok_charge can still read it after the charge popup
				// replaces this one.
				case R.id.sendSMS:
					mobileNoText = (EditText) dialog.getView().findViewById(R.id.mobileNo);
					if(mobileNoText.getText().toString().trim().length() > 0)
						showConfirmChargeDialog(mobileNoText.getText().toString(), "contentshare");
					else showToast(R.string.pevmn);
					break;
				// Accepts 8 to 13 characters after trimming, then texts the invite. Example: 12
				// digits are sent; 7 digits show the invalid-number toast.
				case R.id.submit_smsisdm:
					EditText smsEditText = (EditText) dialog.getView().findViewById(R.id.editoneb);
					String mobileNo = smsEditText.getText().toString().trim();
					if (mobileNo.length() == 0) {
						showToast(R.string.pemn);
					} else {
						if (mobileNo.length() < 8) {
							showToast(R.string.pevmn);
						} else if (mobileNo.length() > 13) {
							showToast(R.string.pevmn);
						} else {
							dialog.dismiss();
							sendSms(mobileNo, getString(R.string.himlto));
						}
					}
					break;
				// Home's subscription banner. The home fragment supplies the service id, whether
				// the subscription is pending (sent as a plan change) and the current plan id.
				case R.id.ll_sub_layout:
					updateSubscription((HeaderMap)attachment,homeFragment.getSubscriptionId(), homeFragment.isPendingSubscription(), homeFragment.getPlanId());
					break;
				default:
					break;
				}
			}
		}

		/**
		 * Two independent dispatches. The tag picks a popup toggle (1 for push notifications, 2
		 * for social visibility); then the view id picks a stored setting. Checked stream or
		 * download switches store 1, which checkNetworkFor treats as wifi only; unchecked switches
		 * store 0.
		 */
		@Override
		public final void onToggled(AirtelToggleButton button, boolean checked) {
			int toggleTag;
			if (button.getTag() != null)
				toggleTag = (Integer) button.getTag();
			else
				toggleTag = -1;
			if (toggleTag == 1) {
				dialog.dismiss();
				Hashtable values = new Hashtable();
				// Checked sends pushnotify "1" to the push profile and stores "0" locally;
				// unchecked does the reverse.
				if (checked) {
					values.put("pushnotify", "1");
					saveSetting("pushnotify", "0");
				} else {
					values.put("pushnotify", "0");
					saveSetting("pushnotify", "1");
				}
				if (pushService != null) {
					pushService.setLoaderState(true);
					pushService.updateProfile(this, values);
				}
			} else if (toggleTag == 2) {
				dialog.dismiss();
				try {
					String socialUrl = getSetting("social_off");
					socialUrl = checked ? socialUrl.replace("(ENABLE)", "true")
							: socialUrl.replace("(ENABLE)", "false");
					new HttpFetcher(this, this).fetch(getString(R.string.pwait), 4, socialUrl);
				} catch (Exception ex) {
					showToast(ex.getLocalizedMessage().toString());
					DialogUtils.dismissProgress();
				}
			}
			switch (button.getId()) {
			case R.id.googgline:
				if (checked)
					setGoOffline(-1);
				else
					setGoOffline(1);
				break;
			case R.id.streamover:
				if (checked)
					setStreamOver(1);
				else
					setStreamOver(0);
				break;
			case R.id.dwnlover:
				if (checked)
					setDownloadOver(1);
				else
					setDownloadOver(0);
				break;
			default:
				break;
			}
		}
		
		/**
		 * The player's hello tune: the playing track is the content, where the download dialog's
		 * entry names it in contetnid.
		 */
		public final void setHelloTune(HeaderMap track) {
			HeaderMap item = new HeaderMap();
			item.setString("contetnid", track.getString("id"));
			requestHelloTune(item);
		}

		/**
		 * Appends the item's contetnid to the set_hellotune URL and fetches with code 18, whose
		 * reply shows the status description as a toast.
		 */
		public final void requestHelloTune(HeaderMap item) {
			String loadTrackUrl = getSetting("set_hellotune");
			loadTrackUrl += item.getString("contetnid");
			HttpFetcher fetcher = new HttpFetcher(this, this);
			fetcher.fetch(getString(R.string.pwait), 18, loadTrackUrl);
		}
		
		/**
		 * Posts a usage record unless networkState is 1. Radio sends the item's id and duration;
		 * Social sends selectedItem's id as contentid, or as albumid for grouped items, together
		 * with the login type; page sends the page name. type is added in every case, and failures
		 * are ignored. The type comparisons ignore case, so callers' "social" matches.
		 */
		public final void captureUserDetails(HeaderMap item,String type, String logintype, String pageName) {
			if (networkState != 1) {
				JSONObject payload;
				try {
					payload = new JSONObject();
					if (type.equalsIgnoreCase("Radio")) {
						if (item != null) {
							payload.put("contentid", item.getString("id"));
							payload.put("duration",item.getString("duration"));
						}
					} else if (type.equalsIgnoreCase("Social")) {
						if (selectedItem != null) {
							String contentId = new String();
							String albumId = new String();
							if (selectedItem.getString("imi_type").equalsIgnoreCase("group"))
							{
								albumId = selectedItem.getString("id");
							}
							else
							{
								contentId = selectedItem.getString("id");
							}
							payload.put("contentid", contentId);
							payload.put("albumid", albumId);
							payload.put("logintype", logintype);
						}

					}else if (type.equalsIgnoreCase("page")) {
						payload.put("pagename", pageName);
					}
					payload.put("type",type);
					HeaderMap headers = getRequestParams();
					HttpPoster poster = new HttpPoster(headers,
							payload.toString());
					poster.setContentType("application/json");
					String requestUrl = "http://music.example/AppWrapper/MusicService.svc/davinci/captureuserdet";
					poster.postAsync(requestUrl);
				} catch (JSONException e) {
				} catch (Exception e) {
				}
			}
		}
		
		@Override
		public void onRequestCancelled(int action, String TAG) {
		}

		@Override
		public void onRequestComplete(int action, Object attachment) {
		}

		@Override
		public void onRequestFailed(int action, String result) {
		}

		/**
		 * Closes any progress dialog, then dispatches each reply by request code. Status replies
		 * go to handleApiResponse; 2949 may store "n"; 3 builds the download-options popup; 9
		 * shares again with a fetched key; 10 starts the ringtone download. Parse errors are
		 * swallowed.
		 */
		@Override
		public final void onResponse(Object response, int requestCode) {
			DialogUtils.dismissProgress();
			try {
				switch (requestCode) {
				case 6: // follow
				case 4:
				case 5:
				case 7:
				case 8:
				case 1:// sub
				case 16:
				case 15:
				case 17:
				case 18:
					String responseString = (String) response;
					handleApiResponse(responseString,requestCode);
					break;
				// The playlist leaves the library screen before the reply's status is checked.
				case 2:
					libraryFragment.removePlaylist(pendingPlaylistId);
					String resString = (String) response;
					handleApiResponse(resString,2);
					break;
				// Only the first service entry is read, and only a status other than "y" changes
				// the stored flag; a "y" status leaves the stored value as it was.
				case 2949:
					try {
						String subscriptionResponse = (String) response;
						if (subscriptionResponse != null) {
							JSONObject mainObj = new JSONObject(subscriptionResponse);
							JSONObject resultObj = mainObj.getJSONObject("subscriptions");
							JSONArray plansArray = resultObj.getJSONArray("service");
							if (plansArray.length() > 0) {
								JSONObject jsonObject = plansArray.getJSONObject(0);
								String subscribedStatus = jsonObject.optString("status");
								if (!subscribedStatus.equalsIgnoreCase("y"))
									saveSetting("subscribed", "n");
							}
						}
					} catch (JSONException ex) {
					} catch (Exception ex) {
					}
					break;

				// Each entry of contenttypes becomes a map of its fields, stored under its
				// cattype, so a later entry with the same cattype replaces an earlier one. The
				// popup receives selectedItem, this map and the raw reply.
				case 3:
					try {
						String linkedContent = (String) response;
						StringBuffer cat_typeBuffer = new StringBuffer();
						JSONObject jsonObject = new JSONObject(linkedContent);
						HeaderMap items = new HeaderMap();
						if (jsonObject.has("contenttypes")) {
							JSONArray contentArray = jsonObject.getJSONArray("contenttypes");
							for (int variable = 0; variable < contentArray.length(); variable++) {
								HeaderMap contentItem = new HeaderMap();
								JSONObject contentObj = contentArray.getJSONObject(variable);
								Iterator<String> keyIterator = contentObj.keys();
								String cattyp = "";
								while (keyIterator.hasNext()) {
									String key = (String) keyIterator.next();
									String value = contentObj.optString(key);
									contentItem.setString(key, value);
									if (key.equalsIgnoreCase("cattype"))
										cattyp = value;
								}
								items.setObject(cattyp, contentItem);
							}
						}
						System.out.println("String buffer value is---" + cat_typeBuffer.toString());
						Bundle dialogArgs = new Bundle();
						dialogArgs.putInt("layout", R.layout.template_pop_dwl);
						dialogArgs.putSerializable("item", selectedItem);
						dialogArgs.putSerializable("contenttypes", items);
						dialogArgs.putString("title", selectedItem.getString("title"));
						dialogArgs.putString("cat_type", cat_typeBuffer.toString());
						dialogArgs.putString("response", linkedContent);
						dialog.setArguments(dialogArgs);
						dialog.show(getFragmentMgr(), "dialog");
					} catch (JSONException ex) {
					} catch (Exception ex) {
					}
					break;
				// The fetched key replaces selectedItem's id, and shareItem runs with forMobile
				// false, so the share popup opens instead of asking for a key again.
				case 9:
					try {
						JSONObject jsonObj = new JSONObject((String) response);
						if (jsonObj.optString("statuscode").equalsIgnoreCase("0")) {
							selectedItem.setString("id",jsonObj.optString("key"));
							shareItem(selectedItem, false);
						}
					} catch (JSONException e) {

					} catch (Exception e) {

					}
					break;
				// On success, the ringtone downloader fetches selectedItem; otherwise the server's
				// description is shown as a toast.
				case 10:
					try {
						JSONObject jsonObj = new JSONObject((String) response);
						if (jsonObj.optString("statuscode").equalsIgnoreCase("0"))
						{
							RingtoneDownloader ringTone = new RingtoneDownloader(this);
							ringTone.download(selectedItem);
						}
						else
						showToast(jsonObj.optString("statusdescription"));
							
					} catch (JSONException e) {

					} catch (Exception e) {

					}
					break;
				}

			} catch (JSONException ex) {
			} catch (Exception ex) {
			}
		}

		@Override
		public final void onError(String msg, int requestId) {
			DialogUtils.dismissProgress();
			showToast(msg);
		}

		/**
		 * Any connection type other than "none" counts as online.
		 */
		@Override
		public final void onNetworkChanged(String connType) {
			networkState = connType.equalsIgnoreCase("none") ? 1 : 0;
		}

		public final void showToast(String message) {
			Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
		}

		public final void showToast(int msgId) {
			Toast.makeText(this, msgId, Toast.LENGTH_SHORT).show();
		}

		public final PlayerFullScreen getPlayerFullScreen() {
			return this.fullScreenPlayer;
		}

		public final HeaderMap getCurrentTrack() {
			return homeFragment.getOptionsData();
		}

		/**
		 * Each access fetches PreferenceStore's shared instance; saveSetting, putIntSetting and
		 * getIntSetting do the same.
		 */
		public final String getStoredValue(String key) {
			PreferenceStore store = PreferenceStore.getInstance(this);
			return store.getString(key);
		}

		public final void saveSetting(String key, String value) {
			PreferenceStore store = PreferenceStore.getInstance(this);
			store.putString(key, value);
		}

		/**
		 * Values are URL templates. Callers fill placeholders such as (ID), (CID) and (PID) with
		 * String.replace, which replaces every occurrence.
		 */
		public final String getSetting(String key) {
			return settingsProps.getProperty(key);
		}

		/**
		 * Builds the header map once. Each call then refreshes X-IMI-USERID from the stored user
		 * id and X-IMI-LANGUAGE (1 for "en", 46 for "fr", otherwise the previous languageId) and
		 * publishes the map to ClientConfig and to HttpFetcher's defaults. onCreate, onRestart and
		 * onResume call it so the headers follow login and language changes.
		 */
		public final HeaderMap getRequestParams() {
			if (apiHelper == null) {
				apiHelper = new DeviceInfo(this);
			}
			if (requestParams == null) {
				requestParams = apiHelper.getHeaders();
			}
			requestParams.setString("X-IMI-USERID",getStoredValue("userid"));
			if (getStoredValue("lang").equalsIgnoreCase("en"))
				languageId = 1;
			else if (getStoredValue("lang").equalsIgnoreCase("fr"))
				languageId = 46;
			requestParams.setString("X-IMI-LANGUAGE", languageId + "");
			ClientConfig.setHeaders(requestParams);
			HttpFetcher.setDefaultParams(requestParams);
			return requestParams;
		}

		/**
		 * apiHelper exists once getRequestParams has run, which onCreate does first.
		 */
		public final int getScreenWidth() {
			return apiHelper.getScreenWidth();
		}

		@Override
		public final void showError(Object message) {
			showToast((String) message);
		}

		public final void onCancelled(Object message) {
		}

		public final void setHeaderVisible(boolean show) {
			headerLayout.setVisibility(show ? View.VISIBLE : View.GONE);
		}

		final void hideKeypad() {
			View focus = getCurrentFocus();
			if (focus != null) {
				((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE))
						.hideSoftInputFromWindow(focus.getWindowToken(), 0);
			}
		}

		/**
		 * A stored login (pref isLogin "1") makes the user logged in for this run.
		 */
		final void loadUserProfile() {
			isLoggedIn = true;
		}

		/**
		 * The next pending_req click builds a new fragment.
		 */
		final void clearPendingRequest() {
			pendingRequestFragment = null;
		}

		/**
		 * The next FS video preview builds a new preview fragment.
		 */
		final void refreshMenuState() {
			previewFragment = null;
		}

		/**
		 * The operator's own users are those whose number the operator's header gave.
		 */
		public final boolean isAirtelUser() {
			// True for any non-empty stored msisdn.
			return getStoredValue("msisdn").length() > 0;
		}

		/**
		 * Offers a plan from the subscription screen: details holds the plan as "key=value" pairs
		 * joined by "&" (id, serviceId, ...). A new subscription or a change of plan goes to the
		 * music service's billing.
		 */
		public final void showSubscriptionOffer(String offerId, boolean subscribe, boolean confirmed, String details) {
			// Splits details on "&" and each pair at its first "="; pairs with no key before the
			// "=" are dropped. Example: "id=7&serviceId=9" gives id 7 and serviceId 9. subscribe
			// false sends a plan change with an empty previous plan.
			HeaderMap plan = new HeaderMap();
			for (String pair : details.split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0)
					plan.setString(pair.substring(0, eq), pair.substring(eq + 1));
			}
			trackEvent("Subscription Screen", "click", offerId);
			updateSubscription(plan, plan.getString("serviceId"), !subscribe, "");
		}

		/**
		 * Request ids follow the helpers: 1 clears facebookHelper, 2 shows the connected icon for
		 * twitterHelper, and 3 disconnects and clears googlePlusHelper.
		 */
		@Override
		public final void onSocialProfile(Object message, int requestId) {
			switch (requestId) {
			case 1:
				facebookHelper = null;
				break;
			case 2:
				showToast(R.string.tls);
				if (profileFragment != null)
					profileFragment.setConnectedIcon(requestId, true);
				break;
			case 3:
				if (googlePlusHelper != null)
					googlePlusHelper.disconnect();
				googlePlusHelper = null;
				break;
			}
		}

		/**
		 * Logout finished: shows a toast for the provider, drops the Facebook or Google helper,
		 * and shows the provider's icon as disconnected.
		 */
		@Override
		public final void onDone(int requestId) {
			DialogUtils.dismissProgress();
			switch (requestId) {
			case 1:
				showToast(R.string.flogout);
				facebookHelper = null;
				break;
			case 2:
				showToast(R.string.tlogout);
				break;
			case 3:
				showToast(R.string.glogout);
				if (googlePlusHelper != null)
					googlePlusHelper.disconnect();
				googlePlusHelper = null;
				break;
			}
			if (profileFragment != null)
				profileFragment.setConnectedIcon(requestId, false);
		}

		/**
		 * Login finished: shows a toast for the provider and shows its icon as connected.
		 */
		@Override
		public final void onProviderSelected(int requestId) {
			switch (requestId) {
			case 1:
				showToast(R.string.fls);
				break;
			case 2:
				showToast(R.string.tls);
				break;
			case 3:
				showToast(R.string.gls);
				break;
			}
			if (profileFragment != null)
				profileFragment.setConnectedIcon(requestId, true);
		}

		/**
		 * Plays a whole list. It replaces the service queue, shows the mini player and starts the
		 * first track. If the service is not bound, nothing happens after the checks pass.
		 */
		@Override
		public final void appendItems(Vector items) {
			if (items.size() == 0)
				showToast(R.string.nttatq);
			else if (!isLoggedIn)
				showMessageDialog(R.string.plastdus);
			else if (!isSubscribed)
				showMessageDialog(R.string.yntstlodfm);
			else if (playerService != null) {
				if (getStoredValue("subscribed").equalsIgnoreCase("y"))
					isSubscribed = true;
				playerService.replaceTracks(items, isSubscribed);
				showToast(R.string.atq);
				showFragment(getPlayerFragment());
				playTrack((HeaderMap) items.get(0));
			}
		}

		/**
		 * showPlayer creates and shows the mini player before the list is handed to it.
		 */
		public final void queueTracks(Vector items) {
			if (!isLoggedIn)
				showMessageDialog(R.string.plastcptc);
			else if (!isSubscribed)
				showMessageDialog(R.string.yntstlodfm);
			else {
				showPlayer();
				playerFragment.playTracks(items, isSubscribed);
			}
		}

		/**
		 * Downloads every item after the checks. The network rule is checked once for the whole
		 * batch, and downloadTrack skips any file already on disk.
		 */
		@Override
		public final void showItems(Vector items) {
			if (!isLoggedIn)
				showMessageDialog(R.string.plastdus);
			else if (!isSubscribed)
				showMessageDialog(R.string.yntstlodfm);
			else if (items.size() == 0) {
				showToast(R.string.nttd);
			} else {
				if (checkNetworkFor("download")) {
					for (int i = 0; i < items.size(); i++) {
						downloadTrack((HeaderMap) items.get(i));
					}
				}
			}
		}

		/**
		 * Opens a track list for url. requestId reaches the fragment as isAlbumListing; callers
		 * here pass 0 for plain lists, 1 for albums, 2 for app playlists and 5 for other
		 * playlists. A hidden old fragment is removed from the manager and the stack and replaced,
		 * with commitAllowingStateLoss so no error is raised after state is saved. Exceptions are
		 * ignored.
		 */
		public final void showTracks(String url, int requestId, String title) {
			try {
				if (tracksFragment != null && tracksFragment.isHidden()) {
					FragmentTransaction tranZ = getFragmentMgr()
							.beginTransaction();
					tranZ.remove(tracksFragment);
					tranZ.commitAllowingStateLoss();
					fragmentStack.remove(tracksFragment);
					tracksFragment = null;
				}
				if (tracksFragment == null)
					tracksFragment = new TracksFragment();
				Bundle params = new Bundle();
				params.putString("link", url);
				params.putInt("isAlbumListing", requestId);
				params.putInt("fragmentId", -1);
				tracksFragment.setArguments(params);
				tracksFragment.setListener(this);
				showTabFragment(tracksFragment, "tracks", title);
			} catch (Exception ex) {
			}
		}

		/**
		 * The three arguments go to createEvent in the order given, as its category, action and
		 * label, and only while a tracker exists.
		 */
		public final void trackEvent(String action, String label, String category) {
			try {
				if(tracker != null)
				tracker.send(MapBuilder.createEvent(action,label, category,
		                null).build());
			} catch (Exception ex) {
			}
		}

		/**
		 * Sets the screen name for one app-view hit, then clears it so later hits do not carry it.
		 */
		public final void trackScreen(String title) {
			try {
				if(tracker != null){
				tracker.set("&cd", title);
				tracker.send(MapBuilder.createAppView().build());
				tracker.set("&cd", null);
				}
			} catch (Exception ex) {
			}
		}

		/**
		 * Builds a grouped share item from the arguments. Owner 1 marks a user playlist and shares
		 * for mobile, which first fetches a key for playlists; other owners share as app content
		 * straight away.
		 */
		@Override
		public final void trackEvent(String title, String id, String typeName, int owner) {
			HeaderMap item = new HeaderMap();
			item.setString("title", title);
			item.setString("id", id);
			item.setString("typename", typeName);
			item.setString("imi_type", "group");
			if(owner == 1){
			item.setString("user", "user");
			shareItem(item, true);
			}
			else {
				item.setString("user", "app");
				shareItem(item, false);
			}
		}

		public final void showPlayer() {
			playerFragment = getPlayerFragment();
			showFragment(playerFragment);
		}

		/**
		 * Calls getPlayerFragment first, so a player is created if needed before it is hidden.
		 */
		public final void hidePlayerFragment() {
			playerFragment = getPlayerFragment();
			FragmentTransaction fragTransaction = getFragmentMgr()
					.beginTransaction();
			fragTransaction.hide(playerFragment);
			fragTransaction.commit();
		}

		/**
		 * Library items (isMyLibrary "yes") skip the offline-mode and network checks. The mini
		 * player is shown only when the full-screen player is not visible, and video tracks
		 * (imagetype V) also open the full-screen player.
		 */
		public final void playTrack(HeaderMap track) {
		 trackEvent("Play Track", "click", "id:"+track.getString("id")+"Title:"+track.getString("title"));
			if (!track.getString("isMyLibrary").equalsIgnoreCase("yes")) {
				if (goOffline == -1) {
					showToast(R.string.yhsyamaopmio);
					return;
				}
				if (!checkNetworkFor("stream"))
					return;
			}
			if (!isLoggedIn)
				showMessageDialog(R.string.plastcptc);
			else if (!isSubscribed)
				showMessageDialog(R.string.pstcptc);
			else {
				if (fullScreenPlayer == null || !fullScreenPlayer.isVisible()) {
					showPlayer();
				}
				playerFragment.playTrack(track, isSubscribed);
				if (track.getString("imagetype").equalsIgnoreCase("V")) {
					fullScreenPlayer = getFullScreenPlayer();
					showFragment(fullScreenPlayer);
				}
			}
		}

		/**
		 * Saves the item in selectedItem for the submit button and opens the my-playlists popup.
		 */
		public final void addToPlaylist(HeaderMap item) {
			if (!isLoggedIn)
				showMessageDialog(R.string.plastcamyp);
			else if (!isSubscribed)
				showMessageDialog(R.string.sub_pstcamyp);
			else {
				selectedItem = item;
				Bundle args = new Bundle();
				args.putInt("layout", R.layout.template_pop_myply);
				args.putString("title", item.getString("title"));
				dialog.setArguments(args);
				dialog.show(getSupportFragmentManager(), "dialog");
				trackEvent("Add Track", "click", "id:"+item.getString("id")+"Title:"+item.getString("title"));
			}
		}

		/**
		 * A grouped user playlist shared for mobile first fetches a key with code 9, and the reply
		 * calls back here with forMobile false. Everything else opens the share popup at once,
		 * titled with title or, when that is empty, with name.
		 */
		public final void shareItem(HeaderMap item, boolean forMobile) {
			if(forMobile && item.getString("imi_type").equalsIgnoreCase("group") && item.getString("typename").equalsIgnoreCase("playlist"))
			{
				String url = getSetting("get_encrypt");
				url = url.replace("(ID)", item.getString("id"));
				new HttpFetcher(this, this).fetch(getString(R.string.pwait), 9, url);
				selectedItem = item;
			}
			else
			{
			Bundle args = new Bundle();
			args.putInt("layout", R.layout.template_pop_shr);
			String title = item.getString("title");
			if(title.length() == 0)
			title = item.getString("name");
			args.putString("title", title);
			args.putSerializable("item", item);
			dialog.setArguments(args);
			dialog.show(getSupportFragmentManager(), "dialog");
			trackEvent("Share","click", "id:"+item.getString("id")+"Title:"+title);
			}
		}

		/**
		 * This getter and those below read the preference again on every call and cache the result
		 * in the field.
		 */
		public final int getStreamQuality() {
			streamQualityValue = getIntSetting("streamQuality");
			return streamQualityValue;
		}

		private int getIntSetting(String key) {
			PreferenceStore store = PreferenceStore.getInstance(this);
			return store.getInt(key);
		}

		public final int getStreamOver() {
			streamOver = getIntSetting("streamOver");
			return streamOver;
		}

		public final int getDownloadOver() {
			downloadOver = getIntSetting("dwnOver");
			return downloadOver;
		}

		public final int getGoOffline() {
			goOffline = getIntSetting("gooffline");
			return goOffline;
		}

		public final DialogFragment getDialog() {
			return dialog;
		}

		/**
		 * Starts the download service and shows the pause button, but only when the service is not
		 * already running.
		 */
		@Override
		public final void onShow() {
			if (!isServiceRunning(DownloadService.class.getName())) {
				DownloadManager manager = getDownloadManager();
				manager.startDownloadService();
				((ProgressControl) findViewById(R.id.download_progress))
						.showPauseButton();
			}
		}

		/**
		 * Hiding the control ends the queue and closes the download store; dismissing it keeps both.
		 */
		@Override
		public final void onHide() {
			releaseDownloadManager(true);
			((ProgressControl) findViewById(R.id.download_progress))
					.setVisibility(View.GONE);
		}

		/**
		 * Stores the pause flag, so the next mode -2 event shows a start button instead of hiding
		 * the control.
		 */
		@Override
		public final void onDismiss() {
			saveSetting("dwnpause", "y");
			releaseDownloadManager(false);
			((ProgressControl) findViewById(R.id.download_progress))
					.showStartButton();
		}

		/**
		 * Mode 3 resets the control and shows it with the file name and counts; 4 updates progress
		 * from a Long array; 6 hides it and shows the message; 7 hides it and sets
		 * refreshRequired; 8 updates the counts. Mode -2 either clears the pause flag and shows
		 * the start button, or hides the control.
		 */
		@Override
		public final void onDownloadEvent(int mode, int downloaded, int total,
				Object payload) {
			switch (mode) {
			case 3:
				((ProgressControl) findViewById(R.id.download_progress))
						.reset();
				findViewById(R.id.download_progress).setVisibility(View.VISIBLE);
				((ProgressControl) findViewById(R.id.download_progress))
						.setFileName(payload.toString());
				((ProgressControl) findViewById(R.id.download_progress))
						.setDownloaded(downloaded);
				((ProgressControl) findViewById(R.id.download_progress))
						.setTotal(total);
				break;
			case 4:
				((ProgressControl) findViewById(R.id.download_progress))
						.updateProgress((Long[]) payload);
				break;
			case 6:
				findViewById(R.id.download_progress).setVisibility(View.GONE);
				showToast(payload.toString());
				break;
			case 7:
				findViewById(R.id.download_progress).setVisibility(View.GONE);
				refreshRequired = true;
				break;
			case 8:
				((ProgressControl) findViewById(R.id.download_progress))
						.setDownloaded(downloaded);
				((ProgressControl) findViewById(R.id.download_progress))
						.setTotal(total);
				break;
			case -2:
				if (getStoredValue("dwnpause").equalsIgnoreCase("y")) {
					saveSetting("dwnpause", "");
					((ProgressControl) findViewById(R.id.download_progress))
							.showStartButton();
					break;
				}
				findViewById(R.id.download_progress).setVisibility(View.GONE);
				break;
			default:
				break;
			}
		}

		/**
		 * Returns true only for a logged-in, subscribed user; otherwise it shows the matching
		 * prompt.
		 */
		public final boolean checkSubscribed() {
			if (!isLoggedIn)
				showMessageDialog(R.string.plastcptc);
			else if (!isSubscribed)
				showMessageDialog(R.string.yntstlodfm);
			else
				return true;
			return false;
		}

		/**
		 * Both branches post JSON with request code 1, so handleApiResponse treats a plan change
		 * like a new subscription. A new one sends
		 * {"subscribe":{"serviceid":planname,"planid":item id}}; a change sends
		 * {"subscribe":{"newplanid":item id,"planid":prevPlan}}, and planname is not sent.
		 */
		public final void updateSubscription(HeaderMap item, String planname,
				boolean changePlan, String prevPlan) {
			if (!changePlan)// subscribe
			{
				String planid = item.getString("id");
				String detailsUrl = getSetting("subscribe_user");
				DialogUtils.showProgress(getString(R.string.pwait), this);
				try {
					String jsonString = new String();
					JSONObject jsonObj = new JSONObject();
					JSONObject subscribeObj = new JSONObject();
					subscribeObj.put("serviceid", planname);
					subscribeObj.put("planid", planid);
					jsonObj.put("subscribe", subscribeObj);
					jsonString = jsonObj.toString();
					JsonPostRequest createRequest = new JsonPostRequest(this,
							this, getRequestParams(), jsonString, 1);
					createRequest.setContentType("application/json");
					createRequest.prepare();
					createRequest.execute(detailsUrl, "");
				} catch (Exception ex) {
					showToast(ex.getLocalizedMessage().toString());
					DialogUtils.dismissProgress();
				}
			} else {
				String newPlanId = item.getString("id");
				String detailsUrl = getSetting("update_subscribe_user");
				DialogUtils.showProgress(getString(R.string.pwait), this);
				try {
					String jsonString = new String();
					JSONObject jsonObj = new JSONObject();
					JSONObject subscribeObj = new JSONObject();
					subscribeObj.put("newplanid", newPlanId);
					subscribeObj.put("planid", prevPlan);
					jsonObj.put("subscribe", subscribeObj);
					jsonString = jsonObj.toString();
					JsonPostRequest createRequest = new JsonPostRequest(this,
							this, getRequestParams(), jsonString, 1);
					createRequest.setContentType("application/json");
					createRequest.prepare();
					createRequest.execute(detailsUrl, "");
				} catch (Exception ex) {
					showToast(ex.getLocalizedMessage().toString());
					DialogUtils.dismissProgress();
				}
			}

		}

		/**
		 * Pauses while playing and stops while preparing; other states are left as they are.
		 */
		public final void togglePlayback() {
			if (playerService != null) {
				switch (playerService.getState()) {
				case Playing:
					playerService.pausePlayback();
					break;
				case Preparing:
					playerService.stopPlayback();
					break;
				}
			}
		}

		public final void notifyHome() {
			if (homeFragment != null)
				homeFragment.setListener(this);
		}

		/**
		 * First step of a download: fetches the content linked to the track with code 3.
		 * onResponse then builds the download-options popup for selectedItem.
		 */
		public final void downloadRequest(HeaderMap item) {
			selectedItem = item;
			String trackId = item.getString("id");
			String detailsUrl = getSetting("get_linked_content");
			detailsUrl = detailsUrl.replace("(CID)", trackId);
			HttpFetcher fetcher = new HttpFetcher(this, this);
			fetcher.fetch(getString(R.string.pwait), 3, detailsUrl);
			trackEvent("Download", "click", "id:"+item.getString("id"));
		}
		
		/**
		 * Registers for push with the msisdn as a custom tag and the push_domain setting, with the
		 * loader off. pushService is assigned before pushRegister runs, so it stays set even if
		 * that call throws; failures are only printed.
		 */
		private void registerPush(String msisdn)
		{
			try {
			Hashtable values = new Hashtable();
			values.put("msisdn",msisdn+"");
			String imiCampaign_id = "YOUR_CAMPAIGN_ID";
			String gcmKey = "YOUR_GCM_SENDER_ID";
			pushService = new APNPPush();
			pushService.setLoaderState(false);
			pushService.setDomainName(getSetting("push_domain"));
			pushService.setCustomTag(values);
			pushService.pushRegister(this, imiCampaign_id,gcmKey,this);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		/**
		 * Runs when Home's layout is ready, and exactly one branch acts. A nointernet extra of 1
		 * opens My Library. A non-empty message extra either opens the CID content or shows the
		 * message in a popup tagged "promote". Otherwise a pending deep link is handled and
		 * cleared.
		 */
		@Override
		public final void onLayoutReady() {
			Intent intent = getIntent();
			networkState = intent.getIntExtra("nointernet", 0);
			if(networkState == 1 )
			{
				if (libraryFragment == null)
					libraryFragment = new MyLibrary();
				showTabFragment(libraryFragment, "mylibrary", getString(R.string.mylibrary));
			}
			else if (intent.hasExtra("message")
					&& intent.getStringExtra("message").length() > 0) {
				if (intent.getStringExtra("CID") != null) {
					String CID = intent.getExtras().getString("CID");
					String cType = intent.getExtras().getString("cType");
					HeaderMap item = new HeaderMap();
					item.setString("cattype", cType);
					item.setString("imagetype", "A");
					item.setString("id", CID);
					item.setString("USERID", intent.getExtras().getString("USERID"));
					handleContentClick(item);
				} else {
					Bundle args = new Bundle();
					args.putInt("layout", R.layout.template_pop_b);
					args.putString("title", getIntent().getStringExtra("message"));
					dialog.setArguments(args);
					dialog.show(getFragmentMgr(), "promote");
				}
			}
			else if (pendingUri != null) {
				// check if anything pending from deep link/promote
				handleDeepLink(pendingUri);
				pendingUri = null;
			}
			
		}

		/**
		 * Resets the tracks list, if any, and releases Home's adapter.
		 */
		public final void refreshHome() {
			if (tracksFragment != null) {
				tracksFragment.resetAdapter();
			}
			homeFragment.releaseAdapter();
		}
}
