/*
 * Lazily creates one SDK instance that holds a context and a shared image loader built on a Volley
 * request queue; instance() and getContext() return null until initSDK has run.
 */
package com.android.filecache;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

public class VCacheSDK {
	private static VCacheSDK cacheSDK;
	public static VImageLoader imageLoader;
	private static volatile boolean isInit = false;
	private static Context context;

	public static VCacheSDK instance() {
		return cacheSDK;
	}

	public static Context getContext() {
		return context;
	}

	private void init() {
		RequestQueue mQueue = Volley.newRequestQueue(VCacheSDK.getContext());
		imageLoader = new VImageLoader(mQueue, VCacheBitmap.getInstance());
	}

	private VCacheSDK() {

	}

	/**
	 * SDK初始化必须先调用
	 * 
	 * @param context
	 *            上下文
	 */
	public static void initSDK(Context context) {
		if (isInit) {
			return;
		}
		synchronized (VCacheSDK.class) {
			if (!isInit) {
				cacheSDK = new VCacheSDK();
				// The context must be set before init(), which reads it to create the request
				// queue.
				VCacheSDK.context = context;
				cacheSDK.init();
				isInit = true;
			}
		}
	}
}
