/*
 * Checks version text against one regular expression and wraps it unchanged in a record; a null
 * text passes through as null.
 */
package app.build;

import java.util.regex.Pattern;

/**
 * An application version such as {@code 1.2.0} or {@code 1.2.0-SNAPSHOT}: digits separated by dots,
 * optionally followed by a {@code -} suffix.
 *
 * @param value the version text.
 */
public record Version(String value) {

    /**
     * Matched against the whole text: 1, 1.2.0 and 1.2.0-SNAPSHOT pass, while v1.2, 1..2 and 1.2-
     * fail, since the suffix needs at least one non-space character.
     */
    private static final Pattern VERSION = Pattern.compile("\\d+(\\.\\d+)*(-\\S+)?");

    /**
     * Parses a version text.
     *
     * @param text the version text, may be {@code null}.
     * @return the version, or {@code null} for a {@code null} text.
     * @throws IllegalArgumentException if the text is not a version.
     */
    public static Version parse(final String text) {
        if (text == null) {
            return null;
        }
        if (!VERSION.matcher(text).matches()) {
            throw new IllegalArgumentException("Not a version: " + text);
        }
        return new Version(text);
    }
}
