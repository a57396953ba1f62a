/*
 * Gates camera access on the CAMERA and RECORD_AUDIO permissions. onResume runs checkPermissions
 * unless a request was just denied; that method either shows the permission dialog or adds a child
 * CameraFragment into the container, passing it this fragment's arguments and the ready callback.
 * A denial goes to the callback as an FKError, or is kept until getCameraAsync supplies one.
 * onPause removes the child, so a fresh one is added on the next resume, and the screen is kept on
 * from view creation until destroy.
 */
package io.gartarex;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Keep;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import java.util.Arrays;

import io.gartarex.sdk.R;

/**
 * This Fragment will attempt to obtain a {@link FKCamera} instance.
 * It requests the camera and microphone permissions and then hosts the camera
 * in a child fragment.
 *
 * Set your own {@link FKCameraFragment.OnCameraReadyCallback} to get the camera instance:
 *
 * <pre>
 * {@code
 * FKCameraFragment cameraFragment = new FKCameraFragment.Builder().build();
 * cameraFragment.getCameraAsync(new FKCameraFragment.OnCameraReadyCallback() {
 *     public void onCameraReady(FKCamera camera, FKStreamer streamer, FKError error) {
 *         // use the camera and the streamer
 *     }
 * });
 * }
 * </pre>
 *
 * @see #getCameraAsync
 * @see FKCamera
 *
 */
public class FKCameraFragment extends Fragment {

    private static final String TAG = FKCameraFragment.class.getSimpleName();

    /**
     * This interface should almost always be implemented as an anonymous inner class,
     * called in {@link FKCameraFragment#getCameraAsync}.
     *
     */
    @Keep
    public interface OnCameraReadyCallback {
        /**
         * Called when the {@link FKCameraFragment} requested a {@link FKCamera} instance.
         *
         * @param broadcaster  The resulting FKCamera, or null if something bad happened.
         * @param streamer  The resulting FKStreamer, or null if something bad happened.
         * @param error  The error that occurred, or null.
         */
        @Keep
        void onCameraReady(@Nullable FKCamera broadcaster, @Nullable FKStreamer streamer, @Nullable FKError error);
    }

    /**
     * Tags this fragment's permission request so its result can be told apart; results with other
     * codes go to the superclass.
     */
    private static final int RC_PERMISSIONS = 3825;

    /**
     * The child hosting the camera; null until permissions are granted and again after onPause
     * removes it.
     */
    private CameraFragment cameraFragment;
    /**
     * Set when created from saved state; the next grant only clears it and adds no child.
     */
    private boolean restoredFromState = false;
    @Nullable private OnCameraReadyCallback readyCallback;
    /**
     * A denial seen while no callback was set, reported by the next getCameraAsync call.
     */
    private IllegalAccessException permissionError;
    /**
     * permissionsRequested marks a dialog as outstanding; permissionsGranted is set only from a
     * dialog result, so when permissions were already held both stay false and every resume checks
     * again.
     */
    private boolean permissionsRequested;
    private boolean permissionsGranted;

    /**
     * True between onSaveInstanceState and the next onResume; onPause skips its removal then,
     * since committing a transaction after state is saved throws IllegalStateException.
     */
    private boolean stateSaved = false;

    private void onPermissionsGranted() {
        FKLogger.info(TAG, "permissions granted :)");

        permissionError = null;

        if (restoredFromState) {
            restoredFromState = false;
            return;
        }
        // The child gets the same arguments, such as the camera position set through the Builder.
        cameraFragment = new CameraFragment();
        cameraFragment.readyCallback = readyCallback;
        cameraFragment.setRetainInstance(false);
        cameraFragment.setArguments(getArguments());

        getChildFragmentManager().beginTransaction()
                .replace(R.id.container_fkcamera, cameraFragment, FKCAMERA_FRAG_TAG)
                .commit();
    }

    private void onPermissionsDenied() {

        FKLogger.info(TAG, "permissions not granted :(");

        if (readyCallback != null) {
            readyCallback.onCameraReady(null, null, FKError.fromMessage("Permissions not granted."));
        } else {
            // postpone permission exception
            permissionError = new IllegalAccessException("Permissions not granted.");
        }
    }

