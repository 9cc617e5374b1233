/*
 * Keeps one shared Volley request queue and an ImageLoader built on it with a BitmapLruCache. The
 * first getInstance call creates both; later calls return the same object and ignore the context
 * they pass.
 */
package com.norvivia.calrovex.bookganga;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;

public class VolleySingelton {
	private static VolleySingelton mInstance;
	private RequestQueue mRequestQueue;
	private ImageLoader mImageLoader;

	private VolleySingelton(Context context) {
		// The queue lives as long as the application, not the caller.
		mRequestQueue = Volley.newRequestQueue(context.getApplicationContext());
		mImageLoader = new ImageLoader(mRequestQueue, new BitmapLruCache());
	}

	/**
	 * synchronized so that two threads making the first call at once cannot build two queues.
	 */
	public static synchronized VolleySingelton getInstance(Context context) {
		if (mInstance == null) {
			mInstance = new VolleySingelton(context);
		}
		return mInstance;
	}

	public ImageLoader getImageLoader() {
		return mImageLoader;
	}
}
