/*
 * Sets up recent-search suggestions under a fixed authority, in the mode that records each query
 * text.
 */
package com.pelveto.android.controller;

import android.content.SearchRecentSuggestionsProvider;

/**
 * Content provider that holds all recent searches.
 */
public class SearchHistoryProvider extends SearchRecentSuggestionsProvider {

    public SearchHistoryProvider() {
        setupSuggestions(".com.pelveto.android.controller.SearchHistoryProvider",
                DATABASE_MODE_QUERIES);
    }
}
