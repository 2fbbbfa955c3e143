/*
 * Holds the two language codes of a pair; the code is their concatenation, and equality and
 * hashing use that code.
 */
package com.pelveto.android.dictionary;

import java.io.Serializable;
import java.util.Locale;

import org.xml.sax.Attributes;

/**
 * Contains the language codes of a language pair.
 */
public class LanguagePair implements Serializable {

    private final String from;
    private final String to;
    /**
     * The code and both locales are transient and rebuilt lazily from from and to after
     * deserialization.
     */
    private transient String code;
    private transient Locale sourceLocale;
    private transient Locale targetLocale;

    /**
     * The first two characters are the source language and the rest the target, so deen gives de
     * and en; a code shorter than two characters throws.
     */
    public LanguagePair(String code) {
        this.code = code;
        this.from = code.substring(0, 2);
        this.to = code.substring(2);
    }

    public LanguagePair(Attributes atts) {
        this.from = atts.getValue("from");
        this.to = atts.getValue("to");
        this.code = from + to;
    }

    public final String getFrom() {
        return from;
    }

    public final String getTo() {
        return to;
    }

    public final String getCode() {
        if (code == null) code = from + to;
        return code;
    }

    public final Locale getSourceLocale() {
        if (sourceLocale == null) sourceLocale = new Locale(from);
        return sourceLocale;
    }

    public final Locale getTargetLocale() {
        if (targetLocale == null) targetLocale = new Locale(to);
        return targetLocale;
    }

    @Override
    public boolean equals(Object o) {
        try {
            // A null or non-LanguagePair argument throws inside the try and yields false;
            // DictionaryDescriptor replaces this with a key comparison.
            return getCode().equals(((LanguagePair) o).getCode());
        } catch (Exception e) {
            return false;
        }
    }

    @Override
    public int hashCode() {
        return getCode() == null ? 0 : getCode().hashCode();
    }
}
