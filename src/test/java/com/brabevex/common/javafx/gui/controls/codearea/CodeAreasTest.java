/*
 * Exercises the CodeAreas factory methods and BaseCodeArea. Each create method must put its area
 * in the pane under a fixed id and dispose of the area it replaces. JSON and XML are reformatted,
 * and highlighting styles arrive later. Text replacement cleans line endings and NULs, paste trims
 * trailing NULs, and context-menu items act on their own area. Highlighting tests build areas on
 * the FX thread and poll from the test thread, because the styles are applied after creation.
 */
package com.brabevex.common.javafx.gui.controls.codearea;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.brabevex.common.javafx.FxThread;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Supplier;

import javafx.application.Platform;
import javafx.scene.Scene;
import javafx.scene.control.MenuItem;
import javafx.scene.input.Clipboard;
import javafx.scene.input.ClipboardContent;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.VBox;
import javafx.stage.Stage;

import org.fxmisc.richtext.CodeArea;
import org.fxmisc.richtext.model.StyleSpans;
import org.junit.jupiter.api.Test;

/**
 * Tests the code areas that {@link CodeAreas} makes: placement, disposal, formatting,
 * highlighting, text replacement, paste and context menus.
 */
class CodeAreasTest {

    @Test
    void createFillsThePaneAndDisposesTheAreaItReplaces() throws Exception {
        FxThread.run(() -> {
            final BorderPane pane = new BorderPane();
            final Map<String, Supplier<CodeArea>> creators = new LinkedHashMap<>();
            // Insertion order matters: each creator replaces the area that the previous one put
            // into the same pane.
            creators.put("jsonCodeArea", () -> CodeAreas.createJsonArea(pane, "{}", true));
            creators.put("protobufCodeArea", () -> CodeAreas.createProtobufArea(pane, "syntax"));
            creators.put("ksqlCodeArea", () -> CodeAreas.createKsqlArea(pane, "SELECT"));
            creators.put("changeableCodeArea", () -> CodeAreas.createChangeableArea(pane, "text"));
            creators.put("xmlCodeArea", () -> CodeAreas.createXmlArea(pane, "<a/>"));
            creators.put("baseCodeArea", () -> CodeAreas.createBaseArea(pane, "text", true));
            creators.put("codeArea", () -> CodeAreas.createClipboardSafeArea(pane, "text"));
            CodeArea previous = null;
            for (final Map.Entry<String, Supplier<CodeArea>> creator : creators.entrySet()) {
                final CodeArea area = creator.getValue().get();
                // Finding the area by id shows it sits under the pane with the expected id.
                assertSame(area, pane.lookup("#" + creator.getKey()));
                if (previous != null) {
                    previous.appendText("x");
                    // Disposal is detected through undo: an edit to a disposed area leaves no undo
                    // entry, while the live area records one, as the last check shows.
                    assertFalse(previous.isUndoAvailable(), "not disposed: " + previous.getId());
                }
                previous = area;
            }
            previous.appendText("x");
            assertTrue(previous.isUndoAvailable());
        });
    }

    @Test
    void jsonIsPrettyPrintedUnlessInvalidAndXmlIsIndented() throws Exception {
        FxThread.run(() -> {
            final BorderPane pane = new BorderPane();
            // The JSON is indented by two spaces, with " : " between key and value and arrays on
            // one line with spaces inside the brackets.
            assertEquals("{\n  \"a\" : 1,\n  \"b\" : [ true, null ]\n}",
                CodeAreas.createJsonArea(pane, "{\"a\":1,\"b\":[true,null]}", false).getText());
            // Invalid JSON is shown as given instead of failing the area's creation.
            assertEquals("{\"a\":", CodeAreas.createJsonArea(pane, "{\"a\":", false).getText());
            assertEquals("<a>\n  <b/>\n</a>", CodeAreas.createXmlArea(pane, "<a><b/></a>").getText());
        });
    }

    @Test
    void highlightingStylesKeysAndKeywordsButNotHugeSingleLines() throws Exception {
        final CodeArea json = FxThread.call(() -> CodeAreas.createJsonArea(new BorderPane(), "{\"a\":1}", false));
        final CodeArea ksql = FxThread.call(() -> CodeAreas.createKsqlArea(new BorderPane(), "SELECT 1"));
        final CodeArea yaml = FxThread.call(() -> CodeAreas.newYamlArea("name: dev"));
        final CodeArea huge = FxThread.call(
            () -> CodeAreas.createKsqlArea(new BorderPane(), "SELECT " + "x".repeat(100_000)));
        // After pretty-printing, the JSON text is "{\n  \"a\" : 1\n}", so offset 5 is the key's a.
        // Offset 2 of "SELECT 1" is inside SELECT, and offset 1 of "name: dev" is inside name.
        assertTrue(FxThread.waitFor(() -> json.getStyleOfChar(5).contains("key")
            && ksql.getStyleOfChar(2).contains("keyword") && yaml.getStyleOfChar(1).contains("key"), 5000));
        // A read-only area highlights the text that replaces its own.
        FxThread.run(() -> json.replaceText("{\"bb\":2}"));
        // Offset 2 is the first b of the key in the replacement text as given.
        assertTrue(FxThread.waitFor(() -> json.getStyleOfChar(2).contains("key"), 5000));
        FxThread.run(() -> {
            assertFalse(huge.isWrapText());
            assertTrue(huge.getStyleOfChar(2).isEmpty());
        });
    }

