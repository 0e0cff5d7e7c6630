/*
 * Runs the user's profile screen, which has three panels: an activity feed list, a friends list
 * matched from phone contacts, and a subscription panel. It also has an edit panel for the profile
 * picture and password. Every asynchronous request reports back through onResponse or onError with
 * a type number: 1 feed, 2 profile details, 3 picture upload, 4 password change, 5 subscription
 * plans, 6 loaded contacts, 7 matched friends. One ListView is shared by the feed and friends
 * lists, which swap adapters and record the shown list in its tag. The host activity captured in
 * onAttach supplies settings, stored values, toasts and tracking, and it handles many button
 * clicks, so onAttach must run before any other method here.
 */
package com.zalmevex.musicbox.fragments;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.DialogFragment;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zalmevex.musicbox.MusicBox;
import com.zalmevex.musicbox.R;
import com.zalmevex.musicbox.adapter.TrackPreviewAdapter;
import com.zalmevex.musicbox.adapter.ItemActionListener;
import com.zalmevex.musicbox.adapter.FriendListAdapter;
import com.zalmevex.musicbox.listener.ResponseListener;
import com.zalmevex.musicbox.query.AsyncLoader;
import com.zalmevex.musicbox.imageloader.ImageLoader;
import com.zalmevex.musicbox.model.HeaderMap;
import com.zalmevex.musicbox.network.FetchTask;
import com.zalmevex.musicbox.network.JsonPostRequest;
import com.zalmevex.musicbox.network.HttpFetcher;
import com.zalmevex.musicbox.ui.DialogUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyProfile extends ParentFragment implements View.OnClickListener, AbsListView.OnScrollListener,
        ItemActionListener, ResponseListener {

    DialogFragment commonDialog = CommonDialog.newInstance();
    public ImageLoader imageLoader;
    /**
     * Language code sent with the plans request: 1 for "en" and 46 for "fr". Any other stored
     * language keeps whatever value was set last.
     */
    private int languageId = 1;
    // Host activity
    private MusicBox musicBox = null;
    /**
     * followersText and followingText are bound in onCreateView. billingText and chargesView are
     * bound only in showMusicBoxView, so they stay null until the subscription panel has been
     * opened once.
     */
    private TextView followersText, followingText, billingText, editButton, chargesView;
    /**
     * topLayout and editLayout are toggled against each other by the edit button and by isSticky.
     */
    private View rootView, topLayout, editLayout, loadMoreView;
    /**
     * Set to null in onDestroyView, so showFeeds builds a new adapter and reloads the feed next
     * time.
     */
    private TrackPreviewAdapter feedsAdapter = null;
    /**
     * Stays null until the friends list is first opened; that first open starts the
     * contacts-to-friends request chain.
     */
    private FriendListAdapter friendsAdapter = null;
    private ImageView headerImage, profilePic, musicButton, feedsButton, friendsButton;
    //Username & password views
    private EditText usernameField, oldPasswordField, newPasswordField;
    //Uri for camera picture
    private Uri imageUri;
    //Feeds and friends list view
    private ListView listView = null;
    //Paging variables
    private int lastVisibleIndex = 0, totalItemCount = 0;
    /**
     * Inserted between the "event" setting URL and the query string built in onScrollStateChanged;
     * nothing in this class changes it from empty.
     */
    private String eventSuffix = "";
    /**
     * Kept so onHiddenChanged can cancel a page fetch that is still running.
     */
    private FetchTask pagingTask = null;
    /**
     * Bitmap of the last picked or captured photo; isSticky puts it back on the header image when
     * the edit panel is closed.
     */
    private Bitmap photoBitmap = null;
    //Subscription plans need reloading
    private boolean plansStale = false;
    /**
     * initialTab 3 opens the subscription panel right after the first feed load; refreshCurrentTab
     * also maps 1 to the feed. pageType is only read back through getPageType.
     */
    public int initialTab = 0,
            pageType = -1;

    /**
     * Counts whole calendar days from one to two by moving a midnight-truncated copy of one
     * forward a day at a time, so the cost grows with the gap. The result is 0 when two is on or
     * before one's day. A null date fails in Calendar.setTime.
     */
    private static long daysBetween(Date one, Date two) {
        long difference;
        Calendar day1 = startOfDay(one);
        Calendar day2 = startOfDay(two);
        difference = 0;
        // Truncating both dates first stops the time of day adding or dropping a day: 23:00 on one
        // day to 01:00 the next day counts as 1, not 0.
        while (day1.before(day2)) {
            // Add a day
            day1.add(Calendar.DATE, 1);
            difference++;
        }
        return difference;
    }

    /**
     * JPEG at quality 100 keeps the picture as sharp as possible before upload. Base64.DEFAULT
     * wraps the output with line breaks, and uploadProfilePic sends that text as it is in the
     * "picdata" field.
     */
    private static String encodeBitmap(Bitmap bitmap) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        byte[] imageByteArray = baos.toByteArray();
        return Base64.encodeToString(imageByteArray, Base64.DEFAULT);
    }

    /**
     * Turns the Vector of contact HeaderMaps from the contacts loader into the friends-match
     * request body, {"contacts":[...]}. Each entry uses the mobile number as both id and mobile,
     * with contacttype "pb". A null response gives "{}". Any other type than Vector fails the
     * cast.
     */
    private static String buildContactsJson(Object response) throws JSONException {
        JSONArray jsonArray = new JSONArray();
        JSONObject contactsObject = new JSONObject();
        if (response != null) {
            Vector<HeaderMap> contactsList = (Vector<HeaderMap>) response;
            for (int i = 0; i < contactsList.size(); i++) {
                HeaderMap value = contactsList.get(i);
                JSONObject contact = new JSONObject();
                contact.put("id", value.getString("mobile"));
                // Contacts without a display name are sent under their number instead. For
                // example, mobile "555" with an empty display_name becomes name "555".
                if (value.getString("display_name").length() > 0) {
                    contact.put("name", value.getString("display_name"));
                } else {
                    contact.put("name", value.getString("mobile"));
                }
                contact.put("contacttype", "pb");
                contact.put("mobile", value.getString("mobile"));
                jsonArray.put(contact);
            }
            contactsObject.put("contacts", jsonArray);
        }
        String requestString = contactsObject.toString();
        return requestString;
    }

    /**
     * Copy of the date in the default time zone, set to 00:00:00.000 of the same day.
     */
    private static Calendar startOfDay(Date date) {
        Calendar result = Calendar.getInstance();
        result.setTime(date);
        result.set(Calendar.HOUR_OF_DAY, 0);
        result.set(Calendar.MINUTE, 0);
        result.set(Calendar.SECOND, 0);
        result.set(Calendar.MILLISECOND, 0);
        return result;
    }

    /**
     * Sends the Base64 picture as JSON to the "update_profile_pic" URL with response type 3. The
     * progress dialog shown first is closed here only if building or starting the request throws.
     * Otherwise the type 3 branch of onResponse or onError closes it.
     */
    private void uploadProfilePic(String pictureString) {
        String url = musicBox.getSetting("update_profile_pic");
        DialogUtils.showProgress(getString(R.string.pwait), musicBox);
        try {
            JSONObject userObject = new JSONObject();
            userObject.put("picdata", pictureString);
            String requestString = userObject.toString();
            JsonPostRequest fetcher = new JsonPostRequest(musicBox, this, musicBox.getRequestParams(), requestString, 3);
            fetcher.setContentType("application/json");
            fetcher.prepare();
            fetcher.execute(url, "");
        } catch (Exception ex) {
            DialogUtils.dismissProgress();
        }
    }

    /**
     * Parses a "yyyy-MM-dd" date and returns null instead of throwing when the text does not
     * match. SimpleDateFormat parses from the start and ignores trailing text. The fixed English
     * locale keeps the parse independent of the device language.
     */
    private static Date parseDate(String date) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
        Date result = null;
        try {
            result = format.parse(date);
        } catch (ParseException e) {
        }
        return result;
    }

    /**
     * Shared parser for the JSON results of types 2, 3 and 4; a null or empty response does
     * nothing. A present "profilepic" key reloads the header image and a "statusdescription" is
     * shown as a toast, whatever the type. A missing "statuscode" for types 3 and 4 throws
     * JSONException to the caller.
     */
    private void parseProfileResponse(String response, int type) throws JSONException {
        if (response != null && response.length() > 0) {
            JSONObject jsonObject = new JSONObject(response);
            if (type == 2) {
                //Profile details
                followersText.setText(jsonObject.optString("followers"));
                followingText.setText(jsonObject.optString("following"));
            }
            if (jsonObject.has("profilepic") && headerImage != null) {
                musicBox.loadProfileImage(headerImage);
            }
            if (jsonObject.has("statusdescription")) {
                musicBox.showToast(jsonObject.getString("statusdescription"));
            }
            if (jsonObject.has("status")) {
                //Profile picture updated
                if (type == 3 && jsonObject.getString("statuscode").equalsIgnoreCase("0")) {
                    musicBox.showToast(R.string.img_success);
                }
            }
            // Clearing the fields uses oldPasswordField and newPasswordField, which are bound only
            // when the edit button is pressed.
            if (type == 4) {
                if (jsonObject.getString("statuscode").equalsIgnoreCase("0")) {
                    //Change success - reset fields
                    oldPasswordField.setText("");
                    newPasswordField.setText("");
                }
            }
        }
    }

    /**
     * Tag 1 marks the shared list as showing friends. On first use, the adapter is attached empty
     * while contacts load as type 6. That result is posted as type 7, and the type 7 branch fills
     * the adapter. Later calls reuse the adapter and only switch the empty-state text.
     */
    private void showFriends() {
        listView.setTag(1);
        if (friendsAdapter == null) {
            //Friends not already loaded
            getView().findViewById(R.id.temp_txt).setVisibility(View.GONE);
            getView().findViewById(R.id.temp_pbar).setVisibility(View.VISIBLE);
            friendsAdapter = new FriendListAdapter(musicBox);
            String[] columns = new String[2];
            columns[0] = "_id";
            columns[1] = "display_name";
            // Type 6 is the one the contacts branch of onResponse handles; only the _id and
            // display_name columns are asked for.
            AsyncLoader contacts = new AsyncLoader(this, musicBox, 6);
            contacts.setColumns(columns);
            contacts.loadContacts("contacts");
        } else {
            if (friendsAdapter.getItems().size() > 0) {
                getView().findViewById(R.id.temp_txt).setVisibility(View.GONE);
            } else {
                getView().findViewById(R.id.temp_txt).setVisibility(View.VISIBLE);
            }
        }
        // Setting the adapter to null first makes the list drop the other list's views before this
        // adapter is attached again.
        listView.setAdapter(null);
        listView.setAdapter(friendsAdapter);
        friendsAdapter.notifyDataSetChanged();
    }

    /**
     * Fetches the user's activity feed. (PNO) is filled with the fixed value "1" and (CTYP) with
     * an empty string. The last FetchTask argument, 1, matches the feed branch of onResponse.
     */
    private void loadMyActivity() {
        String url = musicBox.getSetting("myactivity");
        String msisdn = "1";
        String monetize = "";
        url = url.replace("(PNO)", msisdn).replace("(CTYP)", monetize);
        FetchTask task = new FetchTask(this,
                getActivity(), 4, 1);
        task.execute(url);
    }

    /**
     * Shows a progress dialog, which is closed by the type 5 branch of onResponse or by onError.
     * Then it requests plans with "?lang=" appended, so the "get_subscription_plans" setting must
     * hold a URL without its own query string.
     */
    private void loadSubscriptionPlans() {
        DialogUtils.showProgress(getString(R.string.pwait), musicBox);
        String subscriptionPlansUrl = musicBox.getSetting("get_subscription_plans");
        if (musicBox.getStoredValue("lang").equalsIgnoreCase("en")) {
            languageId = 1;
        } else if (musicBox.getStoredValue("lang").equalsIgnoreCase("fr")) {
            languageId = 46;
        }
        subscriptionPlansUrl += "?lang=" + languageId;
        FetchTask task = new FetchTask(this,
                getActivity(), 4, 5);
        task.execute(subscriptionPlansUrl);
    }

    /**
     * Requests plans first, then reveals the panel and binds chargesView and billingText. The type
     * 5 branch writes to those two views, so it must be handled after this method returns. The
     * connect buttons are handled by the host activity, not this fragment.
     */
    private void showMusicBoxView() {
        loadSubscriptionPlans();
        rootView.findViewById(R.id.listview).setVisibility(View.GONE);
        rootView.findViewById(R.id.music_box_view).setVisibility(View.VISIBLE);
        rootView.findViewById(R.id.change_plan).setOnClickListener(musicBox);
        rootView.findViewById(R.id.unsubs).setOnClickListener(musicBox);
        rootView.findViewById(R.id.subs_btn).setOnClickListener(musicBox);
        chargesView = (TextView) rootView.findViewById(R.id.charges);
        billingText = (TextView) rootView.findViewById(R.id.billing_txt);
        rootView.findViewById(R.id.fb_conun).setOnClickListener(musicBox);
        rootView.findViewById(R.id.twitter_conun).setOnClickListener(musicBox);
        rootView.findViewById(R.id.gplus_conun).setOnClickListener(musicBox);

        // A stored "true" means that account is linked, so its icon shows the disconnect image;
        // this matches setConnectedIcon with connect true.
        if (musicBox.getStoredValue("facebook").equalsIgnoreCase("true"))
            ((ImageView) rootView.findViewById(R.id.fb_conun)).setImageResource(R.drawable.fb_discon);
        if (musicBox.getStoredValue("twitter").equalsIgnoreCase("true"))
            ((ImageView) rootView.findViewById(R.id.twitter_conun)).setImageResource(R.drawable.twitter_discon);
        if (musicBox.getStoredValue("googleplus").equalsIgnoreCase("true"))
            ((ImageView) rootView.findViewById(R.id.gplus_conun)).setImageResource(R.drawable.gplus_discon);


        musicBox.trackEvent("MyProfile Screen", "click", "MyProfile-Music");
    }

    /**
     * Hides the subscription panel and pending-requests row and puts tag 0 on the list. It
     * rebuilds and reloads the feed only if onDestroyView cleared the adapter. Otherwise it shows
     * the empty text only when the adapter has no items.
     */
    private void showFeeds() {
        if (rootView.findViewById(R.id.music_box_view).isShown()) {
            rootView.findViewById(R.id.music_box_view).setVisibility(View.GONE);
        }
        rootView.findViewById(R.id.pending_req).setVisibility(View.GONE);
        rootView.findViewById(R.id.listview).setVisibility(View.VISIBLE);
        listView.setTag(0);
        if (feedsAdapter == null) {
            //Feeds not already loaded
            getView().findViewById(R.id.temp_txt).setVisibility(View.GONE);
            feedsAdapter = new TrackPreviewAdapter(musicBox);
            feedsAdapter.setListener(this);
            loadMyActivity();
        } else {
            if (feedsAdapter.getItems().size() > 0) {
                getView().findViewById(R.id.temp_txt).setVisibility(View.GONE);
            } else {
                getView().findViewById(R.id.temp_txt).setVisibility(View.VISIBLE);
            }
        }
        listView.setAdapter(null);
        listView.setAdapter(feedsAdapter);
        feedsAdapter.notifyDataSetChanged();
        musicBox.trackEvent("MyProfile Screen", "click", "MyProfile-Feeds");

    }

    @Override
    public final void onOpen() {
        musicBox.togglePlayback();
    }

    /**
     * type 1, 2 and 3 select the fb_conun, twitter_conun and gplus_conun icons; other values
     * change nothing. connect true shows the disconnect image, false the connect image.
     */
    public final void setConnectedIcon(int type, boolean connect) {
        switch (type) {
            case 1:
                ((ImageView) rootView.findViewById(R.id.fb_conun)).setImageResource((connect ? R.drawable.fb_discon : R.drawable.fb_icon_con));
                break;
            case 2:
                ((ImageView) rootView.findViewById(R.id.twitter_conun)).setImageResource((connect ? R.drawable.twitter_discon : R.drawable.twitter_con));
                break;
            case 3:
                ((ImageView) rootView.findViewById(R.id.gplus_conun)).setImageResource((connect ? R.drawable.gplus_discon : R.drawable.gplus_con));
                break;
            default:
                break;
        }
    }

    @Override
    public final void onResponse(Object response, int type) {
        try {
            switch (type) {
                case 1:
                    // The spinner is hidden before any parsing, so it goes away even if the
                    // response is empty or fails to parse.
                    getView().findViewById(R.id.temp_pbar).setVisibility(View.GONE);
                    if (response != null) {
                        HeaderMap data = (HeaderMap) response;
                        Vector<HeaderMap> tracks = (Vector<HeaderMap>) data.getObject("tracks");
                        if (tracks != null && tracks.size() > 0) {
                            HeaderMap pager = (HeaderMap) data.get("pager");
                            // Filter text is "currentPage : N" directly followed by "totalPages :
                            // M", with no separator; the paging code in onScrollStateChanged
                            // parses this exact layout by fixed offsets.
                            feedsAdapter.setFilter("currentPage : " + pager.getString("pageno") + "totalPages : " + pager.getString("pages"));
                            feedsAdapter.setItems(tracks);
                            feedsAdapter.enableTimestamp();
                            feedsAdapter.notifyDataSetChanged();
                            // This break leaves the switch, so only a missing or empty track list
                            // reaches the clear-and-show-empty-text lines below.
                            break;
                        }
                    }
                    feedsAdapter.clear();
                    feedsAdapter.notifyDataSetChanged();
                    getView().findViewById(R.id.temp_txt).setVisibility(View.VISIBLE);
                    break;
                case 2:
                    String profileDetails = (String) response;
                    // Types 2, 3 and 4 close the progress dialog before parsing, so a parse
                    // failure caught below cannot leave it open.
                    DialogUtils.dismissProgress();
                    parseProfileResponse(profileDetails, 2);
                    break;
                case 3:
                    String profilePic = (String) response;
                    DialogUtils.dismissProgress();
                    parseProfileResponse(profilePic, 3);
                    break;
                case 4:
                    String password = (String) response;
                    DialogUtils.dismissProgress();
                    parseProfileResponse(password, 4);
                    break;
                case 5:
                    DialogUtils.dismissProgress();
                    // Cleared before the response is checked, so a failed or empty plans response
                    // still clears the stale mark.
                    plansStale = false;
                    if (response != null) {
                        HeaderMap responseObject = (HeaderMap) response;
                        HeaderMap subscriptionsObject = (HeaderMap) responseObject.get("subscriptions");
                        boolean flag = true;
                        if (subscriptionsObject == null || subscriptionsObject.size() <= 0) {
                            flag = false;
                        }
                        Vector<HeaderMap> services = null;
                        if (flag) {
                            services = (Vector<HeaderMap>) subscriptionsObject.get("service");
                        }
                        flag = false;
                        if (services != null) {
                            flag = true;
                        }
                        boolean reciverFlag = false;
                        if (services.size() > 0) {
                            reciverFlag = true;
                        }
                        // The non-short-circuit & combines both checks; the rest runs only when
                        // the "service" list is present and has at least one entry. Only the first
                        // service is used.
                        if (!(flag & reciverFlag)) {
                            break;
                        }
                        HeaderMap service = services.get(0);
                        String subscribeStatus = service.getString("status");
                        // Status "Y" or "g", ignoring case, is treated as subscribed, "s" as
                        // unsubscribed but still active, and anything else as not subscribed.
                        if (subscribeStatus.equalsIgnoreCase("Y")
                                || subscribeStatus.equalsIgnoreCase("g")) {
                            //Subscribed
                            String chargesText = service.getString("subscriptionprice");
                            String fee = service.getString("freetrail");
                            // With a free trial the default price text is blanked, so the charges
                            // line stays hidden unless an active plan below supplies text.
                            if (fee.equalsIgnoreCase("Y"))
                                chargesText = "";
                            Vector<HeaderMap> plans = (Vector<HeaderMap>) service.getObject("plans");
                            if (plans != null && plans.size() > 0) {
                                // The first plan whose status is "y" decides the charges text; the
                                // break stops at that plan.
                                for (int index = 0; index < plans.size(); index++) {
                                    HeaderMap plan = plans.get(index);
                                    if (plan.getString("status").equalsIgnoreCase("y")) {
                                        String planPrice = plan.getString("price");
                                        String planDays = plan.getString("days");
                                        try {
                                            // Trims trailing zero decimals only when the price
                                            // contains ".00". Digits after the point are kept and
                                            // letters are moved to the end; other characters are
                                            // dropped. "5.00USD" gives "5USD", "5.000" gives "5",
                                            // and "5.005" stays "5.005". "2.50" does not match and
                                            // is left as it is.
                                            if (planPrice.contains((".00"))) {
                                                String integerPart = planPrice.substring(0, planPrice.indexOf("."));
                                                String fractionPart = planPrice.substring(planPrice.indexOf(".") + 1, planPrice.length());
                                                String pricePart1 = "";
                                                String pricePart2 = "";
                                                for (int i = 0; i < fractionPart.length(); i++) {
                                                    char ch = fractionPart.charAt(i);
                                                    if (Character.isDigit(ch)) {
                                                        pricePart1 += ch;
                                                    }
                                                    if (Character.isLetter(ch)) {
                                                        pricePart2 += ch;
                                                    }
                                                }
                                                if (pricePart1.length() == 2 && pricePart1.equalsIgnoreCase("00")) {
                                                    planPrice = integerPart + pricePart2;
                                                } else if (pricePart1.length() == 3 && pricePart1.equalsIgnoreCase("000")) {
                                                    planPrice = integerPart + pricePart2;
                                                } else {
                                                    planPrice = integerPart + "." + pricePart1 + pricePart2;
                                                }
                                            }
                                        } catch (Exception ignored) {
                                        }
                                        // The ppd string is a template whose (PRICE) and (DAYS)
                                        // markers are replaced with the plan's values.
                                        String planPriceText = getString(R.string.ppd).replace("(PRICE)", planPrice).replace("(DAYS)", planDays);
                                        chargesText = planPriceText;
                                        break;
                                    }
                                }
                            }
                            if (chargesText.length() == 0) {
                                chargesView.setVisibility(View.GONE);
                            } else {
                                chargesView.setText(chargesText);
                            }
                            String renewalDate = service.getString("reneweddate");
                            // Keeps only the date before the "T" of the timestamp. A value with no
                            // "T" makes substring throw, and the outer catch then stops the rest
                            // of this branch.
                            renewalDate = renewalDate.substring(0, renewalDate.indexOf("T"));
                            long remainingDays = 0;
                            Calendar calendar = Calendar.getInstance();
                            calendar.setTimeInMillis(System.currentTimeMillis());
                            String presentDateStr;
                            Date presentDate = new Date();
                            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
                            // Today is formatted and parsed again so both sides have the same
                            // day-only precision before daysBetween counts them.
                            presentDateStr = simpleDateFormat.format(presentDate);
                            Date presentDateObj = parseDate(presentDateStr), renewalDateObj = parseDate(renewalDate);
                            // A renewal three days ahead gives 3; a renewal today or in the past
                            // gives 0. The count is shown between the yh and dlitcbc strings.
                            remainingDays = daysBetween(presentDateObj, renewalDateObj);
                            billingText
                                    .setText(getString(R.string.yh)
                                            + " "
                                            + remainingDays
                                            + " "
                                            + getString(R.string.dlitcbc));

                            // Subscribed users get change-plan and unsubscribe; the subscribe
                            // button is hidden.
                            rootView.findViewById(R.id.change_plan).setVisibility(
                                    View.VISIBLE);
                            rootView.findViewById(R.id.unsubs).setVisibility(
                                    View.VISIBLE);
                            rootView.findViewById(R.id.subs_btn).setVisibility(
                                    View.GONE);
                        } else if (subscribeStatus.equalsIgnoreCase("s")) {
                            //Unsubscribed
                            rootView.findViewById(R.id.change_plan).setVisibility(
                                    View.GONE);
                            rootView.findViewById(R.id.charges).setVisibility(
                                    View.GONE);
                            rootView.findViewById(R.id.plan_txt).setVisibility(
                                    View.GONE);
                            rootView.findViewById(R.id.unsubs).setVisibility(
                                    View.VISIBLE);
                            rootView.findViewById(R.id.subs_btn).setVisibility(
                                    View.GONE);
                        } else {
                            //Not subscribed
                            rootView.findViewById(R.id.change_plan).setVisibility(
                                    View.GONE);
                            rootView.findViewById(R.id.charges).setVisibility(
                                    View.GONE);
                            rootView.findViewById(R.id.plan_txt).setVisibility(
                                    View.GONE);
                            rootView.findViewById(R.id.unsubs).setVisibility(
                                    View.GONE);
                            rootView.findViewById(R.id.subs_btn).setVisibility(
                                    View.VISIBLE);
                            billingText.setText(R.string.subscribe);
                        }
                    }
                    break;
                case 6:
                    if (response != null) {
                        // Second step of the friends chain: the loaded contacts are posted to
                        // "get_friends" as type 7, whose branch below fills the friends adapter.
                        String requestString = buildContactsJson(response);
                        String friendsUrl = musicBox
                                .getSetting("get_friends");
                        try {
                            JsonPostRequest fetcher = new JsonPostRequest(musicBox,
                                    this, musicBox.getRequestParams(),
                                    requestString,
                                    7);
                            fetcher.setContentType("application/json");
                            fetcher.prepare();
                            fetcher.execute(friendsUrl, "");
                        } catch (Exception ex) {
                            musicBox.showToast(ex.getLocalizedMessage().toString());
                            DialogUtils.dismissProgress();
                        }
                    }
                    break;
                case 7:
                    // Final step of the friends chain, started by the contacts branch above.
                    getView().findViewById(R.id.temp_pbar).setVisibility(View.GONE);
                    Vector<HeaderMap> allFriends = new Vector<HeaderMap>();
                    if (response != null) {
                        String friendsResponse = response.toString();
                        JSONObject jsonObject = new JSONObject(friendsResponse);
                        JSONArray jsonArray = jsonObject.getJSONArray("contacts");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            // Each contact must have every field read with getString. One missing
                            // field throws and drops the whole list, leaving the adapter
                            // unchanged. Only frnd_userid is optional and becomes an empty string.
                            jsonObject = jsonArray.getJSONObject(i);
                            HeaderMap contact = new HeaderMap();
                            contact.setString("id", jsonObject.getString("id"));
                            contact.setString("name", jsonObject.getString("name"));
                            contact.setString("mobile",
                                    jsonObject.getString("mobile"));
                            contact.setString("profilepic",
                                    jsonObject.getString("profilepic"));
                            contact.setString("contactid",
                                    jsonObject.getString("contactid"));
                            contact.setString("contacttype",
                                    jsonObject.getString("contacttype"));
                            contact.setString("isexistinguser",
                                    jsonObject.getString("isexistinguser"));
                            contact.setString("following",
                                    jsonObject.getString("following"));
                            contact.setString("frnd_userid", jsonObject.optString("frnd_userid"));
                            allFriends.add(contact);
                        }
                        if (allFriends.size() > 0) {
                            friendsAdapter.setItems(allFriends);
                            friendsAdapter.notifyDataSetChanged();
                        } else {
                            friendsAdapter.clearItems();
                            friendsAdapter.notifyDataSetChanged();
                            getView().findViewById(R.id.temp_txt).setVisibility(View.VISIBLE);
                        }
                    }
                    break;
                default:
                    break;
            }
        } catch (Exception ignored) {
        }
    }

    @Override
    public final void onError(String message, int type) {
        musicBox.showToast(message);
        getView().findViewById(R.id.temp_pbar).setVisibility(View.GONE);
        switch (type) {
            case 4:
                DialogUtils.dismissProgress();
                break;
            case 5:
                DialogUtils.dismissProgress();
                break;
            case 2:
                DialogUtils.dismissProgress();
                break;
            case 3:
                DialogUtils.dismissProgress();
                break;
            default:
                break;
        }
        getView().findViewById(R.id.temp_pbar).setVisibility(View.GONE);
    }

    @Override
    public final void onClose() {
    }

    /**
     * Request code 1842 is the gallery branch of onActivityResult.
     */
    public final void pickImageFromGallery() {
        Intent galleryIntent = new Intent();
        galleryIntent.setType("image/*");
        galleryIntent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(galleryIntent, 1842);
    }

    @Override
    public final int getPageType() {
        return pageType;
    }

    /**
     * The photo is written to a timestamped JPEG under the public Pictures directory in an "image"
     * folder, which is created if needed. imageUri is kept in a field because onActivityResult
     * reads the path from it, not from the returned intent. Request code 1954 is the camera
     * branch.
     */
    public final void captureImage() {
        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        File path = new File(
                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "image");
        if (!path.exists()) {
            if (!path.mkdirs()) {
                path = null;
            }
        }
        // Without a folder for the photo the camera is not started, and the picture stays.
        if (path == null) {
            musicBox.showToast(R.string.img_cancel);
            return;
        }
        // Create a media file name
        File file = new File(path.getPath() + File.separator + "IMG_" + System.currentTimeMillis() + ".jpg");
        imageUri = Uri.fromFile(file);
        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
        startActivityForResult(cameraIntent, 1954);
    }

    @Override
    public final boolean isSticky() {
        boolean result = false;
        if (topLayout.getVisibility() != View.VISIBLE) {
            if (editLayout.getVisibility() == View.VISIBLE) {
                //Update layout
                topLayout.setVisibility(View.VISIBLE);
                editLayout.setVisibility(View.GONE);
                //Change image back to original
                if (musicBox.getStoredValue("img_path") != null && musicBox.getStoredValue("img_path").length() > 0) {
                    headerImage.setImageBitmap(photoBitmap);
                } else {
                    musicBox.saveSetting("img_path", "");
                }
                result = true;
            } else {
                result = true;
            }
        }
        return result;
    }

    /**
     * Shows only the subscribe button and resets the billing text to the subscribe prompt. It uses
     * billingText, so the subscription panel must have been opened first.
     */
    public final void showSubscribeButton() {
        billingText.setText(R.string.subscribe);
        rootView.findViewById(R.id.change_plan).setVisibility(View.GONE);
        rootView.findViewById(R.id.unsubs).setVisibility(View.GONE);
        rootView.findViewById(R.id.subs_btn).setVisibility(View.VISIBLE);
    }

    /**
     * The stale mark is acted on in onHiddenChanged, which reloads plans only while the
     * subscription panel is shown.
     */
    public final void markPlansStale() {
        plansStale = true;
    }

    /**
     * initialTab 1 reopens the feed and 3 the subscription panel; any other value does nothing.
     */
    public final void refreshCurrentTab() {
        switch (initialTab) {
            case 1:
                showFeeds();
                break;
            case 3:
                showMusicBoxView();
                break;
            default:
                break;
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        imageLoader = new ImageLoader(musicBox);
        String profileDetailsUrl = musicBox
                .getSetting("get_profile_details");
        HttpFetcher profileDetails = new HttpFetcher(musicBox, this);
        profileDetails.disableLogging();
        profileDetails.fetch(getString(R.string.pwait), 2, profileDetailsUrl);
        //Load feeds first
        feedsAdapter = new TrackPreviewAdapter(musicBox);
        feedsAdapter.setListener(this);
        listView = (ListView) getView().findViewById(R.id.temp_list);
        listView.setAdapter(feedsAdapter);
        listView.setTag(0);
        loadMyActivity();
        musicBox.trackScreen("MyProfile Screen");
        musicBox.trackEvent("MyProfile Screen", "click", "MyProfile-Tracks");
        musicBox.captureUserDetails(null, "page", "", "Myprofile Screen");
        if (initialTab == 3) showMusicBoxView();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        String path = null;
        if (requestCode == 1842 && data != null) {
            Uri selectedImage = data.getData();
            if (selectedImage != null) {
                path = selectedImage.getPath();
                Cursor cursor = null;
                // The MediaStore DATA column gives a file path for content URIs. Without a cursor,
                // the Uri's own path is used instead.
                String[] projection = {MediaStore.MediaColumns.DATA};
                if (selectedImage != null) {
                    cursor = getActivity().getContentResolver().query(selectedImage, projection, null, null, null);
                    if (cursor != null) {
                        try {
                            int columnIndex = cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA);
                            cursor.moveToFirst();
                            path = cursor.getString(columnIndex);
                        } finally {
                            cursor.close();
                        }
                    } else {
                        path = selectedImage.getPath();
                    }
                }
                musicBox.saveSetting("img_path", path);
                photoBitmap = musicBox.loadProfileImage(profilePic);
                if (photoBitmap == null) {
                    musicBox.showToast(getString(R.string.img_failed));
                } else {
                    /*
                     * Compress image from gallery and then encode into string
                     */
                    String encodedBitmap = encodeBitmap(photoBitmap);
                    uploadProfilePic(encodedBitmap);
                }
            }
        } else if (requestCode == 1954) {
            // -1 and 0 are the values of Activity.RESULT_OK and RESULT_CANCELED. If imageUri is
            // null, the NullPointerException is swallowed and nothing is uploaded.
            if (resultCode == -1) {
                try {
                    path = imageUri.getPath();
                    musicBox.saveSetting("img_path", path);
                    photoBitmap = musicBox.loadProfileImage(profilePic);
                    if (photoBitmap == null) {
                        musicBox.showToast(getString(R.string.img_failed));
                    } else {
                        /*
                         * Compress image from camera and then encode into
                         * string
                         */
                        String encodedBitmap = encodeBitmap(photoBitmap);
                        uploadProfilePic(encodedBitmap);
                    }
                } catch (NullPointerException ignored) {
                }
            } else if (resultCode == 0) {
                musicBox.showToast(getString(R.string.img_cancel));
            } else {
                musicBox.showToast(getString(R.string.img_failed));
            }
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        musicBox = (MusicBox) activity;
    }

    @Override
    public void onClick(View view) {
        if (musicBox.getGoOffline() == -1) {
            musicBox.showToast(R.string.yhsyamaopmio);
        } else {
            switch (view.getId()) {
                case R.id.feeds_btn:
                    showFeeds();
                    break;
                case R.id.submit_btn:
                    // Both fields are trimmed and must be non-empty. The passwords are Uri-encoded
                    // before they go into the URL, so characters such as '&' or '/' do not break
                    // the query; msisdn is inserted without encoding.
                    String oldPassword = oldPasswordField.getText().toString().trim();
                    String newPassword = newPasswordField.getText().toString().trim();
                    if (oldPassword.length() == 0) {
                        musicBox.showToast(R.string.peyop);
                    } else if (newPassword.length() == 0) {
                        musicBox.showToast(R.string.peynp);
                    } else {
                        String url = musicBox.getSetting("update_password");
                        url = url.replace("(MSISDN)", musicBox.getStoredValue("msisdn"))
                                .replace("(OLDPWD)", Uri.encode(oldPassword))
                                .replace("(NEWPWD)", Uri.encode(newPassword));
                        HttpFetcher fetcher = new HttpFetcher(musicBox, this);
                        // Response type 4 lets parseProfileResponse clear both fields when
                        // statuscode is "0".
                        fetcher.fetch(getString(R.string.pwait), 4, url);
                        musicBox.trackEvent("MyProfile Screen", "click", "MyProfile-Submit");
                    }
                    break;
                case R.id.edit_btn_myp:
                    //Show editables
                    topLayout.setVisibility(View.GONE);
                    editLayout.setVisibility(View.VISIBLE);
                    musicBox.loadProfileImage(profilePic);
                    String username = musicBox.getStoredValue("email");
                    // The edit fields are looked up here and nowhere else, so the submit handler
                    // and the type 4 response need the edit panel to have been opened at least
                    // once.
                    usernameField = (EditText) editLayout.findViewById(R.id.username);
                    usernameField.setText(username);
                    oldPasswordField = (EditText) editLayout.findViewById(R.id.oldpassword);
                    newPasswordField = (EditText) editLayout.findViewById(R.id.newpassword);
                    musicBox.trackEvent("MyProfile Screen", "click", "MyProfile-Edit");
                    break;
                case R.id.friends_btn:
                    // The friends button and the two counters (lytflwn, lytflws) run the same
                    // steps and differ only in their tracking label.
                    if (rootView.findViewById(R.id.music_box_view).isShown()) {
                        rootView.findViewById(R.id.music_box_view).setVisibility(View.GONE);
                    }
                    rootView.findViewById(R.id.pending_req).setVisibility(View.VISIBLE);
                    rootView.findViewById(R.id.pending_req).setOnClickListener(musicBox);
                    rootView.findViewById(R.id.listview).setVisibility(View.VISIBLE);
                    showFriends();
                    musicBox.trackEvent("MyProfile Screen", "click", "Friends-Feeds");
                    break;
                case R.id.lytflwn:
                    if (rootView.findViewById(R.id.music_box_view).isShown()) {
                        rootView.findViewById(R.id.music_box_view).setVisibility(View.GONE);
                    }
                    rootView.findViewById(R.id.pending_req).setVisibility(View.VISIBLE);
                    rootView.findViewById(R.id.pending_req).setOnClickListener(musicBox);
                    rootView.findViewById(R.id.listview).setVisibility(View.VISIBLE);
                    showFriends();
                    musicBox.trackEvent("MyProfile Screen", "click", "MyProfile-followers");
                    break;
                case R.id.lytflws:
                    if (rootView.findViewById(R.id.music_box_view).isShown()) {
                        rootView.findViewById(R.id.music_box_view).setVisibility(View.GONE);
                    }
                    rootView.findViewById(R.id.pending_req).setVisibility(View.VISIBLE);
                    rootView.findViewById(R.id.pending_req).setOnClickListener(musicBox);
                    rootView.findViewById(R.id.listview).setVisibility(View.VISIBLE);
                    showFriends();
                    musicBox.trackEvent("MyProfile Screen", "click", "MyProfile-following");
                    break;
                case R.id.music_btn:
                    showMusicBoxView();
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.template_myprofile, container, false);
        //Load values of header
        followersText = (TextView) rootView.findViewById(R.id.fols_btn);
        followingText = (TextView) rootView.findViewById(R.id.folng_btn);
        topLayout = rootView.findViewById(R.id.relativetop);
        editLayout = rootView.findViewById(R.id.edilayout);
        rootView.findViewById(R.id.lytflwn).setOnClickListener(this);
        rootView.findViewById(R.id.lytflws).setOnClickListener(this);
        headerImage = (ImageView) rootView.findViewById(R.id.lyticon);
        editButton = (TextView) rootView.findViewById(R.id.edit_btn_myp);
        editButton.setOnClickListener(this);
        profilePic = (ImageView) rootView.findViewById(R.id.profpic);
        ((TextView) rootView.findViewById(R.id.edit_btn)).setOnClickListener(musicBox);
        ((TextView) rootView.findViewById(R.id.submit_btn)).setOnClickListener(this);
        musicButton = (ImageView) rootView.findViewById(R.id.music_btn);
        musicButton.setOnClickListener(this);
        feedsButton = (ImageView) rootView.findViewById(R.id.feeds_btn);
        feedsButton.setOnClickListener(this);
        friendsButton = (ImageView) rootView.findViewById(R.id.friends_btn);
        friendsButton.setOnClickListener(this);
        return rootView;
    }

    @Override
    public void onDestroyView() {
        // Releases and clears both adapters and the image cache so a new view starts fresh. Errors
        // are swallowed so super.onDestroyView always runs.
        try {
            if (feedsAdapter != null) {
                feedsAdapter.release();
            }
            feedsAdapter = null;
            if (friendsAdapter != null) {
                friendsAdapter.release();
            }
            friendsAdapter = null;
            if (headerImage != null) {
                //Cleanup drawable
                headerImage.setImageBitmap(null);
                headerImage.setImageDrawable(null);
                headerImage = null;
            }
            if (photoBitmap != null) {
                photoBitmap = null;
            }
            if (imageLoader != null) {
                imageLoader.clearCache();
            }
            imageLoader = null;
        } catch (Exception ignored) {
        }
        super.onDestroyView();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden && pagingTask != null && pagingTask.getStatus() == AsyncTask.Status.RUNNING) {
            pagingTask.cancel(true);
            pagingTask = null;
        }
        if (getView() != null) {
            if (plansStale && rootView.findViewById(R.id.music_box_view).isShown()) {
                loadSubscriptionPlans();
            }
            getView().findViewById(R.id.temp_pbar).setVisibility(View.VISIBLE);
            getView().findViewById(R.id.temp_txt).setVisibility(View.GONE);
            loadMyActivity();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        this.totalItemCount = totalItemCount;
        lastVisibleIndex = firstVisibleItem + visibleItemCount;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        switch (scrollState) {
            case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                Integer reference = (Integer) listView.getTag();
                // Loads the next page only when the list is idle, no load-more row is shown, the
                // list tag is 2, and the last item is visible.
                if (!loadMoreView.isShown() && reference == 2) {
                    if (lastVisibleIndex == totalItemCount) {
                        Object pms = getView().findViewById(R.id.temp_pbar).getTag();
                        if (pms != null) {
                            String string = pms.toString();
                            // Tag format: "currentPage : <n>totalPages : <m>"
                            String currentpage = string.substring(14, string.indexOf("totalPages"));
                            String totalpage = string.substring(string
                                    .indexOf("totalPages") + 13, string.length());
                            int currentPage = Integer.parseInt(currentpage);
                            int totalPage = Integer.parseInt(totalpage);
                            int nextPage = currentPage + 1;
                            if (nextPage < totalPage) {
                                loadMoreView.setVisibility(View.VISIBLE);
                                String url = musicBox.getSetting("event");
                                url += eventSuffix + "&msisdn="
                                        + musicBox.getStoredValue("msisdn")
                                        + "&psize=10&pn=" + nextPage;
                                pagingTask = new FetchTask(this, musicBox,
                                        1, 4);
                                pagingTask.execute(url);
                            } else if (nextPage == totalPage) {
                                loadMoreView.setVisibility(View.GONE);
                            }
                        }
                    }
                }
                break;
            default:
                break;
        }
    }
}
