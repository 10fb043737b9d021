/*
 * Checks that the writer leaves the target untouched while writing and when closed without
 * writing. A write replaces the target on close, and no other file is left in the folder.
 */
package ct.io;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * A file is replaced only by a completed write.
 */
class AtomicFileWriterTest {

    /**
     * JUnit injects a fresh temporary folder for each test.
     */
    @TempDir
    Path folder;

    @Test
    void replacesTheTargetOnlyAfterACompletedWrite() throws Exception {
        final Path target = Files.writeString(folder.resolve("clusters.json"), "old");
        try (AtomicFileWriter writer = new AtomicFileWriter(target, StandardCharsets.UTF_8)) {
            assertEquals("old", Files.readString(target));
        }
        assertEquals("old", Files.readString(target));

        try (AtomicFileWriter writer = new AtomicFileWriter(target, StandardCharsets.UTF_8)) {
            writer.write("new");
            assertEquals("old", Files.readString(target));
        }
        assertEquals("new", Files.readString(target));
        // Only the target remains, so whatever the write used besides it is gone after close.
        assertEquals(List.of(target), Files.list(folder).toList());
    }
}
