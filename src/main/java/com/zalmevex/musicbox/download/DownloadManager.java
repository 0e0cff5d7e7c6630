/*
 * Queues track downloads in a local store and drives a background download service through
 * Messenger messages. enqueueDownload writes a queue row holding the track fields plus a
 * ready-made TRACKS insert statement. It then starts the service if it is not running and sends
 * the service the pending count. DownloadServiceConnection fills serviceMessenger once binding
 * completes, and DownloadHandler passes the service's replies to the listener.
 * startDownloadService calls the listener directly, so setListener must come first.
 */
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

public final class DownloadManager {
	private Context context = null;
	private Intent serviceIntent = null;
	private String tag = null;
	/**
	 * True from the bind request until unbindFromService. It does not mean serviceMessenger is
	 * ready.
	 */
	boolean bound;
	Messenger serviceMessenger = null;
	/**
	 * Given as replyTo on every registration message, so the service's replies reach
	 * DownloadHandler on this thread.
	 */
	final Messenger replyMessenger = new Messenger(new DownloadHandler(this));
	DownloadListener listener = null;
	public DownloadStore store = null;
	private ServiceConnection connection = new DownloadServiceConnection(this);

	public DownloadManager(Context context) {
		this.context = context;
	}

	private void showToast(int message) {
		Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
	}

	private void bindToService(Intent intent) {
		// bound is set at once, while serviceMessenger arrives only
		// later through DownloadServiceConnection.
		context.bindService(intent, connection, Context.BIND_AUTO_CREATE);
		bound = true;
	}

	private boolean isServiceRunning(String className) {
		// Scans every running service and matches on the fully qualified class name.
		for (ActivityManager.RunningServiceInfo serviceInfo : ((ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE)).getRunningServices(Integer.MAX_VALUE)) {
			if (className.equals(serviceInfo.service
					.getClassName()))
				return true;
		}
		return false;
	}

	private void unbindFromService() {
		if (bound) {
			// If the connection never completed, the code-2 notice is skipped but the unbind still
			// happens.
			if (serviceMessenger != null) {
				try {
					// Code 2 carries the same replyMessenger that the code-1 registration in
					// DownloadServiceConnection sent.
					Message message = Message.obtain(null, 2);
					message.replyTo = replyMessenger;
					serviceMessenger.send(message);
				} catch (RemoteException remoteException) {
				} catch (Exception exception) {
				}
			}
			context.unbindService(connection);
			bound = false;
		}
	}

	private static String quote(String value) {
		// A null value becomes the text 'null', not SQL NULL. For example, O'Neil becomes
		// 'O''Neil'.
		return DatabaseUtils.sqlEscapeString(String.valueOf(value));
	}

	private DownloadStore getStore() {
		if (store == null) {
			store = new DownloadStore(context);
		}
		return store;
	}

	public final void setListener(DownloadListener listener) {
		this.listener = listener;
		// A screen that sets a listener while the service already runs re-binds, so it receives
		// that service's events.
		if (isServiceRunning(DownloadService.class.getName())) {
			if (serviceIntent == null)
				serviceIntent = new Intent(context, DownloadService.class);
			bindToService(serviceIntent);
		}
	}

