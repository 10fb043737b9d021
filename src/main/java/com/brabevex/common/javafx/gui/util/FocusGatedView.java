package com.brabevex.common.javafx.gui.util;

import ct.view.ViewSource;
import javafx.scene.Parent;

/**
 * A view that only counts as focused while the window showing its parent is focused, or while it has no parent.
 */
public abstract class FocusGatedView<V> extends AbstractView<V> {

	private final Parent parent;

	/**
	 * Creates a new view with the specified parent.
	 *
	 * @param parent The parent whose window focus is checked, may be {@code null}.
	 */
	public FocusGatedView(Parent parent) {
		this.parent = parent;
	}

	public abstract ViewSource getSource();

	// True without a parent; otherwise only when the parent is in a scene whose window is focused.
	public final boolean isWindowFocusedOrUnattached() {
		// && binds tighter than ||, so a parent with no scene or no window yields false instead of
		// throwing.
		return parent == null || parent.getScene() != null && parent.getScene().getWindow() != null
				&& parent.getScene().getWindow().isFocused();
	}

	public abstract boolean isActive();

}
