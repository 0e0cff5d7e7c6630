package com.zalmevex.musicbox.download;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.database.DatabaseUtils;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.widget.Toast;

import com.zalmevex.musicbox.R;
import com.zalmevex.musicbox.database.DownloadStore;
import com.zalmevex.musicbox.listener.DownloadListener;
import com.zalmevex.musicbox.model.HeaderMap;
import com.zalmevex.musicbox.services.DownloadService;

/**
 * Queues downloads in the store and talks to DownloadService through Messengers. what=1 registers
 * replyMessenger, 2 unregisters it, and 9 announces a new queue row.
 */
public final class DownloadManager {
	private Context context = null;
	private Intent serviceIntent = null;
	private String tag = null;
	boolean bound;
	Messenger serviceMessenger = null;
	final Messenger replyMessenger = new Messenger(new DownloadHandler(this));
	DownloadListener listener = null;
	public DownloadStore store = null;
	private ServiceConnection connection = new DownloadServiceConnection(this);

	public DownloadManager(Context paramContext) {
		context = paramContext;
	}

	/**
	 * Duration 0 is Toast.LENGTH_SHORT.
	 */
	private void showToast(int paramInt) {
		Toast.makeText(context, paramInt, 0).show();
	}

	private void bindToService(Intent paramIntent) {
		// Flag 1 is BIND_AUTO_CREATE. bound is set at once, while serviceMessenger arrives only
		// later through DownloadServiceConnection.
		context.bindService(paramIntent, connection, 1);
		bound = true;
	}

	/**
	 * Matches by class name against every running service on the device.
	 */
	private boolean isServiceRunning(String paramString) {
		for (ActivityManager.RunningServiceInfo localRunningServiceInfo : ((ActivityManager) context
				.getSystemService("activity")).getRunningServices(Integer.MAX_VALUE)) {
			if (paramString.equals(localRunningServiceInfo.service
					.getClassName()))
				return true;
		}
		return false;
	}

	private void unbindFromService() {
		if (bound) {
			if (serviceMessenger != null) {
				try {
					// Unregisters before unbinding so the service stops replying to this manager.
					Message localMessage = Message.obtain(null, 2);
					localMessage.replyTo = replyMessenger;
					serviceMessenger.send(localMessage);
				} catch (RemoteException localRemoteException) {
				} catch (Exception localException) {
				}
			}
			context.unbindService(connection);
			bound = false;
		}
	}

	private static String quote(String value) {
		// String.valueOf turns null into the text "null", so a missing field is stored as that
		// quoted word rather than SQL NULL.
		return DatabaseUtils.sqlEscapeString(String.valueOf(value));
	}

	private DownloadStore getStore() {
		if (store == null) {
			store = new DownloadStore(context);
		}
		return store;
	}

	/**
	 * Binds only when the service is already running. Otherwise binding waits for
	 * startDownloadService.
	 */
	public final void setListener(DownloadListener paramListener) {
		listener = paramListener;
		if (isServiceRunning(DownloadService.class.getName())) {
			if (serviceIntent == null)
				serviceIntent = new Intent(context, DownloadService.class);
			bindToService(serviceIntent);
		}
	}

