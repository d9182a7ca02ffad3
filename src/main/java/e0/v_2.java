package e0;

import android.view.ViewGroup;

/**
 * transition's ViewGroupUtils under its short name: b suppresses or resumes layout of the group.
 */
public final class v_2 {
    private v_2() {
    }

    public static void b(ViewGroup group, boolean suppress) {
        group.suppressLayout(suppress);
    }
}
