/*
 * Reads a country code from a JSON response and stores a matching language preference, then asks
 * the application to check for updates.
 */
package com.zalmevex.musicbox;

import com.zalmevex.musicbox.listener.ResponseListener;
import com.zalmevex.musicbox.model.PreferenceStore;

import org.json.JSONObject;

final class CountryCheckCallback implements ResponseListener{
	
	final WynkApplication app;
	
	CountryCheckCallback(WynkApplication app){
		this.app = app;
	}
	
	public final void onResponse(Object result, int customObject) {
    	if (result!=null){
			 try{		
				 String responseString = result.toString();
				 JSONObject jObject;
				 jObject = new JSONObject(responseString);
				 String countryCode = jObject.optString("ccode");
				
				 if (app.englishCodes.contains(countryCode))
					 PreferenceStore.getInstance(app).putString("lang", "en");
		        			
				 // Checked after the English list, so a code in both lists ends as "fr"; a null
				 // result or a parse failure skips checkUpdates, since the catch is empty.
				 if (app.frenchCodes.contains(countryCode))
					PreferenceStore.getInstance(app).putString("lang", "fr");
					
   	    		 app.checkUpdates();
	        	}catch(Exception e){}
	        }
    }
 
    public final void onError(String error, int customObject) {
    }
}
