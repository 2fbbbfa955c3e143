package com.pelveto.android.dictionary;

import java.io.Serializable;
import java.util.Date;

/**
 * This class is used to store the information of a search query.
 */
public final class SearchQuery implements Serializable {

    private final LanguagePair languagePair;
    private final MatchedEntry matchedEntry;
    private final String text;
    private final Date date;
    private final boolean exactOnly;
    /**
     * Starts at 200, and markFailed sets it to 16. DictionaryController binds this value as the
     * SQL LIMIT, so a failed query returns at most 16 rows.
     */
    private int resultLimit;

    /**
     * Creates a text query.
     *
     * @param lang      the language pair for which to query.
     * @param text      the text to query for.
     * @param exactOnly flag to search for exact matches only.
     */
    public SearchQuery(LanguagePair lang, String text, boolean exactOnly) {
        this.languagePair = lang;
        this.text = text;
        this.matchedEntry = null;
        // Records when the query was created, not when it ran.
        this.date = new Date();
        this.exactOnly = exactOnly;
        this.resultLimit = 200;
    }

    /**
     * Creates a query for a matched entry.
     *
     * @param matchedEntry the matched entry.
     */
    public SearchQuery(MatchedEntry matchedEntry) {
        this.languagePair = matchedEntry.getLanguagePair();
        this.text = null;
        this.matchedEntry = matchedEntry;
        this.date = new Date();
        this.exactOnly = false;
        this.resultLimit = 200;
    }

    public final LanguagePair getLanguagePair() {
        return languagePair;
    }

    /**
     * Compares the text of this query case-insensitively with the given texts.
     *
     * @param texts the texts to compare with.
     * @return true if any of the given texts matches the query text.
     */
    public final boolean matchesAnyIgnoreCase(String... texts) {
        final String text = this.text;
        if (text == null) return false;
        // A null element never matches, since equalsIgnoreCase(null) is false.
        for (String t : texts) if (text.equalsIgnoreCase(t)) return true;
        return false;
    }

    public final String getText() {
        return text;
    }

    public final MatchedEntry getMatchedEntry() {
        return matchedEntry;
    }

    public final Long getMatchedEntryId() {
        return matchedEntry == null ? null : matchedEntry.getEntryId();
    }

    public final Date getDate() {
        return date;
    }

    public final int getResultLimit() {
        return resultLimit;
    }

    public final void markFailed() {
        resultLimit = 16;
    }

    public final boolean isEmpty() {
        // True only for a text query created with null text. DictionaryController runs no SQL for
        // such a query and returns an empty list.
        return text == null && matchedEntry == null;
    }

    /**
     * @return true if this query is for a matched entry.
     */
    public final boolean hasMatchedEntry() {
        return matchedEntry != null;
    }
}
