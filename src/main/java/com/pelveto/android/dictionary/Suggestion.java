package com.pelveto.android.dictionary;

import java.util.Date;

/**
 * A suggestion record. Frequency is a boxed Long so that null can stand for no frequency.
 */
public final class Suggestion {

    private final LanguagePair languagePair;
    private final String text;
    private final Long frequency;
    private final String source;
    private final String target;
    private final Date date;

    public Suggestion(LanguagePair languagePair, String text, Long frequency,
                      String source, String target, Date date) {
        this.languagePair = languagePair;
        this.text = text;
        this.frequency = frequency;
        this.source = source;
        this.target = target;
        this.date = date;
    }

    public final LanguagePair getLanguagePair() {
        return languagePair;
    }

    public final String getText() {
        return text;
    }

    public final Long getFrequency() {
        return frequency;
    }

    public final String getSource() {
        return source;
    }

    public final String getTarget() {
        return target;
    }

    public final boolean hasFrequency() {
        // Check this before unboxing getFrequency(), which may return null.
        return frequency != null;
    }
}
