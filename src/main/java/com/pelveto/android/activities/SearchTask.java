/*
 * Fetches online search results for one query string in the background; the inherited callbacks
 * show the running message first and the list afterwards.
 */
package com.pelveto.android.activities;

import android.util.Log;

import java.io.IOException;
import java.util.List;

public final class SearchTask extends AbstractSearchTask {

	final SearchActivity searchActivity;

	public SearchTask(SearchActivity activity) {
		super(activity);
		this.searchActivity = activity;
	}

	private List loadSearchResults(final String... args) {
		try {
			// Only the first string is used. An IOException is logged and null is returned, which
			// then reaches showList.
			return searchActivity.getEntryController().fetchSearchResults(args[0]);
		} catch (IOException e) {
			Log.e("search", e.getMessage());
		}
		return null;
	}

	@Override
	protected final Object doInBackground(final Object... args) {
		return loadSearchResults((String[]) args);
	}

}
