package com.pelveto.android.dictionary;

import java.io.Serializable;
import java.net.URL;
import java.util.Locale;
import java.util.regex.Pattern;

/**
 * A single search term of one language of the dictionary.
 */
public final class Term implements Serializable {

    private final Locale locale;
    private final String text;
    private final int wordType;
    private final URL url;
    /**
     * Lowercase cache built with the term's locale on first use. It is not transient, so it is
     * serialized once filled.
     */
    private String lowerText;

    /**
     * A term with a word type and no URL.
     */
    public Term(Locale locale, String text, int wordType) {
        this.locale = locale;
        this.text = text;
        this.wordType = wordType;
        this.url = null;
    }

    /**
     * A term with a link; its word type is always 0.
     */
    public Term(Locale locale, String text, URL url) {
        this.locale = locale;
        this.text = text;
        this.wordType = 0;
        this.url = url;
    }

    public final Locale getLocale() {
        return locale;
    }

    public final boolean matchesPattern(Pattern pattern) {
        // find() accepts a match anywhere in the text. Callers add \b when they need whole words.
        return pattern.matcher(text).find();
    }

    public final boolean containsText(String text) {
        // Both sides are lowercased with the term's locale, so case rules follow the term's
        // language, not the device's.
        return getLowerText().contains(text.toLowerCase(locale));
    }

    public final String getText() {
        return text;
    }

    public final int getWordType() {
        return wordType;
    }

    public final URL getUrl() {
        return url;
    }

    public final String getLowerText() {
        return lowerText != null ? lowerText :
                (lowerText = text.toLowerCase(locale));
    }
}
