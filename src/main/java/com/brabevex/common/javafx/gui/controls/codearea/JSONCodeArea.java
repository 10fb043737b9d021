/*
 * Styles JSON text as key, string, number, literal or bracket; commas and colons stay unstyled.
 */
package com.brabevex.common.javafx.gui.controls.codearea;

import java.util.regex.Pattern;

/**
 * A code area for JSON: keys, strings, numbers, true/false/null and brackets are highlighted.
 */
public class JSONCodeArea extends HighlightedCodeArea {

  /**
   * KEY is tried before STRING and needs a following colon, so in {"a":"b"} the "a" is a key and
   * the "b" a string. Backslash escapes keep "x\"y" as one token.
   */
  private static final Pattern PATTERN = Pattern.compile(
      "(?<KEY>\"[^\"\\\\]*+(?:\\\\.[^\"\\\\]*+)*+\"(?=\\s*:))"
          + "|(?<STRING>\"[^\"\\\\]*+(?:\\\\.[^\"\\\\]*+)*+\")"
          + "|(?<NUMBER>-?\\b\\d+(?:\\.\\d+)?(?:[eE][+-]?\\d+)?\\b)"
          + "|(?<LITERAL>\\b(?:true|false|null)\\b)"
          + "|(?<BRACKET>[\\[\\]{}])");

  public JSONCodeArea(String text, boolean editable) {
    super(text, editable);
  }

  @Override
  protected Pattern pattern() {
    return PATTERN;
  }
}
