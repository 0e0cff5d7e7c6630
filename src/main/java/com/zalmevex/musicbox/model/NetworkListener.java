/*
 * Receives the new network class, such as wifi, 3g or none.
 */
package com.zalmevex.musicbox.model;

public interface NetworkListener {
	public void onNetworkChanged(String message);
}
