/*
 * Stand-in for the Facebook SDK: CallbackManager. Sign-in completes without an activity result here, so none is pending.
 */
package com.facebook;

import android.content.Intent;

public class CallbackManager {
	public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
		return false;
	}

	public static final class Factory {
		public static CallbackManager create() {
			return new CallbackManager();
		}
	}
}
