package app.config;

import android.view.Window;

import androidx.core.util.Preconditions;
import androidx.core.view.WindowCompat;

import app.engine.SingBoxEngine;
import logs.LogStore;

/**
 * Small helpers used across the app (range clamp, argument check, edge-to-edge window, service
 * log lines), and the callback told when the emoji metadata has loaded or failed to load.
 */
public abstract class MathUtils {
    /** The emoji metadata loaded. */
    public abstract void onLoaded(SingBoxEngine metadata);

    /** The emoji metadata could not be loaded. */
    public abstract void onFailed(Throwable error);

    /** value, raised to min or lowered to max when outside min..max. */
    public static int clamp(int value, int min, int max) {
        return androidx.core.math.MathUtils.clamp(value, min, max);
    }

    /** Throws IllegalArgumentException with message unless expression holds. */
    public static void checkArgument(String message, boolean expression) {
        Preconditions.checkArgument(expression, message);
    }

    /** Whether the window's content stays clear of the system bars (false draws behind them). */
    public static void setDecorFitsSystemWindows(Window window, boolean decorFitsSystemWindows) {
        WindowCompat.setDecorFitsSystemWindows(window, decorFitsSystemWindows);
    }

    /** A line of the service log. */
    public static void log(String line) {
        LogStore.append(line);
    }

    /** A line of the sing-box core's output kept in the service log. */
    public static void logToFile(String line) {
        LogStore.append(line);
    }

    /** The error message as shown after "Échec : " ("null" when there is none). */
    public static String formatError(String message) {
        return String.valueOf(message);
    }
}
