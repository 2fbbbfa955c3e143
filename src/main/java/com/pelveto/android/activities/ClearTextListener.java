/*
 * Empties the search field when the clear button is tapped; any text watcher on the field sees the
 * change.
 */
package com.pelveto.android.activities;

import android.view.View;

final class ClearTextListener implements View.OnClickListener {

	final SearchActivity activity;

	ClearTextListener(SearchActivity activity) {
		this.activity = activity;
	}

	public final void onClick(final View v) {
		activity.getSearchField().setText("");
	}
}
