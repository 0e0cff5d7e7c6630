/*
 * Base fragment whose defaults report not sticky and page type -1.
 */
package com.zalmevex.musicbox.fragments;

import android.support.v4.app.Fragment;

public class ParentFragment extends Fragment {
	public boolean isSticky(){
		return false;
	}
	public int getPageType(){
		return -1;
	}
}
