package com.dalterex.libs.utils.decoder;

import android.graphics.Bitmap;

/**
 * One slot of a decoder's picture cache. A decoder fills a free slot and clears isFree; the
 * render loop draws it and sets isFree again. Slots start free.
 */
public class CacheBitmap {
    public Bitmap bitmap;
    /**
     * Display time in microseconds; the slot with the lowest dts is shown first.
     */
    public long dts;
    public volatile boolean isFree = true;
}
