/*
 * Stand-in for the JieLi camera SDK (com.jieli.lib.dv.control), which no registry serves: only the
 * members the app uses, with plain behaviour. It does not speak the device protocol: create()
 * opens nothing, so no thumbnail frame is ever delivered.
 */
package com.jieli.lib.dv.control.player;

/**
 * Receiver for the video thumbnails a device streams. This stand-in never receives.
 */
public class VideoThumbnail {

    /** Gets each received thumbnail frame with the file it belongs to. */
    public interface OnFrameListener {
        void onFrame(byte[] frame, MediaInfo mediaInfo);
    }

    /** Told when the whole thumbnail stream has been delivered. */
    public interface OnCompletedListener {
        void onCompleted();
    }

    /** What a thumbnail frame belongs to: the remote file path and the frame size. */
    public static class MediaInfo {
        private final String path;
        private final int width;
        private final int height;

        public MediaInfo(String path, int width, int height) {
            this.path = path;
            this.width = width;
            this.height = height;
        }

        public String getPath() {
            return path;
        }

        public int getWidth() {
            return width;
        }

        public int getHeight() {
            return height;
        }

        @Override
        public String toString() {
            return "MediaInfo{path=" + path + ", width=" + width + ", height=" + height + "}";
        }
    }

    private OnFrameListener onFrameListener;
    private OnCompletedListener onCompletedListener;

    /** Receives nothing. */
    public void create(int port, String address) {
    }

    public boolean isReceiving() {
        return false;
    }

    public void setOnFrameListener(OnFrameListener listener) {
        this.onFrameListener = listener;
    }

    public void setOnCompletedListener(OnCompletedListener listener) {
        this.onCompletedListener = listener;
    }

    public void close() {
    }

    public void release() {
        onFrameListener = null;
        onCompletedListener = null;
    }
}
