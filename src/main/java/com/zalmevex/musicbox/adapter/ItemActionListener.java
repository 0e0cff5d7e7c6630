package com.zalmevex.musicbox.adapter;

/**
 * Callbacks for when an item is opened or closed.
 */
public abstract interface ItemActionListener
{
	public abstract void onOpen();

	public abstract void onClose();
}
