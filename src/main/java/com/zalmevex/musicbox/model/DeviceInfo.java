/*
 * Collects device and app details into a HeaderMap of request headers: the WebView user agent, an
 * app agent built from version name and code, maker, model, OS release, screen size and the
 * telephony device id. All header writes share one try block, so any exception stops the filling
 * and the caller gets only the headers set before it.
 */
package com.zalmevex.musicbox.model;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.view.WindowManager;
import android.webkit.WebView;

public final class DeviceInfo {

	private Context context = null;

	public DeviceInfo(Context c) {
		context = c;
	}
	/**
	 * Returns 0 when the package lookup fails.
	 */
	private int getVersionCode() {
		int code = 0;
		PackageManager pkManager = context.getPackageManager();
		try {
			PackageInfo pkgInfo = pkManager.getPackageInfo(context.getPackageName(), 0);
			code = pkgInfo.versionCode;
		} catch (android.content.pm.PackageManager.NameNotFoundException e) {
		}
		return code;
	}
	public final HeaderMap getHeaders() {
		HeaderMap map = new HeaderMap();
		try{
			// A WebView is created only to read its default user agent and is destroyed right
			// after.
			WebView wView = new WebView(context);
			String agent = wView.getSettings().getUserAgentString();
			map.setString("User-Agent",wView.getSettings().getUserAgentString());
			wView.destroy();
			map.setString("X-IMI-App-User-Agent", "Examplesoft/Examplecom/"+getVersionName()+"/"+getVersionCode()+"/Examplecom");
			map.setString("X-IMI-App-OEM",Build.MANUFACTURER.toString());
			map.setString("X-IMI-App-Model",Build.MODEL.toString());
			map.setString("X-IMI-App-OS","Android");
			map.setString("X-IMI-App-OSVersion", Build.VERSION.RELEASE.toString());
			WindowManager w = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
			int height = w.getDefaultDisplay().getHeight();
			int width = w.getDefaultDisplay().getWidth();
			// Width comes before height, for example 720x1280.
			map.setString("X-IMI-App-Res", width+"x"+height);
			TelephonyManager tManager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);  
			String uid = tManager.getDeviceId();  
			// A phone without an identifier sends an empty one, and the headers below still go.
			map.setString("X-IMI-DEV-ID",uid == null ? "" : uid);
			map.setString("X-IMI-APP-ID", "YOUR_APP_ID");
			map.setString("X-IMI-LANGUAGE", "1");
			map.setString("X-IMI-AUTHKEY", "YOUR_AUTH_KEY");
		}
		catch(Exception e) {

		}
		return map;
	}
	/**
	 * Width of the default display, read fresh on each call.
	 */
	public final int getScreenWidth() {
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		return wm.getDefaultDisplay().getWidth();
	}
	/**
	 * Returns an empty string when the package lookup fails.
	 */
	public final String getVersionName() {
		String version = "";
		PackageManager pkManager = context.getPackageManager();
		try {
			PackageInfo pkgInfo = pkManager.getPackageInfo(context.getPackageName(), 0);
			version = pkgInfo.versionName;
		} catch (android.content.pm.PackageManager.NameNotFoundException e) {
		}
		return version;
	}

}
