package com.android.filecache;

import android.graphics.Bitmap;
import android.widget.ImageView.ScaleType;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;

/**
 * Volley ImageLoader that can also answer from its memory cache alone, without a request and off the
 * main thread.
 */
public class VImageLoader extends ImageLoader {
    private final ImageCache cache;

    public VImageLoader(RequestQueue queue, ImageCache cache) {
        super(queue, cache);
        this.cache = cache;
    }

    /**
     * Looks the url up under the key that get(url, listener) files its bitmap under (no maximum size,
     * CENTER_INSIDE).
     *
     * @return a finished container holding the cached bitmap, or null when it is not cached
     */
    public ImageContainer getCacheImageContainer(String url) {
        String cacheKey = getCacheKey(url, 0, 0, ScaleType.CENTER_INSIDE);
        Bitmap bitmap = cache.getBitmap(cacheKey);
        if (bitmap == null) {
            return null;
        }
        // No listener: nothing is in flight, so cancelRequest has nothing to cancel.
        return new ImageContainer(bitmap, url, cacheKey, null);
    }

    /** The cache key ImageLoader (Volley 1.2.1) builds in its private getCacheKey. */
    private static String getCacheKey(String url, int maxWidth, int maxHeight, ScaleType scaleType) {
        return "#W" + maxWidth + "#H" + maxHeight + "#S" + scaleType.ordinal() + url;
    }
}
