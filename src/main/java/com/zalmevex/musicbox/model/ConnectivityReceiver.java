/*
 * On each connectivity broadcast, classifies the active network and tells the monitor's listener
 * only when the class differs from the last one, then records it. Because lastType starts empty,
 * the first broadcast always notifies.
 */
package com.zalmevex.musicbox.model;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.NetworkInfo;

final class ConnectivityReceiver extends BroadcastReceiver {
	final NetworkMonitor monitor;
	ConnectivityReceiver(NetworkMonitor monitor) {
		this.monitor = monitor;
	}
	@Override
	public final void onReceive(Context context, Intent intent) {
	NetworkInfo updatedInfo = monitor.cm.getActiveNetworkInfo();
	String type = NetworkMonitor.classifyNetwork(updatedInfo);
	if(!type.equals(monitor.lastType)) {
		monitor.listener.onNetworkChanged(type);
		monitor.lastType = type;
	}
	}
	}
