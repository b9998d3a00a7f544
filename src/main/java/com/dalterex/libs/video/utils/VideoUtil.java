/*
 * Alpha-blends an overlay bitmap into a YUV420SP frame held in a byte array, changing the frame in
 * place. overlayFrame copies the bitmap's ARGB pixels into static fields and reuses them on later
 * calls unless asked to reload. It then hands them to encodeYUV420SP, which visits each overlay
 * pixel once and writes luma plus, for chroma-carrying pixels, an interleaved U and V pair.
 * readUint32 is a separate big-endian reader.
 */
package com.dalterex.libs.video.utils;

import android.graphics.Bitmap;
import android.util.Log;

import com.dalterex.libs.comnutils.utils.VLog;

public class VideoUtil {
	private static final String TAG = "VideoUtil";
	private static final boolean DEBUG = true;
	/**
	 * Pixels equal to this value are skipped. It is opaque black for RGB_565 bitmaps, which carry
	 * no alpha, and fully transparent black otherwise.
	 */
	private static int overlayBgColor;
	private static int overlayWidth;
	private static int overlayHeight;
	private static int[] overlayArgb;
	
	
	/**
	 * Reads four bytes at pos as an unsigned big-endian number, so bytes 00 00 01 02 give 258. The
	 * top byte is widened to long before shifting, so FF 00 00 00 gives 4278190080 rather than a
	 * negative value.
	 */
	public static long readUint32(byte[] length, int pos) {
		long v1 = (long) (0xff & length[pos]) << 24;
		long v2 = (long) ((0xff & length[pos + 1]) << 16);
		long v3 = (long) ((0xff & length[pos + 2]) << 8);
		long v4 = (long) (0xff & length[pos + 3]);
		return v1 | v2 | v3 | v4;
	}
	
	/**
	 * Draws the overlay bitmap onto the YUV420SP frame in place. The overlay's pixels are
	 * cached and only reloaded when requested or not yet loaded.
	 * @param yuv420sp
	 * @param overlay
	 * @param isInitOverlayParams
	 */
	public static void overlayFrame(byte []yuv420sp, Bitmap overlay, boolean isInitOverlayParams) {
		try {
			long t1 = System.currentTimeMillis();
			if (isInitOverlayParams || !isOverlayParamsInit()) {
				overlayBgColor = (overlay.getConfig() == Bitmap.Config.RGB_565) ? 0xff000000 : 0x00000000;
				overlayWidth = overlay.getWidth();
				overlayHeight = overlay.getHeight();
				try {
					// The pixel buffer is kept across calls and is reallocated only when the
					// overlay's pixel count changes.
					if (overlayArgb == null || overlayArgb.length != overlayWidth * overlayHeight) {
						overlayArgb = new int[overlayWidth*overlayHeight];
					}
					overlay.getPixels(overlayArgb, 0, overlayWidth, 0, 0, overlayWidth, overlayHeight);
				} catch (OutOfMemoryError e) {
					// Retries once after a collection. A second OutOfMemoryError is an Error, not
					// an Exception, so it propagates out of this method.
					System.gc();
					VLog.e(TAG, "OutOfMemoryError");
					if (overlayArgb == null || overlayArgb.length != overlayWidth * overlayHeight) {
						overlayArgb = new int[overlayWidth*overlayHeight];
					}
					overlay.getPixels(overlayArgb, 0, overlayWidth, 0, 0, overlayWidth, overlayHeight);
				} catch (Exception e) {
					VLog.e(TAG, e);
				}
				
				if (DEBUG) Log.v(TAG, "overlay.getConfig() = " + overlay.getConfig() +
						", overlayWidth = " + overlayWidth +
						", overlayHeight = " + overlayHeight +
						", overlayArgb.length = " + overlayArgb.length);
			}
			
			if (DEBUG) Log.v("showFrame__1", " " + (System.currentTimeMillis()-t1) );
			// The frame must begin with a luma plane of exactly overlayWidth by overlayHeight
			// bytes. A smaller frame throws out of bounds partway through, and the outer catch
			// only logs it.
			encodeYUV420SP(yuv420sp, overlayArgb, overlayBgColor, overlayWidth, overlayHeight);
			if (DEBUG) Log.v("showFrame__2", " " + (System.currentTimeMillis()-t1) );
		} catch (Exception e) {
			VLog.e(TAG, e.toString());
		}
	}
	
