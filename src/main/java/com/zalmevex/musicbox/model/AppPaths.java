package com.zalmevex.musicbox.model;

import android.content.Context;

/**
 * The app's folders, each ending with a separator. Downloaded tracks and the player's lookup share
 * one folder.
 */
public final class AppPaths {
	public static String directory = "";
	public static String downloadDir = "";
	public static String trackFolder = "";
	public static String cachePath = "";
	public static String offlinePath = "";

	public static void init(Context context) {
		String base = context.getFilesDir().getAbsolutePath() + "/";
		directory = base + "downloads/";
		downloadDir = directory;
		trackFolder = base + "tracks/";
		cachePath = base + "cache/";
		offlinePath = base + "offline/";
	}
}
