package androidx.activity;

/**
 * The report-fully-drawn callback that a fully-drawn reporter (r_2) is built with.
 */
public final class d_2 {
}
