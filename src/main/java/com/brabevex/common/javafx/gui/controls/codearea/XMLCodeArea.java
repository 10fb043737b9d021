/*
 * Styles XML text as comment, tag, attribute or value; the constructor always passes false for
 * editable.
 */
package com.brabevex.common.javafx.gui.controls.codearea;

import java.util.regex.Pattern;

/**
 * A read-only code area for XML: tags, attributes, attribute values and comments are highlighted.
 */
public class XMLCodeArea extends HighlightedCodeArea {

  /**
   * Example: <a href="x"/> gives the tag <a, the attribute href, the value "x" and the tag />.
   */
  private static final Pattern PATTERN = Pattern.compile(
      "(?<COMMENT><!--[\\s\\S]*?-->)"
          + "|(?<TAG></?[\\w:.-]+|/?>)"
          + "|(?<ATTRIBUTE>[\\w:.-]+(?=\\s*=))"
          + "|(?<VALUE>\"[^\"]*\"|'[^']*')");

  public XMLCodeArea(String text) {
    super(text, false);
  }

  @Override
  protected Pattern pattern() {
    return PATTERN;
  }
}
