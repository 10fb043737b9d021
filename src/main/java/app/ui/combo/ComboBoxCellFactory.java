package app.ui.combo;

import com.brabevex.common.javafx.gui.util.CellPseudoClassBinder;
import com.tobiasdiez.easybind.Subscription;

import de.saxsys.mvvmfx.utils.validation.ValidationStatus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BiConsumer;

import javafx.beans.value.ObservableValue;
import javafx.css.PseudoClass;
import javafx.scene.Node;
import javafx.scene.control.ComboBox;
import javafx.scene.control.ContentDisplay;
import javafx.scene.control.ContextMenu;
import javafx.scene.control.ListCell;
import javafx.scene.control.ListView;
import javafx.scene.control.Tooltip;
import javafx.scene.input.DragEvent;
import javafx.scene.input.MouseEvent;
import javafx.util.Callback;

/**
 * Fluent builder for configuring ComboBox cell rendering and reactive PseudoClass-bindings.
 *
 * <p>Applies text, graphic, content display and pseudo-class bindings per cell.
 * Call {@link #installOn(ComboBox)} to attach all configured callbacks to a
 * {@link ComboBox} (sets both the button cell and the cell factory).
 *
 * @param <T> the item type of the {@link ListView}/{@link ComboBox}.
 */
public final class ComboBoxCellFactory<T> implements Callback<ListView<T>, ListCell<T>> {

    // Pseudo-class that is cleared when a cell becomes empty.
    private static final PseudoClass invalidPseudoClass = PseudoClass.getPseudoClass("invalid");

    /** Callback to retrieve listcell TEXT display for given ITEM. */
    private Callback<T, String> textFactory;

    /** Callback to retrieve listcell GRAPHIC display for given ITEM. */
    private Callback<T, Node> graphicFactory;

    /** Callback to retrieve content display POSITION for given ITEM. */
    private Callback<T, ContentDisplay> contentDisplayFactory;

    /** Callback for creating a TOOLTIP for given ITEM.*/
    private Callback<T, Tooltip> tooltipFactory;

    /** Consumer for MOUSE CLICKED behaviour for a given ITEM. */
    private BiConsumer<T, ? super MouseEvent> onMouseClicked;

    /** Callback for retrieving ACCESSIBILITY text for a given ITEM. */
    private Callback<T, String> accessibleTextFactory;

    /** Callback for retrieving CONTEXT menu for a given ITEM. */
    private Callback<T, ContextMenu> contextMenuFactory;

    /** Consumer for MOUSE PRESSED behaviour for a given ITEM. */
    private BiConsumer<T, ? super MouseEvent> onMousePressed;

    /** Consumer for drag behaviour with a given ITEM. */
    private BiConsumer<T, ? super DragEvent> onDragDetected;

    /** Consumer for drag behaviour with a given ITEM. */
    private BiConsumer<T, ? super DragEvent> onDragOver;

    /** Consumer for drag behaviour with a given ITEM. */
    private BiConsumer<T, ? super DragEvent> onDragDropped;

    /** Consumer for drag behaviour with a given ITEM. */
    private BiConsumer<T, ? super DragEvent> onDragDone;

    /**
     * Pseudo-class bindings: each entry pairs a pseudo-class
     * with a callback that extracts the boolean observable from a cell's item.
     */
    private final Map<PseudoClass, Callback<T, ObservableValue<Boolean>>> pseudoClassBindings = new HashMap<>();

    /** Callback to retrieve the VALIDATION status for a given ITEM (nullable if not used). */
    private Callback<T, ValidationStatus> validationStatusFactory;

    /**
     * Sets the {@code textFactory} that maps each item {@code T} to its display text.
     * <p><b>Purpose</b>: provide per-cell text content.
     *
     * <p><b>Used when</b>: a non-empty cell is updated.
     *
     * @param textFactory function that produces the display string for each item.
     * @return the current instance for fluent chaining.
     */
    public final ComboBoxCellFactory<T> setTextFactory(final Callback<T, String> textFactory) {
        this.textFactory = textFactory;
        return this;
    }

