package com.brabevex.common.javafx.gui.controls.codearea;

import com.brabevex.common.util.TextFormatter;

import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.StackPane;

import lombok.experimental.UtilityClass;
import lombok.extern.slf4j.Slf4j;

import org.fxmisc.flowless.VirtualizedScrollPane;
import org.fxmisc.richtext.CodeArea;
import org.fxmisc.richtext.GenericStyledArea;

/**
 * Utility class for creating and managing different types of {@link CodeArea} instances,
 * each configured for specific data formats (JSON, XML, YAML, etc).
 *
 * <p>This class provides factory methods to simplify the creation and configuration
 * of CodeAreas.</p>
 */
@UtilityClass
@Slf4j
public class CodeAreas {

    /**
     * Creates a new JSON CodeArea with specified configuration.
     *
     * @param borderPane the container to add the CodeArea to
     * @param text initial content
     * @param editable whether the CodeArea is editable
     * @return configured JSONCodeArea instance
     */
    public JSONCodeArea createJsonArea(BorderPane borderPane, String text, boolean editable) {
        // Formats the text and builds the area first, then swaps it into the pane, disposing any
        // area it replaces.
        JSONCodeArea codeArea = newJsonArea(text, editable);
        installArea(borderPane, codeArea);
        return codeArea;
    }

    /**
     * Creates a new Protobuf3CodeArea with std configuration.
     * @param borderPane the container to add the CodeArea to
     * @param text initial content
     * @return configured Protobuf3CodeArea instance
     */
    public Protobuf3CodeArea createProtobufArea(BorderPane borderPane, String text) {
        // Unlike the JSON and XML factories, the text is used as given, with no formatting step.
        Protobuf3CodeArea codeArea = new Protobuf3CodeArea(text, false);
        codeArea.setId("protobufCodeArea");
        installArea(borderPane, codeArea);
        return codeArea;
    }

    /**
     * Creates a new Ksql CodeArea with std configuration.
     * @param borderPane the container to add the CodeArea to
     * @param text initial content
     * @return configured KsqlCodeArea instance
     */
    public KsqlCodeArea createKsqlArea(BorderPane borderPane, String text) {
        KsqlCodeArea codeArea = new KsqlCodeArea(text, true);
        codeArea.setId("ksqlCodeArea");
        installArea(borderPane, codeArea);
        return codeArea;
    }

    /**
     * Creates an editable ChangeableCodeArea with std configuration.
     * @param borderPane the container to add the CodeArea to
     * @param text initial content
     * @return configured ChangeableCodeArea instance
     */
    public ChangeableCodeArea createChangeableArea(BorderPane borderPane, String text) {
        ChangeableCodeArea codeArea = new ChangeableCodeArea(text, true);
        codeArea.setId("changeableCodeArea");
        installArea(borderPane, codeArea);
        return codeArea;
    }

    /**
     * Creates a new XMLCodeArea with std configuration.
     * @param borderPane the container to add the CodeArea to
     * @param text initial content
     * @return configured XMLCodeArea instance
     */
    public XMLCodeArea createXmlArea(final BorderPane borderPane, String text) {
        XMLCodeArea codeArea = newXmlArea(text);
        installArea(borderPane, codeArea);
        return codeArea;
    }

    /**
     * Creates a new BaseCodeArea with std configuration.
     * @param borderPane the container to add the CodeArea to
     * @param text initial content
     * @return configured BaseCodeArea instance
     */
    public BaseCodeArea createBaseArea(final BorderPane borderPane, String text, boolean editable) {
        BaseCodeArea codeArea = newBaseCodeArea(text, editable);
        installArea(borderPane, codeArea);
        return codeArea;
    }

    /**
     * Creates a new BaseCodeArea with std configuration.
     * @param text initial content
     * @param editable boolean flag editable or not
     * @return configured BaseCodeArea instance
     */
    public BaseCodeArea newBaseCodeArea(String text, boolean editable) {
        BaseCodeArea codeArea = new BaseCodeArea(text, editable);
        codeArea.setId("baseCodeArea");
        return codeArea;
    }

