/*
 * Styles YAML lines as comment, key or value; MULTILINE makes ^ and $ match at every line.
 */
package com.brabevex.common.javafx.gui.controls.codearea;

import java.util.regex.Pattern;

/**
 * A code area for YAML: keys, values and comments are highlighted.
 */
public class YAMLCodeArea extends HighlightedCodeArea {

  /**
   * Example: name: app # x gives the key name, the value app with its trailing space, and the
   * comment # x.
   */
  private static final Pattern PATTERN = Pattern.compile(
      "(?<COMMENT>(?<=^|[ \\t])#[^\\n]*)"
          + "|(?<KEY>[\\w.\"'-]+(?=:(?:[ \\t]|$)))"
          + "|(?<VALUE>(?<=:[ \\t])[^#\\n]+)", Pattern.MULTILINE);

  public YAMLCodeArea(String text, boolean editable) {
    super(text, editable);
  }

  @Override
  protected Pattern pattern() {
    return PATTERN;
  }
}
