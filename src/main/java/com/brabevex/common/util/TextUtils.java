/*
 * Counts lines with an early stop and cleans line endings and NUL characters in texts shown in the
 * code areas; Lombok's UtilityClass makes the methods static.
 */
package com.brabevex.common.util;

import java.util.Set;

import lombok.experimental.UtilityClass;

/**
 * Text helpers for the code areas.
 */
@UtilityClass
public class TextUtils {

    /**
     * What {@link #clean(String, Set)} does to a text.
     */
    public enum CleanOption {
        /** CRLF and CR line endings become LF. */
        NORMALIZE_LINE_ENDINGS,
        /** NUL characters are removed. */
        REMOVE_NUL
    }

    /**
     * Counts the lines of a text, stopping at the limit, so that a huge single-line text is not
     * scanned to its end once the limit is reached.
     *
     * @param text the text.
     * @param limit the most lines to count.
     * @return the number of lines, at most limit.
     */
    public int countLines(final String text, final int limit) {
        // Counts newlines plus one, so an empty text has one line and a\n has two. Example:
        // a\nb\nc with limit 2 stops after the second line and returns 2, and limit 0 returns 0.
        int lines = 1;
        int index = text.indexOf('\n');
        while (index >= 0 && lines < limit) {
            lines++;
            index = text.indexOf('\n', index + 1);
        }
        return Math.min(lines, limit);
    }

    /**
     * @param text the text, may be {@code null}.
     * @param options what to clean.
     * @return the cleaned text; {@code ""} for {@code null}.
     */
    public String clean(final String text, final Set<CleanOption> options) {
        if (text == null) {
            return "";
        }
        String cleaned = text;
        if (options.contains(CleanOption.NORMALIZE_LINE_ENDINGS)) {
            // CRLF is replaced before a lone CR, so \r\n becomes one line break rather than two.
            cleaned = cleaned.replace("\r\n", "\n").replace('\r', '\n');
        }
        if (options.contains(CleanOption.REMOVE_NUL)) {
            cleaned = cleaned.replace("\0", "");
        }
        return cleaned;
    }
}
