/*
 * Wraps a native streaming library through JNI: loadNativeLibrary must run before any native
 * method is used, and createStreamingContext turns a handle from the native Create into a
 * StreamingContext that forwards extradata, settings and media packets to native code. Each
 * context keeps its own flags: packetLock guards the stream-initialized and video-started flags
 * shared by start, stop and writePacket, and extradataLock guards the two extradata flags read by
 * isReady. start fails until setDestination has been called, and writePacket drops packets until
 * start has succeeded.
 */
package com.ixsaria.jni;

import android.util.Log;

public class IxsaRia {
    private static final String LOG_TAG = "IxsaRia";
    private boolean libraryLoaded = false;

    /**
     * Packet kinds; getValue yields the integer passed to the native SendPacket as its codec
     * argument, 0 for audio and 1 for video.
     */
    public enum MediaType {
        FFW_AUDIO(0),
        FFW_VIDEO(1);

        private int value;

        private MediaType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * Returns an opaque native handle that a StreamingContext stores and passes back on every
     * native call.
     */
    private static native long Create();

    public StreamingContext createStreamingContext() {
        return new StreamingContext(Create());
    }

    /**
     * Loads the native library named ixsaria, which Create and every other native method need.
     */
    public void loadNativeLibrary() {
        if (!libraryLoaded) {
            System.loadLibrary("ixsaria");
        }
    }

    /**
     * Non-static inner class, so each instance is tied to the IxsaRia that created it.
     */
    public class StreamingContext {

        private long nativeContext = 0;
        private boolean videoExtradataSent = false;
        private boolean audioExtradataSent = false;
        private boolean streamInitialized = false;
        private boolean videoStarted = false;
        private Object packetLock = new Object();
        private Object extradataLock = new Object();
        private String destination = null;

        public StreamingContext(long ptr) {
            nativeContext = ptr;
        }

        /**
         * The flag is set only after the native send returns, so isReady cannot report true before
         * both sends have completed.
         */
        public void setAudioExtradata(byte[] data) {
            SendAudioExtradata(nativeContext, data);
            synchronized (extradataLock) {
                audioExtradataSent = true;
            }
        }

        public void setVideoExtradata(byte[] data, int extraSize) {
            SendVideoExtradata(nativeContext, data, extraSize);
            synchronized (extradataLock) {
                videoExtradataSent = true;
            }
        }

        /**
         * True only once both setAudioExtradata and setVideoExtradata have run; stop does not
         * clear these flags.
         */
        public boolean isReady() {
            synchronized (extradataLock) {
                return audioExtradataSent && videoExtradataSent;
            }
        }

        public void setDestination(String destination) {
            this.destination = destination;
        }

        /**
         * Returns false without calling native code if no destination is set; once a start
         * succeeds, later calls return true without reinitializing.
         */
        public boolean start() {
            if (destination == null) {
                Log.e(LOG_TAG, "You must set the destination before streaming!");
                return false;
            }

            synchronized (packetLock) {
                if (streamInitialized) {
                    return true;
                }

                // Opens the destination with the flv container format; a false result leaves
                // streamInitialized false, so a later call tries again.
                streamInitialized = StreamInit(nativeContext, destination, "flv");
                return streamInitialized;
            }
        }

        /**
         * Clearing streamInitialized makes writePacket drop packets until start succeeds again;
         * videoStarted stays set, so after a restart audio packets pass at once.
         */
        public void stop() {
            StreamStop(nativeContext);
            synchronized (packetLock) {
                streamInitialized = false;
            }
        }

        public boolean configure(int width, int height, int fps, int bitrate) {
            return SetStreamingSettings(nativeContext, width, height, fps, bitrate);
        }

        /**
         * Example: an audio packet arriving after start but before any video packet is dropped,
         * the first video packet sets videoStarted and is itself sent, and audio after that
         * passes.
         */
        public void writePacket(MediaType type, byte[] data, int size, long ts, boolean keyframe) {
            synchronized (packetLock) {
                // Packets are only forwarded once the stream is up and the first video packet has arrived
                if (type == MediaType.FFW_VIDEO && !videoStarted && streamInitialized) {
                    videoStarted = true;
                }

                if (streamInitialized && videoStarted)
                    SendPacket(nativeContext, type.getValue(), data, size, ts, keyframe);
            }
        }

        /**
         * Native bindings; each takes the handle from Create as its first argument.
         */
        private native void SendVideoExtradata(long context, byte[] data, int extraSize);
        private native void SendAudioExtradata(long context, byte[] data);
        private native void SendPacket(long context, int codec, byte[] data, int size, long timestamp, boolean keyframe);
        private native boolean StreamInit(long context, String path, String format);
        private native void StreamStop(long context);
        private native boolean SetStreamingSettings(long context, int width, int height, int fps, int bitrate);
    }

}
