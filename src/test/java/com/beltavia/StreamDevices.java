/*
 * Simulated phone devices for Robolectric streaming tests, plus helpers that read the results
 * back. install registers two cameras, a video encoder, an audio encoder and a microphone source.
 * frame feeds the open camera a two-tone NV21 preview for the SDK to pass to the encoders. PcmH264
 * and SilentAac write their output and record in FLAGS which buffer holds codec config or a key
 * frame; FlaggingCodec copies those flags into BufferInfo when the buffer is dequeued. readLuma
 * decodes what reached the ingest with ffmpeg, and stream and get query the local server's HTTP
 * API.
 */
package com.beltavia;

import android.hardware.Camera;
import android.media.MediaCodec;
import android.media.MediaCrypto;
import android.media.MediaFormat;
import android.support.v4.app.Fragment;
import android.view.Surface;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Map;
import java.util.concurrent.CompletableFuture;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.util.ReflectionHelpers;

/** A phone's camera, microphone and encoders for the streaming tests (the shadows stand in), and the ingest read back. */
final class StreamDevices {

    /**
     * Shared instances, so tests can inspect what each encoder last received; every install call
     * registers them again.
     */
    static final PcmH264 VIDEO = new PcmH264();
    static final SilentAac AUDIO = new SilentAac();
    /**
     * Keyed by buffer identity, not equals, because ByteBuffer equality and hash depend on the
     * bytes between position and limit, which change as encoders write. The synchronized wrapper
     * lets puts and lookups from different threads share it.
     */
    static final Map<ByteBuffer, Integer> FLAGS = Collections.synchronizedMap(new IdentityHashMap<>());

    private StreamDevices() {
    }

    /** MediaCodec whose outputs carry the flags (codec config, key frame) that a device encoder sets. */
    @Implements(MediaCodec.class)
    public static class FlaggingCodec extends ShadowMediaCodec {
        @Implementation
        @Override
        protected int native_dequeueOutputBuffer(MediaCodec.BufferInfo info, long timeoutUs) {
            // Only an index of zero or more names an output buffer whose flags can be looked up.
            // OR-ing keeps any flags the base shadow already set, and a buffer with no entry is
            // left unchanged.
            int index = super.native_dequeueOutputBuffer(info, timeoutUs);
            if (index >= 0) info.flags |= FLAGS.getOrDefault(getBuffers(false)[index], 0);
            return index;
        }
    }

