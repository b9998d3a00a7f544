/*
 * Contract for a native-backed decoder: init with logging and hardware flags, per-frame decoding
 * that takes and returns a long handle, file decoding reported through JniDecoderListener, and
 * stopping.
 */
package com.dalterex.libs.utils.decoder;

import java.nio.ByteBuffer;

public interface IDecoder1 {

    void init(boolean enableLog, boolean isOpenHardDecoder);//初始化

    long decodeFrame(ByteBuffer frameBuffer, int size, long handle);//解码一帧数据

    void stop();//停止解码

    void decode(String sourcePath, JniDecoderListener listener);//文件解码

    void stopAndWait();

    interface JniDecoderListener {
        void onDecoded(float fps, float time, int errno);
    }
}
