package com.android.filecache;

import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.volley.toolbox.ImageLoader;

/**
 * Memory cache for the bitmaps loaded through VCacheSDK's ImageLoader, shared by the whole process.
 * The least recently used bitmaps are dropped once the cached bitmaps take more than an eighth of the
 * heap the app may use. Safe to use from any thread.
 */
public class VCacheBitmap implements ImageLoader.ImageCache {
    private static volatile VCacheBitmap instance;

    private final LruCache<String, Entry> cache;

    private VCacheBitmap() {
        int maxBytes = (int) Math.min(Runtime.getRuntime().maxMemory() / 8, Integer.MAX_VALUE);
        cache = new LruCache<String, Entry>(maxBytes) {
            @Override
            protected int sizeOf(String key, Entry value) {
                return value.bytes;
            }
        };
    }

    public static VCacheBitmap getInstance() {
        if (instance == null) {
            synchronized (VCacheBitmap.class) {
                if (instance == null) {
                    instance = new VCacheBitmap();
                }
            }
        }
        return instance;
    }

    /**
     * @return the bitmap cached under key, or null; a bitmap recycled elsewhere is dropped and counts
     *         as missing, so the image is loaded again
     */
    @Override
    public Bitmap getBitmap(String key) {
        Entry entry = cache.get(key);
        if (entry == null) {
            return null;
        }
        if (entry.bitmap.isRecycled()) {
            cache.remove(key);
            return null;
        }
        return entry.bitmap;
    }

    @Override
    public void putBitmap(String key, Bitmap bitmap) {
        if (key != null && bitmap != null) {
            cache.put(key, new Entry(bitmap));
        }
    }

    /**
     * A cached bitmap with its size taken when it was put, so that the size the cache takes off on
     * removal matches even if the bitmap has been recycled by then.
     */
    private static final class Entry {
        final Bitmap bitmap;
        final int bytes;

        Entry(Bitmap bitmap) {
            this.bitmap = bitmap;
            this.bytes = bitmap.getByteCount();
        }
    }
}
