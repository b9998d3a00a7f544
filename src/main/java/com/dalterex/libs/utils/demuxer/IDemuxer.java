/*
 * Declares what a demuxer offers and the callbacks it reports through: demuxer takes a source
 * path, a magic buffer and a JniDemuxDataListener and returns an int; stop and stopAndWait end the
 * work; SimpleDemuxDataListener receives frame bytes with timestamps.
 */
package com.dalterex.libs.utils.demuxer;

import java.nio.ByteBuffer;

public interface IDemuxer {
    int RTS_JPEG = 0;
    int RTS_H264 = 1;
    void init(boolean record, boolean localVideo);

    /**
     * demuxing
     * @param filePath source to demux
     * @param demuxListener callback
     */
    int demuxer(String filePath, ByteBuffer magic, JniDemuxDataListener demuxListener);
    void stop();
    void stopAndWait();
    public interface JniDemuxDataListener {

        public void onRevData(int dataType, boolean is_new_file);

        public void onVideoInfo(int audio_decode_format, int audio_sample_rate, int audio_channel);
    }

    public interface SimpleDemuxDataListener {
        public void onVideo(int frame_type, byte[] data, long pts, long dts, int length);
    }
}
