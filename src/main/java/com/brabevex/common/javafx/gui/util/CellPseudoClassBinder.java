/*
 * Keeps one CSS pseudo-class of a cell in step with an observable boolean through an EasyBind
 * subscription; the class has no instances.
 */
package com.brabevex.common.javafx.gui.util;

import com.tobiasdiez.easybind.EasyBind;
import com.tobiasdiez.easybind.Subscription;

import javafx.beans.value.ObservableValue;
import javafx.css.PseudoClass;
import javafx.scene.control.Cell;

/**
 * Binds a pseudo-class of a cell to a boolean value.
 */
public final class CellPseudoClassBinder {

    private CellPseudoClassBinder() {
    }

    /**
     * Sets the pseudo-class from the value now and on every change; a null value clears it.
     *
     * @return the subscription that stops following the value.
     */
    public static Subscription bind(final Cell<?> cell, final PseudoClass pseudoClass, final ObservableValue<Boolean> value) {
        // Boolean.TRUE.equals treats null and false alike as off, so a null value never throws.
        return EasyBind.subscribe(value, active -> cell.pseudoClassStateChanged(pseudoClass, Boolean.TRUE.equals(active)));
    }
}
