package io.gartarex;

/**
 * Thrown when the SDK is used in a way the app's manifest or threading does not allow.
 */
public class ManifestPermissionException extends RuntimeException {

    public ManifestPermissionException(String message) {
        super(message);
    }
}
