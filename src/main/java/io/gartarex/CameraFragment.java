package io.gartarex;

import android.hardware.Camera;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * Child of FKCameraFragment: opens the camera for the facing in its arguments and hands an
 * FKCamera and an FKStreamer to readyCallback. Preview rendering (filter, watermark), the H.264
 * encoder and the broadcast through IxsaRia are not written yet: see startBroadcast.
 */
public class CameraFragment extends Fragment {

    private static final String TAG = CameraFragment.class.getSimpleName();
    static final String ARG_CAMERA_POSITION = "camera_position";

    FKCameraFragment.OnCameraReadyCallback readyCallback;

    private final CameraHandler handler = new CameraHandler(this);
    private AspectFrameLayout layout;
    private FKStreamer streamer;
    private FKCamera fkCamera;
    private Camera camera;
    private int facing;
    private Camera.Size previewSize;
    private int[] fpsRange;
    private int rotation;
    /** Read by the preview renderer and AudioCapture once they exist. */
    private FKCamera.Filter filter = FKCamera.Filter.FILTER_NONE;
    private boolean audioEnabled = true;

    public CameraFragment() {
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        layout = new AspectFrameLayout(inflater.getContext());
        return layout;
    }

    @Override
    public void onResume() {
        super.onResume();
        Bundle args = getArguments();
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

    /**
     * Opens the camera facing the given way, with the supported preview size nearest the plan's
     * resolution and the widest frame rate range.
     */
    private void openCamera(int wantedFacing) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        int id = -1;
        for (int i = 0; i < Camera.getNumberOfCameras() && id < 0; i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == wantedFacing) {
                id = i;
            }
        }
        if (id < 0) {
            throw new IllegalStateException("No camera with facing " + wantedFacing);
        }
        camera = Camera.open(id);
        facing = wantedFacing;
        Camera.Parameters params = camera.getParameters();
        EncoderSettings target = PlanManager.getInstance().getFirstResolution();
        previewSize = null;
        for (Camera.Size size : params.getSupportedPreviewSizes()) {
            if (previewSize == null || distance(size, target) < distance(previewSize, target)) {
                previewSize = size;
            }
        }
        List<int[]> ranges = params.getSupportedPreviewFpsRange();
        fpsRange = ranges.get(ranges.size() - 1);
        params.setPreviewSize(previewSize.width, previewSize.height);
        params.setPreviewFpsRange(fpsRange[0], fpsRange[1]);
        camera.setParameters(params);

        int degrees = 0;
        switch (getActivity().getWindowManager().getDefaultDisplay().getRotation()) {
            case Surface.ROTATION_90: degrees = 90; break;
            case Surface.ROTATION_180: degrees = 180; break;
            case Surface.ROTATION_270: degrees = 270; break;
        }
        rotation = info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT
                ? (360 - (info.orientation + degrees) % 360) % 360
                : (info.orientation - degrees + 360) % 360;
        camera.setDisplayOrientation(rotation);
        layout.setAspectRatio(rotation % 180 == 0 ? (double) previewSize.width / previewSize.height
                : (double) previewSize.height / previewSize.width);
    }

    private static int distance(Camera.Size size, EncoderSettings target) {
        return Math.abs(size.width - target.width) + Math.abs(size.height - target.height);
    }

    private void releaseCamera() {
        if (camera != null) {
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
            openCamera(previous);
        }
        fkCamera.configure(facing, camera, previewSize, fpsRange, rotation);
    }

    /** Needs preview frames, which come with the preview renderer; until then no frame is delivered. */
    void capture() {
        FKLogger.warn(TAG, "Preview capture is not available: the preview renderer is not implemented.");
    }

    void setAudioEnabled(boolean enabled) {
        audioEnabled = enabled;
    }

    void setFilter(FKCamera.Filter filter) {
        this.filter = filter;
    }

    /**
     * To come: H.264 MediaCodec fed from the preview (filter, and a watermark while
     * PlanManager's plan says so), an IxsaRia StreamingContext to ingestUrl and an AudioCapture.
     * Until then the stream is stopped at once with an error.
     */
    void startBroadcast(String ingestUrl) {
        FKLogger.warn(TAG, "startBroadcast(" + ingestUrl + "): broadcasting is not implemented.");
        streamer.stopInternal(FKError.fromMessage("Broadcasting is not available in this version."));
    }

    void stopBroadcast() {
    }

    boolean isBroadcasting() {
        return false;
    }
}
