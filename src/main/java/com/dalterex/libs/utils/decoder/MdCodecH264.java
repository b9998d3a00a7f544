/*
 * Decodes H.264 frames in hardware with Android MediaCodec and renders them straight to a Surface.
 * setSurface creates, configures and starts an 864x480 decoder and launches RenderThread. After
 * that, decodeFrame pushes each frame into a codec input buffer with a synthetic timestamp, while
 * RenderThread pulls output through getOutput, renders it and paces itself to about 15 fps. The
 * two threads share the codec, isStopRender and isInited. destroy raises isStopRender, waits for
 * RenderThread and then tears the codec down; decodeEnd runs destroy and tells the listener the
 * outcome.
 */
package com.dalterex.libs.utils.decoder;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.util.Log;
import android.view.Surface;

import com.dalterex.libs.comnutils.utils.VLog;
import com.dalterex.libs.comnutils.utils.VThreadUtil;
import com.dalterex.libs.player.VPlayerConfig;

import java.nio.ByteBuffer;

public class MdCodecH264 extends AbsH264Decoder{
    private static final String TAG="MdCodecH264";
    private static final String H264_TYPE="video/avc";
    private static final int MEDIA_WIDTH=864;
    private static final int MEDIA_HEIGHT=480;
    private static final int FPS=15;
    /**
     * Integer division: 1000/15 gives 66 ms per frame, and the line below gives 66666 us.
     */
    private static final int FRAME_DURATION_MS=1000/FPS;
    private static final int FRAME_DURATION_US=1000000/FPS;

    private static final int TIME_OUT_US = 20000;
    private static final int TIME_OUT_MS = 20;

    private MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
    private MediaCodec decoder;
    private ByteBuffer[] inputBuffers;
    private ByteBuffer[] outputBuffers;
    private RenderThread renderThread;

    /**
     * Written by destroy and read by the decoding and render threads; volatile so each loop sees a
     * stop request without locking.
     */
    private volatile boolean isStopRender=false;

    /**
     * Timestamp handed to the codec with each queued frame; 0 means no frame has been queued since
     * init.
     */
    private long presentationTimeUs=0;
    private boolean isFrameDataVaild=false;

    private long startDecodeTime;

	@Override
	public boolean isHwDecode() {
		return true;
	}

	@Override
    public void init() {
        isStopRender=false;
        presentationTimeUs=0;
    }

	@Override
	public void setDisplaySize(int videoWidth, int videoHeight) {
		//full fill,not need display size
	}

	@Override
	public void setSurface(Surface surface) {
        // Only the first call takes effect; a later surface is ignored until destroy clears
        // isInited.
        if(isInited){
            VLog.v(TAG,"has been inited.");
            return;
        }
		init();
		// The decoder and its RenderThread are created together, and only when no decoder exists
		// yet.
		if(decoder==null){
            try {
                decoder = MediaCodec.createDecoderByType(H264_TYPE);
                MediaFormat format=MediaFormat.createVideoFormat(H264_TYPE,MEDIA_WIDTH,MEDIA_HEIGHT);

                format.setInteger(MediaFormat.KEY_COLOR_FORMAT,MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar);
                decoder.configure(format, surface, null, 0);
                renderThread = new RenderThread("mc_render");

                VLog.v(TAG,"new decoder set surface.");
            }catch(Exception e){
                VLog.e(TAG,"new decoder create failed."+e.getMessage());
            }
        }

		// start must come before getInputBuffers and getOutputBuffers, which are only valid on a
		// started codec.
		decoder.start();


		inputBuffers=decoder.getInputBuffers();
        outputBuffers=decoder.getOutputBuffers();
        isInited=true;
        // The render thread starts after isInited is set, since its loop exits at once while
        // isInited is false.
        renderThread.start();
        VLog.v(TAG,"init decoder done. the inputBuffers:"+inputBuffers.length+" outputBuffers:"+outputBuffers.length);
	}

