package StringHelpers;

/**
 * Kotlin's toIntOrNull under the name the profile exporter calls it by.
 */
public final class IntParser {
    private IntParser() {
    }

    /** The decimal int, or null when text is not one. */
    public static Integer parseIntOrNull(String text) {
        return app.text.IntParser.toIntOrNull(text);
    }
}
