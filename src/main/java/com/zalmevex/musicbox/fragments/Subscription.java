/*
 * Shows the subscription plans for the current language in a grid and lets the user buy the
 * preselected plan. onAttach keeps the hosting MusicBox activity, and onCreateView inflates the
 * layout. onActivityCreated wires the grid and the buy button, builds the plan-list URL and starts
 * a FetchTask with this fragment as its listener. onResponse unpacks the first service in the
 * reply, records its id and the default plan id, and fills the adapter, or shows the empty-state
 * text. The buy button reads selectedPlanId, so it names a plan only after a reply has marked one.
 */
package com.zalmevex.musicbox.fragments;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.zalmevex.musicbox.MusicBox;
import com.zalmevex.musicbox.R;
import com.zalmevex.musicbox.adapter.SubscriptionAdapter;
import com.zalmevex.musicbox.listener.ResponseListener;
import com.zalmevex.musicbox.model.HeaderMap;
import com.zalmevex.musicbox.network.FetchTask;

import java.util.Vector;

public class Subscription extends ParentFragment implements ResponseListener{
	
	private SubscriptionAdapter adapter;
	MusicBox musicBox = null;
	private FetchTask loadTask = null;
	/**
	 * Language id sent as the lang query parameter; it stays 1 unless the stored language is fr.
	 */
	private int langCode = 1;
	
	private GridView gridView = null;
	/**
	 * Id of the plan whose status is y in a reply; it is empty until onResponse finds one, and a
	 * later reply that marks none keeps the earlier id.
	 */
	String selectedPlanId = "";
	/**
	 * Id of the first service entry in the plans reply, set by onResponse.
	 */
	String subscriptionId;
	/**
	 * Reset each time onActivityCreated runs, and set there when the stored change_plan value is
	 * yes.
	 */
	boolean changePlanRequested = false;
	
	AdapterView.OnItemClickListener itemClickListener  = new AdapterView.OnItemClickListener(){

		@Override
		public void onItemClick(AdapterView<?> av, View v, int index, long l) {
			Vector plans = adapter.getItems();
			HeaderMap selectedPlan = (HeaderMap)plans.get(index);
			String planDetails = "id="+selectedPlan.getString("id")+"&name="+selectedPlan.getString("nm")+
					"&desc="+selectedPlan.getString("desc")+"&price="+selectedPlan.getString("rp")+
					"&serviceId="+subscriptionId+"&days="+selectedPlan.getString("dy")+"&url="+
					selectedPlan.getString("url")+"&unit="+selectedPlan.getString("unit") +
					"&ci="+selectedPlan.getString("ci") + "&mi="+ selectedPlan.getString("mi");
			musicBox.showSubscriptionOffer("subscription_"+selectedPlan.getString("id"),
					true, true, planDetails);
		}
		
	};
	