    @Test
    void readOnlyAreaHighlightsEachNewTextOnceAndReadsItOnTheFxThread() throws Exception {
        final AtomicInteger runs = new AtomicInteger();
        final List<String> readOffFxThread = new CopyOnWriteArrayList<>();
        // Subclass that counts highlighting runs and records any read of the text made off the FX
        // thread.
        final BaseCodeArea area = FxThread.call(() -> new BaseCodeArea("a") {
            @Override
            public String getText() {
                if (!Platform.isFxApplicationThread()) {
                    readOffFxThread.add(super.getText());
                }
                return super.getText();
            }

            @Override
            protected StyleSpans<Collection<String>> computeHighlighting(final String text) {
                runs.incrementAndGet();
                return null;
            }
        });
        // This wait lets the first text's highlighting finish before the counter resets, so only
        // replacements are counted.
        Thread.sleep(300);
        runs.set(0);
        for (final String text : List.of("b", "c", "d")) {
            FxThread.run(() -> area.replaceText(text));
            // The pause between replacements keeps each one separate, so one run per new text
            // gives 3.
            Thread.sleep(300);
        }
        assertEquals(3, runs.get());
        assertEquals(List.of(), readOffFxThread);
    }

    @Test
    void replaceTextCleansAndKeepsHistoryForTheSameText() throws Exception {
        FxThread.run(() -> {
            final BaseCodeArea area = CodeAreas.createBaseArea(new BorderPane(), "", true);
            // CR LF and lone CR become LF, and the NUL is dropped.
            area.replaceText("a\r\nb\rc\0");
            assertEquals("a\nb\nc", area.getText());
            area.getUndoManager().forgetHistory();
            // With history cleared, replacing the text with something that cleans to the current
            // content must leave no undo entry.
            area.replaceText("a\r\nb\rc\0");
            assertFalse(area.isUndoAvailable());
        });
    }

    @Test
    void pasteDropsTrailingNuls() throws Exception {
        FxThread.run(() -> {
            final ClipboardContent content = new ClipboardContent();
            content.putString("ab\0\0");
            // The system clipboard is used, so this runs on the FX thread.
            Clipboard.getSystemClipboard().setContent(content);
            final BaseCodeArea area = CodeAreas.createBaseArea(new BorderPane(), "", true);
            area.paste();
            assertEquals("ab", area.getText());
        });
    }

    @Test
    void contextMenuItemsActOnTheirArea() throws Exception {
        FxThread.run(() -> {
            final BorderPane readOnlyPane = new BorderPane();
            final BorderPane editablePane = new BorderPane();
            final CodeArea readOnly = CodeAreas.createBaseArea(readOnlyPane, "one", false);
            final CodeArea editable = CodeAreas.createBaseArea(editablePane, "two", true);
            // Showing the stage gives the areas a window, which the context menu needs as its
            // owner when fire shows it.
            final Stage stage = new Stage();
            stage.setScene(new Scene(new VBox(readOnlyPane, editablePane), 300, 300));
            stage.show();
            try {
                // The read-only area's menu has no Cut or Paste.
                assertEquals(List.of("Copy", "Select All"), texts(readOnly));
                assertEquals(List.of("Cut", "Copy", "Paste", "Select All"), texts(editable));
                fire(readOnly, "Select All", "Copy");
                assertEquals("one", Clipboard.getSystemClipboard().getString());
                fire(editable, "Select All", "Cut");
                assertEquals("", editable.getText());
                // Two pastes of "two" into the emptied area give "twotwo", which Select All and
                // Copy put back on the clipboard.
                fire(editable, "Paste", "Paste", "Select All", "Copy");
                assertEquals("twotwo", Clipboard.getSystemClipboard().getString());
            } finally {
                // The stage is closed even when an assertion fails.
                stage.close();
            }
        });
    }

    private static List<String> texts(final CodeArea area) {
        return area.getContextMenu().getItems().stream().map(MenuItem::getText).toList();
    }

    private static void fire(final CodeArea area, final String... items) {
        for (final String item : items) {
            // The menu is shown before each item fires and hidden afterwards.
            area.getContextMenu().show(area, 0, 0);
            area.getContextMenu().getItems().stream()
                .filter(i -> i.getText().equals(item)).findFirst().orElseThrow().fire();
            area.getContextMenu().hide();
        }
    }
}
