/*
 * Renders one of many popup layouts, chosen by the "layout" argument, and wires that layout's
 * buttons to the hosting activity, which handles the clicks. onAttach stores the host as either
 * the login activity or the main activity. onCreateView reads the layout id, an optional item and
 * other arguments, inflates the layout, and sets listeners and view tags that carry data to the
 * host's click handler. For the playlist picker, onActivityCreated attaches a PlaylistAdapter and
 * starts a fetch whose result comes back through onResponse or onError. pickContact opens the
 * contact picker, and onActivityResult writes the chosen number into the mobile field; onDestroy
 * releases the adapter.
 */
package com.zalmevex.musicbox.fragments;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.support.v4.app.DialogFragment;
import android.text.InputFilter;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.zalmevex.musicbox.Login_New;
import com.zalmevex.musicbox.MusicBox;
import com.zalmevex.musicbox.R;
import com.zalmevex.musicbox.adapter.PlaylistAdapter;
import com.zalmevex.musicbox.listener.ResponseListener;
import com.zalmevex.musicbox.controls.AirtelToggleButton;
import com.zalmevex.musicbox.model.HeaderMap;
import com.zalmevex.musicbox.network.FetchTask;

import java.util.Vector;

public class CommonDialog extends DialogFragment implements ResponseListener {
	/**
	 * Set from the "layout" argument in onCreateView, then checked again in onActivityCreated to
	 * decide whether the playlist list needs setting up.
	 */
	int layoutId;
	/**
	 * Comes from the "item" argument. The share and download layouts store it as a button tag so
	 * the host's click handler can read it, and the download layout also writes ringtone prices
	 * into it.
	 */
	private HeaderMap item = null;
	/**
	 * onAttach sets only one of musicBox and loginActivity, depending on the host's type. Layouts
	 * that support both hosts choose between them by testing loginActivity for null.
	 */
	private MusicBox musicBox = null;
	private Login_New loginActivity = null;
	private RadioButton englishButton, frenchButton;
	/**
	 * Set only for the contacts layout. onActivityResult checks it for null, so results that
	 * arrive while another layout is shown are ignored.
	 */
	EditText mobileInput;
	TextView title, sendButton, submitButton;
	AirtelToggleButton toggleButton;
	private ListView listView = null;
	/**
	 * Created the first time onActivityCreated runs for the playlist layout, filled by onResponse
	 * and released in onDestroy.
	 */
	PlaylistAdapter playlistAdapter = null;
	AdapterView.OnItemClickListener itemClickListener = new CommonDialogItemClickListener(
			this);
	

	/**
	 * Arguments containing at least "layout" must be set before the dialog is shown, because
	 * onCreateView reads them without a null check.
	 */
	public static CommonDialog newInstance() {
		return new CommonDialog();
	}
	
	/**
	 * Shows the progress bar and requests one page of the user's playlists. The URL template comes
	 * from the "playlist_user" setting, and its "(PNO)" placeholder is replaced by the page
	 * number, so "1" asks for the first page.
	 */
	private void loadPlaylists(String pageNumber) {
		getView().findViewById(R.id.temp_pbar).setVisibility(View.VISIBLE);
		String url = musicBox.getSetting("playlist_user");
		url = url.replace("(PNO)", pageNumber);
		// The last argument, 1, is the request id that onResponse switches on.
		FetchTask task = new FetchTask(this, getActivity(), 4, 1);
		task.execute(url);
	}

	// Opens the contact picker; the chosen number is filled in by onActivityResult
	static void pickContact(CommonDialog dialog) {
		// 600 is the request code. onActivityResult does not compare it; it acts whenever
		// mobileInput is set and data is returned.
		dialog.startActivityForResult(new Intent(Intent.ACTION_PICK,
				ContactsContract.Contacts.CONTENT_URI), 600);
	}
	
