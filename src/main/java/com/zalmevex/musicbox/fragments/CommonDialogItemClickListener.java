/*
 * Records a tapped playlist row as the dialog's choice. The row's HeaderMap tag is stored on the
 * submit button, and the adapter is told which index to highlight and then redrawn.
 */
package com.zalmevex.musicbox.fragments;

import android.view.View;
import android.widget.AdapterView;

import com.zalmevex.musicbox.model.HeaderMap;

final class CommonDialogItemClickListener implements
        AdapterView.OnItemClickListener {

	final CommonDialog dialog;

	CommonDialogItemClickListener(CommonDialog dialog) {

		this.dialog = dialog;
	}

	@Override
	public final void onItemClick(AdapterView<?> parent, View view,
	                        int position, long id) {
		this.dialog.submitButton.setTag((HeaderMap) view.getTag());
		this.dialog.playlistAdapter.setSelectedIndex(position);
		this.dialog.playlistAdapter.notifyDataSetChanged();
	}
}
