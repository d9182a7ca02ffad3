package androidx.activity;

/**
 * Holds activity's FullyDrawnReporter for a posted task; report is the reporter's report step.
 */
public final class FullyDrawnReporterHolder {
    public final FullyDrawnReporter reporter;

    public FullyDrawnReporterHolder(FullyDrawnReporter reporter) {
        this.reporter = reporter;
    }

    /**
     * Reports fully drawn once no reporter is left: adding and removing one reporter makes the
     * real reporter post its own report step.
     */
    public static void report(FullyDrawnReporterHolder holder) {
        holder.reporter.addReporter();
        holder.reporter.removeReporter();
    }
}
