/*
 * Tests the text helpers behind the code areas. countLines stops at its limit, and clean turns
 * null into an empty string while normalizing line endings and dropping NULs. The JSON and XML
 * formatters throw on malformed input, including content after a complete JSON value.
 */
package com.brabevex.common.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.fasterxml.jackson.core.JsonProcessingException;

import ct.settings.Defaults;

import javax.xml.transform.TransformerException;

import org.junit.jupiter.api.Test;

/**
 * Tests the rules that the code areas rest on: line counting, cleaning and formatting.
 */
class TextUtilsTest {

    @Test
    void countLinesStopsAtItsLimit() {
        // Five lines with limit 3 give 3, and two lines with limit 10 give 2: the result is the
        // smaller of the two.
        assertEquals(3, TextUtils.countLines("a\nb\nc\nd\ne", 3));
        assertEquals(2, TextUtils.countLines("a\nb", 10));
    }

    @Test
    void cleanNormalizesLineEndingsAndRemovesNul() {
        assertEquals("", TextUtils.clean(null, Defaults.CLEAN_OPTIONS));
        assertEquals("a\nb\nc", TextUtils.clean("a\r\nb\rc\0", Defaults.CLEAN_OPTIONS));
    }

    @Test
    void formattersRejectBadInput() {
        assertThrows(JsonProcessingException.class, () -> TextFormatter.formatJson("{\"a\":"));
        // "{}" is complete, so the trailing x must be rejected rather than ignored.
        assertThrows(JsonProcessingException.class, () -> TextFormatter.formatJson("{} x"));
        assertThrows(TransformerException.class, () -> TextFormatter.formatXml("<a>"));
    }
}
