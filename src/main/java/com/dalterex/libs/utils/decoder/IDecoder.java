/*
 * Common contract for video decoders: initialize, feed typed frames, fetch CacheBitmap pictures
 * for display, and tear down; isHwDecode tells hardware from software implementations.
 */
package com.dalterex.libs.utils.decoder;

import android.view.Surface;

public interface IDecoder {
	
	public static final int COLOR_FORMAT_YUV420 = 0;

	public static final int COLOR_FORMAT_RGB565LE = 1;

	public static final int COLOR_FORMAT_BGR32 = 2;

	public abstract void init();

	public abstract boolean isHwDecode();

	public abstract void decodeFrame(int frameType, byte[] data, int offset, int length);
	public abstract void setDisplaySize(int w, int h);

	public abstract void decode();

	public abstract void setSurface(Surface surface);

	public abstract void add2buffer(byte[] data, int len);

	public abstract CacheBitmap getShowBitmap();

	public abstract void destroy();
	
	public abstract void decodeEnd(int noDataType);
}
