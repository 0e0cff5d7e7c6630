/*
 * Final step after the ringtone has been set: on the handler thread it shows a string resource as
 * a toast, closes the MusicBox dialog if it is visible and dismisses the progress indicator.
 */
package com.zalmevex.musicbox.controls;

import android.widget.Toast;

import com.zalmevex.musicbox.MusicBox;
import com.zalmevex.musicbox.R;
import com.zalmevex.musicbox.ui.DialogUtils;

final class DownloadSuccessTask implements Runnable
{
	final RingtoneDownloader owner;

	DownloadSuccessTask(RingtoneDownloader downloader)
	{
		super();
		this.owner = downloader;
	}

	@Override
	public final void run()
	{
		Toast.makeText(this.owner.context, this.owner.context.getString(R.string.yris), Toast.LENGTH_SHORT).show();
		// As in DownloadErrorTask, the context must be a MusicBox or the cast throws.
		if(((MusicBox)owner.context).getDialog()!=null && ((MusicBox)owner.context).getDialog().isVisible())
			((MusicBox)owner.context).getDialog().dismiss();
		
		DialogUtils.dismissProgress();
	}
}
