package app.concurrent;

/**
 * Play services Tasks' DuplicateTaskCompletionException (its constructor is private there): thrown
 * when a task that has already completed is completed again.
 */
public final class DuplicateTaskCompletionException extends IllegalStateException {
    public DuplicateTaskCompletionException(String message, Throwable cause) {
        super(message, cause);
    }
}
