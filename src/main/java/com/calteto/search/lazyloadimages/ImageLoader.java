/*
 * Each call records the URL as the view's latest request, then shows a cached bitmap at once, or
 * shows the launcher drawable and queues a download. Downloads share one pool of three threads
 * across all loaders. A finished download is cached, then posted to the main thread and applied
 * only if the view still wants that URL. A failed download caches nothing, so the next call for
 * that URL tries again.
 */
package com.calteto.search.lazyloadimages;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.calteto.search.R;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads images over HTTP off the UI thread and keeps them in memory; an image view shows the
 * placeholder until its image arrives.
 */
public class ImageLoader {

	private static final Map<String, Bitmap> cache = Collections.synchronizedMap(new HashMap<String, Bitmap>());
	/**
	 * Weak keys let views that are garbage-collected drop out; each value is the URL last
	 * requested for that view.
	 */
	private final Map<ImageView, String> imageViews = Collections.synchronizedMap(new WeakHashMap<ImageView, String>());
	private static final ExecutorService executor = Executors.newFixedThreadPool(3);
	private final Handler handler = new Handler(Looper.getMainLooper());

	public ImageLoader(Context context) {
	}

	public void DisplayImage(String url, ImageView imageView) {
		// Recorded before the cache check, so a cache hit also overrides any download still
		// pending for the view's previous URL.
		imageViews.put(imageView, url);
		Bitmap bitmap = cache.get(url);
		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
			return;
		}
		imageView.setImageResource(R.drawable.launcher);
		executor.submit(new Loader(url, imageView));
	}

	/**
	 * Returns null on any exception, and also when BitmapFactory cannot decode the body.
	 */
	private static Bitmap download(String url) {
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setConnectTimeout(15000);
			connection.setReadTimeout(20000);
			try {
				InputStream in = connection.getInputStream();
				Bitmap bitmap = BitmapFactory.decodeStream(in);
				in.close();
				return bitmap;
			} finally {
				connection.disconnect();
			}
		} catch (Exception e) {
			return null;
		}
	}

	private class Loader implements Runnable {
		final String url;
		final ImageView imageView;

		Loader(String url, ImageView imageView) {
			this.url = url;
			this.imageView = imageView;
		}

		public void run() {
			final Bitmap bitmap = download(url);
			if (bitmap == null) {
				return;
			}
			cache.put(url, bitmap);
			handler.post(new Runnable() {
				public void run() {
					// A recycled row may have been given another station's image meanwhile.
					if (url.equals(imageViews.get(imageView))) {
						imageView.setImageBitmap(bitmap);
					}
				}
			});
		}
	}
}
