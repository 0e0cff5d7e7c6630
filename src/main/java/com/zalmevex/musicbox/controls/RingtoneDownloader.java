/*
 * Downloads a media file and makes it the default ringtone. download shows a progress dialog and
 * starts a DownloadTask thread, which fills these fields and calls saveFile. DownloadResultTask
 * then connects a MediaScannerConnection with this object as client, so onMediaScannerConnected
 * scans the file and onScanCompleted registers it and sets the ringtone. Results come back through
 * handler as DownloadSuccessTask or DownloadErrorTask. Each field holds the state of one download.
 */
package com.zalmevex.musicbox.controls;

import android.content.ContentValues;
import android.content.Context;
import android.media.MediaScannerConnection;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Handler;
import android.provider.MediaStore;
import android.provider.Settings;

import com.zalmevex.musicbox.R;
import com.zalmevex.musicbox.model.AppPaths;
import com.zalmevex.musicbox.model.HeaderMap;
import com.zalmevex.musicbox.ui.DialogUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public final class RingtoneDownloader implements
		MediaScannerConnection.MediaScannerConnectionClient {

	/**
	 * Used for strings and toasts, and cast to MusicBox by the result tasks, so it must be a
	 * MusicBox activity.
	 */
	Context context = null;
	/**
	 * The no-argument Handler binds to the Looper of the thread that constructs this object, so
	 * posted tasks run there, and that thread needs a Looper.
	 */
	Handler handler = new Handler();
	MediaScannerConnection scanner;
	/**
	 * Response size in KiB, set by DownloadTask.
	 */
	int contentLength = 0;
	String mimeType = null;
	/**
	 * Starts as the header title; saveFile then replaces it with a letters-only name plus an
	 * extension.
	 */
	String title = "";
	/**
	 * Set and later closed by DownloadTask; saveFile reads it to the end of the stream.
	 */
	InputStream inputStream = null;
	/**
	 * Full saved path, set by DownloadResultTask before the scan starts.
	 */
	String filePath = "";

	public RingtoneDownloader(Context context) {
		this.context = context;
	}

	/**
	 * Writes inputStream to the download directory, naming the file from title plus an extension
	 * taken from the MIME type.
	 */
	void saveFile(String mimeType) throws IOException {
		try {
			// get a byte array for buffering
			byte[] buffer = new byte[1024];
			// The directory is created if it is missing, so FileOutputStream can create the target
			// inside it.
			File dir = new File(AppPaths.downloadDir);
			if (!dir.exists())
				dir.mkdirs();

			try {

				// Every run of non-letters is removed, e.g. "My Song 2!" becomes "MySong".
				title = title.replaceAll("[^a-zA-Z]+", "");
				String ext = mimeType;
				// "videotone/" is 10 characters long, so "videotone/mp4" gives "mp4".
				if (mimeType.contains("videotone/")) {
					ext = mimeType.substring(10, mimeType.length());				
				} else if (mimeType.contains("video/x-ms-wmv")) {
					ext = "wmv";
				}
				else if (mimeType.contains("video/") || mimeType.contains("audio/")
						|| mimeType.contains("image/")) {
					
					// Each of the three prefixes is 6 characters long; "audio/mpeg; charset=x"
					// gives "mpeg" once the parameter is cut off at the semicolon. Any other type
					// is kept whole as the extension.
					ext = mimeType.substring(6, mimeType.length());										
					if (ext.contains(";"))
						ext = ext.substring(0, ext.indexOf(";"));
				} 

				title += "." + ext;
			} catch (Exception e) {
				throw e;
			}

			// The canonical-path check rejects a name that resolves outside the download
			// directory.
			File target = new File(AppPaths.downloadDir + title);
			if (!isInside(dir, target))
				throw new IOException("Invalid file name: " + title);

			FileOutputStream outstream = new FileOutputStream(target);

			int bytecount = 0;
			// The loop below ends when read returns -1 at end of stream; a zero-byte read simply
			// loops again.
			int bytesRead = 0;
			// now read the file and write to disk

			while ((bytesRead = inputStream.read(buffer, 0, buffer.length)) >= 0) {
				outstream.write(buffer, 0, bytesRead);
				bytecount += bytesRead;
				Integer[] progress = { bytecount / 1024 };
			}
			outstream.close();

		} catch (Exception e) {
			throw e;
		}
	}

	/**
	 * Compares canonical paths after appending a trailing separator to the base, so "/sd/dl"
	 * accepts "/sd/dl/a.mp3" but not "/sd/dl2/a.mp3".
	 */
	private static boolean isInside(File base, File file) throws IOException {
		String basePath = base.getCanonicalPath();
		if (!basePath.endsWith(File.separator))
			basePath += File.separator;
		return file.getCanonicalPath().startsWith(basePath);
	}

	public final void download(HeaderMap headerMap) {

		// The key "title" gives the file name and the key "prelisten" gives the URL to fetch.
		title = headerMap.getString("title");
		String prelisten = headerMap.getString("prelisten");
		DialogUtils.showProgress(context.getString(R.string.pwait), context);

		// The download runs off the calling thread; the progress dialog stays up until a result
		// task or a scan callback dismisses it.
		new Thread(new DownloadTask(this, prelisten)).start();
	}

	@Override
	public final void onMediaScannerConnected() {

		// A null MIME type lets the scanner infer the type from the file extension; any failure
		// here only dismisses the progress indicator.
		try {
			// do a silent file scan
			scanner.scanFile(filePath, null);

		} catch (IllegalStateException illegalState) {
			DialogUtils.dismissProgress();
		} catch (Exception exception) {
			DialogUtils.dismissProgress();
		}
	}

	@Override
	public final void onScanCompleted(String path, Uri uri) {

		// Progress is dismissed before the ringtone work; the toast and dialog handling follow in
		// the posted task.
		DialogUtils.dismissProgress();
		try {
			File newSoundFile = new File(filePath);
			ContentValues values = new ContentValues();
			values.put(MediaStore.MediaColumns.DATA,
					newSoundFile.getAbsolutePath());
			// Drops the extension, e.g. "MySong.mpeg" becomes "MySong"; with no dot, indexOf gives
			// -1, substring throws, and the catch posts DownloadErrorTask.
			values.put(MediaStore.MediaColumns.TITLE,
					title.substring(0, title.indexOf(".")));
			values.put(MediaStore.MediaColumns.MIME_TYPE, mimeType);
			values.put(MediaStore.MediaColumns.SIZE, newSoundFile.length());
			values.put(MediaStore.Audio.AudioColumns.ARTIST,
					context.getString(R.string.app_name));
			values.put(MediaStore.Audio.AudioColumns.IS_RINGTONE, Boolean.TRUE);
			Uri ringtoneUri = MediaStore.Audio.Media
					.getContentUriForPath(newSoundFile.getAbsolutePath());
			// set default ringtone
			RingtoneManager.setActualDefaultRingtoneUri(context,
					RingtoneManager.TYPE_RINGTONE, uri);
			// The uri returned by the scan is written to Settings.System.RINGTONE as well as
			// passed to setActualDefaultRingtoneUri.
			Settings.System.putString(context.getContentResolver(),
					Settings.System.RINGTONE, uri.toString());

			// Posting runs the toast and dialog work on the handler's thread.
			handler.post(new DownloadSuccessTask(this));

		} catch (Exception ex) {
			// Any exception in this block reaches the user through DownloadErrorTask's toast.
			handler.post(new DownloadErrorTask(this, ex));

		}
	}
}
