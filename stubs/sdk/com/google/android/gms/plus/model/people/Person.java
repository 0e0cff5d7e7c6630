/*
 * Stand-in for Google Play services (no registry serves it): Google+ Person, the signed-in user's profile.
 */
package com.google.android.gms.plus.model.people;

public interface Person {
	String getDisplayName();

	String getId();
}
