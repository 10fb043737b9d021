/*
 * Styles Protobuf 3 schema text as comment, string, keyword or number. Comments come first in the
 * alternation, so keywords inside them are not styled.
 */
package com.brabevex.common.javafx.gui.controls.codearea;

import java.util.regex.Pattern;

/**
 * A code area for Protobuf 3 schemas: keywords, strings, numbers and comments are highlighted.
 */
public class Protobuf3CodeArea extends HighlightedCodeArea {

  /**
   * A string may not span a line break, so a quote left unclosed on its line is not styled at all.
   * Keywords are case-sensitive, so Message stays plain.
   */
  private static final Pattern PATTERN = Pattern.compile(
      "(?<COMMENT>//[^\\n]*|/\\*[\\s\\S]*?\\*/)"
          + "|(?<STRING>\"[^\"\\\\\\n]*+(?:\\\\.[^\"\\\\\\n]*+)*+\")"
          + "|(?<KEYWORD>\\b(?:syntax|package|import|option|message|enum|service|rpc|returns|stream|repeated|optional"
          + "|oneof|map|reserved|extend|to|max|double|float|int32|int64|uint32|uint64|sint32|sint64|fixed32|fixed64"
          + "|sfixed32|sfixed64|bool|string|bytes|true|false)\\b)"
          + "|(?<NUMBER>-?\\b\\d+(?:\\.\\d+)?\\b)");

  public Protobuf3CodeArea(String text, boolean editable) {
    super(text, editable);
  }

  @Override
  protected Pattern pattern() {
    return PATTERN;
  }
}
