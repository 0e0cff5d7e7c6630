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
		case 1: // '\001'
			service.clientMessenger = msg.replyTo;
			if(service.currentItem != null)
			{
				int i = service.getPendingCount();
				int j = service.downloadIndex;
				service.downloadTotal = i + (j - 1);
				service.sendStatus(3, service.downloadIndex, service.downloadTotal, service.currentItem.getString("TITLE"));
			} else
			{
				service.sendStatus(3, 1, 1, "");
			}
			break;

		case 9: // '\t'
			int count = msg.arg1;
			int k = service.downloadIndex;
			service.downloadTotal = count + (k - 1);
			service.sendStatus(8, service.downloadIndex, service.downloadTotal, "");
			break;

		case 2: // '\002'
			service.clientMessenger = null;
			break;

		default:
			super.handleMessage(msg);
			break;
		}
	}
}
