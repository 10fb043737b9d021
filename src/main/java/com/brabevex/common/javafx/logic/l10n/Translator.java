/*
 * Fills numbered %N placeholders in a text; Lombok's UtilityClass makes translate static.
 */
package com.brabevex.common.javafx.logic.l10n;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import lombok.experimental.UtilityClass;

/**
 * Translates user-facing texts. No message bundles exist, so the text itself is its translation;
 * only the placeholders are filled in.
 */
@UtilityClass
public class Translator {

    private static final Pattern PLACEHOLDER = Pattern.compile("%(\\d+)");

    /**
     * Replaces each {@code %N} in the text with {@code String.valueOf(args[N])}. A placeholder
     * without a matching argument stays as it is.
     *
     * @param text the text to translate, for example {@code "%0 file (%1)"}.
     * @param args the values of the placeholders, in their order.
     * @return the translated text.
     */
    public String translate(final String text, final Object... args) {
        final Matcher matcher = PLACEHOLDER.matcher(text);
        // Example: translate("%0 file (%1)", "JSON") gives JSON file (%1). quoteReplacement keeps
        // $ and \ in arguments literal. Digits beyond the int range throw NumberFormatException.
        return matcher.replaceAll(match -> {
            final int index = Integer.parseInt(match.group(1));
            return Matcher.quoteReplacement(index < args.length ? String.valueOf(args[index]) : match.group());
        });
    }
}
