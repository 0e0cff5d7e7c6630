/*
 * Callback that receives an integer progress value.
 */
package com.zalmevex.musicbox.controls;

public interface ProgressListener {
	public void onProgressChanged(int progress);
}
