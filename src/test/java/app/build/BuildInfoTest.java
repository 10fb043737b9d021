/*
 * Tests that BuildInfo reads the version and build date from the build's properties resource and
 * fails without it, and tests how Version parses its text.
 */
package app.build;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.brabevex.common.javafx.logic.exception.CtFxException;

import java.time.Instant;

import org.junit.jupiter.api.Test;

/**
 * Build metadata read from /build.properties, and the version rule it rests on.
 */
class BuildInfoTest {

    @Test
    void readsVersionAndBuildDateOfTheBuild() throws CtFxException {
        // The class passed in decides which class loader looks up the resource.
        final BuildInfo info = new BuildInfo(BuildInfoTest.class);

        // The stored version must be parseable, and the build date must be an ISO-8601 instant.
        assertNotNull(Version.parse(info.version.value()));
        assertNotNull(Instant.parse(info.buildDate));
        // Keys that the build does not know stay null.
        assertNull(info.vendorUrl);
    }

    /**
     * No resource found means a CtFxException, not empty values.
     */
    @Test
    void failsWithoutTheResource() {
        // The bootstrap loader of String does not see the classpath's /build.properties.
        assertThrows(CtFxException.class, () -> new BuildInfo(String.class));
    }

    @Test
    void versionParsing() {
        // A snapshot suffix is kept as is, null parses to null rather than failing, and text
        // without a version shape throws IllegalArgumentException.
        assertEquals("1.2.0-SNAPSHOT", Version.parse("1.2.0-SNAPSHOT").value());
        assertNull(Version.parse(null));
        assertThrows(IllegalArgumentException.class, () -> Version.parse("abc"));
    }
}
