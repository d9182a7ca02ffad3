package A;

import android.widget.TextView;

import kotlin.text.StringsKt;

/**
 * Small string helpers as kotlin compiles them: e appends a number to a text, g reads a field's
 * text trimmed, i joins three texts.
 */
public final class f {
    private f() {
    }

    public static String e(int value, String prefix) {
        return prefix + value;
    }

    public static String g(TextView view) {
        return StringsKt.trim((CharSequence) view.getText().toString()).toString();
    }

    public static String i(String first, String second, String third) {
        return first + second + third;
    }
}
