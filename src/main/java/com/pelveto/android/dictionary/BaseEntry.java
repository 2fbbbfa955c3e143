/*
 * Holds a dictionary entry's pair, id and two terms, and is shared by MatchedEntry and
 * ScoredEntry. matches is true when either term contains the text once both are lowercased in that
 * term's locale. Equality needs the same runtime class and id, so a matched entry and a scored
 * entry with the same id are not equal.
 */
package com.pelveto.android.dictionary;

import java.io.Serializable;

public abstract class BaseEntry implements Searchable, Serializable {

    private final LanguagePair languagePair;
    private final long entryId;
    private final Term source;
    private final Term target;

    protected BaseEntry(LanguagePair languagePair, long entryId,
                        Term source, Term target) {
        this.languagePair = languagePair;
        this.entryId = entryId;
        this.source = source;
        this.target = target;
    }

    public final LanguagePair getLanguagePair() {
        return languagePair;
    }

    @Override
    public final boolean matches(String text) {
        return source.containsText(text) || target.containsText(text);
    }

    public final long getEntryId() {
        return entryId;
    }

    @Override
    public final Term sourceTerm() {
        return source;
    }

    @Override
    public final Term targetTerm() {
        return target;
    }

    @Override
    public boolean equals(Object o) {
        boolean equal;
        if (this == o) {
            equal = true;
        } else if (o != null && getClass() == o.getClass()) {
            BaseEntry other = (BaseEntry) o;
            equal = entryId == other.entryId;
        } else {
            equal = false;
        }
        return equal;
    }

    @Override
    public int hashCode() {
        // XORs the two halves of the id; for example, id 0x100000002 hashes to 3.
        return (int) (entryId ^ (entryId >>> 32));
    }
}
