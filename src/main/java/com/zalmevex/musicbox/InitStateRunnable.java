package com.zalmevex.musicbox;

final class InitStateRunnable implements Runnable{
	final MusicBox musicBox;
	
	InitStateRunnable(MusicBox musicBox){
		this.musicBox = musicBox;
	}
	
	public final void run() {
		//Set default data settings
		musicBox.streamQualityValue = musicBox.getStreamQuality();
		musicBox.streamOver = musicBox.getStreamOver();
		musicBox.downloadOver = musicBox.getDownloadOver();
		musicBox.goOffline = musicBox.getGoOffline();
		// getStoredValue must not return null here, or equalsIgnoreCase throws. A stored
		// subscription counts before the profile load.
		if (musicBox.getStoredValue("subscribed").equalsIgnoreCase("y"))
			musicBox.isSubscribed = true;
		if (musicBox.getStoredValue("isLogin").equalsIgnoreCase("1"))
			musicBox.loadUserProfile();
	}
}
