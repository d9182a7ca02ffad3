package app.concurrent;

/** Thrown when a task that has already completed is completed again. */
public final class CompletionException extends IllegalStateException {
    // Read before the exception is made (XrayRunner.ensureNotComplete).
    public static final int code = 0;

    public CompletionException(String message, Throwable cause) {
        super(message, cause);
    }
}
