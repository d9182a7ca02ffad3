package androidx.activity;

/**
 * The executor that reports an activity fully drawn (activity's ReportFullyDrawnExecutor): runnable
 * holds the report until it has run once.
 */
public final class ReportFullyDrawnExecutor {
    public Runnable runnable;
}
