package com.pelveto.android.dictionary;

import java.util.Date;

/**
 * A suggestion record. The bitext id is a boxed Long so that null can stand for a plain search.
 */
public final class Suggestion {

    private final LanguagePair languagePair;
    private final String text;
    private final Long bitextId;
    private final String source;
    private final String target;
    private final Date date;

    public Suggestion(LanguagePair languagePair, String text, Long bitextId,
                      String source, String target, Date date) {
        this.languagePair = languagePair;
        this.text = text;
        this.bitextId = bitextId;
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

    public final Long getBitextId() {
        return bitextId;
    }

    public final String getSource() {
        return source;
    }

    public final String getTarget() {
        return target;
    }

    public final boolean hasBitextId() {
        // Check this before unboxing getBitextId(), which may return null.
        return bitextId != null;
    }
}
