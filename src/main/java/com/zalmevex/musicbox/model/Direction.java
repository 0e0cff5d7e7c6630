/*
 * Direction with three values: STOP, UP and DOWN.
 */
package com.zalmevex.musicbox.model;

public enum Direction {
	STOP,
	UP,
	DOWN
}
