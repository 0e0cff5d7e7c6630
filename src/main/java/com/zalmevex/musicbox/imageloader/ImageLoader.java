/*
 * display records the URL as the view's latest request. A hit in the process-wide memory cache is
 * shown at once; otherwise the view shows the placeholder, and load is queued on a pool of three
 * threads. load downloads into the file cache if needed, decodes a subsampled bitmap and puts it
 * in memory. The result is posted to the main thread and set only if the view still wants that
 * URL. ImageService trims the same cache folder.
 */
package com.zalmevex.musicbox.imageloader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.widget.ImageView;

import com.zalmevex.musicbox.network.ClientConfig;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads images by URL off the UI thread through a memory cache and a file cache, shows the
 * placeholder until then, and lets the last request for a view win. The mode bounds the decoded
 * size: 1 for small tiles, 2 for large images.
 */
public final class ImageLoader {
	/**
	 * Bounded by bytes rather than entries: 8 MiB of decoded bitmaps, shared by every instance
	 * because the cache is static.
	 */
	private static final LruCache<String, Bitmap> memory = new LruCache<String, Bitmap>(8 * 1024 * 1024) {
		@Override
		protected int sizeOf(String key, Bitmap value) {
			return value.getByteCount();
		}
	};
	private static final ExecutorService loaders = Executors.newFixedThreadPool(3);
	/**
	 * Weak keys let a view drop out once nothing else refers to it.
	 */
	private final Map<ImageView, String> requests = Collections.synchronizedMap(new WeakHashMap<ImageView, String>());
	private final Handler main = new Handler(Looper.getMainLooper());
	private final File folder;
	private int placeholder = 0;

	public ImageLoader(Context context) {
		folder = cacheFolder(context);
	}

	static File cacheFolder(Context context) {
		return new File(context.getCacheDir(), "images");
	}

	public void setPlaceholder(int drawable) {
		placeholder = drawable;
	}

	public void setDefaultImage(int drawable) {
		setPlaceholder(drawable);
	}

	public void display(String url, ImageView view) {
		display(url, view, 0);
	}

	public void displayImage(String url, ImageView view) {
		display(url, view, 0);
	}

	public void displayImage(String url, ImageView view, int mode) {
		display(url, view, mode);
	}

	public void displayImageWithMode(String url, ImageView view, int mode) {
		display(url, view, mode);
	}

	public void display(final String url, final ImageView view, final int mode) {
		// Even a null URL replaces the view's older request, so a load still running for the old
		// URL will not overwrite this view.
		requests.put(view, url == null ? "" : url);
		Bitmap cached = url == null ? null : memory.get(url);
		if (cached != null) {
			view.setImageBitmap(cached);
			return;
		}
		// A placeholder of 0 means none, and the view keeps whatever it showed before.
		if (placeholder != 0) {
			view.setImageResource(placeholder);
		}
		if (url == null || url.length() == 0) {
			return;
		}
		loaders.execute(new Runnable() {
			@Override
			public void run() {
				final Bitmap bitmap = load(url, mode);
				main.post(new Runnable() {
					@Override
					public void run() {
						// Runs on the main thread. The comparison with the latest request drops
						// results for a view that has since asked for another URL.
						if (bitmap != null && url.equals(requests.get(view))) {
							view.setImageBitmap(bitmap);
						}
					}
				});
			}
		});
	}

	/**
	 * Empties the memory cache.
	 */
	public void clear() {
		memory.evictAll();
	}

	public void clearCache() {
		clear();
	}

	private Bitmap load(String url, int mode) {
		// The same hex-hash, underscore and length naming that CacheStore uses.
		File file = new File(folder, Integer.toHexString(url.hashCode()) + "_" + url.length());
		try {
			if (!file.exists()) {
				HttpURLConnection connection = ClientConfig.openConnection(url);
				// Without a connection there is no image and nothing is written.
				if (connection == null) {
					return null;
				}
				folder.mkdirs();
				InputStream in = connection.getInputStream();
				// Written aside and then moved in whole, so that another load of the same URL
				// never reads a file that is still being written.
				File part = File.createTempFile("part", null, folder);
				OutputStream out = new FileOutputStream(part);
				byte[] buffer = new byte[8192];
				for (int read; (read = in.read(buffer)) >= 0;) {
					out.write(buffer, 0, read);
				}
				out.close();
				in.close();
				connection.disconnect();
				part.renameTo(file);
			}
			BitmapFactory.Options bounds = new BitmapFactory.Options();
			bounds.inJustDecodeBounds = true;
			// Reads only the image's size into bounds, without decoding pixels.
			BitmapFactory.decodeFile(file.getPath(), bounds);
			// Mode 1 caps the size at 256, mode 2 at 1024, and every other mode at 512.
			int limit = mode == 1 ? 256 : mode == 2 ? 1024 : 512;
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inSampleSize = 1;
			// Doubles the sample size while the largest side, divided by twice the current size,
			// stays at or above the limit. For a 2000-pixel side and limit 512, 2000/2 = 1000 sets
			// 2, then 2000/4 = 500 stops, so the image decodes at about 1000 pixels.
			while (Math.max(bounds.outWidth, bounds.outHeight) / (options.inSampleSize * 2) >= limit) {
				options.inSampleSize *= 2;
			}
			Bitmap bitmap = BitmapFactory.decodeFile(file.getPath(), options);
			if (bitmap != null) {
				memory.put(url, bitmap);
			}
			return bitmap;
		} catch (Exception e) {
			// Any failure deletes the cached file, so the next request downloads the image again.
			file.delete();
			return null;
		}
	}
}
