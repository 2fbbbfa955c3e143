/*
 * Hides the keyboard whenever the list's scroll state changes and starts a deferred online search
 * on the first such change.
 */
package com.pelveto.android.activities;

import android.widget.AbsListView;

final class SearchScrollListener implements AbsListView.OnScrollListener {

	final SearchActivity activity;

	SearchScrollListener(SearchActivity activity) {
		this.activity = activity;
	}

	public final void onScroll(final AbsListView view, final int firstVisibleItem,
			final int visibleItemCount, final int totalItemCount) {

	}

	public final void onScrollStateChanged(final AbsListView view, final int scrollState) {
		activity.hideKeyboard();
		// clearAutoCompletion runs first, so later scrolls return here and each typed query
		// triggers at most one online search this way.
		if (!activity.isAutoCompletion()) {
			return;
		}
		activity.clearAutoCompletion();
		if (activity.getOnlineSearchRow() != null && activity.hasValidQuery()
				&& activity.isConnectionUsable()) {
			activity.startSearch();
		}
	}

}
