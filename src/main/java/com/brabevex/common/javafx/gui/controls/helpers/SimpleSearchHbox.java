/*
 * Lays out a text field followed by a regex toggle and reports every change of either one to a
 * single callback, together with the current regex state.
 */
package com.brabevex.common.javafx.gui.controls.helpers;

import java.util.function.Consumer;

import javafx.geometry.Pos;
import javafx.scene.control.TextField;
import javafx.scene.control.ToggleButton;
import javafx.scene.layout.HBox;

/**
 * A search field with a toggle for regular expressions.
 */
public class SimpleSearchHbox extends HBox {

    private final TextField textField = new TextField();
    private final ToggleButton regexToggle = new ToggleButton(".*");

    /**
     * @param onSearch gets the regex state whenever the text or the toggle changes.
     */
    public SimpleSearchHbox(final Consumer<Boolean> onSearch) {
        getChildren().addAll(textField, regexToggle);
        setAlignment(Pos.CENTER);
        regexToggle.getStyleClass().add("search-regex-toggle");
        // A text change passes the toggle's current state; a toggle change passes its new state,
        // which equals isRegexEnabled at that moment.
        textField.textProperty().addListener((obs, oldText, newText) -> onSearch.accept(isRegexEnabled()));
        regexToggle.selectedProperty().addListener((obs, oldState, newState) -> onSearch.accept(newState));
    }

    public TextField getTextField() {
        return textField;
    }

    public boolean isRegexEnabled() {
        return regexToggle.isSelected();
    }

    /**
     * Fires onSearch only when the value actually changes; setting the current state again calls
     * nothing.
     */
    public void setRegexEnabled(final boolean regexEnabled) {
        regexToggle.setSelected(regexEnabled);
    }
}
