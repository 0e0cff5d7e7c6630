/*
 * Hashtable of header names to values whose getHeader returns an empty string, not null, for names
 * that are absent.
 */
package com.galbevel.device;

import java.util.Hashtable;

@SuppressWarnings("unchecked")
public final class RequestHeaders extends Hashtable {

	public final String getHeader (final String name) {
		return this.get(name) != null ? this.get(name).toString() : "";
	}
	
	public final void setHeader (final String name, final String value) {
		this.put(name, value);
	}
	
	@Override
	public final void clear() {
		super.clear();
	}

}
