/*
 * Sends a JSON payload to a URL on a background thread and reports the parsed JSON reply to a
 * CallbackListener. doInBackground runs sendRequest, which opens the connection through
 * openConnection, writes the body, stores the reply in responseJson and returns an integer status
 * code. onPostExecute then turns that code into an error message or passes responseJson on. Each
 * listener call carries the requestId given to the constructor.
 */
package com.galbevel.request;

import android.os.AsyncTask;

import com.galbevel.callback.CallbackListener;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URL;

import org.json.JSONObject;

public final class ServerRequestTask extends AsyncTask {
	JSONObject payload;

	private HttpURLConnection connection = null;
	private String url = null;
	private String requestType = "";
	private DataOutputStream outputStream = null;
	private String errorMessage = "";
	private JSONObject responseJson = null;
	private CallbackListener listener = null;
	private int requestId = -1;

	public ServerRequestTask (final CallbackListener listener, final JSONObject payload, final String requestType, final int requestId) {
		this.payload = payload;
		this.listener = listener;
		this.requestType = requestType;
		this.requestId = requestId;
	}

	/**
	 * Status codes: 0 success, 1 no connection or an unexpected failure such as an unparsable
	 * reply, 2 socket error or timeout, 3 connect failure, 4 malformed URL, 8 any HTTP status
	 * other than 200.
	 */
	private Integer sendRequest (final String ...strings) {
		InputStream inputStream = null;
		url = (String) strings[0];
		try {
			String method = "POST";
			// The listed request types, compared ignoring case, are sent as PUT. Every other type,
			// including an empty one, uses POST.
			if (requestType.equalsIgnoreCase("unregister") == true ||
					requestType.equalsIgnoreCase("unsubscribe") == true ||
					requestType.equalsIgnoreCase("delivery") == true ||
					requestType.equalsIgnoreCase("updateloc") == true ||
					requestType.equalsIgnoreCase("userUpdate") == true ||
					requestType.equalsIgnoreCase("getInbox") == true ||
					requestType.equalsIgnoreCase("getUpdateInbox") == true) {
				method = "PUT";
			}
			connection = openConnection (url, method);
			if (connection != null) {
				outputStream = new DataOutputStream(connection.getOutputStream());
				outputStream.writeBytes(payload.toString());
				// getResponseCode sends the request and waits for the reply, so the body must
				// already be written at this point.
				final int responseCode = connection.getResponseCode();
				final String responseMessage = connection.getResponseMessage();
				outputStream.flush();
				if (responseCode == HttpURLConnection.HTTP_OK) {
					inputStream = connection.getInputStream();
					final byte[] byte_buffer = new byte[4096];
					final ByteArrayOutputStream outstream = new ByteArrayOutputStream();
					int bytes_read =0, offset =0;
					// Reads 4096-byte chunks until read returns -1, then decodes the collected
					// bytes as UTF-8 and parses them as a JSON object.
					while(( bytes_read = inputStream.read(byte_buffer)) >= 0 ) { 
						outstream.write(byte_buffer, offset, bytes_read); 
					} 			
					byte[] result = outstream.toByteArray();
					String rpcData = new String(result, "UTF-8");	
					responseJson = new JSONObject (rpcData);
				} else {
					return 8;
				}
			} else {
				return 1;
			}
		} catch (MalformedURLException e) {
			e.printStackTrace();
			return 4;
		} catch (ConnectException e) {
			e.printStackTrace();
			return 3;
		} catch (SocketException e) {// thrown when unexpected issues with socket here :- may be timeout 
			e.printStackTrace();
			return 2;
		} catch (SocketTimeoutException e) {
			e.printStackTrace();
			return 2;
		} catch (Exception e) {
			e.printStackTrace();
			return 1;
		} finally {
			// Close all the connections
			try {
				if(connection != null) {
					connection.disconnect();
					connection =null;
				}

				if (inputStream != null) {
					inputStream.close();
				}

				if(outputStream!=null) {
					outputStream.close();
					outputStream = null;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return 0;
	}

	/**
	 * Each attempt sets the connection up for body output, JSON content and 10-second connect and
	 * read timeouts, then connects. Malformed URLs and other errors are rethrown at once.
	 */
	private static HttpURLConnection openConnection (final String urlstring, String method) throws MalformedURLException, SocketTimeoutException, Exception {
		HttpURLConnection urlConnection = null;
		for (int i=0; i<=5; i++) { // a timeout is retried only on the first attempt
			try {
				final URL url = new URL(urlstring);
				urlConnection = (HttpURLConnection) url.openConnection();
				if (urlConnection != null) {
					urlConnection.setDoInput(true);
					urlConnection.setDoOutput(true);
					urlConnection.setUseCaches(false);
					urlConnection.setRequestMethod(method);
					urlConnection.setRequestProperty("Connection", "Keep-Alive");
					urlConnection.setRequestProperty("key", "YOUR_API_KEY");
					urlConnection.setRequestProperty("Content-Type", "application/json");
					urlConnection.setReadTimeout(10000);
					urlConnection.setConnectTimeout(10000);

					urlConnection.connect();
					return urlConnection;
				}
			} catch (MalformedURLException e) {
				throw e;
			} catch (SocketTimeoutException e) {
				if(i == 0) {
					continue;
				}
				throw e;
			} catch (Exception e) {
				throw e;
			}
		}
		// Reached only when no pass connects or throws, which requires url.openConnection to
		// return null. sendRequest turns the null into code 1.
		return null;
	}

	@Override
	protected final Object doInBackground (final Object ...objects) {
		// The execute arguments must form a String array whose first element is the URL; any
		// further elements are ignored.
		return sendRequest((String[]) objects);
	}

	@Override
	protected final void onProgressUpdate (final Object ...objects) {
	}

	@Override
	protected final void onCancelled() {
		if (listener != null) {
			// AsyncTask skips onPostExecute after cancellation, so this is the listener's only
			// notification for a cancelled task.
			listener.onRequestCancelled(requestId, "Your Cancelled");
		}
		super.onCancelled();
	}

	@Override
	protected final void onPostExecute(final Object object) {
		final Integer returnValue = (Integer)object;
		
		if(connection != null) {
			connection.disconnect();
			connection =null;
		}
		
		// Each nonzero code picks its message from the checks below, so code 8, for example, gives
		// Server temporarily unavailable. A code that matches none of them keeps the previous
		// errorMessage, which starts empty.
		if (returnValue != 0) {
			if (returnValue == 3 || returnValue == 6 || returnValue == 7) {
				errorMessage = "Server not reachable.!";
			}
			if (returnValue == 2) {
				errorMessage = "Server connection timeout.!";
			}
			if (returnValue == 4) {
				errorMessage = "Invalid URL";
			}
			if (returnValue == 1) {
				errorMessage = "Invalid server response : ";
			}
			if (returnValue == 5) {
				errorMessage = "No Internet, Please check your network settings";
			}
			if (returnValue == 8) {
				errorMessage = "Server temporarily unavailable";
			}
			if (returnValue == 1112) {
				errorMessage = "APP ID NOT FOUND | IN REGISTRATION.!!!";
			}
			if (listener != null) {
				listener.onRequestFailed(requestId, errorMessage);
			}
		} else {
			if (listener != null) {
				listener.onRequestComplete(requestId, responseJson);
			}
		}
	}
}
