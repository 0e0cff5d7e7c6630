/*
 * Gathers app, device, locale, carrier and account details from an Android Context and packs them
 * into a RequestHeaders table. getHeaders does the work and calls the two package lookups to build
 * the app version field. The Context given to the constructor is the only state they share.
 */
package com.galbevel.device;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.view.WindowManager;
import android.webkit.WebView;

import java.util.Locale;

public final class DeviceInfo {
	private Context context = null;
	
	public DeviceInfo (final Context context) {
		this.context = context;
	}
	
	/**
	 * Reads the version name of the running package, returning an empty string if the package
	 * manager cannot find it.
	 */
	private String getAppVersionName() {
		String versionNumber = "";
		
		final PackageManager manager = context.getPackageManager();
		PackageInfo info;
	
		try {
			info = manager.getPackageInfo(context.getPackageName(), 0);
			versionNumber = info.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		
		return versionNumber;	
	}
	
	/**
	 * Same lookup as getAppVersionName but for the numeric version code, falling back to 0 when
	 * the package is not found.
	 */
	private int getAppVersionCode() {
		int versionCode = 0;
				
		final PackageManager manager = context.getPackageManager();
		PackageInfo info;
	
		try {
			info = manager.getPackageInfo(context.getPackageName(), 0);
			versionCode = info.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		
		return versionCode;
	}

	/**
	 * Headers are set one after another inside a single try, so the first failure stops the
	 * filling and the headers set so far are returned. A null value, which Hashtable rejects, is
	 * one such failure.
	 */
	public final RequestHeaders getHeaders() {
		final RequestHeaders header = new RequestHeaders();
		try {
			final WebView webView = new WebView(context);
			webView.getSettings().getUserAgentString();
			header.setHeader("User-Agent", webView.getSettings().getUserAgentString());
			
			// For version name 1.2 and version code 5 this gives Vendor/APNP/1.2/5/Operator.
			header.setHeader("X-IMI-App-User-Agent", "Vendor/APNP/"+getAppVersionName()+"/"+getAppVersionCode()+"/Operator");

			header.setHeader("X-IMI-App-OEM", Build.MANUFACTURER.toString());
			
			header.setHeader("X-IMI-App-Model", Build.MODEL.toString());
			
			header.setHeader("X-IMI-App-OSVersion", Build.VERSION.RELEASE.toString());
			
			final WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
			final int height = wm.getDefaultDisplay().getHeight();
			final int width = wm.getDefaultDisplay().getWidth();
			header.setHeader("X-IMI-App-Res", width+"x"+height);
			
			header.setHeader("X-IMI-DEV-ID", ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId());
			
			
			header.setHeader("X-IMI-LANG", Locale.getDefault().getDisplayLanguage());

			final TelephonyManager myTelephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			String carrierName = myTelephonyManager.getNetworkOperatorName();
			
			// An empty operator name is sent as wifi instead.
			if (carrierName.equalsIgnoreCase("")) {
				carrierName = "wifi";
			}
			
			header.setHeader("X-IMI-CARRIER", carrierName);

			final Account[] accounts = AccountManager.get(context).getAccountsByType("com.google");
			// Only the first Google account is used. With none, X-IMI-EMAIL is set to an empty
			// string, so the header is present whenever this step is reached.
			final Account goggleAccount = accounts.length > 0 ? accounts[0] : null;
			final String email = goggleAccount == null ? null : goggleAccount.name;
			final String name = goggleAccount == null ? null : goggleAccount.name;
			if (email != null) {
				header.setHeader("X-IMI-EMAIL", email);
			} else {
				header.setHeader("X-IMI-EMAIL", "");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return header;
	}
}
