/*
 * Submits the search field through submitSearch when the search button is clicked.
 */
package com.pelveto.android.activities;

import android.view.View;

final class SearchClickListener implements View.OnClickListener {

	final SearchActivity activity;

	SearchClickListener(SearchActivity activity) {
		this.activity = activity;
	}

	public final void onClick(final View v) {
		activity.submitSearch();
	}
}
