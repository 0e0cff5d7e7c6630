/*
 * Receives a finished drag as source and target adapter positions.
 */
package com.zalmevex.musicbox.draglist;

public interface ItemMoveListener
{
    public void onItemMove(int fromPosition, int toPosition);
}