	View.OnClickListener clickListener  = new View.OnClickListener(){

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			// Buys the plan preselected by onResponse; the offer key is buy_ followed by its id,
			// e.g. buy_7 for plan 7. Users who fail the musicBox user check get a toast instead.
			case R.id.btnAction:
				if(musicBox.isAirtelUser())
					musicBox.showSubscriptionOffer("buy_"+selectedPlanId, true, true, "id="+selectedPlanId);
				else
					musicBox.showToast(R.string.non_airtel_user_msg);
				break;
			}
		}
	};

	@Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast throws ClassCastException if the host activity is not a MusicBox; every
        // listener and callback here dereferences this field.
        musicBox = (MusicBox)activity;
    }
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		gridView = (GridView)getView().findViewById(R.id.gridViewSubs);
		gridView.setOnItemClickListener(new SubscriptionItemClickListener(this));
		getView().findViewById(R.id.btnAction).setOnClickListener(clickListener);
		// The adapter starts empty; onResponse supplies its plans.
		adapter = new SubscriptionAdapter(musicBox);
		gridView.setAdapter(adapter);
        // Maps the stored language to langCode: en gives 1, fr gives 46, and any other value keeps
        // the current langCode.
        if(musicBox.getStoredValue("lang").equalsIgnoreCase("en"))
        	langCode = 1;
        else if(musicBox.getStoredValue("lang").equalsIgnoreCase("fr"))
        	langCode = 46;
        String url ="";
        url = musicBox.getSetting("get_subscription_plans");
        // Example: a setting value of base gives base?lang=46 for a French user.
        url += "?lang="+langCode;
        // The reply comes back through onResponse or onError on this fragment; the final argument
        // 1 equals the only type onResponse acts on.
        new FetchTask(this, getActivity(), 4, 1).execute(url);
        
        //change plan requested
        changePlanRequested = false;
        // A stored change_plan of yes sets the flag, and the setting is then written back as
        // empty, so the request is consumed by this opening.
        if(musicBox.getStoredValue("change_plan").equalsIgnoreCase("yes")){
        	changePlanRequested=true;
        	musicBox.saveSetting("change_plan", "");
        }
        musicBox.trackScreen("Subscription Screen");
        musicBox.captureUserDetails(null, "page", "", "Subscription Screen");
	}
	
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.template_subscription, container, false);
    }
	
	@Override
	public void onDestroyView() {
		adapter.release();
		// After this the adapter is null, so a response arriving later fails inside onResponse
		// and is swallowed by its catch.
		adapter = null;
		super.onDestroyView();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onHiddenChanged(boolean hide) {
		super.onHiddenChanged(hide);
		if(!hide){
			if(loadTask!=null && loadTask.getStatus()==AsyncTask.Status.RUNNING){
				loadTask.cancel(true);
				loadTask = null;
			}
		}
	}

	@Override
	public final void onResponse(Object obj, int type) {
		// The catch below silently swallows any exception here, such as a missing view or a field
		// of an unexpected type.
		try {
			Vector subscriptionPlans = null;
			Vector subscriptionList;
			// The progress bar is hidden for every reply, including types the switch ignores.
			getView().findViewById(R.id.temp_pbar).setVisibility(View.GONE);
			switch (type) {
			// Expected shape: a subscriptions map whose service vector's first entry holds the
			// service id and a plans vector; later service entries are ignored.
			case 1:
				if (obj != null) {
					HeaderMap planData = (HeaderMap) obj;
					planData = (HeaderMap) planData.get("subscriptions");
					if (planData != null && planData.size() > 0) {
						subscriptionList = (Vector) planData.get("service");
						if (subscriptionList != null && subscriptionList.size() > 0) {
							planData = (HeaderMap) subscriptionList.get(0);
							subscriptionId = planData.getString("id");
							subscriptionPlans = (Vector) planData.get("plans");
						}
					}
					// Example: plans with statuses n, y, y select the second plan's id, since the
					// loop stops at the first y.
					if (null != subscriptionPlans && subscriptionPlans.size() > 0) {
						//to find default plan selected 
						for (int i = 0; i < subscriptionPlans.size(); i++) {
							planData = (HeaderMap) subscriptionPlans.get(i);
							if(planData.getString("status").equalsIgnoreCase("y")){
								selectedPlanId = planData.getString("id");
								break;
							}
						}
						adapter.setItems(subscriptionPlans);
						adapter.notifyDataSetChanged();
						// This break leaves the switch, so only replies with no plans reach the
						// clear-and-show-empty-text code below.
						break;
					}
				}
				adapter.clearItems();
				getView().findViewById(R.id.temp_txt).setVisibility(View.VISIBLE);
				break;
			default:
				break;
			}
		} catch (Exception ex) {
		}
	}

	@Override
	public final void onError(String errMsg, int reqType){
		// Shows the message and stops the spinner; the grid keeps whatever it held.
		musicBox.showToast(errMsg);
		getView().findViewById(R.id.temp_pbar).setVisibility(View.GONE);
	}
}
