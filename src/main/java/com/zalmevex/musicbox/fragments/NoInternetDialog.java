/*
 * Shows a title-less, transparent-backed dialog whose message comes from the "text" argument and
 * whose buttons all report clicks to the hosting SplashActivity. The "tag" argument is put on the
 * OK and close buttons so the activity can tell which dialog was answered, and tag 200 reduces the
 * dialog to a single OK button.
 */
package com.zalmevex.musicbox.fragments;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.zalmevex.musicbox.R;
import com.zalmevex.musicbox.SplashActivity;

/**
 * Fragment for no internet options.
*/
public class NoInternetDialog extends DialogFragment {
	private SplashActivity splashActivity=null;
	
	public static NoInternetDialog newInstance() {
		return new NoInternetDialog();
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Set once the dialog exists, so show and hide use the DialogAnimation style.
		getDialog().getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
	}
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The host must be a SplashActivity, or the cast throws; it handles every button click.
		splashActivity=(SplashActivity) activity;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		// Arguments must be set before showing, and "text" must be a string resource id.
		Bundle args = getArguments();
		View view=inflater.inflate(R.layout.template_pop_ob, container, false);
		getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
		int tag=args.getInt("tag");
		int text=args.getInt("text");
		
		((TextView) view.findViewById(R.id.txt)).setText(text);
		view.findViewById(R.id.closebtn).setOnClickListener(splashActivity);
		view.findViewById(R.id.cancel_btn).setOnClickListener(splashActivity);
		view.findViewById(R.id.ok_btn).setOnClickListener(splashActivity);
		view.findViewById(R.id.ok_btn).setTag((tag));
		view.findViewById(R.id.closebtn).setTag((tag));

		// For tag 200 the cancel button is relabelled OK and the real OK button is hidden; every
		// other tag keeps both buttons.
		switch(tag){
		case 200:
			((TextView)view.findViewById(R.id.cancel_btn)).setText(R.string.ok);
			view.findViewById(R.id.ok_btn).setVisibility(View.GONE);
			break;
		default:
			break;
			
		}
		
		return view;
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
}
