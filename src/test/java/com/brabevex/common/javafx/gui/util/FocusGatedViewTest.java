/*
 * Checks a view's focus gate with three parents: none, a group in no scene, and a group in a scene
 * that has no window. Only the view without a parent counts as focused or unattached. A parent
 * that is not in a focused window keeps the gate shut.
 */
package com.brabevex.common.javafx.gui.util;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.brabevex.common.javafx.FxThread;
import ct.view.ViewSource;
import javafx.scene.Group;
import javafx.scene.Parent;
import javafx.scene.Scene;
import org.junit.jupiter.api.Test;

/**
 * Window focus gate of a view.
 */
class FocusGatedViewTest {

    private static FocusGatedView<Void> view(final Parent parent) {
        // The other members return fixed values, so only the gate logic is tested.
        return new FocusGatedView<>(parent) {
            @Override
            public Void call() {
                return null;
            }

            @Override
            public ViewSource getSource() {
                return null;
            }

            @Override
            public boolean isActive() {
                return true;
            }

            @Override
            public boolean isClosed() {
                return false;
            }
        };
    }

    @Test
    void focusedWithoutParentButNotWithParentOutsideAWindow() throws Exception {
        // A null parent opens the gate; AutoRefreshCheckBoxTest relies on this.
        assertTrue(view(null).isWindowFocusedOrUnattached());
        assertFalse(view(new Group()).isWindowFocusedOrUnattached());
        final Group inScene = new Group();
        // A scene with no stage has no window, so the gate stays shut.
        FxThread.run(() -> new Scene(inScene));
        assertFalse(view(inScene).isWindowFocusedOrUnattached());
    }
}
