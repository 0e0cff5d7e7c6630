/*
 * On each start, a new thread trims the image folder and then stops the service for that start id.
 * START_NOT_STICKY keeps the system from restarting the service after it has been killed.
 */
package com.zalmevex.musicbox.imageloader;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import java.io.File;
import java.util.Arrays;
import java.util.Comparator;

/**
 * Keeps ImageLoader's file cache within its size as the app closes: the oldest images go first.
 * Then it stops.
 */
public class ImageService extends Service {
	static final long LIMIT = 20L * 1024 * 1024;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, final int startId) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				trim(ImageLoader.cacheFolder(ImageService.this));
				stopSelf(startId);
			}
		}).start();
		return START_NOT_STICKY;
	}

	static void trim(File folder) {
		File[] files = folder.listFiles();
		if (files == null) {
			return;
		}
		Arrays.sort(files, new Comparator<File>() {
			@Override
			public int compare(File a, File b) {
				// Sorts newest first, so the running total below counts recent files first.
				return Long.compare(b.lastModified(), a.lastModified());
			}
		});
		long total = 0;
		for (File file : files) {
			total += file.length();
			// Once the total passes 20 MiB, the file that crossed the limit and every older file
			// are deleted. The newest files within the limit stay.
			if (total > LIMIT) {
				file.delete();
			}
		}
	}
}
