/*
 * Client message codes drive the service's shared fields: 1 stores msg.replyTo and answers with
 * status 3, 9 recomputes downloadTotal and answers with status 8, 2 clears the messenger, and any
 * other code goes to the base Handler.
 */
package com.zalmevex.musicbox.services;

import android.os.Handler;
import android.os.Message;

// handles messages sent to the download service by its clients
final class DownloadHandler extends Handler
{
	final DownloadService service;
	// class constructor, importing a reference to the download service
	DownloadHandler(DownloadService downloadService)
	{
		service = downloadService;
	}

	@Override
	public final void handleMessage(Message msg)
	{
		switch(msg.what)
		{
		case 1:
			service.clientMessenger = msg.replyTo;
			if(service.currentItem != null)
			{
				// For example, downloadIndex 3 with 4 pending gives a total of 4 + (3 - 1) = 6.
				service.downloadTotal = service.getPendingCount() + (service.downloadIndex - 1);
				service.sendStatus(3, service.downloadIndex, service.downloadTotal, service.currentItem.getString("TITLE"));
			} else
			{
				service.sendStatus(3, 1, 1, "");
			}
			break;

		case 9:
			int count = msg.arg1;
			service.downloadTotal = count + (service.downloadIndex - 1);
			service.sendStatus(8, service.downloadIndex, service.downloadTotal, "");
			break;

		case 2:
			service.clientMessenger = null;
			break;

		default:
			super.handleMessage(msg);
			break;
		}
	}
}
