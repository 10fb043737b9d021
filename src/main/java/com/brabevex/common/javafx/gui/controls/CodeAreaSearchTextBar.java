/*
 * Searches the text of an attached CodeArea, either case-insensitively as plain text or as a
 * regex, and selects one match at a time. Searches start through the callback given to
 * SearchBoxFactory and run through runSearch, which rebuilds the match list and selects the first
 * match. Enter and the down button step forward, the up button steps back, and both wrap around.
 * The matches list and currentMatch index are shared by all of these, and countLabel shows their
 * state. With no CodeArea attached a search does nothing, and setCodeArea reruns the current query
 * against the new area.
 */
package com.brabevex.common.javafx.gui.controls;

import com.brabevex.common.javafx.gui.controls.helpers.SearchBoxFactory;
import com.brabevex.common.javafx.gui.controls.helpers.SimpleSearchHbox;
import com.brabevex.common.javafx.gui.icon.Icon;
import com.google.common.base.Strings;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import javafx.animation.PauseTransition;
import javafx.beans.property.StringProperty;
import javafx.geometry.Pos;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;
import javafx.scene.layout.HBox;
import javafx.util.Duration;

import org.fxmisc.richtext.CodeArea;

public class CodeAreaSearchTextBar extends HBox {
    private SimpleSearchHbox searchBox;
    private HBox arrowBox;
    private TextField textField;
    private Button upButton, downButton;
    private CodeArea codeArea = null;
    private final Pos alignment = Pos.CENTER;
    private static final String NOT_FOUND_TEXT = "0 found";
    private final List<SearchMatch> matches = new ArrayList<>();
    private final PauseTransition debounceTimer = new PauseTransition(Duration.millis(400));
    private int currentMatch = -1;
    private final Label countLabel = new Label(NOT_FOUND_TEXT);

    public CodeAreaSearchTextBar() {
        super(5);
        initialize();
    }

    public CodeAreaSearchTextBar(CodeArea codeArea) {
        this();
        this.codeArea = codeArea;
    }

    /**
     * Matches from the previous area are dropped first, because their offsets mean nothing in the
     * new text. A null area leaves the label at "0 found", since runSearch returns early.
     */
    public void setCodeArea(CodeArea codeArea) {
        this.codeArea = codeArea;
        matches.clear();
        currentMatch = -1;
        countLabel.setText(NOT_FOUND_TEXT);
        if (!Strings.isNullOrEmpty(textField.getText())) {
            runSearch(codeArea, textField.getText(), countLabel, searchBox.isRegexEnabled());
        }
    }

    private void initialize() {
        setSpacing(5);
        setAlignment(alignment);
        getStyleClass().add("search-text-bar");
        countLabel.getStyleClass().add("search-text-bar-count-label");

        // The callback reads the field's text when it fires and searches this.codeArea, so an area
        // set later through setCodeArea is picked up.
        searchBox = SearchBoxFactory.create(regex -> runSearch(this.codeArea, searchBox.getTextField().getText(), countLabel, regex));
        textField = searchBox.getTextField();
        textField.setPromptText("Search for text...");
        textField.setOnAction(e -> selectNextMatch());

        upButton = Icon.UP.asButtonNoBorderAccent();
        downButton = Icon.DOWN.asButtonNoBorderAccent();

        arrowBox = new HBox(upButton, downButton);
        arrowBox.setAlignment(alignment);
        arrowBox.setSpacing(0);
        arrowBox.getStyleClass().add("search-text-bar-arrows");
        getChildren().addAll(searchBox, arrowBox, countLabel);
        downButton.setOnAction(e -> selectNextMatch());
        upButton.setOnAction(e -> {
            if (!matches.isEmpty()) {
                // Steps back with wrap-around. For example, with 3 matches and currentMatch 0 the
                // result is (0 - 1 + 3) % 3 = 2, which is the last match.
                currentMatch = (currentMatch - 1 + matches.size()) % matches.size();
                SearchMatch m = matches.get(currentMatch);
                selectMatch(codeArea, m.start, m.length);
            }
        });
    }

    private void selectNextMatch() {
        if (!matches.isEmpty()) {
            // From the reset value -1 this lands on 0. From the last match it wraps to the first:
            // with 3 matches, (2 + 1) % 3 = 0.
            currentMatch = (currentMatch + 1) % matches.size();
            SearchMatch m = matches.get(currentMatch);
            selectMatch(codeArea, m.start, m.length);
        }
    }

    private void runSearch(CodeArea codeArea, String search, Label countLabel, boolean isRegex) {
        // A missing area returns before the reset, so the previous matches stay as they were.
        if (codeArea == null) return;
        matches.clear();
        currentMatch = -1;

        if (search.isEmpty()) {
            countLabel.setText(NOT_FOUND_TEXT);
            return;
        }

        String text = codeArea.getText();

        // A pattern that can match empty text, such as "x*", adds zero-length matches. These count
        // in the total but select nothing visible.
        if (isRegex) {
            try {
                Pattern pattern = Pattern.compile(search);
                Matcher matcher = pattern.matcher(text);
                while (matcher.find()) {
                    matches.add(new SearchMatch(matcher.start(), matcher.end() - matcher.start()));
                }
            } catch (PatternSyntaxException e) {
                // An invalid pattern leaves the match list empty and the current selection
                // unchanged.
                countLabel.setText("Invalid regex");
                return;
            }
        } else {
            // Compared in place, so the offsets stay those of the text where lowercasing would
            // change its length.
            for (int index = 0; index + search.length() <= text.length(); index++) {
                // The comparison ignores case, and matches don't overlap. For example, "aa" in
                // "aaaa" is found at 0 and 2, giving 2 matches.
                if (text.regionMatches(true, index, search, 0, search.length())) {
                    matches.add(new SearchMatch(index, search.length()));
                    // Subtracts 1 because the loop's own increment adds it back, so the next check
                    // starts just past this match.
                    index += search.length() - 1;
                }
            }
        }

        // When there are matches, selectMatch below replaces this text with "1 of N found".
        countLabel.setText(matches.size() + " found");

        if (!matches.isEmpty()) {
            currentMatch = 0;
            SearchMatch m = matches.get(currentMatch);
            selectMatch(codeArea, m.start, m.length);
        }
    }

    private void selectMatch(CodeArea codeArea, int start, int length) {
        if (codeArea == null) return;
        // The selection runs from start to start + length, and following the caret scrolls the
        // match into view.
        codeArea.getCaretSelectionBind().selectRange(start, start + length);
        codeArea.requestFollowCaret();
        // currentMatch is zero-based, so 1 is added for display.
        countLabel.setText((currentMatch + 1) + " of " + matches.size() + " found");
    }

    public StringProperty textProperty() {
        return textField.textProperty();
    }

    public final String getText() {
        return textField.getText();
    }

    public void setText(String text, boolean regexState) {
        this.searchBox.setRegexEnabled(regexState);
        textField.setText(text);
    }

    public StringProperty promptTextProperty() {
        return textField.promptTextProperty();
    }

    public final String getPromptText() {
        return textField.getPromptText();
    }

    public void setPromptText(String value) {
        textField.setPromptText(value);
    }

    public Button getSearchUpButton() {
        return upButton;
    }

    public Button getSearchDownButton() {
        return downButton;
    }

    // A match's start offset and length in the searched text
    private static final class SearchMatch {
        final int start;
        final int length;

        SearchMatch(int start, int length) {
            this.start = start;
            this.length = length;
        }
    }
}
