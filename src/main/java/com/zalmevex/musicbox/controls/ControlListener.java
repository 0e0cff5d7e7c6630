/*
 * Callback contract for hide, show and dismiss notifications, each delivered with no arguments.
 */
package com.zalmevex.musicbox.controls;

public interface ControlListener {
	public void onHide();
	public void onShow();
	public void onDismiss();
}
