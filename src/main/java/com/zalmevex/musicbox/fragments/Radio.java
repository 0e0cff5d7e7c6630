/*
 * Shows the radio stations in a two-column grid and loads them with a FetchTask built from the
 * "radio" setting. onResponse tells the replies apart by tag. Tag 2 appends the reply's "tracks"
 * to the activity's queue, and any other tag fills the station adapter. The first
 * onActivityCreated calls refresh, and the swipe layout gets a RadioRefreshListener. Tile clicks
 * arrive in onClick and go on to RadioItemClickListener.
 */
package com.zalmevex.musicbox.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.zalmevex.musicbox.MusicBox;
import com.zalmevex.musicbox.R;
import com.zalmevex.musicbox.adapter.RadioAdapter;
import com.zalmevex.musicbox.listener.ResponseListener;
import com.zalmevex.musicbox.model.HeaderMap;
import com.zalmevex.musicbox.network.FetchTask;
import com.zalmevex.musicbox.ui.DialogUtils;

import java.util.Vector;

/**
 * The radio stations (reply 1); a picked station's tracks (reply 2) play as the queue.
 */
public class Radio extends ParentFragment implements ResponseListener, View.OnClickListener {
	MusicBox musicBox;
	RadioAdapter adapter;
	private final AdapterView.OnItemClickListener itemClickListener = new RadioItemClickListener(this);
	private SwipeRefreshLayout refreshLayout;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		musicBox = (MusicBox) activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.template_radio, container, false);
		RecyclerView stations = (RecyclerView) view.findViewById(R.id.radio_list);
		stations.setLayoutManager(new GridLayoutManager(getActivity(), 2));
		adapter = new RadioAdapter(musicBox, this);
		stations.setAdapter(adapter);
		refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh_layout);
		refreshLayout.setOnRefreshListener(new RadioRefreshListener(this));
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		refresh();
		musicBox.trackScreen("Radio Screen");
	}

	void refresh() {
		// Hides the empty message and shows the progress bar until onResponse or onError hides it.
		getView().findViewById(R.id.temp_txt).setVisibility(View.GONE);
		getView().findViewById(R.id.temp_pbar).setVisibility(View.VISIBLE);
		new FetchTask(this, getActivity(), 4, 1).execute(musicBox.getSetting("radio"));
	}

	/**
	 * A station's tile: its row tag is the station's position, handed on as the station itself.
	 */
	@Override
	public void onClick(View view) {
		int position = (Integer) view.getTag();
		// The tag holds the station row only for the listener call and then gets its position
		// back, so the next click on this tile still works. The position is passed as both
		// position and id, with no AdapterView.
		view.setTag(adapter.getItems().get(position));
		itemClickListener.onItemClick(null, view, position, position);
		view.setTag(position);
	}

	@Override
	public int getPageType() {
		return 2;
	}

	@Override
	public void onResponse(Object data, int tag) {
		if (tag == 2) {
			// A track reply only dismisses the progress dialog; the station list's views are left
			// as they are.
			DialogUtils.dismissProgress();
			Vector tracks = (Vector) ((HeaderMap) data).getObject("tracks");
			// A reply without tracks appends an empty Vector rather than null.
			musicBox.appendItems(tracks == null ? new Vector() : tracks);
			return;
		}
		refreshLayout.setRefreshing(false);
		getView().findViewById(R.id.temp_pbar).setVisibility(View.GONE);
		Vector stations = (Vector) ((HeaderMap) data).getObject("radio");
		// A reply without stations leaves an empty list, and the check below then shows the empty
		// message.
		adapter.setItems(stations == null ? new Vector() : stations);
		adapter.notifyDataSetChanged();
		getView().findViewById(R.id.temp_txt).setVisibility(adapter.getItemCount() == 0 ? View.VISIBLE : View.GONE);
	}

	@Override
	public void onError(String error, int tag) {
		DialogUtils.dismissProgress();
		// The view can be gone if an error arrives after the page was destroyed. In that case only
		// the dialog and the toast are handled.
		if (getView() != null) {
			refreshLayout.setRefreshing(false);
			getView().findViewById(R.id.temp_pbar).setVisibility(View.GONE);
		}
		musicBox.showToast(error);
	}
}
