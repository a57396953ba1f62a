/*
 * Work runs on three threads. The main thread opens and releases the camera in onResume and
 * onPause and talks to FKCamera and FKStreamer. The camera's preview callback posts frames to the
 * frame HandlerThread only while a broadcast runs or a capture is pending, and an audio thread
 * started at connect runs AudioCapture. The volatile fields filter, audioEnabled, captureRequested
 * and broadcast are the state these threads share. startBroadcast needs an opened camera, because
 * it reads previewSize and fpsRange.
 */
package io.gartarex;

import android.graphics.Bitmap;
import android.hardware.Camera;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import com.ixsaria.jni.IxsaRia;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.List;

/**
 * Child of FKCameraFragment: opens the camera for the facing in its arguments, shows its preview and hands an
 * FKCamera and an FKStreamer to readyCallback. Preview frames are filtered, captured and, while broadcasting,
 * watermarked (as the plan says), H.264-encoded and muxed with AudioCapture's AAC by IxsaRia on a frame thread.
 */
public class CameraFragment extends Fragment implements Camera.PreviewCallback, SurfaceHolder.Callback {

    private static final String TAG = CameraFragment.class.getSimpleName();
    static final String ARG_CAMERA_POSITION = "camera_position";
    /**
     * Sample rate in Hz handed to AudioCapture for every broadcast.
     */
    private static final int AUDIO_SAMPLE_RATE = 44100;

    /**
     * May be null; each report checks it before calling.
     */
    FKCameraFragment.OnCameraReadyCallback readyCallback;

    /**
     * Handed to FKCamera and used by frame-thread code to post captures and broadcast failures
     * back.
     */
    private final CameraHandler handler = new CameraHandler(this);
    private HandlerThread frameThread;
    private Handler frames;
    private AspectFrameLayout layout;
    private SurfaceHolder surface;
    private FKStreamer streamer;
    private FKCamera fkCamera;
    private Camera camera;
    private int facing;
    private Camera.Size previewSize;
    private int[] fpsRange;
    private int rotation;
    /**
     * Volatile because the frame thread reads these fields while other threads write them.
     */
    private volatile FKCamera.Filter filter = FKCamera.Filter.FILTER_NONE;
    private volatile boolean audioEnabled = true;
    private volatile boolean captureRequested;
    /**
     * Non-null exactly while broadcasting: startBroadcast sets it and stopBroadcast clears it
     * first, so onPreviewFrame stops posting frames.
     */
    private volatile Broadcast broadcast;

    public CameraFragment() {
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // One frame thread per fragment instance, quit in onDestroy; processFrame and all of a
        // Broadcast's later work run on it.
        frameThread = new HandlerThread("gartarex-frames");
        frameThread.start();
        frames = new Handler(frameThread.getLooper());
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        layout = new AspectFrameLayout(inflater.getContext());
        SurfaceView preview = new SurfaceView(inflater.getContext());
        preview.getHolder().addCallback(this);
        layout.addView(preview);
        return layout;
    }

    @Override
    public void onResume() {
        super.onResume();
        Bundle args = getArguments();
        // Defaults to the back camera when there are no arguments or no position in them.
        int wanted = args != null ? args.getInt(ARG_CAMERA_POSITION, Camera.CameraInfo.CAMERA_FACING_BACK)
                : Camera.CameraInfo.CAMERA_FACING_BACK;
        try {
            openCamera(wanted);
        } catch (RuntimeException e) {
            releaseCamera();
            if (readyCallback != null) {
                readyCallback.onCameraReady(null, null, FKError.fromException("Could not open the camera.", e));
            }
            return;
        }
        // The streamer survives pause and resume, so one FKStreamer serves the fragment's
        // lifetime, while FKCamera is rebuilt around each newly opened Camera.
        if (streamer == null) {
            streamer = new FKStreamer(this);
        }
        fkCamera = new FKCamera(handler, facing, camera, previewSize, fpsRange, rotation);
        if (readyCallback != null) {
            readyCallback.onCameraReady(fkCamera, streamer, null);
        }
    }

    @Override
    public void onPause() {
        // Before the parent removes this child: afterwards stopInternal can no longer report.
        if (streamer != null && isBroadcasting()) {
            streamer.stopInternal(FKError.fromMessage("The stream stopped because the camera was closed."));
        }
        releaseCamera();
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // quitSafely lets the frames and any Broadcast.close already queued finish before the
        // thread ends.
        frameThread.quitSafely();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // The surface can appear before or after the camera opens; both paths call
        // setPreviewDisplay, which acts only once both exist.
        surface = holder;
        setPreviewDisplay();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        surface = null;
    }

