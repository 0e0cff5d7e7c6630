/*
 * Size source for ViewLayoutListener: reset runs before each rebuild, and measureChild gets a
 * child index, the parent's measured size and an array to fill with width then height.
 */
package com.zalmevex.musicbox.controls;

public interface LayoutCallback {
	public abstract void reset();

	public abstract void measureChild(int i, int j, int k, int ai[]);
}
