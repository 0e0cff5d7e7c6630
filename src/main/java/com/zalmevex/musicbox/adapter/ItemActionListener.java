/*
 * Callback pair a listener implements to learn when an item is opened and when it is closed.
 */
package com.zalmevex.musicbox.adapter;

public interface ItemActionListener
{
	void onOpen();

	void onClose();
}
