/*
 * Callbacks a decoder sends on a source format change, the first decoded picture, and the end of
 * decoding.
 */
package com.dalterex.libs.utils.decoder;

public interface IDecoderListener {

    // 当源格式发生变化时回调回来.
    void formatChanged(VMediaVideoFormater info);

    // 当第一帧图片解码后回调回来.
    void onDecodeFristFrame(CacheBitmap cmap);

    // 解码结束
    void decodeEnd(int resultType);
}
