/*
 * Builds buttons whose graphic is a 16 by 16 Region styled by CSS, with one style class per
 * constant.
 */
package com.brabevex.common.javafx.gui.icon;

import java.util.Locale;

import javafx.scene.control.Button;
import javafx.scene.layout.Region;

/**
 * The icons of the controls. Their art is missing, so each shows a blank placeholder of icon size.
 */
public enum Icon {
    UP,
    DOWN;

    private static final double SIZE = 16;

    /**
     * @return a new button showing the icon.
     */
    public Button asButton() {
        final Button button = new Button();
        // Each call makes a new Region, since a JavaFX node can have only one parent. UP gets the
        // classes icon and icon-up, lower-cased with Locale.ROOT so the default locale cannot
        // change them.
        final Region graphic = new Region();
        graphic.setPrefSize(SIZE, SIZE);
        graphic.getStyleClass().addAll("icon", "icon-" + name().toLowerCase(Locale.ROOT));
        button.setGraphic(graphic);
        button.getStyleClass().add("icon-button");
        return button;
    }

    /**
     * @return a new button showing the icon, without border and in the accent colour.
     */
    public Button asButtonNoBorderAccent() {
        final Button button = asButton();
        button.getStyleClass().addAll("no-border", "accent");
        return button;
    }
}
