/*
 * Scans one downloaded file into the media store through the download service's shared
 * scannerConnection. startScan swaps in a fresh connection bound to this client, the connect
 * callback asks for a scan of fileName, and the completion callback disconnects.
 */
package com.zalmevex.musicbox.services;

import android.media.MediaScannerConnection;
import android.net.Uri;

final class MediaScannerClient
	implements android.media.MediaScannerConnection.MediaScannerConnectionClient
{
	private final String fileName;
	final DownloadService service;
	MediaScannerClient(DownloadService service, String fileName)
	{
		this.service = service;
		this.fileName = fileName;
	}

	// replaces the service's scanner connection with a new one bound to this client and connects it
	static void startScan(MediaScannerClient client)
	{
		if(client.service.scannerConnection != null)
			client.service.scannerConnection.disconnect();
		client.service.scannerConnection = new MediaScannerConnection(client.service, client);
		client.service.scannerConnection.connect();
	}

	@Override
	public final void onMediaScannerConnected()
	{
		// Any exception from the scan request is swallowed, so a failed request does not propagate
		// out of the callback.
		try
		{
			service.scannerConnection.scanFile(fileName, null);
		}
		catch(IllegalStateException illegalstateexception) { }
		catch(Exception exception) { }
	}

	@Override
	public final void onScanCompleted(String path, Uri uri)
	{
		service.scannerConnection.disconnect();
	}
}
