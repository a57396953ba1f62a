/*
 * Records mono 16-bit PCM from the microphone, encodes it to AAC-LC with MediaCodec and hands each
 * encoded packet to the streaming context. run() opens the recorder, then the encoder, then loops
 * in captureLoop until stop() is called, and finally releases both. Other threads drive the loop
 * through stop(), setPresentationTime() and setMuted(). No audio is read while the presentation
 * time is still -1. Codec-config output becomes the context's audio extradata, and every other
 * output is written as an audio packet.
 */
package io.gartarex;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.media.MediaRecorder;

import com.ixsaria.jni.IxsaRia;

import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.Arrays;

class AudioCapture implements Runnable {

    private final String logTag = AudioCapture.class.getSimpleName();
    private final IxsaRia.StreamingContext streamingContext;
    private final int sampleRate;
    private final int bitrate;
    /**
     * Shared staging area for one encoded packet copied out of the codec. A packet larger than
     * 20000 bytes makes output.get throw, which the catch in feedEncoder logs.
     */
    private byte[] buffer = new byte[20000];
    private int bufferSize = 1024;
    private MediaCodec encoder = null;
    private AudioRecord recorder = null;
    private boolean muted = false;
    /**
     * Volatile because stop() and setPresentationTime() are called from other threads while
     * captureLoop reads these fields.
     */
    private volatile boolean stopped = false;
    /**
     * -1 means no time has been supplied yet, and captureLoop skips reading until another value
     * arrives.
     */
    private volatile long presentationTimeUs = -1;

    public AudioCapture(IxsaRia.StreamingContext streamingContext, int sampleRate, int bitrate) {
        this.streamingContext = streamingContext;
        this.sampleRate = sampleRate;
        this.bitrate = bitrate;
    }

