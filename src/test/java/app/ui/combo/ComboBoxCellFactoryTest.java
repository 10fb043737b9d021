/*
 * Tests that ComboBoxCellFactory renders the selected value in the button cell and the items in
 * the list cells. Each cell gets text, graphic and content display from the three factories. A
 * null or empty item shows nothing and keeps the default content display.
 */
package app.ui.combo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.brabevex.common.javafx.FxThread;
import javafx.collections.FXCollections;
import javafx.scene.Scene;
import javafx.scene.control.ComboBox;
import javafx.scene.control.ContentDisplay;
import javafx.scene.control.Label;
import javafx.scene.control.ListCell;
import javafx.scene.control.ListView;
import org.junit.jupiter.api.Test;

/**
 * Rendering of combo box cells by the cell factory.
 */
class ComboBoxCellFactoryTest {

    /**
     * For a shown item x, the cell shows x! as text, a Label with x as graphic, and RIGHT as
     * content display. For no item, text and graphic are null and the content display is LEFT.
     */
    private static void assertShows(final String text, final ListCell<String> cell) {
        assertEquals(text == null ? null : text + "!", cell.getText());
        assertEquals(text, cell.getGraphic() == null ? null : ((Label) cell.getGraphic()).getText());
        assertEquals(text == null ? ContentDisplay.LEFT : ContentDisplay.RIGHT, cell.getContentDisplay());
    }

    @Test
    void rendersSelectedAndListedItemsAndNothingForEmptyOrNull() throws Exception {
        FxThread.run(() -> {
            final ComboBoxCellFactory<String> factory = new ComboBoxCellFactory<String>()
                    .setTextFactory(item -> item + "!")
                    .setGraphicFactory(Label::new)
                    .setContentDisplayFactory(item -> ContentDisplay.RIGHT);
            final ComboBox<String> box = new ComboBox<>(FXCollections.observableArrayList("a", "b", null));
            factory.installOn(box);
            // Places the box in a scene and applies CSS before any cell is checked.
            new Scene(box).getRoot().applyCss();

            box.setValue("b");
            assertShows("b", box.getButtonCell());
            // Clearing the value empties the button cell rather than leaving b shown.
            box.setValue(null);
            assertShows(null, box.getButtonCell());

            final ListView<String> list = new ListView<>(box.getItems());
            // Builds a list cell from the cell factory the factory installed, and binds it to a
            // list with the box's items.
            final ListCell<String> cell = box.getCellFactory().call(list);
            cell.updateListView(list);
            cell.updateIndex(0);
            assertShows("a", cell);
            // Index 2 holds the null item, which renders the same as an empty cell.
            cell.updateIndex(2);
            assertShows(null, cell);
        });
    }
}