    /** A back camera (id 0), a front camera (id 1), the two encoders, and a microphone that hums in real time. */
    static void install() {
        // Camera ids match the facing values, 0 for CAMERA_FACING_BACK and 1 for
        // CAMERA_FACING_FRONT, so id 0 is the back camera.
        for (int facing = 0; facing < 2; facing++) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            info.facing = facing;
            ShadowCamera.addCameraInfo(facing, info);
        }
        // Input buffers fit one 1280x720 4:2:0 frame: 1280*720*3/2 = 1,382,400 bytes. Output gets
        // 1,843,200 bytes because an I_PCM picture carries every sample raw, plus macroblock
        // headers, alignment and emulation-prevention bytes, so it is larger than its input.
        ShadowMediaCodec.addEncoder(MediaFormat.MIMETYPE_VIDEO_AVC, new ShadowMediaCodec.CodecConfig(1280 * 720 * 3 / 2, 1280 * 720 * 2, VIDEO));
        // The largest AAC output here is four bytes, so 64 is ample; 4096 bounds each PCM input.
        ShadowMediaCodec.addEncoder(MediaFormat.MIMETYPE_AUDIO_AAC, new ShadowMediaCodec.CodecConfig(4096, 64, AUDIO));
        ShadowAudioRecord.setSourceProvider(record -> new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
                try {
                    // Sleeps as long as the bytes would last at 88,200 bytes a second (two bytes
                    // per sample, 44.1 kHz mono), so reads pace like a live microphone: 4096 bytes
                    // wait 46 ms.
                    Thread.sleep(size * 1000L / 88200);
                } catch (InterruptedException e) {
                    // An interrupt ends the read with zero bytes instead of propagating.
                    return 0;
                }
                // A sawtooth 0, 8, ..., 120 repeating every 16 bytes; only every 16th byte is
                // zero, so SilentAac sees silence only if the SDK zeroes the audio itself.
                for (int i = 0; i < size; i++) data[offset + i] = (byte) (i % 16 * 8);
                return size;
            }
        });
    }

    /** The camera that the SDK's CameraFragment has open. */
    static Camera camera(Fragment cameraFragment) {
        // Reads the private field by reflection, so the fragment passed must be the one holding
        // the open Camera.
        return ReflectionHelpers.getField(cameraFragment, "camera");
    }

    /** Gives the camera an NV21 frame of the preview size: luma left on the left half, right on the right, grey chroma. */
    static void frame(Camera camera, int left, int right) {
        Camera.Size size = camera.getParameters().getPreviewSize();
        // NV21 is a full luma plane followed by interleaved chroma of half that size, so 640x480
        // gives 307,200 + 153,600 = 460,800 bytes.
        byte[] f = new byte[size.width * size.height * 3 / 2];
        // Filling with 128 first leaves the chroma neutral grey; the loop then overwrites only the
        // luma rows.
        Arrays.fill(f, (byte) 128);
        for (int y = 0; y < size.height; y++) {
            // Integer halving gives the extra column of an odd width to the right side.
            Arrays.fill(f, y * size.width, y * size.width + size.width / 2, (byte) left);
            Arrays.fill(f, y * size.width + size.width / 2, (y + 1) * size.width, (byte) right);
        }
        ((ShadowCamera) Shadow.extract(camera)).invokePreviewCallback(f);
    }

    /** The luma plane of the first picture that ffmpeg reads from url. */
    static CompletableFuture<byte[]> readLuma(String url, int width, int height) {
        return CompletableFuture.supplyAsync(() -> {
            try {
                // -rw_timeout is in microseconds, so ffmpeg gives up after 20 seconds without
                // data. It decodes one video frame to raw planar 4:2:0 on stdout, whose first
                // width*height bytes are the luma plane; errors go to the test's stderr.
                Process p = new ProcessBuilder("ffmpeg", "-v", "error", "-rw_timeout", "20000000", "-i", url, "-frames:v", "1",
                        "-f", "rawvideo", "-pix_fmt", "yuv420p", "-").redirectError(ProcessBuilder.Redirect.INHERIT).start();
                // Reading stdout to its end before waitFor keeps ffmpeg from blocking on a full
                // pipe.
                byte[] out = p.getInputStream().readAllBytes();
                p.waitFor();
                // Null means too little output, such as a stream not yet published, so callers can
                // start another read; 640x480 needs at least 307,200 bytes.
                return out.length >= width * height ? out : null;
            } catch (Exception e) {
                // The AssertionError makes the future complete exceptionally, so a later get fails
                // the test.
                throw new AssertionError(e);
            }
        });
    }

    /** The streaming API's answer for a stream, asked with the app's keys. */
    static JsonObject stream(String id) throws Exception {
        return get("/streams/" + id, true);
    }

    /**
     * Builds the URL on the local server's base; keyed adds the app's API key and secret headers.
     * An HTTP error status makes getInputStream throw instead of returning a body.
     */
    static JsonObject get(String path, boolean keyed) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(LocalServer.get().url() + path).openConnection();
        if (keyed) {
            c.setRequestProperty("X-Api-Key", "beltavia-streaming");
            c.setRequestProperty("X-Api-Secret", "beltavia-streaming-secret");
        }
        try (InputStream in = c.getInputStream()) {
            return new Gson().fromJson(new InputStreamReader(in, StandardCharsets.UTF_8), JsonObject.class);
        }
    }

    /** Bit writer for H.264 syntax (u, ue, se), emitted as one NAL unit with emulation prevention. */
    static final class Bits {
        private final ByteArrayOutputStream out = new ByteArrayOutputStream();
        /**
         * cur collects bits most significant first and n counts them; each full byte goes to out
         * and both reset.
         */
        private int cur, n;

        Bits u(int bits, int v) {
            for (int i = bits - 1; i >= 0; i--) {
                // Takes bit i of v, so only the low bits count; signed frame bytes still give
                // their correct eight bits.
                cur = cur << 1 | (v >> i & 1);
                if (++n == 8) {
                    out.write(cur);
                    cur = n = 0;
                }
            }
            return this;
        }

        Bits ue(int v) {
            // Exp-Golomb coding writes v+1 in len bits after len-1 zeros. For v = 2, v+1 = 3 = 11,
            // so the code is 011; v = 0 gives the single bit 1.
            int len = 32 - Integer.numberOfLeadingZeros(v + 1);
            return u(len - 1, 0).u(len, v + 1);
        }

        /**
         * Pads with zero bits to the next byte boundary and does nothing if already aligned.
         */
        Bits align() {
            while (n != 0) u(1, 0);
            return this;
        }

        void nal(ByteBuffer to, int header) {
            // The trailing 1 is the RBSP stop bit, then zero padding to a whole byte, before a
            // four-byte start code and the caller's header byte.
            u(1, 1).align();
            to.put(new byte[]{0, 0, 0, 1, (byte) header});
            int zeros = 0;
            for (byte b : out.toByteArray()) {
                // After two zero bytes, a byte of 0 to 3 would mimic a start code, so 0x03 goes in
                // first: 00 00 01 becomes 00 00 03 01. The run restarts because the inserted byte
                // breaks it.
                if (zeros >= 2 && (b & 0xff) <= 3) {
                    to.put((byte) 3);
                    zeros = 0;
                }
                to.put(b);
                zeros = b == 0 ? zeros + 1 : 0;
            }
        }
    }

    /** Device H.264 encoder: SPS/PPS as codec config, then each NV12 input as a lossless Baseline I_PCM picture. */
    static final class PcmH264 implements ShadowMediaCodec.CodecConfig.Codec {
        /**
         * frames counts process calls since onConfigured, so a reconfigured encoder starts again
         * with SPS and PPS.
         */
        private int width, height, frames;
        /**
         * Volatile so a test thread sees the latest input stored on the encoder thread.
         */
        volatile byte[] lastInput;

        @Override
        public void onConfigured(MediaFormat format, Surface surface, MediaCrypto crypto, int flags) {
            width = format.getInteger(MediaFormat.KEY_WIDTH);
            height = format.getInteger(MediaFormat.KEY_HEIGHT);
            frames = 0;
        }

        @Override
        public void process(ByteBuffer in, ByteBuffer out) {
            byte[] yuv = new byte[in.remaining()];
            in.get(yuv);
            lastInput = yuv;
            // The first input after configure yields only the SPS (0x67) and PPS (0x68) NAL units,
            // and its picture is dropped.
            if (frames++ == 0) {
                // Width and height go in as 16-pixel macroblocks minus one, so 640x480 becomes 39
                // and 29; any remainder beyond a multiple of 16 is not encoded.
                new Bits().u(8, 66).u(8, 0).u(8, 40).ue(0).ue(0).ue(2).ue(1).u(1, 0)
                        .ue(width / 16 - 1).ue(height / 16 - 1).u(4, 12).nal(out, 0x67);
                new Bits().ue(0).ue(0).u(2, 0).ue(0).ue(0).ue(0).u(3, 0).ue(0).ue(0).ue(0).u(3, 4).nal(out, 0x68);
                FLAGS.put(out, MediaCodec.BUFFER_FLAG_CODEC_CONFIG);
                return;
            }
            // IDR slice header. idr_pic_id comes from frames & 1, which is 0 for the first picture
            // (frames is then 2) and then alternates, so neighbouring IDR pictures differ.
            Bits s = new Bits().ue(0).ue(7).ue(0).u(4, 0).ue(frames & 1).u(2, 0).ue(0).ue(1);
            for (int my = 0; my < height / 16; my++) {
                for (int mx = 0; mx < width / 16; mx++) {
                    // mb_type 25 marks an I_PCM macroblock, whose samples must start on a byte
                    // boundary, hence the align.
                    s.ue(25).align();
                    for (int r = 0; r < 16; r++) {
                        for (int x = 0; x < 16; x++) s.u(8, yuv[(my * 16 + r) * width + mx * 16 + x]);
                    }
                    for (int c = 0; c < 2; c++) {
                        for (int r = 0; r < 8; r++) {
                            // NV12 chroma follows the width*height luma bytes with U and V
                            // interleaved, so c = 0 takes Cb and c = 1 takes Cr. Each chroma row
                            // spans width bytes.
                            for (int x = 0; x < 8; x++) s.u(8, yuv[width * height + (my * 8 + r) * width + (mx * 8 + x) * 2 + c]);
                        }
                    }
                }
            }
            // Every picture is an IDR picture, decodable alone, so each is flagged as a key frame.
            s.nal(out, 0x65);
            FLAGS.put(out, MediaCodec.BUFFER_FLAG_KEY_FRAME);
        }
    }

    /** Device AAC-LC encoder: the AudioSpecificConfig (44.1 kHz mono) first, then a silent frame per input. */
    static final class SilentAac implements ShadowMediaCodec.CodecConfig.Codec {
        private int frames;
        /**
         * Written per input on the encoder thread; tests read it to tell whether the SDK sent
         * all-zero PCM.
         */
        volatile boolean lastInputSilent;

        @Override
        public void onConfigured(MediaFormat format, Surface surface, MediaCrypto crypto, int flags) {
            frames = 0;
        }

        @Override
        public void process(ByteBuffer in, ByteBuffer out) {
            // Stays true only if every byte is zero; an empty input counts as silent.
            boolean silent = true;
            while (in.hasRemaining()) silent &= in.get() == 0;
            lastInputSilent = silent;
            // The first output is the two-byte AudioSpecificConfig; each later one is the same
            // four bytes whatever the input.
            out.put(frames++ == 0 ? new byte[]{0x12, 0x08} : new byte[]{1, 0x18, 0x20, 7});
            // frames is already incremented, so 1 marks the config buffer. Later buffers get an
            // explicit 0 so a reused buffer does not keep a stale config flag.
            FLAGS.put(out, frames == 1 ? MediaCodec.BUFFER_FLAG_CODEC_CONFIG : 0);
        }
    }
}
