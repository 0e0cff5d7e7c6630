/*
 * Reports a failure from the ringtone-setting step on the thread of the owner's handler: it shows
 * the exception message as a toast, closes the activity's dialog if it is visible, and dismisses
 * the progress indicator.
 */
package com.zalmevex.musicbox.controls;

import android.widget.Toast;

import com.zalmevex.musicbox.MusicBox;
import com.zalmevex.musicbox.ui.DialogUtils;

final class DownloadErrorTask implements Runnable
{

	final RingtoneDownloader owner;
	private final Exception error;
	DownloadErrorTask(RingtoneDownloader downloader, Exception error)
	{
		super();
		this.owner = downloader;
		this.error = error;
	}

	@Override
	public final void run()
	{
		Toast.makeText(this.owner.context, this.error.getMessage(), Toast.LENGTH_SHORT).show();	
		// The owner's context must be a MusicBox, or this cast throws ClassCastException.
		if(((MusicBox)owner.context).getDialog()!=null && ((MusicBox)owner.context).getDialog().isVisible())
			((MusicBox)owner.context).getDialog().dismiss();
		DialogUtils.dismissProgress();
	}
}
