/*
 * A dictionary entry built from a server response, carrying the parsed score alongside BaseEntry's
 * id and terms.
 */
package com.pelveto.android.dictionary;

public final class ScoredEntry extends BaseEntry {

    private final float score;

    public ScoredEntry(LanguagePair languagePair, long entryId,
                       Term source, Term target,
                       float score) {
        super(languagePair, entryId, source, target);
        this.score = score;
    }

    public final float getScore() {
        return score;
    }
}
