package y;

import android.content.Context;

import androidx.core.content.ContextCompat;

/**
 * core's ContextCompat under its short name.
 */
public final class b {
    private b() {
    }

    public static int a(Context context, int id) {
        return ContextCompat.getColor(context, id);
    }
}
