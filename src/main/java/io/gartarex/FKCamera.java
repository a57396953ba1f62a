package io.gartarex;

import android.graphics.Bitmap;
import android.hardware.Camera;
import android.support.annotation.Keep;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.List;

/**
 * Controller for the device Camera.
 * Gartarex streams what you capture with the Camera.
 *
 * Use the methods in this object to interact with the camera:
 * switching position (front or back), turning the Flash on or off,
 * capturing preview frames, applying filters
 * and more.
 *
 * @see FKCameraFragment.OnCameraReadyCallback
 * @see FKStreamer
 */

public class FKCamera {

    private static final String TAG = FKCamera.class.getSimpleName();

    /**
     * A callback that can receive notifications about captured preview frames.
     * Its single method is called when a preview frame was captured.
     *
     */
    @Keep
    public interface CaptureCallback {
        /**
         * Called when a frame is captured from the camera preview.
         *
         * @param bitmap  The resulting preview bitmap.
         */
        @Keep
        void onCaptureReady(@NonNull Bitmap bitmap);
    }

    @SuppressWarnings("unused")
    /**
     * An enum containing the different filters that you can apply to a running broadcast.
     * @see #applyFilter
     */
    @Keep
    public enum Filter {
        /**
         *  The default filter, displays the preview as it is.
         */
        FILTER_NONE,
        /**
         *  A filter that paints the image in greyscale.
         */
        FILTER_BLACK_WHITE,
        /**
         *  A filter that displays a slight blur.
         */
        FILTER_BLUR,
        /**
         *  A filter that sharpens the image.
         */
        FILTER_SHARPEN,
        /**
         *  A filter that detects edges.
         */
        FILTER_EDGE_DETECT,
        /**
         *  A filter that displays a slight emboss.
         */
        FILTER_EMBOSS
    }

    /**
     * An enum containing two possible Camera positions
     * @see #switchToPosition
     */
    @SuppressWarnings("unused")
    @Keep
    public enum Position {
        /**
         * The front camera (on a phone/tablet, it's the one that points to the user)
         */
        FRONT,
        /**
         * The back camera (on a phone/tablet, it's the one that points away from the user)
         */
        BACK;

        /**
         * Any value other than CAMERA_FACING_FRONT maps to BACK.
         */
        static Position fromHardwareCameraInfo(int cameraInfo) {
            return cameraInfo == Camera.CameraInfo.CAMERA_FACING_FRONT ? FRONT : BACK;
        }

        int toHardwareCameraInfo() {
            return this == FRONT ? Camera.CameraInfo.CAMERA_FACING_FRONT : Camera.CameraInfo.CAMERA_FACING_BACK;
        }
    }

    /**
     * Camera changes, filters, captures and audio are handed to this handler rather than done on
     * the calling thread.
     */
    private final CameraHandler handler;

    private Filter filter;
    private Camera.Size previewSize;
    private int[] fpsRange;
    private int rotation;
    private Camera camera;
    private Position position;
    @Nullable private CaptureCallback captureCallback;
    private boolean microphoneEnabled = true;

    FKCamera(CameraHandler handler, int cameraInfo,
             Camera camera, Camera.Size previewSize, int[] fpsRange, int rotation) {

        this.filter = Filter.FILTER_NONE;
        this.handler = handler;
        configure(cameraInfo, camera, previewSize, fpsRange, rotation);
    }

    /**
     * Replaces all hardware-derived state. This is the only place position is updated, and it can
     * be called again after construction.
     */
    void configure(int cameraInfo, Camera camera,
                   Camera.Size previewSize, int[] fpsRange, int rotation) {

        this.position = Position.fromHardwareCameraInfo(cameraInfo);
        this.camera = camera;
        this.previewSize = previewSize;
        this.fpsRange = fpsRange;
        this.rotation = rotation;
    }

    /**
     * One-shot delivery: the callback is cleared after the first frame. Later frames go to the
     * warning branch until capturePreview registers a new callback.
     */
    void deliverCapture(Bitmap bitmap) {
        if (captureCallback != null) {
            captureCallback.onCaptureReady(bitmap);
            // only deliver one frame
            captureCallback = null;
        } else {
            FKLogger.warn(TAG, "Trying to deliver screenshot but callback get deallocated.");
        }
    }

    /**
     * Applies a filter to the broadcast output. This will be available to preview
     * and any present or future broadcasts.
     *
     * @param filter  The filter to apply.
     */
    @Keep
    public void applyFilter(Filter filter) {

        if (this.filter == filter) {
            return;
        }

        // The field changes before the message is sent, so a repeated call with the same filter
        // returns early and sends nothing.
        this.filter = filter;
        handler.sendMessage(handler.obtainMessage(CameraHandler.MSG_FILTER, filter));
    }