	@Override
	public synchronized void decodeFrame(int frameType, byte[] sodData, int offset,
			int sodLen) {
       if(decoder==null){
           VLog.v(TAG,"decodeFrame: decoder is null.");

           return;
       }

		if(VPlayerConfig.IS_SHOW_DECODER_LOG){
			startDecodeTime=System.currentTimeMillis();
		}

        // The first frame after init gets 66666 us instead of 0, and each queued frame then adds
        // 66666, so timestamps run 66666, 133332, 199998 and so on.
        if(presentationTimeUs==0){
            presentationTimeUs=FRAME_DURATION_US;
        }

        int inputIndex=-1;
        int offsetLen=sodLen-offset;
        inputIndex = decoder.dequeueInputBuffer(TIME_OUT_US);
        // Retries in 20 ms steps until the codec frees an input buffer; only a stop request ends
        // the wait, and then the frame is dropped.
        while (inputIndex<0 && !isStopRender) { //没有可用的输入buffer
            if(VPlayerConfig.IS_SHOW_DECODER_LOG){
					Log.d(TAG, "queueInputBuffer timeout:" + inputIndex);
			}
            inputIndex = decoder.dequeueInputBuffer(TIME_OUT_US);
        }

		if(inputIndex>=0){
			if(VPlayerConfig.IS_SHOW_DECODER_LOG){
				Log.d(TAG, "queue input buffer success,input buffer index: "+inputIndex+",presentationTimeUs:"+presentationTimeUs+",,offset:"+(presentationTimeUs/1000-System.currentTimeMillis()));
			}

			ByteBuffer inputBuffer = inputBuffers[inputIndex]; //得到可用buffer
			// rewind sets the position to 0 so put writes from the start of the buffer.
			inputBuffer.rewind();
			inputBuffer.put(sodData,offset,offsetLen);
			decoder.queueInputBuffer(inputIndex, 0, offsetLen, presentationTimeUs, 0);
			// Advanced only when a frame was actually queued.
			presentationTimeUs+=FRAME_DURATION_US;
		}

		if(VPlayerConfig.IS_SHOW_DECODER_LOG){
        	Log.v(TAG,"decodeFrame time 输入input的时间= "+(System.currentTimeMillis()-startDecodeTime)
        			+" , "+System.currentTimeMillis());
		}

	}

    /**
     * Waits up to 13333 us (one frame interval divided by 5) for one output event. Returns the
     * output index, which is non-negative only when a decoded frame is ready and must still be
     * released by the caller.
     */
    private int getOutput() {
        int outIndex = decoder.dequeueOutputBuffer(info, FRAME_DURATION_US / 5);
        switch (outIndex) {
            case MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED:
                Log.d(TAG, "INFO_OUTPUT_BUFFERS_CHANGED");
                outputBuffers = decoder.getOutputBuffers();
                break;
            case MediaCodec.INFO_OUTPUT_FORMAT_CHANGED:
                // The width and height reported here are the codec's new output format, not the
                // configured 864x480.
                MediaFormat newFormat = decoder.getOutputFormat();
				VMediaVideoFormater vmvf = new VMediaVideoFormater();
				vmvf.width = newFormat.getInteger(MediaFormat.KEY_WIDTH);
				vmvf.height = newFormat.getInteger(MediaFormat.KEY_HEIGHT);
				if (mDecodeListener != null) {
					mDecodeListener.formatChanged(vmvf);
				} else {
					Log.e(TAG, "mDecodeListener == null");
				}
                VLog.d(TAG, "New format " + newFormat);
                break;
            case MediaCodec.INFO_TRY_AGAIN_LATER:
                //no output available yet
                break;
            default:
                if(outIndex>=0){
                    if(VPlayerConfig.IS_SHOW_DECODER_LOG){
                        Log.v(TAG,"info:"+info.presentationTimeUs+"/"+info.offset+", index="+outIndex);
                    }

                    // isFirstFrameDecoded makes this fire once; it is only set when a listener
                    // exists, so a frame decoded with no listener does not use it up.
                    if(mDecodeListener!=null && !isFirstFrameDecoded){
                        isFirstFrameDecoded=true;
                        mDecodeListener.onDecodeFristFrame(null);
                    }
                }

                break;
        }

        // end of stream reached
        if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
            Log.d(TAG, "OutputBuffer BUFFER_FLAG_END_OF_STREAM");
        }

