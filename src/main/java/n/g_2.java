package n;

/**
 * androidx.concurrent's AbstractResolvableFuture as AppUtils' atomic swaps name it; nothing in
 * the app builds one.
 */
public abstract class g_2 {
}