    /**
     * Asynchronously access the device camera.
     *
     * @param resultCallback  The callback that will asynchronously receive the obtained FKCamera. Can't be null.
     */
    @Keep
    public void getCameraAsync(OnCameraReadyCallback resultCallback) {

        readyCallback = resultCallback;
        // An existing child gets the new callback too, so a callback set after the grant still
        // reaches it.
        if (cameraFragment != null) {
            cameraFragment.readyCallback = resultCallback;
        }

        // A stored denial is reported at once and stays stored, so each later call reports it
        // again.
        if (permissionError != null) {
            resultCallback.onCameraReady(null, null, FKError.fromException("Permissions not granted.", permissionError));
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        FKLogger.info(TAG, "onCreate with " + savedInstanceState);

        if (savedInstanceState != null) {
            restoredFromState = true;
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_fkcamera, container, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Undoes the keep-screen-on flag set in onViewCreated.
        getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        FKLogger.info(TAG, "onDestroy");
    }

    @Override
    public void onPause() {
        super.onPause();

        FKLogger.info(TAG, "onPause");

        if (cameraFragment != null && !stateSaved) {
            stateSaved = false;
            getChildFragmentManager().beginTransaction().remove(cameraFragment).commit();
            cameraFragment = null;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == RC_PERMISSIONS) {
            FKLogger.info(TAG, "onRequestPermissionsResult");

            // Indexes follow REQUIRED_PERMISSIONS, 0 the camera and 1 the microphone; both must be
            // granted.
            permissionsGranted = grantResults.length != 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED
                    && grantResults[1] == PackageManager.PERMISSION_GRANTED;

            // Below Android M a denial throws and a grant adds the child here. From M on, a grant
            // is handled by the following onResume, where checkPermissions sees both permissions
            // held.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                if (!permissionsGranted) {
                    throw new ManifestPermissionException(
                            "Please make sure you have added the following permission in your manifest :\n" +
                                    "<uses-permission android:name=\"android.permission.INTERNET\"/>\n" +
                                    "<uses-permission android:name=\"android.permission.RECORD_AUDIO\"/>\n" +
                                    "<uses-permission android:name=\"android.permission.CAMERA\"/>"
                    );
                }
                onPermissionsGranted();
            } else if (!permissionsGranted) {
                onPermissionsDenied();
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        FKLogger.info(TAG, "onResume");
        // Saved state is out of date once resumed, so the next pause removes the child again.
        stateSaved = false;

        // After a denial on M or later, this resume skips the check and clears
        // permissionsRequested, so the dialog is shown again only on the next resume.
        if (permissionsGranted || !permissionsRequested) {
            checkPermissions();
        } else {
            FKLogger.warn(TAG, "permissions not granted.");
            permissionsRequested = false;
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        FKLogger.info(TAG, "onSaveInstanceState with " + outState);
        stateSaved = true;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        FKLogger.info(TAG, "onViewCreated");

        // prevent the screen timing out while using this
        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    void checkPermissions() {

        // Skipped only when a grant was recorded and no request is outstanding.
        if (!permissionsGranted || permissionsRequested) {

            FKLogger.info(TAG, "check for " + Arrays.toString(REQUIRED_PERMISSIONS) + " permissions");

            boolean cameraGranted = ContextCompat
                    .checkSelfPermission(getActivity(), Manifest.permission.CAMERA)
                    == PackageManager.PERMISSION_GRANTED;
            boolean audioGranted = ContextCompat
                    .checkSelfPermission(getActivity(), Manifest.permission.RECORD_AUDIO)
                    == PackageManager.PERMISSION_GRANTED;

            // With both permissions held the child is added now; otherwise the dialog is shown and
            // its answer arrives in onRequestPermissionsResult.
            if (cameraGranted && audioGranted) {
                onPermissionsGranted();
            } else {
                permissionsRequested = true;
                permissionsGranted = false;
                requestPermissions(REQUIRED_PERMISSIONS, RC_PERMISSIONS);
            }
        }
    }

    private static final String FKCAMERA_FRAG_TAG = "fk-camera-frag";
    private static final String[] REQUIRED_PERMISSIONS = {Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO};

    /**
     * Collects arguments in one Bundle that build hands to the fragment, which later passes them
     * on to its child.
     */
    public static class Builder {

        private final Bundle arguments;

        @Keep
        public Builder() {
            this.arguments = new Bundle();
        }

        @Keep
        public FKCameraFragment build() {
            FKCameraFragment frag = new FKCameraFragment();
            frag.setArguments(arguments);
            return frag;
        }

        @Keep
        public Builder setCameraPosition(FKCamera.Position position) {
            // Stores the hardware facing constant, not the enum, under CameraFragment's position
            // key.
            arguments.putInt(CameraFragment.ARG_CAMERA_POSITION, position.toHardwareCameraInfo());
            return this;
        }
    }
}