    /**
     * dequeueInputBuffer(-1) blocks until the codec has a free input slot. The drain loop then
     * uses a zero timeout, so it collects only output that is already available and returns as
     * soon as none is left.
     */
    private void feedEncoder(byte[] data, long pts) {
        int index;
        try {
            ByteBuffer[] inputs = this.encoder.getInputBuffers();
            ByteBuffer[] outputs = this.encoder.getOutputBuffers();
            index = this.encoder.dequeueInputBuffer(-1);
            if (index >= 0) {
                ByteBuffer input = inputs[index];
                ((Buffer) input).clear();
                input.put(data);
                // A chunk larger than the input buffer's capacity makes put() throw
                // BufferOverflowException before this line runs.
                this.encoder.queueInputBuffer(index, 0/*offset*/, data.length, pts, 0);
            }

            MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
            // Drain encoded AAC packets.
            while (true) {
                index = this.encoder.dequeueOutputBuffer(bufferInfo, 0);
                if (index >= 0) {
                    if (index == MediaCodec.INFO_TRY_AGAIN_LATER) {
                        break;
                    } else if (index == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
                        outputs = this.encoder.getOutputBuffers();
                    } else if (index < 0) {
                        FKLogger.logDetail(logTag, "unexpected result from encoder.dequeueOutputBuffer: " + index);
                    } else {
                        ByteBuffer output = outputs[index];
                        //let output shift to the bufferInfo.offset
                        ((Buffer) output).position(bufferInfo.offset);
                        ((Buffer) output).limit(bufferInfo.offset + bufferInfo.size);

                        output.get(buffer, 0, bufferInfo.size);
                        // The codec-config flag marks codec-specific data rather than audio.
                        if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
                            // Copied because the shared buffer is overwritten by the next packet.
                            streamingContext.setAudioExtradata(Arrays.copyOf(buffer, bufferInfo.size));
                            // A failed start() ends this call immediately.
                            if (streamingContext.isReady() && !streamingContext.start()) {
                                return;
                            }
                        } else {
                            // Timestamp is the packet's microsecond time divided by 1000, e.g.
                            // 2000000 becomes 2000.
                            streamingContext.writePacket(IxsaRia.MediaType.FFW_AUDIO, buffer, bufferInfo.size, bufferInfo.presentationTimeUs / 1000, true);

                        }
                    }
                    // Returns the slot to the codec. The false flag means nothing is rendered to a
                    // surface.
                    this.encoder.releaseOutputBuffer(index, false);

                } else {
                    return;
                }
            }
            return;
        } catch (Throwable t) {
            // Any failure, including codec state exceptions, is logged and swallowed, so
            // captureLoop keeps feeding the next chunk.
            FKLogger.logError(logTag, "feed audio encoder failed", t);
        }
    }

    private void startRecorder() {
        // 1024 * 2 = 2048 bytes, twice one read, or the device's minimum if that is larger. One read
        // of 1024 bytes is 512 samples, about 11.6 ms at 44100 Hz.
        int readBufferSize = Math.max(this.bufferSize * 2, AudioRecord.getMinBufferSize(this.sampleRate,
                AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT));
        // Uses the same sample rate and the single channel that startEncoder configures, so the
        // PCM matches the encoder's input format.
        this.recorder = new AudioRecord(MediaRecorder.AudioSource.MIC, this.sampleRate, AudioFormat.CHANNEL_IN_MONO,
                AudioFormat.ENCODING_PCM_16BIT, readBufferSize);

        this.recorder.startRecording();
    }

    private void startEncoder() throws IOException {
        this.encoder = MediaCodec.createEncoderByType(MediaFormat.MIMETYPE_AUDIO_AAC);
        MediaFormat format = MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC, this.sampleRate, 1);
        format.setInteger(MediaFormat.KEY_AAC_PROFILE, MediaCodecInfo.CodecProfileLevel.AACObjectLC);
        format.setInteger(MediaFormat.KEY_BIT_RATE, this.bitrate);
        // configure() must come before start(). A null surface and null crypto select plain
        // byte-buffer encoding.
        this.encoder.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        this.encoder.start();
    }

    private void stopEncoder() {
        // The null check lets the finally block in run() call this even when startEncoder never
        // created the codec. Nulling the field makes a second call do nothing.
        if (this.encoder != null) {
            this.encoder.stop();
            this.encoder.release();
            this.encoder = null;
        }
    }

    private void stopRecorder() {
        // Same pattern as stopEncoder, which covers the case where startRecorder failed before
        // assignment.
        if (this.recorder != null) {
            this.recorder.stop();
            this.recorder.release();
            this.recorder = null;
        }
    }

    private void captureLoop() {
        byte[] buffer = new byte[this.bufferSize];
        byte[] mute = new byte[this.bufferSize];
        // 1024 bytes / 2 = 512.
        int shorts = this.bufferSize / 2;
        int i = 0;
        //mute initialization
        while (i < shorts) {
            mute[i++] = 0;
            mute[i] = 0;
        }
        // The flag is checked once per chunk, so stop() takes effect after the current read and
        // encode finish.
        while (!this.stopped) {
            //is video started?
            if (this.presentationTimeUs == -1) {
                continue;
            }
            // This is the blocking form of read, so it waits for audio to fill the buffer.
            recorder.read(buffer, 0, this.bufferSize);

            // write to encoder
            feedEncoder(this.muted ? mute : buffer, this.presentationTimeUs / 1000);
        }
    }

    public void stop() {
        this.stopped = true;
    }

    public void setPresentationTime(long pts) {
        this.presentationTimeUs = pts;
    }

    public void setMuted(boolean muted) {
        this.muted = muted;
    }

    @Override
    public void run() {
        // Only IOException from encoder creation is caught and logged. The finally block releases
        // the encoder and the recorder whatever ends the try.
        try {
            startRecorder();
            startEncoder();
            captureLoop();
        } catch (IOException e) {
            FKLogger.logError(logTag, "Audio error while capturing and encoding", e);
        } finally {
            stopEncoder();
            stopRecorder();
        }
    }

}
