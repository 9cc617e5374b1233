/*
 * Caches decoded bitmaps by URL for Volley's ImageLoader in a least-recently-used map whose
 * capacity and entry sizes are both counted in kilobytes, so old images are evicted once the total
 * passes the limit.
 */
package com.norvivia.calrovex.bookganga;

import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

import com.android.volley.toolbox.ImageLoader;

public class BitmapLruCache extends LruCache<String, Bitmap> implements ImageLoader.ImageCache {
	public static int getMaxCacheMemory() {
		// Takes one eighth of the heap limit in kilobytes; for example a 256 MB limit gives 262144
		// KB / 8 = 32768 KB.
		return (int) (Runtime.getRuntime().maxMemory() / 1024) / 8;
	}

	public BitmapLruCache() {
		this(getMaxCacheMemory());
	}

	public BitmapLruCache(int sizeInKiloBytes) {
		super(sizeInKiloBytes);
	}

	@Override
	protected int sizeOf(String key, Bitmap value) {
		// Counted in KB to match the capacity unit; a bitmap under 1 KB counts as 0.
		return (value.getRowBytes() * value.getHeight()) / 1024;
	}

	@Override
	public Bitmap getBitmap(String url) {
		return get(url);
	}

	@Override
	public void putBitmap(String url, Bitmap bitmap) {
		put(url, bitmap);
	}
}
