/*
 * Background body of RingtoneDownloader.download. It opens the URL, stores the response's content
 * type, stream and size on the owner, and saves the body for recognised media types. It then posts
 * a DownloadResultTask to the owner's handler, so the outcome is handled on that handler's thread.
 */
package com.zalmevex.musicbox.controls;

import com.zalmevex.musicbox.R;
import com.zalmevex.musicbox.model.AppPaths;
import com.zalmevex.musicbox.network.ClientConfig;

import java.io.IOException;
import java.net.HttpURLConnection;

final class DownloadTask implements Runnable
{
	final RingtoneDownloader owner;
	private final String url;
	private final int action;
	DownloadTask(RingtoneDownloader downloader, String url)
	{
		super();
		this.owner = downloader;
		this.url = url;
		 // Action 1 is the code DownloadResultTask treats as a finished download.
		 this.action=1;
	}

	 @Override
	 public final void run()
	    {
	        HttpURLConnection conn=null;

	        try
	        {
	            conn = ClientConfig.openConnection(ClientConfig.prepareUrl(this.url));
	           

	            // A null connection is reported as a failure, with kind -1.
	            if(conn != null)
	            {
	            	this.owner.mimeType = conn.getContentType();
					String content = this.owner.mimeType;

				 	this.owner.inputStream= conn.getInputStream();
					 				
					// The size is kept in KiB by integer division, e.g. 5120 bytes becomes 5; an
					// unknown length of -1 becomes 0.
					this.owner.contentLength = conn.getContentLength();
					this.owner.contentLength= this.owner.contentLength/1024;


					// Only these type substrings trigger saveFile; any other type, or a missing
					// one, still posts the success result without writing a file.
					if (content != null) {
						if (content.contains("video/")
								|| content.contains("image/")
								|| content.contains("audio/")
								|| content.contains("application/vnd.android.package-archive")
								|| content.contains("videotone/"))	
							this.owner.saveFile(this.owner.mimeType);
					}
					
					 // Kind 0 with action 1 tells DownloadResultTask to start the media scan on
					 // this path.
					 this.owner.handler.post(new DownloadResultTask(this.owner,0,this.action,
		                        AppPaths.downloadDir + this.owner.title));
	            } else {
	                this.owner.handler.post(new DownloadResultTask(this.owner,-1,this.action,
	                        this.owner.context.getString(R.string.isr)));
	            }
	           
	        } catch (Exception ex)
	        {
	            // Any exception, including one thrown by saveFile, becomes a failure result, and
	            // handling that result deletes the file.
	            this.owner.handler.post(new DownloadResultTask(this.owner,-1,this.action,
	            this.owner.context.getString(R.string.snr3)));
	        } finally
	        {
	           	        	
	        	// The shared stream is closed and cleared here whether or not an exception
	        	// occurred.
	        	if (this.owner.inputStream != null) {
					try {
						this.owner.inputStream.close();
						this.owner.inputStream = null;
					} catch (IOException e) {
				
					}
				}

	        	if (conn != null)
	        		conn.disconnect();	

	        }
	    }
}
