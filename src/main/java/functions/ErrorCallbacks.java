package functions;

/**
 * Called with the error message when a reconnect attempt fails; the result is Unit.
 */
public interface ErrorCallbacks {
    Object onReconnectFailed(Object message);
}
