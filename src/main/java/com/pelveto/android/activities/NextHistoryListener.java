package com.pelveto.android.activities;

import android.content.Intent;
import android.view.View;

import com.pelveto.android.dictionary.Suggestion;

/**
 * Like PreviousHistoryListener, but opens the next (older) history item, which
 * HistoryManager.next steps to.
 */
final class NextHistoryListener implements View.OnClickListener {

	final AbstractListActivity activity;

	NextHistoryListener(AbstractListActivity activity) {
		this.activity = activity;
	}

	public final void onClick(final View v) {
		Suggestion suggestion = activity.getHistoryManager().next();
		Intent intent = activity.createIntent(suggestion);
		activity.startActivity(intent);
	}
}
