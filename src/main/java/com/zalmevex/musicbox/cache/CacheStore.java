/*
 * Stores Java-serialized objects in files named from a URL, and reads them back. The folder is
 * either the "store" folder under the app's cache directory or one the caller passes. A missing
 * file is a miss. The shared instance from getInstance holds the application context, and update
 * only starts the caching service.
 */
package com.zalmevex.musicbox.cache;

import android.content.Context;
import android.content.Intent;

import com.zalmevex.musicbox.services.CachingService;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * A file cache of server replies keyed by URL: the default store, or a folder the caller names.
 */
public final class CacheStore {
	private static CacheStore instance = null;
	private final Context context;

	public CacheStore(Context context) {
		this.context = context.getApplicationContext();
	}

	public static synchronized CacheStore getInstance(Context context) {
		if (instance == null) {
			instance = new CacheStore(context);
		}
		return instance;
	}

	/**
	 * Refreshes the cached home content.
	 */
	public final void update() {
		context.startService(new Intent(context, CachingService.class));
	}

	public final void put(String url, Object data) {
		put(url, data, defaultPath());
	}

	public final void put(String url, Object data, String path) {
		File file = fileFor(url, path);
		// Creates the folder on the first write. A failed write deletes the file, so a later get
		// finds a miss rather than a partial object.
		file.getParentFile().mkdirs();
		try {
			ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file));
			// Data that is not Serializable fails this cast, lands in the catch and leaves no file
			// behind.
			out.writeObject((Serializable) data);
			out.close();
		} catch (Exception e) {
			file.delete();
		}
	}

	public final Object get(String url) throws Exception {
		return get(url, defaultPath());
	}

	/**
	 * Null for a miss.
	 */
	public final Object get(String url, String path) throws Exception {
		File file = fileFor(url, path);
		if (!file.exists()) {
			return null;
		}
		ObjectInputStream in = new ObjectInputStream(new FileInputStream(file));
		try {
			return in.readObject();
		} finally {
			in.close();
		}
	}

	/**
	 * Keeps which URL a list id was last loaded from.
	 */
	public final void mapIdToUrl(int id, String url, String path) {
		// The "id:" prefix keeps id entries apart from URL keys; the stored value is the URL
		// string itself.
		put("id:" + id, url, path);
	}

	private String defaultPath() {
		return context.getCacheDir().getAbsolutePath() + "/store/";
	}

	private static File fileFor(String url, String path) {
		// The file name is the URL's hash in hex, an underscore and the URL's length: "abc" hashes
		// to 96354, giving "17862_3".
		return new File(path, Integer.toHexString(url.hashCode()) + "_" + url.length());
	}
}
