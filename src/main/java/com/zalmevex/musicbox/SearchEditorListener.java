/*
 * Handles the keyboard's search action on a text field: it hides the soft keyboard for the search
 * box and toggles search in MusicBox.
 */
package com.zalmevex.musicbox;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

final class SearchEditorListener implements TextView.OnEditorActionListener{

	final MusicBox musicBox;
	
	SearchEditorListener(MusicBox musicBox){
		this.musicBox = musicBox;
	}
	
	public final boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		boolean retVal=false;
		if (actionId == EditorInfo.IME_ACTION_SEARCH) {
			InputMethodManager imm = (InputMethodManager)musicBox.getSystemService(
				musicBox.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(musicBox.searchText.getWindowToken(), 0);
			musicBox.toggleSearch();
			retVal = true;
		}
		// Returning true consumes the search action; other actions return false, so default
		// handling still applies.
		return retVal;
	}
}
