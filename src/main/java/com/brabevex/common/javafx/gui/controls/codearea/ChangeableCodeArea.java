/*
 * Adds nothing to BaseCodeArea: the text and the editable flag pass straight through.
 */
package com.brabevex.common.javafx.gui.controls.codearea;

/**
 * A code area for plain text that the user may change.
 */
public class ChangeableCodeArea extends BaseCodeArea {

  public ChangeableCodeArea(String text, boolean editable) {
    super(text, editable);
  }
}
