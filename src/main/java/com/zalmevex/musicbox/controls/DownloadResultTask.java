/*
 * Handles a download outcome that DownloadTask posts to the owner's handler. On success it records
 * the saved path and starts a media scan with the owner as client, which leads on to
 * onMediaScannerConnected. On failure it dismisses progress, shows the message and deletes the
 * file.
 */
package com.zalmevex.musicbox.controls;

import android.media.MediaScannerConnection;
import android.widget.Toast;

import com.zalmevex.musicbox.model.AppPaths;
import com.zalmevex.musicbox.ui.DialogUtils;

import java.io.File;

final class DownloadResultTask implements Runnable
{

	final RingtoneDownloader owner;
	private final int kind;
	private final int code;
	private final String message;
	DownloadResultTask(RingtoneDownloader downloader, int k, int c, String result)
	{
		super();
		this.owner = downloader;
		this.kind = k;
		this.code = c;
		this.message = result;
	}

	 @Override
	 public final void run()
	    {
	        // A success carries kind 0 and the request's code; a failure carries kind -1.
	            switch (this.kind == 0 ? this.code : this.kind)
	            {
	                case 1:
	                    // For a success the message is the full saved path, which
	                    // onMediaScannerConnected and onScanCompleted read later.
	                    this.owner.filePath = this.message;

	                    // Any earlier connection is disconnected before it is replaced, so only
	                    // one scanner stays bound to this owner.
	                    if(this.owner.scanner != null)
	                        this.owner.scanner.disconnect();
	                    this.owner.scanner = new MediaScannerConnection(this.owner.context, this.owner);
	                    this.owner.scanner.connect();
	                break;
	                // A success with any code other than 1, or any kind other than 0 and -1, lands
	                // here and does nothing.
	                default:
	                    break;

	                case -1:
	                	DialogUtils.dismissProgress();
	                    // The partially written file is removed afterwards.
	                    Toast.makeText(this.owner.context, this.message, Toast.LENGTH_SHORT).show();
	                    // Uses the owner's current title, which carries an extension only if
	                    // saveFile got as far as naming the file.
	                    File file = new File(AppPaths.downloadDir + this.owner.title);
	                    if(file.exists())
	                        file.delete();
	                    break;
	            }
	    }
}
