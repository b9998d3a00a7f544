/*
 * Stand-in for the Baidu map SDK (com.baidu.mapapi), which no registry serves: an image for a
 * marker or ground overlay, made by BitmapDescriptorFactory.
 */
package com.baidu.mapapi.map;

import android.graphics.Bitmap;

public final class BitmapDescriptor {

    final Bitmap bitmap;

    BitmapDescriptor(Bitmap bitmap) {
        this.bitmap = bitmap;
    }
}