	/**
	 * Handles the playlist fetch. It hides the empty-state text and the progress bar, then fills
	 * the adapter from the response map's "playlists" vector. A null result, or a missing or empty
	 * vector, clears the adapter and shows the empty-state text instead.
	 */
	@Override
	public final void onResponse(Object result, int requestId) {
		switch (requestId) {
		case 1:
			try {
				getView().findViewById(R.id.temp_txt).setVisibility(View.GONE);
				getView().findViewById(R.id.temp_pbar)
						.setVisibility(View.GONE);
				if (result != null) {
					HeaderMap data = (HeaderMap) result;
					Vector<HeaderMap> items = (Vector<HeaderMap>) data
							.getObject("playlists");
					if (items != null && items.size() > 0) {
						playlistAdapter.setItems(items);
						playlistAdapter.notifyDataSetChanged();
					} else {
						playlistAdapter.clearItems();
						playlistAdapter.notifyDataSetChanged();
						getView().findViewById(R.id.temp_txt).setVisibility(
								View.VISIBLE);
					}
				} else {
					playlistAdapter.clearItems();
					playlistAdapter.notifyDataSetChanged();
					getView().findViewById(R.id.temp_txt).setVisibility(
							View.VISIBLE);
				}
			} catch (Exception ee) {
			}
			break;
		}
	}

	/**
	 * Runs when a fetch fails. It hides the progress bar and shows the error text as a toast
	 * through the main activity, so musicBox must be set.
	 */
	@Override
	public final void onError(String error, int callee) {
		getView().findViewById(R.id.temp_pbar).setVisibility(View.GONE);
		musicBox.showToast(error);
	}

