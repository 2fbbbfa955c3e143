package com.pelveto.android.dictionary;

/**
 * The image of a dictionary entry as it is represented by the database.
 * Unlike {@link ScoredEntry}, a matched entry also records whether one of
 * its terms equals the current search text.
 */
public final class MatchedEntry extends BaseEntry {

    private final float score;
    private final boolean matched;

    public MatchedEntry(LanguagePair languagePair, long entryId,
                        Term source, Term target,
                        float score, boolean matched) {
        super(languagePair, entryId, source, target);

        this.score = score;
        this.matched = matched;
    }

    /**
     * Set by DictionaryController.readEntries when the source or target text equals the query
     * text, ignoring case.
     */
    public final boolean isMatched() {
        return matched;
    }
}
