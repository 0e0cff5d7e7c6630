/*
 * Stand-in for the Facebook SDK (no registry serves it under the names the app calls): FacebookException.
 */
package com.facebook;

public class q extends RuntimeException {
	public q(String message) {
		super(message);
	}
}
