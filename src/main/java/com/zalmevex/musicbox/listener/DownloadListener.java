package com.zalmevex.musicbox.listener;

/**
 * Told of the download service's progress: mode 3 a file starts, 4 bytes, 5 the queue is done,
 * 6 an error, 7 a file is done, 8 the counts, -2 stopped.
 */
public interface DownloadListener {

	void onDownloadEvent(int mode, int arg1, int arg2, Object data);
}
