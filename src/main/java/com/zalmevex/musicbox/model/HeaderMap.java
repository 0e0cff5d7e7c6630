/*
 * Raw Hashtable with string-key helpers. getString turns a missing key into an empty string, and
 * Hashtable's put throws on a null value, so callers pass empty strings instead.
 */
package com.zalmevex.musicbox.model;

import java.util.Hashtable;

@SuppressWarnings("serial")
public final class HeaderMap extends Hashtable{
	public final Object getObject(String key) {			
		return get(key)!=null ? get(key):null;			
	}
	public final Hashtable toHashtable() {
		return this;
	}
	public final void setObject(String key,Object value) {
		put(key, value);
	}
	public final void setString(String key,String value) {
		put(key, value);
	}
	public final String getString(String key) {			
		return get(key)!=null ? get(key).toString():"";			
	}
	
}
