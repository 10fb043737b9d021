/*
 * Turns one regex per format into RichTextFX style spans. Subclasses supply only the pattern, and
 * computeHighlighting walks its matches, naming each span after the named group that matched. The
 * stylesheet is resolved once for the class and added to every instance.
 */
package com.brabevex.common.javafx.gui.controls.codearea;

import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.fxmisc.richtext.model.StyleSpans;
import org.fxmisc.richtext.model.StyleSpansBuilder;

/**
 * A code area highlighted by one regular expression: each named group of the pattern is a style
 * class, in lower case, that the highlighting stylesheet gives a colour.
 */
abstract class HighlightedCodeArea extends BaseCodeArea {

  private static final String STYLESHEET =
      HighlightedCodeArea.class.getResource("highlighting.css").toExternalForm();

  HighlightedCodeArea(String text, boolean editable) {
    super(text, editable);
    getStylesheets().add(STYLESHEET);
  }

  /**
   * @return the pattern of the format, an alternation of named groups.
   */
  protected abstract Pattern pattern();

  @Override
  protected final StyleSpans<Collection<String>> computeHighlighting(String text) {
    final Matcher matcher = pattern().matcher(text);
    final Map<String, Integer> groups = matcher.namedGroups();
    final StyleSpansBuilder<Collection<String>> spans = new StyleSpansBuilder<>();
    int end = 0;
    // Each match adds an unstyled gap and then a styled span, so the span lengths always add up to
    // the text length. Example: the JSON text {"a":1} gives bracket 1, key 3, gap 1, number 1 and
    // bracket 1.
    while (matcher.find()) {
      // Only one top-level alternative matches per find, so exactly one named group is non-null;
      // orElseThrow fires only if a match lies outside every named group.
      final String group = groups.keySet().stream()
          .filter(name -> matcher.group(name) != null)
          .findFirst()
          .orElseThrow();
      spans.add(List.of(), matcher.start() - end);
      spans.add(List.of(group.toLowerCase(Locale.ROOT)), matcher.end() - matcher.start());
      end = matcher.end();
    }
    spans.add(List.of(), text.length() - end);
    return spans.create();
  }
}
