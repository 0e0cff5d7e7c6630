/*
 * Robolectric shadow of MediaScannerConnection that answers at once in place of a real scanner.
 * connect tells the connection's own client that it is connected. scanFile reports the scan as
 * complete with an audio media-store URI for the path, and disconnect does nothing.
 */
package com.zalmevex.musicbox;

import android.media.MediaScannerConnection;
import android.net.Uri;
import android.provider.MediaStore;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;

/**
 * The phone's media scanner, the host's part: a scanned file gets its entry in the media store.
 */
@Implements(MediaScannerConnection.class)
public class PhoneMediaScanner {
	@RealObject
	private MediaScannerConnection connection;

	private MediaScannerConnection.MediaScannerConnectionClient client() {
		return ReflectionHelpers.getField(connection, "mClient");
	}

	@Implementation
	protected void connect() {
		client().onMediaScannerConnected();
	}

	@Implementation
	protected void scanFile(String path, String mimeType) {
		// Every path gets the same row id 1 appended, so two scanned files yield equal URIs.
		client().onScanCompleted(path, Uri.withAppendedPath(MediaStore.Audio.Media.getContentUriForPath(path), "1"));
	}

	@Implementation
	protected void disconnect() {
	}
}