    /**
     * Gets a preview view frame as a Bitmap.
     *
     * @param callback  The callback that will receive the resulting {@link Bitmap}.
     */
    @Keep
    public void capturePreview(CaptureCallback callback) {
        // A second call before a frame arrives replaces the pending callback, and only the latest
        // one receives the frame.
        this.captureCallback = callback;
        handler.requestCapture();
    }

    /**
     * Get a string with the current preview style. It contains preview size and fps.
     *
     * @return A string describing the preview.
     */
    @Keep
    public String getPreviewFacts() {

        String description = previewSize.width + "x" + previewSize.height;

        // Camera fps ranges are scaled by 1000. {30000, 30000} gives "1280x720 @30.0fps", and
        // {15000, 30000} gives "1280x720 @[15.0 - 30.0] fps".
        if (fpsRange[0] == fpsRange[1]) {
            double fps = (double)fpsRange[0] / 1000;
            return description + " @" + fps + "fps";
        } else {
            double min = (double)fpsRange[0] / 1000;
            double max = (double)fpsRange[1] / 1000;
            return description + " @[" + min + " - " + max + "] fps";
        }
    }

    /**
     * @return  If the Flash is available (usually available for the back camera).
     */
    @Keep
    public boolean isFlashAvailable() {
        Camera.Parameters params = camera.getParameters();
        // Camera.Parameters reports a null flash mode when the camera has no flash.
        return params != null && params.getFlashMode() != null;
    }

    /**
     * @return  If the Flash is turned ON.
     * @see #setFlashEnabled
     */
    @Keep
    public boolean isFlashEnabled() {
        // Any mode other than off, such as auto, on or torch, counts as enabled. A camera without
        // flash reports a null mode.
        String mode = camera.getParameters().getFlashMode();
        return mode != null && !Camera.Parameters.FLASH_MODE_OFF.equals(mode);
    }

    /**
     * Get if the microphone is enabled for broadcasts. As soon as you set a broadcaster
     * its microphone state will match this value. App start with the microphone enabled.
     *
     * @return  True if the microphone is enabled. False otherwise.
     * @see #setMicrophoneEnabled
     */
    @Keep
    public boolean isMicrophoneEnabled() {
        return microphoneEnabled;
    }

    /**
     * Try and turn the Flash on or off. Some devices might not support this operation or allow
     * its state to be set.
     *
     * @param enabled  Whether the device Flash should be ON.
     * @see #isFlashAvailable()
     */
    @Keep
    public void setFlashEnabled(boolean enabled) {

        if (enabled == isFlashEnabled()) {
            return;
        }
        FKLogger.trace();
        Camera.Parameters params = camera.getParameters();
        List<String> modes = params.getSupportedFlashModes();

        // Flash is switched on only through torch mode. Devices without torch mode are left
        // unchanged and no error is reported.
        if (modes == null || !modes.contains(Camera.Parameters.FLASH_MODE_TORCH)) {
            return;
        }

        params.setFlashMode(enabled ? Camera.Parameters.FLASH_MODE_TORCH
                : Camera.Parameters.FLASH_MODE_OFF);

        // Changes to the Parameters object take effect only once they are written back here.
        camera.setParameters(params);
    }

    /**
     * Set if the microphone should be enabled for broadcasts. As soon as you set a broadcaster
     * its microphone state will match this value. App start with the microphone enabled.
     */
    @Keep
    public void setMicrophoneEnabled(boolean enabled) {
        // Only actual changes are forwarded to the handler.
        if(enabled == microphoneEnabled) return;
        this.microphoneEnabled = enabled;
        handler.setAudioEnabled(microphoneEnabled);
    }

    /**
     * Switches between Front and Back position in a sequence, starting from current value.
     */
    @Keep
    public void switchToNextPosition() {
        // -1 selects the next camera
        handler.sendMessage(handler.obtainMessage(CameraHandler.MSG_SWITCH_CAMERA, -1, 0));
    }

    /**
     * Switches to Facing position if possible. Does nothing if current position
     * match the provided one.
     *
     * @param position  the position to switch to
     */
    @Keep
    public void switchToPosition(Position position) {
        // position is updated only by configure, so calls made before a switch completes each send
        // another message.
        if (this.position == position) {
            return;
        }
        handler.sendMessage(handler.obtainMessage(CameraHandler.MSG_SWITCH_CAMERA, position.toHardwareCameraInfo(), 0));
    }
}
