package com.pelveto.android.dictionary;

/**
 * A generic data structure that can be queried.
 */
public interface Searchable {

    Term sourceTerm();

    Term targetTerm();

    /**
     * BaseEntry implements this as a case-insensitive substring test on either term.
     */
    boolean matches(String text);
}
