/*
 * Builds a context menu whose items act on the styled text area the menu is shown for. Each item
 * calls area() when it is chosen, so one menu can serve whichever area owns it at that moment.
 */
package ct.menu;

import javafx.scene.control.ContextMenu;
import javafx.scene.control.MenuItem;

import org.fxmisc.richtext.GenericStyledArea;

/**
 * The context menu of a read-only code area: Copy and Select All, acting on the area that the menu
 * is shown for.
 */
public class ReadOnlyContextMenu extends ContextMenu {

    public ReadOnlyContextMenu() {
        // The area is looked up inside each action, not when the menu is built.
        getItems().addAll(item("Copy", () -> area().copy()), item("Select All", () -> area().selectAll()));
    }

    /**
     * @return a menu item that runs the action.
     */
    protected static MenuItem item(final String text, final Runnable action) {
        final MenuItem item = new MenuItem(text);
        // The action event is ignored; only the action runs.
        item.setOnAction(e -> action.run());
        return item;
    }

    /**
     * @return the area that the menu is shown for.
     */
    protected final GenericStyledArea<?, ?, ?> area() {
        // The menu must be shown for a GenericStyledArea. Any other owner node makes this cast
        // throw, and an owner of null gives an action nothing to act on.
        return (GenericStyledArea<?, ?, ?>) getOwnerNode();
    }
}
