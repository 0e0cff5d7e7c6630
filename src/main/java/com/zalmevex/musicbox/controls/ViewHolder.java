/*
 * A plain mutable record of a view, its parent, a tag and a selection flag.
 */
package com.zalmevex.musicbox.controls;

import android.view.View;
import android.view.ViewGroup;

final class ViewHolder {
	public View view;
	public ViewGroup parent;
	public Object tag;
	public boolean selected;
}
