/*
 * Handles a tap on a radio station and highlights the row. If the row carries a HeaderMap tag, it
 * shows a wait dialog, builds the station's URL from the radio_content setting and starts a
 * FetchTask for it. It then logs the tap.
 */
package com.zalmevex.musicbox.fragments;

import android.view.View;
import android.widget.AdapterView;

import com.zalmevex.musicbox.R;
import com.zalmevex.musicbox.model.HeaderMap;
import com.zalmevex.musicbox.network.FetchTask;
import com.zalmevex.musicbox.ui.DialogUtils;

final class RadioItemClickListener implements
        AdapterView.OnItemClickListener {

	final Radio radio;

	RadioItemClickListener(Radio radio) {

		this.radio = radio;
	}

	@Override
	public final void onItemClick(AdapterView<?> parent, View view, int position,
	                        long id) {

		radio.adapter.setSelectedIndex(position);
		radio.adapter.notifyDataSetChanged();
		HeaderMap radioItem = (HeaderMap) view.getTag();
		if (radioItem != null) {
			DialogUtils.showProgress(radio.getString(R.string.pwait), radio.musicBox);
			// (PNO) becomes 1 and (RID) the station id, so a template ending /(RID)/(PNO) with id
			// 7 becomes /7/1.
			String url = radio.musicBox.getSetting("radio_content").replace(
			        "(PNO)", "1");
			url = url.replace("(RID)", radioItem.getString("id"));
			new FetchTask(radio, radio.getActivity(), 4, 2).execute(url);
			radio.musicBox.trackEvent("Radio Screen", "click", "Radion:id:"
			        + radioItem.getString("id") + "name:"
			        + radioItem.getString("name"));
		}
	}
}
