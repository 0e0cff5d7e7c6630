/*
 * Stand-in for the Facebook SDK (no registry serves it under the names the app calls): FacebookCallback.
 */
package com.facebook;

public interface o {
	/** onCancel. */
	void a();

	/** onError. */
	void a(q error);

	/** onSuccess. */
	void a(Object result);
}
