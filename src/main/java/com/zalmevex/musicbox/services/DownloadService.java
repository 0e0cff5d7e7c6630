/*
 * One worker thread walks the store's queue: each row's file is fetched whole into memory and
 * written by save, then its queries run and its row is removed. The volatile stopped flag, set in
 * onDestroy, is checked between rows and between buffer reads, so a stop ends the loop and reports
 * -2 instead of 5. sendStatus drops updates while clientMessenger is null.
 */
package com.zalmevex.musicbox.services;

import android.app.Service;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.telephony.TelephonyManager;

import com.zalmevex.musicbox.database.DownloadStore;
import com.zalmevex.musicbox.model.AppPaths;
import com.zalmevex.musicbox.model.HeaderMap;
import com.zalmevex.musicbox.model.PreferenceStore;
import com.zalmevex.musicbox.network.ClientConfig;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.ObjectOutputStream;
import java.net.HttpURLConnection;

/**
 * Downloads the queued rows one by one: each file is saved where the player reads it (a
 * serialized HeaderMap of imei, userid and data), its stored inserts put it in the library, and its
 * row leaves the queue. Progress goes to the bound client: 3 a file starts, 4 bytes (Long[]: [1]
 * done, [2] total, [4] ms left), 6 an error, 7 a file done, 5 the queue done, -2 stopped.
 */
public class DownloadService extends Service implements Runnable {
	Messenger clientMessenger;
	HeaderMap currentItem;
	/**
	 * 1-based; it advances after every attempted row, whether the row succeeded or failed.
	 */
	int downloadIndex = 1;
	int downloadTotal = 0;
	MediaScannerConnection scannerConnection;
	private DownloadStore store;
	private volatile boolean stopped = false;
	private Thread worker;

	@Override
	public IBinder onBind(Intent intent) {
		return new Messenger(new DownloadHandler(this)).getBinder();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A start while the worker runs leaves it alone, so a second thread never walks the same
		// queue.
		if (worker == null || !worker.isAlive()) {
			stopped = false;
			downloadIndex = 1;
			store = new DownloadStore(this);
			worker = new Thread(this);
			worker.start();
		}
		return START_NOT_STICKY;
	}

	@Override
	public void onDestroy() {
		stopped = true;
		super.onDestroy();
	}

	int getPendingCount() {
		return store == null ? 0 : store.getPendingCount();
	}

	void sendStatus(int what, int arg1, int arg2, Object obj) {
		Messenger client = clientMessenger;
		if (client != null) {
			try {
				client.send(Message.obtain(null, what, arg1, arg2, obj));
			} catch (Exception e) {
			}
		}
	}

	@Override
	public void run() {
		downloadTotal = getPendingCount();
		while (!stopped && (currentItem = store.next()) != null) {
			String title = currentItem.getString("TITLE");
			// Max keeps the total from falling below the index when rows arrive after the count
			// was taken: a count of 2 with a third row reports 3 of 3.
			sendStatus(3, downloadIndex, Math.max(downloadTotal, downloadIndex), title);
			try {
				// Anything but letters, digits and underscores is stripped: title "Hi There!" and
				// CID "7" give the name "HiThere_7".
				String path = AppPaths.directory + (title + "_" + currentItem.getString("CID")).replaceAll("[^a-zA-Z0-9_]+", "");
				byte[] data = fetch(currentItem.getString("DOWNLOADURL"));
				// Only a stop gives null; the row stays queued and the loop ends.
				if (data == null) {
					break;
				}
				save(path, data);
				store.run(currentItem.getString("QUERY"));
				store.run(currentItem.getString("ALBUMQUERY"));
				store.remove(currentItem.getString("CID"));
				MediaScannerClient.startScan(new MediaScannerClient(this, path));
				sendStatus(7, downloadIndex, downloadTotal, title);
			} catch (Exception e) {
				store.remove(currentItem.getString("CID"));
				sendStatus(6, downloadIndex, downloadTotal, title + ": " + e.getMessage());
			}
			downloadIndex++;
		}
		currentItem = null;
		if (stopped) {
			sendStatus(-2, 0, 0, "");
		} else {
			sendStatus(5, downloadIndex - 1, downloadTotal, "");
			stopSelf();
		}
	}

	/**
	 * The file's bytes, or null when the service stops first.
	 */
	private byte[] fetch(String url) throws Exception {
		String userid = PreferenceStore.getInstance(this).getString("userid");
		// Joins with "&" when the URL already has a query, else starts one with "?".
		url += (url.contains("?") ? "&" : "?") + "X-IMI-USERID=" + userid + "&X-IMI-AUTHKEY=YOUR_AUTH_KEY";
		HttpURLConnection connection = ClientConfig.openConnection(url);
		if (connection == null) {
			throw new Exception("not found");
		}
		// getContentLength is -1 when the server sends no length; then the estimate stays 0 and
		// the reported total equals the bytes read so far.
		long total = connection.getContentLength(), start = System.currentTimeMillis();
		InputStream in = connection.getInputStream();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		for (int read; (read = in.read(buffer)) >= 0;) {
			if (stopped) {
				in.close();
				return null;
			}
			out.write(buffer, 0, read);
			long done = out.size(), elapsed = System.currentTimeMillis() - start;
			// Linear estimate: 1000 of 4000 bytes in 200 ms leaves 200 * 3000 / 1000 = 600 ms.
			long left = total > done && done > 0 ? elapsed * (total - done) / done : 0;
			sendStatus(4, downloadIndex, downloadTotal, new Long[] { (long) downloadIndex, done, Math.max(total, done), elapsed, left });
		}
		in.close();
		connection.disconnect();
		return out.toByteArray();
	}

	private void save(String path, byte[] data) throws Exception {
		HeaderMap file = new HeaderMap();
		file.setString("imei", deviceId());
		file.setString("userid", PreferenceStore.getInstance(this).getString("userid"));
		file.setObject("data", data);
		new File(path).getParentFile().mkdirs();
		ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(path));
		out.writeObject(file);
		out.close();
	}

	private String deviceId() {
		try {
			String id = ((TelephonyManager) getSystemService(TELEPHONY_SERVICE)).getDeviceId();
			// A null id and a failed lookup both give an empty string.
			return id == null ? "" : id;
		} catch (Exception e) {
			return "";
		}
	}
}
