package app.content;

import android.content.Context;

import androidx.core.content.ContextCompat;

/**
 * System services by class, through core's ContextCompat.
 */
public final class SystemServices {
    private SystemServices() {
    }

    public static <T> T get(Context context, Class<T> serviceClass) {
        return ContextCompat.getSystemService(context, serviceClass);
    }
}
