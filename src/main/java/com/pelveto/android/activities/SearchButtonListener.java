/*
 * Starts an explicit, non-autocompletion search for the field text from the online row's button.
 * The text is sent untrimmed, and an empty field does nothing.
 */
package com.pelveto.android.activities;

import android.app.SearchManager;
import android.content.Intent;
import android.view.View;

final class SearchButtonListener implements View.OnClickListener {

	final SearchActivity activity;

	SearchButtonListener(SearchActivity activity) {
		this.activity = activity;
	}

	public final void onClick(final View v) {
		String query = activity.getSearchField().getText().toString();
		if (query.length() > 0) {
			Intent newSearch = new Intent(activity, SearchActivity.class);
			newSearch.setAction(Intent.ACTION_SEARCH);
			newSearch.putExtra(SearchManager.QUERY, query);
			newSearch.putExtra("isAutoCompletion", false);
			activity.startActivity(newSearch);
			activity.hideKeyboard();
		}
	}
}
