/*
 * Marker interface with no methods; LibraryAdapter implements it and the list view stores one.
 */
package com.zalmevex.musicbox.draglist;

public interface Reorderable
{

}
