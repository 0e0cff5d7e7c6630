/*
 * Marker interface for request listeners; it has no methods.
 */
package com.galbevel.request;

public interface RequestListener {
	
}
