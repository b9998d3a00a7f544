package com.dalterex.libs.utils.decoder;

import com.dalterex.libs.comnutils.utils.VLog;

/**
 * Runs decoder.decode() over and over until stopDecode(). decode() waits briefly for data when
 * none is queued, so the loop does not spin.
 */
public class DecoderThread extends Thread {
    private static final String TAG = "DecoderThread";
    /**
     * How long stopDecode waits for the loop to leave the current decode() call.
     */
    private static final long STOP_WAIT_MS = 1000;

    private final AbsH264Decoder decoder;
    private volatile boolean isRunning = true;

    public DecoderThread(String name, AbsH264Decoder decoder) {
        super(name);
        this.decoder = decoder;
    }

    @Override
    public void run() {
        VLog.v(TAG, getName() + " started...");
        while (isRunning && !isInterrupted()) {
            try {
                decoder.decode();
            } catch (Exception e) {
                // The decoder cannot go on; it is ended with an error state so its listener
                // reports the failure.
                VLog.e(TAG, e);
                isRunning = false;
                decoder.decodeEnd(-1);
            }
        }
        VLog.v(TAG, getName() + " exit...");
    }

    /**
     * Ends the loop and waits (at most STOP_WAIT_MS) until the current decode() has returned, so
     * a new thread can take the decoder over.
     */
    public void stopDecode() {
        isRunning = false;
        interrupt();
        if (Thread.currentThread() != this) {
            try {
                join(STOP_WAIT_MS);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }
}
