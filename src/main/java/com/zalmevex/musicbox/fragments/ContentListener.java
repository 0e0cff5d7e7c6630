/*
 * Callback contract for showing a fresh list of items, appending further items and reporting an
 * analytics event.
 */
package com.zalmevex.musicbox.fragments;

import java.util.Vector;

import com.zalmevex.musicbox.model.HeaderMap;

public interface ContentListener {

	public void showItems(Vector<HeaderMap> items);
	public void appendItems(Vector<HeaderMap> items);
	public void trackEvent(String screenName, String action, String name, int id);


}
