/*
 * Runs the home screen once the banner has been measured: the first layout pass derives grid
 * width, banner size and an image suffix, then starts loading. Users matching the subscription
 * check get a plans header first, and its response (5) starts the banner and menu requests.
 * Otherwise the banner (3) and menu (2) requests go out directly. The menu response chains into
 * the mix request (1), whose tracks fill the grid adapter. Pull-to-refresh repeats loadBanners
 * with initialLoad cleared, which switches every later request from cache mode 3 to 7. An optional
 * LayoutReadyListener, held weakly, is told once the layout work is done.
 */
package com.zalmevex.musicbox.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener;
import android.support.v7.widget.GridLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalmevex.musicbox.MusicBox;
import com.zalmevex.musicbox.R;
import com.zalmevex.musicbox.adapter.MediaItemAdapter;
import com.zalmevex.musicbox.adapter.PlaybackCallback;
import com.zalmevex.musicbox.listener.ResponseListener;
import com.zalmevex.musicbox.controls.CustomGrid;
import com.zalmevex.musicbox.imageloader.ImageLoader;
import com.zalmevex.musicbox.ui.DialogUtils;
import com.zalmevex.musicbox.model.HeaderMap;
import com.zalmevex.musicbox.network.FetchTask;

import java.lang.ref.WeakReference;
import java.util.Enumeration;
import java.util.Vector;

/**
 * Home grid page. Each onResponse/onError action pairs with the last FetchTask argument used
 * here: 1 mix tracks, 2 home menu, 3 banner, 4 single track, 5 subscription plans, 66 subscription
 * status.
 */
public class Home extends ParentFragment implements PlaybackCallback,ResponseListener{
	/**
	 * Inflated in onCreateView; onActivityCreated registers the one-shot layout listener on it.
	 */
	View rootView=null;
	MusicBox musicBox=null;
	int gridColumns=0;
	/**
	 * Two thirds of the banner width minus 40; plan cells in the subscription header are sized
	 * from it.
	 */
	int gridWidth=0;
	MediaItemAdapter adapter=null;
	CustomGrid customGrid=null;
	private ImageLoader imageLoader=null;
	ImageView bannerView=null;
	/**
	 * Chosen in the layout callback before loadHomeContent runs, so it is set before any banner
	 * response appends it to the packshot URL.
	 */
	String imageSuffix="";
	private LinearLayout optionsLayout=null;
	/**
	 * Weak so this fragment does not keep the listener alive; both the reference and its referent
	 * are checked before use.
	 */
	protected WeakReference<?> listenerRef=null;
	/**
	 * Guards the subscription status request (66): set when it is sent and cleared when its
	 * response arrives, so only one is in flight.
	 */
	private boolean subscriptionLoaded=false;
	private SwipeRefreshLayout refreshLayout=null;
	/**
	 * True until the first pull-to-refresh; selects cache mode 3 instead of 7 for banner, menu and
	 * mix requests.
	 */
	boolean initialLoad=true;
	/**
	 * Filled by the plans response (5) and exposed through getters.
	 */
	private String subscriptionId="";
	private String planId="";
	/**
	 * Only used in the plans URL; a language other than "en" or "fr" keeps the previous value.
	 */
	int languageId=1;
	private boolean pendingSubscription=false;
	GridLayout subscriptionsGrid = null;
	/**
	 * Non-null only when the plans header was added, which the header-removal paths check.
	 */
	View subscriptionView = null;
	
	public Home(){
		
	}
	
	@Override
	public int getPageType() {
		return 0;
	}
	
