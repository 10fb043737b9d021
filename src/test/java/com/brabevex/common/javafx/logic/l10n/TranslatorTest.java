/*
 * %n takes the n-th argument, text without arguments passes unchanged, and a placeholder with no
 * matching argument stays as written.
 */
package com.brabevex.common.javafx.logic.l10n;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

/**
 * Placeholders of translated texts.
 */
class TranslatorTest {

    @Test
    void replacesNumberedPlaceholders() {
        assertEquals("JSON file (*.json, *.js)", Translator.translate("%0 file (%1)", "JSON", "*.json, *.js"));
        assertEquals("Any file", Translator.translate("Any file"));
        assertEquals("%1 of 5", Translator.translate("%1 of %0", 5));
    }
}
