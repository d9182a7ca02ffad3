package androidx.activity;

/**
 * activity's FullyDrawnReporter under its short name; b is its posted report step.
 */
public final class l_2 {
    public final FullyDrawnReporter reporter;

    public l_2(FullyDrawnReporter reporter) {
        this.reporter = reporter;
    }

    /**
     * Reports fully drawn once no reporter is left: adding and removing one reporter makes the
     * real reporter post its own report step.
     */
    public static void b(l_2 holder) {
        holder.reporter.addReporter();
        holder.reporter.removeReporter();
    }
}
