/*
 * Adapts FFmpegRtsJniLib to IDemuxer by passing demuxing and the two stop calls to one held
 * instance. If the constructor gets null, init creates and initialises that instance, so init must
 * run before the other calls.
 */
package com.dalterex.libs.utils.demuxer;

import com.dalterex.libs.utils.FFmpegRtsJniLib;

import java.nio.ByteBuffer;

public class FFmpegDemuxer implements IDemuxer {

    private FFmpegRtsJniLib ffmpegRtsJniLib;

    public FFmpegDemuxer(FFmpegRtsJniLib ffmpegRtsJniLib){
        this.ffmpegRtsJniLib = ffmpegRtsJniLib;
    }

    @Override
    public void init(boolean record, boolean localVideo) {
        // An instance given to the constructor is kept as is and is not initialised here.
        if(ffmpegRtsJniLib == null){
            ffmpegRtsJniLib = new FFmpegRtsJniLib();
            ffmpegRtsJniLib.init(false);
        }
    }

    @Override
    public int demuxer(String filePath, ByteBuffer magic, JniDemuxDataListener demuxListener) {
        return ffmpegRtsJniLib.demuxer(filePath, magic, demuxListener);
    }

    @Override
    public void stop() {
        ffmpegRtsJniLib.stop();
    }

    @Override
    public void  stopAndWait() {
        ffmpegRtsJniLib.stopAndWait();
    }
}
