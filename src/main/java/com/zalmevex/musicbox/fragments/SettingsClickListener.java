/*
 * Click handler for the settings screen; its switch has only a default case, so every tap does
 * nothing.
 */
package com.zalmevex.musicbox.fragments;

import android.view.View;

final class SettingsClickListener implements View.OnClickListener {

	final Settings settings;

	SettingsClickListener(Settings settings) {
		this.settings = settings;
	}

	@Override
	public final void onClick(View view) {

		switch (view.getId()) {

			default:
				break;
		}

	}
}
