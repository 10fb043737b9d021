/*
 * Builds a file dialog spec from a file path and two file types. It checks that the file's folder
 * becomes the initial directory and that filters get "X file (patterns)" descriptions. It also
 * checks that a named default filter keeps its type's patterns, and that a path under a missing
 * folder gives no initial directory.
 */
package com.brabevex.common.javafx.gui.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import ct.keyring.FileType;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Optional;
import javafx.stage.FileChooser.ExtensionFilter;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Initial folder and filters of a file dialog spec.
 */
class FileDialogSpecTest {

    @Test
    void builderNormalizesFolderAndDescribesFilters(@TempDir final Path dir) throws Exception {
        final Path file = Files.createFile(dir.resolve("report.txt"));
        final FileType json = new FileType("JSON", List.of("*.json", "*.js"));
        // setInitialDirectory is given a file, not a folder; the spec is expected to use the
        // file's parent.
        final FileDialogSpec spec = new FileDialogSpec.Builder()
                .setInitialDirectory(file)
                .addExtensionFilters(json, new FileType("Text", List.of("*.txt")))
                .setDefaultFilterWithName("Data", json)
                .build();

        assertEquals(Optional.of(dir), spec.getInitialDirectory());
        // The patterns are joined with ", ", matching the "%0 file (%1)" form tested in
        // TranslatorTest.
        assertEquals(List.of("JSON file (*.json, *.js)", "Text file (*.txt)"),
                spec.getExtensionFilters().stream().map(ExtensionFilter::getDescription).toList());
        // The default filter takes the given name instead of the type's description but keeps the
        // type's extensions.
        assertEquals("Data", spec.getDefaultFilter().getDescription());
        assertEquals(List.of("*.json", "*.js"), spec.getDefaultFilter().getExtensions());
        // The folder "gone" does not exist, so there is no initial directory at all.
        assertEquals(Optional.empty(),
                new FileDialogSpec.Builder().setInitialDirectory(dir.resolve("gone/x.txt")).build().getInitialDirectory());
    }
}
