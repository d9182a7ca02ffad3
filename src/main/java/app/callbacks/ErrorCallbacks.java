package app.callbacks;

/**
 * Told, with a message for the user, that the Xray core could not be started or failed.
 */
public interface ErrorCallbacks {
    void onError(String message);
}
