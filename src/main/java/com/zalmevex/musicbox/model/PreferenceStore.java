/*
 * Single shared wrapper over the private musicbox SharedPreferences file. Missing strings read as
 * empty and missing ints as 0, and every put or remove commits synchronously before returning.
 */
package com.zalmevex.musicbox.model;

import android.content.Context;
import android.content.SharedPreferences;

public final class PreferenceStore {
	
	static PreferenceStore instance =null;
	private SharedPreferences preferences = null;
	private Context context = null;
	private PreferenceStore(Context context) {
		this.context = context;
		if(preferences==null)
			preferences = this.context.getSharedPreferences("musicbox", Context.MODE_PRIVATE);
	}
	/**
	 * Only the first call's context is kept; later calls return that instance and ignore their
	 * argument.
	 */
	public static PreferenceStore getInstance(Context context){
		if(instance==null)
			instance = new PreferenceStore(context);
		return instance;
	}
	public final String getString(String key) {
		String result = "";
		result = preferences.getString(key, "");
		return result;
	}
	public final void putInt(String key,int value) {
		SharedPreferences.Editor editor = preferences.edit();
		editor.putInt(key, value);
		editor.commit();
	}
	public final void putString(String key, String value) {
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString(key, value);
		editor.commit();
	}
	/**
	 * A stored 0 and an absent key read the same.
	 */
	public final int getInt(String key) {		
		return preferences.getInt(key, 0);
	}
	public final void remove(String key) {
		SharedPreferences.Editor editor = preferences.edit();
		editor.remove(key);
		editor.commit();		
	}
	
}