        return outIndex;
    }

    @Override
    public synchronized void decodeEnd(int isDecodeSuccess) {
        VLog.v(TAG,"decodeEnd isInited："+isInited);
        if(isInited){
            destroy();

            if(mDecodeListener!=null){
                mDecodeListener.decodeEnd(isDecodeSuccess);
                mDecodeListener =null;
            }

            VLog.v(TAG,"media coder release.");
        }
    }

	@Override
	public synchronized void destroy(){
        if(!isInited){
            return;
        }

        super.destroy();

        isStopRender=true;
        if (renderThread !=null && renderThread != Thread.currentThread()) {
            try {
                renderThread.join();
            } catch (InterruptedException e) {
                // Restores the interrupt flag; teardown continues without waiting further.
                Thread.currentThread().interrupt();
            }
        }
        if (decoder != null) {
            decoder.flush();
            decoder.stop();
            decoder.release();
            decoder = null;
        }
        if (renderThread !=null) {
            renderThread.interrupt();
            renderThread =null;
        }
		VLog.v(TAG,"destory");
	}


	@Override
	public CacheBitmap getShowBitmap() {
		return null;
	}

    /**
     * Drains and renders output frames. lastTime, isSlow and totalSlowTimeMs track how far
     * rendering has fallen behind the 66 ms frame interval.
     */
    class RenderThread extends Thread{
        private long lastTime=0;
        private boolean isSlow=false;
        private long totalSlowTimeMs=0;

        public RenderThread(String name) {
            super(name);
        }
        @Override
        public void run() {
            VLog.v(TAG,"render thread start...");
            int outIndex=-1;
            // A stop request, an interrupt, a released codec or a cleared isInited each end the
            // loop.
            while (!isStopRender && !isInterrupted() && decoder!=null && isInited ) {
                    outIndex=getOutput();

                    if(outIndex>=0) {
                        long curTime=System.currentTimeMillis();
                        long offsetTime=curTime-lastTime;
                        if(lastTime!=0){
                            // Accumulates lateness: each gap over 66 ms adds, each shorter gap
                            // subtracts. With frames 100 ms apart the total grows by 34 per frame,
                            // so after the second late frame it reaches 68, passes 66 and isSlow
                            // turns on; it clears only once the total drops to 0 or below.
                            totalSlowTimeMs+=(offsetTime-FRAME_DURATION_MS);
                            if(totalSlowTimeMs>FRAME_DURATION_MS){
                                isSlow=true;
                            }else if(totalSlowTimeMs<=0){
                                totalSlowTimeMs=0;
                                isSlow=false;
                            }
                        }
                        if(VPlayerConfig.IS_SHOW_DECODER_LOG){
                            Log.d("outIndex", "release out buffer time:" + System.currentTimeMillis() + ", offset:" + offsetTime);
                        }
                        // Passing true renders the buffer to the configured Surface while
                        // returning it to the codec.
                        decoder.releaseOutputBuffer(outIndex, true);

                        lastTime=System.currentTimeMillis();
                        // When behind, the wait is halved to 33 ms so the backlog drains faster.
                        if(isSlow){
                            VThreadUtil.sleep(FRAME_DURATION_MS/2);
                        }else{
                            VThreadUtil.sleep(FRAME_DURATION_MS);
                        }
                    }else{
                        // No frame is ready, so the loop goes round again at once; the timeout in
                        // getOutput limits the rate.
                        if(VPlayerConfig.IS_SHOW_DECODER_LOG){
                            Log.d("outIndex", "release out buffer nothing @@:" + System.currentTimeMillis());
                        }

                    }
            }
            VLog.v(TAG,"render thread exit.");
        }
    }
}
