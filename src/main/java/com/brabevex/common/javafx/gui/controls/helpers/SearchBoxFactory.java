/*
 * Creates SimpleSearchHbox instances with the search-box style class added and passes the callback
 * through unchanged; the class itself has no instances.
 */
package com.brabevex.common.javafx.gui.controls.helpers;

import java.util.function.Consumer;

/**
 * Makes the search boxes of the controls.
 */
public final class SearchBoxFactory {

    private SearchBoxFactory() {
    }

    /**
     * @param onSearch gets the regex state whenever the search text or the regex toggle changes;
     *                 never while the box is made.
     * @return the search box.
     */
    public static SimpleSearchHbox create(final Consumer<Boolean> onSearch) {
        final SimpleSearchHbox searchBox = new SimpleSearchHbox(onSearch);
        searchBox.getStyleClass().add("search-box");
        return searchBox;
    }
}