	private static boolean isOverlayParamsInit() {
		boolean ret = false;
		if (overlayBgColor >= 0 &&
				overlayWidth > 0 &&
				overlayHeight > 0 &&
				overlayArgb != null &&
				overlayArgb.length > 0) {
			ret = true;
		}
		return ret;
	}
	
	/**
	 * Description: 对原生帧进行编码
	 * @param yuv420sp
	 * @param argb
	 * @param bgColor
	 * @param width
	 * @param height
	 */
	public static void encodeYUV420SP(byte[] yuv420sp, int[] argb, int bgColor, int width, int height) {
		final int frameSize = width * height;
		int yIndex = 0;
		int uvIndex = frameSize;
		int alpha = 0;
		int encodeNum = 0;
		int uncodeNum = 0;
		for (int j = 0, index = 0; j < height; j++) {
			for (int i = 0; i < width; i++, index++) {
				if (argb[index] == bgColor) {
					yIndex++;
					// Skipped pixels still advance both cursors so that later pixels stay aligned.
					// With width 4, row 0 moves the chroma cursor at indices 0 and 2 and row 1 not
					// at all.
					if (j % 2 == 0 && index%2 == 0) {
						uvIndex++;
						uvIndex++;
					}
					uncodeNum++;
					continue;
				}
				
				alpha = (argb[index] & 0xff000000) >>> 24;
				int int8_r = (argb[index] & 0x00ff0000) >> 16;
				int int8_g = (argb[index] & 0x0000ff00) >>  8;
				int int8_b = (argb[index] & 0x000000ff) >>  0;
				
				// integer RGB to YUV conversion, blended with the existing frame by the pixel's alpha
				int int8_y = ((66 * int8_r + 129 * int8_g + 25 * int8_b + 128) >> 8) + 16;
				// The blend weights sum to 255 but the result is shifted right by 8. A white
				// overlay pixel (Y 235) at alpha 255 over luma 16 gives (219*255)>>8 = 218, and
				// 234 after adding 16.
				int int8_y_origin = (0xFF & yuv420sp[yIndex]) - 16;

				// update YUV data
				int8_y = ((int8_y - 16) * alpha + int8_y_origin * (255 - alpha) >> 8) + 16;
				yuv420sp[yIndex++] = (byte) clip(int8_y);
				
				if (j % 2 == 0 && index%2 == 0) {
					int int8_u = ((-38 * int8_r - 74 * int8_g + 112 * int8_b + 128) >> 8) + 128;
					int int8_v = ((112 * int8_r - 94 * int8_g - 18 * int8_b + 128) >> 8) + 128;
					int8_u = ((int8_u - 128) * alpha + (((yuv420sp[uvIndex])&0xFF) - 128) * (255 - alpha) >> 8) + 128;
					int8_v = ((int8_v - 128) * alpha + (((yuv420sp[uvIndex+1])&0xFF) - 128) * (255 - alpha) >> 8) + 128;

					yuv420sp[uvIndex++] = (byte) clip(int8_u);
					yuv420sp[uvIndex++] = (byte) clip(int8_v);
				}
				encodeNum++;
			}
		}
		
		if (DEBUG) Log.v(TAG, "encodeYUV420SP frameSize = " + frameSize
				+ ", yuv420sp.size = " + yuv420sp.length
				+ ", encodeNum = " + encodeNum
				+ ", uncodeNum = " + uncodeNum );
	}
	
	private static int clip(int x) {
		return (x < 0) ? 0 : ((x > 255) ? 255 : x);
	}
}