    /**
     * Creates a new ClipboardSafeCodeArea with std configuration.
     * @param borderPane the container to add the CodeArea to
     * @param text initial content
     * @return configured ClipboardSafeCodeArea instance
     */
    public ClipboardSafeCodeArea createClipboardSafeArea(final BorderPane borderPane, String text) {
        ClipboardSafeCodeArea codeArea = newClipboardSafeArea(text);
        installArea(borderPane, codeArea);
        return codeArea;
    }

    /**
     * Creates a new read-only ClipboardSafeCodeArea with std configuration.
     * @param text initial content
     * @return configured ClipboardSafeCodeArea instance
     */
    public ClipboardSafeCodeArea newClipboardSafeArea(String text) {
        ClipboardSafeCodeArea codeArea = new ClipboardSafeCodeArea(text);
        // Read-only by default; callers that want editing must call setEditable(true) themselves.
        codeArea.setEditable(false);
        codeArea.setId("codeArea");
        return codeArea;
    }

    /**
     * Creates a new XMLCodeArea with std configuration.
     * @param text initial content
     * @return configured XMLCodeArea instance
     */
    public XMLCodeArea newXmlArea(String text) {
        try {
            // Formatting is best effort: on failure the error is logged and the text is shown
            // unformatted.
            text = TextFormatter.formatXml(text);
        } catch (Exception ex) {
            log.error("Could not parse XML: {}", ex.getMessage());
        }
        XMLCodeArea codeArea = new XMLCodeArea(text);
        codeArea.setId("xmlCodeArea");
        return codeArea;
    }

    /**
     * Creates a new YAMLCodeArea with std configuration.
     * @param text initial content
     * @return configured YAMLCodeArea instance
     */
    public YAMLCodeArea newYamlArea(String text) {
        // YAML text is shown as given, with no formatting step.
        YAMLCodeArea codeArea = new YAMLCodeArea(text, false);
        codeArea.setId("yamlCodeArea");
        return codeArea;
    }


    /**
     * Creates a new JSONCodeArea with std configuration.
     * @param text initial content
     * @param editable whether the CodeArea is editable
     * @return configured JSONCodeArea instance
     */
    public JSONCodeArea newJsonArea(String text, boolean editable) {
        try {
            // Formatting is best effort: on failure the error is logged and the text is shown
            // unformatted.
            text = TextFormatter.formatJson(text);
        } catch (Exception ex) {
            log.error("Could not parse JSON: {}", ex.getMessage());
        }
        JSONCodeArea codeArea = new JSONCodeArea(text, editable);
        codeArea.setId("jsonCodeArea");
        return codeArea;
    }

    // Disposes the styled area found in the node or, recursively, among its Parent children
    private static void disposeNode(Node node) {
        // Only Parent nodes are examined, so a null center or a leaf node is ignored. A styled
        // area is disposed without descending into its children.
        if (node instanceof Parent parent) {
            if (parent instanceof GenericStyledArea<?, ?, ?> area) {
                area.dispose();
            } else {
                for (Node child : parent.getChildrenUnmodifiable()) {
                    if (child instanceof Parent) {
                        disposeNode(child);
                    }
                }
            }
        }
    }

    /**
     * Disposes the styled areas under the current center before replacing it, so areas such as
     * BaseCodeArea release their highlighting subscriptions and executor.
     */
    private static void installArea(BorderPane root, ClipboardSafeCodeArea codeArea) {
        // Dispose old CodeArea(s) if any
        disposeNode(root.getCenter());

        // Set new CodeArea inside a scroll pane within a StackPane
        final VirtualizedScrollPane<ClipboardSafeCodeArea> scrollPane = new VirtualizedScrollPane<>(codeArea);
        // The StackPane becomes the new center, which is where the next call will look for areas
        // to dispose.
        root.setCenter(new StackPane(scrollPane));
    }
}
