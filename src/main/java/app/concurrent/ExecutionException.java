package app.concurrent;

/** The unchecked exception a task's result throws when the task failed (its cause). */
public final class ExecutionException extends RuntimeException {
    public ExecutionException(Throwable cause) {
        super(cause);
    }
}
