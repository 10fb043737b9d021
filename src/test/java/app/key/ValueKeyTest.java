/*
 * Tests that ValueKey equality rests on the key string alone, and that JsonErrorInfo reports an
 * error's position, message and token.
 */
package app.key;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import app.json.JsonErrorInfo;

import org.junit.jupiter.api.Test;

/**
 * Key-based identity, and the position of a JSON error.
 */
class ValueKeyTest {

    /**
     * Each helper makes its own anonymous subclass, so the test compares objects of two different
     * classes.
     */
    private static ValueKey topic(final String key) {
        return new ValueKey() {
            @Override
            public String key() {
                return key;
            }
        };
    }

    private static ValueKey group(final String key) {
        return new ValueKey() {
            @Override
            public String key() {
                return key;
            }
        };
    }

    /**
     * Equal keys make objects of different classes equal, with equal hash codes. Different keys,
     * or a plain String with the same text, are not equal.
     */
    @Test
    void keysOfDifferentSubclassesAreEqualWhenTheirKeysAre() {
        assertEquals(topic("orders"), group("orders"));
        assertEquals(topic("orders").hashCode(), group("orders").hashCode());
        assertNotEquals(topic("orders"), group("payments"));
        assertNotEquals(topic("orders"), "orders");
    }

    @Test
    void jsonErrorInfoGivesPositionMessageAndToken() {
        final JsonErrorInfo error = new JsonErrorInfo(3, 7, "Unexpected character", "}");

        assertEquals(3, error.getLineNumber());
        assertEquals(7, error.getColumnNumber());
        assertEquals("Unexpected character", error.getMessage());
        // toString includes the token quoted as invalidToken.
        assertTrue(error.toString().contains("invalidToken='}'"));
    }
}
