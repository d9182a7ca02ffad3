package concurrent;

/**
 * androidx.concurrent's resolvable-future listener node (AbstractResolvableFuture.Listener). The
 * library keeps its own class private, so only the type is named here: AppUtils declares the
 * atomic swaps on it and nothing in the app builds one.
 */
public final class FutureListener {
}
