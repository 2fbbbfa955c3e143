/*
 * Turns every edit of the search field into a new search intent. Text containing a newline is
 * submitted explicitly; otherwise an autocompletion search is started for the normalized text.
 */
package com.pelveto.android.activities;

import android.app.SearchManager;
import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;

final class SearchTextWatcher implements TextWatcher {

	final SearchActivity activity;

	SearchTextWatcher(SearchActivity activity) {
		this.activity = activity;
	}

	public final void beforeTextChanged(final CharSequence s, final int start, final int count,
			final int after) {
	}

	public final void afterTextChanged(final Editable s) {
		String lastQuery = activity.getLastQuery();
		String query = s.toString();
		// The newline is checked before whitespace is collapsed, because collapsing turns it into
		// a space: "a\nb" submits, then normalizes to "a b".
		boolean submitSearch = query.contains("\n");
		query = query.replaceAll("\\s+", " ").trim();

		// Text matching the query that loadFromIntent just wrote is ignored, so writing the field
		// does not restart the search.
		if (lastQuery != null && query.equals(lastQuery)) {
			return;
		}

		// Clearing lastQuery means the next edit, even back to the same text, starts a search.
		activity.clearLastQuery();

		if (submitSearch) {
			activity.submitSearch();
		} else {
			final Intent searchIntent = new Intent(activity, SearchActivity.class);
			searchIntent.putExtra(SearchManager.QUERY, query);
			searchIntent.setAction(Intent.ACTION_SEARCH);
			searchIntent.putExtra("fromActivity", "SearchBar");
			searchIntent.putExtra("isAutoCompletion", true);

			activity.startActivity(searchIntent);
		}
	}

	public final void onTextChanged(final CharSequence s, final int start, final int before,
			final int count) {
	}

}
