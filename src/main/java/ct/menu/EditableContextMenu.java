/*
 * Extends the read-only menu with Cut and Paste.
 */
package ct.menu;

/**
 * The context menu of an editable code area: Cut, Copy, Paste and Select All. Paste goes through
 * the area's own paste().
 */
public class EditableContextMenu extends ReadOnlyContextMenu {

    public EditableContextMenu() {
        // The parent menu holds Copy and Select All. Cut at index 0 gives Cut, Copy, Select All,
        // and Paste at index 2 then gives Cut, Copy, Paste, Select All.
        getItems().add(0, item("Cut", () -> area().cut()));
        getItems().add(2, item("Paste", () -> area().paste()));
    }
}
