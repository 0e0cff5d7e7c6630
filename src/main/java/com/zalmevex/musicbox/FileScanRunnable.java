/*
 * Deletes the track folder named by AppPaths, with its contents, through MusicBox when run.
 */
package com.zalmevex.musicbox;

import com.zalmevex.musicbox.model.AppPaths;

import java.io.File;

final class FileScanRunnable implements Runnable{
	final MusicBox musicBox;
	
	FileScanRunnable(MusicBox musicBox){
		this.musicBox = musicBox;
	}
	
	public final void run() {
		musicBox.deleteRecursively(new File(AppPaths.trackFolder));
	}
}
