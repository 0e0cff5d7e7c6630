package com.galbevel.push;

import android.content.Context;
import android.content.SharedPreferences;

public class LibraryConstants {

	private Context context = null;
	/**
	 * Shared by every instance and persisted under the domain key.
	 */
	private static String domainName = null;
    public static String title = "PushNotification Application";
	public static String app_name="APNP";
		
	public LibraryConstants(Context context) {
		this.context = context;
	}

	public void addToStore(String key,String value) {
		SharedPreferences prefs = context.getSharedPreferences(app_name, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(key, value);
		editor.commit();
	}

	public String getFromStore(String key) {
		SharedPreferences prefs = context.getSharedPreferences(app_name, Context.MODE_PRIVATE);
		// Returns an empty string when the key is absent, so after one lazy load domainName is no
		// longer null.
		return prefs.getString(key, "");
	}

	public String getRegUrl() {
		if (domainName == null)
			domainName = getFromStore("domain");
		if (domainName != null
				&& (domainName.startsWith("http://") || domainName
				.startsWith("https://")))
			return domainName + "/appnotify/register";

		return "https://" + domainName + "/appnotify/register";
	}
	
	/**
	 * Does not load from the store, so it is null until setDomain or a lazy load has run.
	 */
	public String getDomain(){
		return domainName;
	}

    public String getInbox() {
        if (domainName == null)
            domainName = getFromStore("domain");
        if (domainName != null
                && (domainName.startsWith("http://") || domainName
                .startsWith("https://")))
            return domainName + "/appnotify/getinbox";

        return "https://" + domainName + "/appnotify/getinbox";
    }
    
    public String getUpdateInbox() {
        if (domainName == null)
            domainName = getFromStore("domain");
        if (domainName != null
                && (domainName.startsWith("http://") || domainName
                .startsWith("https://")))
            return domainName + "/appnotify/updateinbox";

        return "https://" + domainName + "/appnotify/updateinbox";
    }

	 public String getChatUrl() {
        if (domainName == null)
        	domainName = getFromStore("domain");
        if (domainName != null
        		&& (domainName.startsWith("http://") || domainName
                .startsWith("https://")))
        	return domainName + "/appnotify/targetpush";

        return "https://" + domainName + "/appnotify/targetpush";
    }

    public String getUpdateUrl() {
        if (domainName == null)
            domainName = getFromStore("domain");
        if (domainName != null
                && (domainName.startsWith("http://") || domainName
                .startsWith("https://")))
            return domainName + "/appnotify/updatedelivery";

        return "https://" + domainName + "/appnotify/updatedelivery";
    }
    
	/**
	 * The argument is the preference key, not a domain; callers pass domain.
	 */
	public String getDomain(String domain) {

		if (domainName == null)
			domainName = getFromStore(domain);

		return domainName;
	}
	
	public void setDomain(String domain) {

		// A null or blank value becomes the default host; otherwise the value is trimmed, so "
		// a.example " becomes a.example.
		if (domain == null || domain.trim().length() == 0)
			domain = "notify.example";
		else
			domain = domain.trim();

		domainName = domain;

		// Persisting the domain lets a later process, where the static field starts null, reload
		// it lazily.
		addToStore("domain", domainName);
	}

	public String getSubsUrl() {
		if (domainName == null)
			domainName = getFromStore("domain");
		if (domainName != null
				&& (domainName.startsWith("http://") || domainName
				.startsWith("https://")))
			return domainName + "/appnotify/subscribe";

		return "https://" + domainName + "/appnotify/subscribe";
	}
}
