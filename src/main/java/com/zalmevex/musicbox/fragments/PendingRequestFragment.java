/*
 * Requests the pending request list once the activity is created and shows it through
 * PendingRequestAdapter, or a white empty message when nothing comes back. The response with
 * action 1 fills the list, and removeRequest drops entries by contact id without any network call.
 * The host must be a MusicBox, and the adapter lives from onActivityCreated until onDestroyView
 * releases it.
 */
package com.zalmevex.musicbox.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.zalmevex.musicbox.MusicBox;
import com.zalmevex.musicbox.R;
import com.zalmevex.musicbox.adapter.PendingRequestAdapter;
import com.zalmevex.musicbox.listener.ResponseListener;
import com.zalmevex.musicbox.network.FetchTask;
import com.zalmevex.musicbox.model.HeaderMap;

import java.util.Vector;

/**
 * Fragment for pending request.
*/
public class PendingRequestFragment extends ParentFragment implements ResponseListener{
	private PendingRequestAdapter requestAdapter=null;
	private MusicBox musicBox=null;
	private ListView listView=null;
	
	public PendingRequestFragment(){
		
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		musicBox=(MusicBox)activity;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Created before the request is sent, so the response always finds an adapter while the
		// view exists.
		requestAdapter=new PendingRequestAdapter(musicBox);
		listView=(ListView) getView().findViewById(R.id.temp_list);
		listView.setAdapter(requestAdapter);
		String url=musicBox.getSetting("get_pending_request");
		// Last argument 1 matches the only case handled in onResponse.
		new FetchTask(this, getActivity(),4,1).execute(new String[]{url});
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.template_pending_list_items, container, false);
		return view;
	}
	
	@Override
	public void onDestroyView() {
		requestAdapter.release();
		requestAdapter=null;
		super.onDestroyView();
	}
	
	@Override
	public void onResponse(Object object, int action) {
		try{
			HeaderMap responseMap = null;
			// The progress bar is hidden for any response before the action is checked.
			getView().findViewById(R.id.temp_pbar).setVisibility(View.GONE);
			switch (action) {
			case 1:
				if (object != null) {
					responseMap = (HeaderMap) object;
					Vector<HeaderMap> requests = (Vector<HeaderMap>) responseMap.getObject("requests");
					// A non-empty list replaces the items and leaves the switch; a null response,
					// missing list or empty list falls through to clear the adapter and show the
					// message.
					if (requests != null && requests.size()>0) {
						requestAdapter.setItems(requests);
						requestAdapter.notifyDataSetChanged();
						break;
					}
				}
				requestAdapter.clear();
				requestAdapter.notifyDataSetChanged();
				((TextView)getView().findViewById(R.id.temp_txt)).setTextColor(musicBox.getResources().getColor(android.R.color.white));
				getView().findViewById(R.id.temp_txt).setVisibility(View.VISIBLE);
				break;
			}
		}catch(Exception e){}
	}
	
	/**
	 * Removes every entry whose "contactid" matches case-insensitively; stepping i back after a
	 * removal rechecks the element that shifted into that slot. Example: matches at 0 and 1 remove
	 * index 0, then the new index 0.
	 */
	public void removeRequest(String id){
		Vector<HeaderMap> items=requestAdapter.getItems();
		for(int i=0;i<items.size();i++){
			if(items.get(i).getString("contactid").equalsIgnoreCase(id)){
				items.remove(i--);
			}
		}
		requestAdapter.setItems(items);
		requestAdapter.notifyDataSetChanged();
		// When the last entry goes, the list is hidden and the empty message is shown in white.
		if(items.size()==0){
			getView().findViewById(R.id.temp_list).setVisibility(View.GONE);
			((TextView) getView().findViewById(R.id.temp_txt)).setTextColor(musicBox.getResources().getColor(android.R.color.white));
			getView().findViewById(R.id.temp_txt).setVisibility(View.VISIBLE);
		}
	}
	
	@Override
	public void onError(String message, int action) {
		// The list keeps whatever it showed before; only a toast and the hidden progress bar
		// result.
		musicBox.showToast(message);
		getView().findViewById(R.id.temp_pbar).setVisibility(View.GONE);
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
	}
}
