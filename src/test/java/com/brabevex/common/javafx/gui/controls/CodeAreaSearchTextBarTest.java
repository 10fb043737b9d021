/*
 * Checks the search bar on the text "foo bar foo baz foo", where "foo" sits at 0, 8 and 16. Each
 * search or arrow press must select the current match and show "n of m found" in the bar's last
 * label. Everything runs inside one FxThread.run, because the controls are built and used on the
 * FX thread.
 */
package com.brabevex.common.javafx.gui.controls;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.brabevex.common.javafx.FxThread;
import com.brabevex.common.javafx.gui.controls.codearea.CodeAreas;

import javafx.scene.control.Label;

import org.fxmisc.richtext.CodeArea;
import org.junit.jupiter.api.Test;

/**
 * Tests the search of {@link CodeAreaSearchTextBar}: counting, selecting and cycling through
 * matches.
 */
class CodeAreaSearchTextBarTest {

    private static final String TEXT = "foo bar foo baz foo";

    @Test
    void searchSelectsAndCyclesThroughMatches() throws Exception {
        FxThread.run(() -> {
            final CodeArea area = CodeAreas.newBaseCodeArea(TEXT, false);
            final CodeAreaSearchTextBar bar = new CodeAreaSearchTextBar(area);
            // The second argument turns regex matching off; setting the text selects the first
            // match.
            bar.setText("foo", false);
            assertFound(bar, area, "1 of 3 found", 0);
            bar.getSearchDownButton().fire();
            assertFound(bar, area, "2 of 3 found", 8);
            // Up goes from match 2 to match 1, then wraps from match 1 to the last match at 16.
            bar.getSearchUpButton().fire();
            bar.getSearchUpButton().fire();
            assertFound(bar, area, "3 of 3 found", 16);
            // Down from the last match wraps back to the first.
            bar.getSearchDownButton().fire();
            assertFound(bar, area, "1 of 3 found", 0);
        });
    }

    @Test
    void regexInvalidRegexAndEmptyText() throws Exception {
        FxThread.run(() -> {
            final CodeArea area = CodeAreas.newBaseCodeArea(TEXT, false);
            final CodeAreaSearchTextBar bar = new CodeAreaSearchTextBar(area);
            // "ba." matches "bar" at 4 and "baz" at 12; both are three characters long, so the +3
            // in assertFound still holds.
            bar.setText("ba.", true);
            assertFound(bar, area, "1 of 2 found", 4);
            // An unclosed group cannot compile; the count label reports it and nothing is thrown.
            bar.setText("(", true);
            assertEquals("Invalid regex", count(bar));
            bar.setText("", true);
            assertEquals("0 found", count(bar));
        });
    }

    @Test
    void setCodeAreaSearchesTheNewArea() throws Exception {
        FxThread.run(() -> {
            final CodeAreaSearchTextBar bar = new CodeAreaSearchTextBar(CodeAreas.newBaseCodeArea(TEXT, false));
            bar.setText("foo", false);
            final CodeArea other = CodeAreas.newBaseCodeArea("x foo foo", false);
            // Swapping areas reruns the current search in the new one, where "foo" is at 2 and 6.
            bar.setCodeArea(other);
            assertFound(bar, other, "1 of 2 found", 2);
        });
    }

    private static String count(final CodeAreaSearchTextBar bar) {
        // The count label is the bar's last child.
        return ((Label) bar.getChildren().get(bar.getChildren().size() - 1)).getText();
    }

    private static void assertFound(final CodeAreaSearchTextBar bar, final CodeArea area, final String count,
                                    final int start) {
        assertEquals(count, count(bar));
        assertEquals(start, area.getSelection().getStart());
        // Every match in these tests is three characters long.
        assertEquals(start + 3, area.getSelection().getEnd());
    }
}
