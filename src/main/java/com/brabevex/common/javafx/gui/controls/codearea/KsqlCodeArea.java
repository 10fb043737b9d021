/*
 * Styles KSQL text as comment, string, keyword or number. Comments and strings come first in the
 * alternation, so keywords inside them stay unstyled.
 */
package com.brabevex.common.javafx.gui.controls.codearea;

import java.util.regex.Pattern;

/**
 * A code area for KSQL: keywords, strings, numbers and comments are highlighted.
 */
public class KsqlCodeArea extends HighlightedCodeArea {

  /**
   * Doubled quotes stay inside a string, so 'it''s' is one token. Keywords match in any letter
   * case, and the \b bounds keep SELECTED from matching SELECT.
   */
  private static final Pattern PATTERN = Pattern.compile(
      "(?<COMMENT>--[^\\n]*|/\\*[\\s\\S]*?\\*/)"
          + "|(?<STRING>'[^']*+(?:''[^']*+)*+')"
          + "|(?<KEYWORD>(?i)\\b(?:SELECT|FROM|WHERE|AND|OR|NOT|AS|CREATE|DROP|STREAM|STREAMS|TABLE|TABLES|WITH|INSERT"
          + "|INTO|VALUES|EMIT|CHANGES|FINAL|GROUP|BY|HAVING|LIMIT|JOIN|LEFT|INNER|FULL|OUTER|ON|WITHIN|WINDOW|TUMBLING"
          + "|HOPPING|SESSION|PARTITION|SHOW|LIST|DESCRIBE|EXTENDED|TOPICS|QUERIES|TERMINATE|PRINT|SET|UNSET|CASE|WHEN"
          + "|THEN|ELSE|END|IS|NULL|TRUE|FALSE|LIKE|BETWEEN|IN|EXISTS|IF|REPLACE|KEY|PRIMARY|STRUCT|ARRAY|MAP)\\b)"
          + "|(?<NUMBER>-?\\b\\d+(?:\\.\\d+)?\\b)");

  public KsqlCodeArea(String text, boolean editable) {
    super(text, editable);
  }

  @Override
  protected Pattern pattern() {
    return PATTERN;
  }
}
