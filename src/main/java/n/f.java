package n;

/**
 * androidx.concurrent's resolvable-future waiter node under its short name. The library keeps
 * its own class package-private, so only the type is named here: AppUtils declares the atomic
 * swaps on it and nothing in the app builds one.
 */
public final class f {
}
