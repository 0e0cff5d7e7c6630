/*
 * Watches connectivity and reports it as one of none, wifi, 2g, 3g, 4g or unknown. init must run
 * first to supply the ConnectivityManager and context. register then installs a
 * ConnectivityReceiver that calls back through listener. stop drops the manager and unregisters,
 * after which init is needed again before any query.
 */
package com.zalmevex.musicbox.model;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.Locale;

public final class NetworkMonitor {

	private boolean registered = false;
	ConnectivityManager cm = null;
	private BroadcastReceiver receiver = null;
	/**
	 * Last class reported; starting empty makes the first broadcast always notify.
	 */
	String lastType = "";
	private Context context = null;
	protected NetworkListener listener = null;
	/**
	 * Answers only the key getConnectionInfo; any other key yields none.
	 */
	public final String queryInfo(String key) {
		String info = "none";
		if(key.equals("getConnectionInfo")) {
			info = classifyNetwork(cm.getActiveNetworkInfo());
		}
		return info;
	}
	/**
	 * A missing or unconnected network is none, and wifi is wifi. Mobile is split by subtype name,
	 * for example hspap gives 4g and any name starting with cdma gives 3g. Other types and
	 * unlisted subtypes stay unknown.
	 */
	static String classifyNetwork(NetworkInfo updatedInfo) {
		String type;

		if(updatedInfo==null) {
			type = "none";
		}
		else if(!updatedInfo.isConnected()){
			type = "none";
		}
		else {

			if(updatedInfo!=null) {
				type = "unknown";
				String name = updatedInfo.getTypeName();
				if(name.toLowerCase(Locale.ENGLISH).equalsIgnoreCase("wifi")) type = "wifi";
				else if(name.toLowerCase(Locale.ENGLISH).equalsIgnoreCase("mobile")) {
					name = updatedInfo.getSubtypeName();
					if(name.toLowerCase(Locale.ENGLISH).equalsIgnoreCase("gsm")
							||name.toLowerCase(Locale.ENGLISH).equals("gprs")
							||name.toLowerCase(Locale.ENGLISH).equals("edge")) {
						type = "2g";
					}
					else if(name.toLowerCase(Locale.ENGLISH).startsWith("cdma")
							||name.toLowerCase(Locale.ENGLISH).equals("umts")
							||name.toLowerCase(Locale.ENGLISH).equals("1xrtt")
							||name.toLowerCase(Locale.ENGLISH).equals("ehrpd")
							||name.toLowerCase(Locale.ENGLISH).equals("hsupa")
							||name.toLowerCase(Locale.ENGLISH).equals("hsdpa")
							||name.toLowerCase(Locale.ENGLISH).equals("hspa")) {
						type = "3g";
					}
					else if(name.toLowerCase(Locale.ENGLISH).equals("lte")
							||name.toLowerCase(Locale.ENGLISH).equals("umb")
							||name.toLowerCase(Locale.ENGLISH).equals("hspap")) {
						type = "4g";
					}

				}
			}
			else type = "none";
		}
		return type;
	}
	public final void stop() {
		cm = null;
		// registered is cleared only when unregistering succeeds, so a failed attempt leaves it
		// set and register will not add a second receiver.
		if(receiver!=null&&registered) {
			try {
				context.unregisterReceiver(receiver);
				registered = false;
			}
			catch(Exception e) {

			}
		}
	}

	public final void init(Context c) {
		cm = (ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE);	
		context = c;
	}
	/**
	 * The first call, and the first after stop, creates and registers the receiver; other calls
	 * just replace the listener.
	 */
	public final void register(NetworkListener l) {
		listener =l;
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		if(receiver==null||!registered) {
			receiver = new ConnectivityReceiver(this);
			context.registerReceiver(receiver, intentFilter);
			registered = true;
		}
	}
}
