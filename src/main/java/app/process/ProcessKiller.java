package app.process;

/** Ends a process at once (API 26 and later). */
public final class ProcessKiller {
    private ProcessKiller() {
    }

    public static void kill(Process process) {
        process.destroyForcibly();
    }
}