    private void setPreviewDisplay() {
        if (camera != null && surface != null) {
            try {
                camera.setPreviewDisplay(surface);
            } catch (IOException e) {
                FKLogger.logError(TAG, "Preview display failed", e);
            }
        }
    }

    /**
     * Opens the camera facing the given way, with the supported preview size nearest the plan's
     * resolution and the widest frame rate range, and starts its preview.
     */
    private void openCamera(int wantedFacing) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        int id = -1;
        // Takes the first camera with the wanted facing; the id < 0 test ends the loop as soon as
        // one is found.
        for (int i = 0; i < Camera.getNumberOfCameras() && id < 0; i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == wantedFacing) {
                id = i;
            }
        }
        if (id < 0) {
            // IllegalStateException is a RuntimeException, so onResume's catch reports it like any
            // other open failure.
            throw new IllegalStateException("No camera with facing " + wantedFacing);
        }
        camera = Camera.open(id);
        facing = wantedFacing;
        Camera.Parameters params = camera.getParameters();
        EncoderSettings target = PlanManager.getInstance().getFirstResolution();
        previewSize = null;
        // Picks the size by the sum of the width and height differences; for a 1280x720 target,
        // 1280x960 scores 240 and 1024x768 scores 304, so 1280x960 wins. On a tie, the earlier
        // size is kept.
        for (Camera.Size size : params.getSupportedPreviewSizes()) {
            if (previewSize == null || distance(size, target) < distance(previewSize, target)) {
                previewSize = size;
            }
        }
        List<int[]> ranges = params.getSupportedPreviewFpsRange();
        // Takes the last supported entry; Android sorts these ranges so that the last has the
        // highest maximum, and the values are fps times 1000.
        fpsRange = ranges.get(ranges.size() - 1);
        params.setPreviewSize(previewSize.width, previewSize.height);
        params.setPreviewFpsRange(fpsRange[0], fpsRange[1]);
        camera.setParameters(params);

        int degrees = 0;
        // Display rotation in degrees, used to turn the camera image upright on screen; ROTATION_0
        // leaves it at 0.
        switch (getActivity().getWindowManager().getDefaultDisplay().getRotation()) {
            case Surface.ROTATION_90: degrees = 90; break;
            case Surface.ROTATION_180: degrees = 180; break;
            case Surface.ROTATION_270: degrees = 270; break;
        }
        // Front cameras are mirrored, so their angle is taken the other way. With sensor
        // orientation 270 and the display at 90, front gives (360 - 0) % 360 = 0 and back gives
        // (270 - 90 + 360) % 360 = 180.
        rotation = info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT
                ? (360 - (info.orientation + degrees) % 360) % 360
                : (info.orientation - degrees + 360) % 360;
        camera.setDisplayOrientation(rotation);
        // At 90 or 270 degrees the preview is shown on its side, so width and height swap;
        // 1280x720 turned by 90 gives 720/1280 = 0.5625.
        layout.setAspectRatio(rotation % 180 == 0 ? (double) previewSize.width / previewSize.height
                : (double) previewSize.height / previewSize.width);
        // Registered before startPreview so the first frames already reach onPreviewFrame.
        camera.setPreviewCallback(this);
        setPreviewDisplay();
        camera.startPreview();
    }

    private static int distance(Camera.Size size, EncoderSettings target) {
        return Math.abs(size.width - target.width) + Math.abs(size.height - target.height);
    }

    private void releaseCamera() {
        if (camera != null) {
            // The callback is removed first so that no frame arrives for a camera about to be
            // released.
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    /** facing -1 switches to the other camera. */
    void switchCamera(int wantedFacing) {
        if (camera == null) {
            return;
        }
        int next = wantedFacing != -1 ? wantedFacing
                : facing == Camera.CameraInfo.CAMERA_FACING_BACK ? Camera.CameraInfo.CAMERA_FACING_FRONT
                : Camera.CameraInfo.CAMERA_FACING_BACK;
        int previous = facing;
        releaseCamera();
        try {
            openCamera(next);
        } catch (RuntimeException e) {
            FKLogger.logError(TAG, "Switch camera failed", e);
            releaseCamera();
            // If the previous camera also fails to open, that exception leaves this method and
            // fkCamera is not reconfigured.
            openCamera(previous);
        }
        // fkCamera keeps its identity across switches; only its facing, camera, size, range and
        // rotation change.
        fkCamera.configure(facing, camera, previewSize, fpsRange, rotation);
    }

    /** The next preview frame, filtered, goes to FKCamera.deliverCapture. */
    void capture() {
        captureRequested = true;
    }

    void setAudioEnabled(boolean enabled) {
        // Stored for broadcasts started later; a running broadcast is muted or unmuted at once.
        audioEnabled = enabled;
        Broadcast b = broadcast;
        if (b != null) {
            b.audio.setMuted(!enabled);
        }
    }

    void setFilter(FKCamera.Filter filter) {
        this.filter = filter;
    }

    @Override
    public void onPreviewFrame(final byte[] data, Camera camera) {
        // Returns at once when nothing needs frames, so idle previews put no work on the frame
        // thread.
        if (broadcast == null && !captureRequested) {
            return;
        }
        // The size is read here on the callback's thread, so a frame posted before a camera switch
        // keeps the size it was taken at.
        final int width = previewSize.width, height = previewSize.height;
        frames.post(new Runnable() {
            @Override
            public void run() {
                processFrame(data, width, height);
            }
        });
    }

    /** On the frame thread. */
    private void processFrame(byte[] nv21, int width, int height) {
        // Each frame is turned into ARGB pixels once, and the same filtered array serves both the
        // capture and the encoder.
        int[] px = FrameProcessor.toArgb(nv21, width, height);
        FrameProcessor.filter(px, width, height, filter);
        if (captureRequested) {
            // Cleared before the bitmap is built, so one request gives one capture; a request made
            // during processing is served by the next frame.
            captureRequested = false;
            final Bitmap bitmap = Bitmap.createBitmap(px, width, height, Bitmap.Config.ARGB_8888);
            handler.post(new Runnable() {
                @Override
                public void run() {
                    fkCamera.deliverCapture(bitmap);
                }
            });
        }
        Broadcast b = broadcast;
        // Frames whose size differs from the broadcast's, as after switching to a camera with
        // another preview size, are skipped rather than fed to the encoder.
        if (b != null && width == b.width && height == b.height) {
            b.encode(px);
        }
    }

    /**
     * Encodes at the preview size with the plan's bitrates, to ingestUrl. Failures stop the stream with an error.
     */
    void startBroadcast(final String ingestUrl) {
        Plan plan = PlanManager.getInstance().getPlan();
        EncoderSettings settings = PlanManager.getInstance().getFirstResolution();
        final Broadcast b;
        try {
            IxsaRia ixsaRia = new IxsaRia();
            ixsaRia.loadNativeLibrary();
            // The encoder's frame rate is the range's upper bound in whole fps; for example, 30000
            // becomes 30.
            b = new Broadcast(ixsaRia.createStreamingContext(), previewSize.width, previewSize.height,
                    fpsRange[1] / 1000, settings, plan.watermark);
        } catch (IOException | RuntimeException | LinkageError e) {
            FKLogger.logError(TAG, "Broadcast not started", e);
            streamer.stopInternal(FKError.fromMessage("The broadcast could not start: " + e));
            return;
        }
        broadcast = b;
        frames.post(new Runnable() {
            @Override
            public void run() {
                // setDestination and the start of the audio thread run on the frame thread,
                // together with the rest of the Broadcast's work.
                b.connect(ingestUrl);
            }
        });
    }

    void stopBroadcast() {
        final Broadcast b = broadcast;
        if (b == null) {
            return;
        }
        // Cleared first so that onPreviewFrame stops posting and any pending fail finds a
        // different broadcast and does nothing.
        broadcast = null;
        // Audio stops at once on this thread; the encoder and stream close on the frame thread
        // after frames already queued there, which now see no broadcast.
        b.audio.stop();
        frames.post(new Runnable() {
            @Override
            public void run() {
                b.close();
            }
        });
    }

    boolean isBroadcasting() {
        return broadcast != null;
    }

    /** One broadcast; everything but the constructor runs on the frame thread. */
    private class Broadcast {
        final IxsaRia.StreamingContext context;
        final AudioCapture audio;
        final MediaCodec encoder;
        final int width, height;
        final boolean watermark;
        final MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
        /**
         * Reused buffer that grows to the largest encoded packet seen so far.
         */
        byte[] packet = new byte[0];
        /**
         * System.nanoTime at connect; frame and audio times are measured from it.
         */
        long startNanos;
        /**
         * Set before the first start attempt, so context.start is called at most once per
         * broadcast.
         */
        boolean started;

        Broadcast(IxsaRia.StreamingContext context, int width, int height, int fps, EncoderSettings settings,
                  boolean watermark) throws IOException {
            this.context = context;
            this.width = width;
            this.height = height;
            this.watermark = watermark;
            // The native context gets the size, rate and video bitrate before the codec is
            // created.
            context.configure(width, height, fps, settings.videoBitrate);
            encoder = MediaCodec.createEncoderByType(MediaFormat.MIMETYPE_VIDEO_AVC);
            MediaFormat format = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, width, height);
            // Semi-planar YUV 4:2:0 matches the NV12 layout from FrameProcessor.toNv12, which
            // encode copies into each input buffer.
            format.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar);
            format.setInteger(MediaFormat.KEY_BIT_RATE, settings.videoBitrate);
            format.setInteger(MediaFormat.KEY_FRAME_RATE, fps);
            // Asks for a key frame every 2 seconds.
            format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 2);
            encoder.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
            encoder.start();
            audio = new AudioCapture(context, AUDIO_SAMPLE_RATE, settings.audioBitrate);
            // Starts muted if audio was turned off before the broadcast began.
            audio.setMuted(!audioEnabled);
        }

        void connect(String ingestUrl) {
            context.setDestination(StreamConfig.ingestUrl(ingestUrl));
            startNanos = System.nanoTime();
            new Thread(audio, "gartarex-audio").start();
        }

        void encode(int[] px) {
            try {
                // Drawn into the same pixel array just before encoding, and only when the plan
                // asks for it.
                if (watermark) {
                    FrameProcessor.watermark(px, width, height);
                }
                // AudioCapture takes nanoseconds: it hands them to its encoder as "µs" / 1000 and its packets in ms.
                long nanos = System.nanoTime() - startNanos;
                audio.setPresentationTime(nanos);
                // Waits up to 10000 µs (10 ms) for a free input buffer; with none, this frame is
                // dropped but the output is still drained.
                int index = encoder.dequeueInputBuffer(10000);
                if (index >= 0) {
                    byte[] yuv = FrameProcessor.toNv12(px, width, height);
                    ByteBuffer input = encoder.getInputBuffers()[index];
                    input.clear();
                    input.put(yuv);
                    // The timestamp goes in microseconds; for example, 2,500,000,000 ns after
                    // connect becomes 2,500,000 µs.
                    encoder.queueInputBuffer(index, 0, yuv.length, nanos / 1000, 0);
                }
                drain();
            } catch (RuntimeException e) {
                FKLogger.logError(TAG, "Video encoding failed", e);
                fail("Video encoding failed: " + e);
            }
        }

        private void drain() {
            int index;
            // Drains with a zero timeout until the codec has nothing ready; negative codes such as
            // format or buffer changes are skipped.
            while ((index = encoder.dequeueOutputBuffer(info, 0)) != MediaCodec.INFO_TRY_AGAIN_LATER) {
                if (index < 0) {
                    continue;
                }
                ByteBuffer output = encoder.getOutputBuffers()[index];
                output.position(info.offset);
                output.limit(info.offset + info.size);
                if (packet.length < info.size) {
                    packet = new byte[info.size];
                }
                // Copied out before the buffer is released, since the codec may reuse that buffer
                // at once.
                output.get(packet, 0, info.size);
                encoder.releaseOutputBuffer(index, false);
                // Codec config data (SPS and PPS for H.264) goes to the muxer as extradata instead
                // of as a packet.
                if ((info.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
                    context.setVideoExtradata(packet, info.size);
                    continue;
                }
                // AudioCapture may have opened the stream already; start() then only confirms it.
                if (!started && context.isReady()) {
                    started = true;
                    // A failed start ends the broadcast; started stays true, so later packets do
                    // not retry it.
                    if (!context.start()) {
                        fail("Could not publish the stream.");
                        return;
                    }
                }
                // Times go to the muxer in milliseconds; for example, 2,500,000 µs becomes 2500.
                context.writePacket(IxsaRia.MediaType.FFW_VIDEO, packet, info.size, info.presentationTimeUs / 1000,
                        (info.flags & MediaCodec.BUFFER_FLAG_KEY_FRAME) != 0);
            }
        }

        private void fail(final String message) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // Reports only if this broadcast is still the current one, so a late failure
                    // from a stopped or replaced broadcast cannot stop a newer one.
                    if (broadcast == Broadcast.this) {
                        streamer.stopInternal(FKError.fromMessage(message));
                    }
                }
            });
        }

        void close() {
            // The encoder stops first, so no more output reaches the native context before it
            // stops.
            encoder.stop();
            encoder.release();
            context.stop();
        }
    }
}
