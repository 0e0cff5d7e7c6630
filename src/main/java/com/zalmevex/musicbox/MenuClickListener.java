/*
 * Toggles a side menu held in a horizontal scroll view: opening shows the home overlay and jumps
 * to the left edge, and closing smooth-scrolls right by the menu's measured width.
 */
package com.zalmevex.musicbox;

import android.view.View;
import android.widget.HorizontalScrollView;

final class MenuClickListener implements View.OnClickListener{
	final MusicBox musicBox;
	HorizontalScrollView menuScroll;
	View menuView;
	
	public MenuClickListener(MusicBox musicBox, HorizontalScrollView menuScroll, View view){
		this.musicBox = musicBox;
		this.menuScroll = menuScroll;
		menuView = view;
	}
	
	public final void onClick(View v) {
		int width = menuView.getMeasuredWidth();
		menuView.setVisibility(View.VISIBLE);
		switch (v.getId()) {
		case R.id.menu:
			if (musicBox.menuOpen==false){
				musicBox.homeOverlay.setVisibility(View.VISIBLE);
				menuScroll.fullScroll(View.FOCUS_LEFT);
			}
			else{
				menuScroll.smoothScrollTo(width, 0);
			}
			// The flag flips after either branch, so each click alternates between open and close.
			musicBox.menuOpen = !musicBox.menuOpen;
			break;
		}
	}

}
