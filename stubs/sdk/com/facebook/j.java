/*
 * Stand-in for the Facebook SDK (no registry serves it under the names the app calls): CallbackManager. Sign-in completes without an activity result here, so none is pending.
 */
package com.facebook;

import android.content.Intent;

public class j {
	/** onActivityResult. */
	public boolean a(int requestCode, int resultCode, Intent data) {
		return false;
	}
}
