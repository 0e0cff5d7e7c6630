/*
 * Fetches the user's account details over HTTP in the background for SplashActivity, stores them
 * as preferences, and then maps an integer status to the next step on the UI thread.
 * doInBackground returns 0 on success, -1 or 5 when there is no connection, and 1 to 7 for
 * failures. onPostExecute then opens the next screen, asks for a language first, or shows a
 * matching toast or the no-network dialog. The connection is a field so that onCancelled can
 * disconnect it.
 */
package com.zalmevex.musicbox;

import android.content.Intent;
import android.os.AsyncTask;

import com.zalmevex.musicbox.network.ClientConfig;
import com.zalmevex.musicbox.ui.DialogUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketException;
import java.net.SocketTimeoutException;

import org.json.JSONObject;

final class UserInfoLoader extends AsyncTask{
	final SplashActivity activity;
	/**
	 * Shared with onCancelled so that a cancel can disconnect a request still in progress; the
	 * finally block clears it.
	 */
	HttpURLConnection connection = null;
	//Request type; 3 reads the user info
	short mode = 0;
	public UserInfoLoader(SplashActivity activity) {
		this.activity = activity;
		this.mode = 3;
	}
	
	/**
	 * params[0] is the request URL; its spaces are encoded before the connection is opened.
	 */
	protected final Object doInBackground(Object... params) {
		InputStream instream = null;
		try{
			// With no connection it waits one second, then returns -1 for a logged-in user, who
			// continues as on success, or 5, which shows the no-network dialog.
			if (activity.tracker.queryInfo("getConnectionInfo").equalsIgnoreCase("none")){
				Thread.sleep(1000);
				if (activity.getPreference("isLogin").equalsIgnoreCase("1"))
					return -1;
				else
					return 5;
			}
			ClientConfig.setHeaders(activity.headers);
			String urlString = DialogUtils.encodeSpaces(String.valueOf(params[0]));
			connection = ClientConfig.openConnection(urlString);
						
			if (connection==null)
				return 1;

			instream = connection.getInputStream();
			
			int count = -1;
			byte[] buffer = new byte[4096];
            ByteArrayOutputStream byteArray = new ByteArrayOutputStream();
            // Reads in 4096-byte chunks until read returns -1, so the whole body is buffered
            // before it is decoded as UTF-8.
            while ((count = instream.read(buffer)) >= 0) {
                byteArray.write(buffer, 0, count);
            }
            byte data[] = byteArray.toByteArray();
            String responseString="";
            responseString = new String(data, "UTF-8");
            
            switch(mode){
            
	            case 3:
	            	// A logged-in user keeps the stored details; the response is not parsed and
	            	// the result is still 0.
	            	if (activity.getPreference("isLogin").equalsIgnoreCase("1"))
	        			break;
	            	JSONObject jObject = new JSONObject(responseString);
					
	            	activity.setPreference("msisdn", jObject.optString("msisdn"));
	            	activity.setPreference("country", jObject.optString("country"));
	            	activity.setPreference("countrycode", jObject.optString("countrycode"));
					activity.setPreference("subscribed", jObject.optString("subscribed"));
					activity.setPreference("ccode", jObject.optString("ccode"));
					// The raw value is stored first and then mapped case-insensitively: "g"
					// becomes "y", "c" and "s" become "n", and "s" also sets subscribed_sus to
					// "n"; any other value stays as received.
					String type = jObject.optString("subscribed");
					activity.setPreference("subscribed",type);
					if (type.equalsIgnoreCase("g"))
						activity.setPreference("subscribed","y");
					if (type.equalsIgnoreCase("c"))
						activity.setPreference("subscribed","n");
					if (type.equalsIgnoreCase("s")){
						activity.setPreference("subscribed", "n");
						activity.setPreference("subscribed_sus", "n");
					}					
					// An empty msisdn clears the login and identity preferences, so isLogin no
					// longer reads "1".
					if (jObject.optString("msisdn").length()==0){
						activity.setPreference("isLogin", "");
						activity.setPreference("userid", "");
						activity.setPreference("email", "");
						activity.setPreference("subscribed_sus", "");
					}
	    			break;
			   }            
		}
		catch (SocketTimeoutException ste) {
            ste.printStackTrace();
            return 2;
        }
		catch (MalformedURLException mue){
			return 4;
		}
        catch (ConnectException e) {
        	return 3;
        }
        catch (SocketException se){
        	return 6;
        }
        catch(Exception e) {
        	e.printStackTrace();
            return 7;
        }
		finally{
			if (instream!=null){
				try{
					instream.close();
				}catch(IOException e){}
			}
			if (connection!=null)
				connection.disconnect();
			connection = null;
		}
		return 0;
	}
	
	protected final void onCancelled() {
		try{
			if (connection!=null){
				connection.disconnect();
				connection = null;
			}
		}catch(Exception e){}
		super.onCancelled();
	}
	
	protected final void onPostExecute(Object result) {
		// Results 0 and -1 both continue; country group 2 needs a language, so without a stored
		// "lang" it first opens LanguageActivity with request code 2798.
		switch((Integer)result){
		case 0:
		case -1:
			if (activity.getCountryGroup()==2){
				if (activity.getPreference("lang").length()>0)
					activity.openNextScreen();
				else{
	        		Intent i = new Intent(activity, LanguageActivity.class);
	            	activity.startActivityForResult(i, 2798);
				}
			}
			else
				activity.openNextScreen();
			break;			
        case 1:
            //Invalid server response
        	activity.showToast(R.string.isr);
            break;
        case 2:
            //Socket timeout.
        	activity.showToast(R.string.sct);
            break;
        case 3:
            //Connect Exception.
        	activity.showToast(R.string.snr1);
            break;
        case 4:
            //Malformed URL.
        	activity.showToast(R.string.iurl);
            break;
        case 5:
            //No internet connection available.
        	activity.showNoNetworkDialog();
            break;
        case 6:
            //Socket exception
        	activity.showToast(R.string.snr2);
            break;
        case 7:
            //Exception
        	activity.showToast(R.string.snr3);
            break;
		}
	}
}