	/**
	 * The host must be a MusicBox, or the cast throws; the image loader shows the transparent
	 * drawable until an image loads.
	 */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		musicBox=(MusicBox) activity;
		imageLoader=new ImageLoader(musicBox);
		imageLoader.setDefaultImage(R.drawable.trans);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		customGrid=(CustomGrid)getView().findViewById(R.id.home_grid);
		bannerView=(ImageView) getView().findViewById(R.id.banner);
		bannerView.setOnClickListener(musicBox);
		// Measured sizes are zero before the first layout, so everything that depends on the
		// banner size waits for this callback.
		rootView.getViewTreeObserver().addOnGlobalLayoutListener(new OnGlobalLayoutListener() {
		    @SuppressWarnings("deprecation")
			@Override
		    public void onGlobalLayout() {
		    	try{
			    	int width  = bannerView.getMeasuredWidth();
					int height = bannerView.getMeasuredHeight();
					// Example: width 720 gives 480 - 40 = 440.
					gridWidth=(width*2/3)-40;
					// With height 920: (920-170)/250 = 3 columns.
					gridColumns=((height-170)/250);
					int imageHeight=98;
					// Buckets: up to 320 uses -240.jpg and 80; 321 to 480 uses -480.jpg and 98;
					// 481 to 720 uses -720.jpg and 140; above 720 uses -1080.jpg and 160.
					if(width>480&&width<=720){
						imageSuffix="-720.jpg";
						imageHeight=140;
					}else if (width>720){
						imageSuffix="-1080.jpg";	
						imageHeight=160;
					}else if(width<=320){
						imageSuffix="-240.jpg";
						imageHeight=80;
					}else{
						imageSuffix="-480.jpg";
					}
					// Example: width 720 gives (540 * 140) / 200 = 378 pixels.
					bannerView.getLayoutParams().height=((width*3/4)*imageHeight)/200;
					bannerView.requestLayout();
					// Run here so the adapter gets the measured width and imageSuffix is set
					// before any banner response.
					loadHomeContent(width);
					// Unregistered so this runs once; an exception earlier in the block is
					// swallowed and leaves the listener registered, so the block retries on the
					// next layout.
					rootView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
					// removeOnGlobalLayoutListener exists only from API 16; older versions use the
					// deprecated name.
					if(android.os.Build.VERSION.SDK_INT < 16) {
					    bannerView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
					} 
					else{
						bannerView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
					}
					if(listenerRef!=null&&listenerRef.get()!=null&&listenerRef.get() instanceof LayoutReadyListener){
						((LayoutReadyListener) listenerRef.get()).onLayoutReady();
					}
		    	}catch(Exception e){}
		    }
		});
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.home, container, false);
		optionsLayout=(LinearLayout)rootView.findViewById(R.id.home_options);
		refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_refresh_layout);
		refreshLayout.setColorSchemeResources(R.color.red,R.color.red,R.color.red,R.color.red,R.color.red);
		// Stays disabled until the first mix response (action 1), a menu response without a mix
		// address, or an error for action 1 or 2 re-enables it.
		refreshLayout.setEnabled(false);
		// A refresh clears initialLoad for all later requests, then reloads the banner and menu,
		// and the menu response in turn reloads the mix.
		refreshLayout.setOnRefreshListener(new OnRefreshListener() {
			@Override
			public void onRefresh() {
				initialLoad=false;
				loadBanners();
			}
		});
		return rootView;
	}
	
	/**
	 * Shows the subscription plans header for unsubscribed users of country code 232 and
	 * requests the plans; otherwise loads the banners directly. Creates the grid adapter once.
	 */
	void loadHomeContent(int width){
		// The plans header is shown only when userid is non-blank, subscribed is "n" and ccode
		// equals "232".
		if(musicBox.getStoredValue("userid").trim().length()!=0&&musicBox.getStoredValue("userid").trim().length()>0
				&&musicBox.getStoredValue("subscribed").trim().equalsIgnoreCase("n")&&musicBox.getStoredValue("ccode").equalsIgnoreCase("232")){
			subscriptionView=LayoutInflater.from(musicBox).inflate(R.layout.template_subscription_home, null);
			customGrid.addHeader(subscriptionView);
			subscriptionsGrid=(GridLayout)subscriptionView.findViewById(R.id.gl_subscriptions);
			subscriptionsGrid.setUseDefaultMargins(true);
			subscriptionsGrid.setAlignmentMode(GridLayout.ALIGN_MARGINS);
			if(musicBox.getStoredValue("lang").equalsIgnoreCase("en")){
				languageId=1;
			}else if(musicBox.getStoredValue("lang").equalsIgnoreCase("fr")){
				languageId=46;
			}
			String url=musicBox.getSetting("get_subscription_plans");
			String plansUrl=url+"?lang="+languageId;
			// In this branch loadBanners is not called here; the plans response or its error
			// starts it.
			new FetchTask(Home.this, getActivity(),4,5).execute(new String[]{plansUrl});
		}else{
			loadBanners();
		}
		// Created once, with the width from the first layout, and reused on later calls.
		if(adapter==null){
			adapter=new MediaItemAdapter(musicBox, width);
			adapter.setCallback(this);
			customGrid.setAdapter(adapter);
		}
	}
	
	private void loadMixContent(String url){
		int mode=initialLoad?3:7;
		// Cache mode 3 on the initial load, 7 after a refresh; the response arrives as action 1.
		FetchTask fetchTask=new FetchTask(Home.this, getActivity(),4,1);
		fetchTask.setCacheMode(mode);
		fetchTask.allowCacheFallback();
		fetchTask.execute(new String[] {musicBox.getSetting("get_mix_content") + url+"&lang="+musicBox.languageId });
		// Saved after the URL is built, so this request still uses the setting's previous value as
		// its prefix. Action 2 falls back to getStoredValue with this key when the menu has no
		// "home" path.
		musicBox.saveSetting("get_mix_content", url+"");
	}
	
	/**
	 * Sends the banner request (3) and the menu request (2) with the same cache mode and cache
	 * fallback.
	 */
	final void loadBanners(){
		int mode=7;
		if(initialLoad){
			mode=3;
		}
		FetchTask fetchTask=new FetchTask(Home.this, getActivity(),4,3);
		fetchTask.setCacheMode(mode);
		fetchTask.allowCacheFallback();
		fetchTask.execute(new String[] { musicBox.getSetting("get_banner") + "?lang="+musicBox.languageId });
		
		fetchTask=new FetchTask(Home.this, getActivity(),4,2);
		fetchTask.setCacheMode(mode);
		fetchTask.allowCacheFallback();
		fetchTask.execute(new String[] { musicBox.getSetting("get_manualids") + "?lang="+musicBox.languageId });
	}

	@Override
	public void onDestroy() {
		// Clears the banner's image and drops the view and loader references before releasing the
		// adapter.
		bannerView.setImageBitmap(null);
		bannerView.setImageDrawable(null);
		bannerView=null;
		imageLoader=null;
		releaseAdapter();
		super.onDestroy();
	}

	@Override
	public void onDetach() {
		super.onDetach();
	}
	
	/**
	 * The adapter exists only after the first layout, hence the null check.
	 */
	public void releaseAdapter(){
		if(adapter!=null)
			adapter.release();
	}
	
	@Override
	public void onPlaybackStarted() {
		musicBox.togglePlayback();
	}
	
	@Override
	public void onPlaybackStopped() {
	}
	
	/**
	 * onLayoutReady fires once, so only a listener set before the first layout finishes is
	 * notified.
	 */
	public void setListener(LayoutReadyListener listener){
		listenerRef=new WeakReference<LayoutReadyListener>(listener);
	}
	
	/**
	 * Returns the whole menu response stored as the tag in action 2, or null before one arrives.
	 */
	public HeaderMap getOptionsData(){
		return (HeaderMap)optionsLayout.getTag();
	}
	
	@SuppressWarnings("deprecation")
	@Override
	public void onResponse(Object object, int action) {
		switch(action){
		case 1:
			// Mix response: stops the refresh spinner, enables pull-to-refresh and hides the page
			// progress bar.
			refreshLayout.setRefreshing(false);
			refreshLayout.setEnabled(true);
			getView().findViewById(R.id.home_pbar).setVisibility(View.GONE);
			HeaderMap responseMap=null;
			if(object!=null){
				responseMap=(HeaderMap)object;
			}
			if(responseMap!=null){
				Vector<HeaderMap> items =(Vector<HeaderMap>) responseMap.get("tracks");
				// A null response or an empty track list both clear the grid and show the empty
				// text; tracks hide it again.
				if(items!=null&&items.size()>0){
					adapter.clearItems();
					adapter.setItems(items);
					adapter.notifyDataSetChanged();
					getView().findViewById(R.id.home_txt).setVisibility(View.GONE);
				}else{
					adapter.clearItems();
					adapter.notifyDataSetChanged();
					getView().findViewById(R.id.home_txt).setVisibility(View.VISIBLE);
				}
			}else{
				adapter.clearItems();
				adapter.notifyDataSetChanged();
				getView().findViewById(R.id.home_txt).setVisibility(View.VISIBLE);
			}
			break;
		case 2:
			try{
				if (object!=null) {
					responseMap = (HeaderMap) object;
					try{
						HeaderMap menu = null;
						menu = (HeaderMap) responseMap.getObject("homemenu");
						optionsLayout.removeAllViews();
						// The whole response is kept as the tag for getOptionsData.
						optionsLayout.setTag(responseMap);
						LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
						layoutParams.setMargins(10, 10, 10,10);
						HeaderMap options =(HeaderMap) responseMap.get("homemenu");
						// One button per "homemenu" key: its tag is that key's value, its label is
						// the key unless "lang_text" is non-empty, and a non-empty "preview" image
						// replaces the default icon, including the chart icon set for "chart" or
						// "charts".
						for (Enumeration<?> e = menu.keys(); e.hasMoreElements();) {
							String key = e.nextElement().toString();
							View templateButton=View.inflate(musicBox, R.layout.template_button, null);
							templateButton.setOnClickListener(musicBox);
							templateButton.findViewById(R.id.temp_but).setTag(menu.get(key));
							HeaderMap value= (HeaderMap) options.get(key);
							((TextView)templateButton.findViewById(R.id.temp_txt)).setText(key);
							if(key.equalsIgnoreCase("charts")||key.equalsIgnoreCase("chart")){
								((ImageView)templateButton.findViewById(R.id.temp_img)).setImageResource(R.drawable.chart_sel);
							}
							if(value.getString("preview").length()>0){
								imageLoader.displayImage(value.getString("preview"),(ImageView)templateButton.findViewById(R.id.temp_img));
							}
							if(value.getString("lang_text").length()>0){
								((TextView)templateButton.findViewById(R.id.temp_txt)).setText(value.getString("lang_text"));
							}
							optionsLayout.addView(templateButton, layoutParams);
						}
					}catch(Exception e){}
					// Mix path comes from "home" first, then the stored get_mix_content; with
					// neither, no action 1 follows, so the spinner, refresh and empty state are
					// settled here.
					if(responseMap.getString("home").length()>0){
						loadMixContent(responseMap.getString("home"));
					}else if(musicBox.getStoredValue("get_mix_content").length()>0){
						loadMixContent(musicBox.getStoredValue("get_mix_content"));
					}else{
						refreshLayout.setRefreshing(false);
						refreshLayout.setEnabled(true);
						getView().findViewById(R.id.home_pbar).setVisibility(View.GONE);
						adapter.clearItems();
						adapter.notifyDataSetChanged();
						getView().findViewById(R.id.home_txt).setVisibility(View.VISIBLE);
					}
				}else{
					getView().findViewById(R.id.home_pbar).setVisibility(View.GONE);
					adapter.clearItems();
					adapter.notifyDataSetChanged();
					getView().findViewById(R.id.home_txt).setVisibility(View.VISIBLE);
				}
			}catch(Exception e){}
			break;
		case 3:
			if (object!=null) {
				responseMap = (HeaderMap) object;
				// The banner id is copied into the click map as "gid", and the map is tagged on
				// the banner for the activity's click handler.
				HeaderMap onClick = (HeaderMap) responseMap.getObject("onclick");
				String key = responseMap.getString("id");
				if(onClick!=null)
				onClick.setString("gid", key + "");
				bannerView.setTag(onClick);
				// Example: packshot "a/b" on a 720-wide screen loads "a/b-720.jpg".
				String imageUrl=responseMap.getString("packshot")+imageSuffix;
				imageLoader.displayImageWithMode(imageUrl, bannerView,2);
			}
			break;
		case 4:
			// Answers requestTrack, so the progress dialog it opened is always dismissed, even for
			// a null response.
			DialogUtils.dismissProgress();
			if (object!=null) {
				responseMap = (HeaderMap) object;
				if (responseMap != null) {
					HeaderMap track = (HeaderMap) responseMap.getObject("track");
					if(track!=null){
						musicBox.playTrack(track);
					}else{
						musicBox.showToast(R.string.nocontent);
					}
				}else{
					musicBox.showToast(R.string.nocontent);
				}
			}
			break;
		case 5:
			getView().findViewById(R.id.pb_subHome).setVisibility(View.GONE);

			// Banner and menu loading starts whatever the plans response contains.
			loadBanners();
		
			Vector<HeaderMap> homeSubscriptionPlans = null;
			Vector<HeaderMap> homeservice = null;
			if (object != null) {
				HeaderMap subscriptions = null;
				responseMap = (HeaderMap) object;
				subscriptions = (HeaderMap) responseMap.get("subscriptions");
				if (subscriptions != null && subscriptions.size() > 0) {
					homeservice = (Vector<HeaderMap>) subscriptions.get("service");
					boolean isServicePresent = (homeservice != null && homeservice.size() > 0);
					if (isServicePresent) {
						// Only the first service is read; its id becomes subscriptionId.
						HeaderMap service = homeservice.get(0);
						subscriptionId =service.getString("id");
						homeSubscriptionPlans = (Vector<HeaderMap>) service.get("plans");
					}
				}
				if (homeSubscriptionPlans != null && homeSubscriptionPlans.size() > 0){
					// planId becomes the id of the first plan whose status is "y" in any case;
					// with no such plan it keeps its previous value.
					for (int i = 0; i < homeSubscriptionPlans.size(); i++) {
						HeaderMap plan = homeSubscriptionPlans.get(i);
						if (plan.getString("status").equalsIgnoreCase("y")) {
							planId = plan.getString("id");
							break;
						}
					}
					for (int i = 0; i < homeSubscriptionPlans.size(); i++) {
						View itemView = View.inflate(musicBox,R.layout.template_subs_grid_item, null);
						bindGridItem((HeaderMap)homeSubscriptionPlans.get(i), itemView);
						GridLayout.LayoutParams layoutParams = new GridLayout.LayoutParams();
						layoutParams.setMargins(5, 5, 5, 5);
						// Two plans per row; example: gridWidth 440 gives 220 - 25 = 195 pixels
						// per cell.
						layoutParams.width = (gridWidth / 2) - 25;
						subscriptionsGrid.addView(itemView, layoutParams);
					}
				} else {
					getView().findViewById(R.id.tv_subHome).setVisibility(View.VISIBLE);
				}
			}else {
				getView().findViewById(R.id.tv_subHome).setVisibility(View.VISIBLE);
			}
			break;
		case 66:
			try{
				// Cleared first so the next time the fragment is shown a new status request can go
				// out.
				subscriptionLoaded=false;
				if (object!=null) {
					responseMap = (HeaderMap) object;
					HeaderMap subscriptions = (HeaderMap) responseMap.get("subscriptions");
					Vector<HeaderMap> service = (Vector<HeaderMap>) subscriptions.get("service");
					if(service!=null&&service.size()>0){
						HeaderMap sm=(HeaderMap) service.get(0);
						String status=sm.getString("status");
						if(status!=null){
							// Only "y" or "n" from the first service updates the stored flag;
							// other values leave it unchanged, and a missing "subscriptions" map
							// throws into the catch.
							if(status.equalsIgnoreCase("n")){
								musicBox.saveSetting("subscribed", "n");
							}else if(status.equalsIgnoreCase("y")){
								musicBox.saveSetting("subscribed", "y");
							}
						}
					}
				}
			}catch(Exception e){}
			break;
		}
	}
	
	/**
	 * Wires the plan cell to the activity's click handler with the plan map as tag, and shows the
	 * price with zero decimals trimmed plus the day count.
	 */
	private View bindGridItem(HeaderMap item,View templateGridItem) {
		templateGridItem.setOnClickListener(musicBox);
		templateGridItem.setTag(item);
		String price = item.getString("price");
		try{
			// Splits at the first dot and keeps only digits and letters after it. "5.00USD" gives
			// "5USD", "2.000" gives "2", and "1.005" stays "1.005".
			if(price.contains(".00")){
				String first="";
				String end="";
				first=price.substring(0,price.indexOf("."));
				end=price.substring(price.indexOf(".")+1,price.length());
				String alp="";
				String dig="";
				for (int i=0;i<end.length();i++) {
					char a=end.charAt(i);
					if(Character.isDigit(a)){
						dig+=a;
					}
					if(Character.isLetter(a)){
						alp+=a;
					}
				}
				if(dig.length()==2&&dig.equalsIgnoreCase("00")){
					price=first+alp;
				}else if(dig.length()==3&&dig.equalsIgnoreCase("000")){
					price=first+alp;
				} else{
					price=first+"."+dig+alp;
				}
			}
		}catch(Exception e){}
		((TextView) templateGridItem.findViewById(R.id.grid_item_price)).setText(price);
		((TextView) templateGridItem.findViewById(R.id.grid_item_period)).setText(item.getString("days") + " "+ musicBox.getString(R.string.days));
		templateGridItem.setTag(item);
		return templateGridItem;
	}
	
	@Override
	public void onError(String message, int action) {
		// Every error hides the page progress bar and shows the message; action 4 also closes the
		// track dialog.
		getView().findViewById(R.id.home_pbar).setVisibility(View.GONE);
		musicBox.showToast(message);
		if(action==4)
		DialogUtils.dismissProgress();
		switch(action){
		case 1:
		// Menu or mix failures re-enable refresh, since no action 1 response will do it.
		case 2:
			refreshLayout.setRefreshing(false);
			refreshLayout.setEnabled(true);
			break;
		// A plans failure removes the header and still loads banners and menu so the page is not
		// left empty.
		case 5:
			getView().findViewById(R.id.pb_subHome).setVisibility(View.GONE);
			getView().findViewById(R.id.tv_subHome).setVisibility(View.VISIBLE);
			if (subscriptionView != null) 
			customGrid.removeHeader(subscriptionView);
			loadBanners();
			break;
		}
	}

	/**
	 * An error for action 66 leaves subscriptionLoaded true, so later shows send no new status
	 * request.
	 */
	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		// Hiding stops the adapter; showing requests the subscription status once until its
		// response clears the flag.
		if(hidden){
			if(adapter!=null)
				adapter.stop();
		}else{
			if(subscriptionLoaded==false&&musicBox!=null){
				String url=musicBox.getSetting("get_subscription_plans");
				new FetchTask(Home.this, getActivity(),4,66).execute(new String[]{url});
				subscriptionLoaded=true;
			}
		}
	}

	/**
	 * The id is passed as the whole request URL; the action 4 response plays the returned track or
	 * shows a no-content toast.
	 */
	public void requestTrack(String id) {
		DialogUtils.showProgress(getString(R.string.pwait), musicBox);
		new FetchTask(Home.this, getActivity(),4,4).execute(new String[]{id});
	}
	
	public String getSubscriptionId(){
		return subscriptionId;
	}
	
	public String getPlanId(){
		return planId;
	}
	
	public boolean isPendingSubscription() {
		return pendingSubscription;
	}
	/**
	 * Does nothing when the plans header was never added.
	 */
	public void clearSubscriptionView(){
		if (subscriptionView != null) {
			customGrid.removeHeader(subscriptionView);
		}
	}
}