    /**
     * Sets the {@code graphicFactory} that maps each item {@code T} to its display graphic.
     * <p>
     * <b>Purpose</b>: provide per-cell graphic content.
     *
     * <p><b>Used when</b>: a non-empty cell is updated.
     *
     * @param graphicFactory function that produces the display node for each item.
     * @return the current instance for fluent chaining.
     */
    public final ComboBoxCellFactory<T> setGraphicFactory(final Callback<T, Node> graphicFactory) {
        this.graphicFactory = graphicFactory;
        return this;
    }

    /**
     * Sets the {@code contentDisplayFactory} that controls the {@link ContentDisplay} for each cell.
     * <p>
     * <b>Purpose</b>: choose how text and graphic are laid out (e.g. LEFT, RIGHT, CENTER).
     *
     * <p><b>Used when</b>: a non-empty cell is updated.
     *
     * @param contentDisplayFactory function that produces the display position for each item.
     * @return the current instance for fluent chaining.
     */
    public final ComboBoxCellFactory<T> setContentDisplayFactory(
        final Callback<T, ContentDisplay> contentDisplayFactory) {
        this.contentDisplayFactory = contentDisplayFactory;
        return this;
    }

    /**
     * Assigns the configured callbacks to the given {@link ComboBox}.
     *
     * <p><b>Purpose</b>: install this factory as both the button cell and the
     * dropdown list-cell factory so all configured rendering logic takes effect.
     *
     * @param cb the target combo box.
     */
    public final void installOn(final ComboBox<T> cb) {
        // The button cell gets its own instance and its own subscription list, so its bindings are
        // independent of the dropdown cells.
        cb.setButtonCell(createCell());
        // This builder is the factory itself, and cells read its fields at update time, so a
        // setter called later takes effect on the next updateItem.
        cb.setCellFactory(this);
    }

    /**
     * Creates a new {@link ListCell} whose {@code updateItem} applies the configured
     * rendering callbacks and pseudo-class bindings.
     *
     * @return a configured {@code ListCell<T>} instance.
     */
    private ListCell<T> createCell() {
        return new ListCell<T>() {
            // Holds the pseudo-class bindings for the item this cell currently shows; it is
            // emptied on every update.
            final List<Subscription> subscriptions = new ArrayList<>();

            @Override
            protected final void updateItem(final T item, final boolean empty) {
                // Must run first so getItem() reflects the new item before anything is derived
                // from it.
                super.updateItem(item, empty);
                // A recycled cell must drop the previous item's bindings, or its pseudo-classes
                // would keep following observables of an item it no longer shows.
                subscriptions.forEach(Subscription::unsubscribe);
                subscriptions.clear();
                final T value = getItem();
                // A null item is handled like an empty cell, so the factories and binders are
                // never called with null.
                if (!empty && value != null) {
                    // A factory left unset leaves the existing text as it is instead of clearing
                    // it.
                    if (textFactory != null) {
                        setText(textFactory.call(value));
                    }
                    if (graphicFactory != null) {
                        setGraphic(graphicFactory.call(value));
                    }
                    if (contentDisplayFactory != null) {
                        setContentDisplay(contentDisplayFactory.call(value));
                    }
                    // One subscription per registered pseudo-class. HashMap iteration order is not
                    // defined, so bindings must not depend on each other's order.
                    for (final var entry : pseudoClassBindings.entrySet()) {
                        final var binder = entry.getValue();
                        final ObservableValue<Boolean> boolVal = binder.call(value);
                        subscriptions.add(CellPseudoClassBinder.bind(this, entry.getKey(), boolVal));
                    }
                } else {
                    // Resets the display state so a reused cell shows nothing left over from its
                    // earlier item. LEFT is the Labeled default for content display.
                    setText(null);
                    setGraphic(null);
                    setOnMouseClicked(null);
                    setTooltip(null);
                    setContentDisplay(ContentDisplay.LEFT);
                    // Only the invalid pseudo-class is cleared here. The other bound
                    // pseudo-classes were unsubscribed above but are not reset in this branch.
                    pseudoClassStateChanged(invalidPseudoClass, false);
                }
            }
        };
    }

    /**
     * Required by {@link Callback} so this builder can be used directly as a
     * {@link ListCell} factory for a {@link ListView}.
     *
     * @param param ignored list view.
     * @return a configured {@link ListCell} instance.
     */
    @Override
    public final ListCell<T> call(final ListView<T> param) {
        // The list view argument is not used. Each call returns a new cell, since every visible
        // row needs its own instance.
        return createCell();
    }
}