	public final void enqueueDownload(HeaderMap track) {
		String id = track.getString("id");
		this.store = getStore();
		// A track whose id is already queued is not added again; only a toast is shown.
		if (this.store.isQueued(id)) {
			showToast(R.string.taatdq);
		} else {
			HeaderMap row = new HeaderMap();
			row.setString("CID", String.valueOf(track.getString("id")));
			row.setString("TITLE", String.valueOf(track.getString("title")));
			row.setString("ALBUMNAME", String.valueOf(track.getString("parenttitle")));
			// Spaces are removed, so "a b.mp3" is stored as "ab.mp3".
			row.setString("DOWNLOADURL", String.valueOf(track.getString("downloadurl").replace(" ", "")));
			row.setString("CTYPE", String.valueOf(track.getString("imagetype")));
			row.setString("DWNTYPE", String.valueOf(track.getString("dwn_type")));
			row.setString("ALBUMQUERY", String.valueOf(track.getString("album_query")));
			// The INSERT text is only stored in the QUERY column of the queue row and is not
			// executed here.
			StringBuffer query = new StringBuffer();
			query.append("INSERT INTO TRACKS (");
			query.append("id, title, cattype, imagetype, desc, displayduration, ");
			query.append("duration, packshot, prelisten, downloadurl, ");
			query.append("artistname, genreid, price, filesize, ");
			query.append("isdownloaded, size_high, size_low, size_128, size_64, ");
			query.append("albumid, userid, position");
			query.append(") VALUES (");
			String trackId = track.getString("id");
			// Only a null id becomes SQL NULL; every other field goes through quote, which writes
			// 'null' for a missing value.
			query.append(trackId == null ? "null" : quote(trackId));
			query.append(",");
			query.append(quote(track.getString("title")));
			query.append(",");
			query.append(quote(track.getString("cattype")));
			query.append(",");
			query.append(quote(track.getString("imagetype")));
			query.append(",");
			query.append(quote(track.getString("desc")));
			query.append(",");
			query.append(quote(track.getString("displayduration")));
			query.append(",");
			query.append(quote(track.getString("duration")));
			query.append(",");
			query.append(quote(track.getString("packshot")));
			query.append(",");
			query.append(quote(track.getString("prelisten")));
			query.append(",");
			query.append(quote(track.getString("downloadurl")));
			query.append(",");
			query.append(quote(track.getString("artistname")));
			query.append(",");
			query.append(quote(track.getString("genreid")));
			query.append(",");
			query.append(quote(track.getString("price")));
			query.append(",");
			query.append(quote(track.getString("filesize")));
			query.append(",");
			query.append(quote(track.getString("isdownloaded")));
			query.append(",");
			query.append(quote(track.getString("size_high")));
			query.append(",");
			query.append(quote(track.getString("size_low")));
			query.append(",");
			query.append(quote(track.getString("size_128")));
			query.append(",");
			query.append(quote(track.getString("size_64")));
			query.append(",");
			// Values bind to columns by position, so dwn_type fills albumid and the tag set
			// through setTag fills userid.
			query.append(quote(track.getString("dwn_type")));
			query.append(",");
			query.append(quote(tag));
			query.append(",");
			// position is written as a single space.
			query.append("'").append(" ").append("'");
			query.append(")");
			row.setString("QUERY", query.toString());
			long rowId = this.store.addToQueue(row);
			// A result of -1 from addToQueue is treated as a failed insert.
			if (rowId != -1L) {
				showToast(R.string.tatdq);
				if (!isServiceRunning(DownloadService.class.getName()))
					startDownloadService();
				try {
					// Just after startDownloadService, binding is still asynchronous, so
					// serviceMessenger is usually null and no count is sent.
					if (serviceMessenger != null) {
						Message message = Message.obtain(null, 9);
						// The service counts its total from the downloads still queued.
						message.arg1 = this.store.getPendingCount();
						serviceMessenger.send(message);
					}
				} catch (RemoteException remoteException) {
				} catch (Exception exception) {
				}
			} else {
				showToast(R.string.ftattdqptl);
			}
		}
	}

	public final void setTag(String tag) {
		this.tag = tag;
	}

	public final boolean startDownloadService() {
		serviceIntent = new Intent(context, DownloadService.class);
		bindToService(serviceIntent);
		Toast.makeText(context, R.string.ds, Toast.LENGTH_SHORT).show();
		// The service is both bound and started, so it keeps running after an unbind until
		// stopService is called.
		context.startService(serviceIntent);
		listener.onDownloadEvent(3, 0, 0, "");
		// The result is always false.
		return false;
	}

	public final void stopDownloadService() {
		// Unbinding comes first, because a service that is still bound is not destroyed by
		// stopService alone.
		unbindFromService();
		// The intent may be null if this manager never bound or started the service.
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
		// The store is cleared before it is closed, because clear needs an open store.
		getStore().close();
	}
}
