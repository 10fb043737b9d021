package com.brabevex.common.javafx.gui;

/**
 * The application's primary window.
 */
public interface PrimaryWindow {
}