	/**
	 * Applies the window animation for every layout. The rest runs only for the playlist picker,
	 * whose views exist here because onCreateView has already inflated them.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		Window window = getDialog().getWindow();
		window.getAttributes().windowAnimations = R.style.DialogAnimation;
		if (layoutId == R.layout.template_pop_myply) {
			listView = (ListView) getView().findViewById(R.id.temp_list);
			listView.setOnItemClickListener(itemClickListener);
			listView.setTag(Integer.valueOf(2));
			// The adapter field outlives the view, so the adapter is built only once. Building it
			// also requests page 1.
			if (playlistAdapter == null) {
				playlistAdapter = new PlaylistAdapter(musicBox);
				loadPlaylists("1");
			}
			// Clears the list's adapter before attaching the same instance again, so the list
			// binds it anew.
			listView.setAdapter(null);
			listView.setAdapter(playlistAdapter);
			playlistAdapter.notifyDataSetChanged();
			// Requests page 1 every time this runs, so a list that already holds items is
			// refreshed. On the first run this is a second request, after the one made above.
			loadPlaylists("1");// get updated playlist data
		}
	}

	/**
	 * Fills the mobile field from the contact picked through pickContact. For each row of the
	 * returned contact whose HAS_PHONE_NUMBER is "1", it queries the phone table by contact id.
	 * Each number read overwrites the last, so a contact with several numbers gives only the final
	 * one. If no number is found, the field is set to an empty string.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (mobileInput != null) {
			if ((data) != null) {
				// You will get phone number in "number" variable.
				Uri contactData = data.getData();
				String number = "";
				Cursor c = getActivity().getContentResolver().query(
						contactData, null, null, null, null);
				if (c != null) {
					while (c.moveToNext()) {
						String hasNumber = c
								.getString(c
										.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER));
						String id = c.getString(c
								.getColumnIndex(ContactsContract.Contacts._ID));
						// Parsing "true" or "false" here comes down to the case-insensitive
						// comparison of hasNumber with "1".
						if (Boolean
								.parseBoolean((hasNumber
										.equalsIgnoreCase("1")) ? "true"
										: "false")) {
							Cursor phones = getActivity()
									.getContentResolver()
									.query(Phone.CONTENT_URI,
											null,
											Phone.CONTACT_ID
													+ " = ?",
											new String[] { id }, null);
							while (phones.moveToNext()) {
								number = phones
										.getString(phones
												.getColumnIndex(Phone.NUMBER));
							}
							// Each phone cursor is closed before the next contact row is read; the
							// contact cursor is closed after the loop.
							phones.close();
						}
					}
					c.close();
				}
				mobileInput.setText(number);
			}
		}
	}

	/**
	 * Stores the host by its type. A host that is neither Login_New nor MusicBox leaves both
	 * fields null.
	 */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		if (activity instanceof Login_New)
			loginActivity = (Login_New) activity;
		else if (activity instanceof MusicBox)
			musicBox = (MusicBox) activity;
	}

	/**
	 * Inflates the layout named by the "layout" argument and gives the window no title and a
	 * transparent background, so the layout draws its own frame. Each case below sets the host
	 * activity as click listener and uses view tags to pass data such as the item or a numeric tag
	 * along to it.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Bundle bundle = getArguments();
		layoutId = bundle.getInt("layout");
		item = (HeaderMap) bundle.getSerializable("item");
		View rootView = inflater.inflate(layoutId, container, false);
		getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		getDialog().getWindow().setBackgroundDrawable(
				new ColorDrawable(Color.TRANSPARENT));
		// Every layout handled here must contain a closebtn view, or this line throws. Some cases
		// below rewire it to loginActivity.
		rootView.findViewById(R.id.closebtn).setOnClickListener(musicBox);
		switch (layoutId) {
		// Add-playlist form. The name field is prefilled with "pname", and the save button carries
		// the int "tag" for the handler.
		case R.layout.template_pop_addply:
			((EditText) rootView.findViewById(R.id.editoneb))
					.setText(bundle.getString("pname"));

			rootView.findViewById(R.id.save).setOnClickListener(musicBox);
			rootView.findViewById(R.id.save).setTag(bundle.getInt("tag"));
			rootView.findViewById(R.id.cancel).setOnClickListener(musicBox);
			break;
		// Share sheet. Every channel button carries the item, and the heading is chosen by the
		// item's "typename": "playlist", "album", or the song text for any other value. This case
		// needs a non-null "item" argument.
		case R.layout.template_pop_shr:
			rootView.findViewById(R.id.whatsapp).setOnClickListener(musicBox);
			rootView.findViewById(R.id.mob).setOnClickListener(musicBox);
			rootView.findViewById(R.id.email).setOnClickListener(musicBox);
			rootView.findViewById(R.id.fb).setOnClickListener(musicBox);
			rootView.findViewById(R.id.twitter_shr).setOnClickListener(musicBox);

			rootView.findViewById(R.id.whatsapp).setTag(item);
			rootView.findViewById(R.id.mob).setTag(item);
			rootView.findViewById(R.id.email).setTag(item);
			rootView.findViewById(R.id.fb).setTag(item);
			rootView.findViewById(R.id.twitter_shr).setTag(item);

			TextView share_h = ((TextView) rootView.findViewById(R.id.share_h));
			this.title = ((TextView) rootView.findViewById(R.id.title));
			if (item.getString("typename").equalsIgnoreCase("playlist"))
				share_h.setText(musicBox.getString(R.string.shply));
			else if (item.getString("typename").equalsIgnoreCase("album"))
				share_h.setText(musicBox.getString(R.string.sh_alb));
			else
				share_h.setText(musicBox.getString(R.string.shsng));

			this.title.setText(bundle.getString("title"));
			break;
		// Language picker. English is checked when the stored "lang" equals "en", ignoring case;
		// any other value checks French.
		case R.layout.template_pop_lang:
			englishButton = (RadioButton) rootView.findViewById(R.id.en);
			frenchButton = (RadioButton) rootView.findViewById(R.id.fr);
			if (musicBox.getStoredValue("lang").equalsIgnoreCase("en"))
				englishButton.setChecked(true);
			else
				frenchButton.setChecked(true);

			rootView.findViewById(R.id.cancel_change).setOnClickListener(
					musicBox);
			rootView.findViewById(R.id.ok_change).setOnClickListener(musicBox);
			break;
		// Two-button prompt. With the login host, the buttons simply go to loginActivity. With the
		// main host, both buttons are labelled Reject and Accept and carry the "number" and
		// "userid" arguments joined by "##", so number 5551234 and userid 42 give "5551234##42".
		// When the tag is 2798, the header comes from "headerTitle" (default confirmpurchase), the
		// cancel button loses its tag, and the ok button carries the int tag instead.
		case R.layout.template_pop_ob:
			if (loginActivity != null) {
				rootView.findViewById(R.id.cancel_btn).setOnClickListener(
						loginActivity);
				rootView.findViewById(R.id.ok_btn).setOnClickListener(
						loginActivity);
				rootView.findViewById(R.id.closebtn).setOnClickListener(
						loginActivity);
			} else {
				rootView.findViewById(R.id.cancel_btn).setOnClickListener(
						musicBox);
				rootView.findViewById(R.id.ok_btn).setOnClickListener(musicBox);
				rootView.findViewById(R.id.closebtn)
						.setOnClickListener(musicBox);
				rootView.findViewById(R.id.ok_btn).setTag(
						bundle.getString("number") + "##"
								+ bundle.getString("userid"));
				((TextView) rootView.findViewById(R.id.cancel_btn))
						.setText("Reject");
				rootView.findViewById(R.id.cancel_btn).setTag(
						bundle.getString("number") + "##"
								+ bundle.getString("userid"));
				((TextView) rootView.findViewById(R.id.ok_btn)).setText(musicBox.getString(R.string.accept));

				if (bundle.getInt("tag") == 2798) {
					((TextView) rootView.findViewById(R.id.tv_headerTitle))
							.setText(bundle.getInt("headerTitle", R.string.confirmpurchase));
					rootView.findViewById(R.id.cancel_btn).setTag(
							null);
					((TextView) rootView.findViewById(R.id.cancel_btn)).setText(musicBox.getString(R.string.cancel_btn));
					((TextView) rootView.findViewById(R.id.ok_btn)).setText(musicBox.getString(R.string.ok));
					((TextView) rootView.findViewById(R.id.ok_btn)).setTag(bundle.getInt("tag"));
				}
			}
			this.title = ((TextView) rootView.findViewById(R.id.txt));
			this.title.setText(bundle.getString("title"));
			break;
		// Message popup. Its close button goes to whichever host is present.
		case R.layout.template_pop_zb:
			this.title = ((TextView) rootView.findViewById(R.id.txt));
			this.title.setText(bundle.getString("title"));
			if (loginActivity != null)
				rootView.findViewById(R.id.closebtn).setOnClickListener(
						loginActivity);
			else
				rootView.findViewById(R.id.closebtn).setOnClickListener(
						musicBox);
			break;
		// Charge confirmation. The "(MSISDN)" placeholder in charge_cfrm is replaced by the
		// "mobile" argument. Here the tag is read with getString, unlike the int tags in the other
		// cases.
		case R.layout.template_pop_confirmchrg:
			((TextView) rootView.findViewById(R.id.txt))
					.setText(getString(R.string.charge_cfrm).replace(
							"(MSISDN)", bundle.getString("mobile")));
			rootView.findViewById(R.id.cancel_charge).setOnClickListener(
					musicBox);
			rootView.findViewById(R.id.ok_charge).setOnClickListener(musicBox);
			rootView.findViewById(R.id.ok_charge).setTag(
					bundle.getString("tag"));
			break;

		case R.layout.template_pop_b:
			rootView.findViewById(R.id.ok_btn_promote).setOnClickListener(
					musicBox);
			this.title = (TextView) rootView.findViewById(R.id.txt);
			this.title.setText(bundle.getString("title"));
			break;
		// Download options, which need both "item" and a "contenttypes" map. Video items
		// (imagetype "V") hide the ringtone option and relabel the song button. The hello-tune
		// button is shown only when contenttypes has an "RB" entry, which becomes its tag.
		case R.layout.template_pop_dwl:
			this.title = (TextView) rootView.findViewById(R.id.title);
			this.title.setText(bundle.getString("title"));
			rootView.findViewById(R.id.song).setOnClickListener(musicBox);
			rootView.findViewById(R.id.song).setTag(item);

			HeaderMap cntypes = (HeaderMap) bundle.getSerializable("contenttypes");
			if (item.getString("imagetype").equalsIgnoreCase("V")) {
				rootView.findViewById(R.id.rtone).setVisibility(View.INVISIBLE);
				((TextView) rootView.findViewById(R.id.song)).setText(R.string.video);
			}
			if (cntypes.get("RB") != null) {
				HeaderMap helloTune = (HeaderMap) cntypes.get("RB");
				rootView.findViewById(R.id.htune).setVisibility(View.VISIBLE);
				rootView.findViewById(R.id.htune).setOnClickListener(musicBox);
				rootView.findViewById(R.id.htune).setTag(helloTune);
			} else {
				rootView.findViewById(R.id.htune).setVisibility(View.GONE);
			}

			rootView.findViewById(R.id.rtone).setOnClickListener(musicBox);
			HeaderMap ringtone = (HeaderMap) cntypes
					.get("RT");
			// When an "RT" entry exists, its price is copied into the item twice: under the
			// localized price string as key, and under "rt_price". Without one, the ringtone
			// button is hidden.
			if (ringtone != null) {
				item.setString(musicBox.getString(R.string.price),
						ringtone.getString("price"));
				item.setString("rt_price", ringtone.getString("price"));
			} else {
				rootView.findViewById(R.id.rtone).setVisibility(View.GONE);
			}
			rootView.findViewById(R.id.rtone).setTag(item);
			break;
		// Playlist picker. Only its buttons are wired here; the list and its data are set up in
		// onActivityCreated.
		case R.layout.template_pop_myply:
			submitButton = (TextView) rootView.findViewById(R.id.submit);
			submitButton.setOnClickListener(musicBox);
			rootView.findViewById(R.id.cnewply).setOnClickListener(musicBox);
			rootView.findViewById(R.id.plusbtn).setOnClickListener(musicBox);
			this.title = ((TextView) rootView.findViewById(R.id.title));
			title.setText(bundle.getString("title"));
			break;

		// Contact entry. The mobile field starts empty and gets a touch listener built with this
		// dialog; onActivityResult fills it later.
		case R.layout.template_pop_contacts:
			sendButton = (TextView) rootView.findViewById(R.id.sendSMS);
			sendButton.setOnClickListener(musicBox);
			mobileInput = (EditText) rootView.findViewById(R.id.mobileNo);
			mobileInput.setText("");
			mobileInput.setOnTouchListener(new CommonDialogTouchListener(
					this));
			break;

		case R.layout.template_pop_camera:
			rootView.findViewById(R.id.gallery).setOnClickListener(musicBox);
			rootView.findViewById(R.id.camera).setOnClickListener(musicBox);
			break;

		// Push toggle. A "pushnotify" value of "1" sets progress 0, any other non-null value sets
		// 100, and null leaves the control at its default. The toggle reports to musicBox and
		// carries the int "tag".
		case R.layout.template_pop_tglone:
			final TextView musicRecom = (TextView) rootView
					.findViewById(R.id.musicrecom);
			toggleButton = (AirtelToggleButton) rootView
					.findViewById(R.id.temp_togg);
			String val = bundle.getString("pushnotify");
			if (val != null) {
				if (val.equalsIgnoreCase("1")) {
					toggleButton.setProgress(0);
				} else {
					toggleButton.setProgress(100);
				}
			}
			toggleButton.setOnToggleListener(musicBox);
			toggleButton.setTag(bundle.getInt("tag"));
			musicRecom.setText(bundle.getString("header"));
			((TextView) rootView.findViewById(R.id.pvt_session))
					.setText(bundle.getString("title"));
			break;
		case R.layout.template_pop_about:
			rootView.findViewById(R.id.whatsnews).setOnClickListener(musicBox);
			rootView.findViewById(R.id.quickhints).setOnClickListener(musicBox);
			rootView.findViewById(R.id.pvt_pol).setOnClickListener(musicBox);
			rootView.findViewById(R.id.terms_cond).setOnClickListener(musicBox);
			break;
		// Single-field entry. A non-zero "hint" resource id and a non-null "ccode" are applied
		// when present. Tags 2000 and 4000 switch the field to plain text and blank the country
		// code, and tag 5000 limits input to 13 characters.
		case R.layout.template_pop_eob:
			if (loginActivity != null) {
				rootView.findViewById(R.id.submit_smsisdm).setOnClickListener(
						loginActivity);
				rootView.findViewById(R.id.closebtn).setOnClickListener(
						loginActivity);

			} else {
				rootView.findViewById(R.id.submit_smsisdm).setOnClickListener(
						musicBox);
				rootView.findViewById(R.id.closebtn)
						.setOnClickListener(musicBox);

			}
			this.title = ((TextView) rootView.findViewById(R.id.txt));
			this.title.setText(bundle.getString("title"));
			if (bundle.getInt("hint") != 0) {
				((EditText) rootView.findViewById(R.id.editoneb))
						.setHint(bundle.getInt("hint"));
			}
			if (bundle.getString("ccode") != null) {
				((TextView) rootView.findViewById(R.id.ccode)).setText(bundle
						.getString("ccode"));
			}
			if (bundle.getInt("tag") == 2000
					|| bundle.getInt("tag") == 4000) {
				((EditText) rootView.findViewById(R.id.editoneb))
						.setInputType(InputType.TYPE_CLASS_TEXT);
				((TextView) rootView.findViewById(R.id.ccode)).setText("");
			}
			if (bundle.getInt("tag") == 5000) {
				InputFilter[] filters = new InputFilter[1];
				filters[0] = new InputFilter.LengthFilter(13);
				((EditText) rootView.findViewById(R.id.editoneb))
						.setFilters(filters);
			}
			rootView.findViewById(R.id.submit_smsisdm).setTag(bundle.getInt("tag"));
			break;
		}
		return rootView;
	}

	/**
	 * Releases the playlist adapter, if one was created, before the fragment is destroyed.
	 */
	@Override
	public void onDestroy() {
		if (playlistAdapter != null)
			playlistAdapter.release();
		playlistAdapter = null;
		super.onDestroy();
	}
}