	/**
	 * A duplicate id shows a toast and is not queued again. downloadurl must be non-null, since
	 * spaces are stripped from it before it is copied.
	 */
	public final void enqueueDownload(HeaderMap paramValueMap) {
		String id = paramValueMap.getString("id");
		this.store = getStore();
		if (this.store.isQueued(id)) {
			showToast(R.string.taatdq);
		} else {
			HeaderMap localValueMap = new HeaderMap();
			localValueMap.setString("CID", new StringBuilder(String.valueOf(paramValueMap.getString("id"))).toString());
			localValueMap.setString("TITLE", new StringBuilder(String.valueOf(paramValueMap.getString("title"))).toString());
			localValueMap.setString("ALBUMNAME", new StringBuilder(String.valueOf(paramValueMap.getString("parenttitle"))).toString());
			localValueMap.setString("DOWNLOADURL", new StringBuilder(String.valueOf(paramValueMap.getString("downloadurl").replace(" ", ""))).toString());
			localValueMap.setString("CTYPE", new StringBuilder(String.valueOf(paramValueMap.getString("imagetype"))).toString());
			localValueMap.setString("DWNTYPE", new StringBuilder(String.valueOf(paramValueMap.getString("dwn_type"))).toString());
			localValueMap.setString("ALBUMQUERY", new StringBuilder(String.valueOf(paramValueMap.getString("album_query"))).toString());
			// Builds the TRACKS insert that is stored with the queue row. Values must stay in the
			// order of the column list. The last three columns take dwn_type, tag and a single
			// space.
			StringBuffer localStringBuffer = new StringBuffer();
			localStringBuffer.append("INSERT INTO TRACKS (");
			localStringBuffer.append("id, title, cattype, imagetype, desc, displayduration, ");
			localStringBuffer.append("duration, packshot, prelisten, downloadurl, ");
			localStringBuffer.append("artistname, genreid, price, filesize, ");
			localStringBuffer.append("isdownloaded, size_high, size_low, size_128, size_64, ");
			localStringBuffer.append("albumid, userid, position");
			localStringBuffer.append(") VALUES (");
			String trackId = paramValueMap.getString("id");
			// Only id becomes SQL NULL when absent. Every other field goes through quote.
			localStringBuffer.append(trackId == null ? "null" : quote(trackId));
			localStringBuffer.append(",");
			localStringBuffer.append(quote(paramValueMap.getString("title")));
			localStringBuffer.append(",");
			localStringBuffer.append(quote(paramValueMap.getString("cattype")));
			localStringBuffer.append(",");
			localStringBuffer.append(quote(paramValueMap.getString("imagetype")));
			localStringBuffer.append(",");
			localStringBuffer.append(quote(paramValueMap.getString("desc")));
			localStringBuffer.append(",");
			localStringBuffer.append(quote(paramValueMap.getString("displayduration")));
			localStringBuffer.append(",");
			localStringBuffer.append(quote(paramValueMap.getString("duration")));
			localStringBuffer.append(",");
			localStringBuffer.append(quote(paramValueMap.getString("packshot")));
			localStringBuffer.append(",");
			localStringBuffer.append(quote(paramValueMap.getString("prelisten")));
			localStringBuffer.append(",");
			localStringBuffer.append(quote(paramValueMap.getString("downloadurl")));
			localStringBuffer.append(",");
			localStringBuffer.append(quote(paramValueMap.getString("artistname")));
			localStringBuffer.append(",");
			localStringBuffer.append(quote(paramValueMap.getString("genreid")));
			localStringBuffer.append(",");
			localStringBuffer.append(quote(paramValueMap.getString("price")));
			localStringBuffer.append(",");
			localStringBuffer.append(quote(paramValueMap.getString("filesize")));
			localStringBuffer.append(",");
			localStringBuffer.append(quote(paramValueMap.getString("isdownloaded")));
			localStringBuffer.append(",");
			localStringBuffer.append(quote(paramValueMap.getString("size_high")));
			localStringBuffer.append(",");
			localStringBuffer.append(quote(paramValueMap.getString("size_low")));
			localStringBuffer.append(",");
			localStringBuffer.append(quote(paramValueMap.getString("size_128")));
			localStringBuffer.append(",");
			localStringBuffer.append(quote(paramValueMap.getString("size_64")));
			localStringBuffer.append(",");
			localStringBuffer.append(quote(paramValueMap.getString("dwn_type")));
			localStringBuffer.append(",");
			localStringBuffer.append(quote(tag));
			localStringBuffer.append(",");
			localStringBuffer.append("'").append(" ").append("'");
			localStringBuffer.append(")");
			localValueMap.setString("QUERY", localStringBuffer.toString());
			long l = this.store.addToQueue(localValueMap);
			if (l != -1L) {
				showToast(R.string.tatdq);
				// Binding is asynchronous, so right after the service starts serviceMessenger is
				// usually still null and message 9 is not sent.
				if (!isServiceRunning(DownloadService.class.getName()))
					startDownloadService();
				try {
					if (serviceMessenger != null) {
						Message localMessage = Message.obtain(null, 9);
						// The service counts its total from the downloads still queued.
						localMessage.arg1 = this.store.getPendingCount();
						serviceMessenger.send(localMessage);
					}
				} catch (RemoteException localRemoteException) {
				} catch (Exception localException) {
				}
			} else {
				showToast(R.string.ftattdqptl);
			}
		}
	}

	public final void setTag(String paramString) {
		tag = paramString;
	}

	public final boolean startDownloadService() {
		// Binds before startService. listener must already be set, or the event 3 call throws.
		serviceIntent = new Intent(context, DownloadService.class);
		bindToService(serviceIntent);
		Toast.makeText(context, R.string.ds, 0).show();
		context.startService(serviceIntent);
		listener.onDownloadEvent(3, 0, 0, "");
		return false;
	}

	public final void stopDownloadService() {
		// Unbinding first sends the unregister message while the messenger is still connected.
		unbindFromService();
		if (serviceIntent == null)
			serviceIntent = new Intent(context, DownloadService.class);
		context.stopService(serviceIntent);
	}

	public final void disconnect() {
		unbindFromService();
	}

	public final void closeStore() {
		// Stop ends the queue: with the bar gone, nothing would start its rows again.
		getStore().clear();
		getStore().close();
	}
}
